/*
 * Animator end callback for SwipeDismissHelper's downward fling: it clears the helper's animating
 * flag and sets its container to GONE.
 */
package app.footer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public class FlingDownEndListener extends AnimatorListenerAdapter {

    final public SwipeDismissHelper owner;

    public FlingDownEndListener(SwipeDismissHelper swipeDismissHelper) {
        owner = swipeDismissHelper;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        owner.animating = false;
        owner.container.setVisibility(View.GONE);
    }

}
