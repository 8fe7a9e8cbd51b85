package app.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.widget.TextView;

/**
 * Helper class for animating the text between doubles values in a TextView.
 */
public class AnimatedNumberText {

    /**
     * Helper interface to allow for custom formatting of the numbers between which a TextView
     * animates.
     */
    public interface ValueFormatter {

        CharSequence format(double value);
    }

    public TextView textView;
    public double value;

    public ValueFormatter formatter;
    public ValueAnimator animator;

    /**
     * Creates a new AnimatedNumberText for animating the text of the specified TextView. Numbers
     * will be displayed as text using the specified formatter.
     *
     * @param textView  The TextView which should receive the animated text.
     * @param initial   The initial value to display.
     * @param formatter The formatter that should be used to convert the numeric values to text.
     */
    public AnimatedNumberText(TextView textView, double initial, ValueFormatter formatter) {
        this.textView = textView;
        this.formatter = formatter;

        // The animator is still null here, so passing true only renders the initial value.
        setValue(initial, true);
    }

    /**
     * Animates the current value of the TextView to the specified value.
     *
     * @param dst      The target value at which the animation should end.
     * @param duration The duration of the animation in milliseconds.
     */
    public void animateTo(double dst, int duration) {
        // Double.compare is exact: NaN equals NaN, and 0.0 differs from -0.0.
        if (Double.compare(dst, this.value) == 0) {
            // do not animate if the value doesn't change
            return;
        }

        // The new animation starts from the currently displayed value, so an interrupted animation
        // continues without a jump.
        if (animator != null) {
            animator.cancel();
        }

        animator = new ValueAnimator();

        animator.setObjectValues(value, dst);
        animator.setEvaluator(new TypeEvaluator<Double>() {

            public double prev = 0d;

            // Linear interpolation: start 10, end 20 and fraction 0.25 give 12.5.
            @Override
            public Double evaluate(float fraction, Double start, Double end) {
                double range;
                prev = start;
                range = end - prev;
                return prev + range * fraction;
            }
        });

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Passing false so each frame doesn't cancel the animator driving it.
                setValue((Double) animation.getAnimatedValue(), false);
            }
        });

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Once finished, the reference is dropped so setValue has nothing left to cancel.
                AnimatedNumberText.this.animator = null;
            }
        });

        animator.setDuration(duration);
        animator.start();
    }

    /**
     * Sets the number value that should be displayed by the TextView, optionally cancelling any
     * currently running animation.
     *
     * @param v            The double value to set to the TextView's text.
     * @param cancelAnimat Whether to cancel any currently running animation.
     */
    public final void setValue(double v, boolean cancelAnimat) {
        if (cancelAnimat && animator != null) {
            animator.cancel();
        }

        value = v;

        textView.setText(formatter.format(v));

    }
}
