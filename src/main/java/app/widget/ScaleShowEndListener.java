/*
 * Ends a show run of ScalePathDrawable: clears running and animatorSet, so start needs a fresh
 * animateTo, then rebuilds the path at the final scale and redraws.
 */
package app.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public class ScaleShowEndListener extends AnimatorListenerAdapter {
    public final ScalePathDrawable drawable;

    public ScaleShowEndListener(ScalePathDrawable drawable) {
        this.drawable = drawable;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        drawable.running = false;
        drawable.animatorSet = null;
        drawable.updatePath();
        drawable.invalidateSelf();
    }
}
