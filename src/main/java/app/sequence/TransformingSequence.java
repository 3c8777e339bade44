/*
 * Lazily applies a function to each element of another sequence. Each iterator() call opens a
 * fresh iterator on the source and transforms one element per next(), so nothing is computed until
 * iteration.
 */
package app.sequence;

import java.util.Iterator;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class TransformingSequence<T, R> implements Sequence<R> {
    private final Sequence<T> sequence;
    private final Function1<T, R> transformer;

    public TransformingSequence(Sequence<? extends T> sequence, Function1<? super T, ? extends R> transformer) {
        Intrinsics.checkNotNullParameter(sequence, "sequence");
        Intrinsics.checkNotNullParameter(transformer, "transformer");
        this.sequence = (Sequence<T>) sequence;
        this.transformer = (Function1<T, R>) transformer;
    }

    /**
     * Static accessors that let the anonymous iterator read the outer instance's fields.
     */
    public static final Sequence getSequence(TransformingSequence $this) {
        return $this.sequence;
    }

    public static final Function1 getTransformer(TransformingSequence $this) {
        return $this.transformer;
    }

    @Override
    public Iterator<R> iterator() {
        return new Iterator<R>() {
            private final Iterator<T> source;

            {
                source = getSequence(TransformingSequence.this).iterator();
            }

            @Override
            public boolean hasNext() {
                // hasNext() only asks the source and never runs the transformer.
                return source.hasNext();
            }

            @Override
            public R next() {
                // The transformer runs once per next() call and is not cached, so walking the
                // sequence twice runs it twice.
                return (R) getTransformer(TransformingSequence.this).invoke(source.next());
            }

            @Override
            public void remove() {
                // Removal is always rejected because the result is read-only.
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
            }
        };
    }
}
