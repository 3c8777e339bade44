package app.sequence;

import kotlin.Unit;
import app.coroutines.Continuation;
import coroutines.intrinsics.IntrinsicsKt;

import java.util.Iterator;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

class SequenceBuilderKt {
    /**
     * Creates an [Iterator] whose values are produced by running [block] as a coroutine.
     */
    public static <T> Iterator<T> iterator2(final Function2<? super SequenceScope<? super T>, ? super Continuation<? super Unit>, ?> block) {
        Intrinsics.checkNotNullParameter(block, "block");
        SequenceBuilderImpl<T> iterator = new SequenceBuilderImpl<>();
        Continuation<Unit> nextStep = IntrinsicsKt.createCoroutineUnintercepted(block, iterator, iterator);
        iterator.setNextStep(nextStep);
        return iterator;
    }

    /**
     * Creates a [Sequence] that runs [block] anew each time it is iterated.
     */
    public static <T> Sequence<T> sequence(final Function2<? super SequenceScope<? super T>, ? super Continuation<? super Unit>, ?> block) {
        Intrinsics.checkNotNullParameter(block, "block");
        return new Sequence<T>() {
            @Override
            public Iterator<T> iterator() {
                return Sequences.iterator2(block);
            }
        };
    }
}
