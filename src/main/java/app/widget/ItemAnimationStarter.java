/*
 * Runs once, just before the next frame, to turn list snapshots into item animations. It collects
 * snapshots through captureSnapshots and keeps the entries whose state maps to one of three cases.
 * For each kept entry it builds an ObjectAnimator on the entry's drawable: fade to 255, fade to 0,
 * or move its bounds. The matching on-screen children are hidden, and the groups play in sequence
 * inside one AnimatorSet, which ItemAnimationEndListener later undoes. With nothing to animate, it
 * only hides a showing controller.
 */
package app.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewTreeObserver;

import app.data.EnumTables;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * {@link android.view.ViewTreeObserver.OnPreDrawListener} used to start item animations on next
 * draw when the view dimensions are known.
 */
public class ItemAnimationStarter implements ViewTreeObserver.OnPreDrawListener {

    public final ListSnapshotAnimator mController;
    public final ViewTreeObserver mObserver;

    public ItemAnimationStarter(ListSnapshotAnimator controller, ViewTreeObserver observer) {
        mController = controller;
        mObserver = observer;
    }

    @Override
    public boolean onPreDraw() {
        // Removed first, so this listener handles a single frame.
        mObserver.removeOnPreDrawListener(this);

        HashMap<Long, ListSnapshotAnimator.SnapshotEntry> currentSnapshots = new HashMap<>();
        mController.captureSnapshots(currentSnapshots, true);

        // Reset the state now that the snapshots are captured.
        mController.previousItemIds.clear();
        mController.currentItemIds.clear();
        // Only entries that get an animator are put back into this map, in the loop below.
        mController.snapshots.clear();

        final ArrayList<Long> resultIds = new ArrayList<>();
        final ArrayList<Animator> moveAnimators = new ArrayList<>();
        final ArrayList<Animator> fadeInAnimators = new ArrayList<>();
        final ArrayList<Animator> fadeOutAnimators = new ArrayList<>();

        for (Map.Entry<Long, ListSnapshotAnimator.SnapshotEntry> entry :
                currentSnapshots.entrySet()) {
            // A state outside the three cases gets no animator, so its entry and id drop out.
            ObjectAnimator animator = null;
            switch (EnumTables.toZeroBased(entry.getValue().state)) {
                case 0:
                    // The single-value ofFloat form animates from the drawable's current value of
                    // this property up to 255.
                    animator = ObjectAnimator.ofFloat(entry.getValue().drawable, mController.ALPHA_PROPERTY,
                            255.0F);
                    fadeInAnimators.add(animator);
                    break;
                case 1:
                    animator = ObjectAnimator.ofFloat(entry.getValue().drawable, mController.ALPHA_PROPERTY,
                            0.0F);
                    fadeOutAnimators.add(animator);
                    break;
                case 2:
                    // The "bounds" property uses the drawable's getBounds and setBounds, moving
                    // from its current bounds to startBounds, with RECT_EVALUATOR interpolating
                    // the Rect.
                    animator = ObjectAnimator.ofObject(entry.getValue().drawable, "bounds",
                            ListSnapshotAnimator.RECT_EVALUATOR, entry.getValue().startBounds);
                    moveAnimators.add(animator);
                    break;
            }

            if (animator != null) {
                animator.addUpdateListener(new InvalidateUpdateListener(mController));
                resultIds.add(entry.getKey());
                mController.snapshots.put(entry.getKey(), entry.getValue());
            }
        }

        // With no animators, no set is started and mController.animator keeps its previous value.
        if (resultIds.isEmpty()) {
            if (mController.controller != null && mController.controller.isShowing()) {
                mController.controller.hide();
            }
        } else {
            ArrayList<View> resultChildren = new ArrayList<>();
            // For each id, scans the visible children for one whose adapter item id matches. An id
            // whose item is off screen gets no view.
            for (int i = 0; i < resultIds.size(); ++i) {
                final long id = resultIds.get(i);
                View child = null;
                for (int pos = 0; pos < mController.listView.getChildCount(); pos++) {
                    child = mController.listView.getChildAt(pos);
                    int listPosition = mController.listView.getPositionForView(child);
                    long listId = mController.listView.getItemIdAtPosition(listPosition);
                    if (listId == id) {
                        break;
                    }
                    // Reset so that a scan finding no match leaves child null rather than holding
                    // the last child checked.
                    child = null;
                }

                if (child != null) {
                    resultChildren.add(child);
                }
            }

            // Hide the views that will be animated.
            mController.setViewsVisibility(resultChildren, View.INVISIBLE);

            ArrayList<Animator> sequentialAnimators = new ArrayList<Animator>();
            // Empty groups are skipped. The order is fixed: fade-out 200 ms, then move 300 ms,
            // then fade-in 200 ms, so all three groups take 700 ms in total.
            if (!fadeOutAnimators.isEmpty()) {
                AnimatorSet set = new AnimatorSet();
                set.playTogether(fadeOutAnimators);
                set.setDuration(200);
                sequentialAnimators.add(set);
            }
            if (!moveAnimators.isEmpty()) {
                AnimatorSet set = new AnimatorSet();
                set.playTogether(moveAnimators);
                set.setDuration(300);
                sequentialAnimators.add(set);
            }
            if (!fadeInAnimators.isEmpty()) {
                AnimatorSet set = new AnimatorSet();
                set.playTogether(fadeInAnimators);
                set.setDuration(200);
                sequentialAnimators.add(set);
            }

            AnimatorSet set = new AnimatorSet();
            set.playSequentially(sequentialAnimators);
            // Stored on the controller. The end listener shows exactly the views hidden above.
            mController.animator = set;
            mController.animator.addListener(new ItemAnimationEndListener(mController, resultChildren));
            mController.animator.start();
        }

        // Returning true lets the current frame draw.
        return true;
    }
}
