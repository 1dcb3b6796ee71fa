/*
 * Abstract checked exception base that the app.network error types below extend.
 */
package app.network;

public abstract class ApiException extends Exception {

}
