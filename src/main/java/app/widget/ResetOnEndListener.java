/*
 * When an animation ends, clears the progress drawable's finished flag and animator reference,
 * then rebuilds its arc path and redraws.
 */
package app.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public class ResetOnEndListener extends AnimatorListenerAdapter {
    public final CountProgressDrawable model;
        public ResetOnEndListener(CountProgressDrawable model) {
            this.model = model;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            model.finished = false;
            model.animatorSet = null;
            // The path is rebuilt after the fields are reset, so it is built from their new
            // values.
            model.updateArcPath();
            model.invalidateSelf();
        }
    };
