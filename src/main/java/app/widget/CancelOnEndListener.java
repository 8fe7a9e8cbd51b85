/*
 * When an animation ends, turns off the gauge drawable's running flag, cancels its resetAnimator
 * and redraws.
 */
package app.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import pl.elnezo.tapon.mobile.views.widgets.GaugeDrawable;

public class CancelOnEndListener extends AnimatorListenerAdapter {
    public final GaugeDrawable drawable;

    public CancelOnEndListener(GaugeDrawable drawable) {
        this.drawable = drawable;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // The running check makes any later end callback do nothing once the flag is cleared.
        if (drawable.running) {
            drawable.running = false;
            drawable.resetAnimator.cancel();
            drawable.invalidateSelf();
        }
    }
}
