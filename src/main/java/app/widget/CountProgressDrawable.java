/*
 * Draws a count badge: a circular outline with a pointed tail at its lower right, a red fill and
 * the count centred inside, capped as maxCount followed by a plus sign. onBoundsChange sizes the
 * path and stroke and caches the outline in a bitmap. rebuildAnimator builds an AnimatorSet whose
 * ObjectAnimators drive scale, angle and textScale through the three Property objects, and start
 * and stop run or cancel it. draw chooses between a static idle rendering and an animated one that
 * scales the canvas, sweeps the fill and grows the text. ProgressEndListener clears running and
 * animatorSet when the show sequence ends.
 */
package app.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.util.Property;
import android.view.animation.OvershootInterpolator;

import java.util.ArrayList;
import java.util.List;

public class CountProgressDrawable extends Drawable implements Animatable {

    public Paint strokePaint;
    public Paint fillPaint;
    public Paint textPaint;

    /**
     * Closed outline shape: a 325-degree arc plus two lines out to a tail tip and back; rebuilt by
     * updateArcPath and, during animation, by setScale.
     */
    public Path piePath = new Path();

    public AnimatorSet animatorSet;

    /**
     * Square of the badge diameter centred in the bounds and inset by half the stroke width so the
     * stroke stays inside; shared by the path and the fill wedge in draw.
     */
    public RectF arcBounds = new RectF();

    /**
     * scale shrinks the whole badge about the centre, angle is the fill sweep in degrees (360
     * meaning the full shape), and textScale sizes the count; the animators drive all three.
     */
    public float scale;
    public float angle;
    public float textScale = 0;
    public int duration;
    public int startDelay;
    public int count;
    /**
     * Counts above this are shown as the cap plus a plus sign, so 150 reads 99+.
     */
    public int maxCount = 99;

    /**
     * Only the idle branch of draw uses this; setAlpha and setColorFilter drop it.
     */
    public Bitmap cachedBitmap;

    /**
     * Diameter override; zero or less means the shorter side of the bounds.
     */
    public float fixedSize = -1;

    /**
     * Either running or finished switches draw into its animated branch.
     */
    public boolean running;
    public boolean finished;

    /**
     * 1 selects the hide sequence in rebuildAnimator; any other value selects the show sequence.
     */
    public int animationType;

    public static final OvershootInterpolator OVERSHOOT_INTERPOLATOR = new OvershootInterpolator();

    /**
     * Goes through setScale, so each animated frame also rebuilds piePath for the new scale.
     */
    public Property<CountProgressDrawable, Float> scaleProperty = new Property<CountProgressDrawable, Float>(Float.class, "scale") {

        @Override
        public Float get(CountProgressDrawable object) {
            return object.scale;
        }

        @Override
        public void set(CountProgressDrawable object, Float value) {
            object.setScale(value);
        }
    };

    /**
     * This and textScaleProperty only store the value and redraw; the path is left alone.
     */
    public Property<CountProgressDrawable, Float> angleProperty = new Property<CountProgressDrawable, Float>(Float.class, "angle") {

        @Override
        public Float get(CountProgressDrawable object) {
            return object.angle;
        }

        @Override
        public void set(CountProgressDrawable object, Float value) {
            object.angle = value;
            object.invalidateSelf();
        }
    };

    public Property<CountProgressDrawable, Float> textScaleProperty = new Property<CountProgressDrawable, Float>(Float.class, "textScale") {

        @Override
        public Float get(CountProgressDrawable object) {
            return object.textScale;
        }

        @Override
        public void set(CountProgressDrawable object, Float value) {
            object.textScale = value;
            object.invalidateSelf();
        }
    };

    public CountProgressDrawable() {
        super();
        // The bevel join keeps the tail's sharp corners from spiking past the bounds.
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(1.f);
        strokePaint.setColor(Color.WHITE);
        strokePaint.setStrokeJoin(Paint.Join.BEVEL);

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.RED);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(13.f);
        textPaint.setTextAlign(Paint.Align.CENTER);


