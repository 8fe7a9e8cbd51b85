/*
 * Draws three round-capped stroke lines about the center of its bounds and moves them between four
 * poses chosen through EnumTables.toZeroBased(mode): hidden, arrow, three stacked lines and cross.
 * Each MenuLine holds a length, angle, alpha, translation and pivot, and draw() renders each line
 * from those values. applyModeState snaps the lines to a mode, and setTransitionProgress poses
 * them for a manual progress between the current mode and a target mode. animateToMode builds an
 * AnimatorSet that drives the MenuLine Property objects, whose setters invalidate this drawable on
 * every frame. onBoundsChange derives the center and lineLength that all of this geometry uses.
 */
package app.widget;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Property;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;

import app.data.EnumTables;
import app.screens.AnimatorUtils;

public class HamburgerDrawable extends Drawable {
    /**
     * Shared by every instance. Its output passes 1 partway through and comes back to exactly 1 at
     * the end, so lengths, angles and offsets swing past their target before they settle.
     */
    public static final Interpolator overshootInterpolator = new OvershootInterpolator();
    /**
     * The set started by animateToMode. While it is non-null, setTransitionProgress does nothing.
     */
    public AnimatorSet runningAnimator;
    /**
     * The current pose, passed through EnumTables.toZeroBased to pick a case. animateToMode
     * assigns the new value as soon as it is called, before any animation finishes.
     */
    public int mode = 1;
    /**
     * Only gates the stroke-width recompute in onBoundsChange.
     */
    public boolean animateOnResize = true;
    /**
     * Set to true each time animateToMode starts a set. While it is true, a later animateToMode
     * call on a running set chains onto that set instead of cancelling it.
     */
    public boolean canInterrupt;
    /**
     * Set by setTransitionProgress, which leaves the lines in an in-between pose. animateToMode
     * clears it and restores the current mode's state before it reads any start values.
     */
    public boolean needsReset;

    /**
     * When positive, it replaces the size that onBoundsChange derives from the bounds. Zero or a
     * negative value means the bounds are used.
     */
    public int configuredSize;

    /**
     * Center of the bounds. Every pivot defaults to it, and every line is drawn centered on it
     * before its transforms are applied.
     */
    public int centerX;
    public int centerY;
    /**
     * Full line length. The arrow lines are 2/3 of it, the stack offset is 1/3 of it and the
     * stroke width is 1/9 of it.
     */
    public int lineLength;

    /**
     * All three lines start black with a 1 px stroke until setLineColor or setLineStrokeWidth
     * changes them. Each line has this drawable as owner, so the Property setters can invalidate
     * it.
     */
    public MenuLine topLine = new MenuLine(this, Color.BLACK, 1f);
    public MenuLine middleLine = new MenuLine(this, Color.BLACK, 1f);
    public MenuLine bottomLine = new MenuLine(this, Color.BLACK, 1f);

    public HamburgerDrawable() {
        // Runs before any bounds are set, while centerX, centerY and lineLength are still 0, so
        // every line has length 0 until onBoundsChange lays the lines out again.
        setModeImmediately(mode);
    }

