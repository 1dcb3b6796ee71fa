/*
 * Keeps the access and refresh token pair in a private SharedPreferences file and caches the pair
 * in memory. getToken() reads from disk only on the first call after construction or after
 * clear(). saveToken() replaces the cache and writes both values synchronously. clear() empties
 * the cache and wipes the whole file.
 */
package api;

import android.content.Context;
import android.content.SharedPreferences;

import app.imageloader.Logger2;
import app.logging.LogTag;
import kotlin.jvm.internal.Intrinsics;

public final class SharedPreferencesTokenStorage implements TokenStorage {

    public static final Companion Companion = new Companion(null);
    private final SharedPreferences preferences;
    private AuthToken cachedToken;

    public SharedPreferencesTokenStorage(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        SharedPreferences sharedPreferences = context.getSharedPreferences("AUTH_TOKEN_STORAGE", Context.MODE_PRIVATE);
        this.preferences = sharedPreferences;
    }

    private final AuthToken readToken() {
        Logger2.log(LogTag.of(this), "loadToken");
        return new AuthToken(preferences.getString("AUTH_TOKEN_ACCESS", null), preferences.getString("AUTH_TOKEN_REFRESH", null));
    }

    @Override
    public AuthToken getToken() {
        // readToken() always returns an AuthToken object, even when it holds nulls for missing
        // keys, so the cache stays filled until clear().
        if (cachedToken == null) {
            cachedToken = readToken();
        }
        return cachedToken;
    }

    @Override
    public void saveToken(AuthToken token) {
        Intrinsics.checkNotNullParameter(token, "token");
        Logger2.log(LogTag.of(this), "saveToken");
        cachedToken = token;
        preferences
                .edit()
                .putString("AUTH_TOKEN_ACCESS", token.getAccessToken())
                .putString("AUTH_TOKEN_REFRESH", token.getRefreshToken())
                .commit();
    }

    @Override
    public void clear() {
        Logger2.log(LogTag.of(this), "removeToken");
        cachedToken = null;
        // clear() removes every key in this preferences file, not only the two token keys.
        preferences
                .edit().clear().commit();
    }

    public static final class Companion {
        public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }
    }
}
