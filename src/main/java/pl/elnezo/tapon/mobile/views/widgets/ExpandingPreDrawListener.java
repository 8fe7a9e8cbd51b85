/*
 * Runs a two-pass expand animation for one item of ExpandingListView from the view tree's pre-draw
 * callback. The first pre-draw computes how far views above and below the item must shift to fit
 * the list height, stores this in listView.positions, scrolls the list and cancels the frame. The
 * listener stays registered, so the next pre-draw unregisters it, restores saved bounds and plays
 * all animators together; when they end the item is marked expanded and input is re-enabled.
 */
package pl.elnezo.tapon.mobile.views.widgets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import pl.elnezo.tapon.mobile.R;

import app.model.ListItemState;

import app.screens.ExpandingListCallback;

public class ExpandingPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    public final ExpandingListView listView;
    public final View expandedView;
    public final int startY;
    public final int offsetY;
    public final ViewTreeObserver observer;
    /**
     * Maps each View to an int[] of {top, bottom}; a view with no parent on the second pass is
     * drawn as an overlay.
     */
    public final HashMap viewPositions;
    public final ListItemState expandState;

    public ExpandingPreDrawListener(ExpandingListView listView, View v, int startY, int offsetY, ViewTreeObserver vto, HashMap viewPositions, ListItemState expandState) {
        this.listView = listView;
        this.expandedView = v;
        this.startY = startY;
        this.offsetY = offsetY;
        this.observer = vto;
        this.viewPositions = viewPositions;
        this.expandState = expandState;
    }


    @Override
    public boolean onPreDraw() {
        if (!listView.animating) {
            listView.animating = true;
            final int baseY = 0;
            int collapsedTop = expandedView.getTop();
            int collapsedBottom = expandedView.getBottom();
            int collapsedHeight = collapsedBottom - collapsedTop;
            int firstOffset = startY - offsetY;
            int secondOffset = collapsedHeight - firstOffset;
            // Keep the expanded item inside the visible list area
            int translateTop = offsetY;
            int translateBottom = secondOffset;
            boolean isOverTop = translateTop < 0;
            int expandedBottom = firstOffset + translateTop + translateBottom;
            boolean isBelowBottom = expandedBottom > listView.getHeight();
            // Example: startY 50, offsetY 20 and height 100 give firstOffset 30, secondOffset 70
            // and expandedBottom 120. A 200-tall list has no overflow, so translateTop becomes 0.
            // In a 100-tall list the overflow is 20, so translateTop stays 20 and translateBottom
            // drops to 50.
            if (!isOverTop) {
                if (!isBelowBottom) {
                    translateTop = 0;
                } else {
                    int overflow = expandedBottom - listView.getHeight();
                    if (translateTop - overflow >= 0) {
                        translateTop = overflow;
                    }
                    translateBottom -= translateTop;
                }
            } else {
                // Subtracting a negative top shift adds its size to the bottom shift.
                translateBottom -= translateTop;
            }
            listView.positions = new int[]{translateTop, translateBottom};
            int expandedTop = expandedView.getTop();
            int topDiff = offsetY - listView.positions[0];
            View first = listView.getChildAt(0);
            int firstTop = first.getTop();
            int firstPosition = listView.getFirstVisiblePosition();
            int expandedPartSize = expandedTop - topDiff;
            int remainingHeight = expandedPartSize;
            int sizeToRemove;
            int count = listView.getChildCount();
            int i = 0;
            // Skips whole children that fit into expandedPartSize and counts each one into
            // firstPosition, using only the visible part of each child. Example: a size of 150 and
            // 100-pixel children skip one child, leaving 50.
            for (; i < count; i++) {
                View child = listView.getChildAt(i);
                int top = Math.max(0, child.getTop());
                sizeToRemove = child.getBottom() - top;
                int remaining = remainingHeight - sizeToRemove;
                if (remaining <= baseY) {
                    break;
                }
                firstPosition++;
                remainingHeight = remaining;
            }
            // Once a child has been skipped, the first child's partial top no longer applies; in
            // the example selectionY becomes -50.
            if (i > baseY) {
                firstTop = baseY;
            }
            int selectionY = firstTop - remainingHeight;
            listView.setSelectionFromTop(firstPosition, selectionY);
            listView.requestLayout();
            // Returning false drops this frame, so drawing waits for the requested relayout.
            return false;
        }
        // Second pass: the flag is reset and the listener removed so it runs only once more.
        listView.animating = false;
        observer.removeOnPreDrawListener(this);
        int firstTopAnimation = listView.positions[0];
        int secondTopAnimation = listView.positions[1];
        final List<Animator> animator = new ArrayList<>();

        int indexOfExpandedItem = listView.indexOfChild(expandedView);
        for (Object next : viewPositions.keySet()) {
            View v = (View) next;
            int[] coords = (int[]) viewPositions.get(v);
            v.setTop(coords[0]);
            v.setBottom(coords[1]);
            // Detached views go to mOverlayViews and move up if they started above offsetY,
            // otherwise down.
            if (v.getParent() == null) {
                listView.mOverlayViews.add(v);
                int firstMeasure = coords[0] < offsetY ? -firstTopAnimation : secondTopAnimation;
                animator.add(ExpandingListView.createExpandAnimator(listView, v, firstMeasure, firstMeasure));
            } else {
                int index = listView.indexOfChild(v);
                if (v != expandedView) {
                    // Attached views shift by their child index relative to the expanded item,
                    // which is animated separately below with distinct top and bottom offsets.
                    int expandItemOff = index > indexOfExpandedItem ? secondTopAnimation : -firstTopAnimation;
                    animator.add(ExpandingListView.createExpandAnimator(listView, v, expandItemOff, expandItemOff));
                }
                v.setHasTransientState(false);
            }
        }
        int finalTranslationY = -firstTopAnimation;
        animator.add(ExpandingListView.createExpandAnimator(listView, expandedView, finalTranslationY, secondTopAnimation));
        animator.add(ObjectAnimator.ofFloat(expandedView.findViewById(R.id.expandingLayout), View.ALPHA, 0f, 1f).setDuration(500));


        listView.setEnabled(false);
        listView.setClickable(false);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animator);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator a) {
                expandState.expanded = true;
                expandState.selected = false;
                listView.setEnabled(true);
                listView.setClickable(true);
                listView.setAnimationEnabled(true);
                // Overlay views keep transient state until the end; clearing the list lets a later
                // expansion start empty.
                if (listView.mOverlayViews.size() > 0) {
                    for (View v : listView.mOverlayViews) {
                        v.setHasTransientState(false);
                    }
                }
                listView.mOverlayViews.clear();
                ExpandingListView.AnimationListener animationListener = listView.listener;
                // A non-null listener must be an ExpandingListCallback, or the cast throws; the
                // listener is cleared before the adapter is notified.
                if (animationListener != null) {
                    ExpandingListCallback callback = (ExpandingListCallback) animationListener;
                    callback.screen.listView.setAnimationListener(null);
                    callback.screen.adapter.notifyDataSetChanged();
                }
            }
        });
        animatorSet.start();
        return true;
    }
}
