/*
 * Stateful touch-feedback drawable: when the view's state gains pressed, a translucent tint fades
 * in and a circle grows from the stored centre point; on release the circle grows on while both
 * fade out. The background fill and optional stroke follow clipPath, which onBoundsChange and the
 * corner Property setters rebuild through updatePath, and both circles are clipped to it. The
 * static Property objects let ObjectAnimators drive radius, rippleProgress and the four corner
 * sizes, and each setter invalidates the drawable. setRippleProgress turns progress into the alpha
 * of the base and ripple colours.
 */
package app.widget;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Property;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import app.screens.AnimatorUtil;

public class PressRippleDrawable extends Drawable {

    /**
     * Float copy of the bounds read by updatePath and the rectangle fallback in draw; the
     * onBoundsChange parameter shadows it.
     */
    public RectF bounds;
    /**
     * Fills the background, strokes the edge and clips both circles; empty until the first
     * non-empty bounds arrive.
     */
    public Path clipPath;

    public Paint basePaint;
    public Paint ripplePaint;
    public Paint backgroundPaint;
    public Paint strokePaint;

    /**
     * Colours with the progress alpha already applied; only their RGB parts survive the next
     * update.
     */
    public int baseColor;
    public int rippleColor;

    /**
     * Alpha reached at full progress: 0x20 of 255, about 12.5 percent.
     */
    public int baseMaxAlpha = 0x20;
    public int rippleMaxAlpha = 0x20;
    public int maxDuration = 1000;
    /**
     * When positive, takes precedence over the four per-corner values.
     */
    public int cornerRadius;

    public boolean pressed;

    public AnimatorSet animatorSet;
    public AnimatorSet pendingAnimatorSet;

    /**
     * From 0 to 1; scales baseMaxAlpha and rippleMaxAlpha.
     */
    public float rippleProgress = 0;
    /**
     * Ripple centre in canvas coordinates.
     */
    public float centerX;
    public float centerY;
    public float strokeWidth = 0;
    public float radius;
    /**
     * Ceiling of the bounds diagonal, so a circle this large reaches every corner from any centre
     * inside the bounds.
     */
    public float maxRadius;
    public RectF strokeBounds;
    public long pressDuration = 200;
    public long releaseDuration = 300;
    /**
     * Per-corner sizes, doubled when turned into radii in updatePath.
     */
    public float leftTopRoundCorner;
    public float rightTopRoundCorner;
    public float rightBottomRoundCorner;
    public float leftBottomRoundCorner;
    public boolean animated = true;

    public static final Interpolator DECELERATE_INTERPOLATOR = new DecelerateInterpolator();
    public static final Interpolator ACCELERATE_DECELERATE_INTERPOLATOR = new AccelerateDecelerateInterpolator();
    public static final Interpolator DECELERATE_FAST_INTERPOLATOR = new DecelerateInterpolator(1.2f);

    /**
     * The corner properties also rebuild the clip path, so each animated frame draws the new
     * shape.
     */
    public static final Property<PressRippleDrawable, Float> RADIUS =
            new Property<PressRippleDrawable, Float>(Float.class, "radius") {
                @Override
                public Float get(PressRippleDrawable object) {
                    return object.radius;
                }

                @Override
                public void set(PressRippleDrawable object, Float value) {
                    object.radius = value;
                    object.invalidateSelf();
                }
            };

    /**
     * Backed by rippleProgress and written through setRippleProgress, so both paint colours pick
     * up the new alpha.
     */
    public static final Property<PressRippleDrawable, Float> RIPPLE_ALPHA =
            new Property<PressRippleDrawable, Float>(Float.class, "rippleAlpha") {
                @Override
                public Float get(PressRippleDrawable object) {
                    return object.rippleProgress;
                }

                @Override
                public void set(PressRippleDrawable object, Float value) {
                    object.setRippleProgress(value);
                }
            };

    public static final Property<PressRippleDrawable, Float> LEFT_TOP_ROUND_CORNER =
            new Property<PressRippleDrawable, Float>(Float.class, "leftTopRoundCorner") {

                @Override
                public Float get(PressRippleDrawable object) {
                    return object.leftTopRoundCorner;
                }

                @Override
                public void set(PressRippleDrawable object, Float value) {
                    object.leftTopRoundCorner = value;
                    object.updatePath();
                    object.invalidateSelf();
                }
            };

    public static final Property<PressRippleDrawable, Float> RIGHT_TOP_ROUND_CORNER =
            new Property<PressRippleDrawable, Float>(Float.class, "rightTopRoundCorner") {

                @Override
                public Float get(PressRippleDrawable object) {
                    return object.rightTopRoundCorner;
                }

                @Override
                public void set(PressRippleDrawable object, Float value) {
                    object.rightTopRoundCorner = value;
                    object.updatePath();
                    object.invalidateSelf();
                }
            };

