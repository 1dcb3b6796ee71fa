/*
 * Runs Robolectric tests with the native-code packages and the two IM event classes loaded outside
 * the sandbox.
 */
package app.testing;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * A JNI library can be bound to only one class loader per JVM. Robolectric makes a new sandbox
 * class loader for each distinct config (sdk, @GraphicsMode, ...), so a class with native methods
 * loaded inside two sandboxes fails with "already loaded in another classloader". Leaving the
 * JNI packages to the ordinary class path loader (not "acquired" by the sandbox) loads them once.
 * Those classes must not use android.* (they would get unshadowed android-all classes). The IM
 * core's event types are named by its interfaces, so they stay with it.
 */
public class JniRobolectricTestRunner extends RobolectricTestRunner {
    public JniRobolectricTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // Starts from the default configuration for this method, so every other instrumentation
        // rule stays as it is, and only adds the named packages and classes to the exclusions.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.bralelix.libre")
                .doNotAcquirePackage("org.bralelix.rtu.im.core")
                .doNotAcquireClass("events.MessageEvent")
                .doNotAcquireClass("events.EventType")
                .build();
    }
}
