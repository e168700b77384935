/*
 * Wraps an iterator as a sequence and guards sequences so they can be iterated only once.
 */
package app.sequences;

import java.util.Iterator;

import kotlin.jvm.internal.Intrinsics;
import kotlin.sequences.Sequence;

class SequencesKt {
    public static <T> Sequence<T> asSequence(final Iterator<? extends T> iterator) {
        Intrinsics.checkNotNullParameter(iterator, "<this>");
        // The wrapper hands back the same iterator every time, so constrainOnce makes a second
        // iteration throw IllegalStateException instead of yielding an already-consumed iterator.
        return constrainOnce(new Sequence<T>() {
            @Override
            public Iterator<T> iterator() {
                return (Iterator<T>) iterator;
            }
        });
    }

    public static final <T> Sequence<T> constrainOnce(Sequence<? extends T> sequence) {
        Intrinsics.checkNotNullParameter(sequence, "<this>");
        // An existing OnceSequence is returned as is, which avoids wrapping it twice.
        return !(sequence instanceof OnceSequence) ? new OnceSequence<>(sequence) : (Sequence<T>) sequence;
    }
}