    /**
     * Poses the lines by hand without animating, and leaves mode unchanged. Progress is clamped to
     * 0..1. Below 0.5, the lines start from the current mode's state and move toward the
     * resetLines values using progress*2. From 0.5 up, they start from resetLines and move toward
     * targetMode using (progress-0.5)*2, so 0.75 gives 0.5 into the second half.
     */
    public void setTransitionProgress(int targetMode, float transitionProgress) {
        // No pose is applied when targetMode is already the current mode, or while an
        // animateToMode set is held.
        if (mode == targetMode || runningAnimator != null) {
            return;
        }

        // Marks the lines as being off their mode's state, so the next animateToMode restores them
        // first.
        needsReset = true;
        transitionProgress = Math.min(Math.max(0f, transitionProgress), 1f);
        if (transitionProgress >= 0.5f) {
            float progressInTwoHalf = (transitionProgress - 0.5f) * 2;
            switch (EnumTables.toZeroBased(targetMode)) {
                case 0: {
                    // Each case starts from the resetLines pose, so nothing from the previous
                    // frame carries over.
                    resetLines();
                    // The lines shrink and fade linearly to nothing. With lineLength 30 and a
                    // half-progress of 0.5, each line is 15 long at alpha 255 + (int)(-127.5) =
                    // 128.
                    topLine.length = interpolate(lineLength, 0, progressInTwoHalf, null);
                    topLine.alpha = interpolate(255, 0, progressInTwoHalf, null);
                    middleLine.length = interpolate(lineLength, 0, progressInTwoHalf, null);
                    middleLine.alpha = interpolate(255, 0, progressInTwoHalf, null);
                    bottomLine.length = interpolate(lineLength, 0, progressInTwoHalf, null);
                    bottomLine.alpha = interpolate(255, 0, progressInTwoHalf, null);
                    invalidateSelf();

                    break;
                }
                case 1: {
                    resetLines();
                    // Arrow: the length and the shift jump to their arrow values at once, and only
                    // the angle moves, with overshoot.
                    topLine.angle = interpolate(0, 45, progressInTwoHalf, overshootInterpolator);
                    // With lineLength 30, topLength is 20, transX is 10 - 15 - 1 = -6 and pivotX
                    // is centerX - 10. That pivot is the line's own left end in the translated
                    // canvas, so the line rotates about that end.
                    int topLength = lineLength * 2 / 3;
                    int topTransX = topLength / 2 - lineLength / 2 - 1;
                    topLine.transX = topTransX;
                    topLine.pivotX = centerX - topLength / 2;
                    topLine.length = topLength;
                    // Mirror of the top line, rotating the opposite way.
                    bottomLine.angle = interpolate(0, -45, progressInTwoHalf, overshootInterpolator);
                    int bottomLength = lineLength * 2 / 3;
                    int bottomTransX = bottomLength / 2 - lineLength / 2 - 1;
                    bottomLine.transX = bottomTransX;
                    bottomLine.pivotX = centerX - bottomLength / 2;
                    bottomLine.length = bottomLength;
                    invalidateSelf();

                    break;
                }
                case 2: {
                    resetLines();
                    // The outer lines spread apart vertically. With lineLength 30 they end at -10
                    // and +10, overshooting on the way.
                    topLine.transY = interpolate(0, -lineLength / 3, progressInTwoHalf, overshootInterpolator);
                    bottomLine.transY = interpolate(0, lineLength / 3, progressInTwoHalf, overshootInterpolator);
                    invalidateSelf();

                    break;
                }
                case 3: {
                    resetLines();
                    topLine.angle = interpolate(0, 45, progressInTwoHalf, overshootInterpolator);
                    // Cross: the middle line vanishes at once while the other two lines rotate
                    // toward +45 and -45.
                    middleLine.alpha = 0;
                    bottomLine.angle = interpolate(0, -45, progressInTwoHalf, overshootInterpolator);
                    invalidateSelf();

                    break;
                }
            }
        } else {
            // First half: a progress of 0.25 gives 0.5 here.
            float progressInTwoHalf = transitionProgress * 2;
            switch (EnumTables.toZeroBased(mode)) {
                case 0: {
                    // Starts from the current mode's exact state, then overrides only the values
                    // that move back toward resetLines.
                    applyModeState(mode);
                    // The lengths grow from 0 with overshoot while the alpha rises linearly.
                    topLine.length = interpolate(0, lineLength, progressInTwoHalf, overshootInterpolator);
                    topLine.alpha = interpolate(0, 255, progressInTwoHalf, null);
                    middleLine.length = interpolate(0, lineLength, progressInTwoHalf, overshootInterpolator);
                    middleLine.alpha = interpolate(0, 255, progressInTwoHalf, null);
                    bottomLine.length = interpolate(0, lineLength, progressInTwoHalf, overshootInterpolator);
                    bottomLine.alpha = interpolate(0, 255, progressInTwoHalf, null);
                    invalidateSelf();

                    break;
                }
                case 1: {
                    applyModeState(mode);
                    // Only the angles return to 0. The length and transX keep their arrow values
                    // through this half.
                    topLine.angle = interpolate(45, 0, progressInTwoHalf, null);
                    bottomLine.angle = interpolate(-45, 0, progressInTwoHalf, null);
                    invalidateSelf();

                    break;
                }
                case 2: {
                    applyModeState(mode);
                    // The outer lines slide back onto the middle line's row.
                    topLine.transY = interpolate(-lineLength / 3, 0, progressInTwoHalf, null);
                    bottomLine.transY = interpolate(lineLength / 3, 0, progressInTwoHalf, null);
                    invalidateSelf();

                    break;
                }
                case 3: {
                    applyModeState(mode);
                    topLine.angle = interpolate(45, 0, progressInTwoHalf, null);
                    // The middle line stays hidden through this half.
                    middleLine.alpha = 0;
                    bottomLine.angle = interpolate(-45, 0, progressInTwoHalf, null);
                    invalidateSelf();

                    break;
                }
            }
        }
    }

