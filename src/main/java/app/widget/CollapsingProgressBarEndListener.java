/*
 * Passes an animator's end event on to CollapsingProgressBar.onAnimationFinished and leaves the
 * adapter's other callbacks as no-ops.
 */
package app.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import pl.elnezo.tapon.mobile.views.widgets.CollapsingProgressBar;

public class CollapsingProgressBarEndListener extends AnimatorListenerAdapter {
    public final CollapsingProgressBar bar;

    public CollapsingProgressBarEndListener(CollapsingProgressBar bar) {
        super();
        this.bar = bar;
    }

    /**
     * Android also calls onAnimationEnd after a cancel, so the bar is notified in that case too.
     */
    @Override
    public void onAnimationEnd(Animator animation) {
        bar.onAnimationFinished();
    }
}
