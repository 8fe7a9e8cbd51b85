package app.widget;

import android.animation.ValueAnimator;

/**
 * Invalidates the list view when an animator is updated.
 */
public class InvalidateUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    public final ListSnapshotAnimator host;

    public InvalidateUpdateListener(ListSnapshotAnimator host) {
        this.host = host;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        // Snapshot drawables change on every update, and invalidating the list schedules a redraw
        // for each frame.
        host.listView.invalidate();
    }
}
