/*
 * Stands in as the Main dispatcher when loading one failed, and keeps the load's cause and an
 * optional hint for the error that every dispatch raises.
 */
package app.dispatch;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.MainCoroutineDispatcher;

/**
 * The main dispatcher put in place when none could be loaded (kotlinx.coroutines keeps its own
 * MissingMainCoroutineDispatcher private): every dispatch fails with the load's cause.
 */
final class y_2 extends MainCoroutineDispatcher {
   private final Throwable cause;
   private final String errorHint;

   y_2(Throwable cause, String errorHint) {
      this.cause = cause;
      this.errorHint = errorHint;
   }

   @Override
   public MainCoroutineDispatcher getImmediate() {
      // The immediate form is this same object, so Dispatchers.Main.immediate fails the same way.
      return this;
   }

   @Override
   public void dispatch(CoroutineContext context, Runnable block) {
      // With no cause, the failure is left to DispatcherFallbacks.throwMissingMain.
      if (cause == null) {
         DispatcherFallbacks.throwMissingMain();
      }
      throw new IllegalStateException("Module with the Main dispatcher had failed to initialize" + (errorHint == null ? "" : ". " + errorHint), cause);
   }
}
