package network;

import app.network.ApiException;

/**
 * The first error of a reply's Errors has code 500 (ApiCall).
 */
public final class ApiError500Exception extends ApiException {
}
