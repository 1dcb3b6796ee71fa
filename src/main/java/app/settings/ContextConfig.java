/*
 * Implements Config from Android resources. The title string and the enabled flag are read once in
 * the constructor. The ringtone node is fetched again from AuthConfig on every call.
 */
package app.settings;

import android.content.Context;

import app.callforward.CallForwardResIds;
import app.callforward.StringIds;
import app.model.AuthConfig;
import app.model.AuthNode;

import kotlin.jvm.internal.Intrinsics;

public final class ContextConfig implements Config {
    private final Context context;
    private final boolean enabled;
    private final String title;

    public ContextConfig(Context context) {
        // A null context throws here before any resource is read.
        Intrinsics.checkNotNullParameter(context, "context");
        this.context = context;
        // getString throws if the id has no string resource, so a missing title fails
        // construction.
        String string = context.getResources().getString(StringIds.title);
        Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
        this.title = string;
         enabled = context.getResources().getBoolean(CallForwardResIds.layoutResId);
    }

    @Override // app.settings.Config
    public AuthNode getRingtone() {
        // Not cached; each call asks AuthConfig again.
        return AuthConfig.getAuthNode();
    }

    @Override // app.settings.Config
    public boolean isEnabled() {
        return enabled;
    }
}
