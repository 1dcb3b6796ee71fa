/*
 * Abstract request that runs either synchronously through execute or asynchronously through
 * enqueue with a Listener.
 */
package api;

public abstract class ApiRequest<T> {
    public abstract void enqueue(Listener listener);

    public abstract T execute();

    public interface Listener {
        void onFailure(Throwable th);

        void onSuccess(Object obj);
    }
}
