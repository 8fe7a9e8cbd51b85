/*
 * Drives a preview pulse by changing direction on each repeat of an Animation. Start and end start
 * and stop the image box animation. On repeats, reversed flips after every call. The first repeat
 * cancels the mosaic's forward animator, runs its reverse one, rotates the preview by -2 and
 * animates progress from 0 to 100. The next repeat starts the image box again, rotates by 2 and
 * animates from 100 to 0.
 */
package app.screens;

import android.animation.AnimatorSet;
import android.view.animation.Animation;

import app.widget.MosaicDrawable;
import pl.elnezo.tapon.mobile.views.widgets.ImageBoxView;

public class PulseAnimationListener implements Animation.AnimationListener {
    private final AddReceiptWindow host;
    private boolean reversed;

    public PulseAnimationListener(AddReceiptWindow host) {
        this.host = host;
        // Starting false makes the first repeat play backwards.
        this.reversed = false;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        host.imageBoxView.startAnimation();
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        host.imageBoxView.stopAnimation();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        if (reversed) {
            host.imageBoxView.startAnimation();
            host.rotatePreview(2);
            host.animateProgress(100, 0);
        } else {
            // play the image box effect backwards
            ImageBoxView imageBoxView = host.imageBoxView;
            MosaicDrawable mosaicDrawable = imageBoxView.imageDrawable;
            if (mosaicDrawable != null) {
                // Marked as animating before the reverse animator starts. Without a drawable the
                // mosaic step is skipped, but the rotation and progress below still run.
                imageBoxView.animating = true;
                AnimatorSet showAnimator = mosaicDrawable.forwardAnimator;
                if (showAnimator != null) {
                    showAnimator.cancel();
                }
                AnimatorSet hideAnimator = mosaicDrawable.reverseAnimator;
                if (hideAnimator != null) {
                    hideAnimator.start();
                }
            }
            host.rotatePreview(-2);
            host.animateProgress(0, 100);
        }
        reversed = !reversed;
    }
}
