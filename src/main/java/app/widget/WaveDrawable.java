/*
 * Animates a filled wave: a closed path along the top edge whose lower border is a cubic curve,
 * shaded with a vertical gradient. Two control points drift toward random targets near the line at
 * position times the height. start() runs an integer frame counter through FRAME_PROPERTY, and
 * each frame step in setFrame advances the points, rebuilds the path and invalidates.
 * onBoundsChange seeds idle points and resets the gradient and the path.
 */
package app.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.util.Property;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;

public class WaveDrawable extends Drawable implements Animatable {
    public Paint fillPaint;

    /**
     * Holds the last frame value applied; setFrame steps the simulation once for each frame
     * between this value and the next one.
     */
    public int frame;
    public ObjectAnimator animator;

    // Debug
    public boolean showDebug = false;

    public Paint debugPaint;

    public float position;
    public float gap;
    public float offset;

    /**
     * Only the first two points shape the curve; updatePath draws a straight line when there are
     * fewer.
     */
    public ArrayList<WavePoint> points;
    public Path path = new Path();

    // Points
    public static class WavePoint {
        public int age;
        public float distance;
        public PointF acceleration = new PointF();
        public PointF velocity = new PointF();
        public PointF position = new PointF();
        public PointF target = new PointF();

        /**
         * Sets a new target and resets the age. The position is copied only while it is still 0,0,
         * so a fresh point starts at its target rather than at the corner.
         */
        public static void reset(WavePoint wavePoint, float x, float y) {
            wavePoint.target.x = x;
            wavePoint.target.y = y;
            wavePoint.age = 0;
            if (wavePoint.position.x == 0 && wavePoint.position.y == 0) {
                wavePoint.position.x = x;
                wavePoint.position.y = y;
            }
        }

        /**
         * A point stays active while it is more than 5 px from its target and younger than 600
         * steps; otherwise setFrame gives it a new target.
         */
        public final boolean isActive() {
            return distance > 5 && age < 600;
        }
    }

    public final void updatePath() {
        int width = getBounds().width();
        int height = getBounds().height();

        path.reset();
        // The path reaches a quarter of the width past each side, so its edges fall outside the
        // bounds: a width of 400 gives x from -100 to 500.
        path.moveTo(-width * 0.25f, 0);

        path.lineTo(-width * 0.25f, height * position);

        // Both ends of the curve sit on the position line, and the two points act as Bézier
        // control points, so the wave bends toward them without passing through them.
        if (points.size() >= 2) {
            path.cubicTo(points.get(0).position.x, points.get(0).position.y,
                    points.get(1).position.x, points.get(1).position.y,
                    width * 1.25f, height * position);
        } else {
            path.lineTo(width * 1.25f, height * position);
        }

        path.lineTo(width * 1.25f, 0);
        path.close();
    }

