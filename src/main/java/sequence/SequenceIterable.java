package sequence;

import java.util.Iterator;

import markers.MappedMarker;

public final class SequenceIterable implements Iterable<Object>, MappedMarker {
    public final Sequence source;

    public SequenceIterable(Sequence sequence) {
        this.source = sequence;
    }

    @Override // java.lang.Iterable
    public Iterator<Object> iterator() {
        return this.source.iterator();
    }
}
