package app.binding;

import app.model.KindValue;

/**
 * Handler for KindValue under the "KIND" tag. It keeps StringHandler's default STRING mode.
 */
public class KindHandler extends StringHandler {

    public KindHandler() {
        super(KindValue.class, "KIND");
    }

    @Override
    protected KindValue createFromKind(final String name) {
        return new KindValue(name);
    }
}
