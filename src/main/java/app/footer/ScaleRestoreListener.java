/*
 * When an animation ends, scales the stored view back to 1 over 300 ms after a 500 ms delay. The
 * null listener stops this callback from firing again when the restore ends.
 */
package app.footer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public class ScaleRestoreListener extends AnimatorListenerAdapter {
    public final View view;

    public ScaleRestoreListener(FooterNavigation footerNavigation, View view) {
        this.view = view;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        view.animate().scaleX(1).scaleY(1).setDuration(300).setStartDelay(500)
                .setInterpolator(null).setListener(null).start();
    }
}
