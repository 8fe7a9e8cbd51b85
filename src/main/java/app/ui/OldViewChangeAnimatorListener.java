/*
 * Resets the old view of a change animation when that animation ends, restoring full alpha and
 * zero translation. It then reports the old holder as finished to the owning FadeMoveItemAnimator,
 * drops it from the owner's changeAnimations and calls dispatchIfIdle.
 */
package app.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewPropertyAnimator;

public class OldViewChangeAnimatorListener extends AnimatorListenerAdapter {

    public final FadeMoveItemAnimator owner;
    public final FadeMoveItemAnimator.ChangeInfo changeInfo;
    public final ViewPropertyAnimator viewPropertyAnimator;
    public final View itemView;

    public OldViewChangeAnimatorListener(FadeMoveItemAnimator owner, FadeMoveItemAnimator.ChangeInfo changeInfo, ViewPropertyAnimator viewPropertyAnimator, View view) {
        this.owner = owner;
        this.changeInfo = changeInfo;
        this.viewPropertyAnimator = viewPropertyAnimator;
        this.itemView = view;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // The view's ViewPropertyAnimator keeps its listener for later animations of the same
        // view, so it is cleared first.
        viewPropertyAnimator.setListener(null);
        itemView.setAlpha(1.0f);
        itemView.setTranslationX(0.0f);
        itemView.setTranslationY(0.0f);
        owner.dispatchAnimationFinished(changeInfo.oldHolder);
        owner.changeAnimations.remove(changeInfo.oldHolder);
        owner.dispatchIfIdle();
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }
}
