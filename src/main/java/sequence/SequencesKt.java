package sequence;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.sequences.Sequence;

public final class SequencesKt extends Sequences {
    /**
     * Drains the sequence in iteration order. An empty sequence still yields an empty list, which
     * passes through CollectionsKt.optimizeReadOnlyList.
     */
    public static final <T> List<T> toList(Sequence<? extends T> sequence2) {
        ArrayList arrayList = new ArrayList();
        Iterator<? extends T> it = sequence2.iterator();
        while (it.hasNext()) {
            arrayList.add((Object) it.next());
        }
        List<T> list = CollectionsKt.optimizeReadOnlyList(arrayList);
        return list;
    }
}
