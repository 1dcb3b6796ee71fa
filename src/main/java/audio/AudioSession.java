/*
 * Drives AudioManager and NotificationManager through a call's life: reset enters communication
 * mode, startRinging plays a ringtone or a call-waiting tone, and release undoes both. The ringing
 * objects are held in fields so that stopRinging can end whichever one is playing, and reset,
 * startRinging and release each call it first. When Do Not Disturb in calls is on, reset saves the
 * current interruption filter and switches to priority, and the release with no other call
 * restores the saved filter.
 */
package audio;

import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Build;

import app.imageloader.Logger2;
import ru.bralelix.rtuclient.App;

/**
 * The device audio during calls: the call audio mode, microphone, speaker, and the ringing of an
 * incoming call (the ringtone, or a short tone when another call is already in progress).
 */
public class AudioSession {
    private final Context context;
    private final AudioManager audioManager;
    private Ringtone ringtone;
    private ToneGenerator waitingTone;
    private boolean dndInCall;
    /**
     * UNKNOWN means no filter is saved; any other value is the filter to put back when the last
     * call ends.
     */
    private int filterBeforeCall = NotificationManager.INTERRUPTION_FILTER_UNKNOWN;

    public AudioSession(Context context) {
        this.context = context.getApplicationContext();
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    /** Stops any ringing and puts the device into call audio. */
    public void reset() {
        stopRinging();
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        NotificationManager notifications = context.getSystemService(NotificationManager.class);
        // A filter is saved only while the field still holds UNKNOWN. That way a second call's
        // reset keeps the first saved filter, and release restores the filter from before the
        // calls instead of PRIORITY. Without notification policy access the filter is left
        // untouched.
        if (dndInCall && notifications.isNotificationPolicyAccessGranted()
                && filterBeforeCall == NotificationManager.INTERRUPTION_FILTER_UNKNOWN) {
            filterBeforeCall = notifications.getCurrentInterruptionFilter();
            notifications.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_PRIORITY);
        }
    }

    /** Do Not Disturb during calls (the settings' switch): the system's DND holds while a call goes on. */
    public void setDndInCall(boolean enabled) {
        dndInCall = enabled;
    }

    /** A video call plays through the speaker. */
    public void setVideoCall(boolean videoCall) {
        audioManager.setSpeakerphoneOn(videoCall);
    }

    public boolean isMicMuted() {
        return audioManager.isMicrophoneMute();
    }

    public void setMicMuted(boolean muted) {
        audioManager.setMicrophoneMute(muted);
    }

    public boolean isSpeakerOn() {
        return audioManager.isSpeakerphoneOn();
    }

    public void setSpeakerOn(boolean on) {
        audioManager.setSpeakerphoneOn(on);
    }

    public void startRinging(String callerName, boolean hasOtherCall) {
        Logger2.debug("AudioSession", "ringing for " + callerName + (hasOtherCall ? " (call waiting)" : ""));
        stopRinging();
        if (hasOtherCall) {
            // While another call is going on, a call-waiting tone on the voice call stream
            // replaces the ringtone and the audio mode stays as it is; 80 is the tone volume on
            // ToneGenerator's 0 to 100 scale.
            waitingTone = new ToneGenerator(AudioManager.STREAM_VOICE_CALL, 80);
            waitingTone.startTone(ToneGenerator.TONE_SUP_CALL_WAITING);
            return;
        }
        audioManager.setMode(AudioManager.MODE_RINGTONE);
        Uri chosen = App.Companion.getDiContainer().getSettingsRepository().getRingtoneUri();
        // The ringtone chosen in settings takes precedence; without one, the system default
        // ringtone plays. getRingtone can return null, which the check below covers.
        ringtone = RingtoneManager.getRingtone(context, chosen != null ? chosen : RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
        if (ringtone != null) {
            // Rings on while the call rings, not only once through the sound file (API 28+).
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) ringtone.setLooping(true);
            ringtone.play();
        }
    }

    /** The call is over: ringing stops, and unless another call goes on the device leaves call audio. */
    public void release(boolean hasOtherCall) {
        stopRinging();
        // The microphone is unmuted even when another call remains.
        setMicMuted(false);
        if (!hasOtherCall) {
            setSpeakerOn(false);
            audioManager.setMode(AudioManager.MODE_NORMAL);
            // The filter is restored only if reset saved one; setting the field back to UNKNOWN
            // lets the next call save again.
            if (filterBeforeCall != NotificationManager.INTERRUPTION_FILTER_UNKNOWN) {
                context.getSystemService(NotificationManager.class).setInterruptionFilter(filterBeforeCall);
                filterBeforeCall = NotificationManager.INTERRUPTION_FILTER_UNKNOWN;
            }
        }
    }

    private void stopRinging() {
        if (ringtone != null) {
            ringtone.stop();
            ringtone = null;
        }
        if (waitingTone != null) {
            waitingTone.release();
            waitingTone = null;
        }
    }
}
