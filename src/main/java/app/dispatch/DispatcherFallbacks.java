package app.dispatch;

import ia.b2_2;

import java.util.List;

import app.dispatch.v_2;
import app.dispatch.y_2;

public abstract class DispatcherFallbacks {
   private static final boolean debugMode = false;

   /**
    * With debugMode false this never returns: it rethrows the cause unchanged, or throws
    * IllegalStateException when there is none.
    */
   static final y_2 missingDispatcher(Throwable cause, String errorHint) {
      if (debugMode) {
         return new y_2(cause, errorHint);
      }
      if (cause != null) {
         throw DispatcherFallbacks.<RuntimeException>rethrow(cause);
      }
      throwMissingMain();
      // throwMissingMain always throws, so this is never reached; it only lets the method end
      // without a return.
      throw new k9.d_2();
   }

   public static final boolean isMissingDispatcher(b2_2 dispatcher) {
      return dispatcher.N0() instanceof y_2;
   }

   public static final Void throwMissingMain() {
      throw new IllegalStateException("Module with the Main dispatcher is missing. Add dependency providing the Main dispatcher, e.g. 'kotlinx-coroutines-android' and ensure it has the same version as 'kotlinx-coroutines-core'");
   }

   public static final b2_2 tryCreateDispatcher(v_2 factory, List factories) {
      b2_2 dispatcher;
      try {
         dispatcher = factory.b(factories);
      } catch (Throwable e) {
         // The factory's own hint is passed along with the failure.
         dispatcher = missingDispatcher(e, factory.a());
      }

      return dispatcher;
   }

   // Throws any throwable without declaring it.
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      // Generic types are erased, so a checked throwable leaves here unwrapped.
      throw (T) thrown;
   }
}
