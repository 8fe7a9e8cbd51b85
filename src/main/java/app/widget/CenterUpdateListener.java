/*
 * On each animation frame, copies the animated value into the host's endProgress and redraws it;
 * the animator must produce Float values or the unboxing cast throws.
 */
package app.widget;

import android.animation.ValueAnimator;

public class CenterUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    public final MaterialProgressDrawable host;

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        host.endProgress = (float) animation.getAnimatedValue();
        host.invalidateSelf();
    }

    public CenterUpdateListener(MaterialProgressDrawable host) {
        this.host = host;
    }
}
