/*
 * Finishes one item's fade animation for FadeMoveItemAnimator. When the animation ends it detaches
 * itself and restores the view's opacity. It then reports the holder as finished, drops it from
 * removeAnimations and lets the animator check whether everything is idle.
 */
package app.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewPropertyAnimator;

import androidx.recyclerview.widget.RecyclerView;

public class ItemAnimatorListener extends AnimatorListenerAdapter {

    public final FadeMoveItemAnimator itemAnimator;
    public final RecyclerView.ViewHolder holder;
    public final ViewPropertyAnimator viewAnimator;
    public final View itemView;

    public ItemAnimatorListener(FadeMoveItemAnimator itemAnimator, RecyclerView.ViewHolder holder, ViewPropertyAnimator viewAnimator, View itemView) {
        this.itemAnimator = itemAnimator;
        this.holder = holder;
        this.viewAnimator = viewAnimator;
        this.itemView = itemView;
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // A view's property animator is shared, so clearing the listener keeps this callback off
        // the view's later animations.
        viewAnimator.setListener(null);
        itemView.setAlpha(1f);
        itemAnimator.onChangeStarting(holder);
        itemAnimator.dispatchAnimationFinished(holder);
        // The holder leaves removeAnimations before dispatchIfIdle runs, so it no longer counts as
        // pending.
        itemAnimator.removeAnimations.remove(holder);
        itemAnimator.dispatchIfIdle();
    }
}
