package app.util;

import java.util.List;

public final class ListUtils {
    private ListUtils() {
    }

    /** Makes target hold exactly the given items, in their order. */
    public static <T> void replaceContents(List<T> target, List<? extends T> items) {
        target.clear();
        target.addAll(items);
    }
}
