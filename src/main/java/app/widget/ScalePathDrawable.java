/*
 * Draws a filled scoop hanging from the top edge of its bounds, with depth and width set by scale
 * from 0 (flat) to 1 (full). animateTo builds an animator set toward 0 or 1 but does not start it;
 * start runs it and stop cancels it, with running guarding both. scaleProperty rebuilds the path
 * on every frame. The hide or show end listener clears running and the set when the run finishes.
 */
package app.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.util.Property;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;
import java.util.List;

/**
 * Drawable that animates a curved path by scaling it in and out.
 */
public class ScalePathDrawable extends Drawable implements Animatable {
    public Path path = new Path();
    public Paint paint;
    /**
     * At 1 the full shape shows; at 0 it collapses onto the top edge.
     */
    public float scale;
    public boolean running;
    public AnimatorSet animatorSet;
    /**
     * Animation length in ms, applied in animateTo; defaults to 300.
     */
    public int duration;
    /**
     * Delay before the animation, applied in animateTo; defaults to 0.
     */
    public int startDelay;
    /**
     * Last target passed to animateTo: 1 means hide, any other value means show.
     */
    public int state;

    public ScalePathDrawable() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFFFFFFFF);
        scale = 1f;
        duration = 300;
    }

    public final void updatePath() {
        Rect bounds = getBounds();
        // Example: bounds 80 x 40 at scale 1 give cx 40, size 36, sizeS 36 and sizeP 20, so the
        // path runs from (20, 0) down to (40, 36) and back up to (60, 0).
        float cx = bounds.width() / 2;
        float size = getBounds().height() * 0.9f;
        float sizeS = size * scale;
        float sizeP = bounds.width() / 4 * scale;
        path.reset();
        path.moveTo(cx - sizeP, 0);
        path.cubicTo(cx - size / 2, 0, cx - sizeS, sizeS, cx, sizeS);
        path.cubicTo(cx + sizeS, sizeS, cx + size / 2, 0, cx + sizeP, 0);
        // Closing along y = 0 seals the top edge. At scale 0 every point lies on that edge, so no
        // area is filled.
        path.close();
    }

    public void animateTo(int state) {
        this.state = state;
        // Cancelling a started set also delivers onAnimationEnd to its end listener. That resets
        // running and nulls animatorSet before the new set is assigned below.
        if (animatorSet != null && animatorSet.isStarted()) {
            animatorSet.cancel();
        }
        if (this.state == 1) {
            Animator scaleOut = ObjectAnimator.ofFloat(this, scaleProperty, new float[]{0.f});
            List<Animator> animators = new ArrayList<Animator>();
            animators.add(scaleOut);
            animatorSet = new AnimatorSet();
            animatorSet.playSequentially(animators);
            animatorSet.setDuration(duration);
            animatorSet.setStartDelay(startDelay);
            animatorSet.setInterpolator(new DecelerateInterpolator());
            animatorSet.addListener(new ScaleHideEndListener(this));
        } else {
            Animator scaleIn = ObjectAnimator.ofFloat(this, scaleProperty, new float[]{1.f});
            List<Animator> animators = new ArrayList<Animator>();
            animators.add(scaleIn);
            animatorSet = new AnimatorSet();
            animatorSet.playSequentially(animators);
            animatorSet.setDuration(duration);
            animatorSet.setStartDelay(startDelay);
            animatorSet.setInterpolator(new AccelerateInterpolator());
            animatorSet.addListener(new ScaleShowEndListener(this));
        }
    }

    /**
     * Instance property used by both branches; the setter rebuilds the path before invalidating,
     * so draw sees the new scale.
     */
    public Property<ScalePathDrawable, Float> scaleProperty =
            new Property<ScalePathDrawable, Float>(Float.class, "scale") {
                @Override
                public Float get(ScalePathDrawable object) {
                    return object.scale;
                }

                @Override
                public void set(ScalePathDrawable object, Float value) {
                    object.scale = value;
                    object.updatePath();
                    object.invalidateSelf();
                }
            };

    @Override
    public void start() {
        // Requires animateTo first, because the end listeners null animatorSet. Repeated calls
        // while running are ignored.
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
        // Cancelling ends the set, and its end listener then rebuilds the path at the scale
        // reached.
        animatorSet.cancel();
        invalidateSelf();
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawPath(path, paint);
    }

    @Override
    public void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // Rebuilds the path so the shape tracks the new bounds at the current scale.
        updatePath();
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
