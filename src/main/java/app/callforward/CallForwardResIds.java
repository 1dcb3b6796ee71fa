package app.callforward;

/**
 * Resource ID constants.
 */
public abstract class CallForwardResIds {
    /**
     * This literal constant is inlined into callers at compile time, so changing it requires
     * recompiling them.
     */
    public static final int layoutResId = 2131034125;
}
