/*
 * Drives the in-call control strip. The constructor wires every button in the given view tree and
 * sets each button's visibility and enabled state from the initial call state. It then draws the
 * icons from the call's flags. Each later click runs one operation on the RtuClientCall, redraws
 * the icons through refreshControls and tells an optional listener. Two overlays sit above the
 * controls: a dialpad and a contact selector hosted in a child fragment. dismissOverlays closes
 * them one per call. A terminal list loaded through the DI container feeds the
 * transfer-to-terminal button.
 */
package app.call.ui2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import app.call2.RtuClientCall;
import app.imageloader.CallUtils;
import app.imageloader.Logger2;
import app.model.Account2;
import app.model.RtuTerminals;
import app.terminal.TerminalLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ru.alloincognito.phone.R;
import ru.bralelix.rtuclient.App;
import ru.bralelix.rtuclient.ui.ContactsSelectorFragment;
import ru.bralelix.rtuclient.ui.call.CallActivity;
import ru.bralelix.rtuclient.ui.call.widget.DialpadButton;

/**
 * One instance acts as click listener for every plain button and as listener for its own fade-out
 * animation.
 */
public class CallControlsPanel implements View.OnClickListener, Animation.AnimationListener {

    private final Context context;
    private final View root;
    private final Fragment fragment;
    private final RtuClientCall call;
    private final View controlsLayout;
    private final View dialpadLayout;
    private final View closeDialpadButton;
    private final ImageView videoButton;
    private final ImageView speakerButton;
    private final ImageView dtmfButton;
    private final ImageView muteButton;
    private final TextView muteLabel;
    private final ImageView pauseButton;
    private final ImageView addButton;
    private final TextView dtmfNumbers;
    private final View advancedControls;
    private final Animation fadeOutAnimation;
    private final View selectContactContainer;
    private ImageView transferTerminalButton;
    private ContactsSelectorFragment contactsFragment;
    private ControlsListener controlsListener;
    /**
     * Normalized number picked in the contact selector. It is reset to null each time the selector
     * opens, and the apply action does nothing while it is null.
     */
    private String selectedTarget = null;
    /**
     * Account2 entries of every kind except RTU_CLIENT, filled by the loader callback. It may
     * still be empty when initControls runs.
     */
    private final List terminals = new ArrayList();

    /**
     * Chooses the title, the apply label and the action of the one shared contact selector.
     */
    private enum SelectorMode {
        TRANSFER,
        CONFERENCE
    }

