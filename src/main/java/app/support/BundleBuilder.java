/*
 * Fluent wrapper around one Bundle: create() makes an empty Bundle, and each with* call puts a
 * value and returns the same builder for chaining. getBundle returns the live Bundle, so later
 * with* calls still change a Bundle already handed out.
 */
package app.support;

import android.os.Bundle;

public class BundleBuilder {
    private final Bundle bundle;

    private BundleBuilder(Bundle bundle) {
        this.bundle = bundle;
    }

    public static BundleBuilder create() {
        return new BundleBuilder(new Bundle());
    }

    public Bundle getBundle() {
        return bundle;
    }

    public BundleBuilder withBoolean(String name, boolean value) {
        bundle.putBoolean(name, value);
        return this;
    }

    public BundleBuilder withInt(String name, int value) {
        bundle.putInt(name, value);
        return this;
    }

    public BundleBuilder withLong(String name, long value) {
        bundle.putLong(name, value);
        return this;
    }

    public BundleBuilder withString(String name, String value) {
        bundle.putString(name, value);
        return this;
    }
}
