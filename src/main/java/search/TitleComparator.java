package search;

import java.util.Comparator;

import net.syvonix.loolookids.model.Video;

import o9.a_2;

/**
 * Raw type that casts both arguments to Video; any other element throws ClassCastException.
 */
public final class TitleComparator<T> implements Comparator {
    @Override // java.util.Comparator
    public final int compare(Object t10, Object t11) {
        return a_2.a(((Video) t10).getTitle(), ((Video) t11).getTitle());
    }
}
