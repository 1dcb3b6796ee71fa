package network;

import app.network.ApiException;

/**
 * The first error of a reply's Errors has code 502 (ApiCall).
 */
public final class ApiError502Exception extends ApiException {
}
