package app.call.ui2;

/**
 * None is the only direction that triggers no call action.
 */
public enum SwipeDirection {
    LeftAnswer,
    RightAnswer,
    BottomAnswer,
    None;

    private static final q9.a_2 entries = q9.b_2.a(values());


}
