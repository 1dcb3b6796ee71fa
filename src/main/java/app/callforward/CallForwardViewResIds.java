/*
 * Exposes four view IDs from the app's generated R class as int constants that other code can
 * reference through this type.
 */
package app.callforward;

import ru.alloincognito.phone.R;

/**
 * Resource ID constants for views.
 */
public abstract class CallForwardViewResIds {
    public static final int firstViewResId = R.id.call_forward_always;
    public static final int secondViewResId = R.id.call_forward_busy;
    public static final int thirdViewResId = R.id.call_forward_unans;
    public static final int fourthViewResId = R.id.call_forward_unreach;
}
