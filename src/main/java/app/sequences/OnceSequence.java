package app.sequences;

import java.util.Iterator;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.jvm.internal.Intrinsics;
import kotlin.sequences.Sequence;

/**
 * A wrapper for a {@link Sequence} that throws an [IllegalStateException] when trying to iterate it more than once.
 */
public final class OnceSequence<T> implements Sequence<T> {
    /**
     * Cleared to null by the first iterator() call, so a null here means the sequence was already
     * consumed.
     */
    private final AtomicReference<Sequence<T>> sequenceRef;

    public OnceSequence(Sequence<? extends T> sequence) {
        Intrinsics.checkNotNullParameter(sequence, "sequence");
        sequenceRef=new AtomicReference<>((Sequence<T>) sequence);
    }

    @Override
    public Iterator<T> iterator() {
        // getAndSet is atomic, so even under concurrent calls exactly one caller gets the wrapped
        // sequence and every later call throws.
        Sequence<T> sequence=sequenceRef.getAndSet(null);
        if (sequence == null) {
            throw new IllegalStateException("This sequence can be consumed only once.");
        }

        return sequence.iterator();
    }
}
