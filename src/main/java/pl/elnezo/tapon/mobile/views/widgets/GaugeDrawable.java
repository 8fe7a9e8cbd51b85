/*
 * Draws a 300-degree ring gauge as an Android Drawable, with tick marks, a min/max/mid value scale
 * and three centred text lines, and animates its progress arc. The constructor clamps the values
 * and calls setupAnimators, which derives sweepAngle, the five scale labels and the animator sets
 * from the value range and scale mode. onBoundsChange then sizes the stroke widths and the square
 * arcBounds that draw uses for all geometry. start and stop run the sweep animation, guarded by
 * the running flag, and every step of it passes through SWEEP_ANGLE_PROPERTY, which redraws the
 * drawable.
 */
package pl.elnezo.tapon.mobile.views.widgets;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.util.Property;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import app.screens.AnimatorUtil;
import app.widget.CancelOnEndListener;
import app.widget.StopOnEndListener;

public class GaugeDrawable extends Drawable implements Animatable {

    public static final Interpolator LINEAR_INTERPOLATOR = new LinearInterpolator();

    /**
     * Animated property for sweepAngle, so ObjectAnimator can drive the arc without reflection.
     */
    public static final Property<GaugeDrawable, Float> SWEEP_ANGLE_PROPERTY = new Property<GaugeDrawable, Float>(Float.class, "sweepAngle") {
        @Override
        public Float get(GaugeDrawable gaugeDrawable) {
            return gaugeDrawable.sweepAngle;
        }

        @Override
        public void set(GaugeDrawable gaugeDrawable, Float value) {
            // Invalidating on every set makes each animation frame trigger a new draw call.
            gaugeDrawable.sweepAngle = value;
            gaugeDrawable.invalidateSelf();
        }
    };

    /**
     * ringBounds is the drawable bounds inset by half a stroke; arcBounds is the smaller square
     * inside it that draw uses for all geometry.
     */
    public final RectF ringBounds = new RectF();
    public final RectF arcBounds = new RectF();

    public Paint progressPaint;
    public Paint trackPaint;
    public Paint glowPaint;
    public Paint tickPaint;
    public Paint labelPaint;
    public Paint titlePaint;
    public Paint valuePaint;
    public Paint unitPaint;

    public String title = "Status Standard";
    public String value = "12 520";
    public String unit = "tapów";

    public int minValue;
    public int maxValue;
    public int currentValue;

    public float sweepAngle;
    public GaugeScale scale;

    public String bottomLeftLabel;
    public String bottomRightLabel;
    public String leftLabel;
    public String topLabel;
    public String rightLabel;

    /**
     * Recomputed in onBoundsChange as ceil(2% of strokeWidth), and at least 1.
     */
    public float strokeUnit = 1;           // Default paint stroke (1px) unit.

    /**
     * Used only until onBoundsChange replaces it with 6% of the smaller bounds side.
     */
    public float strokeWidth = 24;            // Default stroke width over the entire control (actual px).

    /**
     * 12 dp converted to pixels with the system display density.
     */
    public float textSize = 12 * Resources.getSystem().getDisplayMetrics().density;
    public int animationDuration = 600;

    public AnimatorSet sweepAnimator;
    public AnimatorSet resetAnimator;

    public boolean running;

    public enum GaugeScale {
        LINEAR,
        LIN_LOG
    }

