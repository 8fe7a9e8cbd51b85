/*
 * Adapts a Kotlin Sequence to java.lang.Iterable by delegating iterator() to it, so a single-use
 * sequence stays single-use.
 */
package sequence;

import java.util.Iterator;

import kotlin.jvm.internal.markers.KMappedMarker;
import kotlin.sequences.Sequence;

public final class SequenceIterable implements Iterable<Object>, KMappedMarker {
    public final Sequence source;

    public SequenceIterable(Sequence sequence) {
        this.source = sequence;
    }

    @Override // java.lang.Iterable
    public Iterator<Object> iterator() {
        return this.source.iterator();
    }
}
