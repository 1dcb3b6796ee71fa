package app.binding;

import app.config.Options;
import app.config.ResultMode;
import app.config.TlsVersion;
import app.context.ParseContext;
import app.io.Reader;
import app.model.BaseValue;
import app.model.Node;
import app.model.StringValue;
import app.spec.Key;
import app.spec.Spec;
import app.spec.Writer;
import app.text.Strings;

/**
 * Handles StringValue nodes under the "KEY" tag. Every Node and BaseValue override below casts to
 * StringValue, so passing any other value type throws ClassCastException.
 */
public class KeyHandler extends BaseHandler {

    public KeyHandler() { super(StringValue.class, "KEY"); }

    // ===========================
    //  Strategy Resolution
    // ===========================

    protected ResultMode resolveStrategy(final StringValue value, final TlsVersion ver) {

        // The version check runs first, so under V4_0 a stored string beats a reference. Under
        // V2_1 and V3_0 a non-null reference wins even when a string is also present.
        if (ver == TlsVersion.V4_0 && value.getString() != null) {
            return ResultMode.STRING;
        }

        if (value.getReference() != null) {
            return ResultMode.REFERENCE;
        }

        // Reached only when neither rule applies, so the base class picks the mode.
        return super.getStrategy(value, ver);
    }

    // ===========================
    //  Key Creators
    // ===========================

    @Override
    protected Key newKeyWithName(final String name) {
        // Each key creator fills exactly one of the three slots and leaves the other two null.
        return Key.of(null, null, name);
    }

    @Override
    protected Key newKeyWithValue(final String val) {
        return Key.ofField(null, val, null);
    }

    @Override
    protected Key newKeyWithPath(final String path) {
        return Key.ofField(path, null, null);
    }

    // ===========================
    //  Value Creators
    // ===========================

    protected StringValue newEntryFromString(final String text, final Key key) {
        return new StringValue(text, key);
    }

    protected StringValue newEntryFromBytes(final byte[] data, final Key key) {
        return new StringValue(data, key);
    }

    // ===========================
    //  Load
    // ===========================

    @Override
    protected StringValue loadValue(final String image, final ResultMode mode,
                                    final Writer writer, final ParseContext ctx) {

        // Normalized once before branching, so the STRING key and the stored entry use identical
        // text.
        String n = Strings.normalize(image);

        if (mode == ResultMode.STRING) {

            // The cast assumes createBaseEntry returns a Key for this handler; any other Spec
            // throws here.
            Key k = (Key) createBaseEntry(n, writer, ctx.getSpec());

            StringValue v = new StringValue();

            v.setEntry(n, k);

            return v;
        }

        // Every mode other than STRING goes through the base loader. The cast throws if that
        // loader returns a different value type.
        BaseValue v = loadBaseValue(n, mode, writer, ctx.getSpec());

        return (StringValue) v;
    }

    // ===========================
    //  Write
    // ===========================

    protected void writeParts(StringValue value, Writer w,
                              TlsVersion ver, Options opt) {

        // A value holding a string writes only key parts and returns. It never reaches
        // super.writeValue.
        if (value.getString() != null) {

            Spec key = value.getSpec();

            // A missing spec is replaced by an all-null Spec, so the getters below return null
            // instead of failing.
            if (key == null) key = new Spec(null, null, null);

            // The label is cleared for every version, including any version the switch does not
            // list.
            w.setLabel(null);

            switch (ver) {

                // V2_1 and V3_0 behave the same: they take the primary part and clear the
                // secondary.
                case V2_1:
                    w.setPrimary(key.getPrimary());
                    w.setSecondary(null);
                    break;

                case V3_0:
                    w.setPrimary(key.getPrimary());
                    w.setSecondary(null);
                    break;

                // V4_0 sets only the secondary part and leaves whatever primary the writer already
                // holds.
                case V4_0:
                    w.setSecondary(key.getSecondary());
                    break;
            }

            return;
        }

        super.writeValue(value, w, ver, opt);
    }

    // ===========================
    //  String Access
    // ===========================

    protected String extractString(StringValue value, Reader reader) {

        String s = value.getString();

        // A stored string takes precedence; the reader is consulted only when it is null.
        if (s != null) return s;

        return super.extractTextOf(value, reader);
    }

    // ===========================
    //  Abstract Implementations
    // ===========================

    protected StringValue newVersionedEntry(final String name,
                                            final TlsVersion ver,
                                            final Key key) {

        // V2_1 and V3_0 fill an empty value through setEntry, while V4_0 uses the constructor.
        switch (ver) {
            case V2_1:
            case V3_0:
                StringValue v = new StringValue();
                v.setEntry(name, key);
                return v;

            case V4_0:
                return new StringValue(name, key);
        }

        // Any other version yields null, so callers must handle a missing value.
        return null;
    }

    @Override
    protected BaseValue createVersioned(final String name,
                                        final TlsVersion ver,
                                        final Spec key) {
        // A Spec that is not a Key throws ClassCastException here.
        return newVersionedEntry(name, ver, (Key) key);
    }

    @Override
    protected ResultMode getCompatibility(final Node n, final TlsVersion ver) {
        return resolveStrategy((StringValue) n, ver);
    }

    @Override
    protected void writeTo(final Node n, final Writer w,
                           final TlsVersion ver, final Options opt) {

        writeParts((StringValue) n, w, ver, opt);
    }

    @Override
    protected String extractText(final Node n, final Reader r) {
        return extractString((StringValue) n, r);
    }

    @Override
    protected ResultMode getStrategy(final BaseValue v, final TlsVersion ver) {
        return resolveStrategy((StringValue) v, ver);
    }

    @Override
    protected BaseValue createFromString(final String text, final Spec key) {
        return newEntryFromString(text, (Key) key);
    }

    @Override
    protected BaseValue createFromBytes(final byte[] data, final Spec key) {
        return newEntryFromBytes(data, (Key) key);
    }

    @Override
    protected void writeValue(final BaseValue v, final Writer w,
                              final TlsVersion ver, final Options opt) {

        writeParts((StringValue) v, w, ver, opt);
    }

    @Override
    protected String extractTextOf(final BaseValue v, final Reader r) {
        return extractString((StringValue) v, r);
    }
}
