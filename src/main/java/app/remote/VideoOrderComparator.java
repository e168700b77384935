/*
 * Compares two videos by their order values, so sorting puts lower orders first.
 */
package app.remote;

import kotlin.comparisons.ComparisonsKt;

import java.util.Comparator;

import net.syvonix.loolookids.model.Video;

/**
 * Orders Video items by getOrder.
 */
public final class VideoOrderComparator implements Comparator<Video> {

    @Override
    public final int compare(Video first, Video second) {
        // compareValues puts a null order before any non-null one.
        return ComparisonsKt.compareValues(first.getOrder(), second.getOrder());
    }
}
