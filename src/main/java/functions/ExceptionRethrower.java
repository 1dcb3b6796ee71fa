package functions;

import results.Failure;
import results.ResultHandler;

import kotlin.coroutines.Continuation;

/**
 * Rethrows the given failure unchanged.
 */
public final class ExceptionRethrower implements ResultHandler {
  @Override
  public Object handle(Failure failure, Continuation continuation) {
    // sneakyThrow never returns normally, so this throw only gives the method an exit without a
    // value.
    throw sneakyThrow(failure);
  }

  // Lets the failure through without declaring it as a checked exception.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // T is inferred as an unchecked type, so any Throwable passes without a throws clause.
    throw (T) thrown;
  }
}