    public WaveDrawable() {
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(0xFFFF0000);

        debugPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        debugPaint.setStyle(Paint.Style.FILL);
        debugPaint.setColor(0xFFFFFF00);

        points = new ArrayList<>();
        points.add(new WavePoint());
        points.add(new WavePoint());

        position = 0.5f;
        gap = 0;
        offset = 0;
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public boolean isRunning() {
        return animator != null;
    }

    /**
     * Lets ObjectAnimator drive frame through setFrame, so each animated value both stores the
     * frame and steps the simulation.
     */
    @SuppressWarnings("FieldCanBeLocal")
    public static final Property<WaveDrawable, Integer> FRAME_PROPERTY = new Property<WaveDrawable, Integer>(Integer.class, "frame") {
        @Override
        public Integer get(WaveDrawable object) {
            return object.frame;
        }

        @Override
        public void set(WaveDrawable object, Integer value) {
            object.setFrame(value);
        }
    };

    public void setFrame(int nextFrame) {
        // frames is the number of steps to run: moving from 40 to 43 runs three. When the
        // repeating animator wraps back to 0, frames is negative, so no step runs and only the
        // path is rebuilt.
        final int frames = nextFrame - frame;
        frame = nextFrame;

        for (int i = 0; i < frames; i++) {
            for (int j = 0; j < points.size(); j++) {
                // A new target gets a random x across the width and a y at (position + offset)
                // times the height plus up to gap times the height: height 200, position 0.5,
                // offset 0.1 and gap 0.2 give a y from 120 to 160.
                if (!points.get(j).isActive())
                    WavePoint.reset(points.get(j),
                            (float) (Math.random() * getBounds().width()),
                            getBounds().height() * position + (getBounds().height() * offset) +
                                    (float) (Math.random() * getBounds().height() * gap));

                points.get(j).age++;
                float dx = points.get(j).position.x - points.get(j).target.x;
                float dy = points.get(j).position.y - points.get(j).target.y;
                // The distance is measured before the point moves; it decides whether the point is
                // still active and normalises the acceleration.
                points.get(j).distance = (float) Math.sqrt(dy * dy + dx * dx);

                if (points.get(j).isActive()) {
                    // The acceleration points at the target with length 0.01, because the offset
                    // is divided by its own length; an active point is more than 5 px away, so
                    // that divisor is never zero here.
                    points.get(j).acceleration.x =
                            (points.get(j).target.x - points.get(j).position.x) * 0.01f / points.get(j).distance;
                    points.get(j).acceleration.y =
                            (points.get(j).target.y - points.get(j).position.y) * 0.01f / points.get(j).distance;
                    points.get(j).velocity.x += points.get(j).acceleration.x;
                    points.get(j).velocity.y += points.get(j).acceleration.y;
                    float velocityUnit = points.get(j).velocity.x * points.get(j).velocity.x +
                            points.get(j).velocity.y * points.get(j).velocity.y;

                    // When the squared speed exceeds 0.5, each velocity component is divided by
                    // that squared speed and multiplied by 0.5.
                    if (velocityUnit > 0.5f) {
                        points.get(j).velocity.x = points.get(j).velocity.x / velocityUnit * 0.5f;
                        points.get(j).velocity.y = points.get(j).velocity.y / velocityUnit * 0.5f;
                    }

                    points.get(j).position.x += points.get(j).velocity.x;
                    points.get(j).position.y += points.get(j).velocity.y;
                }
            }
        }

        updatePath();
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        // The debug branch marks each point and its target, and draws the position, offset and gap
        // lines that the target band is built from.
        canvas.drawPath(path, fillPaint);

        if (showDebug) {
            for (int i = 0; i < points.size(); i++) {
                canvas.drawCircle(points.get(i).position.x, points.get(i).position.y, 10, debugPaint);
                canvas.drawCircle(points.get(i).target.x, points.get(i).target.y, 5, debugPaint);
            }

            float y = getBounds().height() * position;
            canvas.drawText("Position", 3, y, debugPaint);
            canvas.drawLine(0, y, getBounds().width(), y, debugPaint);

            y = getBounds().height() * position + (getBounds().height() * offset);
            canvas.drawText("Offset", 3, y, debugPaint);
            canvas.drawLine(0, y, getBounds().width(), y, debugPaint);

            y = (getBounds().height() * position) +
                    (getBounds().height() * offset) + (getBounds().height() * gap);
            canvas.drawText("Gap", 3, y, debugPaint);
            canvas.drawLine(0, y, getBounds().width(), y, debugPaint);
        }
    }

    @Override
    public void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);

        // Only idle points are re-seeded, at the horizontal centre on the position line; moving
        // points keep their targets when the size changes.
        for (int i = 0; i < points.size(); i++)
            if (!points.get(i).isActive())
                WavePoint.reset(points.get(i), bounds.width() / 2, bounds.height() * position);

        // The gradient runs from top to bottom of the bounds' height, so it is rebuilt whenever
        // that height changes.
        fillPaint.setShader(new LinearGradient(
                0,
                0,
                0,
                bounds.height(),
                new int[]{0xFF91EDC8, 0xFF3EC4C5},
                null,
                Shader.TileMode.CLAMP
        ));

        updatePath();
    }

    @Override
    public void setAlpha(int alpha) {
        fillPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        fillPaint.setColorFilter(colorFilter);
    }

    @Override
    public void start() {
        // The counter goes from 0 to 1000 linearly over 10 s and repeats without end, so setFrame
        // gets about 100 steps per second.
        animator = ObjectAnimator.ofInt(this, FRAME_PROPERTY, 0, 1000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setDuration(10000);
        animator.setInterpolator(new LinearInterpolator());
        // Cancelling also delivers onAnimationEnd, so the field is cleared and isRunning returns
        // false once the animator stops.
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animator = null;
            }
        });
        animator.start();
    }

    @Override
    public void stop() {
        // Does nothing when start() has not run or stop() already ran.
        if (animator == null)
            return;
        animator.cancel();
        animator = null;
    }
}
