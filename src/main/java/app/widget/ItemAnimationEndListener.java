/*
 * Wraps up an item animation built by ItemAnimationStarter. The list view is disabled while the
 * animation runs. At the end, the views hidden before the animation are shown again, the
 * controller is reset, and the list is re-enabled and redrawn.
 */
package app.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import java.util.ArrayList;

/**
 * Completes the animation once it is finished.
 */
public class ItemAnimationEndListener extends AnimatorListenerAdapter {

    public final ListSnapshotAnimator controller;
    /**
     * The list children that ItemAnimationStarter hid before starting the set. This same list is
     * made visible again at the end.
     */
    public final ArrayList pendingViews;

    public ItemAnimationEndListener(ListSnapshotAnimator controller, ArrayList pendingViews) {
        this.controller = controller;
        this.pendingViews = pendingViews;
    }

    @Override
    public void onAnimationStart(Animator animator) {
        // Disable selection temporarily.
        controller.listView.setEnabled(false);
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        // Show the animated views again.
        controller.setViewsVisibility(pendingViews, View.VISIBLE);
        controller.reset();

        // Re-enable selection.
        controller.listView.setEnabled(true);
        controller.listView.invalidate();
    }
}
