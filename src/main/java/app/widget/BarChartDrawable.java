/*
 * Draws an animated bar chart with rounded bar tops, a dashed horizontal crosshair with value
 * labels, x-axis labels and a tooltip bubble above the selected bar. Values become pixels through
 * maxValue and the band between topMargin and bottomMargin (valueToY, yToValue,
 * getBarHeightByValue), while zoom and scrollOffset place each bar's slot through getBarSlotWidth
 * and getBarLeft. Bar shapes are cached in each Bar's path, so any change to bounds, heights, zoom
 * or scroll is followed by updateBarPaths before drawing. Callers fill bars and maxValue and call
 * measureBarLabels; start then animates heights from startHeight to targetHeight through the
 * FRAME_FRACTION property.
 */
package app.widget;

import android.animation.ObjectAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.util.Property;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import java.util.ArrayList;
import java.util.Locale;

import app.math.MathUtils;

public class BarChartDrawable extends Drawable implements Animatable {
    public Paint fillPaint;
    public Paint strokePaint;
    public Paint textPaint;
    public Paint tooltipFillPaint;
    public Paint tooltipStrokePaint;
    public Paint gridPaint;
    public Paint dashPaint;

    public Path crosshairPath;
    public Path tooltipPath;
    /**
     * Bars are drawn in list order, and a bar's index is also its horizontal slot.
     */
    public ArrayList<Bar> bars;
    /**
     * Value that sits at topMargin; bar heights and the crosshair value all scale against it, and
     * a value of zero or less makes every bar height 0.
     */
    public float maxValue;
    public float paddingLeft;
    public float paddingRight;
    /**
     * Pixels the content is shifted left, kept within 0..getMaxScroll by setScrollOffset and
     * zoomAt.
     */
    public float scrollOffset;
    /**
     * Absolute horizontal scale: at 1 all slots fit the content width, and above 1 the chart
     * becomes scrollable.
     */
    public float zoom;
    /**
     * Index of the bar that gets a tooltip; -1 or any out-of-range index draws none.
     */
    public int selectedIndex;
    public float topMargin;
    public float bottomMargin;

    /**
     * Crosshair y in pixels, clamped by updateCrosshair to lie between topMargin and the baseline.
     */
    public float currentY;

    public int[] gradientColors;

    public ObjectAnimator animator;
    public static final Interpolator INTERPOLATOR = new AccelerateDecelerateInterpolator();
    public long animationDuration;
    public long animationDelay;

    public static final int[] COLORS = {
            0xFFFFA900,
            0xFFEF4B5C
    };

    /**
     * Animation progress from 0 to 1, written through FRAME_FRACTION so that the bar heights
     * follow it.
     */
    public float frameFraction;
    public static final Property<BarChartDrawable, Float> FRAME_FRACTION = new Property<BarChartDrawable, Float>(Float.class, "frameFraction") {
        @Override
        public Float get(BarChartDrawable object) {
            return object.frameFraction;
        }

        @Override
        public void set(BarChartDrawable object, Float value) {
            object.frameFraction = value;

            // Each bar's progress is frameFraction*2 plus a head start of 0.5/n per slot counted
            // from the right end, minus 0.5, clamped to 0..1, so lower indices lead. With 4 bars
            // at frameFraction 0.5, bar 0 gets 1+0.5-0.5=1 and bar 3 gets 1+0.125-0.5=0.625; bar 3
            // reaches 1 once frameFraction is 0.6875.
            final float fraction = 0.5f;
            final float increment = fraction / (float) object.bars.size();
            for (int i = 0; i < object.bars.size(); i++) {
                Bar b = object.bars.get(i);
                float fractionScaled = Math.min(Math.max(0F, (object.frameFraction / fraction + increment * (float) (object.bars.size() - i)) - fraction), 1F);
                // The clamped progress and the target and start heights go to
                // MathUtils.scaledDifferencePlus, which yields the height drawn for this frame.
                b.currentHeight = MathUtils.scaledDifferencePlus(b.targetHeight, b.startHeight, fractionScaled, b.startHeight);
            }
            object.updateBarPaths();
            // valueToY(maxValue) equals topMargin, so during the animation the crosshair is parked
            // at the top without snapping to a bar.
            object.updateCrosshair(object.valueToY(object.maxValue), false);
            object.invalidateSelf();
        }
    };

