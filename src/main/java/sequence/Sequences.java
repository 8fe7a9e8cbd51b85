package sequence;

import java.util.Iterator;

import collections.CollectionsBase;
import common.CheckingWriter;

public class Sequences extends CollectionsBase {
    /**
     * Every iterator() call returns the one given iterator. The sequence can therefore be walked
     * once, and a second walk sees only what the first left.
     */
    public static final <T> Sequence<T> asSequence(Iterator<? extends T> iterator) {
        CheckingWriter.checkNotNull(iterator, "<this>");
        Sequence<T> sequence = new Sequence<T>() {
            @Override // sequence.Sequence
            public Iterator<T> iterator() {
                return (Iterator<T>) iterator;
            }
        };
        CheckingWriter.checkNotNull(sequence, "<this>");
        // Wrap the sequence unless it already is a single-use one
        return !(sequence instanceof SingleUseSequence) ? new SingleUseSequence<>(sequence) : sequence;
    }
}