    public static final Property<PressRippleDrawable, Float> RIGHT_BOTTOM_ROUND_CORNER =
            new Property<PressRippleDrawable, Float>(Float.class, "rightBottomRoundCorner") {

                @Override
                public Float get(PressRippleDrawable object) {
                    return object.rightBottomRoundCorner;
                }

                @Override
                public void set(PressRippleDrawable object, Float value) {
                    object.rightBottomRoundCorner = value;
                    object.updatePath();
                    object.invalidateSelf();
                }
            };

    public static final Property<PressRippleDrawable, Float> LEFT_BOTTOM_ROUND_CORNER =
            new Property<PressRippleDrawable, Float>(Float.class, "leftBottomRoundCorner") {

                @Override
                public Float get(PressRippleDrawable object) {
                    return object.leftBottomRoundCorner;
                }

                @Override
                public void set(PressRippleDrawable object, Float value) {
                    object.leftBottomRoundCorner = value;
                    object.updatePath();
                    object.invalidateSelf();
                }
            };

    // Background colour property; it is created here but never kept.
    static {
        new Property<PressRippleDrawable, Integer>(Integer.class, "baseBackground") {
            @Override
            public Integer get(PressRippleDrawable object) {
                return object.backgroundPaint.getColor();
            }

            @Override
            public void set(PressRippleDrawable object, Integer value) {
                object.setBackgroundColor(value);
            }
        };
    }

    public PressRippleDrawable() {
        super();
        // rippleProgress is still 0, so both colours start fully transparent.
        updateBaseColor(0xff999999);
        updateRippleColor(0xff999999);
        basePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        basePaint.setColor(baseColor);
        basePaint.setStyle(Paint.Style.FILL);
        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setColor(Color.TRANSPARENT);
        backgroundPaint.setStyle(Paint.Style.FILL);
        ripplePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ripplePaint.setColor(rippleColor);
        ripplePaint.setStyle(Paint.Style.FILL);
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setColor(rippleColor);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setStyle(Paint.Style.STROKE);
        cornerRadius = 0;
        clipPath = new Path();
        bounds = new RectF();
        strokeBounds = new RectF();
    }

