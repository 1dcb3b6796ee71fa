package api;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.util3.m_2;

public final class ApiCallback implements Callback {
    final ApiRequest.Listener listener;
    final ApiCall apiCall;

    ApiCallback(ApiRequest.Listener listener, ApiCall apiCall) {
        this.listener = listener;
        this.apiCall = apiCall;
    }

    @Override
    public void onResponse(Call call, Response response) {
        m_2.f(call, "call");
        m_2.f(response, "response");
        try {
            // An exception thrown by onSuccess is also caught here and passed to onFailure.
            Object result = ApiCall.parseResponse(this.apiCall, response);
            this.listener.onSuccess(result);
        } catch (Throwable th) {
            this.listener.onFailure(th);
        }
    }

    @Override
    public void onFailure(Call call, Throwable th) {
        m_2.f(call, "call");
        m_2.f(th, "t");
        // Transport failures are converted to ApiException. Errors from parseResponse above reach
        // the listener as thrown.
        this.listener.onFailure(ApiCall.toApiError(this.apiCall, th));
    }
}
