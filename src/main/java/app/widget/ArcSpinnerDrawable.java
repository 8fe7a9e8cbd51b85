/*
 * Draws a stroked arc that spins while it alternately shrinks and grows, driven by two endlessly
 * repeating ObjectAnimators. rotateAnimator turns angle linearly over 2000 ms, and sweepAnimator
 * pushes sweep toward 300 with deceleration over 600 ms. Both animators write through the two
 * Property objects, which invalidate the drawable on every frame. On each sweep repeat,
 * SpinnerAnimatorListener flips reversed and, every other time, advances startOffset. draw then
 * combines angle, startOffset, sweep and reversed into a single arc, and start and stop return
 * early based on running, so calling either twice does nothing the second time.
 */
package app.widget;

import android.animation.ObjectAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.util.Property;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

/**
 * A drawable responsible for animating a spinning arc.
 */
public class ArcSpinnerDrawable extends Drawable implements Animatable {
    public static final Interpolator LINEAR_INTERPOLATOR = new LinearInterpolator();
    public static final Interpolator DECELERATE_INTERPOLATOR = new DecelerateInterpolator();

    /**
     * Setting the value also invalidates the drawable, so each animator frame leads to a fresh
     * draw call.
     */
    public static final Property<ArcSpinnerDrawable, Float> ANGLE_PROPERTY = new Property<ArcSpinnerDrawable, Float>(Float.class, "angle") {
        @Override
        public void set(ArcSpinnerDrawable object, Float value) {
            object.angle = value;
            object.invalidateSelf();
        }

        @Override
        public Float get(ArcSpinnerDrawable object) {
            return object.angle;
        }
    };

    public static final Property<ArcSpinnerDrawable, Float> ARC_PROPERTY = new Property<ArcSpinnerDrawable, Float>(Float.class, "arc") {
        @Override
        public void set(ArcSpinnerDrawable object, Float value) {
            object.sweep = value;
            object.invalidateSelf();
        }

        @Override
        public Float get(ArcSpinnerDrawable object) {
            return object.sweep;
        }
    };

    public float strokeWidth;

    /**
     * angle and sweep are written only by the animators through the properties, while startOffset
     * is moved by the repeat listener.
     */
    public float startOffset, angle, sweep;
    public boolean reversed, running;

    public final RectF arcBounds = new RectF();
    public Paint paint;

    public ObjectAnimator rotateAnimator, sweepAnimator;

    public ArcSpinnerDrawable(int color, float strokeWidth) {
        this.strokeWidth = strokeWidth;

        this.paint = new Paint();
        this.paint.setAntiAlias(true);
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeWidth(strokeWidth);
        this.paint.setColor(color);

        // With a single value, ofFloat animates from the property's value read at start up to 360.
        rotateAnimator = ObjectAnimator.ofFloat(this, ANGLE_PROPERTY, 360f);
        rotateAnimator.setInterpolator(LINEAR_INTERPOLATOR);
        rotateAnimator.setDuration(2000);
        rotateAnimator.setRepeatMode(ObjectAnimator.RESTART);
        rotateAnimator.setRepeatCount(ObjectAnimator.INFINITE);

        // sweep tops out at 300, so the drawn arc, which is either 330 minus sweep or 30 plus
        // sweep degrees, stays between 30 and 330 degrees.
        sweepAnimator = ObjectAnimator.ofFloat(this, ARC_PROPERTY, 360f - 60f);
        sweepAnimator.setInterpolator(DECELERATE_INTERPOLATOR);
        sweepAnimator.setDuration(600);
        sweepAnimator.setRepeatMode(ObjectAnimator.RESTART);
        sweepAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        sweepAnimator.addListener(new SpinnerAnimatorListener(this));
    }

    @Override
    public void start() {
        if (this.running) {
            return;
        }

        this.running = true;
        this.rotateAnimator.start();
        this.sweepAnimator.start();

        this.invalidateSelf();
    }

    @Override
    public void stop() {
        if (!this.running) {
            return;
        }

        this.running = false;
        this.rotateAnimator.cancel();
        this.sweepAnimator.cancel();

        this.invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        // Not reversed, the arc starts at angle - startOffset + sweep and spans 330 - sweep. At
        // sweep 0 it is 330 degrees long, and at sweep 300 it is 30 degrees starting 300 ahead, so
        // the tail catches up. Reversed, the start is fixed and the span 30 + sweep grows back to
        // 330.
        float startAngle = angle - startOffset;
        float sweepAngle = sweep;

        if (!reversed) {
            startAngle += sweep;
            sweepAngle = -sweep + 360f - 30f;
        } else {
            sweepAngle += 30f;
        }

        // useCenter is false, so only the curved stroke is drawn, with no wedge to the center.
        canvas.drawArc(arcBounds, startAngle, sweepAngle, false, paint);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public boolean isRunning() {
        return this.running;
    }

    @Override
    public void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);

        // Each side is inset by half the stroke plus half a pixel because the stroke is centered
        // on the oval. For example, bounds 0..100 with stroke 8 give arcBounds 4.5..95.5, so the
        // outer stroke edge sits at 0.5.
        arcBounds.left = bounds.left + strokeWidth / 2f + 0.5f;
        arcBounds.right = bounds.right - strokeWidth / 2f - 0.5f;
        arcBounds.top = bounds.top + strokeWidth / 2f + 0.5f;
        arcBounds.bottom = bounds.bottom - strokeWidth / 2f - 0.5f;
    }

    @Override
    public void setAlpha(int alpha) {
        // Alpha and color filter act only on the single paint used for the arc.
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }
}
