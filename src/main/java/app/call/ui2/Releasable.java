/*
 * Declares one no-argument release method for implementing types.
 */
package app.call.ui2;

public interface Releasable {
    void release();
}