    /**
     * controlsRoot must contain every id looked up here. call may be null: onClick and
     * refreshControls then return at once, and the transfer and conference actions skip the call.
     */
    public CallControlsPanel(Fragment fragment, View controlsRoot, RtuClientCall.CallState initialState, RtuClientCall call) {
        this.fragment = fragment;
        this.context = controlsRoot.getContext();
        this.root = controlsRoot;
        this.call = call;
        this.controlsLayout = controlsRoot.findViewById(R.id.call_controls_base_layout);
        ((ImageView) controlsRoot.findViewById(R.id.ibDecline)).setOnClickListener(this);
        this.dialpadLayout = controlsRoot.findViewById(R.id.dialpadBaseLayout);
        // The dialpad starts INVISIBLE, not GONE, because hideDialpad treats every other
        // visibility as "open".
        this.dialpadLayout.setVisibility(View.INVISIBLE);
        this.advancedControls = controlsRoot.findViewById(R.id.advancedControls);
        this.advancedControls.setVisibility(View.VISIBLE);
        this.videoButton = (ImageView) controlsRoot.findViewById(R.id.ibVideo);
        this.videoButton.setOnClickListener(this);
        this.speakerButton = (ImageView) controlsRoot.findViewById(R.id.ibSpeaker);
        this.speakerButton.setOnClickListener(this);
        this.dtmfButton = (ImageView) controlsRoot.findViewById(R.id.ibDtmf);
        this.dtmfButton.setOnClickListener(this);
        this.muteButton = (ImageView) controlsRoot.findViewById(R.id.ibMute);
        this.muteLabel = (TextView) controlsRoot.findViewById(R.id.tvMute);
        this.muteButton.setOnClickListener(this);
        this.pauseButton = (ImageView) controlsRoot.findViewById(R.id.ibPause);
        this.pauseButton.setOnClickListener(this);
        this.dtmfNumbers = (TextView) controlsRoot.findViewById(R.id.tvDtmfNumbers);
        this.dtmfNumbers.setText("");
        // onAnimationEnd compares against this exact instance, so only this fade hides the layout.
        this.fadeOutAnimation = AnimationUtils.loadAnimation(this.context, android.R.anim.fade_out);
        this.fadeOutAnimation.setAnimationListener(this);
        this.closeDialpadButton = controlsRoot.findViewById(R.id.ibCloseDialpad);
        this.closeDialpadButton.setVisibility(View.INVISIBLE);
        this.closeDialpadButton.setOnClickListener(this);
        ((DialpadButton) controlsRoot.findViewById(R.id.zero)).setOnClickListener(this);
        ((DialpadButton) controlsRoot.findViewById(R.id.one)).setOnClickListener(this);
        ((DialpadButton) controlsRoot.findViewById(R.id.two)).setOnClickListener(this);
        ((DialpadButton) controlsRoot.findViewById(R.id.three)).setOnClickListener(this);
        ((DialpadButton) controlsRoot.findViewById(R.id.four)).setOnClickListener(this);
        ((DialpadButton) controlsRoot.findViewById(R.id.five)).setOnClickListener(this);
        ((DialpadButton) controlsRoot.findViewById(R.id.six)).setOnClickListener(this);
        ((DialpadButton) controlsRoot.findViewById(R.id.seven)).setOnClickListener(this);
        ((DialpadButton) controlsRoot.findViewById(R.id.eight)).setOnClickListener(this);
        ((DialpadButton) controlsRoot.findViewById(R.id.nine)).setOnClickListener(this);
        ((DialpadButton) controlsRoot.findViewById(R.id.star)).setOnClickListener(this);
        ((DialpadButton) controlsRoot.findViewById(R.id.pound)).setOnClickListener(this);
        // Transfer and add use their own lambdas instead of onClick. They skip the null-call
        // check, the icon refresh and the listener callback.
        controlsRoot.findViewById(R.id.transfer_call).setOnClickListener(v -> this.onTransferClick(v));
        this.addButton = (ImageView) controlsRoot.findViewById(R.id.ibAdd);
        this.addButton.setOnClickListener(v -> this.onAddClick(v));
        this.selectContactContainer = controlsRoot.findViewById(R.id.select_contact_container);
        // Terminals are requested before initControls. If the loader answers later,
        // transferTerminalButton is still null there and the Audio branch leaves that button
        // alone.
        loadTerminals(controlsRoot);
        initControls(initialState);
        // Must follow initControls, because refreshControls only redraws the video icon when
        // initControls has made it VISIBLE.
        refreshControls();
    }

    private void conference() {
        showContactSelector(SelectorMode.CONFERENCE);
    }

    /**
     * Shared by transfer and conference. Each open rebinds the number listener and the apply click
     * to the current mode, so opening transfer and then conference makes apply call
     * addToConference. The activity UI is forced to stay visible while the selector is shown.
     */
    private void showContactSelector(SelectorMode mode) {
        int titleRes;
        int applyRes;
        if (mode == SelectorMode.TRANSFER) {
            titleRes = R.string.transfer_call;
            applyRes = R.string.transfer_btn;
        } else {
            titleRes = R.string.conference_call;
            applyRes = R.string.conference_btn;
        }
        Button applyButton = root.findViewById(R.id.apply_transfer);
        applyButton.setText(applyRes);
        ((Toolbar) root.findViewById(R.id.contacts_select_toolbar)).setTitle(titleRes);
        // The selector fragment is created and placed into list_container only on the first open;
        // later opens reuse the same instance.
        if (contactsFragment == null) {
            contactsFragment = ContactsSelectorFragment.newBuiltInInstance();
            fragment.getChildFragmentManager().beginTransaction().replace(R.id.list_container, contactsFragment).commit();
        }
        // Clearing the target forces a fresh pick for this mode; onApplyClick ignores a null
        // target.
        selectedTarget = null;
        contactsFragment.setOnNumberSelectedListener(number -> updateApplyEnabled(applyButton, number));
        applyButton.setOnClickListener(v -> onApplyClick(mode, v));
        selectContactContainer.setVisibility(View.VISIBLE);
        ((CallActivity) fragment.getActivity()).setUiMode(CallActivity.UiVisibilityMode.VISIBLE);
    }

    private void showDialpad() {
        dialpadLayout.setVisibility(View.VISIBLE);
        closeDialpadButton.setVisibility(View.VISIBLE);
        // The advanced row is hidden while digits are entered; hideDialpad restores it.
        advancedControls.setVisibility(View.INVISIBLE);
    }

