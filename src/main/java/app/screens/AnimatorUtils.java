package app.screens;

import android.animation.AnimatorSet;

public final class AnimatorUtils {
    /**
     * Sets the duration on at; the caller gets back a separate, new AnimatorSet.
     */
    public static AnimatorSet withDuration(AnimatorSet at, long l) {
        at.setDuration(l);
        return new AnimatorSet();
    }
}
