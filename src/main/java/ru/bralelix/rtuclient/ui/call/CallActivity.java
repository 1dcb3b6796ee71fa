/*
 * Runs the in-call screen for one call at a time, the call whose token is held in callUidTag. Each
 * start or new intent carries a token and an optional action. processIntent resolves the call from
 * these, switches to another live call if asked, and then either answers or declines, or asks the
 * CallController to render the call's state. The controller turns states into fragments through
 * getFragmentForState and hands them back through onNewFragment. Fragments are queued and
 * committed only while the activity is not paused; onResume flushes the rest. Between onCreate and
 * onDestroy the activity also receives event-bus events, filtered to its token. A proximity sensor
 * toggles a screen-off wake lock, and the system bars are hidden again after the user reveals
 * them.
 */
package ru.bralelix.rtuclient.ui.call;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import app.callforward.ActivityResultListener;

import events.EventBus;

import app.call2.RtuClientCall;

import app.call.ui.AudioCallFragment;
import app.call.ui.CallEndFragment;
import app.call.ui.IncomingCallFragment;
import app.call.ui.LoadingCallFragment;
import app.call.ui.OutgoingVideoCallFragment;
import app.call.ui.VideoCallFragment;

import ru.alloincognito.phone.R;
import ru.bralelix.rtuclient.App;
import ru.bralelix.rtuclient.core.CallManager;
import factory.IntentFactory;

import w8.CallController;
import w8.CallUiCallback;

import x8.ServiceEventListener;

import app.imageloader.Logger2;

/**
 * Activity which drives the in-call UI.
 */
public class CallActivity extends AppCompatActivity implements SensorEventListener, ActivityResultListener, CallUiCallback, ServiceEventListener
{
	/**
	 * Log tag for the lifecycle messages.
	 */
	private static final String TAG = CallActivity.class.getSimpleName();

    private final CallManager callCore = App.Companion.getDiContainer().getCallManager();
    private final EventBus callEvents = App.Companion.getDiContainer().getEventBus();

    /**
     * Fragments waiting to be committed, kept in arrival order. It fills up while paused and is
     * emptied by processPendingFragments. A CallEndFragment clears whatever is still waiting.
     */
    private final BlockingQueue pendingFragments = new LinkedBlockingQueue<Fragment>();
    /**
     * Token of the call on screen. It is null before the first intent is handled and after the
     * End-state fragment is built. currentCall() and the event filter in onActivityResult2 both
     * depend on it.
     */
    private String callUidTag;

    /**
     * Created in onCreate before processIntent runs. processIntent and the key and back handlers
     * call it without a null check, so that order must be kept.
     */
    private CallController callController;
    /**
     * Created in onResume, and only when a proximity sensor exists. onDestroy releases it if it is
     * held.
     */
    private PowerManager.WakeLock wakeLock;
    private SensorManager sensorManager;
    private Sensor proximitySensor;
    /**
     * onNewFragment reads this to decide whether to show a fragment now or leave it queued.
     */
    private volatile boolean paused;
    /**
     * Bound to the main looper, so the delayed hide runs on the UI thread. setUiMode(VISIBLE)
     * removes every callback pending on this handler.
     */
    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    private UiVisibilityMode uiMode = UiVisibilityMode.AUTO_HIDE;

    /**
     * Looks the call up by token on each call. It returns whatever callCore gives back for the
     * token, which may be null once the call is gone.
     */
    public RtuClientCall currentCall() {
        return callCore.findCallByToken(callUidTag);
    }

