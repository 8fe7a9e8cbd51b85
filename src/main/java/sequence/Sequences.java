/*
 * Wraps a Java Iterator as a Kotlin Sequence that can be iterated only once. The anonymous
 * sequence hands back the same iterator on every call, and ConstrainedOnceSequence makes a second
 * iterator() call throw instead of resuming a spent iterator. A null iterator is rejected up
 * front.
 */
package sequence;

import java.util.Iterator;

import collections.CollectionsBase;
import kotlin.jvm.internal.Intrinsics;
import kotlin.sequences.ConstrainedOnceSequence;
import kotlin.sequences.Sequence;

public class Sequences extends CollectionsBase {
    public static final <T> Sequence<T> asSequence(Iterator<? extends T> iterator) {
        Intrinsics.checkNotNullParameter(iterator, "<this>");
        Sequence<T> sequence = new Sequence<T>() {
            @Override // sequence.Sequence
            public Iterator<T> iterator() {
                return (Iterator<T>) iterator;
            }
        };
        Intrinsics.checkNotNullParameter(sequence, "<this>");
        // Wrap the sequence unless it already is a single-use one
        return !(sequence instanceof ConstrainedOnceSequence) ? new ConstrainedOnceSequence<>(sequence) : sequence;
    }
}
