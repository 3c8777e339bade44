package app.sequence;

import kotlin.collections.CollectionsKt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

class SequenceOps extends SequenceBase {
    /**
     * Returns a sequence containing the results of applying the given [transform] function
     * to each element in the original sequence.
     *
     * The operation is _intermediate_ and _stateless_.
     */
    public static <T, R> Sequence<R> map(Sequence<? extends T> sequence, Function1<? super T, ? extends R> transform) {
        Intrinsics.checkNotNullParameter(sequence, "<this>");
        Intrinsics.checkNotNullParameter(transform, "transform");
        return new TransformingSequence<>(sequence, transform);
    }

    public static <T> Iterable<T> asIterable(final Sequence<? extends T> sequence) {
        Intrinsics.checkNotNullParameter(sequence, "<this>");
        return new Iterable<T>() {
            @Override
            public Iterator<T> iterator() {
                return (Iterator<T>) sequence.iterator();
            }
        };
    }

    public static final <T, C extends Collection<? super T>> C toCollection(final Sequence<? extends T> sequence, final C destination) {
        Intrinsics.checkNotNullParameter(sequence, "<this>");
        Intrinsics.checkNotNullParameter(destination, "destination");
        for (Iterator<? extends T> iterator = sequence.iterator(); iterator.hasNext(); ) {
            T item = iterator.next();
            destination.add(item);
        }
        return destination;
    }

    /**
     * Returns a [List] containing all elements.
     *
     * The operation is _terminal_.
     */
    public static <T> List<T> toList(final Sequence<? extends T> sequence) {
        Intrinsics.checkNotNullParameter(sequence, "<this>");
        return CollectionsKt.optimizeReadOnlyList(toMutableList(sequence));
    }

    /**
     * Returns a new mutable list filled with all elements of this sequence.
     *
     * The operation is _terminal_.
     */
    public static final <T> List<T> toMutableList(final Sequence<? extends T> sequence) {
        Intrinsics.checkNotNullParameter(sequence, "<this>");
        return toCollection(sequence, new ArrayList<T>());
    }
}