    /**
     * Each dialog label is the fixed prefix plus the account id, in list order. For entries with
     * ids 5 and 7 the labels read "SIP Terminal 5" and "SIP Terminal 7", and tapping the second
     * sends forward code 7.
     */
    private void chooseTerminal(List terminalList) {
        String[] names = new String[terminalList.size()];
        for (int i = 0; i < terminalList.size(); i++) {
            names[i] = "SIP Terminal " + ((Account2) terminalList.get(i)).getId();
        }
        new AlertDialog.Builder(context)
                .setTitle(R.string.select_terminal_dialog_title)
                .setItems(names, (dialog, which) -> onTerminalSelected(terminalList, dialog, which))
                .create().show();
    }

    private void transfer() {
        showContactSelector(SelectorMode.TRANSFER);
    }

    /**
     * With exactly one terminal the forward code goes out at once; with several the user picks
     * one; with an empty list nothing happens.
     */
    private void transferToTerminals(List terminalList) {
        if (terminalList.size() == 1) {
            call.sendForwardCodeAsync(((Account2) terminalList.get(0)).getId());
        } else if (terminalList.size() > 1) {
            chooseTerminal(terminalList);
        }
    }

    /**
     * The chosen number itself is sent as a feature code on the current call.
     */
    private void addToConference(String target) {
        Logger2.e("addToConference " + target);
        if (call != null) {
            call.sendFeatureCode(target);
        }
    }

    private void applyTransferTo(String target) {
        Logger2.e("applyTransferTo " + target);
        if (call != null) {
            call.transferUnattended(target);
        }
    }

    /**
     * Disabled controls are drawn at 20% opacity as well as refusing input, so the state is
     * visible.
     */
    private void setControlEnabled(View view, boolean enabled) {
        view.setEnabled(enabled);
        if (!enabled) {
            view.setAlpha(0.2f);
        } else {
            view.setAlpha(1.0f);
        }
    }

    private Drawable loadDrawable(int resId) {
        return ResourcesCompat.getDrawable(context.getResources(), resId, null);
    }

    /**
     * Returns true only when the selector was open, and also hands the activity back to AUTO_HIDE.
     */
    private boolean hideContactSelector() {
        if (selectContactContainer.getVisibility() == View.VISIBLE) {
            selectContactContainer.setVisibility(View.GONE);
            ((CallActivity) fragment.getActivity()).setUiMode(CallActivity.UiVisibilityMode.AUTO_HIDE);
            return true;
        }
        return false;
    }

    /**
     * Any visibility other than INVISIBLE, GONE included, counts as open. Returns whether it
     * closed something.
     */
    private boolean hideDialpad() {
        if (dialpadLayout.getVisibility() != View.INVISIBLE) {
            dialpadLayout.setVisibility(View.INVISIBLE);
            closeDialpadButton.setVisibility(View.INVISIBLE);
            advancedControls.setVisibility(View.VISIBLE);
            return true;
        }
        return false;
    }

    /**
     * Handles only Audio, Video, OutgoingAudio and OutgoingVideo; any other state keeps the
     * layout's own visibility and enabled flags. addButton is enabled in Video, disabled in
     * OutgoingAudio, and left as it is in Audio and OutgoingVideo.
     */
    private void initControls(RtuClientCall.CallState state) {
        Logger2.e("controls: init controls for component " + toString() + " and state " + state);
        if (state == RtuClientCall.CallState.Audio) {
            videoButton.setVisibility(View.INVISIBLE);
            speakerButton.setVisibility(View.VISIBLE);
            dtmfButton.setVisibility(View.VISIBLE);
            muteButton.setVisibility(View.VISIBLE);
            pauseButton.setVisibility(View.VISIBLE);
            // The terminal button is shown only in Audio, and only once terminals have loaded and
            // the button was found.
            if (transferTerminalButton != null && terminals.size() > 0) {
                transferTerminalButton.setVisibility(View.VISIBLE);
                setControlEnabled(transferTerminalButton, true);
            }
            setControlEnabled(videoButton, true);
            setControlEnabled(speakerButton, true);
            setControlEnabled(dtmfButton, true);
            setControlEnabled(muteButton, true);
            setControlEnabled(pauseButton, true);
        } else if (state == RtuClientCall.CallState.Video) {
            videoButton.setVisibility(View.VISIBLE);
            speakerButton.setVisibility(View.VISIBLE);
            dtmfButton.setVisibility(View.VISIBLE);
            muteButton.setVisibility(View.VISIBLE);
            pauseButton.setVisibility(View.VISIBLE);
            if (transferTerminalButton != null) {
                transferTerminalButton.setVisibility(View.INVISIBLE);
            }
            setControlEnabled(videoButton, true);
            setControlEnabled(speakerButton, true);
            setControlEnabled(dtmfButton, true);
            setControlEnabled(muteButton, true);
            setControlEnabled(pauseButton, true);
            setControlEnabled(addButton, true);
        } else if (state == RtuClientCall.CallState.OutgoingAudio) {
            videoButton.setVisibility(View.INVISIBLE);
            speakerButton.setVisibility(View.VISIBLE);
            dtmfButton.setVisibility(View.VISIBLE);
            muteButton.setVisibility(View.VISIBLE);
            pauseButton.setVisibility(View.VISIBLE);
            if (transferTerminalButton != null) {
                transferTerminalButton.setVisibility(View.INVISIBLE);
            }
            // In OutgoingAudio only the speaker stays usable; the other buttons stay on screen but
            // dimmed.
            setControlEnabled(videoButton, false);
            setControlEnabled(speakerButton, true);
            setControlEnabled(dtmfButton, false);
            setControlEnabled(muteButton, false);
            setControlEnabled(pauseButton, false);
            setControlEnabled(addButton, false);
        } else if (state == RtuClientCall.CallState.OutgoingVideo) {
            videoButton.setVisibility(View.VISIBLE);
            speakerButton.setVisibility(View.VISIBLE);
            dtmfButton.setVisibility(View.VISIBLE);
            muteButton.setVisibility(View.VISIBLE);
            pauseButton.setVisibility(View.VISIBLE);
            if (transferTerminalButton != null) {
                transferTerminalButton.setVisibility(View.INVISIBLE);
            }
            setControlEnabled(videoButton, false);
            setControlEnabled(speakerButton, true);
            setControlEnabled(dtmfButton, false);
            setControlEnabled(muteButton, false);
            setControlEnabled(pauseButton, false);
        }
    }

