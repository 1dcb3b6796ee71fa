/*
 * A single-method callback signalling that work has finished.
 */
package app.styleable;

/** Told once when a piece of work is done. */
public interface Completion {
    void onComplete();
}
