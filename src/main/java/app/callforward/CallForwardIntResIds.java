package app.callforward;

/**
 * Resource ID constants.
 */
public abstract class CallForwardIntResIds {
    /**
     * This literal constant is inlined into callers at compile time, so changing it requires
     * recompiling them.
     */
    public static final int intResId = 2131755008;
}
