package app.screens;

import app.widget.MorphingCrossDrawable;
import pl.elnezo.tapon.mobile.views.widgets.AnimatedButton;

/**
 * Holds the cross drawable of the button it was created for.
 */
public abstract class AnimatedButtonCallback implements AnimatedButton.OnStateChangeListener {
    public final MorphingCrossDrawable crossDrawable;

    public AnimatedButtonCallback(MorphingCrossDrawable crossDrawable) {
        this.crossDrawable = crossDrawable;
    }

    public abstract void onStart(boolean visible);

    public abstract void onEnd(boolean visible);
}
