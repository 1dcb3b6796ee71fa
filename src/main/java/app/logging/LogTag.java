/*
 * of and tagOf give the same tag. An anonymous class has an empty simple name, so it falls back to
 * its full name, and a null owner throws.
 */
package app.logging;

/** The log tag of an object: its class's simple name. */
public final class LogTag {
    private LogTag() {
    }

    public static String of(Object owner) {
        return tagOf(owner);
    }

    public static String tagOf(Object owner) {
        Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass();
        String name = type.getSimpleName();
        return name.isEmpty() ? type.getName() : name;
    }
}