    @Override
    public void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // Example: 30 by 40 bounds give sqrt(900 + 1600) = 50.
        float maxRadiusX = (float) Math.ceil(Math.sqrt(getBounds().width() * getBounds().width() + getBounds().height() * getBounds().height()));
        maxRadius = maxRadiusX;
        // Set before updatePath, which reads this field.
        this.bounds.set(bounds);
        strokeBounds.set(this.bounds.left - strokeWidth, this.bounds.top - strokeWidth, this.bounds.right + strokeWidth, this.bounds.bottom + strokeWidth);
        updatePath();
        // Only a centre still at 0,0 is defaulted, so one set through setCenter survives later
        // resizes.
        if (centerX == 0 && centerY == 0) {
            centerX = getBounds().centerX();
            centerY = getBounds().centerY();
        }
    }

    @Override
    public boolean onStateChange(int[] state) {
        boolean result = super.onStateChange(state);
        boolean oldPressed = pressed;
        boolean needRipple = false;
        int[] currentState = getState();
        // Any state change that still includes pressed restarts the ripple from zero, not only the
        // first press.
        for (int attr : currentState) {
            if (attr == android.R.attr.state_pressed) {
                needRipple = true;
                break;
            }
        }
        if (needRipple) {
            if (animated) {
                cancelAnimation();
                // Reset so the single-value alpha animator below starts from 0.
                rippleProgress = 0f;
                radius = 0;
                ObjectAnimator rippleAnimator = ObjectAnimator.ofFloat(this, RADIUS, 0, maxRadius);
                rippleAnimator.setInterpolator(DECELERATE_INTERPOLATOR);
                rippleAnimator.setDuration(1000);
                ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(this, RIPPLE_ALPHA, 1.0f);
                // The set comes from AnimatorUtil.withDuration; playSequentially then runs the
                // fade-in before the 1000 ms growth.
                animatorSet = AnimatorUtil.withDuration(alphaAnimator, 200);
                animatorSet.playSequentially(alphaAnimator, rippleAnimator);
                animatorSet.start();
            }
            // Set even without animation so a later release is recognised.
            pressed = true;
        } else {
            if (oldPressed) {
                pressed = false;
                if (animated) {
                    cancelAnimation();
                    // Single-value animators start from wherever the cancelled press left radius
                    // and rippleProgress, so an early release grows on from a small circle while
                    // fading.
                    ObjectAnimator rippleAnimator = ObjectAnimator.ofFloat(this, RADIUS, maxRadius);
                    rippleAnimator.setInterpolator(DECELERATE_INTERPOLATOR);
                    ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(this, RIPPLE_ALPHA, 0.0f);
                    alphaAnimator.setInterpolator(DECELERATE_FAST_INTERPOLATOR);
                    animatorSet = new AnimatorSet();
                    animatorSet.playTogether(rippleAnimator, alphaAnimator);
                    // AnimatorSet.setDuration gives both children 300 ms, so growth and fade end
                    // together.
                    animatorSet.setDuration(300);
                    animatorSet.start();
                }
            }
        }
        // Redraws come from invalidateSelf in the property setters.
        return result;
    }

    public final void cancelAnimation() {
        if (animatorSet != null) {
            animatorSet.cancel();
            animatorSet = null;
        }
    }

    public final void updatePath() {
        // Empty bounds leave the previous path in place.
        if (bounds.width() <= 0 || bounds.height() <= 0) {
            return;
        }
        clipPath.reset();
        // Precedence: uniform cornerRadius, then per-corner values (or any pending set), then a
        // plain rectangle.
        if (cornerRadius > 0) {
            clipPath.addRoundRect(bounds, cornerRadius, cornerRadius, Path.Direction.CW);
        } else if (pendingAnimatorSet != null || leftTopRoundCorner > 0 || rightTopRoundCorner > 0 || rightBottomRoundCorner > 0 || leftBottomRoundCorner > 0) {
            // Each pair is the x and y radius of one corner, clockwise from top left; a corner
            // value of 4 gives 8-pixel radii.
            clipPath.addRoundRect(bounds, new float[]{leftTopRoundCorner * 2, leftTopRoundCorner * 2, rightTopRoundCorner * 2, rightTopRoundCorner * 2, rightBottomRoundCorner * 2, rightBottomRoundCorner * 2, leftBottomRoundCorner * 2, leftBottomRoundCorner * 2}, Path.Direction.CW);
        } else {
            clipPath.addRect(bounds, Path.Direction.CW);
        }
    }

    public void setBackgroundColor(int color) {
        backgroundPaint.setColor(color);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void getOutline(Outline outline) {
        // Path.isConvex and setConvexPath need API 21; a transparent background keeps the default
        // outline.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (backgroundPaint.getAlpha() > 0) {
                if (clipPath.isConvex()) {
                    outline.setConvexPath(clipPath);
                } else {
                    // setConvexPath accepts only convex paths, so a rounded rectangle on the
                    // integer bounds stands in.
                    outline.setRoundRect(getBounds(), cornerRadius);
                }
                outline.setAlpha(0.5f);
            } else {
                super.getOutline(outline);
            }
        } else {
            super.getOutline(outline);
        }
    }

    public void setCenter(float centerX, float centerY) {
       this.centerX = centerX;
       this.centerY = centerY;
       invalidateSelf();
    }

    public void setRippleProgress(float progress) {
        rippleProgress = progress;
        // Passing the current colours back in works because the helpers keep only the RGB bits and
        // apply the new alpha.
        updateBaseColor(baseColor);
        updateRippleColor(rippleColor);
        // Paint.setColor also sets alpha, so a value from setAlpha is replaced here for these two
        // paints.
        basePaint.setColor(baseColor);
        ripplePaint.setColor(rippleColor);
        invalidateSelf();
    }

    public final void updateBaseColor(int color) {
        baseColor = color;
        // Truncated: progress 0.5 with maximum 0x20 gives 16 (0x10).
        int alpha = (int) (rippleProgress * baseMaxAlpha);
        // Replaces the top byte and keeps RGB: 0xff999999 at progress 0 becomes 0x00999999.
        baseColor = alpha << 24 | (color & 0x00ffffff);
    }

    public final void updateRippleColor(int color) {
        rippleColor = color;
        int alpha = (int) (rippleProgress * rippleMaxAlpha);
        rippleColor = alpha << 24 | (color & 0x00ffffff);
    }

    @Override
    public void draw(Canvas canvas) {
        // Before the first usable bounds the path is empty, so plain rectangles are drawn and
        // nothing is clipped.
        if (clipPath.isEmpty()) {
            canvas.drawRect(bounds, backgroundPaint);
            if (strokeWidth > 0) {
                canvas.drawRect(strokeBounds, strokePaint);
            }
        } else {
            canvas.drawPath(clipPath, backgroundPaint);
            if (strokeWidth > 0) {
                canvas.drawPath(clipPath, strokePaint);
            }
        }
        int restoreToCount = canvas.save();
        if (!clipPath.isEmpty()) {
            // An exception from clipPath is swallowed and the circles are then drawn unclipped.
            try {
                canvas.clipPath(clipPath);
            } catch (Exception ignore) {

            }
        }
        // Base tint: half the diagonal around the exact centre, which just covers the bounds.
        canvas.drawCircle(getBounds().exactCenterX(), getBounds().exactCenterY(), maxRadius / 2, basePaint);
        canvas.drawCircle((int) centerX, (int) centerY, radius, ripplePaint);
        canvas.restoreToCount(restoreToCount);
    }

    @Override
    public boolean isStateful() {
        return true;
    }

    @Override
    public void setAlpha(int alpha) {
        ripplePaint.setAlpha(alpha);
        basePaint.setAlpha(alpha);
        backgroundPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        ripplePaint.setColorFilter(colorFilter);
        basePaint.setColorFilter(colorFilter);
    }
}
