package results;

/**
 * A failed result, thrown as it stands by functions.ExceptionRethrower.
 */
public class Failure extends Exception {
}