    /**
     * Starts an animation away from the current mode. The set is chosen by the current mode, not
     * by newMode. It only animates the properties that differ from the resetLines values (full
     * length, angle 0, no translation, alpha 255). A StartAnimationListener built with this
     * drawable and newMode is attached. mode becomes newMode when this call returns, whether or
     * not a new set was started.
     */
    public void animateToMode(int newMode) {
        if (mode == newMode) {
            return;
        }
        // Discards a manual pose, so the animators below read their start values from a real mode
        // state.
        if (needsReset) {
            needsReset = false;
            // if we have animated with #setTransitionProgress, the lines might have an invalid state
            applyModeState(mode);
        }
        boolean started = false;
        // An earlier set that is still running is either chained onto or cancelled.
        if (runningAnimator != null && runningAnimator.isRunning()) {
            // Chaining: the running set keeps playing with its old listeners replaced, and no new
            // set is built on this call.
            if (canInterrupt) {
                // remove previous listeners, so we won't end in the wrong state
                runningAnimator.removeAllListeners();
                // listen to when the current animation stops
                runningAnimator.addListener(new StartAnimationListener(this, newMode));
                started = true;
            } else {
                // Without chaining, the running set stops where it is, and the new animators start
                // from the values it reached.
                runningAnimator.cancel();
            }
        }
        if (!started) {
            // Each ObjectAnimator starts from the line's current field value, so a set that begins
            // mid-pose still moves smoothly to its end values.
            AnimatorSet animator = null;
            switch (EnumTables.toZeroBased(mode)) {
                case 0: {
                    // Hidden to full: the three lengths grow with overshoot while the alphas rise
                    // linearly to 255, all over 250 ms.
                    Interpolator halfOvershootInterpolator = overshootInterpolator;
                    ObjectAnimator topLineLengthAnimator = ObjectAnimator.ofInt(topLine,
                            MenuLine.lengthProperty, topLine.length, lineLength);
                    topLineLengthAnimator.setInterpolator(halfOvershootInterpolator);

                    ObjectAnimator topLineAlphaAnimator = ObjectAnimator.ofInt(topLine,
                            MenuLine.alphaProperty, topLine.alpha, 255);

                    ObjectAnimator middleLineLengthAnimator = ObjectAnimator.ofInt(middleLine,
                            MenuLine.lengthProperty, middleLine.length, lineLength);
                    middleLineLengthAnimator.setInterpolator(halfOvershootInterpolator);

                    ObjectAnimator middleLineAlphaAnimator = ObjectAnimator.ofInt(middleLine,
                            MenuLine.alphaProperty, middleLine.alpha, 255);

                    ObjectAnimator bottomLineLengthAnimator = ObjectAnimator.ofInt(bottomLine,
                            MenuLine.lengthProperty, bottomLine.length, lineLength);
                    bottomLineLengthAnimator.setInterpolator(halfOvershootInterpolator);

                    ObjectAnimator bottomLineAlphaAnimator = ObjectAnimator.ofInt(bottomLine,
                            MenuLine.alphaProperty, bottomLine.alpha, 255);

                    animator = new AnimatorSet();
                    animator.playTogether(
                            topLineLengthAnimator,
                            topLineAlphaAnimator,
                            middleLineLengthAnimator,
                            middleLineAlphaAnimator,
                            bottomLineLengthAnimator,
                            bottomLineAlphaAnimator);
                    animator.setDuration(250);

                    break;
                }

                // Arrow to full: the angles, transX, pivotX and lengths each get their own group.
                // The groups are built through AnimatorUtils.withDuration and played one after
                // another.
                case 1: {
                    ObjectAnimator topLineAngleAnimator = ObjectAnimator.ofInt(topLine,
                            MenuLine.angleProperty, topLine.angle, 0);

                    ObjectAnimator topLineTransXAnimator = ObjectAnimator.ofInt(topLine,
                            MenuLine.transXProperty, topLine.transX, 0);

                    ObjectAnimator topLinePivotXAnimator = ObjectAnimator.ofInt(topLine,
                            MenuLine.pivotXProperty, topLine.pivotX, centerX);

                    ObjectAnimator topLineLengthAnimator = ObjectAnimator.ofInt(topLine,
                            MenuLine.lengthProperty, topLine.length, lineLength);

                    ObjectAnimator bottomLineAngleAnimator = ObjectAnimator.ofInt(bottomLine,
                            MenuLine.angleProperty, bottomLine.angle, 0);

                    ObjectAnimator bottomLineTransXnimator = ObjectAnimator.ofInt(bottomLine,
                            MenuLine.transXProperty, bottomLine.transX, 0);

                    ObjectAnimator bottomLinePivotXAnimator = ObjectAnimator.ofInt(bottomLine,
                            MenuLine.pivotXProperty, bottomLine.pivotX, centerX);

                    ObjectAnimator bottomLineLengthAnimator = ObjectAnimator.ofInt(bottomLine,
                            MenuLine.lengthProperty, bottomLine.length, lineLength);

                    AnimatorSet transform1 = new AnimatorSet();
                    transform1.playTogether(topLineAngleAnimator,
                            bottomLineAngleAnimator);
                    AnimatorSet transform2 = AnimatorUtils.withDuration(transform1, 250L);
                    transform2.playTogether(topLineTransXAnimator,
                            bottomLineTransXnimator);
                    AnimatorSet transform3 = AnimatorUtils.withDuration(transform2, 0L);
                    transform3.playTogether(topLinePivotXAnimator,
                            bottomLinePivotXAnimator);
                    AnimatorSet transform4 = AnimatorUtils.withDuration(transform3, 0L);
                    transform4.playTogether(topLineLengthAnimator,
                            bottomLineLengthAnimator);
                    AnimatorSet set = AnimatorUtils.withDuration(transform4, 0L);
                    // In this order the short lines first unrotate about their arrow pivot, then
                    // shift, re-pivot and lengthen.
                    set.playSequentially(transform1, transform2, transform3, transform4);

                    animator = set;

                    break;
                }

                // Stack to a single row: only transY changes, over 250 ms.
                case 2: {
                    ObjectAnimator topLineTransYAnimator = ObjectAnimator.ofInt(topLine,
                            MenuLine.transYProperty, topLine.transY, 0);

                    ObjectAnimator bottomLineTransYAnimator = ObjectAnimator.ofInt(bottomLine,
                            MenuLine.transYProperty, bottomLine.transY, 0);

                    animator = new AnimatorSet();
                    animator.playTogether(
                            topLineTransYAnimator,
                            bottomLineTransYAnimator);
                    animator.setDuration(250);

                    break;
                }

                // Cross to full: both angles return to 0, then a zero-duration animator snaps the
                // middle line's alpha to 255.
                case 3: {
                    ObjectAnimator topLineAngleAnimator = ObjectAnimator.ofInt(topLine,
                            MenuLine.angleProperty, topLine.angle, 0);

                    ObjectAnimator middleLineAlphaAnimator = ObjectAnimator.ofInt(middleLine,
                            MenuLine.alphaProperty, middleLine.alpha, 255);
                    middleLineAlphaAnimator.setDuration(0);

                    ObjectAnimator bottomLineAngleAnimator = ObjectAnimator.ofInt(bottomLine,
                            MenuLine.angleProperty, bottomLine.angle, 0);

                    AnimatorSet s1 = new AnimatorSet();
                    s1.playTogether(topLineAngleAnimator, bottomLineAngleAnimator);
                    AnimatorSet s2 = AnimatorUtils.withDuration(s1, 250L);
                    s2.playSequentially(s1, middleLineAlphaAnimator);

                    animator = s2;

                    break;
                }

                // A mode with no case gets an empty set, so a set is still started and the
                // listener is still attached.
                default: {
                    animator = new AnimatorSet();

                    break;
                }
            }
            runningAnimator = animator;

            // listen to when the current animation stops
            runningAnimator.addListener(new StartAnimationListener(this, newMode));
            // Any later call made while this set runs will chain onto it instead of cancelling it.
            canInterrupt = true;
            runningAnimator.start();
        }
        mode = newMode;
    }

