package app.dispatch;

import app.dispatch.q0_2;

public abstract class UndeliveredElements {

   /**
    * The returned function ignores its throwable argument and always reports the bound value with
    * the bound context.
    */
   public static final w9.l_2 bindUndeliveredHandler(w9.l_2 handler, Object value, n9.g_2 context) {
      final class UndeliveredHandler extends x9.n_2 implements w9.l_2 {

         UndeliveredHandler() {
            super(1);
         }

         @Override
         public Object invoke(Object throwable) {
            this.handleFailure((Throwable) throwable);
            return k9.z_2.a;
         }

         public final void handleFailure(Throwable cause) {
            UndeliveredElements.reportUndelivered(handler, value, context);
         }
      }

      return new UndeliveredHandler();
   }

   public static final void reportUndelivered(w9.l_2 handler, Object value, n9.g_2 context) {
      // Each report starts without an earlier exception, so it yields only this handler's failure.
      q0_2 cause = invokeUndeliveredHandler(handler, value, null);
      if (cause != null) {
         // Reached only when the handler threw.
         ia.i0_2.a(context, cause);
      }

   }

   /**
    * Returns the given exception unchanged when the handler succeeds, so null in gives null out. A
    * failure is attached to it, or wrapped in a new q0_2 when none was given or it already has the
    * same cause.
    */
   public static final q0_2 invokeUndeliveredHandler(w9.l_2 handler, Object element, q0_2 undeliveredException) {
      try {
         handler.invoke(element);
      } catch (Throwable e) {
         if (undeliveredException != null && undeliveredException.getCause() != e) {
            k9.a_2.a(undeliveredException, e);
         } else {
            undeliveredException = new q0_2("Exception in undelivered element handler for " + element, e);
         }
      }

      return undeliveredException;
   }

   // Default-argument variant: bit 2 of the mask drops the given exception.
   public static q0_2 invokeUndeliveredHandler(w9.l_2 handler, Object element, q0_2 undeliveredException, int mask, Object marker) {
      if ((mask & 2) != 0) {
         undeliveredException = null;
      }

      return invokeUndeliveredHandler(handler, element, undeliveredException);
   }
}
