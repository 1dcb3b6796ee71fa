/*
 * Wraps one Retrofit Call together with a function that maps the decoded response entity to the
 * result type. execute runs the call on the current thread, while enqueue hands it to Retrofit
 * with an ApiCallback. Both paths turn a response into a result through parseBody and turn any
 * failure into an ApiException through toApiException. The static parseResponse and toApiError
 * give ApiCallback access to those private steps.
 */
package api;

import kotlin.text.StringsKt;
import java.io.IOException;
import java.util.List;

import kotlin.collections.CollectionsKt;

import network.ApiError500Exception;
import network.ApiError501Exception;
import network.ApiError502Exception;
import app.network.ApiException;
import app.network.ConnectionException;
import app.network.NetworkException;
import app.network.ParserException;
import app.network.UnknownException;

import kotlin.jvm.functions.Function1;
import retrofit2.Call;
import retrofit2.Response;

import ru.bralelix.rtuclient.core.api.entity.RtuBaseApiEntity;
import ru.bralelix.rtuclient.core.api.entity.RtuErrorApiEntity;

import kotlin.jvm.internal.Intrinsics;

public final class ApiCall<T> extends ApiRequest<T> {
    public static final Companion Companion = new Companion(null);
    private final Call call;
    private final Function1 map;

    public ApiCall(Call retrofitCall, Function1 map) {
        Intrinsics.checkNotNullParameter(retrofitCall, "retrofitCall");
        Intrinsics.checkNotNullParameter(map, "map");
        this.call = retrofitCall;
        this.map = map;
    }

    public static final Object parseResponse(ApiCall apiCall, Response response) throws ConnectionException, NetworkException, ParserException, ApiError502Exception, ApiError500Exception, ApiError501Exception {
        return apiCall.parseBody(response);
    }

    public static final ApiException toApiError(ApiCall apiCall, Throwable throwable) {
        return apiCall.toApiException(throwable);
    }

    /**
     * Checks run in a fixed order: transport status and body first, then the server's error list,
     * then the command field. Only a response that passes all three reaches the map function.
     */
    private final T parseBody(Response response) throws ConnectionException, NetworkException, ParserException, ApiError502Exception, ApiError500Exception, ApiError501Exception {
        RtuErrorApiEntity error;
        RtuBaseApiEntity base = (RtuBaseApiEntity) response.body();
        if (!response.isSuccessful() || base == null) {
            // An HTTP failure or an empty body yields a NetworkException carrying the HTTP status
            // code.
            throw new NetworkException(response.code(), null, 2, null);
        }
        List errors = base.getErrors();
        // Only the first entry of the error list is inspected, and an empty or absent list counts
        // as success.
        if (errors != null && (error = (RtuErrorApiEntity) CollectionsKt.firstOrNull(errors)) != null) {
            int code = error.getCode();
            if (code != 500) {
                if (code != 501) {
                    if (code != 502) {
                        String string2 = response.toString();
                        Intrinsics.checkNotNullExpressionValue(string2, "toString(...)");
                        // Server error codes other than 500, 501 and 502 fall through to here, so
                        // code 404 gives a ConnectionException with the response text, the
                        // server's reason and 404.
                        throw new ConnectionException(string2, error.getReason(), error.getCode());
                    }
                    throw new ApiError502Exception();
                }
                throw new ApiError501Exception();
            }
            throw new ApiError500Exception();
        }
        if (base.getCommand() == null) {
            String string3 = response.toString();
            Intrinsics.checkNotNullExpressionValue(string3, "toString(...)");
            throw new ParserException("\"command\" field is null", string3);
        }
        return (T) this.map.invoke(base);
    }

    private final ApiException toApiException(Throwable throwable) {
        if (throwable instanceof ApiException) {
            return (ApiException) throwable;
        }
        String message = throwable.getMessage();
        // This test comes before the IOException check, so an IOException whose message mentions
        // the XML library is reported as a parser error.
        if (message != null && StringsKt.contains(message, "org.simpleframework.xml", false)) {
            return new ParserException(throwable.toString(), "");
        }
        if (throwable instanceof IOException) {
            // Any other I/O failure becomes a NetworkException with status 0.
            return new NetworkException(0, throwable.toString(), 1, null);
        }
        return new UnknownException(throwable);
    }

    @Override
    public void enqueue(ApiRequest.Listener listener) {
        Intrinsics.checkNotNullParameter(listener, "listener");
        this.call.enqueue(new ApiCallback(listener, this));
    }

    @Override
    public T execute() {
        try {
            Response response = this.call.execute();
            Intrinsics.checkNotNull(response);
            return parseBody(response);
        } catch (Throwable th) {
            // Every throwable, including exceptions thrown by parseBody itself, is converted and
            // rethrown without being declared.
            throw sneakyThrow(toApiException(th));
        }
    }

    // Rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public static final class Companion {
        public Companion(kotlin.jvm.internal.DefaultConstructorMarker constructorMarker) {
            this();
        }

        private Companion() {
        }
    }
}
