/*
 * setFactory stores a function from Context to IntentFactory in a static field, and getInstance
 * calls that function on every call. So setFactory has to run before the first getInstance.
 * Whether callers share one factory or get a new one each time depends only on the stored
 * function.
 */
package factory;

import android.content.Context;

import app.intent.BaseIntentFactory;
import kotlin.jvm.functions.Function1;

/**
 * Hands out the app's screen intents. The application installs how a factory is built for a
 * context (setFactory); callers get one with getInstance(context).getIntents().
 */
public class IntentFactory {
    private static Function1<? super Context, ? extends IntentFactory> factory;

    private final BaseIntentFactory intents;

    public IntentFactory(BaseIntentFactory intents) {
        this.intents = intents;
    }

    public static void setFactory(Function1<? super Context, ? extends IntentFactory> factory) {
        IntentFactory.factory = factory;
    }

    public static IntentFactory getInstance(Context context) {
        return factory.invoke(context);
    }

    public final BaseIntentFactory getIntents() {
        return intents;
    }
}
