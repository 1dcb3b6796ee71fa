/*
 * Lists the incoming-call swipe results, including None, with a Kotlin entries list.
 */
package app.call.ui2;

public enum SwipeDirection {
    LeftAnswer,
    RightAnswer,
    BottomAnswer,
    None;

    private static final kotlin.enums.EnumEntries entries = kotlin.enums.EnumEntriesKt.enumEntries(values());


}
