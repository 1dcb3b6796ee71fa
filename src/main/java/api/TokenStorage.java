/*
 * Contract for saving, reading and clearing the stored authentication token.
 */
package api;

public interface TokenStorage {
    void saveToken(AuthToken authToken);

    void clear();

    AuthToken getToken();
}
