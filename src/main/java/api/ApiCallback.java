/*
 * Adapts Retrofit's asynchronous callbacks to an ApiRequest.Listener for one ApiCall.
 */
package api;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import kotlin.jvm.internal.Intrinsics;

public final class ApiCallback implements Callback {
    final ApiRequest.Listener listener;
    final ApiCall apiCall;

    ApiCallback(ApiRequest.Listener listener, ApiCall apiCall) {
        this.listener = listener;
        this.apiCall = apiCall;
    }

    @Override
    public void onResponse(Call call, Response response) {
        Intrinsics.checkNotNullParameter(call, "call");
        Intrinsics.checkNotNullParameter(response, "response");
        // Parsing errors from parseResponse reach the listener as they were thrown, while
        // transport failures in onFailure are first converted with toApiError.
        try {
            Object result = ApiCall.parseResponse(this.apiCall, response);
            // An exception thrown from onSuccess is also caught below and reported through
            // onFailure.
            this.listener.onSuccess(result);
        } catch (Throwable th) {
            this.listener.onFailure(th);
        }
    }

    @Override
    public void onFailure(Call call, Throwable th) {
        Intrinsics.checkNotNullParameter(call, "call");
        Intrinsics.checkNotNullParameter(th, "t");
        this.listener.onFailure(ApiCall.toApiError(this.apiCall, th));
    }
}