    public GaugeDrawable(
            int trackColor,
            int progressColor,
            int labelColor,
            int minValue,
            int maxValue,
            int currentValue,
            GaugeScale scale) {

        this.minValue = minValue;
        // A max below min becomes min + 1, so min 10 and max 5 give a range of 10 to 11.
        this.maxValue = maxValue < minValue ? minValue +1 : maxValue;
        this.currentValue = Math.min(Math.max(minValue, currentValue), this.maxValue);

        this.scale = scale;
        // Runs before the paints are built; it sets only sweepAngle, the labels and the animators.
        this.setupAnimators();

        // Initialize paint for the progress meter.
        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setColor(progressColor);
        progressPaint.setStrokeCap(Paint.Cap.BUTT);

        // Initialize paint for the background track.
        trackPaint = new Paint();
        trackPaint.setAntiAlias(true);
        trackPaint.setStyle(Style.STROKE);
        // The track is half a unit thinner than the progress stroke, so a progress arc drawn over
        // it covers it fully.
        trackPaint.setStrokeWidth(strokeWidth - strokeUnit/2);
        trackPaint.setColor(trackColor);
        trackPaint.setStrokeCap(Paint.Cap.BUTT);

        glowPaint = new Paint();
        glowPaint.setAntiAlias(true);
        glowPaint.setStyle(Style.STROKE);
        // The glow is two units wider than the track, so it shows as a thin rim on both sides of
        // it.
        glowPaint.setStrokeWidth(strokeWidth + (strokeUnit * 2));
        glowPaint.setColor(labelColor);
        glowPaint.setStrokeCap(Paint.Cap.BUTT);

        tickPaint = new Paint();
        tickPaint.setAntiAlias(true);
        tickPaint.setStyle(Style.STROKE);
        tickPaint.setStrokeWidth(strokeUnit);
        tickPaint.setColor(labelColor);

        labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        labelPaint.setStyle(Style.FILL_AND_STROKE);
        // Text sizes are scaled from textSize and rounded up to whole pixels.
        labelPaint.setTextSize((int) Math.ceil(textSize * 1.0f));
        labelPaint.setColor(labelColor);

        titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        titlePaint.setStyle(Style.FILL_AND_STROKE);
        titlePaint.setTextSize((int) Math.ceil(textSize * 0.9f));
        titlePaint.setColor(labelColor);
        titlePaint.setTextAlign(Paint.Align.CENTER);

        valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        valuePaint.setStyle(Style.FILL_AND_STROKE);
        valuePaint.setTextSize((int) Math.ceil(textSize * 2.0f));
        valuePaint.setColor(labelColor);
        valuePaint.setTextAlign(Paint.Align.CENTER);

        unitPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        unitPaint.setStyle(Style.FILL_AND_STROKE);
        unitPaint.setTextSize((int) Math.ceil(textSize * 1.2f));
        unitPaint.setColor(labelColor);
        unitPaint.setTextAlign(Paint.Align.CENTER);

    }

    /**
     * Maps currentValue to an angle out of 300 degrees, formats the scale labels and builds both
     * animator sets; it must run again after the value or range changes.
     */
    public final void setupAnimators() {

        double ratio = 0;

        switch (scale) {
            case LINEAR:
                // Example: min 0, max 20000, current 12520 gives a ratio of 0.626 and a sweepAngle
                // of 187 after truncation.
                ratio = ((double)(currentValue - minValue) / (double)(maxValue - minValue));
                break;

            case LIN_LOG:

                ratio = ((double)(currentValue - minValue) / (double)(maxValue - minValue));

                // Past 79% of the gauge, the rest of the range up to Integer.MAX_VALUE fills the remaining arc.
                if (ratio > 0.79f) {
                    // Above the 0.79 ratio, the offset from min is divided by the distance from
                    // min to Integer.MAX_VALUE, which adds only a small fraction to 0.79.
                    ratio = (double)(currentValue - minValue) * (1f - 0.79f) / (double)(Integer.MAX_VALUE - minValue) + 0.79f;
                }
                break;
        }

        sweepAngle = (int) (ratio * 300.0);

        // The five label factors match the tick geometry: 0 and 1 are the arc ends, 0.5 is the
        // top, and 0.21 and 0.79 are the left and right sides. For 0 to 20000 on LINEAR they read
        // 0, 4.2K, 10K, 15.8K and 20K.
        bottomLeftLabel = formatValue(interpolateValue(0f));
        bottomRightLabel = formatValue(interpolateValue(1f));
        leftLabel = formatValue(interpolateValue(.21f));
        topLabel = this.formatValue(interpolateValue(.5f));
        rightLabel = this.formatValue(interpolateValue(.79f));

        final float progress = sweepAngle;

        // Build the progress meter animators.
        int sweepReturnDuration = (int) (animationDuration * progress / 300f);
        // Given a single value, the animator starts from whatever sweepAngle holds when it runs,
        // which here is the already set progress angle.
        ObjectAnimator setToZero = ObjectAnimator.ofFloat(this, SWEEP_ANGLE_PROPERTY, 0);
        setToZero.setDuration(sweepReturnDuration);

        ObjectAnimator sweepToFull = ObjectAnimator.ofFloat(this, SWEEP_ANGLE_PROPERTY, 300f);
        sweepToFull.setDuration(animationDuration);

        // The final leg runs back from 300 degrees to progress: 600 ms times (1 - 187/300) gives
        // 226 ms.
        int sweepAroundDuration = (int) (animationDuration * (1 - (progress / 300f)));
        ObjectAnimator sweepToActual = ObjectAnimator.ofFloat(this, SWEEP_ANGLE_PROPERTY, progress);
        sweepAnimator = AnimatorUtil.withDuration(sweepToActual, sweepAroundDuration);

        // The order is: collapse to zero, sweep to the full 300 degrees, then settle on the real
        // value.
        sweepAnimator.playSequentially(setToZero, sweepToFull, sweepToActual);
        sweepAnimator.setInterpolator(LINEAR_INTERPOLATOR);
        sweepAnimator.addListener(new StopOnEndListener(this));

        // Build the return to progress meter animators.
        int returnDuration = (int) (animationDuration * (progress / 300f));
        // Animates explicitly from 0 up to the progress angle.
        ObjectAnimator sweepToReturn = ObjectAnimator.ofFloat(this, SWEEP_ANGLE_PROPERTY, 0, progress);
        resetAnimator = AnimatorUtil.withDuration(sweepToReturn, returnDuration);

        resetAnimator.playSequentially(sweepToReturn);
        resetAnimator.setInterpolator(LINEAR_INTERPOLATOR);
        resetAnimator.addListener(new CancelOnEndListener(this));
    }

