/*
 * Sets BarChartDrawable.animator to null when the animation it listens to ends. onAnimationEnd
 * also fires after a cancel, so cancelling clears the field as well.
 */
package app.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Clear the animator once it's done.
 */
public class ClearPendingAnimatorListener extends AnimatorListenerAdapter {

    public final BarChartDrawable host;

    public ClearPendingAnimatorListener(BarChartDrawable host) {
        this.host = host;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        host.animator = null;
    }
}
