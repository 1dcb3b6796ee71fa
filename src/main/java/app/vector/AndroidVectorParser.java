/*
 * Wraps an XML pull parser and reads typed attribute values from TypedArrays, sometimes through
 * named lookups that also consult the parser. Every read ORs the array's changing-configuration
 * flags into one shared int, so config ends up as the union of the flags of all arrays read
 * through this instance. equals, hashCode and toString cover both the parser and that accumulated
 * config. Because config changes as reads happen, an instance's hash code can change after it is
 * used.
 */
package app.vector;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.core.content.res.ComplexColorCompat;
import androidx.core.content.res.TypedArrayUtils;

import org.xmlpull.v1.XmlPullParser;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class AndroidVectorParser {
    private final XmlPullParser parser;
    /**
     * Bitmask of configuration-change flags; the shown code only adds bits to it and never clears
     * them.
     */
    private int config;

    public AndroidVectorParser(XmlPullParser parser, int config) {
        super();
        this.parser = parser;
        this.config = config;
    }

    // Uses a config of 0 when bit 2 of the mask marks it as defaulted.
    public AndroidVectorParser(XmlPullParser parser, int config, int mask, DefaultConstructorMarker marker) {
        this(parser, (mask & 2) != 0 ? 0 : config);
    }

    /**
     * Merges with OR, so repeated or duplicate flags have no further effect: for example, current
     * 0x4 and changes 0x84 give 0x84.
     */
    private final void mergeConfig(int changes) {
        int current = this.config;
        this.config = (changes | current);
    }

    public final float getDimension(TypedArray array, int index, float defaultValue) {
        defaultValue = array.getDimension(index, defaultValue);
        this.mergeConfig(array.getChangingConfigurations());
        return defaultValue;
    }

    public final float getFloat(TypedArray array, int index, float defaultValue) {
        defaultValue = array.getFloat(index, defaultValue);
        this.mergeConfig(array.getChangingConfigurations());
        return defaultValue;
    }

    public final int getInt(TypedArray array, int index, int defaultValue) {
        defaultValue = array.getInt(index, defaultValue);
        this.mergeConfig(array.getChangingConfigurations());
        return defaultValue;
    }

    public final boolean getBoolean(TypedArray array, String name, int resId, boolean defaultValue) {
        // The named TypedArrayUtils lookups take the parser so they can check whether the XML has
        // an attribute with that name, and use the given default when it does not.
        defaultValue = TypedArrayUtils.getNamedBoolean(array, this.parser, name, resId, defaultValue);
        this.mergeConfig(array.getChangingConfigurations());
        return defaultValue;
    }

    public final ColorStateList getColorStateList(TypedArray array, Resources.Theme theme, String name, int resId) {
        // Unlike the other getters, this takes no default and can return null when nothing is
        // found.
        ColorStateList colors = TypedArrayUtils.getNamedColorStateList(array, this.parser, theme, name, resId);
        this.mergeConfig(array.getChangingConfigurations());
        return colors;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof AndroidVectorParser)) {
            return false;
        }
        // Intrinsics.areEqual compares the two parsers with equals and tolerates null.
        if (!Intrinsics.areEqual(this.parser, ((AndroidVectorParser)other).parser)) {
            return false;
        }
        if (this.config != ((AndroidVectorParser)other).config) {
            return false;
        }
        return true;
    }

    public final ComplexColorCompat getComplexColor(TypedArray array, Resources.Theme theme, String name, int resId, int defaultColor) {
        ComplexColorCompat color = TypedArrayUtils.getNamedComplexColor(array, this.parser, theme, name, resId, defaultColor);
        this.mergeConfig(array.getChangingConfigurations());
        return color;
    }

    public final float getNamedFloat(TypedArray array, String name, int resId, float defaultValue) {
        defaultValue = TypedArrayUtils.getNamedFloat(array, this.parser, name, resId, defaultValue);
        this.mergeConfig(array.getChangingConfigurations());
        return defaultValue;
    }

    public final int getNamedInt(TypedArray array, String name, int resId, int defaultValue) {
        defaultValue = TypedArrayUtils.getNamedInt(array, this.parser, name, resId, defaultValue);
        this.mergeConfig(array.getChangingConfigurations());
        return defaultValue;
    }

    @Override
    public int hashCode() {
        // Combines both fields: a parser hash of 10 with config 5 gives 10 * 31 + 5 = 315.
        return this.parser.hashCode() * 31 + this.config;
    }

    public final String getString(TypedArray array, int index) {
        // The result can be null when the index holds no string, but the flags are still merged.
        String value = array.getString(index);
        this.mergeConfig(array.getChangingConfigurations());
        return value;
    }

    public final XmlPullParser getParser() {
        return this.parser;
    }

    public final TypedArray obtainAttributes(Resources res, Resources.Theme theme, AttributeSet attrs, int[] attrIds) {
        // The new array's flags are merged at once, before any value is read from it.
        TypedArray array = TypedArrayUtils.obtainAttributes(res, theme, attrs, attrIds);
        this.mergeConfig(array.getChangingConfigurations());
        return array;
    }

    @Override
    public String toString() {
        return "AndroidVectorParser(xmlParser=" + this.parser + ", config=" + this.config + ')';
    }
}
