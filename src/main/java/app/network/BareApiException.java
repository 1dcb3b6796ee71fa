/*
 * Field-less ApiException subtype that keeps Object's identity-based equals and hashCode.
 */
package app.network;

public final class BareApiException extends ApiException {
}
