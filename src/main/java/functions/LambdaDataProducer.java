package functions;

import results.Failure;
import results.ResultHandler;

import kotlin.coroutines.Continuation;

import kotlin.jvm.functions.Function1;

/**
 * A class that can handle data by using a producer lambda function.
 */
public final class LambdaDataProducer implements ResultHandler {
  /**
   * Receives the failure and yields the value that replaces it.
   */
  private final Function1 function;

  /**
   * Creates a new instance from a demanded lambda function. The function is then called to handle a
   * failure.
   *
   * @param produceNewData The function that is used for the data handling.
   */
  public LambdaDataProducer(Function1 produceNewData) {
    function = produceNewData;
  }

  @Override
  public Object handle(Failure unsuccessfulResult, Continuation continuation) {
    // The function's return value becomes the handled result; the continuation is not used.
    return function.invoke(unsuccessfulResult);
  }
}
