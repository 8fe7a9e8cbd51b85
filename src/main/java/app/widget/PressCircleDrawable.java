/*
 * Draws a circle centred in its bounds that blooms on press and fades out on release.
 * onStateChange starts an animator set on each press and on the first release after one.
 * SIZE_PROPERTY and COLOR_PROPERTY push the animated values into size and color and invalidate, so
 * draw only reads those fields. onBoundsChange must run before a press for maxRadius to be
 * non-zero.
 */
package app.widget;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Property;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;

import app.util.ColorEvaluators;

/**
 * Circle drawable animating the item press state.
 */
public class PressCircleDrawable extends Drawable {
    public Paint paint;
    /**
     * Current circle diameter; draw halves it for the radius.
     */
    public float size;
    public int color;
    /**
     * Colour the circle reaches while pressed; the no-argument constructor uses 0x33CCCCCC.
     */
    public int pressedColor;
    /**
     * When true, the press target follows the longer side of the bounds instead of the shorter.
     */
    public boolean expand;
    /**
     * Press seen on the previous state change, so a release animates once. State changes without a
     * prior press do nothing.
     */
    public boolean pressed;
    /**
     * Diameter target of the press animation, set in onBoundsChange.
     */
    public float maxRadius;
    public AnimatorSet animatorSet;

    public PressCircleDrawable() {
        this(0x33CCCCCC, false);
    }

    public PressCircleDrawable(int pressedColor, boolean expand) {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        this.pressedColor = pressedColor;
        this.expand = expand;
    }

    @Override
    public boolean isStateful() {
        return true;
    }

    @Override
    public boolean onStateChange(int[] state) {
        boolean result = super.onStateChange(state);
        boolean pressed = contains(getState(), android.R.attr.state_pressed);
        // True only on the change from pressed to not pressed.
        boolean shouldAnimate = !pressed && this.pressed;
        if (pressed) {
            this.pressed = true;
            if (animatorSet != null) {
                animatorSet.cancel();
                animatorSet = null;
            }
            color = Color.TRANSPARENT;
            // Any state change that still includes pressed restarts the bloom from 0, since both
            // start and end values are given.
            ObjectAnimator sizeAnimator = ObjectAnimator.ofFloat(this, SIZE_PROPERTY, new float[]{0, maxRadius});
            sizeAnimator.setInterpolator(new OvershootInterpolator());
            ObjectAnimator colorAnimator = ObjectAnimator.ofInt(PressCircleDrawable.this, COLOR_PROPERTY, new int[]{pressedColor});
            colorAnimator.setEvaluator(ColorEvaluators.EVALUATOR);

            animatorSet = new AnimatorSet();
            animatorSet.playTogether(sizeAnimator, colorAnimator);
            animatorSet.setDuration(300);
            animatorSet.start();
        } else if (shouldAnimate) {
            this.pressed = false;
            if (animatorSet != null) {
                animatorSet.cancel();
                animatorSet = null;
            }
            // The circle keeps growing past maxRadius while it fades: with maxRadius 60 it ends 90
            // wide.
            ObjectAnimator sizeAnimator = ObjectAnimator.ofFloat(this, SIZE_PROPERTY, new float[]{1.5f * maxRadius});
            sizeAnimator.setInterpolator(new DecelerateInterpolator());
            // Jumps to pressedColor, then fades to the RGB of color with its alpha cleared. color
            // is read when this line runs, so a value left mid-animation sets the hue.
            ObjectAnimator colorAnimator = ObjectAnimator.ofInt(PressCircleDrawable.this, COLOR_PROPERTY, new int[]{pressedColor, color & 0x00FFFFFF});
            colorAnimator.setEvaluator(ColorEvaluators.EVALUATOR);
            colorAnimator.setInterpolator(new DecelerateInterpolator());

            animatorSet = new AnimatorSet();
            animatorSet.playTogether(sizeAnimator, colorAnimator);
            // Release runs 200 ms, shorter than the 300 ms press.
            animatorSet.setDuration(200);
            animatorSet.start();
        }
        return result;
    }

    private static boolean contains(int[] stateSet, int state) {
        for (int s : stateSet) {
            if (s == state) {
                return true;
            }
        }
        return false;
    }

    public static final Property<PressCircleDrawable, Float> SIZE_PROPERTY = new Property<PressCircleDrawable, Float>(Float.class, "size") {
        @Override
        public Float get(PressCircleDrawable object) {
            return object.size;
        }

        @Override
        public void set(PressCircleDrawable object, Float value) {
            object.size = value;
            object.invalidateSelf();
        }
    };
    public static final Property<PressCircleDrawable, Integer> COLOR_PROPERTY = new Property<PressCircleDrawable, Integer>(Integer.class, "color") {
        @Override
        public Integer get(PressCircleDrawable object) {
            return object.color;
        }

        @Override
        public void set(PressCircleDrawable object, Integer value) {
            object.color = value;
            object.invalidateSelf();
        }
    };

    @Override
    public void draw(Canvas canvas) {
        // The paint colour is reset from color on every frame.
        paint.setColor(color);
        canvas.drawCircle(getBounds().left + getBounds().width() / 2,
                getBounds().top + getBounds().height() / 2, size / 2, paint);
    }

    @Override
    public void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // Example: 100 x 60 bounds give 100 with expand and 60 without.
        maxRadius = expand ? Math.max(bounds.width(), bounds.height()) : Math.min(bounds.width(), bounds.height());
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
