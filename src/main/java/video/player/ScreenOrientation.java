/*
 * Three orientations whose ordinal serves as the index, plus a companion lookup that maps an index
 * back to a value and falls back to ANY when the index is out of range.
 */
package video.player;

import kotlin.jvm.internal.DefaultConstructorMarker;

import kotlin.collections.ArraysKt;

public enum ScreenOrientation {
    ANY,
    PORTRAIT,
    LANDSCAPE;

    public static final OrientationLookup Companion = new OrientationLookup(null);

    /**
     * Returns the index of this value.
     */
    public final int getIndex() {
        return ordinal();
    }

    public static final class OrientationLookup {
        private OrientationLookup() {
        }

        public OrientationLookup(DefaultConstructorMarker marker) {
            this();
        }

        public final ScreenOrientation fromIndex(int index) {
            ScreenOrientation[] values = values();
            // fromIndex(2) gives LANDSCAPE, while -1 or 3 gives ANY.
            return (index < 0 || index > ArraysKt.getLastIndex(values)) ? ANY : values[index];
        }
    }
}
