/*
 * Stand-in for Firebase Crashlytics (crash reporting service, not served by the registry):
 * only the members the app calls. It keeps the keys and the collection switch in memory and
 * reports nothing anywhere.
 */
package com.google.firebase.crashlytics;

import java.util.HashMap;
import java.util.Map;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();
    private final Map<String, String> keys = new HashMap<>();
    private boolean collectionEnabled = true;

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public synchronized void setCrashlyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    public synchronized void setCustomKey(String key, String value) {
        keys.put(key, value);
    }
}
