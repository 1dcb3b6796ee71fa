/*
 * Coroutine exception handler that, on Android API levels 26 and 27, finds Thread's public static
 * getUncaughtExceptionPreHandler by reflection, calls it and passes the exception to the handler
 * it returns. The lookup result is cached in a volatile field, so once a lookup has completed,
 * later calls reuse it instead of reflecting again. On other API levels the exception is ignored.
 */
package concurrency;

import android.os.Build;

import kotlinx.coroutines.CoroutineExceptionHandler;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.CoroutineContext;

public final class PreHandlerUncaughtHandler extends AbstractCoroutineContextElement implements CoroutineExceptionHandler {
   // Holds this instance until the lookup has run, then the found method or null.
   private volatile Object _preHandler = this;

   public PreHandlerUncaughtHandler() {
      super(CoroutineExceptionHandler.Key);
   }

   private final Method getPreHandler() {
      Object current = _preHandler;
      // Any value other than this sentinel, including null when no method was found, means a
      // lookup already completed.
      if (current != this) {
         return (Method) current;
      }
      Method method = null;
      try {
         Method declaredMethod = Thread.class.getDeclaredMethod("getUncaughtExceptionPreHandler");
         // A method that exists but is not both public and static counts as absent, because it is
         // invoked below with a null receiver.
         if (Modifier.isPublic(declaredMethod.getModifiers()) && Modifier.isStatic(declaredMethod.getModifiers())) {
            method = declaredMethod;
         }
      } catch (Throwable e) {
      }
      // Storing null after a failed lookup also counts as done, so later calls skip reflection and
      // take the no-handler path.
      _preHandler = method;
      return method;
   }

   @Override
   public void handleException(CoroutineContext context, Throwable exception) {
      int sdk = Build.VERSION.SDK_INT;
      // The pre-handler is only passed the exception on API levels 26 and 27.
      if (26 <= sdk && sdk < 28) {
         Method method = getPreHandler();
         Thread.UncaughtExceptionHandler handler = null;
         Object result;
         if (method != null) {
            try {
               result = method.invoke(null);
            } catch (ReflectiveOperationException e) {
               // Reflection failures are rethrown unchanged; the RuntimeException return type only
               // lets the throw statement compile.
               throw sneakyThrow(e);
            }
         } else {
            result = null;
         }
         // A null result or an object of another type leaves handler null, and the exception is
         // then dropped.
         if (result instanceof Thread.UncaughtExceptionHandler) {
            handler = (Thread.UncaughtExceptionHandler) result;
         }
         if (handler != null) {
            handler.uncaughtException(Thread.currentThread(), exception);
         }
      }
   }

   // Rethrows a checked exception without declaring it
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
