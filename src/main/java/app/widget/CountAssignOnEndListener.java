/*
 * Animator listener that writes a fixed value into the drawable's count field when its animation
 * ends, ignoring other animation events.
 */
package app.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public class CountAssignOnEndListener extends AnimatorListenerAdapter {


    public final CountProgressDrawable owner;
    public final int value;

    public CountAssignOnEndListener(CountProgressDrawable owner, int value) {
        this.owner = owner;
        this.value = value;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // This also runs after a cancel, so the count still takes the final value.
        owner.count = value;
    }
}
