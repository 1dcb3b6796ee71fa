/*
 * ApiException subtype with no state; two instances are equal only if they are the same object.
 */
package app.network;

public final class EmptyApiException extends ApiException {
}
