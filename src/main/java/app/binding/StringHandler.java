package app.binding;

import app.config.ResultMode;
import app.model.Node;
import app.model.ObjectValue;

/**
 * Base for handlers whose nodes are ObjectValue holding a String. The two-argument constructor
 * defaults the mode to STRING.
 */
public abstract class StringHandler extends AbstractHandler {

    public StringHandler(final Class<?> c, final String t) {
        this(c, t, ResultMode.STRING);
    }


    @Override
    protected String readString(final Node node) {
        return readStringValue((ObjectValue) node);
    }

    protected String readStringValue(final ObjectValue node) {
        // Throws ClassCastException if the node's value is not a String.
        return (String) node.getValue();
    }

    public StringHandler(final Class<?> c, final String t, final ResultMode s) {
        super(c, t, s);
    }
}
