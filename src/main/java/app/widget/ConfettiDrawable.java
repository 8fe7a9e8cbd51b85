/*
 * Builds confetti particles either from a seeded random generator or from a preset float array,
 * places them against the drawable's bounds and strokes their shape paths. onBoundsChange rebuilds
 * the whole particle list and then reapplies the current x and y progress. Progress slides each
 * particle from its start point along its own trail toward its end point, and setXProgress and
 * setYProgress can be called later to animate that slide. With preset data a bitmap of the
 * particles is also rendered. draw reuses that bitmap while alpha is full, no color filter is set
 * and the weak reference still holds it; otherwise it strokes each particle again.
 */
package app.widget;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Random;

/**
 * A drawable responsible for spawning pieces of confetti.
 */
public class ConfettiDrawable extends Drawable {
    /**
     * Palette indexed by a particle's color index. The random path picks an entry uniformly, and
     * in createParticle an out-of-range index leaves the particle white.
     */
    public static final int[] COLORS = new int[] {
        0xffffffff,
        0xfff38cbf,
        0xff31d237,
        0xffffbf00,
        0xff605ca8,
        0xff389fa0
    };

    /**
     * Reusable Random object for when a seed is not specified.
     */
    public static class SharedRandom {
        /**
         * Used when seed is 0 at layout time, so such layouts differ between bounds changes
         * instead of repeating.
         */
        public static Random RANDOM = new Random();
    }

    /**
     * startX/startY and endX/endY are the ends of the particle's trail and x/y is the current
     * point on it. The path is in local units about 100 wide and is scaled by scale when drawn.
     */
    public static class Particle {
        public float startX, startY;
        public float endX, endY;
        public float x, y;
        public float scale;
        public float rotation;
        public float strokeWidth;
        public int color;
        public Path path;

