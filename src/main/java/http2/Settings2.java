/*
 * Holds up to ten integer settings indexed by id, with a bitmask recording which ids have been
 * set. Accessors return a stored value only when its bit is present, and otherwise a fixed or
 * caller-given default. merge overlays another instance's set entries onto this one.
 */
package http2;

import kotlin.jvm.internal.Intrinsics;

public final class Settings2 {
    public static final Companion Companion = new Companion(null);
    private int presentMask;
    private final int[] values = new int[10];

    public final int valueAt(int i) {
        // Unset ids read as 0, the array's initial value.
        return this.values[i];
    }

    public final int headerTableSize() {
        return (this.presentMask & 2) != 0 ? this.values[1] : -1;
    }

    public final int initialWindowSize() {
        return (this.presentMask & 128) != 0 ? this.values[7] : 65535;
    }

    public final int maxConcurrentStreams() {
        return (this.presentMask & 16) != 0 ? this.values[4] : Integer.MAX_VALUE;
    }

    public final int maxFrameSize(int i) {
        return (this.presentMask & 32) != 0 ? this.values[5] : i;
    }

    public final boolean isSet(int i) {
        return ((1 << i) & this.presentMask) != 0;
    }

    public final void merge(Settings2 settings2) {
        Intrinsics.checkNotNullParameter(settings2, "other");
        for (int i = 0; i < 10; i = i + 1) {
            if (settings2.isSet(i)) {
                set(i, settings2.valueAt(i));
            }
        }
    }

    public final Settings2 set(int i, int i2) {
        // Ids outside 0 to 9 are ignored without error, so set(10, x) changes nothing.
        if (i >= 0) {
            int[] iArr = this.values;
            if (i < iArr.length) {
                this.presentMask = (1 << i) | this.presentMask;
                iArr[i] = i2;
            }
        }
        return this;
    }

    public final int size() {
        // Counts set ids, not slots: after set(1, 4096) and set(7, 0) the size is 2.
        return Integer.bitCount(this.presentMask);
    }

    public static final class Companion {
        public Companion(kotlin.jvm.internal.DefaultConstructorMarker constructorMarker) {
            this();
        }

        private Companion() {
        }
    }
}
