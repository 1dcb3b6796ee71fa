/*
 * Holds two fixed integer resource IDs as constants.
 */
package app.callforward;

/**
 * Resource ID constants.
 */
public abstract class CallForwardItemResIds {
    public static final int firstItemResId = 2131492955;
    public static final int secondItemResId = 2131492956;
}
