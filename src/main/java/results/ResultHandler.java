/*
 * Declares one callback mapping a Failure to a replacement value, given a Kotlin continuation.
 */
package results;

import kotlin.coroutines.Continuation;

/**
 * Turns a failed result into the value that takes its place (functions.ExceptionRethrower,
 * functions.LambdaDataProducer).
 */
public interface ResultHandler {
    Object handle(Failure failure, Continuation continuation);
}
