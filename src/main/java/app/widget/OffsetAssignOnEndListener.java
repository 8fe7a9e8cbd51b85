/*
 * Writes a value fixed at construction into the progress drawable's count when the animation ends,
 * including after a cancel.
 */
package app.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public class OffsetAssignOnEndListener extends AnimatorListenerAdapter {

    public final CountProgressDrawable owner;
    public final int value;

    public OffsetAssignOnEndListener(CountProgressDrawable owner, int value) {
        this.owner = owner;
        this.value = value;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        owner.count = value;
    }
}
