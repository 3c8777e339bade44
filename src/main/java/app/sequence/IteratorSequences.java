/*
 * Turns a one-shot Iterator into a Sequence and wraps it with constrainOnce, which skips any
 * sequence that is already a ConstrainedSequence.
 */
package app.sequence;

import java.util.Iterator;

import kotlin.jvm.internal.Intrinsics;

class IteratorSequences extends IteratorSequenceBase {
    public static <T> Sequence<T> asSequence(final Iterator<? extends T> iterator) {
        Intrinsics.checkNotNullParameter(iterator, "<this>");
        return constrainOnce(new Sequence<T>() {
            @Override
            public Iterator<T> iterator() {
                // Every iterator() call hands back this same iterator object, so a second pass
                // resumes where the first one stopped.
                return (Iterator<T>) iterator;
            }
        });
    }

    /**
     * Returns a [Sequence] wrapping the given sequence, or the sequence itself if it is already wrapped.
     */
    public static final <T> Sequence<T> constrainOnce(Sequence<? extends T> sequence) {
        Intrinsics.checkNotNullParameter(sequence, "<this>");
        return (sequence instanceof ConstrainedSequence)
                ? (Sequence<T>) sequence :
                new ConstrainedSequence<>(sequence);
    }
}
