/*
 * Reacts only to repeats of ArcSpinnerDrawable's sweep animation, flipping its reversed flag each
 * cycle. The start, end and cancel callbacks are empty.
 */
package app.widget;

import android.animation.Animator;

public class SpinnerAnimatorListener implements Animator.AnimatorListener {
    public final ArcSpinnerDrawable drawable;

    public SpinnerAnimatorListener(ArcSpinnerDrawable drawable) {
        this.drawable = drawable;
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
        // flip direction on each repeat; shift the start every other cycle
        if (drawable.reversed = !drawable.reversed) {
            // Adding 60 keeps the arc continuous. The shrinking arc ended at +300 to +330, and the
            // growing one starts 60 degrees earlier, at the same place. Offsets cycle through 0,
            // 60 and so on up to 300, then back to 0.
            drawable.startOffset = (drawable.startOffset + 60f) % 360;
        }
    }
}