    /**
     * Clears the list before loading. On failure the list stays empty and the terminal button gets
     * no click listener.
     */
    private void loadTerminals(View controlsRoot) {
        terminals.clear();
        App.companion.getDiContainer().getTerminalLoader().load(new TerminalLoader.Listener() {
            @Override
            public void onFailure() {
            }

            @Override
            public void onSuccess(RtuTerminals loaded) {
                // Every terminal except the client itself can take a forwarded call
                for (Map.Entry entry : (Iterable<Map.Entry>) loaded.getTerminals().entrySet()) {
                    if (((Account2) entry.getValue()).getKind() != Account2.AccountKind.RTU_CLIENT) {
                        terminals.add(entry.getValue());
                    }
                }
                // The button is looked up only after a successful load. It gets the panel as
                // listener only when at least one terminal qualified.
                transferTerminalButton = (ImageView) controlsRoot.findViewById(R.id.ibTransferToTerminal);
                if (transferTerminalButton != null && terminals.size() > 0) {
                    transferTerminalButton.setOnClickListener(CallControlsPanel.this);
                }
            }
        });
    }

    private void onTransferClick(View view) {
        transfer();
    }

    private void onAddClick(View view) {
        conference();
    }

    /**
     * The apply button is enabled only when normalizeNumber returns a non-null number.
     */
    private void updateApplyEnabled(Button button, String number) {
        selectedTarget = CallUtils.normalizeNumber(number);
        button.setEnabled(selectedTarget != null);
    }

    private void onApplyClick(SelectorMode mode, View view) {
        // The selector closes even when no target was chosen; the action below runs only with a
        // target.
        selectContactContainer.setVisibility(View.GONE);
        if (selectedTarget != null) {
            if (mode == SelectorMode.TRANSFER) {
                applyTransferTo(selectedTarget);
            } else {
                addToConference(selectedTarget);
            }
        }
    }

    private void onTerminalSelected(List terminalList, DialogInterface dialog, int which) {
        // which indexes the names array, which chooseTerminal built from this same list in the
        // same order.
        call.sendForwardCodeAsync(((Account2) terminalList.get(which)).getId());
    }

    /**
     * The shown digits add up for the panel's lifetime. Pressing 1, 2 and # shows "12#" and sends
     * three single characters.
     */
    private void appendDtmfDigit(char digit) {
        if (call == null) {
            return;
        }
        dtmfNumbers.setText(dtmfNumbers.getText() + String.valueOf(digit));
        call.sendDtmfChar(digit);
    }

    public void showControls() {
        // Stops a running fade-out before showing, so a fade that is still running does not stay
        // on the layout.
        controlsLayout.clearAnimation();
        controlsLayout.setVisibility(View.VISIBLE);
        Logger2.e("controls: set view " + controlsLayout + " visible for controls " + toString());
    }