    public float density;

    public BarChartDrawable(int[] colors, int strokeColor, float density) {
        super();
        this.density = density;
        bars = new ArrayList<>();
        crosshairPath = new Path();
        tooltipPath = new Path();

        zoom = 1F;
        scrollOffset = 0F;
        selectedIndex = -1;
        paddingRight = paddingLeft = 20 * density;
        gradientColors = colors;

        // LinearGradient needs at least two colors, so a null or one-color array falls back to
        // COLORS.
        if (gradientColors == null || gradientColors.length < 2) gradientColors = COLORS;

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(gradientColors[0]);

        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(strokeColor);
        strokePaint.setStrokeWidth(1 * density);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(0xFF6E6E6E);
        textPaint.setTextSize(12 * density);

        tooltipFillPaint = new Paint();
        tooltipFillPaint.setAntiAlias(true);
        tooltipFillPaint.setStyle(Paint.Style.FILL);
        tooltipFillPaint.setColor(0xFFFFFFFF);

        tooltipStrokePaint = new Paint();
        tooltipStrokePaint.setAntiAlias(true);
        tooltipStrokePaint.setStyle(Paint.Style.STROKE);
        tooltipStrokePaint.setStrokeWidth(density);
        tooltipStrokePaint.setColor(0xFF36D29B);

        gridPaint = new Paint();
        gridPaint.setAntiAlias(true);
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setStrokeWidth(density);
        gridPaint.setColor(0xFFB7B7B7);

        dashPaint = new Paint();
        dashPaint.setAntiAlias(true);
        dashPaint.setStyle(Paint.Style.STROKE);
        dashPaint.setStrokeWidth(density);
        // Dashes 2dp long separated by 2dp gaps.
        dashPaint.setPathEffect(new DashPathEffect(new float[]{density * 2, density * 2}, 0));
        dashPaint.setColor(0xFFB7B7B7);

        // Milliseconds, passed to the ObjectAnimator by start.
        animationDuration = 400;
        animationDelay = 100;
    }

