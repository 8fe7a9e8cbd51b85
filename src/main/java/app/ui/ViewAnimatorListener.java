/*
 * Completes one change animation for FadeMoveItemAnimator. When the view's property animation
 * ends, it restores the view's alpha and translation and reports the new holder finished. It then
 * removes that holder from the animator's running change animations and lets the animator check
 * whether it is idle.
 */
package app.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewPropertyAnimator;

public class ViewAnimatorListener extends AnimatorListenerAdapter {
	public final FadeMoveItemAnimator.ChangeInfo holder;
	public final View itemView;
	public final FadeMoveItemAnimator dispatcher;
	public final ViewPropertyAnimator animator;

	public ViewAnimatorListener(final FadeMoveItemAnimator dispatcher, final FadeMoveItemAnimator.ChangeInfo holder, final ViewPropertyAnimator animator, final View itemView) {
		this.dispatcher = dispatcher;
		this.holder = holder;
		this.animator = animator;
		this.itemView = itemView;
	}

	@Override
	public void onAnimationStart(final Animator animation) {
		// Nothing is dispatched when the change animation starts.
	}

	@Override
	public void onAnimationEnd(final Animator animation) {
		// Detaches itself first, so later animations on this view's reused property animator do
		// not call this listener again.
		animator.setListener(null);
		itemView.setAlpha(1);
		itemView.setTranslationX(0);
		itemView.setTranslationY(0);
		dispatcher.dispatchAnimationFinished(holder.newHolder);
		dispatcher.changeAnimations.remove(holder.newHolder);
		// Runs after the removal, so the idle check no longer counts this holder's animation.
		dispatcher.dispatchIfIdle();
	}
}
