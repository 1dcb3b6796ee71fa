package app.dispatch;

import kotlin.ExceptionsKt;
import kotlin.Unit;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlinx.coroutines.CoroutineExceptionHandlerKt;
import kotlinx.coroutines.internal.UndeliveredElementException;

public abstract class UndeliveredElements {

   /**
    * The returned function ignores its throwable argument and always reports the bound value with
    * the bound context.
    */
   public static final Function1 bindUndeliveredHandler(Function1 handler, Object value, CoroutineContext context) {
      final class UndeliveredHandler extends Lambda<Unit> implements Function1<Object, Unit> {

         UndeliveredHandler() {
            super(1);
         }

         @Override
         public Unit invoke(Object throwable) {
            this.handleFailure((Throwable) throwable);
            return Unit.INSTANCE;
         }

         public final void handleFailure(Throwable cause) {
            UndeliveredElements.reportUndelivered(handler, value, context);
         }
      }

      return new UndeliveredHandler();
   }

   public static final void reportUndelivered(Function1 handler, Object value, CoroutineContext context) {
      // Each report starts without an earlier exception, so it yields only this handler's failure.
      UndeliveredElementException cause = invokeUndeliveredHandler(handler, value, null);
      if (cause != null) {
         // Reached only when the handler threw.
         CoroutineExceptionHandlerKt.handleCoroutineException(context, cause);
      }

   }

   /**
    * Returns the given exception unchanged when the handler succeeds, so null in gives null out. A
    * failure is attached to it, or wrapped in a new UndeliveredElementException when none was given or it already has the
    * same cause.
    */
   public static final UndeliveredElementException invokeUndeliveredHandler(Function1 handler, Object element, UndeliveredElementException undeliveredException) {
      try {
         handler.invoke(element);
      } catch (Throwable e) {
         if (undeliveredException != null && undeliveredException.getCause() != e) {
            ExceptionsKt.addSuppressed(undeliveredException, e);
         } else {
            undeliveredException = new UndeliveredElementException("Exception in undelivered element handler for " + element, e);
         }
      }

      return undeliveredException;
   }

   // Default-argument variant: bit 2 of the mask drops the given exception.
   public static UndeliveredElementException invokeUndeliveredHandler(Function1 handler, Object element, UndeliveredElementException undeliveredException, int mask, Object marker) {
      if ((mask & 2) != 0) {
         undeliveredException = null;
      }

      return invokeUndeliveredHandler(handler, element, undeliveredException);
   }
}
