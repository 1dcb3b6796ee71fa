/*
 * Abstract coroutine dispatcher base that also declares itself a ContinuationInterceptor; its
 * public constructor takes a DefaultConstructorMarker and simply delegates to the private
 * no-argument constructor, and subclasses must supply limitedDispatcher.
 */
package concurrency;

import kotlin.coroutines.ContinuationInterceptor;
import kotlinx.coroutines.CoroutineDispatcher;

import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class AbstractDispatcher extends CoroutineDispatcher implements ContinuationInterceptor {
    public AbstractDispatcher(DefaultConstructorMarker marker) {
        this();
    }

    private AbstractDispatcher() {}

    public abstract AbstractDispatcher limitedDispatcher();
}
