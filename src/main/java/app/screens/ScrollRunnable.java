/*
 * When run, smoothly scrolls the statuses scroll view sideways by the stored pixel distance, with
 * no vertical movement.
 */
package app.screens;

public class ScrollRunnable implements Runnable {
    public final StatusesFragment owner;
    public final int distance;

    @Override
    public void run() {
        owner.statusesScrollView.smoothScrollBy(distance, 0);
    }

    public ScrollRunnable(StatusesFragment owner, int distance) {
        this.owner = owner;
        this.distance = distance;
    }
}
