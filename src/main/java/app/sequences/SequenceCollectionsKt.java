/*
 * Kotlin-style helpers that turn a Sequence into an Iterable, a filled collection or a list.
 * toList and toMutableList both drain the sequence once through toCollection.
 */
package app.sequences;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.sequences.Sequence;

class SequenceCollectionsKt {
    /**
     * Each iterator call asks the sequence anew, so an iterable over a once-only sequence fails on
     * its second loop.
     */
    public static <T> Iterable<T> asIterable(final Sequence<? extends T> sequence) {
        Intrinsics.checkNotNullParameter(sequence, "<this>");
        return new Iterable<T>() {
            @Override
            public Iterator<T> iterator() {
                return (Iterator<T>) sequence.iterator();
            }
        };
    }

    /**
     * Appends every element in iteration order and returns the same destination it was given, so a
     * collection that already holds items keeps them.
     */
    public static final <T, C extends Collection<? super T>> C toCollection(Sequence<? extends T> sequence, C destination) {
        Intrinsics.checkNotNullParameter(sequence, "<this>");
        Intrinsics.checkNotNullParameter(destination, "destination");
        Iterator<? extends T> iterator=sequence.iterator();
        while (iterator.hasNext()) {
            destination.add(iterator.next());
        }
        return destination;
    }

    public static <T> List<T> toList(Sequence<? extends T> sequence) {
        Intrinsics.checkNotNullParameter(sequence, "<this>");
        // optimizeReadOnlyList returns an empty list for zero elements and a single-element list
        // for one; otherwise it returns the built list.
        return CollectionsKt.optimizeReadOnlyList(toMutableList(sequence));
    }

    public static final <T> List<T> toMutableList(Sequence<? extends T> sequence) {
        Intrinsics.checkNotNullParameter(sequence, "<this>");
        return toCollection(sequence, new ArrayList<T>());
    }
}