    @Override
    public void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // Margins are set here, not in the constructor, so every mapping treats them as 0 until
        // the first bounds change. The top margin leaves room for three 12dp lines of text and the
        // bottom one for one and a half lines for the x-axis labels.
        topMargin = 12 * 3 * density;
        bottomMargin = 12 * 1.5f * density;
        // For the new size, the crosshair goes back to the baseline (value 0), and the gradient,
        // the heights (jumping straight to their targets with no animation) and the paths are
        // rebuilt.
        updateCrosshair(valueToY(0), true);
        updateGradient();
        updateBarHeights(false);
        updateBarPaths();
    }

    @Override
    public void draw(Canvas canvas) {
        for (Bar b : bars) {
            canvas.drawPath(b.path, fillPaint);
            // A bar gets an outline when the crosshair value and the bar value agree to two
            // decimals; for example 12.344 and 12.336 both round to 1234.
            if (Math.round(yToValue(currentY) * 100) == Math.round(b.value * 100)) canvas.drawPath(b.path, strokePaint);
        }

        final float width = getBounds().width();
        final float height = getBounds().height();
        // Lines along the top edge and along the baseline.
        canvas.drawLine(0f, 0f, width, 0f, gridPaint);
        canvas.drawLine(0f, height - bottomMargin, width, height - bottomMargin, gridPaint);

        canvas.drawPath(crosshairPath, dashPaint);
        final float w = getBounds().width();
        final float h = getBounds().height();
        if (maxValue > 0 && w > 0 && h > 0) {
            textPaint.setTextAlign(Paint.Align.RIGHT);
            // The top label shows the value at y=0, which lies topMargin above maxValue:
            // maxValue*(1+topMargin/useHeight).
            float max = maxValue * (topMargin / ((h - bottomMargin) - topMargin)) + maxValue;
            int exp = 0;
            final float textSize = textPaint.getTextSize();
            final float textGap = density * 2;
            if (max > 0) {
                // Values above 10 are rounded up to two significant digits: 1234.5 becomes 12.345
                // with exp 2, is ceiled to 13 and scaled back to 1300. Values of 10 or less stay
                // as they are.
                while (max > 100f) {
                    max /= 10f;
                    exp += 1;
                }
                if (max > 10f) max = (float) Math.ceil(max);
                while (exp > 0) {
                    max *= 10f;
                    exp -= 1;
                }
            }
            if (max > 0f) canvas.drawText(String.format(Locale.getDefault(), "%.2f", max), w, textSize + textGap, textPaint);
            // The second label is the crosshair value, drawn just below the dashed line at the
            // right edge; a value of zero or less is not shown.
            max = yToValue(currentY);
            if (max > 0)
                canvas.drawText(String.format(Locale.getDefault(), "%.2f", max), w, currentY + textSize + textGap, textPaint);
        }

        if (!bars.isEmpty()) {
            final float w2 = getBounds().width();
            final float h2 = getBounds().height();
            if (w2 > 0 && h2 > 0) {
                final float barSlotWidth = getBarSlotWidth();
                if (barSlotWidth > 0) {
                    float maxBarLabelWidth = 0;
                    for (int i = 0; i < bars.size(); i++) {
                        Bar b = bars.get(i);
                        if (maxBarLabelWidth < b.labelWidth) {
                            maxBarLabelWidth = b.labelWidth;
                        }
                    }
                    // labelSpan is how many slots the widest label needs. labelSpan/2 bars are
                    // left out at each end, and when labelSpan is above 1 that many bars are
                    // skipped after each drawn label. Slots of 10px and a widest label of 25px
                    // give labelSpan 3, so labels appear at indices 1, 5, 9 and so on.
                    int labelSpan = (int) Math.ceil(maxBarLabelWidth / barSlotWidth);
                    int startIndex = labelSpan / 2;
                    textPaint.setTextAlign(Paint.Align.CENTER);
                    int ignore = 0;
                    for (int i = startIndex; i < bars.size() - startIndex; i++) {
                        if (ignore > 0) {
                            ignore -= 1;
                        } else {
                            Bar b = bars.get(i);
                            // Same slot centre that getBarLeft uses, so each label is centred
                            // under its bar.
                            final float left = paddingLeft + (((float) i) * barSlotWidth) + barSlotWidth / 2f;
                            canvas.drawText(b.label, left - scrollOffset, h2 - textPaint.getTextSize() / 2f, textPaint);
                            if (labelSpan > 1) {
                                ignore = labelSpan;
                            }
                        }
                    }
                }
            }
        }

        // The tooltip is drawn only for a valid index while maxValue is positive; its tip points
        // at the top of the selected bar.
        if (selectedIndex != -1 && maxValue > 0 && selectedIndex >= 0 && selectedIndex < bars.size()) {
            Bar b = bars.get(selectedIndex);
            final float h2 = getBounds().height();
            final float xPos = getBarLeft(selectedIndex) + getBarWidth() / 2f;
            final float yPos = h2 - bottomMargin - bars.get(selectedIndex).currentHeight; // the top of the bar
            final float textSize = textPaint.getTextSize();
            final String label = String.format(Locale.getDefault(), "%.02f", b.value);
            final float textHeight = textPaint.getTextSize();
            final float textDescent = textPaint.descent();
            final float textMeasureSize = textDescent + textPaint.ascent();
            final float textMeasureBase = textMeasureSize / 2f;
            float selectedXOffset = 0;
            // labelRect starts as the text bounds placed one text size above the bar top. It is
            // then grown by 0.1 text size on the left and right and 0.4 text size on the top and
            // bottom. Only its width and height are read afterwards.
            textPaint.getTextBounds(label, 0, label.length(), textBounds);
            labelRect.set(textBounds);
            labelRect.offsetTo(xPos - textBounds.exactCenterX(), yPos - textSize);
            labelRect.inset(-0.1f * textSize, -0.4f * textSize);
            final float textGap = density * 5;
            // selectedXOffset moves the bubble but not its pointer, keeping the bubble inside the
            // bounds: for a 60px bubble at xPos 10 it moves the bubble 20px to the right.
            if (xPos < labelRect.width() / 2f) {
                selectedXOffset = -(xPos - (labelRect.width() / 2f));
            } else if (xPos > getBounds().width() - (labelRect.width() / 2f)) {
                selectedXOffset = -(xPos - (getBounds().width() - (labelRect.width() / 2f)));
            }

            {
                tooltipPath.reset();
                final float tw = labelRect.width() / 2f;
                final float th = labelRect.height();

                // The path runs from the pointer tip up-left by textGap, along the bottom edge,
                // around a left semicircle of diameter th, along the top edge, around a right
                // semicircle and back to the tip.
                tooltipPath.moveTo(xPos, yPos);
                tooltipPath.lineTo(xPos - textGap, yPos - textGap);
                tooltipPath.lineTo(xPos + selectedXOffset - tw, yPos - textGap);

                arcRect.set((xPos + selectedXOffset - tw - th / 2f),
                        (yPos - textGap - th),
                        (xPos + selectedXOffset - tw + th / 2f),
                        (yPos - textGap));

                tooltipPath.arcTo(arcRect, 90f, 180f, false);

                tooltipPath.lineTo(xPos + selectedXOffset + tw, yPos - textGap - th);
                arcRect.set((xPos + selectedXOffset + tw - th / 2f),
                        (yPos - textGap - th),
                        (xPos + selectedXOffset + tw + th / 2f),
                        (yPos - textGap));

                tooltipPath.arcTo(arcRect, 270f, 180f, false);

                tooltipPath.lineTo(xPos + textGap, yPos - textGap);
                tooltipPath.close();
            }
            textPaint.setTextAlign(Paint.Align.LEFT);
            canvas.drawPath(tooltipPath, tooltipFillPaint);
            canvas.drawPath(tooltipPath, tooltipStrokePaint);
            // (descent+ascent)/2 is the offset from the baseline to the text's vertical middle.
            // Subtracting it centres the text on the bubble's middle, which lies th/2 above the
            // bubble's bottom edge.
            canvas.drawText(label, (xPos + selectedXOffset) - textBounds.exactCenterX(), yPos - textMeasureBase - labelRect.height() / 2f - textGap, textPaint);
        }
    }

    /**
     * Maps a value linearly so that 0 lands on the baseline and maxValue on topMargin. With h 200,
     * topMargin 36 and bottomMargin 18, useHeight is 146 and half of maxValue maps to 109. Without
     * usable height or a positive maxValue, every value maps to the baseline.
     */
    public final float valueToY(float value) {
        final float h = getBounds().height();
        final float chartHeight = h - bottomMargin;
        final float useHeight = chartHeight - topMargin;
        if (useHeight > 0 && maxValue > 0) {
            return h - bottomMargin - (value / maxValue) * useHeight;
        } else {
            return h - bottomMargin;
        }
    }

    /**
     * Scratch objects shared by draw, updateBarPaths and measureBarLabels; each use sets them
     * before reading them, so no value carries over between calls.
     */
    public RectF labelRect = new RectF();
    public RectF arcRect = new RectF();
    public Rect textBounds = new Rect();

    /**
     * Inverse of valueToY: topMargin gives maxValue and the baseline gives 0, while y above
     * topMargin yields values beyond maxValue.
     */
    public final float yToValue(float y) {
        final float h = getBounds().height();
        final float chartHeight = h - bottomMargin;
        final float useHeight = chartHeight - topMargin;
        if (useHeight > 0) {
            return maxValue * (1f - ((y - topMargin) / useHeight));
        } else {
            return 0;
        }
    }

    /**
     * Clamps y to the range topMargin..baseline, optionally snaps it to a bar value, then rebuilds
     * the full-width dashed line.
     */
    public final void updateCrosshair(float y, boolean snap) {
        final float minY = Math.min(getBounds().height() - bottomMargin, y);
        currentY = Math.max(minY, topMargin);
        final float w = getBounds().width();
        if (snap) {
            // Snapping picks the bar whose value line is closest to currentY, keeping the first
            // one on ties, and only if it is within 5dp. leastDiff starts at the bounds height, so
            // bars that far away never qualify.
            Bar closestBar = null;
            float leastDiff = getBounds().height();
            for (int i = 0; i < bars.size(); i++) {
                float diff = Math.abs(currentY - valueToY(bars.get(i).value));
                if (leastDiff > diff) {
                    leastDiff = diff;
                    closestBar = bars.get(i);
                }
            }
            if (leastDiff > 5f * density) {
                closestBar = null;
            }
            if (closestBar != null) {
                int ind = bars.indexOf(closestBar);
                // This visibility test uses the slot start without paddingLeft: the bar counts
                // when its slot start lies between one slot before scrollOffset and scrollOffset
                // plus the width.
                final float barLeft = getBarSlotWidth() * ind;
                float barSlotWidth = getBarSlotWidth();
                if (barLeft > scrollOffset - barSlotWidth && barLeft < scrollOffset + w) {
                    currentY = valueToY(closestBar.value);
                }
            }
        }
        // move the crosshair
        crosshairPath.reset();
        crosshairPath.moveTo(0, currentY);
        crosshairPath.lineTo(w, currentY);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {
        // Alpha goes to all seven paints, while setColorFilter below touches only the bar fill
        // paint.
        fillPaint.setAlpha(alpha);
        strokePaint.setAlpha(alpha);
        textPaint.setAlpha(alpha);
        tooltipFillPaint.setAlpha(alpha);
        tooltipStrokePaint.setAlpha(alpha);
        gridPaint.setAlpha(alpha);
        dashPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        fillPaint.setColorFilter(cf);
    }

    /**
     * True when x is strictly inside the width and y is either in the top margin strip or within
     * 20dp above or below the crosshair.
     */
    public boolean isTouchInside(float x, float y) {
        final float w = getBounds().width();
        final float epsillon = 20f * density;
        if (x > 0 && x < w && y > 0 && y < topMargin) return true;
        if (x > 0 && x < w && y > currentY - epsillon && y < currentY + epsillon) return true;
        return false;
    }

    /**
     * With modify, bars animate from wherever they are now; without it, start, current and target
     * heights all jump to the new value. With no bars or no height, the method returns and the
     * heights stay as they were.
     */
    public final void updateBarHeights(boolean modify) {
        final float h = getBounds().height();
        if (bars.isEmpty() || h <= 0) return;
        for (int i = 0; i < bars.size(); i++) {
            Bar b = bars.get(i);
            b.targetHeight = getBarHeightByValue(b.value);

            if (modify) {
                b.startHeight = b.currentHeight;
            } else {
                b.startHeight = b.targetHeight;
                b.currentHeight = b.targetHeight;
            }
        }
    }


    /**
     * Bar width is a share of the slot, rising from 0.4 by 0.005 per bar up to 0.55 at 30 bars,
     * times zoom and capped at 12dp. For example, 10 bars in 300px give 30px slots, ratio 0.45 and
     * 13.5px, so at density 1 the cap applies.
     */
    public final float getBarWidth() {
        final float w = getContentWidth();
        final float slot = w / (float) bars.size();
        final float factor = Math.min(0.01f * bars.size(), 0.3f);
        final float barRatio = (0.4f + factor * 0.5f); //should be between 0.4 and 0.55
        return Math.min(slot * barRatio * zoom, 12 * density);
    }

    public final float getBarSlotWidth() {
        final float w = getContentWidth();
        // With no bars the division gives a non-finite value, which is replaced by 0.
        float val = w / bars.size();
        if (bars.isEmpty()) {
            val = 0;
        }
        return val * zoom;
    }

    /**
     * Width between the side paddings: 0 for empty bounds, and negative when the bounds are
     * narrower than both paddings together.
     */
    public final float getContentWidth() {
        if (getBounds().isEmpty()) {
            return 0;
        }
        return getBounds().width() - paddingLeft - paddingRight;
    }

    /**
     * Pixel height proportional to value/maxValue over the usable height; it is 0 without a
     * positive maxValue or height.
     */
    private float getBarHeightByValue(float value) {
        final float h = getBounds().height();
        final float chartHeight = h - bottomMargin;
        final float useHeight = chartHeight - topMargin;
        if (getBounds().height() > 0 && maxValue > 0) {
            return (value / maxValue) * useHeight;
        } else {
            return 0f;
        }
    }

    public final float getBarHeight(int index) {
        return bars.get(index).currentHeight;
    }


    /**
     * Centres the bar in its slot: with 30px slots, paddingLeft 20 and a 12px bar, index 2 starts
     * at 15+60+20-6 = 89, minus scrollOffset.
     */
    public final float getBarLeft(int index) {
        final float distPerIndex = getBarSlotWidth();
        final float offsetPerIndex = distPerIndex * index;
        final float barWidth = getBarWidth();
        return (((distPerIndex / 2f) + offsetPerIndex + paddingLeft) - (barWidth / 2f)) - scrollOffset;
    }

    /**
     * Each path is a bar with a semicircular top. The arc rectangle is barWidth tall from the bar
     * top, and both its edges are clamped to the baseline, so a bar shorter than its width gets a
     * flattened cap and a negative height collapses onto the baseline.
     */
    public final void updateBarPaths() {
        if (bars.isEmpty()) return;
        final float width = getBounds().width();
        final float height = getBounds().height();
        if (width <= 0 || height <= 0) return;
        final float barWidth = getBarWidth();
        for (int i = 0; i < bars.size(); i++) {
            Bar b = bars.get(i);
            final float leftX = getBarLeft(i);
            final float baseY = height - bottomMargin;
            final float barHeight = getBarHeight(i);
            b.path.reset();
            b.path.moveTo(leftX, baseY);
            labelRect.set(leftX,
                    Math.min(baseY, baseY - barHeight),
                    leftX + barWidth,
                    Math.min(baseY, baseY - barHeight + barWidth));
            b.path.addArc(labelRect, 180f, 180f);
            b.path.lineTo(leftX + barWidth, baseY);
            b.path.lineTo(leftX, baseY);
            b.path.close();
        }
    }

    /**
     * Clamps the offset to 0..getMaxScroll, then rebuilds the paths, since bar x positions include
     * scrollOffset.
     */
    public void setScrollOffset(float offset) {
        scrollOffset = Math.max(0, offset);
        scrollOffset = Math.min(scrollOffset, getMaxScroll());
        updateBarPaths();
        invalidateSelf();
    }

    /**
     * Extra width the zoomed content adds beyond the view, which is content width times (zoom-1),
     * or 0 at zoom 1 or below; 300px of content at zoom 2 gives 300.
     */
    public float getMaxScroll() {
        final float w = getBounds().width();
        final float chartWidth = w - paddingLeft - paddingRight; // chart width only
        float extraWidth = chartWidth * zoom;
        float totalWidth = extraWidth + paddingLeft + paddingRight;
        return Math.max(0, totalWidth - getBounds().width());
    }

    /**
     * zoomFactor is the new absolute zoom, not a multiplier, and the content point under pivotX
     * stays in place. With 300px of content, zoom going from 1 to 2, pivot 170 and no scroll, the
     * pivot sits at half of the old range, so scroll becomes 0.5*300 = 150 and that point is again
     * drawn at x 170.
     */
    public void zoomAt(float zoomFactor, float pivotX) {
        float newZoom = Math.max(0f, zoomFactor);
        final float w = getBounds().width();
        // Before layout there is no pivot to keep, so zoom is set directly and scroll is reset.
        if (w <= 0) {
            zoom = newZoom;
            scrollOffset = 0;
        } else {
            float prevRange = (w - paddingLeft - paddingRight) * zoom;
            float offsetOld = scrollOffset;
            float pivotAbs = pivotX + offsetOld;
            float pivotRelNew = (pivotAbs - paddingLeft) / prevRange;
            float newRange = (w - paddingLeft - paddingRight) * newZoom;
            zoom = newZoom;
            float targetScroll = offsetOld + pivotRelNew * (newRange - prevRange);
            scrollOffset = Math.min(Math.max(0f, targetScroll), getMaxScroll());
        }
        updateBarPaths();
        invalidateSelf();
    }

    public void zoomCentered(float zoomFactor) {
        zoomAt(zoomFactor, getBounds().width() / 2);
    }

    public final void updateGradient() {
        final float w = getBounds().width();
        final float h = getBounds().height();
        if (w <= 0 || h <= 0) return;
        // Vertical gradient from the first color at the bottom edge to the last at the top, evenly
        // spaced because no positions are passed.
        LinearGradient gradient = new LinearGradient(w / 2f, h, w / 2f, 0, gradientColors, null, Shader.TileMode.CLAMP);
        fillPaint.setShader(gradient);
    }

    /**
     * Each labelWidth is the text width plus 4dp on both sides. draw's label spacing reads these
     * widths, so until this runs after the labels change they stay 0 and every label is drawn.
     */
    public final void measureBarLabels() {
        final float textGap = 4.0f * density;
        for (int i = 0; i < bars.size(); i++) {
            Bar b = bars.get(i);
            textPaint.getTextBounds(b.label, 0, b.label.length(), textBounds);
            b.labelWidth = textBounds.width() + textGap * 2;
        }
    }


    @Override
    public void start() {
        // Any running animation is cancelled first, so only one animator drives FRAME_FRACTION;
        // the new one runs from 0 to 1 after animationDelay with accelerate-decelerate easing.
        stop();

        animator = ObjectAnimator.ofFloat(this, FRAME_FRACTION, 0f, 1f);
        animator.setDuration(animationDuration);
        animator.setStartDelay(animationDelay);
        animator.setInterpolator(INTERPOLATOR);
        animator.addListener(new ClearPendingAnimatorListener(this));
        animator.start();
    }

    @Override
    public void stop() {
        ObjectAnimator a = animator;
        if (a != null) a.cancel();
        animator = null;
    }

    /**
     * Reports only whether an animator reference is held; stop clears it.
     */
    @Override
    public boolean isRunning() {
        return animator != null;
    }

    /**
     * One bar, holding the value to plot, its x-axis label, its cached outline and the three
     * heights that the animation moves between.
     */
    public static class Bar {
        public float value;
        public String label;
        public float currentHeight;
        public float targetHeight;
        public float startHeight;
        public float labelWidth;
        public Path path;

        public Bar(float _value, String _label) {
            value = _value;
            targetHeight = 0;
            currentHeight = 0;
            startHeight = 0;
            // A null label becomes empty, so measuring and drawing never see null.
            if (_label == null) _label = "";
            label = _label;
            path = new Path();
            labelWidth = 0;
        }
    }
}
