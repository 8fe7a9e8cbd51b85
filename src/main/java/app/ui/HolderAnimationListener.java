/*
 * Finishes one removal animation for the owning item animator: it reports the start, restores full
 * opacity on cancel, and at the end tells the owner the holder is done so the owner can check
 * whether all its animations are over.
 */
package app.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewPropertyAnimator;

import androidx.recyclerview.widget.RecyclerView;

/**
 * owner is the item animator that started this removal.
 */
public class HolderAnimationListener extends AnimatorListenerAdapter {
    public final FadeMoveItemAnimator owner;

    public final RecyclerView.ViewHolder holder;
    public final View itemView;
    public final ViewPropertyAnimator animator;

    public HolderAnimationListener(
            final FadeMoveItemAnimator owner,
            final RecyclerView.ViewHolder holder,
            final View view,
            final ViewPropertyAnimator animator) {
        super();

        this.owner = owner;
        this.holder = holder;
        this.itemView = view;
        this.animator = animator;
    }

    @Override
    public void onAnimationStart(final Animator animator) {
        owner.onRemoveStarting(holder);
    }

    @Override
    public void onAnimationCancel(final Animator animator) {
        itemView.setAlpha(1);
    }

    @Override
    public void onAnimationEnd(final Animator animation) {
        // Clearing the listener stops this per-view animator from calling back here again when the
        // same view runs its next animation.
        animator.setListener(null);
        owner.onRemoveFinished(holder);
        owner.dispatchAnimationFinished(holder);
        // The holder leaves the pending set before dispatchIfIdle, so the idle check no longer
        // counts it.
        owner.removeAnimations.remove(holder);
        owner.dispatchIfIdle();
    }
}
