package api;

/**
 * Runs either asynchronously through enqueue, which reports to a Listener, or synchronously
 * through execute.
 */
public abstract class ApiRequest {
    public abstract void enqueue(Listener listener);

    public abstract Object execute();

    public interface Listener {
        void onFailure(Throwable th);

        void onSuccess(Object obj);
    }
}