        // The first animator is built with count 0 and the default duration of 200. Call rebuildAnimator
        // after changing count, duration, startDelay or animationType.
        count = 0;
        duration = 200;
        rebuildAnimator();
        invalidateSelf();
        // draw renders nothing while scale is 0, so starting at 1 makes the idle badge visible
        // before any animation runs.
        scale = 1;
        duration = 200;
    }

    @Override
    public void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // The path is rebuilt and the paint's stroke width matched to the inset updateArcPath used
        // before the bitmap below is rendered from them.
        updateArcPath();
        float strokeWidth = computeStrokeWidth(getDiameter());
        strokePaint.setStrokeWidth(strokeWidth);
        // The outline bitmap is recreated when it is missing or the size changes, and the old one
        // is recycled first. Empty bounds make createBitmap throw, so they are skipped.
        if (!bounds.isEmpty() && (cachedBitmap == null || cachedBitmap.getWidth() != bounds.width() || cachedBitmap.getHeight() != bounds.height())) {
            if (cachedBitmap != null) {
                cachedBitmap.recycle();
            }
            cachedBitmap = Bitmap.createBitmap(bounds.width(), bounds.height(), Bitmap.Config.ARGB_8888);
            Canvas tempCanvas = new Canvas(cachedBitmap);
            // The bitmap holds only the stroked outline, which draw blits at the bounds origin.
            tempCanvas.translate(-bounds.left, -bounds.top);
            tempCanvas.drawPath(piePath, strokePaint);
        }
    }

    @Override
    public void start() {
        // A second start while running is ignored, so the sequence is not restarted midway.
        if (running) {
            return;
        }
        running = true;
        // animatorSet must exist here; ProgressEndListener sets it to null when the show sequence
        // ends, so call rebuildAnimator before starting again.
        animatorSet.start();
        invalidateSelf();
    }

    @Override
    public void stop() {
        if (!running) {
            return;
        }
        // Cancelling an AnimatorSet also reports its end to the listeners, so the end listener
        // runs during this call.
        running = false;
        animatorSet.cancel();
        invalidateSelf();
    }

    public final void rebuildAnimator() {
        List<Animator> animators;
        // A running set is cancelled first so its animators stop writing scale, angle and
        // textScale once the new set replaces it.
        if (animatorSet != null && animatorSet.isRunning()) {
            animatorSet.cancel();
        }
        // Hide sequence: the count text shrinks, the wedge unwinds from 360 to 0, then the whole
        // badge shrinks away; with no count only the shrink runs.
        if (animationType == 1) {
            animators = new ArrayList<>();
            Animator scaleAnimation = ObjectAnimator.ofFloat(this, scaleProperty, 1, 0);
            if (count > 0) {
                Animator textAnimation = ObjectAnimator.ofFloat(this, textScaleProperty, 1, 0);
                Animator angleAnimation = ObjectAnimator.ofFloat(this, angleProperty, 360, 0);
                animators.add(textAnimation);
                animators.add(angleAnimation);
            }
            animators.add(scaleAnimation);
            animatorSet = new AnimatorSet();
            animatorSet.playSequentially(animators);
            // AnimatorSet.setDuration sets the length of each child, so with a count the sequence
            // lasts 3 × 200 = 600 ms, without one 200 ms, plus the start delay.
            animatorSet.setDuration(duration);
            animatorSet.setStartDelay(startDelay);
            animatorSet.addListener(new AnimationEndListener(this));
        } else {
            animators = new ArrayList<>();
            Animator scaleAnimation = ObjectAnimator.ofFloat(this, scaleProperty, 0, 1);
            animators.add(scaleAnimation);
            if (count > 0) {
                Animator angleAnimation = ObjectAnimator.ofFloat(this, angleProperty, 0, 360);
                Animator textAnimation = ObjectAnimator.ofFloat(this, textScaleProperty, 0, 1);
                textAnimation.setInterpolator(OVERSHOOT_INTERPOLATOR);
                animators.add(angleAnimation);
                animators.add(textAnimation);
            }
            animatorSet = new AnimatorSet();
            animatorSet.playSequentially(animators);
            animatorSet.setDuration(duration);
            animatorSet.setStartDelay(startDelay);
            animatorSet.addListener(new ProgressEndListener(this));
        }

    }

    public final void updateArcPath() {
        float diameter = getDiameter();
        Rect bounds = getBounds();
        // Integer division: a width of 41 gives 20, so odd sizes sit half a pixel towards the
        // start.
        float halfWidth = bounds.width() / 2;
        float halfHeight = bounds.height() / 2;
        float strokeWidth = computeStrokeWidth(diameter);
        // Example: bounds 0,0,40,30 with no fixedSize give diameter 30, stroke 3 and arcBounds
        // 6.5,1.5,33.5,28.5, a 27-pixel square centred horizontally.
        arcBounds.set(
                bounds.left + (halfWidth - (diameter / 2.f)) + (strokeWidth / 2.f),
                bounds.top + (halfHeight - (diameter / 2.f)) + (strokeWidth / 2.f),
                bounds.right - (halfWidth - (diameter / 2.f)) - (strokeWidth / 2.f),
                bounds.bottom - (halfHeight - (diameter / 2.f)) - (strokeWidth / 2.f)
        );
        float leftRadius = arcBounds.width() / 2;
        float topRadius = arcBounds.height() / 2;
        // Arc start at 70 degrees, measured clockwise from three o'clock, so just right of the
        // bottom; rounded up to whole pixels.
        float startX = (float) Math.ceil(bounds.left + halfWidth + leftRadius * Math.cos(70 * Math.PI / 180.0f));
        float startY = (float) Math.ceil(bounds.top + halfHeight + topRadius * Math.sin(70 * Math.PI / 180.0f));
        piePath.reset();
        piePath.moveTo(startX, startY);
        // The arc ends at 35 degrees, leaving a 35-degree gap on the lower right that the two
        // lines close through the tail tip.
        piePath.addArc(arcBounds, 70, 325);
        // Tail tip at the lower-right corner of arcBounds, one radius right of and below the
        // centre.
        piePath.lineTo(bounds.left + halfWidth + leftRadius, bounds.top + halfHeight + topRadius);
        piePath.lineTo(startX, startY);
        piePath.close();
    }

    public final float computeStrokeWidth(float diameter) {
        // ceil(diameter / 12): a 24-pixel badge gets a 2-pixel stroke, a 30-pixel one ceil(2.5) =
        // 3.
        return (float) Math.ceil(2 * diameter / 24.f);
    }

    @Override
    public void draw(Canvas canvas) {
        // Idle branch: drawn at full size whatever positive value scale holds.
        if (!running && !finished && scale > 0) {
            if (count > 0) {
                canvas.drawPath(piePath, fillPaint);
                drawCount(canvas);
            }
            // The outline goes after the fill and text so it covers the fill's edge; a missing or
            // recycled bitmap falls back to stroking the path.
            if (cachedBitmap == null || cachedBitmap.isRecycled()) {
                canvas.drawPath(piePath, strokePaint);
            } else {
                canvas.drawBitmap(cachedBitmap, getBounds().left, getBounds().top, null);
            }
        } else if (scale > 0) {
            float halfWidth = (float) getBounds().width() / 2;
            float halfHeight = (float) getBounds().height() / 2;
            int restore = canvas.save();
            canvas.scale(scale, scale, halfWidth, halfHeight);
            if (count > 0) {
                // A full sweep fills the tailed shape; a partial one is a pie wedge starting at
                // the top (270 degrees) and growing clockwise.
                if (angle == 360) {
                    canvas.drawPath(piePath, fillPaint);
                } else if (angle > 0) {
                    canvas.drawArc(arcBounds, 270, angle, true, fillPaint);
                }
                // The text has its own nested scale so it can grow in after the fill.
                if (textScale > 0) {
                    int saveCount = canvas.save();
                    canvas.scale(textScale, textScale, halfWidth, halfHeight);
                    drawCount(canvas);
                    canvas.restoreToCount(saveCount);
                }
            }
            // Stroked from the path, not the bitmap, because setScale reshapes it on each frame.
            canvas.drawPath(piePath, strokePaint);
            canvas.restoreToCount(restore);
        }
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    public final void drawCount(Canvas canvas) {
        // Text size steps down with digit count: for a 24-pixel diameter, 5 uses ceil(13.2) = 14,
        // 42 uses 12, and 150, shown as 99+, uses ceil(9.6) = 10.
        String text = count > maxCount ? String.valueOf(maxCount) + "+" : String.valueOf(count);
        float x = getBounds().left;
        float y = getBounds().top;
        float halfWidth = (float) getBounds().width() / 2;
        float halfHeight = (float) getBounds().height() / 2;
        float diameter = fixedSize > 0 ? fixedSize : Math.min(getBounds().width(), getBounds().height());
        if (count < 10) {
            textPaint.setTextSize((float) Math.ceil(diameter * 0.55f));
        } else if (count < 100) {
            textPaint.setTextSize((float) Math.ceil(diameter * 0.5f));
        } else {
            textPaint.setTextSize((float) Math.ceil(diameter * 0.4f));
        }
        // ascent is negative, so subtracting half of this sum lowers the baseline until the glyph
        // box is centred on the vertical middle.
        float textHeight = textPaint.ascent() + textPaint.descent();
        canvas.drawText(text, x + halfWidth, y + halfHeight - (textHeight / 2), textPaint);
    }

    public final float getDiameter() {
        return fixedSize > 0 ? fixedSize : Math.min(getBounds().width(), getBounds().height());
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        textPaint.setColorFilter(colorFilter);
        strokePaint.setColorFilter(colorFilter);
        fillPaint.setColorFilter(colorFilter);
        // The cached outline holds pixels from the old paint, so it is dropped; draw strokes the
        // path until the next non-empty onBoundsChange recreates it.
        if (cachedBitmap != null) {
            cachedBitmap.recycle();
            cachedBitmap = null;
        }
    }

    public final void setScale(float scale) {
        this.scale = scale;
        float length = getDiameter();
        Rect bounds = getBounds();
        float halfWidth = bounds.width() / 2;
        float halfHeight = bounds.height() / 2;
        float strokeWidth = computeStrokeWidth(length);
        arcBounds.set(
                bounds.left + (halfWidth - (length / 2.f)) + (strokeWidth / 2.f),
                bounds.top + (halfHeight - (length / 2.f)) + (strokeWidth / 2.f),
                bounds.right - (halfWidth - (length / 2.f)) - (strokeWidth / 2.f),
                bounds.bottom - (halfHeight - (length / 2.f)) - (strokeWidth / 2.f)
        );
        float leftRadius = arcBounds.width() / 2;
        float topRadius = arcBounds.height() / 2;
        // This local shadows the angle field, so setScale never changes the fill sweep.
        float angle = 70;
        float startX = (float) Math.ceil(halfWidth + leftRadius * Math.cos(angle * Math.PI / 180.0f));
        float startY = (float) Math.ceil(halfHeight + topRadius * Math.sin(angle * Math.PI / 180.0f));
        piePath.reset();
        // Tail progress is 0 while scale is at most 0.8, then rises linearly to 1 at scale 1;
        // scale 0.9 gives 0.5.
        float progress = Math.max(scale - 0.8f, 0) * 5.f;
        if (progress > 0) {
            angle = 30;
            // Point on the circle 60 degrees below the horizontal, where the tail tip starts.
            float x = (float) (leftRadius * Math.sin(angle * Math.PI / 180.0f));
            float y = (float) (topRadius * Math.cos(angle * Math.PI / 180.0f));
            piePath.moveTo(startX, startY);
            piePath.addArc(arcBounds, 70, 325);
            // The tip moves from that point to the corner (radius, radius); with radius 10 and
            // progress 0.5 it sits about 7.5, 9.3 from the centre.
            piePath.lineTo(x + (progress * (leftRadius - x)) + halfWidth, y + (progress * (topRadius - y)) + halfHeight);
            piePath.lineTo(startX, startY);
            piePath.close();
        } else {
            // At scale 0.8 or less the outline is a plain circle with no tail.
            piePath.addCircle(halfWidth, halfHeight, leftRadius, Path.Direction.CCW);
        }
        invalidateSelf();
    }

    public void setVisibilityState(int state) {
        // State 0 jumps to the end of the show sequence; any other state to the end of the hide
        // sequence, which draw renders as nothing because scale is 0.
        if (state == 0) {
            scale = 1.f;
            // Restores the full tailed path, which setScale may have left as a circle or a partial
            // tail.
            updateArcPath();
            if (count > 0) {
                angle = 360;
                textScale = 1.f;
            } else {
                angle = 0;
                textScale = 0;
            }
        } else {
            scale = 0;
            angle = 0;
            textScale = 0;
        }
        invalidateSelf();
    }

    @Override
    public void setAlpha(int alpha) {
        textPaint.setAlpha(alpha);
        fillPaint.setAlpha(alpha);
        strokePaint.setAlpha(alpha);
        // The cached bitmap was drawn with the old alpha, so it is dropped as in setColorFilter.
        if (cachedBitmap != null) {
            cachedBitmap.recycle();
            cachedBitmap = null;
        }
    }

}
