/*
 * Animates 13 particles that move between random targets inside the bounds and are pulled toward
 * the average of any touch points. An ObjectAnimator writing ANIMATION_FRAME triggers advance with
 * the real elapsed time, counted in 16 ms frames, and then invalidates. draw paints each
 * particle's shape path after translating, scaling and rotating it. onBoundsChange spawns a new
 * set of particles, and setPoints replaces the touch points while holding the list's lock.
 */
package app.widget;

import android.animation.ObjectAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.Property;

import java.util.ArrayList;

import app.particles.Particle;
import app.particles.TouchPoint;

/**
 * Shows small moving particles that react to external touch points
 */
public class ParticleLoaderDrawable extends Drawable {

    /**
     * Animated property. The value written is only stored in frame; the size of each simulation
     * step comes from wall-clock time.
     */
    public static final Property<ParticleLoaderDrawable, Float> ANIMATION_FRAME = new Property<ParticleLoaderDrawable, Float>(Float.class, "animationFrame") {

        @Override
        public Float get(ParticleLoaderDrawable object) {
            return object.frame;
        }

        @Override
        public void set(ParticleLoaderDrawable object, Float value) {
            object.frame = value;
            long t = System.currentTimeMillis();
            // The first call seeds the clock, so its frameDiff is 0 and the step is skipped.
            if (object.lastFrameTime == 0L) {
                object.lastFrameTime = t;
            }
            // elapsed time in 16 ms frames since the last update
            double frameDiff = (double) (t - object.lastFrameTime) / 16.0;
            if (!(frameDiff < 1)) { // skip the update when less than one frame has passed
                object.lastFrameTime = t;
                // Long gaps are split into steps of at most 2 frames. Example: 5.5 frames runs
                // advance(2), then advance(2), then advance(1.5).
                while (frameDiff > 2) {
                    object.advance(2);
                    frameDiff -= 2;
                }
                object.advance((float) frameDiff);
            }
            // Invalidates on every write, even when the step was skipped.
            object.invalidateSelf();
        }
    };

    /**
     * Passed to each Particle created in onBoundsChange.
     */
    public float particleSize;

    /**
     * Wall-clock time of the last step that was applied; 0 means no step has run yet.
     */
    public long lastFrameTime = 0L;

    public float frame;
    public ObjectAnimator animator;

    /**
     * setPoints replaces the contents of this list while holding the list's own monitor.
     */
    public final ArrayList<TouchPoint> points = new ArrayList<>();

    public ArrayList<Particle> particles;

    public Paint paint;

    /**
     * Scratch rect that draw reuses to hold each path's bounds.
     */
    public RectF tempRect = new RectF();

    /**
     * Creates instance of the drawable with the given {@link Particle} size.
     *
     * @param particleSize size of particles.
     */
    public ParticleLoaderDrawable(float particleSize) {
        particles = new ArrayList<>();

        paint = new Paint();
        paint.setColor(0xff3EC4C5);
        paint.setStyle(Paint.Style.STROKE);
        this.particleSize = particleSize;
    }

