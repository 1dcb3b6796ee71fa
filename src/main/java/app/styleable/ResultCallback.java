/*
 * A callback handing over untyped list results together with a Completion to run afterwards.
 */
package app.styleable;

import java.util.List;

/** Receives the items a piece of work produced, and the completion to run once they are handled. */
public interface ResultCallback {
    void onResult(List results, Completion completion);
}
