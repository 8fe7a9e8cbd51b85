/*
 * Draws a ring gauge as a 240-degree arc that starts at 150 degrees. It paints a full-length
 * track, then a secondary and a primary progress arc, then a small circle for each dot. Dots sit
 * at a fraction along the sweep; addDot keeps them sorted and reruns layoutArcGroups, which
 * spreads overlapping dots apart and stores each one's resulting centre in Dot.start for
 * getDotPosition. Dot widths and both gradient shaders depend on the arc radius, so they only take
 * real values once onBoundsChange has set arcBounds.
 */
package app.widget;

import android.animation.AnimatorSet;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import app.math.MathUtils;

public class MaterialProgressDrawable extends Drawable {
    public AnimatorSet animator;
    public int animationDuration = 600;
    public RectF arcBounds;
    /**
     * Fraction of the sweep the primary arc covers, where 1 fills all 240 degrees; NaN or a value
     * of zero or less draws no primary arc.
     */
    public float startProgress;
    public Paint dotPaint;
    public ArrayList<Dot> dots;
    /**
     * Same for the secondary arc, which is drawn first and so sits under the primary one.
     */
    public float endProgress;
    public Paint primaryPaint;
    public Paint secondaryPaint;
    public float strokeSize;
    /**
     * Six times strokeSize; it is the stroke of every arc, the gap between the ring and the bounds
     * edge, and, divided by three, the dot radius.
     */
    public float strokeWidth;
    public Paint trackPaint;

    /**
     * Interval [start, end] on the sweep, in the same 0-to-1 fractions as Dot.angle, that one or
     * more dots fill side by side, each taking 2 * size of it.
     */
    public static class ArcGroup {
        public ArrayList<Dot> dots;
        public float end;
        public float start;

        /**
         * Starts as width 2 * size centred on the angle; an angle below 0 or above 1 is pulled to
         * centre on 0 or 1. Example: angle 1.2 with size 0.05 gives start 0.95, end 1.05 and
         * dot.start 1.0.
         */
        public ArcGroup(Dot dot) {
            ArrayList<Dot> groupDots = new ArrayList<>();
            this.dots = groupDots;
            groupDots.add(dot);
            float lower = dot.angle - dot.size;
            this.start = lower;
            this.end = dot.angle + dot.size;
            if (lower + dot.size < 0.0f) {
                this.start = -dot.size;
                this.end = this.start + (dot.size * 2.0f);
            }
            if (this.end - dot.size > 1.0f) {
                this.start = 1.0f - dot.size;
                this.end = 1.0f + dot.size;
            }
            dot.start = this.start + dot.size;
        }

        /**
         * Collapses a run of overlapping groups into one whose dots sit edge to edge, centred on
         * the value MathUtils.midpoint computes from the run's lowest start and highest end.
         */
        public ArcGroup(ArrayList<ArcGroup> groups) {
            this.dots = new ArrayList<>();

            float low = groups.get(0).start;
            float high = groups.get(0).end;
            float totalWidth = 0.0f;
            Iterator<ArcGroup> it = groups.iterator();
            while (it.hasNext()) {
                ArcGroup group = it.next();
                this.dots.addAll(group.dots);
                if (group.start < low) {
                    low = group.start;
                }
                if (group.end > high) {
                    high = group.end;
                }
                // Widths are summed rather than unioned, so the merged group is wider than the
                // span it replaces and can reach its neighbours.
                totalWidth += group.end - group.start;
            }
            float middle = MathUtils.midpoint(high, low, 2.0f, low);
            this.start = middle - (totalWidth / 2.0f);
            this.end = middle + (totalWidth / 2.0f);
            float firstWidth = groups.get(0).end - groups.get(0).start;
            float lastWidth = groups.get(groups.size() - 1).end - groups.get(groups.size() - 1).start;
            // These clamps shift the whole run without changing its width, keeping the first
            // group's middle at or above 0 and the last group's middle at or below 1.
            if (this.start + (firstWidth / 2.0f) < 0.0f) {
                this.start = (-firstWidth) / 2.0f;
                this.end = this.start + totalWidth;
            }
            if (this.end - (lastWidth / 2.0f) > 1.0f) {
                this.start = 1.0f - (totalWidth - (lastWidth / 2.0f));
                this.end = (lastWidth / 2.0f) + 1.0f;
            }
            // Lays dots out from start in list order. Example: start 0.4 and two dots of size 0.05
            // give centres 0.45 and 0.55.
            float position = this.start;
            Iterator<Dot> dotIterator = this.dots.iterator();
            while (dotIterator.hasNext()) {
                Dot dot = dotIterator.next();
                dot.start = dot.size + position;
                position += dot.size * 2.0f;
            }
        }
    }