    /**
     * Sets the line state for the given mode; an unknown mode leaves the lines as they are.
     */
    public final void applyModeState(int mode) {
        // Each line starts from its own current values, so a mode without a case writes those
        // values back unchanged.
        int topLineLength = topLine.length;
        int topLineAngle = topLine.angle;
        int topLineAlpha = topLine.alpha;
        int topLineTransX = topLine.transX;
        int topLineTransY = topLine.transY;
        int topLinePivotX = topLine.pivotX;
        int topLinePivotY = topLine.pivotY;
        switch (EnumTables.toZeroBased(mode)) {
            case 0: {
                // hidden
                topLineLength = 0;
                topLineAngle = 0;
                topLineAlpha = 0;
                topLineTransX = 0;
                topLineTransY = 0;
                topLinePivotX = centerX;
                topLinePivotY = centerY;

                break;
            }
            case 1: {
                // arrow
                topLineLength = lineLength * 2 / 3;
                topLineAngle = 45;
                topLineAlpha = 255;
                // Same shift as in setTransitionProgress. With lineLength 30, the 20-long line
                // spans centerX-16 to centerX+4, so its left end sits one pixel left of the full
                // line's left end.
                int topTransX = topLineLength / 2 - lineLength / 2 - 1;
                topLineTransX = topTransX;
                topLineTransY = 0;
                topLinePivotX = centerX - topLineLength / 2;
                topLinePivotY = centerY;

                break;
            }
            case 2: {
                // three lines
                topLineLength = lineLength;
                topLineAngle = 0;
                topLineAlpha = 255;
                topLineTransX = 0;
                // The top line sits lineLength/3 above the center, and the bottom line sits the
                // same distance below it.
                topLineTransY = -lineLength / 3;
                topLinePivotX = centerX;
                topLinePivotY = centerY;

                break;
            }
            case 3: {
                // cross
                topLineLength = lineLength;
                topLineAngle = 45;
                topLineAlpha = 255;
                topLineTransX = 0;
                topLineTransY = 0;
                topLinePivotX = centerX;
                topLinePivotY = centerY;

                break;
            }
        }
        MenuLine.setState(topLine, topLineLength,
                topLineAngle, topLineAlpha, topLineTransX, topLineTransY, topLinePivotX, topLinePivotY);

        int middleLineLength = middleLine.length;
        int middleLineAngle = middleLine.angle;
        int middleLineAlpha = middleLine.alpha;
        int middleLineTransX = middleLine.transX;
        int middleLineTransY = middleLine.transY;
        int middleLinePivotX = middleLine.pivotX;
        int middleLinePivotY = middleLine.pivotY;
        switch (EnumTables.toZeroBased(mode)) {
            case 0: {
                middleLineLength = 0;
                middleLineAngle = 0;
                middleLineAlpha = 0;
                middleLineTransX = 0;
                middleLineTransY = 0;
                middleLinePivotX = centerX;
                middleLinePivotY = centerY;

                break;
            }
            // Arrow and stack both keep the middle line full length, unrotated and opaque.
            case 1:
            case 2: {
                middleLineLength = lineLength;
                middleLineAngle = 0;
                middleLineAlpha = 255;
                middleLineTransX = 0;
                middleLineTransY = 0;
                middleLinePivotX = centerX;
                middleLinePivotY = centerY;

                break;
            }
            // Cross keeps the middle line at full length but at alpha 0, so animating the alpha
            // alone brings it back.
            case 3: {
                middleLineLength = lineLength;
                middleLineAngle = 0;
                middleLineAlpha = 0;
                middleLineTransX = 0;
                middleLineTransY = 0;
                middleLinePivotX = centerX;
                middleLinePivotY = centerY;

                break;
            }
        }
        MenuLine.setState(middleLine, middleLineLength,
                middleLineAngle, middleLineAlpha, middleLineTransX, middleLineTransY, middleLinePivotX, middleLinePivotY);

        // Unlike the top and middle lines, the bottom line's locals start at fixed values. The
        // default branch returns before setState, so an unknown mode still leaves the bottom line
        // untouched.
        int bottomLineLength = 0;
        int bottomLineAngle = 0;
        int bottomLineAlpha = 0;
        int bottomLineTransX = 0;
        int bottomLineTransY = 0;
        int bottomLinePivotX = centerX;
        int bottomLinePivotY = centerY;
        switch (EnumTables.toZeroBased(mode)) {
            case 0: {
                bottomLineLength = 0;
                bottomLineAngle = 0;
                bottomLineAlpha = 0;
                bottomLineTransX = 0;
                bottomLineTransY = 0;
                bottomLinePivotX = centerX;
                bottomLinePivotY = centerY;

                break;
            }
            case 1: {
                bottomLineLength = lineLength * 2 / 3;
                bottomLineAngle = -45;
                bottomLineAlpha = 255;
                int bottomTransX = bottomLineLength / 2 - lineLength / 2 - 1;
                bottomLineTransX = bottomTransX;
                bottomLineTransY = 0;
                bottomLinePivotX = centerX - bottomLineLength / 2;
                bottomLinePivotY = centerY;

                break;
            }
            case 2: {
                bottomLineLength = lineLength;
                bottomLineAngle = 0;
                bottomLineAlpha = 255;
                bottomLineTransX = 0;
                bottomLineTransY = lineLength / 3;
                bottomLinePivotX = centerX;
                bottomLinePivotY = centerY;

                break;
            }
            case 3: {
                bottomLineLength = lineLength;
                bottomLineAngle = -45;
                bottomLineAlpha = 255;
                bottomLineTransX = 0;
                bottomLineTransY = 0;
                bottomLinePivotX = centerX;
                bottomLinePivotY = centerY;

                break;
            }
            default:
                return;
        }
        // setState does not invalidate, so callers that need a redraw call invalidateSelf
        // themselves.
        MenuLine.setState(bottomLine, bottomLineLength,
                bottomLineAngle, bottomLineAlpha, bottomLineTransX, bottomLineTransY, bottomLinePivotX, bottomLinePivotY);
    }

