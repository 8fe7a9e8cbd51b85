/*
 * Draws a filled shape centred in its bounds whose diameter and colour follow the pressed and
 * selected states: onBoundsChange and onStateChange both lead into updateState. updateState either
 * starts a 300 ms animator set or assigns the end values directly. The animators write size and
 * color through SIZE_PROPERTY and COLOR_PROPERTY, whose setters invalidate, so draw repaints every
 * frame from those two fields. Each branch cancels the previous animator set first, so only one
 * set drives the fields at a time. When filled is true, draw traces two rounded lobes meeting at a
 * bottom point instead of a circle.
 */
package app.widget;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.Property;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;

import app.util.ColorEvaluators;

/**
 * A stateful drawable that draws an animated circle, or a heart shape when filled.
 */
public class ArcToggleDrawable extends Drawable {

    public Paint paint;
    /**
     * Current diameter in pixels; draw uses size / 2 as the radius. Animated between 0, baseSize
     * and baseSize + padding.
     */
    public float size;
    /**
     * Inset taken off each side when baseSize is computed; the pressed target adds it back once.
     */
    public int padding = 0;
    public int activeColor;
    public int inactiveColor;
    /**
     * Resting diameter, recomputed on each bounds change. It stays 0 until bounds are set, which
     * keeps onStateChange from doing any work.
     */
    public float baseSize;
    /**
     * ARGB colour actually drawn; its alpha byte is scaled by drawAlpha in draw.
     */
    public int color;
    public boolean filled = false;
    public Path path = new Path();
    public RectF arcRect = new RectF();
    public AnimatorSet animatorSet;
    /**
     * Alpha from setAlpha, 0 to 255, applied in draw as a multiplier on the colour's own alpha.
     */
    private int drawAlpha = 255;