    /**
     * Returns null for an unknown id; otherwise maps the laid-out start to 150 + 240 * start
     * degrees, so start 0.5 gives 270, the top of the ring.
     */
    public PointF getDotPosition(int id) {
        Dot dot = findDotById(id);
        if (dot != null) {
            float degrees = ((dot.start * 240.0f) + 150.0f) % 360.0f;
            PointF pointF = new PointF();
            computeDotPosition(degrees, pointF);
            return pointF;
        }
        return null;
    }

    /**
     * With duplicate ids, the dot that comes first in angle order wins.
     */
    public final Dot findDotById(int id) {
        Iterator<Dot> it = this.dots.iterator();
        while (it.hasNext()) {
            Dot next = it.next();
            if (next.id == id) {
                return next;
            }
        }
        return null;
    }

    /**
     * angle is the requested position as a fraction of the sweep, start the centre after layout,
     * progress the length passed to addDot, and size half the dot's width in sweep fractions.
     */
    public static class Dot {
        public int id;
        public float angle;
        public float start;
        public float progress;
        public float size;

        public Dot(int id, float angle, float progress, float size) {
            this.id = id;
            this.angle = angle;
            this.start = angle;
            this.progress = progress;
            this.size = size;
        }
    }

    public MaterialProgressDrawable(float strokeSize) {
        this.strokeSize = strokeSize;
        this.arcBounds = new RectF();
        this.dots = new ArrayList<>();
        this.strokeWidth = this.strokeSize * 6.0f;
        this.startProgress = 0.0f;
        this.endProgress = 0.0f;
        this.trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.trackPaint.setStyle(Paint.Style.STROKE);
        this.trackPaint.setColor(-1973791);
        this.trackPaint.setStrokeWidth(this.strokeWidth);
        this.trackPaint.setStrokeCap(Paint.Cap.ROUND);
        this.dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.dotPaint.setStyle(Paint.Style.FILL);
        this.dotPaint.setColor(Color.WHITE);
        this.primaryPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.primaryPaint.setStyle(Paint.Style.STROKE);
        this.primaryPaint.setColor(-12663868);
        this.primaryPaint.setStrokeWidth(this.strokeWidth);
        this.primaryPaint.setStrokeCap(Paint.Cap.ROUND);
        this.secondaryPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.secondaryPaint.setStyle(Paint.Style.STROKE);
        this.secondaryPaint.setColor(-551908);
        this.secondaryPaint.setStrokeWidth(this.strokeWidth);
        this.secondaryPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * Before the first onBoundsChange the radius is 0, so size stays 0 until bounds arrive. The
     * sort has to come first because layoutArcGroups only compares neighbours.
     */
    public void addDot(int id, float angle, float progress) {
        this.dots.add(new Dot(id, angle, progress, normalizeDotValue(progress)));
        sortDotsByAngle(this.dots);
        layoutArcGroups();
    }

    // Merges neighbouring dot groups whose arcs overlap until no merge happens in a pass.
    public final void layoutArcGroups() {
        // The group list is local; the layout's lasting effect is the start value the ArcGroup
        // constructors write into each dot.
        ArrayList<ArcGroup> groups = new ArrayList<>();
        for (int index = 0; index < this.dots.size(); index++) {
            Dot dot = this.dots.get(index);
            groups.add(new ArcGroup(dot));
        }
        if (groups.isEmpty()) {
            return;
        }
        boolean merged;
        do {
            ArrayList<ArcGroup> overlapping = new ArrayList<>();
            ArrayList<ArcGroup> result = new ArrayList<>();
            int index = 0;
            merged = false;
            // A pass collects runs of consecutive overlapping pairs and merges each run when it
            // ends. Each merging pass leaves fewer groups, so the loop ends. Example: A, B and C,
            // where only A and B overlap, become merge(A, B) and C.
            while (index < groups.size() - 1) {
                ArcGroup current = groups.get(index);
                index++;
                ArcGroup next = groups.get(index);
                if (current.end > next.start) {
                    if (!overlapping.contains(current)) {
                        overlapping.add(current);
                    }
                    if (!overlapping.contains(next)) {
                        overlapping.add(next);
                    }
                } else if (!overlapping.isEmpty()) {
                    result.add(new ArcGroup(overlapping));
                    overlapping.clear();
                    merged = true;
                } else {
                    // current is added alone only when it overlapped neither neighbour; a current
                    // that closed a run is already in the merged group.
                    result.add(current);
                }
            }
            if (!overlapping.isEmpty()) {
                result.add(new ArcGroup(overlapping));
                merged = true;
            } else {
                result.add(groups.get(groups.size() - 1));
            }
            groups.clear();
            groups.addAll(result);
        } while (merged && !groups.isEmpty());
    }

    /**
     * Rotating by 90 degrees puts the gradient seam at the bottom of the ring, inside the gap the
     * arc leaves. The end colours are pushed a sixth past the inputs, so the visible arc, spanning
     * gradient fractions 1/6 to 5/6, runs from about 1/18 to 17/18 of the way between startColor
     * and endColor.
     */
    public final Shader createSweepShader(int startColor, int endColor) {
        Matrix matrix = new Matrix();
        matrix.setRotate(90.0f, this.arcBounds.centerX(), this.arcBounds.centerY());
        SweepGradient sweepGradient = new SweepGradient(this.arcBounds.centerX(), this.arcBounds.centerY(), interpolateColor(-0.16666666f, startColor, endColor), interpolateColor(1.1666666f, startColor, endColor));
        sweepGradient.setLocalMatrix(matrix);
        return sweepGradient;
    }

    // Interpolates each ARGB channel separately between the two colors.
    public final int interpolateColor(float fraction, int startColor, int endColor) {
        int alpha = (startColor >> 24) & 255;
        int red = (startColor >> 16) & 255;
        int green = (startColor >> 8) & 255;
        int blue = startColor & 255;
        // Fraction 0 yields startColor and 1 yields endColor; 0.5 between red channels 0 and 200
        // gives red 100.
        return (alpha + (int) ((((endColor >> 24) & 255) - alpha) * fraction)) << 24
                | (red + (int) ((((endColor >> 16) & 255) - red) * fraction)) << 16
                | (green + (int) ((((endColor >> 8) & 255) - green) * fraction)) << 8
                | (blue + (int) (fraction * ((endColor & 255) - blue)));
    }

    public final void computeDotPosition(float degrees, PointF pointF) {
        float centerX = this.arcBounds.left + (this.arcBounds.width() / 2.0f);
        float centerY = this.arcBounds.top + (this.arcBounds.height() / 2.0f);
        // Width alone serves as the radius because onBoundsChange keeps arcBounds square. Angles
        // follow Canvas arcs, growing clockwise from the right, so 90 lands at bottom centre.
        float radius = this.arcBounds.width() / 2.0f;
        float radians = (float) Math.toRadians(degrees % 360.0f);
        double cos = Math.cos(radians);
        double sin = Math.sin(radians);
        pointF.set((float) (cos * radius + centerX), (float) (sin * radius + centerY));
    }

    @Override // android.graphics.drawable.Drawable
    public void onBoundsChange(Rect rect) {
        super.onBoundsChange(rect);
        // Example: a 200 x 100 rect with strokeWidth 12 gives radius 38 and arcBounds (62, 12,
        // 138, 88), measured from the rect's size, not its left and top.
        float radius = (Math.min(rect.width(), rect.height()) / 2.0f) - this.strokeWidth;
        float centerX = rect.width() / 2.0f;
        float centerY = rect.height() / 2.0f;
        this.arcBounds.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
        Iterator<Dot> it = this.dots.iterator();
        while (it.hasNext()) {
            Dot next = it.next();
            next.size = normalizeDotValue(next.progress);
        }
        layoutArcGroups();
        // Shaders are rebuilt here because their centre moves with arcBounds.
        this.primaryPaint.setShader(createSweepShader(-12663611, -7213624));
        this.secondaryPaint.setShader(createSweepShader(-409788, -1160356));
    }

    // Converts a length on the arc into a fraction of the 240 degree sweep.
    public final float normalizeDotValue(float length) {
        float radius = this.arcBounds.width() / 2.0f;
        if (radius > 0.0f) {
            // The divisor is two thirds of the circumference. Example: radius 50 gives about
            // 209.4, so a length of 20 becomes about 0.0955.
            return length / ((float) (radius * 6.283185307179586d * (double) 0.6666667f));
        }
        return 0.0f;
    }

    public final void sortDotsByAngle(ArrayList<Dot> list) {
        Collections.sort(list, new Comparator<Dot>() {
            @Override
            public int compare(Dot first, Dot second) {
                // Collections.sort is stable, so dots with equal angles keep their insertion
                // order.
                return Float.compare(first.angle, second.angle);
            }
        });
    }

    @Override // android.graphics.drawable.Drawable
    public void draw(Canvas canvas) {
        float endSweep;
        float startSweep;
        if (Float.isNaN(this.endProgress)) {
            endSweep = Float.NaN;
        } else {
            endSweep = this.endProgress * 240.0f;
        }
        if (Float.isNaN(this.startProgress)) {
            startSweep = Float.NaN;
        } else {
            startSweep = this.startProgress * 240.0f;
        }
        // Drawing order is track, secondary, primary, so later arcs paint over earlier ones.
        // Example: endProgress 0.5 sweeps 120 degrees from 150.
        canvas.drawArc(this.arcBounds, 150.0f, 240.0f, false, this.trackPaint);
        if (!Float.isNaN(endSweep) && endSweep > 0.0f) {
            canvas.drawArc(this.arcBounds, 150.0f, endSweep, false, this.secondaryPaint);
        }
        if (!Float.isNaN(startSweep) && startSweep > 0.0f) {
            canvas.drawArc(this.arcBounds, 150.0f, startSweep, false, this.primaryPaint);
        }
        Iterator<Dot> it = this.dots.iterator();
        while (it.hasNext()) {
            Dot next = it.next();
            PointF pointF = new PointF();
            // Dots are drawn at their requested angle, not at the laid-out start.
            computeDotPosition(((next.angle * 240.0f) + 150.0f) % 360.0f, pointF);
            canvas.drawCircle(pointF.x, pointF.y, this.strokeWidth / 3.0f, this.dotPaint);
        }
    }

    @Override // android.graphics.drawable.Drawable
    public int getOpacity() {
        // Only the ring and dots are painted, and the rest of the bounds stays clear.
        return PixelFormat.TRANSLUCENT;
    }

    @Override // android.graphics.drawable.Drawable
    public void setAlpha(int alpha) {
        this.trackPaint.setAlpha(alpha);
        this.secondaryPaint.setAlpha(alpha);
        this.primaryPaint.setAlpha(alpha);
        this.dotPaint.setAlpha(alpha);
    }

    @Override // android.graphics.drawable.Drawable
    public void setColorFilter(ColorFilter colorFilter) {
        // The filter goes to the track and both progress paints.
        this.trackPaint.setColorFilter(colorFilter);
        this.secondaryPaint.setColorFilter(colorFilter);
        this.primaryPaint.setColorFilter(colorFilter);
    }
}
