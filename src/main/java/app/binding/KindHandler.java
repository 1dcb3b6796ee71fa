package app.binding;

import ezvcard.property.Kind;

/**
 * Handler for Kind under the "KIND" tag. It keeps StringHandler's default TEXT data type.
 */
public class KindHandler extends StringHandler {

    public KindHandler() {
        super(Kind.class, "KIND");
    }

    @Override
    protected Kind _parseValue(final String name) {
        return new Kind(name);
    }
}