    public final void resetStrokeWidth() {
        // The stroke is one ninth of lineLength, so a lineLength of 27 gives 3.0.
        setLineStrokeWidth(lineLength / 9f);
    }

    public final void resetLines() {
        // Full length, no rotation, no translation, full alpha and a centered pivot. This is the
        // pose that animateToMode's sets animate toward and that setTransitionProgress passes
        // through.
        MenuLine.setState(topLine, lineLength,
                0, 255, 0, 0, centerX, centerY);
        MenuLine.setState(middleLine, lineLength,
                0, 255, 0, 0, centerX, centerY);
        MenuLine.setState(bottomLine, lineLength,
                0, 255, 0, 0, centerX, centerY);
    }

    /**
     * Adds a fraction of end - start to start, truncating toward zero. A null interpolator means
     * linear. From 30 to 0 at 0.25, the product is -7.5, which is cast to -7, giving 23. An
     * overshooting interpolator can push the result past end.
     */
    public final int interpolate(int start, int end, float progress, Interpolator interpolator) {
        float diff = end - start;
        return start + (interpolator != null ? ((int) (interpolator.getInterpolation(progress) * diff)) :
                ((int) (diff * progress)));
    }

    public void setModeImmediately(int newMode) {
        // Snaps to the pose with no animation and does not touch runningAnimator.
        mode = newMode;
        applyModeState(newMode);
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        // Lines are drawn top, middle, bottom. Each drawLine call saves and restores the canvas,
        // so one line's transforms never reach the next line.
        topLine.drawLine(canvas, centerX, centerY);
        middleLine.drawLine(canvas, centerX, centerY);
        bottomLine.drawLine(canvas, centerX, centerY);
    }