    @Override
    public void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);

        // Every bounds change throws away the current particles and creates 13 new ones, each at a
        // random position with a random target inside the new size, so resizing restarts the
        // animation.
        particles.clear();
        for (int i = 0; i < 13; i++) {
            Particle p = new Particle((float) (Math.random() * getBounds().width()),
                    (float) (Math.random() * getBounds().height()),
                    i,
                    i % 8,
                    particleSize);

            p.setTarget(
                    (float) (Math.random() * getBounds().width()),
                    (float) (Math.random() * getBounds().height())
            );
            particles.add(p);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        for (Particle p : particles) {
            // Alpha fades with the particle's index. Example with 13 particles: index 0 gives 48,
            // and index 12 gives 48 − (int)(12 × 32 / 13) = 19.
            int color = 0x30 - (int) (p.index * 32.0F / particles.size());

            ConfettiDrawable.Particle shape = p.shape;
            float toRotate = p.rotation;
            // save and restoreToCount keep one particle's translate, scale and rotate from
            // affecting the next particle.
            int s = canvas.save();

            canvas.translate(shape.x, shape.y);
            canvas.scale(shape.scale, shape.scale);
            shape.path.computeBounds(tempRect, true);
            // The pivot is half the path bounds' width and height, in the path's own coordinates
            // after translate and scale.
            canvas.rotate(toRotate, tempRect.width() / 2, tempRect.height() / 2);
            paint.setColor(shape.color);
            paint.setStrokeWidth(shape.strokeWidth);
            // Set after setColor, because setColor also replaces the paint's alpha; setting alpha
            // last makes the faded value the one used.
            paint.setAlpha(color);

            canvas.drawPath(shape.path, paint);

            canvas.restoreToCount(s);
        }
    }

    /**
     * Cancels running animation.
     */
    public void cancelAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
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

    /**
     * Sets touch points.
     *
     * @param t points.
     */
    public void setPoints(ArrayList<TouchPoint> t) {
        // Copies the elements while holding the lock, so the caller can change its own list
        // afterwards.
        synchronized (points) {
            points.clear();
            points.addAll(t);
        }
    }

    /**
     * Advances current state by fixed value.
     *
     * @param dt time in frames.
     */
    public final void advance(float dt) {
        ArrayList<TouchPoint> points;

        points = this.points;

        // Iterates backwards so that remove(i) does not shift indices that have not been visited
        // yet.
        for (int i = particles.size() - 1; i >= 0; i--) {
            Particle p = particles.get(i);
            // Acceleration is rebuilt from zero on every step. The steering toward the particle's
            // own target is read from the shared static Particle.steering.
            p.acceleration.scale(0);
            p.steerTowards(p.target);

            TouchPoint steering = Particle.steering;

            // When touch points exist, center becomes their mean and only the steering toward it
            // is added. Example: points (0,0) and (10,20) give a center of (5,10).
            if (!points.isEmpty()) {
                Particle.center.scale(0);
                for (int j = 0; j < points.size(); j++) {
                    Particle.center.add(points.get(j));
                }
                Particle.center.scale(1f / points.size());

                p.steerTowards(Particle.center);
                steering = Particle.steering;
            }

            p.acceleration.add(steering);

            Particle a = particles.get(i);
            // Euler step using the shared scratch vector. Position first moves by velocity × dt,
            // so it uses the old velocity; then velocity grows by acceleration × dt.
            TouchPoint step = Particle.scratch;
            step.set(a.velocity);
            step.x *= dt;
            step.y *= dt;
            a.position.add(step);
            step.set(a.acceleration);
            step.x *= dt;
            step.y *= dt;
            a.velocity.add(step);
            // The shape follows the simulated position, and draw translates to it.
            a.shape.x = a.position.x;
            a.shape.y = a.position.y;

            a.rotation += a.rotationSpeed * dt;

            // Infinite life never counts down. Finite life drops by dt, and the particle is
            // removed once it reaches 0 or below.
            if (!Float.isInfinite(a.life)) {
                a.life -= dt;
            }

            a = particles.get(i);
            if (Float.isInfinite(a.life) || !(a.life <= 0)) {
                Particle p2 = particles.get(i);
                // A particle has arrived when it is within 1 px of its target on both axes; it
                // then gets a new random target inside the bounds.
                boolean arrived = (
                        (
                                Math.abs(p2.position.x - p2.target.x) < 1
                        ) && (
                                Math.abs(p2.position.y - p2.target.y) < 1
                        )
                );

                if (arrived) {
                    particles.get(i).setTarget(
                            (float) (Math.random() * getBounds().width()),
                            (float) (Math.random() * getBounds().height())
                    );
                }
            } else {
                particles.remove(i);
            }
        }
    }
}
