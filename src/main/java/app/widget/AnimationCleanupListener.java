package app.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Cleans up the animation after the animation is finished.
 */
public class AnimationCleanupListener extends AnimatorListenerAdapter {

    public final HighlightDrawable.Highlight target;

    public AnimationCleanupListener(HighlightDrawable.Highlight target) {
        this.target = target;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Clean up the animator and remove the highlight.
        target.animator = null;
        // Also runs after cancel, since the framework calls onAnimationEnd then too. The highlight
        // leaves its owner's list either way.
        target.owner.highlights.remove(target);
    }
}
