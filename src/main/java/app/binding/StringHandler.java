package app.binding;

import ezvcard.VCardDataType;
import ezvcard.io.scribe.SimplePropertyScribe;
import ezvcard.property.TextProperty;
import ezvcard.property.VCardProperty;

/**
 * Base for handlers whose properties are TextProperty holding a String. The two-argument
 * constructor defaults the data type to TEXT.
 */
public abstract class StringHandler extends SimplePropertyScribe {

    public StringHandler(final Class<?> c, final String t) {
        this(c, t, VCardDataType.TEXT);
    }


    @Override
    protected String _writeValue(final VCardProperty node) {
        return readStringValue((TextProperty) node);
    }

    protected String readStringValue(final TextProperty node) {
        // Throws ClassCastException if the node's value is not a String.
        return (String) node.getValue();
    }

    public StringHandler(final Class<?> c, final String t, final VCardDataType s) {
        super(c, t, s);
    }
}
