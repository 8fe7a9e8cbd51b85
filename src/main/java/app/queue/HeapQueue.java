/*
 * Keeps elements in an array-backed binary min-heap ordered by compareTo, and writes each
 * element's array position back into it so an element can be removed from the middle by index. add
 * appends at the end and sifts up; removeAt moves the last element into the vacated slot and sifts
 * it up or down; swap updates both stored indexes on every exchange. poll removes the root while
 * holding the queue's monitor.
 */
package app.queue;

import java.util.Arrays;

import app.tasks.TaskLoop;

public class HeapQueue<T extends HeapNode & Comparable<? super T>> {

    public T[] items;
    private volatile int _size = 0;

    public final void add(T element) {
        TaskLoop.ScheduledTask task = (TaskLoop.ScheduledTask) element;
        task.setQueue(this);
        if (items == null) {
            // The first allocation holds four slots.
            items = (T[]) new HeapNode[4];
        } else if (_size >= items.length) {
            // A full array doubles, so adding a fifth element grows capacity from 4 to 8.
            items = (T[]) Arrays.copyOf(items, _size * 2);
        }
        items[_size] = element;
        task.heapIndex = _size;
        siftUp(_size++);
    }

    public final boolean isEmpty() {
        return _size == 0;
    }

    public final T removeAt(int index) {
        final T[] items = this.items;
        _size--;

        // Removing the last slot needs no reordering; the element is only detached and the slot
        // cleared.
        if (index < _size) {
            swap(index, _size);
            int parent = (index - 1) / 2;
            // A moved element smaller than its new parent can only go up, so sifting down is
            // skipped.
            if (index > 0 && items[index].compareTo(items[parent]) < 0) {
                swap(index, parent);
                siftUp(parent);
            } else {
                // sift down
                while (true) {
                    int left = 2 * index + 1;
                    if (left >= _size) break;
                    T[] items2 = this.items;
                    int right = left + 1;
                    // Picks the smaller child so the larger one never rises above it.
                    if (right < _size && items2[right].compareTo(items2[left]) < 0) left = right;
                    T left2 = items2[index];
                    T right2 = items2[left];
                    if (left2.compareTo(right2) <= 0) break;
                    swap(index, left);
                    index = left;
                }
            }
        }
        // detach the removed item from the queue and return it
        T result = items[_size];
        result.setQueue(null);
        result.setIndex(-1);
        items[_size] = null;
        return result;
    }

    /**
     * Removes and returns the smallest item, or returns null if the heap is empty
     */
    public final T poll() {
        T result = null;
        synchronized (this) {
            if (_size > 0) result = removeAt(0);
        }
        return result;
    }

    /**
     * Peeks at the smallest item, or returns null if the heap has no storage yet
     */
    public final T peek() {
        T[] items = this.items;
        // Reads slot 0 without the lock and without checking the size.
        return items == null ? null : items[0];
    }

    public final void siftUp(int index) {
        while (index > 0) {
            T[] items = this.items;
            int parent = (index - 1) / 2;
            T parentItem = items[parent];
            T selfItem = items[index];
            if (parentItem.compareTo(selfItem) <= 0) break;
            swap(index, parent);
            index = parent;
        }
    }

    public final void swap(int i, int j) {
        T[] items = this.items;
        T itemJ = items[j];
        T itemI = items[i];
        items[i] = itemJ;
        items[j] = itemI;
        itemJ.setIndex(i);
        itemI.setIndex(j);
    }
}
