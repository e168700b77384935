/*
 * Orders videos by title using Kotlin's compareValues, which puts a null title before any non-null
 * one. The raw Comparator casts both arguments to Video, so any other type throws
 * ClassCastException.
 */
package search;

import java.util.Comparator;

import net.syvonix.loolookids.model.Video;

import kotlin.comparisons.ComparisonsKt;

public final class TitleComparator<T> implements Comparator {
    @Override // java.util.Comparator
    public final int compare(Object first, Object second) {
        return ComparisonsKt.compareValues(((Video) first).getTitle(), ((Video) second).getTitle());
    }
}
