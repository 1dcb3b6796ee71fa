/*
 * Failure handling for main-dispatcher setup: an error from a dispatcher factory becomes a thrown
 * exception, either the original cause rethrown unchecked or an IllegalStateException when there
 * is no cause.
 */
package app.dispatch;

import kotlin.KotlinNothingValueException;
import kotlinx.coroutines.MainCoroutineDispatcher;
import kotlinx.coroutines.internal.MainDispatcherFactory;

import java.util.List;


public abstract class DispatcherFallbacks {
   private static final boolean debugMode = false;

   static final y_2 missingDispatcher(Throwable cause, String errorHint) {
      // debugMode is a constant false, so this branch is never taken and the method always throws.
      if (debugMode) {
         return new y_2(cause, errorHint);
      }
      if (cause != null) {
         throw DispatcherFallbacks.<RuntimeException>rethrow(cause);
      }
      throwMissingMain();
      throw new KotlinNothingValueException();
   }

   public static final boolean isMissingDispatcher(MainCoroutineDispatcher dispatcher) {
      return dispatcher.getImmediate() instanceof y_2;
   }

   public static final Void throwMissingMain() {
      throw new IllegalStateException("Module with the Main dispatcher is missing. Add dependency providing the Main dispatcher, e.g. 'kotlinx-coroutines-android' and ensure it has the same version as 'kotlinx-coroutines-core'");
   }

   public static final MainCoroutineDispatcher tryCreateDispatcher(MainDispatcherFactory factory, List factories) {
      MainCoroutineDispatcher dispatcher;
      try {
         dispatcher = factory.createDispatcher(factories);
      } catch (Throwable e) {
         // The factory's error hint is passed, but the call still rethrows e.
         dispatcher = missingDispatcher(e, factory.hintOnError());
      }

      return dispatcher;
   }

   // Throws any throwable without declaring it.
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      // Type erasure makes this cast unchecked, so checked throwables propagate without a throws
      // clause.
      throw (T) thrown;
   }
}
