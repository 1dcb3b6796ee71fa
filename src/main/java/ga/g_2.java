package ga;

import java.util.List;
import kotlin.text.StringsKt;

/**
 * Kotlin's string functions under the names the decompiled code calls. The int before the last
 * argument marks, bit by bit, the arguments left at their defaults.
 */
public final class g_2 {
    private g_2() {
    }

    public static List<String> p0(CharSequence text, String[] delimiters, boolean ignoreCase, int limit, int defaults, Object unused) {
        return StringsKt.split(text, delimiters, (defaults & 2) == 0 && ignoreCase, (defaults & 4) != 0 ? 0 : limit);
    }

    public static String y(String text, String oldValue, String newValue, boolean ignoreCase, int defaults, Object unused) {
        return StringsKt.replace(text, oldValue, newValue, (defaults & 4) == 0 && ignoreCase);
    }

    public static boolean H(CharSequence text, CharSequence other, boolean ignoreCase, int defaults, Object unused) {
        return StringsKt.contains(text, other, (defaults & 2) == 0 && ignoreCase);
    }

    public static CharSequence F0(CharSequence text) {
        return StringsKt.trim(text);
    }

    public static boolean r(String first, String second, boolean ignoreCase) {
        return StringsKt.equals(first, second, ignoreCase);
    }
}
