package app.queue;

/**
 * Element that can be stored in a {@link HeapQueue}
 */
public interface HeapNode {

    /**
     * Allows assigning a queue to the node
     */
    void setQueue(HeapQueue<?> queue);

    /**
     * Allows getting a queue a node currently assigned to
     */
    HeapQueue<?> getQueue();

    /**
     * Allows setting an index a node currently assigned to in the heap array
     */
    void setIndex(int index);

    /**
     * Allows getting an index a node currently assigned to in the heap array
     */
    int getIndex();
}
