/*
 * Puts a Compose answer/decline widget into the glowpadCompose view and routes swipes to the call.
 * Each composition reads the answer-button swap setting and whether video is possible, and picks
 * an icon and color for each side. It passes CallResponseComponent a handler that turns each
 * SwipeDirection into declineCall, reinviteAudio or reinviteVideo. The composition lives until the
 * view tree's lifecycle owner is destroyed, and release does nothing.
 */
package app.call.ui2;

import kotlin.jvm.internal.Intrinsics;
import android.view.View;

import androidx.compose.ui.platform.ComposeView;
import androidx.compose.ui.platform.ViewCompositionStrategy;

import app.call2.RtuClientCall;
import settings.SettingsRepository;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.internal.ComposableLambdaKt;
import androidx.compose.ui.graphics.ColorKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import ru.alloincognito.phone.R;
import ru.bralelix.rtuclient.App;
import ru.bralelix.rtuclient.core.CallManager;

public final class IncomingCallComponent {
    private final RtuClientCall call;
    private final SettingsRepository settings;

    /**
     * Each parameter is checked with Intrinsics, so a null throws before any view work.
     */
    public IncomingCallComponent(View view, RtuClientCall mCall, final CallManager callManager) {
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(mCall, "mCall");
        Intrinsics.checkNotNullParameter(callManager, "callManager");
        this.call = mCall;
        this.settings = App.companion.getDiContainer().getSettingsRepository();
        ComposeView composeView = (ComposeView) view.findViewById(R.id.glowpadCompose);
        // Frees the composition when the hosting view tree's lifecycle owner is destroyed, without
        // any call from this class.
        composeView.setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed.INSTANCE);
        composeView.setContent((Function2) ComposableLambdaKt.composableLambdaInstance(-1538995237, true, new Function2() {
            public final void renderContent(Composer composer, int changed) {

                // When the change flags report nothing changed and the composer allows skipping,
                // the previous output is reused and no setting is read.
                if ((changed & 11) == 2 && composer.getSkipping()) {
                    composer.skipToGroupEnd();
                } else {
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(-1538995237, changed, -1, "ru.bralelix.rtuclient.ui.call.fragment.component.IncomingComponent.<anonymous>.<anonymous> (IncomingComponent.kt:23)");
                    }

                    // When swapped, decline is on the left and answer on the right
                    boolean swapped = getCallService(IncomingCallComponent.this).isAnswerButtonsSwapped();

                    long leftColor;
                    long rightColor;
                    int leftResId;
                    int rightResId;
                    // Icons and colors swap together, so each action keeps its own color whichever
                    // side it is on.
                    if (swapped) {
                        leftColor = ColorKt.Color(4294918208L);
                        rightColor = ColorKt.Color(4288269312L);
                        leftResId = R.drawable.ic_end_call;
                        rightResId = R.drawable.ic_call_white_large;
                    } else {
                        leftColor = ColorKt.Color(4288269312L);
                        rightColor = ColorKt.Color(4294918208L);
                        leftResId = R.drawable.ic_call_white_large;
                        rightResId = R.drawable.ic_end_call;
                    }

                    // Computed on every composition and passed as the first argument to
                    // CallResponseComponent.
                    boolean videoAvailable = callManager.canUseVideo() && getCall(IncomingCallComponent.this).hasRemoteVideo();

                    // Without the swap, left answers with audio and right declines; with the swap
                    // the two trade places. A bottom swipe always answers with video and None does
                    // nothing. For example, with swapped set, a right swipe calls reinviteAudio.
                    final Function1 onSelect = new Function1() {
                        public final void onSwipe(SwipeDirection select) {
                            Intrinsics.checkNotNullParameter(select, "select");
                            switch (select) {
                                case LeftAnswer:
                                    // break and return both leave the handler here, since nothing
                                    // follows the switch.
                                    if (swapped) {
                                        getCall(IncomingCallComponent.this).declineCall();
                                        break;
                                    } else {
                                        getCall(IncomingCallComponent.this).reinviteAudio();
                                        return;
                                    }
                                case BottomAnswer:
                                    getCall(IncomingCallComponent.this).reinviteVideo();
                                    return;
                                case RightAnswer:
                                    if (swapped) {
                                        getCall(IncomingCallComponent.this).reinviteAudio();
                                        break;
                                    } else {
                                        getCall(IncomingCallComponent.this).declineCall();
                                        return;
                                    }
                                default:
                                    return;
                            }
                        }

                        @Override
                        public Object invoke(Object obj) {
                            onSwipe((SwipeDirection) obj);
                            // Returns Unit so the object works as a Kotlin Function1.
                            return Unit.INSTANCE;
                        }
                    };

                    // Arguments in order: the video flag, the left and right icons, the video
                    // icon, the left and right colors, then the swipe handler.
                    CallResponseKt.CallResponseComponent(videoAvailable, leftResId, rightResId, R.drawable.ic_video_white_large, leftColor, rightColor, 0L, onSelect, composer, 3072, 64);

                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                    }
                }
            }

            @Override
            public Object invoke(Object obj, Object obj2) {
                renderContent((Composer) obj, ((Number) obj2).intValue());
                return Unit.INSTANCE;
            }
        }));
    }

    /**
     * Nothing to free here; the composition strategy set in the constructor handles disposal.
     */
    public final void release() {
    }

    /**
     * Static accessors let the anonymous classes above read the private fields.
     */
    public static final RtuClientCall getCall(IncomingCallComponent incomingCallComponent) {
        return incomingCallComponent.call;
    }

    public static final SettingsRepository getCallService(IncomingCallComponent incomingCallComponent) {
        return incomingCallComponent.settings;
    }
}