        public Particle(int type) {
            this.color = 0xffffffff;
            this.x = 0;
            this.y = 0;
            this.scale = 0.4f;
            this.rotation = 0.0f;

            path = new Path();

            // Types 0 to 7 build a shape. Any other type leaves the path empty, so that particle
            // draws nothing.
            switch (type) {
                case 0: // regular square
                    path.addRect(0, 0, 120, 120, Path.Direction.CW);
                    strokeWidth = 15;
                    break;
                case 1: // x
                    // Draws four short strokes, one from each corner toward the center, leaving
                    // the middle open. The first stroke starts from the path's initial point
                    // (0,0).
                    path.lineTo(30, 30);
                    path.moveTo(100, 0);
                    path.lineTo(70, 30);
                    path.moveTo(0, 100);
                    path.lineTo(30, 70);
                    path.moveTo(100, 100);
                    path.lineTo(70, 70);
                    strokeWidth = 15;
                    break;
                case 2: // line
                    path.lineTo(0, 200);
                    strokeWidth = 15;
                    break;
                case 3: // triangle
                    path.moveTo(50, 0);
                    path.lineTo(0, 85);
                    path.lineTo(100, 85);
                    path.close();
                    strokeWidth = 15;
                    break;
                case 4: // diamond
                    path.moveTo(50, 0);
                    path.lineTo(0, 50);
                    path.lineTo(50, 100);
                    path.lineTo(100, 50);
                    path.close();
                    strokeWidth = 10;
                    break;
                // Ten pairs of quadratic curves, each 100 units tall, bulge alternately to x=100
                // and x=0, making a wave 1000 units tall that starts at x=50 and ends at x=50.
                case 5: {// snake
                    strokeWidth = 20;
                    path.moveTo(50, 0);

                    for (int i = 0; i < 10; ++i) {
                        if (i % 2 == 0) {
                            path.quadTo(100, i * 100 + 25, 100, i * 100 + 50);
                            path.quadTo(100, i * 100 + 75, 50, i * 100 + 100);
                        } else {
                            path.quadTo(0, i * 100 + 25, 0, i * 100 + 50);
                            path.quadTo(0, i * 100 + 75, 50, i * 100 + 100);
                        }
                    }

                    break;
                }
                case 6: // dot
                    // A radius-50 ring with a thin stroke. The circle case below uses the same
                    // path with stroke 100, which covers radius 0 to 100 and so looks like a solid
                    // disc.
                    path.addCircle(50, 50, 50, Path.Direction.CW);
                    strokeWidth = 15;
                    break;
                case 7: // circle
                    path.addCircle(50, 50, 50, Path.Direction.CW);
                    strokeWidth = 100;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Number of particles generated on the random path; preset data ignores it.
     */
    public int count;

    public long seed;
    /**
     * When non-null, it replaces random generation; see the preset constructor for the layout of
     * its values.
     */
    public float[] presetData;

    public int alpha;
    /**
     * Particles are painted at alpha * alphaScale, so full alpha 255 gives paint alpha 38.
     */
    public float alphaScale;

    /**
     * Drawable-wide progress, where 0 puts particles at their trail start and 1 at their trail
     * end.
     */
    public float xProgress;
    public float yProgress;

    /**
     * Trail length as a fraction of the bounds size, further scaled per particle.
     */
    public float spread;

    /**
     * A value of -1 or lower falls through to the Drawable default in the getters.
     */
    public int intrinsicWidth;
    public int intrinsicHeight;

    /**
     * The bitmap is only weakly held, so it may be collected, and draw then falls back to
     * per-particle drawing.
     */
    public WeakReference<Bitmap> cachedBitmap;

    public ArrayList<Particle> particles;
    public Paint paint;

    public ConfettiDrawable() {
        this(20, 1234567890, 0.2f);
    }

    public ConfettiDrawable(int count, long seed, float spread) {
        this(count, seed, spread, 0.0f, 0.0f);
    }

    public ConfettiDrawable(int count, long seed, float spread, float xProgress, float yProgress) {
        this.count = 20;
        this.seed = 0;
        this.alpha = 255;
        this.alphaScale = 0.15f;
        this.spread = 0.0f;
        this.intrinsicWidth = -1;
        this.intrinsicHeight = -1;

        this.particles = new ArrayList<>();

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);

        // A seed of 0 is replaced by a random long, so each such drawable gets its own layout that
        // then stays the same across bounds changes.
        this.seed = (seed == 0) ? SharedRandom.RANDOM.nextLong() : seed;
        this.count = count;
        this.spread = spread;

        this.xProgress = xProgress;
        this.yProgress = yProgress;
    }

    // preset data: six values per particle (type, scale, x, y, color index, rotation)
    public ConfettiDrawable(float[] presetData) {
        this.count = 20;
        this.seed = 0;
        this.alpha = 255;
        this.alphaScale = 0.15f;
        this.spread = 0.0f;
        this.intrinsicWidth = -1;
        this.intrinsicHeight = -1;

        this.particles = new ArrayList<>();

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);

        // spread stays 0 here, so every trail has zero length. Preset particles then sit at fixed
        // fractions of the bounds and do not move with progress.
        this.presetData = presetData;
    }

    public final Particle createParticle(Rect bounds, float density, float spread, int type, float scale, float xProgress, float yProgress, int color, float angle) {
        Particle particle = new Particle(type);
        // Example: scale 0.5 on density 2 gives (0.05 + 0.075) * 2 = 0.25 times the path's local
        // size.
        particle.scale = (0.05f + scale * 0.15f) * density;
        particle.rotation = angle;

        // Example: width 1000, spread 0.2 and scale 0.5 give trailX 100. A particle xProgress of
        // 0.5 then gives startX 0.5 * 1100 - 100 = 450 and endX 550, so drawable progress 0.5 puts
        // it at 500.
        float trailX = bounds.width() * spread * scale;
        float trailY = bounds.height() * spread * scale;

        particle.x = bounds.left + xProgress * (bounds.width() + trailX) - trailX;
        particle.y = bounds.top + yProgress * (bounds.height() + trailY) - trailY;
        particle.startX = particle.x;
        particle.startY = particle.y;
        particle.endX = particle.startX + trailX;
        particle.endY = particle.startY + trailY;

        // An index outside COLORS throws here, and the catch keeps the constructor's white color.
        try {
            particle.color = COLORS[color];
        }
        catch (Exception ignore) {
        }

        return particle;
    }

    @Override
    public void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);

        // System display density makes particle size follow the screen density rather than the
        // bounds.
        float density = Resources.getSystem().getDisplayMetrics().density;
        ArrayList<Particle> particles;

