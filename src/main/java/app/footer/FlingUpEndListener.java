/*
 * Animator end callback for SwipeDismissHelper's upward fling: it clears the helper's animating
 * flag and sets its container to GONE.
 */
package app.footer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public class FlingUpEndListener extends AnimatorListenerAdapter {

    final public SwipeDismissHelper owner;

    public FlingUpEndListener(SwipeDismissHelper swipeDismissHelper) {
        owner = swipeDismissHelper;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        owner.animating = false;
        owner.container.setVisibility(View.GONE);
    }
}
