/*
 * Sets up each app process at start. The main process gets a messaging client plus two sets of
 * activity lifecycle callbacks. The process named by im_service_process_name gets a log sink, and
 * every process initializes the image loader with a default configuration. The messaging client is
 * driven by a count of started activities, so one IM session runs while any activity is started
 * and ends when the last one stops. The shared inForeground flag lets the connection callback and
 * the lifecycle callbacks agree on whether to start a session once the service connects.
 */
package ru.bralelix.rtuclient

import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.os.Process
import factory.IntentFactory
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration
import org.bralelix.rtu.im.messaging.MessagingServiceClient
import ru.alloincognito.phone.R
import app.support.Logger2

class GenericSoftphoneApplication : App() {
    /**
     * True from the first activity start until the last activity stop; onConnected reads it to
     * decide whether the connection finished while an activity was started.
     */
    private var inForeground = false

    /**
     * Finds this process's name by matching its pid in the running process list, and returns an
     * empty string if no entry matches.
     */
    private fun getCurrentProcessName(): String {
        val pid = Process.myPid()
        val manager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        for (process in manager.runningAppProcesses)
            if (process.pid == pid)
                return process.processName
        return ""
    }

    private fun initMessaging(context: Context) {
        // The client is named after this class with a _MessagingApplication suffix, and the
        // non-null asserts below depend on this assignment coming before connect and the
        // callbacks.
        messaging = MessagingServiceClient(GenericSoftphoneApplication::class.java.simpleName + "_MessagingApplication")

        messaging!!.connect(context, object : MessagingServiceClient.ConnectionListener {
            // The connection may finish before or after the first activity starts. Here the
            // session starts only if an activity is already started; otherwise onActivityStarted
            // starts it. The download folder is set either way.
            override fun onConnected() {
                //check app is in foreground
                if (inForeground) {
                    messaging!!.startSession()
                }
                messaging!!.setStoragePath(Environment.getExternalStorageDirectory().absolutePath + "/RTUClient")
            }

            override fun onDisconnected() {
            }
        })

        val handler = Handler(Looper.getMainLooper())

        registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            // Counts started minus stopped activities, and only the 0-to-1 and 1-to-0 changes
            // touch the session. For example: A starts (1, session starts), B starts (2), A stops
            // (1), B stops (0, session ends).
            private var startedActivities = 0

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

            override fun onActivityStarted(activity: Activity) {
                startedActivities++
                // The IM account is saved by sign-in; the service ignores credentials it already has.
                App.Companion.getDiContainer().messagingAccountRepository.messagingAccount?.let {
                    messaging!!.login(it.username, it.terminalId, it.password, it.serverAddress, it.serverPort)
                }
                if (startedActivities == 1) {
                    inForeground = true
                    if (messaging!!.isConnected) {
                        messaging!!.startSession()
                    } else {
                        // If the service is not connected yet, startSession is posted to the main
                        // looper instead of run now; onConnected also starts it because
                        // inForeground is already true.
                        handler.post { startMessagingSession() }
                    }
                }
            }

            private fun startMessagingSession() {
                messaging!!.startSession()
            }

            override fun onActivityResumed(activity: Activity) {
            }

            override fun onActivityPaused(activity: Activity) {
            }

            override fun onActivityStopped(activity: Activity) {
                startedActivities--
                if (startedActivities == 0) {
                    inForeground = false
                    if (messaging!!.isConnected) {
                        messaging!!.endSession()
                    } else {
                        // Ending is deferred to the main looper in the same way when the service
                        // is not connected.
                        handler.post { endMessagingSession() }
                    }
                }
            }

            private fun endMessagingSession() {
                messaging!!.endSession()
            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

            override fun onActivityDestroyed(activity: Activity) {
            }
        })
    }

    /**
     * Wraps an AppIntentFactory built on the application in ScopeHolder, which passes it straight
     * to the IntentFactory constructor.
     */
    private fun buildComponent(context: Context): IntentFactory {
        val factory = AppIntentFactory(this)
        return ScopeHolder(factory)
    }

    private class ScopeHolder(factory: AppIntentFactory) : IntentFactory(factory)

    private fun registerMissedCallsTracking() {
        registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityPaused(activity: Activity) {
            }

            override fun onActivityResumed(activity: Activity) {
                // Runs on every resume of any activity, so missed-call scheduling is requested
                // each time a screen comes back.
                MissedCallsNotificationWorker.scheduleMissedCalls(this@GenericSoftphoneApplication, false)
            }

            override fun onActivityStarted(activity: Activity) {
            }

            override fun onActivityDestroyed(activity: Activity) {
            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
            }

            override fun onActivityStopped(activity: Activity) {
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            }
        })
    }

    override fun onCreate() {
        // The factory provider is set before super.onCreate, so it is already in place for
        // anything App.onCreate does.
        IntentFactory.setFactory {
            buildComponent(it)
        }
        super.onCreate()
        val processName = getCurrentProcessName()

        // Messaging and missed-call tracking run only in the main process, whose name equals the
        // package name.
        if (processName == packageName) {
            initMessaging(this)
            registerMissedCallsTracking()
        }

        if (processName == getString(R.string.im_service_process_name)) {
            // In the IM service process, Logger2 output goes through LogCallback, with debug mode
            // taken from App.
            Logger2.setSink(LogCallback(), App.Companion.isDebug())
        }

        val config = ImageLoaderConfiguration.Builder(this).build()
        ImageLoader.getInstance().init(config)
    }

    /**
     * Forwards verbose and debug messages from app.support.Logger2 to the separate
     * app.imageloader.Logger2.
     */
    class LogCallback: Logger2.LogSink {
        override fun writeVerbose(source: String?, message: String?) {
            app.imageloader.Logger2.verbose(source, message)
        }

        override fun writeDebug(source: String?, message: String?) {
            app.imageloader.Logger2.logDebug(source, message)
        }
    }
}
