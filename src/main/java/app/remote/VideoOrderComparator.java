package app.remote;

import kotlin.comparisons.ComparisonsKt;

import java.util.Comparator;

import net.syvonix.loolookids.model.Video;

/**
 * Orders Video items by getOrder. Any non-Video item throws ClassCastException.
 */
public final class VideoOrderComparator<T> implements Comparator<T> {

    @Override
    public final int compare(T t, T t2) {
        return ComparisonsKt.compareValues(((Video) t).getOrder(), ((Video) t2).getOrder());
    }
}