    /**
     * Converts a position along the arc (0 to 1) into a scale value for the labels.
     */
    public final int interpolateValue(float factor) {

        switch (this.scale) {
            case LINEAR:
                return (int)((this.maxValue - this.minValue) * factor + this.minValue);

            case LIN_LOG:

                if (factor > 0.79f) {
                    // Past 0.79, LIN_LOG labels jump toward Integer.MAX_VALUE, matching the
                    // compressed final part of the arc.
                    return (int)(0.79f * this.maxValue + factor * (Integer.MAX_VALUE - this.maxValue));
                }

                return (int)((this.maxValue - this.minValue) * factor + this.minValue);

        }

        return 0;
    }

    /**
     * Picks a suffix from the decimal digit count, with values below 1 treated as 1 for the
     * logarithm. Example: 12520 has log 4, becomes 1252, rounds to 125 tenths and prints "12.5K".
     */
    public final String formatValue(int value) {

        int valX = value >= 1 ? value : 1;

        switch((int)Math.log10(valX)) {

            case 0:
            case 1:
                // Values under 100, including negative values, are printed unchanged.
                return String.valueOf(value);

            case 2:
            case 3:
            case 4:
                return this.formatRounded(value/10) + "K";

            case 5:
            case 6:
            case 7:
                // Example: 1234567 divided by 10000 is 123, which rounds to 12 tenths and prints
                // "1.2M".
                return this.formatRounded(value/10000) + "M";

            default:
                // Values of 100,000,000 and above are shown as the infinity sign.
                return "\u221e";
        }

    }

    /**
     * Drops the last digit, rounding up only when that digit is above 5. So 1257 becomes 126,
     * while 1255 and 1252 both become 125.
     */
    public final String formatRounded(int value) {

        int tens = value % 10;

        float t = value / 10.0f;

        int n = 0;

        if (tens > 5) {
            n = (int)Math.ceil(t);
        } else {
            n = (int)Math.floor(t);
        }

        return formatTenths(n);
    }

    /**
     * Reads the value as tenths: 120 gives "12", while 125 gives "12.5" through float division.
     */
    public final String formatTenths(int value) {

        if (value % 10 == 0) {
            return String.valueOf(value / 10);
        }

        float v = value / 10.0f;

        return String.valueOf(v);
    }