    @Override
    public void setAlpha(int alpha) {
        // Stored per line and multiplied with each line's own alpha at draw time. For example, a
        // line alpha of 255 with a base alpha of 128 draws at 128, so animated fades still work
        // under a drawable-level alpha.
        topLine.baseAlpha = alpha;
        middleLine.baseAlpha = alpha;
        bottomLine.baseAlpha = alpha;
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        topLine.paint.setColorFilter(colorFilter);
        middleLine.paint.setColorFilter(colorFilter);
        bottomLine.paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Lines can be partly transparent, and the rest of the bounds is left undrawn.
        return PixelFormat.TRANSLUCENT;
    }

    public void setLineColor(int lineColor) {
        topLine.paint.setColor(lineColor);
        middleLine.paint.setColor(lineColor);
        bottomLine.paint.setColor(lineColor);
        invalidateSelf();
    }

    public void setLineStrokeWidth(float w) {
        topLine.paint.setStrokeWidth(w);
        middleLine.paint.setStrokeWidth(w);
        bottomLine.paint.setStrokeWidth(w);
        invalidateSelf();
    }

    @Override
    public void onBoundsChange(Rect bounds) {
        // Rebuilds all geometry on every bounds change. Bounds of 0,0,96,72 give a center of 48,36
        // and, with no configuredSize, a lineLength of min(48, 36) = 36.
        super.onBoundsChange(bounds);
        // Center is the middle of the bounds, and all line coordinates derive from it.
        centerX = bounds.left + bounds.width() / 2;
        centerY = bounds.top + bounds.height() / 2;
        if (configuredSize > 0) {
            lineLength = configuredSize;
        } else {
            lineLength = Math.min(bounds.width() / 2, bounds.height() / 2);
        }
        // Lays the lines out again for the current mode using the new center and length, replacing
        // whatever pose they had.
        setModeImmediately(mode);
        if (animateOnResize) {
            resetStrokeWidth();
        }
    }