    /**
     * IMMERSIVE without STICKY, so a swipe brings the bars back and clears FULLSCREEN.
     * onSystemUiVisibilityChanged then schedules the hide again.
     */
    private void hideSystemUi() {
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                        | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE);
    }
    private void setupSystemUiListener() {
        setUiMode(UiVisibilityMode.AUTO_HIDE);

        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(this::onSystemUiVisibilityChanged);
    }

    /**
     * Example: the user swipes and visibility becomes 0. Then 0 & FULLSCREEN is 0, and in
     * AUTO_HIDE mode a hide is posted 3000 ms later. In VISIBLE mode the bars stay.
     */
    private void onSystemUiVisibilityChanged(int visibility) {
        // the status bar became visible again: hide it after a delay
        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0 && uiMode == UiVisibilityMode.AUTO_HIDE) {
            uiHandler.postDelayed(this::hideSystemUi, 3000L);
        }
    }

    /**
     * VISIBLE cancels pending delayed hides so they cannot undo the shown state. Any other mode
     * hides the bars at once.
     */
    public void setUiMode(UiVisibilityMode mode) {
        uiMode = mode;
        if (mode == UiVisibilityMode.VISIBLE) {
            uiHandler.removeCallbacksAndMessages(null);
            showSystemUi();
        } else {
            hideSystemUi();
        }
    }

    private void showSystemUi() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }

    public enum UiVisibilityMode {
        VISIBLE,
        AUTO_HIDE
    }

    /**
     * Handles both the starting intent and each later one; both paths set the intent with
     * getIntent/setIntent first. Intents without a token are ignored. The first token seen becomes
     * the current call.
     */
    private void processIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        String callUidTag2 = intent.getStringExtra("EXTRA_CALL_UID_TAG");
        if (callUidTag2 == null) {
            return;
        }

        Logger2.debug("CallActivity.processIntent(), get calUid = " + callUidTag2 + ", current mCallUidTag = " + callUidTag);
        if (callUidTag == null) {
            callUidTag = callUidTag2;
        }

        // The call on screen no longer exists, so the screen closes.
        RtuClientCall currentCall = currentCall();
        if (currentCall == null) {
            finish();
            return;
        }

        // A different call was requested. If it still exists, the current call is paused and the
        // requested one is resumed. The second lookup cannot be null because it was just checked.
        if (!callUidTag2.equals(callUidTag)) {
            if (callCore.findCallByToken(callUidTag2) == null) {
                return; // the requested call no longer exists; keep the current one
            }
            currentCall.pauseCall(); // swap calls
            callUidTag = callUidTag2;
            currentCall = currentCall();
            currentCall.resumeCall();
        }

        // Decline and the two answer actions act on the call directly. Any other action, or none,
        // re-renders the call's current state through the controller.
        String action = intent.getAction();
        if (action != null) {
            switch (action) {
                case "ACTION_CALL_DECLINE":
                    currentCall.declineCall();
                    break;
                case "ACTION_CALL_ANSWER":
                    currentCall.reinviteAudio();
                    break;
                case "ACTION_CALL_ANSWER_VIDEO":
                    currentCall.reinviteVideo();
                    break;
                default:
                    callController.onCallState(currentCall, currentCall.getState());
                    break;
            }
        } else {
            callController.onCallState(currentCall, currentCall.getState());
        }
    }

    /**
     * Drains the whole queue, committing each fragment in its own replace transaction on the
     * container. A commit that throws IllegalStateException is logged, and that fragment is
     * dropped, since it was already polled.
     */
    private void processPendingFragments()
    {
    	FragmentManager fragmentManager = getSupportFragmentManager();

    	while (true)
    	{
    		Fragment fragment = (Fragment) pendingFragments.poll();
    		if (fragment == null)
    			break;

			Logger2.trace("CallActivity::processPendingFragments(): " + fragment.getClass().getName());
			
    		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
    		fragmentTransaction.replace(R.id.fragment_container, fragment);
	    	if (!(fragment instanceof LoadingCallFragment) && !(fragment instanceof IncomingCallFragment))
	    		fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
			try {
				fragmentTransaction.commit();
			} catch (IllegalStateException e) {
	    		Logger2.error("CallActivity::processPendingFragments(): transaction failed", e);
			}
    	}
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK allows callers that pass a non-activity context, such as the
     * application context used in finishCall.
     */
    public static void showCallActivity(
            Context context, String callUidTag)
    {
        Logger2.trace("CallActivity.showCallActivity()");
        Intent activityIntent = new Intent(context, CallActivity.class);
        activityIntent.putExtra("EXTRA_CALL_UID_TAG", callUidTag);
        activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(activityIntent);
    } //showCallActivity

    /**
     * Handles an event sent for the current call.
     */
    @Override
    public void onActivityResult2(int eventId, Intent data) {
        Logger2.debug("controls: activity received event " + eventId + " with data " + data);
        String callUidTag2 = data.getStringExtra("EXTRA_CALL_UID_TAG");
        if (callUidTag != null && callUidTag2 != null && callUidTag2.equals(callUidTag)) {
            if (eventId == 1004) {
                Logger2.verbose("RECEIVE_EVENT", "CallActivity <- EVENT_NEW_CALL_STATE");
                RtuClientCall.CallState state = RtuClientCall.CallState.valueOf(data.getStringExtra("EXTRA_CALL_STATE"));
                RtuClientCall call = currentCall();
                callController.onCallState(call, state);
            } else {
                callController.onEvent(eventId, data);
            }
        }
    }

	// =======================================================================
	// android.app.Activity

    @Override
    public void onCreate(Bundle bundle)
    {
        // The window flags let the screen turn on and appear over the keyguard. The controller is
        // built and the activity registered on the bus before processIntent, which needs the
        // controller.
        Logger2.info(TAG, "onCreate");
        super.onCreate(bundle);

        getWindow().setBackgroundDrawable(ResourcesCompat.getDrawable(getResources(), android.R.color.black, null));
        getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                    WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        setupSystemUiListener();

        setContentView(R.layout.call_activity);
        callController = new CallController(this, this);

        paused = false;
        callEvents.register(this);

        Logger2.debug("CallActivity.onCreate(this=" + this +
        		", intent=" + getIntent() +
        		")");

        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        // getDefaultSensor returns null on devices without a proximity sensor; onResume checks for
        // that before registering.
        proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);

        processIntent();
    } //onCreate

    @Override
    public void onDestroy()
    {
        Logger2.info(TAG, "onDestroy");
        // Undoes onCreate's bus registration and onResume's sensor listener, and lets go of the
        // wake lock if it is still held.
        callEvents.unregister(this);

        sensorManager.unregisterListener(this);

        if (wakeLock != null && wakeLock.isHeld())
            wakeLock.release();

        super.onDestroy();
    } //onDestroy

	@Override
	protected void onNewIntent(Intent newIntent)
	{
		super.onNewIntent(newIntent);

		// processIntent() reads the intent from getIntent()
		setIntent(newIntent);

        Logger2.debug("CallActivity.onNewIntent(this=" + this +
        		", intent=" + getIntent() +
        		")");

		// processIntent is re-run here so that a later call of showCallActivity on this same
		// instance switches calls or applies the new action.
		processIntent();
	} //onNewIntent

    @Override
    protected void onPause()
    {
        Logger2.info(TAG, "onPause");
        super.onPause();
        // While paused, onNewFragment only queues. The sensor listener is removed so the wake lock
        // is not toggled while the screen is hidden.
        paused = true;
        sensorManager.unregisterListener(this);
    } //onPause

    @Override
    protected void onResume()
    {
        Logger2.info(TAG, "onResume");
        super.onResume();

        if (proximitySensor != null)
        {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            // A PROXIMITY_SCREEN_OFF wake lock turns the screen off while it is held;
            // onSensorChanged acquires and releases it.
            wakeLock = pm.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "rtuclient:voip");
            sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_UI);
        }

        // Fragments queued while paused are committed now that transactions are allowed again.
        paused = false;
        processPendingFragments();
    } //onResume

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The controller gets the key first; unhandled keys fall through to the default handling.
        if (callController.onKeyDown(keyCode, event))
            return true;
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event)
    {
        if (callController.onKeyMultiple(keyCode, repeatCount, event))
            return true;
        return super.onKeyMultiple(keyCode, repeatCount, event);
    }

    /**
     * With no established call left the screen closes. Otherwise it is relaunched with the
     * remaining call's token, and processIntent switches to that call.
     */
    @Override
    public void finishCall() {
        Logger2.info(TAG, "CallActivity.finishCall() ");
        if (!callCore.hasEstablishedCall()) {
            finish();
        }
        else {
            // Find next established call
            showCallActivity(getApplicationContext(), callCore.getCurrentCall().getCallUid());
        }
    }

    /**
     *  Create fragment for associated @param state
     */
    @Override
    public Fragment getFragmentForState(RtuClientCall.CallState state) {
        Logger2.debug("getFragmentForState " + state.toString());
        if (state == RtuClientCall.CallState.OutgoingAudio || state == RtuClientCall.CallState.Audio) {
            return new AudioCallFragment();
        } else if (state == RtuClientCall.CallState.Connected) {
            return new LoadingCallFragment();
        } else if (state == RtuClientCall.CallState.Incoming) {
            return new IncomingCallFragment();
        } else if (state == RtuClientCall.CallState.IncomingWithExist) {
            return new IncomingCallFragment();
        } else if (state == RtuClientCall.CallState.End) {
            callUidTag = null;
            return new CallEndFragment();
        } else if (state == RtuClientCall.CallState.Video) {
            return new VideoCallFragment();
        } else if (state == RtuClientCall.CallState.OutgoingVideo) {
            return new OutgoingVideoCallFragment();
        } else {
            throw new RuntimeException("Unsupported state - " + state);
        }
    }

    /**
     * Add fragment with associated state (@param fragment)
     * to queue (pendingFragments)
     */
    @Override
    public void onNewFragment(Fragment fragment) {
        if (fragment instanceof CallEndFragment) {
            pendingFragments.clear();
        }
        pendingFragments.add(fragment);

        if (paused) {
            Logger2.verbose(TAG, "CallActivity::onNewFragment(): Activity is in paused state. Added to the queue.");
        } else {
            Logger2.verbose(TAG, "CallActivity::onNewFragment: " + fragment.getClass().getName());
            processPendingFragments();
        }
    }

    @Override
    public void finish() {
        Logger2.info(TAG, "CallActivity.finish() ");
        super.finish();
    }

	// =======================================================================
	// android.hardware.SensorEventListener

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Counts as near when the distance is below the smaller of the sensor's range and 3.0.
        // Example: a sensor with a 1.0 range reporting 0 is near, and one reporting 1.0 is not.
        // Near acquires with a 600000 ms timeout.
        if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
            boolean near = event.values[0] < Math.min(event.sensor.getMaximumRange(), 3.0f);
            if (near)
                wakeLock.acquire(600000);
            else if (wakeLock != null && wakeLock.isHeld())
                wakeLock.release(1);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        Logger2.info("[ProximitySensor]", "onAccuracyChanged accuracy " + accuracy);
    }
    
    // =======================================================================
    // android.app.Activity

    @Override
    public void onBackPressed() {
        // Unless the controller handles it, bring the main screen to the front
        if (!callController.onBackPressed())
        {
            // Unless the controller consumes Back, the phone screen is brought forward with
            // REORDER_TO_FRONT instead of finishing, so the call screen stays alive.
            startActivity(IntentFactory.getInstance(this).getIntents().createPhoneIntent(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
        }
    } //onBackPressed
}
