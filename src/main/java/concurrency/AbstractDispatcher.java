package concurrency;

import async.ContinuationInterceptor;
import async.CoroutineDispatcher;

import app.util3.ConstructorMarker;

public abstract class AbstractDispatcher extends CoroutineDispatcher implements ContinuationInterceptor {
    /**
     * The marker is ignored; it only tells this constructor apart from the private one.
     */
    public AbstractDispatcher(ConstructorMarker marker) {
        this();
    }

    private AbstractDispatcher() {}

    public abstract AbstractDispatcher limitedDispatcher();
}