    @Override
    public void draw(Canvas canvas) {

        float cX = this.arcBounds.width()/2f;
        float cY = this.arcBounds.height()/2f;

        float sw = this.strokeWidth;

        for (int i = 1; i < 34; i++) {

            // Steps of 300/34 degrees from -60 give 33 inner ticks between the two end ticks. Tick
            // 17 lands at 90 degrees, which is the top of the arc.
            float a = -60f + (i*8.823529f);
            int state = canvas.save();

            float startX = 0;
            float endX = 0;

            // Every tenth tick (7, 17, 27) is drawn longer.
            if (i==7 || i==17 || i==27) {
                startX = this.arcBounds.left + (sw / 2f);
                endX = this.arcBounds.left - (sw*1.5f);
            } else {
                startX = this.arcBounds.left+(sw/2f);
                endX = this.arcBounds.left - sw;
            }

            canvas.rotate(a, this.arcBounds.left + cX, this.arcBounds.top + cY);

            canvas.drawLine(
                    startX,
                    this.arcBounds.top + cY,
                    endX,
                    this.arcBounds.top + cY,
                    this.tickPaint
            );

            canvas.restoreToCount(state);

        }

        // Canvas angles run clockwise from 3 o'clock, so the arc starts at 120 (lower left) and
        // ends at 420 (lower right). The drawing order puts progress over the track and the track
        // over the glow.
        canvas.drawArc(this.arcBounds, 120f, 300f, false, glowPaint);
        canvas.drawArc(this.arcBounds, 120f, 300f, false, trackPaint);

        // Draw progress
        if (this.sweepAngle > 0) {
            canvas.drawArc(this.arcBounds, 120f, this.sweepAngle, false, progressPaint);
        }

        int a1Start = canvas.save();
        // Rotating the left-edge point by -60 puts this long tick at 120 degrees, the start of the
        // arc. The rotation by 240 below puts the other at 420 degrees, the end.
        canvas.rotate(-60f, this.arcBounds.left + cX, this.arcBounds.top + cY);

        canvas.drawLine(
                this.arcBounds.left + (sw/2f),
                this.arcBounds.top + cY,
                this.arcBounds.left-(sw*1.5f),
                this.arcBounds.top + cY,
                this.tickPaint
        );

        canvas.restoreToCount(a1Start);

        int a2Start = canvas.save();
        canvas.rotate(240f, this.arcBounds.left + cX, this.arcBounds.top + cY);

        canvas.drawLine(
                this.arcBounds.left + (sw/2f),
                this.arcBounds.top + cY,
                this.arcBounds.left-(sw*1.5f),
                this.arcBounds.top + cY,
                this.tickPaint
        );

        canvas.restoreToCount(a2Start);

        // Label alignment changes per label: bottom and top labels are centred, the left label
        // ends at its x position and the right label starts at its x position, which keeps each
        // one clear of the ring.
        labelPaint.setTextAlign(Align.CENTER);
        canvas.drawText(bottomLeftLabel, this.arcBounds.left + (cX/3f), this.arcBounds.bottom + (sw*1.5f), labelPaint);
        canvas.drawText(bottomRightLabel, this.arcBounds.right - (cX/3f), this.arcBounds.bottom + (sw*1.5f), labelPaint);
        canvas.drawText(topLabel, this.arcBounds.left + cX, this.arcBounds.top - (sw*1.5f) - 4, labelPaint);

        labelPaint.setTextAlign(Align.RIGHT);
        canvas.drawText(leftLabel, this.arcBounds.left - (sw*1.5f) - 4, this.arcBounds.top + cY, labelPaint);

        labelPaint.setTextAlign(Align.LEFT);
        canvas.drawText(rightLabel, this.arcBounds.right + (sw*1.5f) + 4, this.arcBounds.top + cY, labelPaint);

        // The title sits a quarter of the arc height above the centre, the value at the centre,
        // and the unit an eighth of the arc height below it.
        canvas.drawText(title, this.arcBounds.left + cX, this.arcBounds.top + cY - cY/2f + sw/2f, titlePaint);
        canvas.drawText(value, this.arcBounds.left + cX, this.arcBounds.top + cY + sw/2f, valuePaint);
        canvas.drawText(unit, this.arcBounds.left + cX, this.arcBounds.top + cY + cY/4f + sw/2f, unitPaint);
        }

    @Override
    public void setAlpha(int alpha) {
        // Only the progress and track paints follow the alpha; the glow, tick and text paints keep
        // their own.
        progressPaint.setAlpha(alpha);
        trackPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        progressPaint.setColorFilter(colorFilter);
        trackPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);

        // Example: 400x400 bounds give a 24 px stroke and a 1 px unit (ceil of 0.48). The ring is
        // inset by 12.5 px to 375 px wide, r = min(375, 450) * 0.65 = 243.75, and the arc square
        // is 243.75 - 24 = 219.75 px on a side, centred in the ring.
        strokeWidth = Math.max(2, 0.06f * (float)Math.min(bounds.width(), bounds.height()));
        strokeUnit = (float)Math.max(1, Math.ceil(strokeWidth * .02f));

        ringBounds.left = bounds.left + (strokeWidth / 2f) + 0.5f;
        ringBounds.right = bounds.right - (strokeWidth / 2f) - 0.5f;
        ringBounds.top = bounds.top + (strokeWidth / 2f) + 0.5f;
        ringBounds.bottom = bounds.bottom - (strokeWidth / 2f) - 0.5f;

        float cX = ringBounds.width()/2f;
        float cY = ringBounds.height()/2f;

        float r = Math.min(ringBounds.width(), ringBounds.height()*1.2f)*.65f;

        float ar = r / 2f;

        arcBounds.left = ringBounds.left + cX - ar + strokeWidth/2f;
        arcBounds.right = ringBounds.left + cX + ar - strokeWidth/2f;
        arcBounds.top = ringBounds.top + cY  - ar + strokeWidth/2f;
        arcBounds.bottom = ringBounds.top + cY + ar - strokeWidth/2f;

        // The paints are given the new widths here because the constructor built them with the
        // default stroke sizes.
        progressPaint.setStrokeWidth(strokeWidth);
        trackPaint.setStrokeWidth(strokeWidth - strokeUnit/2);
        glowPaint.setStrokeWidth(strokeWidth + (strokeUnit * 2));
        tickPaint.setStrokeWidth(strokeUnit);
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void start() {
        // The running flag makes repeated start or stop calls do nothing, so the sweep is never
        // restarted or cancelled twice.
        if (running) {
            return;
        }

        running = true;
        // sweepAnimator is also given a StopOnEndListener that holds this drawable.
        sweepAnimator.start();
        invalidateSelf();
    }

    @Override
    public void stop() {
        if (!running) {
            return;
        }
        running = false;
        sweepAnimator.cancel();
        invalidateSelf();
    }
}
