/*
 * Forwards each animated float from a ValueAnimator to the owner fragment's blob view as its
 * position, so the animator alone moves the blob.
 */
package app.screens;

import android.animation.ValueAnimator;

public class PositionUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    public final BudgetCreatorFragment owner;

    public PositionUpdateListener(BudgetCreatorFragment owner)
    {
        this.owner = owner;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator)
    {
        // The animator must produce Float values, or this cast throws ClassCastException.
        float position = (float)valueAnimator.getAnimatedValue();
        owner.blobView.setPosition(position);
    }
}
