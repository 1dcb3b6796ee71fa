package network;

import app.network.ApiException;

/**
 * The first error of a reply's Errors has code 501 (ApiCall).
 */
public final class ApiError501Exception extends ApiException {
}
