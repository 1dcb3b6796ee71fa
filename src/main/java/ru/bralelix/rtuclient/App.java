/*
 * Application entry point. It installs multidex first, then in onCreate sets up Crashlytics, the
 * logger and the dependency container, and finally starts the startup controller. The container
 * sits in a static field read through Companion, so other components can use it only after
 * onCreate assigns it. Until then getDiContainer throws, while getDiContainerOrNull returns null.
 * The class also gives WorkManager a default configuration and offers a shared main-thread Handler
 * for posting work.
 */
package ru.bralelix.rtuclient;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;
import androidx.work.Configuration;

import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.bralelix.rtu.im.messaging.MessagingServiceClient;

import app.di.DiContainer;

import kotlin.jvm.internal.Intrinsics;

import app.imageloader.Logger2;

public abstract class App extends MultiDexApplication implements Configuration.Provider {

    /**
     * Because this is false, Crashlytics collection is switched on, the logger starts in non-debug
     * mode and isDebug reports false.
     */
    private static final boolean DEBUG = false;

    private static DiContainer diContainer;
    /**
     * Created when the class loads and bound to the main looper, so every runnable posted through
     * Companion runs on the UI thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public static final Companion companion = new Companion();


    public static final class Companion {
        private Companion() {
        }


        /**
         * If the container has not been assigned yet, control goes to Intrinsics.throwUninitializedPropertyAccessException("di"). Null is
         * returned only if that call returns.
         */
        public static DiContainer getDiContainer() {
            DiContainer diContainer = App.diContainer;
            if (diContainer != null) {
                return diContainer;
            }
            Intrinsics.throwUninitializedPropertyAccessException("di");
            return null;
        }

        /**
         * Returns null instead of taking the Intrinsics.throwUninitializedPropertyAccessException path, for callers that may run before onCreate
         * assigns the container.
         */
        public static DiContainer getDiContainerOrNull() {
            DiContainer diContainer = App.diContainer;
            if (diContainer != null) {
                return getDiContainer();
            }
            return null;
        }

        public static boolean postToMainThread(Runnable runnable) {
            Intrinsics.checkNotNullParameter(runnable, "runnable");
            // Handler.post returns false when the runnable could not be queued, for example when
            // the looper is quitting.
            return App.mainHandler.post(runnable);
        }

        public static boolean isDebug() {
            return App.DEBUG;
        }
    }


    /**
     * Null until setMessaging is called, so getMessaging may return null.
     */
    private MessagingServiceClient messaging;


    private void initCrashlytics() {
        FirebaseApp.initializeApp(this);
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(!DEBUG);
    }


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // The secondary dex files are installed in attachBaseContext, before onCreate runs any
        // code that may live in them.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initCrashlytics();

        Logger2.init(this, DEBUG);

        Context appContext = getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(appContext, "getApplicationContext(...)");

        // This assignment must come before the next line, which reaches the startup controller
        // through the container; the other order would throw.
        diContainer = new DiContainer(appContext);


        companion.getDiContainer().getStartupController().start();
    }

    /** WorkManager starts on its first use with this configuration (the background workers). */
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }


    public final MessagingServiceClient getMessaging() {
        return messaging;
    }

    protected final void setMessaging(MessagingServiceClient messagingServiceClient) {
        this.messaging = messagingServiceClient;
    }
}
