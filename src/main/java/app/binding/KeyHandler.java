package app.binding;

import com.github.mangstadt.vinnie.io.VObjectPropertyValues;

import ezvcard.VCard;
import ezvcard.VCardDataType;
import ezvcard.VCardVersion;
import ezvcard.io.ParseContext;
import ezvcard.io.scribe.BinaryPropertyScribe;
import ezvcard.io.text.WriteContext;
import ezvcard.parameter.KeyType;
import ezvcard.parameter.MediaTypeParameter;
import ezvcard.parameter.VCardParameters;
import ezvcard.property.BinaryProperty;
import ezvcard.property.Key;
import ezvcard.property.VCardProperty;

/**
 * Handles Key properties under the "KEY" tag. Every VCardProperty and BinaryProperty override below
 * casts to Key, so passing any other property type throws ClassCastException.
 */
public class KeyHandler extends BinaryPropertyScribe {

    public KeyHandler() { super(Key.class, "KEY"); }

    // ===========================
    //  Strategy Resolution
    // ===========================

    protected VCardDataType resolveStrategy(final Key value, final VCardVersion ver) {

        // The version check runs first, so under V4_0 a stored string beats a reference. Under
        // V2_1 and V3_0 a non-null reference wins even when a string is also present.
        if (ver == VCardVersion.V4_0 && value.getText() != null) {
            return VCardDataType.TEXT;
        }

        if (value.getUrl() != null) {
            return VCardDataType.URI;
        }

        // Reached only when neither rule applies, so the base class picks the mode.
        return super._dataType(value, ver);
    }

    // ===========================
    //  KeyType Creators
    // ===========================

    @Override
    protected KeyType _mediaTypeFromTypeParameter(final String name) {
        // Each key creator fills exactly one of the three slots and leaves the other two null.
        return KeyType.get(name, null, null);
    }

    @Override
    protected KeyType _mediaTypeFromMediaTypeParameter(final String val) {
        return KeyType.find(null, val, null);
    }

    @Override
    protected KeyType _mediaTypeFromFileExtension(final String path) {
        return KeyType.find(null, null, path);
    }

    // ===========================
    //  Value Creators
    // ===========================

    protected Key newEntryFromString(final String text, final KeyType key) {
        return new Key(text, key);
    }

    protected Key newEntryFromBytes(final byte[] data, final KeyType key) {
        return new Key(data, key);
    }

    // ===========================
    //  Load
    // ===========================

    @Override
    protected Key _parseText(final String image, final VCardDataType mode,
                                    final VCardParameters writer, final ParseContext ctx) {

        // Normalized once before branching, so the TEXT key and the stored entry use identical
        // text.
        String n = VObjectPropertyValues.unescape(image);

        if (mode == VCardDataType.TEXT) {

            // The cast assumes parseContentTypeFromValueAndParameters returns a KeyType; any other
            // type throws here.
            KeyType k = (KeyType) parseContentTypeFromValueAndParameters(n, writer, ctx.getVersion());

            Key v = new Key();

            v.setText(n, k);

            return v;
        }

        // Every data type other than TEXT goes through the base loader. The cast throws if that
        // loader returns a different value type.
        BinaryProperty v = parse(n, mode, writer, ctx.getVersion());

        return (Key) v;
    }

    // ===========================
    //  Write
    // ===========================

    protected void writeParts(Key value, VCardParameters w,
                              VCardVersion ver, VCard opt) {

        // A value holding a string writes only key parts and returns. It never reaches
        // super.writeValue.
        if (value.getText() != null) {

            MediaTypeParameter key = value.getContentType();

            // A missing content type is replaced by an all-null MediaTypeParameter, so the getters below return null
            // instead of failing.
            if (key == null) key = new MediaTypeParameter(null, null, null);

            // The label is cleared for every version, including any version the switch does not
            // list.
            w.setValue(null);

            switch (ver) {

                // V2_1 and V3_0 behave the same: they take the primary part and clear the
                // secondary.
                case V2_1:
                    w.setType(key.getValue());
                    w.setMediaType(null);
                    break;

                case V3_0:
                    w.setType(key.getValue());
                    w.setMediaType(null);
                    break;

                // V4_0 sets only the secondary part and leaves whatever primary the writer already
                // holds.
                case V4_0:
                    w.setMediaType(key.getMediaType());
                    break;
            }

            return;
        }

        super._prepareParameters(value, w, ver, opt);
    }

    // ===========================
    //  String Access
    // ===========================

    protected String extractString(Key value, WriteContext reader) {

        String s = value.getText();

        // A stored string takes precedence; the reader is consulted only when it is null.
        if (s != null) return s;

        return super._writeText(value, reader);
    }

    // ===========================
    //  Abstract Implementations
    // ===========================

    protected Key newVersionedEntry(final String name,
                                            final VCardVersion ver,
                                            final KeyType key) {

        // V2_1 and V3_0 fill an empty value through setText, while V4_0 uses the constructor.
        switch (ver) {
            case V2_1:
            case V3_0:
                Key v = new Key();
                v.setText(name, key);
                return v;

            case V4_0:
                return new Key(name, key);
        }

        // Any other version yields null, so callers must handle a missing value.
        return null;
    }

    @Override
    protected BinaryProperty cannotUnmarshalValue(final String name,
                                        final VCardVersion ver,
                                        final MediaTypeParameter key) {
        // A MediaTypeParameter that is not a KeyType throws ClassCastException here.
        return newVersionedEntry(name, ver, (KeyType) key);
    }

    @Override
    protected VCardDataType _dataType(final VCardProperty n, final VCardVersion ver) {
        return resolveStrategy((Key) n, ver);
    }

    @Override
    protected void _prepareParameters(final VCardProperty n, final VCardParameters w,
                           final VCardVersion ver, final VCard opt) {

        writeParts((Key) n, w, ver, opt);
    }

    @Override
    protected String _writeText(final VCardProperty n, final WriteContext r) {
        return extractString((Key) n, r);
    }

    @Override
    protected VCardDataType _dataType(final BinaryProperty v, final VCardVersion ver) {
        return resolveStrategy((Key) v, ver);
    }

    @Override
    protected BinaryProperty _newInstance(final String text, final MediaTypeParameter key) {
        return newEntryFromString(text, (KeyType) key);
    }

    @Override
    protected BinaryProperty _newInstance(final byte[] data, final MediaTypeParameter key) {
        return newEntryFromBytes(data, (KeyType) key);
    }

    @Override
    protected void _prepareParameters(final BinaryProperty v, final VCardParameters w,
                              final VCardVersion ver, final VCard opt) {

        writeParts((Key) v, w, ver, opt);
    }

    @Override
    protected String _writeText(final BinaryProperty v, final WriteContext r) {
        return extractString((Key) v, r);
    }
}
