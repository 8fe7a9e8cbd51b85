/*
 * When the show sequence ends, marks the host stopped, drops its animator set, rebuilds the full
 * tailed path and redraws the host.
 */
package app.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public class ProgressEndListener extends AnimatorListenerAdapter {

    public final CountProgressDrawable host;

    @Override
    public void onAnimationEnd(Animator animation) {
        host.running = false;
        host.animatorSet = null;
        host.updateArcPath();
        host.invalidateSelf();
    }

    public ProgressEndListener(CountProgressDrawable host) {
        super();
        this.host = host;
    }
}