    /**
     * One stroke of the icon. Its fields are the pose that drawLine applies, and the Property
     * objects below let ObjectAnimator drive those fields.
     */
    public static class MenuLine {
        /**
         * Each Property setter writes its field and invalidates the owner, so every animation
         * frame schedules a redraw. pivotY has no Property and only changes through setState.
         */
        public static final Property<MenuLine, Integer> lengthProperty = new Property<MenuLine, Integer>(Integer.class, "length") {
            @Override
            public Integer get(MenuLine line) {
                return line.length;
            }

            @Override
            public void set(MenuLine line, Integer value) {
                line.length = value;
                line.invalidateOwner();
            }
        };
        public static final Property<MenuLine, Integer> alphaProperty = new Property<MenuLine, Integer>(Integer.class, "alpha") {
            @Override
            public Integer get(MenuLine line) {
                return line.alpha;
            }

            @Override
            public void set(MenuLine line, Integer value) {
                line.alpha = value;
                line.invalidateOwner();
            }
        };
        public static final Property<MenuLine, Integer> angleProperty = new Property<MenuLine, Integer>(Integer.class, "angle") {
            @Override
            public Integer get(MenuLine line) {
                return line.angle;
            }

            @Override
            public void set(MenuLine line, Integer value) {
                line.angle = value;
                line.invalidateOwner();
            }
        };
        public static final Property<MenuLine, Integer> transXProperty = new Property<MenuLine, Integer>(Integer.class, "transX") {
            @Override
            public Integer get(MenuLine line) {
                return line.transX;
            }

            @Override
            public void set(MenuLine line, Integer value) {
                line.transX = value;
                line.invalidateOwner();
            }
        };
        public static final Property<MenuLine, Integer> transYProperty = new Property<MenuLine, Integer>(Integer.class, "transY") {
            @Override
            public Integer get(MenuLine line) {
                return line.transY;
            }

            @Override
            public void set(MenuLine line, Integer value) {
                line.transY = value;
                line.invalidateOwner();
            }
        };
        public static final Property<MenuLine, Integer> pivotXProperty = new Property<MenuLine, Integer>(Integer.class, "pivotX") {
            @Override
            public Integer get(MenuLine line) {
                return line.pivotX;
            }

            @Override
            public void set(MenuLine line, Integer value) {
                line.pivotX = value;
                line.invalidateOwner();
            }
        };

