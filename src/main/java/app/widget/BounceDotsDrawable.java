/*
 * Draws three equal dots in a vertical column at the center of its bounds and animates them
 * between a collapsed state, with zero radius and spacing, and an expanded one sized from the
 * bounds. onBoundsChange computes the full radius and spacing and snaps the dots to the resting
 * state for the current direction. createAnimator turns those values into two property animations
 * that run one after the other. Each animation writes radius or offset through a Property whose
 * setter invalidates, so draw picks up every frame, and start and stop guard on the running flag.
 */
package app.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.util.Property;
import android.view.animation.OvershootInterpolator;

public class BounceDotsDrawable extends Drawable implements Animatable {

    public Paint paint;

    public AnimatorSet animatorSet;

    /**
     * Set by start and cleared by stop and by the end listener, so a finished or cancelled run can
     * be started again.
     */
    public boolean running;

    public float radius;

    /**
     * Vertical distance from the middle dot's center to each outer dot's center.
     */
    public float offset;

    /**
     * Full-size targets, recomputed from the bounds on every bounds change and zero until the
     * first one.
     */
    public float baseRadius;

    public float maxOffset;

    /**
     * The animators change radius and offset only through these setters, which assign the field
     * and invalidate so each frame redraws.
     */
    public Property<BounceDotsDrawable, Float> radiusProperty = new Property<BounceDotsDrawable, Float>(Float.class, "radius") {
        @Override
        public Float get(BounceDotsDrawable object) {
            return object.radius;
        }

        @Override
        public void set(BounceDotsDrawable object, Float value) {
            object.radius = value;
            object.invalidateSelf();
        }
    };

    public Property<BounceDotsDrawable, Float> offsetProperty = new Property<BounceDotsDrawable, Float>(
            Float.class, "offset") {
        @Override
        public Float get(BounceDotsDrawable object) {
            return object.offset;
        }

        @Override
        public void set(BounceDotsDrawable object, Float value) {
            object.offset = value;
            object.invalidateSelf();
        }
    };

    /**
     * Overshoots the end value before settling, so expanding dots briefly exceed baseRadius and
     * maxOffset, and collapsing ones dip below zero.
     */
    public static final OvershootInterpolator INTERPOLATOR = new OvershootInterpolator();

    /**
     * Applied to each of the two chained animations, so a run lasts about twice this, 400 ms at
     * the default, plus startDelay.
     */
    public int duration = 200;

    /**
     * In createAnimator, 1 collapses and any other value expands, while applyDirection treats only
     * 0 as expanded.
     */
    public int direction = 0;

    public int startDelay = 0;

    public BounceDotsDrawable() {
        super();

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.BLACK);

        // baseRadius and maxOffset are still zero here, so this first animator moves between zeros
        // until createAnimator is called again once the bounds are known.
        createAnimator();
    }

    @Override
    public void start() {
        if (running) {
            return;
        }

        running = true;
        animatorSet.start();
        invalidateSelf();
    }

    @Override
    public void stop() {
        if (!running) {
            return;
        }

        running = false;
        // Cancelling also fires onAnimationEnd, and the listener then leaves the dots at full
        // size.
        animatorSet.cancel();
        invalidateSelf();
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    /**
     * Snaps to a resting state without animating: 0 gives full radius and spacing, and any other
     * value gives zero for both.
     */
    public void applyDirection(int i) {
        float radius;
        float offset;

        if (i == 0) {
            radius = baseRadius;
            offset = maxOffset;
        } else {
            radius = 0;
            offset = 0;
        }

        this.radius = radius;
        this.offset = offset;
        invalidateSelf();
    }

    /**
     * Start and end values are captured when this runs, so later changes to direction, duration,
     * startDelay or the bounds reach an animation only after another call.
     */
    public final void createAnimator() {
        if (animatorSet != null && animatorSet.isRunning()) {
            animatorSet.cancel();
        }

        // Direction 1 collapses the dots, any other direction expands them.
        float endRadius = 0.0F;
        float startRadius = 0.0F;
        float startOffset;
        float endOffset;
        if (direction == 1) {
            startRadius = baseRadius;
            startOffset = maxOffset;
            endRadius = 0;
            endOffset = 0;
        } else {
            startRadius = 0;
            startOffset = 0;
            endRadius = baseRadius;
            endOffset = maxOffset;
        }

        ObjectAnimator radiusAnimator = ObjectAnimator.ofFloat(this, radiusProperty, startRadius, endRadius);
        ObjectAnimator offsetAnimator = ObjectAnimator.ofFloat(this, offsetProperty, startOffset, endOffset);

        // Collapsing pulls the outer dots in before shrinking them, and expanding grows the dots
        // before spreading them apart.
        animatorSet = new AnimatorSet();
        if (direction == 1) {
            animatorSet.playSequentially(offsetAnimator, radiusAnimator);
        } else {
            animatorSet.playSequentially(radiusAnimator, offsetAnimator);
        }

        animatorSet.setInterpolator(INTERPOLATOR);
        animatorSet.setDuration(duration);
        animatorSet.setStartDelay(startDelay);

        // Runs both on a normal finish and on cancel, and restores the expanded values whatever
        // the direction.
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                running = false;
                radius = baseRadius;
                offset = maxOffset;
                invalidateSelf();
            }
        });
    }

    @Override
    public void draw(Canvas canvas) {
        // The center comes from the bounds and is truncated: a width of 25 at left 0 gives x = 12.
        int x = (int) (getBounds().left + getBounds().width() / 2f);
        int y = (int) (getBounds().top + getBounds().height() / 2f);

        canvas.drawCircle(x, y, radius, paint);
        canvas.drawCircle(x, y + offset, radius, paint);
        canvas.drawCircle(x, y - offset, radius, paint);
    }

    @Override
    public int getIntrinsicWidth() {
        // At this size the dots get radius 2 and spacing 6.
        return 24;
    }

    @Override
    public int getIntrinsicHeight() {
        return 24;
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void onBoundsChange(Rect rect) {
        super.onBoundsChange(rect);

        // The shorter side is used so the column fits a non-square box: at 48 by 48, baseRadius is
        // 4 and maxOffset 12, so the column spans 32 pixels from the top of the upper dot to the
        // bottom of the lower one.
        int size = Math.min(rect.width(), rect.height());

        baseRadius = size * 2 / 24f;
        maxOffset = size * 6 / 24f;

        // Replaces any values an animation left partway with the resting state for the current
        // direction.
        applyDirection(direction);
    }

    @Override
    public void setAlpha(int i) {
        paint.setAlpha(i);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }
}
