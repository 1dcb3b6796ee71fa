/*
 * Fills the caller header with display name, number, organization and avatar for the call's peer
 * address, looking each up in local contacts. Any view whose value is empty or null is hidden.
 * Number, organization and photo are set at once in bindCall. The name arrives later through
 * resolveCallerName, which waits for the account loader. If it arrives after release,
 * setTextOrHide skips it because the view is then null.
 */
package app.call.ui2;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.account2.RtuAccountManager;
import app.call2.RtuClientCall;
import app.imageloader.ViewUtils;
import app.model.ContactOperations;
import app.model.RtuAccount;
import app.model.RtuService;

import ru.alloincognito.phone.R;
import ru.bralelix.rtuclient.App;

public class CallerInfoView {

    private Context context;
    private ImageView avatarView;
    private TextView numberView;
    private TextView displayNameView;
    private TextView heldPostView;

    /**
     * Gets the resolved display name; it may be the raw address or an empty string.
     */
    private interface NameCallback {
        void onResolved(String str);
    }

    public CallerInfoView(View view, RtuClientCall rtuClientCall) {
        this.context = view.getContext();
        this.avatarView = (ImageView) view.findViewById(R.id.ivAvatar);
        this.numberView = (TextView) view.findViewById(R.id.tvNumber);
        this.displayNameView = (TextView) view.findViewById(R.id.tvDisplayName);
        this.heldPostView = (TextView) view.findViewById(R.id.tvHeldPost);
        bindCall(rtuClientCall);
    }

    private void setDisplayName(String str) {
        setTextOrHide(this.displayNameView, str);
    }

    /**
     * A missing view is skipped. A null or empty value hides the view instead of showing blank
     * text.
     */
    private void setTextOrHide(TextView textView, String str) {
        if (textView != null) {
            if (!TextUtils.isEmpty(str)) {
                textView.setText(str);
                ViewUtils.show(textView);
            } else {
                ViewUtils.hide(textView);
            }
        }
    }

    /**
     * With a null call, number, organization and photo are all null and their views hidden. The
     * display name view is left as it is, because resolveCallerName is not called.
     */
    private void bindCall(RtuClientCall rtuClientCall) {
        Uri photoUri;
        String organization;
        String number = null;
        if (rtuClientCall != null) {
            resolveCallerName(this.context, rtuClientCall, s -> CallerInfoView.this.setDisplayName(s));
            number = rtuClientCall.getPeerAddress();
            organization = ContactOperations.findOrganization(this.context, rtuClientCall.getPeerAddress());
            photoUri = ContactOperations.findPhotoUri(this.context, rtuClientCall.getPeerAddress());
        } else {
            photoUri = null;
            organization = null;
        }
        setTextOrHide(this.numberView, number);
        setTextOrHide(this.heldPostView, organization);
        // The avatar is shown only when a contact photo URI exists; otherwise it is hidden.
        if (this.avatarView != null) {
            if (photoUri != null) {
                this.avatarView.setImageURI(photoUri);
                ViewUtils.show(this.avatarView);
                return;
            }
            ViewUtils.hide(this.avatarView);
        }
    }

    /**
     * The contact and peer names are read before the async load, and the callbacks use these
     * captured values. A null call resolves to "" at once. For an address with no contact and no
     * peer name that matches the voicemail service, the localized voicemail string is returned.
     */
    public void resolveCallerName(final Context context, final RtuClientCall call, final NameCallback callback) {
        if (call == null) {
            callback.onResolved("");
            return;
        }

        final String address = call.getPeerAddress();
        final String contactName = ContactOperations.findDisplayName(context, address);
        final String peerName = call.getPeerName();

        // Preference order: contact name, peer name, service name, raw address
        App.companion.getDiContainer().getRtuAccountManager().loadAccount(new RtuAccountManager.RtuAccountListener() {
            @Override
            public void onSuccess(RtuAccount rtuAccount) {
                RtuService service = rtuAccount.findService(address);
                String command = null;

                if (service != null) {
                    // Only voicemail access gets a localized label; every other service command
                    // shows its toString text.
                    if (service.getCommand().equals(RtuService.ServiceCommand.VOICE_MAIL_BOX_ACCESS)) {
                        command = context.getString(R.string.voicemail);
                    } else {
                        command = service.getCommand().toString();
                    }
                }

                if (!TextUtils.isEmpty(contactName)) {
                    callback.onResolved(contactName);
                } else if (!TextUtils.isEmpty(peerName)) {
                    callback.onResolved(peerName);
                } else if (!TextUtils.isEmpty(command)) {
                    callback.onResolved(command);
                } else {
                    callback.onResolved(address);
                }
            }

            @Override
            public void onError(Exception e) {
                if (!TextUtils.isEmpty(contactName)) {
                    callback.onResolved(contactName);
                } else if (!TextUtils.isEmpty(peerName)) {
                    callback.onResolved(peerName);
                } else {
                    callback.onResolved(address);
                }
            }
        });
    }

    /**
     * Only the references are dropped; a name lookup already started still calls back later.
     */
    public void release() {
        this.context = null;
        this.avatarView = null;
        this.numberView = null;
        this.displayNameView = null;
        this.heldPostView = null;
    }
}
