/*
 * Base for classes that post Runnables to the main thread through a Handler built on the context's
 * main looper.
 */
package app.callforward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public abstract class MainHandler {
    private final Handler handler;

    protected MainHandler(Context context) {
        Looper mainLooper = context.getMainLooper();
        this.handler = new Handler(mainLooper);
    }

    /**
     * A null task clears every pending callback and message on this handler, not just one task.
     */
    protected void removeTask(Runnable task) {
        if (task != null) {
            handler.removeCallbacks(task);
        } else {
            handler.removeCallbacksAndMessages(null);
        }

    }

    public void postDelayedTask(Runnable task, long delay) {
        handler.postDelayed(task, delay);
    }
}