        /**
         * Length in pixels, centered on the drawable's center before the transforms are applied.
         */
        public int length;
        /**
         * Degrees, applied by Canvas.rotate around pivotX and pivotY.
         */
        public int angle;
        /**
         * Range 0..255, multiplied with baseAlpha when the line is drawn.
         */
        public int alpha;
        public int transX;
        public int transY;
        /**
         * Pivot point in the canvas coordinates that already include the transX and transY
         * translation.
         */
        public int pivotX;
        public int pivotY;
        /**
         * The drawable that the Property setters invalidate. A null owner is allowed and simply
         * skips the redraw.
         */
        public Drawable owner;
        public Paint paint;
        /**
         * Drawable-level alpha, written by HamburgerDrawable.setAlpha.
         */
        private int baseAlpha = 255;

        /**
         * Round caps give the line ends rounded tips, and the STROKE style draws only the line
         * itself.
         */
        public MenuLine(Drawable owner, int initialColor, float strokeWidth) {
            this.owner = owner;
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(initialColor);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeWidth(strokeWidth);
        }

        public void drawLine(Canvas canvas, int centerX, int centerY) {
            // Restoring to this count undoes this line's translate and rotate before the next line
            // is drawn.
            int save = canvas.save();
            // Combines this line's own alpha with the alpha set through HamburgerDrawable.setAlpha
            // on every draw.
            paint.setAlpha(alpha * baseAlpha / 255);
            // Translates first, then rotates about the pivot in the translated space, so the pivot
            // moves together with the line.
            canvas.translate(transX, transY);
            canvas.rotate(angle, pivotX, pivotY);
            // Integer halving drops a pixel for odd lengths: a length of 21 draws 20 wide.
            int halfLength = length / 2;
            canvas.drawLine(centerX - halfLength, centerY, centerX + halfLength, centerY, paint);
            canvas.restoreToCount(save);
        }

        public void invalidateOwner() {
            if (owner != null) {
                owner.invalidateSelf();
            }
        }

        /**
         * Writes all seven fields at once without invalidating anything.
         */
        public static void setState(MenuLine menuLine, int length, int angle, int alpha, int transX, int transY, int pivotX, int pivotY) {
            menuLine.length = length;
            menuLine.angle = angle;
            menuLine.alpha = alpha;
            menuLine.transX = transX;
            menuLine.transY = transY;
            menuLine.pivotX = pivotX;
            menuLine.pivotY = pivotY;
        }
    }
}