    public ArcToggleDrawable() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        activeColor = 0x22CCCCCC;
        inactiveColor = 0xFF5ADBAE;
    }

    @Override
    public void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // Example: bounds 48 x 40 with padding 4 give min(48, 40) - 8 = 32.
        baseSize = Math.min(bounds.width(), bounds.height()) - (2 * padding);
        // Re-applies the current state so size matches the new bounds.
        updateState();
    }

    @Override
    public boolean onStateChange(int[] state) {
        boolean result = super.onStateChange(state);
        // Skips work before the first bounds change, while baseSize is still 0.
        if (baseSize > 0) {
            updateState();
        }
        return result;
    }

    /**
     * Maps the state set to three cases: pressed and not selected grows, released and selected
     * settles, released and not selected shrinks. Pressed while selected matches no branch and
     * leaves any running animation alone. Window focus decides between animating and jumping
     * straight to the end values.
     */
    public final void updateState() {
        boolean pressed = contains(getState(), android.R.attr.state_pressed);
        boolean selected = contains(getState(), android.R.attr.state_selected);
        boolean shouldAnimate = contains(getState(), android.R.attr.state_window_focused);

        if (pressed && !selected) {
            // Pressed: grow to the active color
            cancelAnimator();
            if (shouldAnimate) {
                // Starting from fully transparent makes the colour fade in from nothing; with a
                // single target value ObjectAnimator reads the start value from the property
                // getter.
                color = 0x00;
                // With baseSize 32 and padding 4 the shape grows to 36, briefly overshooting past
                // it.
                ObjectAnimator sizeAnimator = ObjectAnimator.ofFloat(this, SIZE_PROPERTY, new float[]{baseSize + padding});
                sizeAnimator.setInterpolator(new OvershootInterpolator());
                ObjectAnimator colorAnimator = ObjectAnimator.ofInt(this, COLOR_PROPERTY, new int[]{activeColor});
                colorAnimator.setEvaluator(ColorEvaluators.EVALUATOR);

                animatorSet = new AnimatorSet();
                animatorSet.playTogether(sizeAnimator, colorAnimator);
                animatorSet.setDuration(300);
                animatorSet.start();
            } else {
                // Without window focus the end values are set at once and one redraw is requested.
                size = baseSize + padding;
                color = activeColor;
                invalidateSelf();
            }

        } else if (!pressed) {
            if (selected) {
                // Released while selected: settle to the inactive color
                cancelAnimator();

                if (shouldAnimate) {
                    // Returns to baseSize from wherever the press animation left size.
                    ObjectAnimator sizeAnimator = ObjectAnimator.ofFloat(this, SIZE_PROPERTY, new float[]{baseSize});
                    sizeAnimator.setInterpolator(new OvershootInterpolator());
                    ObjectAnimator colorAnimator = ObjectAnimator.ofInt(this, COLOR_PROPERTY, new int[]{inactiveColor});
                    colorAnimator.setEvaluator(ColorEvaluators.EVALUATOR);

                    animatorSet = new AnimatorSet();
                    animatorSet.playTogether(sizeAnimator, colorAnimator);
                    animatorSet.setDuration(300);
                    animatorSet.start();
                } else {
                    size = baseSize;
                    color = inactiveColor;
                    invalidateSelf();
                }
            } else {
                // Neither pressed nor selected: shrink and fade out
                cancelAnimator();
                if (shouldAnimate) {
                    ObjectAnimator sizeAnimator = ObjectAnimator.ofFloat(this, SIZE_PROPERTY, new float[]{0});
                    sizeAnimator.setInterpolator(new DecelerateInterpolator());
                    // Keeps the RGB of the current colour and clears its alpha, so only the
                    // opacity fades; 0xFF5ADBAE becomes 0x005ADBAE.
                    ObjectAnimator colorAnimator = ObjectAnimator.ofInt(this, COLOR_PROPERTY, new int[]{color & 0x00FFFFFF});
                    colorAnimator.setEvaluator(ColorEvaluators.EVALUATOR);

                    animatorSet = new AnimatorSet();
                    animatorSet.playTogether(sizeAnimator, colorAnimator);
                    animatorSet.setDuration(300);
                    animatorSet.start();
                } else {
                    size = 0;
                    color &= 0x00FFFFFF;
                    invalidateSelf();
                }
            }
        }
    }

    /**
     * Cancels and drops the live animator set so a new set never competes with an old one over
     * size and color. Does nothing when no set is held.
     */
    public final void cancelAnimator() {
        if (animatorSet != null) {
            animatorSet.cancel();
            animatorSet = null;
        }
    }

    @Override
    public boolean isStateful() {
        return true;
    }

    /**
     * Linear scan of the state set; an empty array gives false.
     */
    private static boolean contains(int[] stateSet, int state) {
        for (int s : stateSet) {
            if (s == state) {
                return true;
            }
        }
        return false;
    }

    /**
     * Lets ObjectAnimator drive size; the setter invalidates so each animation frame triggers
     * draw.
     */
    public static final Property<ArcToggleDrawable, Float> SIZE_PROPERTY =
            new Property<ArcToggleDrawable, Float>(Float.class, "size") {
                @Override
                public Float get(ArcToggleDrawable object) {
                    return object.size;
                }

                @Override
                public void set(ArcToggleDrawable object, Float value) {
                    object.size = value;
                    object.invalidateSelf();
                }
            };

    /**
     * Lets ObjectAnimator drive color through the colour evaluator; the setter invalidates on each
     * frame.
     */
    public static final Property<ArcToggleDrawable, Integer> COLOR_PROPERTY =
            new Property<ArcToggleDrawable, Integer>(Integer.class, "color") {
                @Override
                public Integer get(ArcToggleDrawable object) {
                    return object.color;
                }

                @Override
                public void set(ArcToggleDrawable object, Integer value) {
                    object.color = value;
                    object.invalidateSelf();
                }
            };

    @Override
    public void draw(Canvas canvas) {
        paint.setColor(color);
        // Must follow setColor, which sets the paint alpha to the colour's own. Example: colour
        // alpha 0x22 (34) with drawAlpha 128 gives 34 * 128 / 255 = 17.
        paint.setAlpha((color >>> 24) * drawAlpha / 255);
        paint.setStyle(Paint.Style.FILL);
        if (filled) {
            float cx = getBounds().left + getBounds().width() / 2;
            float cy = getBounds().top + getBounds().height() / 2;
            float radius = size / 2;

            path.reset();
            // Right lobe: an oval box r wide and r tall, spanning cy - 0.8r to cy + 0.2r, so its
            // centre sits at cy - 0.3r.
            arcRect.set(cx, cy - (radius * 4.f / 5.f), cx + radius, cy + radius / 5.f);
            path.moveTo(cx, cy);
            // A 180 degree sweep starting at 180 traces the top half of that oval from left to
            // right, ending at (cx + r, cy - 0.3r).
            path.addArc(arcRect, 180f, 180f);
            // Curves from the lobe's outer end down to the bottom point (cx, cy + r).
            path.cubicTo(cx + radius, cy + radius / 4.f, cx, cy + 3 * radius / 4.f, cx, cy + radius);

            arcRect.set(cx - radius, cy - (radius * 4.f / 5.f), cx, cy + radius / 5.f);
            path.moveTo(cx, cy);
            // A negative sweep from 0 traces the left lobe's top half from right to left, ending
            // at (cx - r, cy - 0.3r) before the curve to the same bottom point. Example: size 40
            // gives r 20 and a shape 40 wide, from cy - 16 down to cy + 20.
            path.addArc(arcRect, 0f, -180f);
            path.cubicTo(cx - radius, cy + radius / 4.f, cx, cy + 3 * radius / 4.f, cx, cy + radius);
            canvas.drawPath(path, paint);
        } else {
            paint.setColor(color);
            paint.setAlpha((color >>> 24) * drawAlpha / 255);
            canvas.drawCircle(getBounds().left + getBounds().width() / 2,
                    getBounds().top + getBounds().height() / 2, size / 2, paint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        // Kept for draw, which rebuilds the paint alpha from color and this value each frame.
        drawAlpha = alpha;
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Translucent because the colours carry partial alpha and fade to zero.
        return PixelFormat.TRANSLUCENT;
    }
}
