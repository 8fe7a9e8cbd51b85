/*
 * Animates a TextView's width from a square up to its full measured width through one fraction,
 * and tints an optional drawable with the text color. Animators set the fraction through
 * fractionProperty. setFraction takes a snapshot of the view size with measure() until the size is
 * usable, then interpolates width and horizontal padding from that snapshot. Each change is also
 * passed on to an attached button callback, whose cross drawable morphs in step.
 */
package pl.elnezo.tapon.mobile.views.widgets;

import android.animation.ObjectAnimator;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Property;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.TextView;

import app.screens.AnimatedButtonCallback;
import app.widget.MorphingCrossDrawable;

public class TextViewAnimationHelper {
    public static final OvershootInterpolator OVERSHOOT = new OvershootInterpolator(1.2f);
    public final TextView textView;
    public float fraction;
    public int height, width, paddingLeft, paddingRight;
    public boolean collapsed;
    public Paint paint;
    public int alpha;
    public int mode;
    public int targetState = -1;
    public ObjectAnimator animator;
    public Drawable drawable;
    public Rect bounds = new Rect();
    public FractionListener listener;
    /**
     * Exposes fraction to ObjectAnimator; writes go through setFraction, so layout and the
     * listener update on every frame.
     */
    public Property<TextViewAnimationHelper, Float> fractionProperty = new Property<TextViewAnimationHelper, Float>(Float.class, "fraction") {
        @Override
        public Float get(TextViewAnimationHelper object) {
            return object.fraction;
        }

        @Override
        public void set(TextViewAnimationHelper object, Float value) {
            object.setFraction(value);
        }
    };

    public TextViewAnimationHelper(TextView textView, Drawable drawable) {
        this.textView = textView;
        this.paint = new Paint(this.textView.getPaint());
        this.paint.setColor(this.textView.getCurrentTextColor());
        this.mode = 0;
        setDrawable(drawable);
    }

    public void setFraction(float fraction) {
        this.fraction = fraction;
        textView.invalidate();

        // Until measure() has captured a positive height no larger than the width, only the
        // snapshot is taken and interpolation starts on a later call.
        if (isFullyVisible()) {
            updateSizeAndPadding();
        } else {
            measure();
        }

        FractionListener listener = this.listener;
        if (listener != null) {
            float value = this.fraction;
            // The listener must be an AnimatedButtonListener; any other implementation throws
            // ClassCastException here.
            AnimatedButton button = ((AnimatedButtonListener) listener).button;
            AnimatedButton.OnStateChangeListener progressListener = button.listener;
            if (progressListener != null) {
                float buttonFraction = button.helper.fraction;
                // Morph the callback's cross drawable as the button expands
                AnimatedButtonCallback callback = (AnimatedButtonCallback) progressListener;
                MorphingCrossDrawable crossDrawable = callback.crossDrawable;
                // At fraction 0 the cross has scale 1.35, inner ratio 0.32 and direction (0.995,
                // -0.995); at 1 these reach 1.0, 0.25 and (1, -1).
                float remaining = 1.0f - value;
                crossDrawable.scale = 0.35f * remaining + 1.0f;
                crossDrawable.setInnerRatio(0.07f * remaining + 0.25f);
                float offset = remaining * 0.005f;
                callback.crossDrawable.setDirection(1.0f - offset, offset - 1.0f);
            }
        }
    }

    public final void updateSizeAndPadding() {
        final ViewGroup.LayoutParams lp = textView.getLayoutParams();
        // Example: height 48, width 200 and fraction 0.5 give width 124; at fraction 0 the view is
        // a 48 square with zero horizontal padding.
        lp.width = height + (int) (fraction * (width - height));
        final int leftPadding = (int) (fraction * paddingLeft);
        final int rightPadding = (int) (fraction * paddingRight);
        textView.setPadding(leftPadding, textView.getPaddingTop(), rightPadding, textView.getPaddingBottom());
        textView.requestLayout();
    }

    public final boolean isFullyVisible() {
        return height > 0 && width >= height;
    }

    public void setDrawable(Drawable d) {
        // Detaches the old drawable so it no longer triggers redraws or scheduled frames on this
        // view.
        if (drawable != null) {
            drawable.setCallback(null);
            textView.unscheduleDrawable(drawable);
        }
        drawable = d;
        if (drawable != null) {
            final int maxWidth = drawable.getIntrinsicWidth();
            final int maxHeight = drawable.getIntrinsicHeight();
            // An intrinsic size of -1 falls back to the measured width for both sides. When called
            // from the constructor, width and alpha are still 0, so such a drawable gets empty
            // bounds.
            drawable.setBounds(0, 0, maxWidth == -1 ? width : maxWidth, maxHeight == -1 ? width : maxHeight);
            drawable.setColorFilter(textView.getCurrentTextColor(), PorterDuff.Mode.SRC_IN);
            drawable.setAlpha(this.alpha);
            this.drawable.setCallback(textView);
        }
    }

    public final void measure() {
        this.height = textView.getHeight();
        this.width = textView.getWidth();
        this.paddingLeft = textView.getPaddingLeft();
        this.paddingRight = textView.getPaddingRight();
        // collapsed records that the snapshot was unusable, as when getHeight returns 0 before
        // layout.
        this.collapsed = !isFullyVisible();
    }

    /**
     * Has no methods; setFraction casts any listener to AnimatedButtonListener.
     */
    public interface FractionListener {
    }
}
