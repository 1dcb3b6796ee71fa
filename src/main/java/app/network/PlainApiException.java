/*
 * Stateless ApiException subtype, told apart from its siblings only by its class.
 */
package app.network;

public final class PlainApiException extends ApiException {
}
