package app.network;

/**
 * The server asks for the password to be changed before the account can be used.
 */
public final class ChangePasswordException extends ApiException {

}
