/*
 * Implements TextViewAnimationHelper.FractionListener and keeps a fixed reference to the
 * AnimatedButton given at construction.
 */
package pl.elnezo.tapon.mobile.views.widgets;

public class AnimatedButtonListener
        implements TextViewAnimationHelper.FractionListener {


    public final AnimatedButton button;

    public AnimatedButtonListener(AnimatedButton button) {

        this.button = button;
    }

}
