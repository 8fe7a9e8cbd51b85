package app.tasks;

import app.queue.HeapNode;
import app.queue.HeapQueue;

/**
 * Holder of the task type that a HeapQueue orders by its scheduled time.
 */
public class TaskLoop {

    /**
     * A task due at nanoTime. Tasks compare by that time, so the queue's head is the task due
     * first. heapIndex is the task's slot in its queue, -1 when it is in none.
     */
    public static abstract class ScheduledTask implements HeapNode, Comparable<ScheduledTask>, Runnable {
        public long nanoTime;
        public int heapIndex = -1;
        public HeapQueue<?> queue;

        public ScheduledTask(long nanoTime) {
            this.nanoTime = nanoTime;
        }

        @Override
        public void setQueue(HeapQueue<?> queue) {
            this.queue = queue;
        }

        @Override
        public HeapQueue<?> getQueue() {
            return queue;
        }

        @Override
        public void setIndex(int index) {
            this.heapIndex = index;
        }

        @Override
        public int getIndex() {
            return heapIndex;
        }

        @Override
        public int compareTo(ScheduledTask other) {
            return Long.compare(nanoTime, other.nanoTime);
        }
    }
}
