/*
 * When the host's animation ends, clears its animator reference, writes the two values captured at
 * construction into its startProgress and endProgress, and redraws the host.
 */
package app.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public class CenterResetListener extends AnimatorListenerAdapter {

    public final MaterialProgressDrawable host;
    public final float startCenterX;
    public final float startCenterY;

    @Override
    public void onAnimationEnd(Animator animation) {
        host.animator = null;
        host.startProgress = startCenterX;
        host.endProgress = startCenterY;
        host.invalidateSelf();
    }

    public CenterResetListener(MaterialProgressDrawable host, float centerX, float centerY) {
        super();
        this.host = host;
        this.startCenterX = centerX;
        this.startCenterY = centerY;
    }
}