    /**
     * Each icon follows a call flag. For example, with the mic enabled the button shows ic_mic_off
     * and the mute label; with the call paused it shows ic_play.
     */
    public void refreshControls() {
        Logger2.e("controls: controls update for component " + toString());
        if (call == null) {
            return;
        }
        // A hidden video button keeps its old icon.
        if (videoButton.getVisibility() == View.VISIBLE) {
            if (call.hasSession()) {
                videoButton.setImageDrawable(loadDrawable(R.drawable.ic_video_off));
            } else {
                videoButton.setImageDrawable(loadDrawable(R.drawable.ic_video_on));
            }
        }
        if (call.isSpeakerOn()) {
            speakerButton.setImageDrawable(loadDrawable(R.drawable.ic_loud_on));
        } else {
            speakerButton.setImageDrawable(loadDrawable(R.drawable.ic_loud_off));
        }
        if (call.isMicEnabled()) {
            muteButton.setImageDrawable(loadDrawable(R.drawable.ic_mic_off));
            muteLabel.setText(R.string.action_mute_bt);
        } else {
            muteButton.setImageDrawable(loadDrawable(R.drawable.ic_mic_on));
            muteLabel.setText(R.string.action_unmute_bt);
        }
        if (call.isPaused()) {
            pauseButton.setImageDrawable(loadDrawable(R.drawable.ic_play));
        } else {
            pauseButton.setImageDrawable(loadDrawable(R.drawable.ic_pause));
        }
    }

    public boolean isControlsVisible() {
        return controlsLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Only starts the fade. The layout turns INVISIBLE in onAnimationEnd, so isControlsVisible
     * still returns true while the fade runs.
     */
    public void hideControls() {
        if (controlsLayout.getVisibility() == View.VISIBLE) {
            controlsLayout.startAnimation(fadeOutAnimation);
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (animation == fadeOutAnimation) {
            controlsLayout.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    /**
     * Does nothing while call is null. For every other click, even an id not listed, it redraws
     * the icons and then notifies the listener.
     */
    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view) {
        if (call == null) {
            return;
        }
        Logger2.e("controls: dispatch click on " + view + " for component " + toString());
        switch (view.getId()) {
            case R.id.ibDtmf:
                showDialpad();
                break;
            case R.id.ibMute:
                // Passes the current mic flag, so each tap flips it: with the mic on,
                // muteMic(true) is sent.
                call.muteMic(call.isMicEnabled());
                break;
            case R.id.ibPause:
                if (call.isPaused()) {
                    call.resumeCall();
                } else {
                    call.pauseCall();
                }
                break;
            case R.id.ibCloseDialpad:
                hideDialpad();
                break;
            case R.id.zero:
                appendDtmfDigit('0');
                break;
            case R.id.one:
                appendDtmfDigit('1');
                break;
            case R.id.two:
                appendDtmfDigit('2');
                break;
            case R.id.three:
                appendDtmfDigit('3');
                break;
            case R.id.four:
                appendDtmfDigit('4');
                break;
            case R.id.five:
                appendDtmfDigit('5');
                break;
            case R.id.six:
                appendDtmfDigit('6');
                break;
            case R.id.seven:
                appendDtmfDigit('7');
                break;
            case R.id.eight:
                appendDtmfDigit('8');
                break;
            case R.id.nine:
                appendDtmfDigit('9');
                break;
            case R.id.star:
                appendDtmfDigit('*');
                break;
            case R.id.pound:
                appendDtmfDigit('#');
                break;
            case R.id.ibDecline:
                call.declineCall();
                break;
            case R.id.ibSpeaker:
                call.enableSpeaker(!call.isSpeakerOn());
                break;
            case R.id.ibVideo:
                // The camera is asked to turn on when there is no session and off when there is
                // one.
                call.setCameraEnabled(!call.hasSession());
                break;
            case R.id.ibTransferToTerminal:
                transferToTerminals(terminals);
                break;
        }
        refreshControls();
        if (controlsListener != null) {
            controlsListener.onControlClick(view);
        }
    }

    public boolean dismissOverlays() {
        // Short-circuit: an open dialpad is closed first and the selector is left for the next
        // call. Returns false only when neither was open.
        return hideDialpad() || hideContactSelector();
    }

    public void setControlsListener(ControlsListener listener) {
        controlsListener = listener;
        Logger2.e("controls: set listener " + listener + " for component " + toString());
    }

    /**
     * Called after every onClick dispatch, but not for transfer or add taps, which bypass onClick.
     */
    public interface ControlsListener {
        void onControlClick(View view);
    }
}