        if (presetData != null) {
            float spread = this.spread;

            particles = new ArrayList<>();

            // Each group of six values becomes one particle, so 12 values give two. Type and color
            // index are rounded from floats.
            for (int i = 0; i < presetData.length; i += 6) {
                particles.add(createParticle(
                    bounds,
                    density,
                    spread,
                    Math.round(presetData[i]),
                    presetData[i+1],
                    presetData[i+2],
                    presetData[i+3],
                    Math.round(presetData[i+4]),
                    presetData[i+5]
                ));
            }
        }
        else {
            int count = this.count;
            long seed = this.seed;

            float spread = this.spread;
            float scale, angle, xProgress, yProgress;
            int type, colorType;

            // A fixed seed recreates the same layout on every bounds change.
            Random r = (seed == 0) ? SharedRandom.RANDOM : new Random(seed);

            particles = new ArrayList<>();

            for (int i = 0; i < count; ++i) {
                // generating random properties for a single particle
                type = (int) (8 * r.nextFloat());

                if (type >= 8) type = 7;

                scale = r.nextFloat();

                xProgress = r.nextFloat();
                yProgress = r.nextFloat();

                colorType = (int) (COLORS.length * r.nextFloat());

                if (colorType >= COLORS.length) colorType = COLORS.length - 1;

                // Random particles always get rotation 0; only preset data sets a rotation.
                particles.add(createParticle(bounds, density, spread, type, scale, xProgress, yProgress, colorType, 0));
            }
        }

        // The same list instance is refilled instead of being replaced.
        this.particles.clear();
        this.particles.addAll(particles);

        // New particles start at their trail start, so the current progress is reapplied to place
        // them.
        setXProgress(xProgress);
        setYProgress(yProgress);

        // The bitmap holds particle positions as of this bounds change. Later progress changes are
        // only shown when draw takes the per-particle path.
        if (presetData != null && bounds.width() > 0 && bounds.height() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(bounds.width(), bounds.height(), Bitmap.Config.ARGB_8888);
            cachedBitmap = new WeakReference<>(bitmap);

            Canvas canvas = new Canvas(bitmap);
            // Clears the new bitmap to fully transparent before particles are stroked onto it.
            canvas.drawARGB(0, 0, 0, 0);

            for (Particle particle : this.particles) {
                drawParticle(canvas, particle);
            }
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return (intrinsicWidth > 0) ? intrinsicWidth : super.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return (intrinsicHeight > 0) ? intrinsicHeight : super.getIntrinsicHeight();
    }

    public void setXProgress(float progress) {
        xProgress = progress;

        for (Particle particle : particles) {
            particle.x = (particle.endX - particle.startX) * progress + particle.startX;
        }

        invalidateSelf();
    }

    public void setYProgress(float progress) {
        yProgress = progress;

        for (Particle particle : particles) {
            particle.y = (particle.endY - particle.startY) * progress + particle.startY;
        }

        invalidateSelf();
    }

    public final void drawParticle(Canvas canvas, Particle particle) {
        // Fully transparent skips drawing, which also avoids the save and restore.
        if (alpha == 0) return;

        int saved = canvas.save();

        canvas.translate(particle.x, particle.y);
        canvas.scale(particle.scale, particle.scale);
        // Translate, then scale, then rotate, so the shape rotates about its own local origin, and
        // the stroke width is scaled along with the path.
        canvas.rotate(particle.rotation);

        paint.setColor(particle.color);
        paint.setStrokeWidth(particle.strokeWidth);
        paint.setAlpha((int) (alpha * alphaScale));
        canvas.drawPath(particle.path, paint);

        canvas.restoreToCount(saved);
    }

    @Override
    public void draw(Canvas canvas) {
        // The bitmap already has the alpha and filter baked in from when it was rendered, so it is
        // only used at full alpha with no color filter. Anything else redraws each particle with
        // the current paint.
        if (cachedBitmap != null && cachedBitmap.get() != null && alpha == 255 && paint.getColorFilter() == null) {
            canvas.drawBitmap(cachedBitmap.get(), 0f, 0f, null);
        }
        else {
            for (Particle particle : particles) {
                drawParticle(canvas, particle);
            }
        }
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    @Override
    public int getAlpha() {
        return alpha;
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }
}
