/*
 * Stops the gauge drawable when the animation it listens to ends, including when that animation is
 * cancelled.
 */
package app.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import pl.elnezo.tapon.mobile.views.widgets.GaugeDrawable;

public class StopOnEndListener extends AnimatorListenerAdapter {
    public final GaugeDrawable drawable;

    public StopOnEndListener(GaugeDrawable drawable) {
        this.drawable = drawable;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        drawable.stop();
    }
}
