/*
 * Pairs a fixed name with a value and exposes that value both as an object and as text.
 */
package app.imageloader;

public abstract class NamedValue {

    private final String name;
    private Object value;

    public NamedValue(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public final String getName() {
        return name;
    }

    public final String getValueText() {
        // Goes through getValue(), so a subclass override changes the text too; a null value
        // yields "null".
        return String.valueOf(getValue());
    }

    public Object getValue() {
        return value;
    }

    /**
     *  字符串行参
     */
    public static abstract class StringValue extends NamedValue {
        public StringValue(String name, String value) {
            super(name, value);
        }
    }
}
