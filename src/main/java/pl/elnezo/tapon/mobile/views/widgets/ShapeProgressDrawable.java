/*
 * Draws an Android progress indicator that is either a spinning arc or a star or heart outline,
 * optionally filled, and animates between these looks. Property objects let ObjectAnimator write
 * angle, sweepAngle, transitionFraction and fillFraction, and each write invalidates the drawable
 * so draw repaints from those fields. transitionFraction selects between the arc (exactly 0) and
 * the path (above 0), and setTransitionFraction rebuilds the path from ovalBounds, so bounds must
 * arrive through onBoundsChange before the shape has any size. changeState and resetState move
 * between the three IndicatorState values with or without animation. currentAnimator holds the
 * running animation so cancelAnimations can stop it before another starts.
 */
package pl.elnezo.tapon.mobile.views.widgets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.Property;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import app.screens.AnimatorUtil;
import app.math.MathUtils;

public class ShapeProgressDrawable extends Drawable {
    /**
     * Shared drawing area for the arc, the fill oval and the shape path: the bounds inset on every
     * side by half the stroke width plus half a pixel, so a stroke centred on its edge stays
     * inside the bounds; filled by updateOvalBounds.
     */
    public final RectF ovalBounds = new RectF();

    /**
     * Stateless interpolators shared by every instance: linear for the constant rotation,
     * decelerating for the sweep and the closing arc.
     */
    public static final Interpolator LINEAR_INTERPOLATOR = new LinearInterpolator();
    public static final Interpolator DECELERATE_INTERPOLATOR = new DecelerateInterpolator();

    /**
     * Lets ObjectAnimator drive angle, the rotation of the arc; the setter invalidates so every
     * animation frame leads to a draw.
     */
    public static final Property<ShapeProgressDrawable, Float> ANGLE_PROPERTY = new Property<ShapeProgressDrawable, Float>(Float.class, "angle") {
        @Override
        public Float get(ShapeProgressDrawable object) {
            return object.angle;
        }

        @Override
        public void set(ShapeProgressDrawable object, Float value) {
            object.angle = value;
            object.invalidateSelf();
        }
    };
    /**
     * Animates sweepAngle, the arc length in degrees, which draw reads differently depending on
     * reversed.
     */
    public static final Property<ShapeProgressDrawable, Float> ARC_PROPERTY = new Property<ShapeProgressDrawable, Float>(Float.class, "arc") {
        @Override
        public Float get(ShapeProgressDrawable object) {
            return object.sweepAngle;
        }

        @Override
        public void set(ShapeProgressDrawable object, Float value) {
            object.sweepAngle = value;
            object.invalidateSelf();
        }
    };
    /**
     * Transition between circle and selected shape (heart/star)
     */
    public static final Property<ShapeProgressDrawable, Float> TRANSITION_FRACTION_PROPERTY = new Property<ShapeProgressDrawable, Float>(Float.class, "transitionFraction") {
        @Override
        public Float get(ShapeProgressDrawable object) {
            return object.transitionFraction;
        }

        @Override
        public void set(ShapeProgressDrawable object, Float value) {
            // Goes through setTransitionFraction rather than the field so the star or heart path
            // is rebuilt for every animated value.
            object.setTransitionFraction(value);
        }
    };
    /**
     * Animates fillFraction: 0 draws the outline only, 1 a solid shape, and values between grow a
     * clipped oval inside the path.
     */
    public static final Property<ShapeProgressDrawable, Float> FILL_FRACTION_PROPERTY = new Property<ShapeProgressDrawable, Float>(Float.class, "fillFraction") {
        @Override
        public Float get(ShapeProgressDrawable object) {
            return object.fillFraction;
        }

        @Override
        public void set(ShapeProgressDrawable object, Float value) {
            object.fillFraction = value;
            object.invalidateSelf();
        }
    };
    /**
     * The animation currently driving this drawable, or null before any was started or after
     * cancelAnimations cleared it; startIndeterminateIfIdle tests it to avoid stacking spinners.
     */
    public AnimatorSet currentAnimator;

    /**
     * Rotation in degrees added to the arc start; the indeterminate animation runs it from 0 to
     * 360 every 2000 ms.
     */
    public float angle;
    public float sweepAngle;
    /**
     * Rotation offset subtracted from the angle when drawing the arc
     */
    public float rotationOffset;
    /**
     * Whether the arc sweep is currently reversed
     */
    public boolean reversed;
    /**
     * Exactly 0 draws the arc and any value above 0 draws path; it is also the morph amount from
     * circle (0) to full shape (1) used when building path.
     */
    public float transitionFraction;
    /**
     * 0 draws the outline, exactly 1 switches the paint to FILL_AND_STROKE, and values between add
     * a clipped oval fill.
     */
    public float fillFraction;

    /**
     * Stroke width in pixels; it is restored on the paint on every draw, insets ovalBounds and
     * sizes the star's tip rounding.
     */
    public float strokeWidth;
    /**
     * Star or heart outline, rebuilt in place by setTransitionFraction and used both to draw the
     * shape and to clip the fill.
     */
    public Path path;
    public Paint paint;
    public IndicatorState state;
    /**
     * Set to STAR in the constructor; path only follows a new value on the next
     * setTransitionFraction call, such as from a bounds change or a morph animation.
     */
    public ShapeType shape;

    /**
     * Indicator state: PROGRESS spins an arc, STROKE draws the outline of the shape
     * and FILL draws the filled shape.
     */
    public enum IndicatorState {
        PROGRESS,
        STROKE,
        FILL
    }

    /**
     * STAR builds a five-pointed path and HEART a two-lobed one in setTransitionFraction; any
     * other value leaves the path empty.
     */
    public enum ShapeType {
        STAR,
        HEART
    }

    /**
     * Configures a round-joined anti-aliased stroke paint and puts the fractions at the resting
     * values of the starting state without animating. The path stays empty until bounds arrive,
     * and no spinner starts here even for PROGRESS; that takes changeState, resetState or
     * startIndeterminateIfIdle.
     */
    public ShapeProgressDrawable(final int strokeWidth, final int primaryColor, final IndicatorState startingIndicatorState) {
        this.strokeWidth = strokeWidth;
        this.path = new Path();

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(this.strokeWidth);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setColor(primaryColor);

        state = startingIndicatorState;
        shape = ShapeType.STAR;

        switch (startingIndicatorState) {
            case FILL:
                transitionFraction = 1;
                fillFraction = 1.0f;
                break;
            case STROKE:
                transitionFraction = 1.0f;
                fillFraction = 0.0f;
                break;
            case PROGRESS:
            default:
                transitionFraction = 0.0f;
                fillFraction = 0.0f;
                break;
        }
    }

    /**
     * Recomputes ovalBounds and the path whenever the host resizes the drawable, which is what
     * gives the shape its size.
     */
    @Override
    public void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);

        updateOvalBounds(bounds);
    }

    /**
     * Paints the arc or the path, plus any partial fill, purely from the current fields; no
     * animation logic runs here.
     */
    @Override
    public void draw(final Canvas canvas) {
        // When not reversed, the drawn arc is the part of the circle the sweep has not covered:
        // with angle 90, rotationOffset 360 and sweepAngle 100, startAngle is -270, the arc starts
        // at -170 and spans 260 degrees. When reversed it starts at startAngle and spans
        // sweepAngle itself, so as sweepAngle runs 0 to 360 the arc shrinks in one pass and grows
        // in the next.
        final float startAngle = angle - rotationOffset;
        float sweepAngle = this.sweepAngle;
        float offset = startAngle;

        if (!reversed) {
            offset += sweepAngle;
            sweepAngle = 360.0F - sweepAngle - 0.0F;
        } else {
            sweepAngle += 0.0F;
        }

        // Only during a partial fill: clipping to path and stroking the oval with width
        // ovalBounds.width() * fillFraction makes the band reach fillFraction * width / 2 inward
        // from the oval edge, e.g. width 100 and fraction 0.5 give a 50 px stroke reaching 25 px
        // in. save and restoreToCount keep the clip to this step.
        if (fillFraction > 0.0f && fillFraction < 1.0f) {
            final int saved = canvas.save();
            // clip path if indicator is filling shape
            canvas.clipPath(path);
            paint.setStrokeWidth(ovalBounds.width() * fillFraction);
            canvas.drawOval(ovalBounds, paint);
            canvas.restoreToCount(saved);
        }

        // Restores the normal stroke width after the fill step changed it, and uses
        // FILL_AND_STROKE only at exactly 1 so the shape becomes solid once filling ends.
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(fillFraction == 1.0f ? Paint.Style.FILL_AND_STROKE : Paint.Style.STROKE);

        // The arc is drawn only at transitionFraction exactly 0; any morph, even partial, draws
        // the path instead.
        if (transitionFraction > 0.0f) {
            canvas.drawPath(path, paint);
        } else {
            canvas.drawArc(ovalBounds, offset, sweepAngle, false, paint);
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

    /**
     * Reported as translucent because the shape leaves much of the bounds uncovered and the paint
     * alpha can be changed.
     */
    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * Change state of indicator, animating the transition.
     *
     * @param newState Other state of indicator.
     */
    public void changeState(final IndicatorState newState) {
        // state is updated before any animation starts, so calls made during it already see the
        // new value. Each change first cancels the running animation so two animators do not write
        // the same fields; a call with the current state does nothing unless it is PROGRESS.
        final IndicatorState old = state;
        state = newState;
        if (old != newState) {
            cancelAnimations();
            // FILL and STROKE both leave for PROGRESS through startIndeterminateAnimation, whose
            // 200 ms setup step morphs back to the circle and clears the fill. A switch to the
            // same state cannot reach here, since old differs from newState.
            switch (old) {
                case FILL:
                    switch (newState) {
                        case PROGRESS:
                            startIndeterminateAnimation();
                            break;
                        case STROKE: {
                            // FILL to STROKE keeps the shape, with transitionFraction animated to
                            // 1 where it already rests, and drains the fill from its current value
                            // to 0 within 200 ms.
                            final ObjectAnimator morphingAnimator =
                                    ObjectAnimator.ofFloat(ShapeProgressDrawable.this, TRANSITION_FRACTION_PROPERTY, 1.0f);
                            morphingAnimator.setDuration(200L);
                            final ObjectAnimator fillAlphAnimator =
                                    ObjectAnimator.ofFloat(ShapeProgressDrawable.this, FILL_FRACTION_PROPERTY, 0.0f);
                            final AnimatorSet set = AnimatorUtil.withDuration(fillAlphAnimator, 200L);
                            set.playTogether(fillAlphAnimator, morphingAnimator);
                            currentAnimator = set;
                            set.start();
                            break;
                        }
                    }
                    break;
                case STROKE:
                    switch (newState) {
                        case PROGRESS:
                            startIndeterminateAnimation();
                            break;
                        case FILL: {
                            // STROKE to FILL runs the fill from its current value up to 1 over 200
                            // ms, growing the clipped oval until draw switches to FILL_AND_STROKE.
                            final ObjectAnimator morphingAnimator =
                                    ObjectAnimator.ofFloat(ShapeProgressDrawable.this, TRANSITION_FRACTION_PROPERTY, 1.0f);
                            morphingAnimator.setDuration(200L);
                            final ObjectAnimator fillAlphAnimator =
                                    ObjectAnimator.ofFloat(this, FILL_FRACTION_PROPERTY, 1.0f);
                            final AnimatorSet set = AnimatorUtil.withDuration(fillAlphAnimator, 200L);
                            set.playTogether(fillAlphAnimator, morphingAnimator);
                            currentAnimator = set;
                            set.start();
                            break;
                        }
                    }
                    break;
                case PROGRESS:
                    switch (newState) {
                        case STROKE: {
                            // Leaving PROGRESS first closes the arc: the sweep animates to 360
                            // when reversed, making the drawn arc a full circle, or to 720 when
                            // not, where draw's 360 - 720 gives a sweep of -360, also a full
                            // circle. The cancelled rotation leaves angle where it stopped.
                            final float finalAngle = reversed ? 360.0f : 720.0f;
                            // Duration is proportional to the current sweep, truncated to whole
                            // milliseconds: sweepAngle 180 gives 600 * 180 / 360 = 300 ms, and
                            // sweepAngle 0 gives 0 ms.
                            final int time = (int) (600 * sweepAngle / 360);

                            final ObjectAnimator arcAnimator =
                                    ObjectAnimator.ofFloat(ShapeProgressDrawable.this, ARC_PROPERTY, finalAngle);
                            arcAnimator.setInterpolator(DECELERATE_INTERPOLATOR);
                            arcAnimator.setDuration(time);
                            final ObjectAnimator morphingAnimator =
                                    ObjectAnimator.ofFloat(ShapeProgressDrawable.this, TRANSITION_FRACTION_PROPERTY, 1.0f);
                            morphingAnimator.setDuration(200L);
                            final ObjectAnimator fillAlphaAnimator =
                                    ObjectAnimator.ofFloat(ShapeProgressDrawable.this, FILL_FRACTION_PROPERTY, 0.0f);
                            final AnimatorSet set = AnimatorUtil.withDuration(fillAlphaAnimator, 200L);
                            set.playTogether(morphingAnimator, fillAlphaAnimator);

                            // Played in sequence, so the morph to the shape and the fill change
                            // only start once the arc has closed.
                            final AnimatorSet transition = new AnimatorSet();
                            transition.playSequentially(arcAnimator, set);
                            currentAnimator = transition;
                            transition.start();
                            break;
                        }
                        case FILL:
                            // Same closing arc as the STROKE case; only the fill target differs,
                            // ending at 1 so the shape ends up filled.
                            final float finalAngle = reversed ? 360.0f : 720.0f;
                            final int time = (int) (600 * sweepAngle / 360);

                            final ObjectAnimator arcAnimator =
                                    ObjectAnimator.ofFloat(ShapeProgressDrawable.this, ARC_PROPERTY, finalAngle);
                            arcAnimator.setInterpolator(DECELERATE_INTERPOLATOR);
                            arcAnimator.setDuration(time);

                            final ObjectAnimator morphingAnimator =
                                    ObjectAnimator.ofFloat(ShapeProgressDrawable.this, TRANSITION_FRACTION_PROPERTY, 1.0f);
                            morphingAnimator.setDuration(200L);
                            final ObjectAnimator fillAlphaAnimator =
                                    ObjectAnimator.ofFloat(ShapeProgressDrawable.this, FILL_FRACTION_PROPERTY, 1.0f);
                            final AnimatorSet set = AnimatorUtil.withDuration(fillAlphaAnimator, 200L);
                            set.playTogether(morphingAnimator, fillAlphaAnimator);

                            final AnimatorSet transition = new AnimatorSet();
                            transition.playSequentially(arcAnimator, set);
                            currentAnimator = transition;
                            transition.start();
                            break;
                    }
                    break;
            }

        } else if (newState == IndicatorState.PROGRESS) {
            // Requesting PROGRESS again restarts the spinner only when nothing is running, for
            // example after it stopped for lack of a callback.
            startIndeterminateIfIdle();
        }
    }

    /**
     * Sets the indicator state without animating the transition.
     *
     * @param state Indicator state
     */
    public void resetState(final IndicatorState state) {
        // Unlike changeState, this writes the resting fractions directly and does not cancel
        // currentAnimator.
        this.state = state;
        switch (state) {
            case STROKE:
                fillFraction = 0.0f;
                transitionFraction = 1.0f;
                break;
            case FILL:
                fillFraction = 1.0f;
                transitionFraction = 1.0f;
                break;
            case PROGRESS:
                fillFraction = 0.0f;
                transitionFraction = 0.0f;
                break;
        }

        // check if bounds are set e.g. view is drawn at least once
        if (getBounds().width() > 0) {
            // The fractions were set without setTransitionFraction, so the path is rebuilt here;
            // while bounds are still empty the path waits for onBoundsChange, and a PROGRESS state
            // then does not start the spinner.
            updateOvalBounds(getBounds());

            if (ShapeProgressDrawable.this.state == IndicatorState.PROGRESS) {
                startIndeterminateIfIdle();
            }
        }
        // Invalidates in every case so the new state shows even when the bounds-dependent work was
        // skipped.
        invalidateSelf();
    }

    /**
     * Starts indeterminate animation if indicator is in progress state and no animation is running
     */
    public void startIndeterminateIfIdle() {
        // A null animator means none was started or cancelAnimations cleared it, and a non-null
        // one that is not running has ended; in both cases a new spinner starts, while a running
        // one is left alone.
        if (state == IndicatorState.PROGRESS
                && (currentAnimator == null || !currentAnimator.isRunning())) {
            startIndeterminateAnimation();
        }
    }

    /**
     * Cancels current animation and clears reference to cancelled animator
     */
    public void cancelAnimations() {
        // Listeners on the set are removed before cancel so they are not told of the cancellation;
        // the field is then cleared so startIndeterminateIfIdle treats the drawable as idle.
        if (currentAnimator != null) {
            currentAnimator.removeAllListeners();
            currentAnimator.cancel();
            currentAnimator = null;
        }
    }

    /**
     * Builds a 200 ms setup step that morphs back to the circle and clears the fill, then two
     * endless loops played together: a linear rotation of angle from 0 to 360 every 2000 ms and a
     * decelerating sweep from 0 to 360 every 600 ms. It does not cancel a previous animation
     * itself; changeState calls cancelAnimations first.
     */
    public final void startIndeterminateAnimation() {
        final int setupAnimTime = 200;
        final ObjectAnimator morphingAnimator =
                ObjectAnimator.ofFloat(ShapeProgressDrawable.this, TRANSITION_FRACTION_PROPERTY, 0.0f);
        morphingAnimator.setDuration(setupAnimTime);
        final ObjectAnimator fillAlphaAnimator =
                ObjectAnimator.ofFloat(ShapeProgressDrawable.this, FILL_FRACTION_PROPERTY, 0.0f);
        final AnimatorSet setUpAnimation = AnimatorUtil.withDuration(fillAlphaAnimator, setupAnimTime);
        setUpAnimation.playTogether(morphingAnimator, fillAlphaAnimator);

        // With rotationOffset 360, startAngle is angle - 360, which points the same way as angle,
        // and reversed false starts with a shrinking pass.
        rotationOffset = 360f - 0.0f;
        reversed = false;
        // Reset so the single-target rotation animator, which reads its start value from the
        // property when it begins, runs from 0 to 360.
        angle = 0.0f;
        invalidateSelf();
        final ObjectAnimator rotationAnimator =
                ObjectAnimator.ofFloat(ShapeProgressDrawable.this, ANGLE_PROPERTY, 360f);
        rotationAnimator.setInterpolator(LINEAR_INTERPOLATOR);
        rotationAnimator.setDuration(2000L);
        rotationAnimator.setRepeatMode(ValueAnimator.RESTART);
        rotationAnimator.setRepeatCount(ValueAnimator.INFINITE);

        // Zeroed so the arc, once drawn, starts as a full circle: not reversed, the drawn span is
        // 360 - 0.
        sweepAngle = 0.0f;
        invalidateSelf();
        final ObjectAnimator sweepAngleAnimator =
                ObjectAnimator.ofFloat(ShapeProgressDrawable.this,
                        ARC_PROPERTY, 0.0f, 360f);
        sweepAngleAnimator.setInterpolator(DECELERATE_INTERPOLATOR);
        sweepAngleAnimator.setDuration(600L);
        sweepAngleAnimator.setRepeatMode(ValueAnimator.RESTART);
        sweepAngleAnimator.setRepeatCount(ValueAnimator.INFINITE);
        sweepAngleAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationRepeat(final Animator animation) {
                // Each repeat flips between shrinking and growing passes of the arc. On the first
                // flip rotationOffset goes from 360 to 360 % 360 = 0, which leaves the drawn start
                // unchanged since the two differ by a full turn.
                reversed = !reversed;
                if (reversed) {
                    rotationOffset = (rotationOffset + 0.0f) % 360f;
                }
                // stop repeating once the drawable has no callback
                if (getCallback() == null) {
                    ((ObjectAnimator) animation).setRepeatCount(0);
                }
            }

            @Override
            public void onAnimationEnd(final Animator animation) {
                // Runs when the sweep finally ends, such as after its repeat count was set to 0
                // above, and clears currentAnimator so a later startIndeterminateIfIdle can start
                // a new spinner.
                cancelAnimations();
            }
        });

        final AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(rotationAnimator, sweepAngleAnimator);

        final AnimatorSet finalSet = new AnimatorSet();
        // Setup first, then the loops; the outer set becomes currentAnimator so cancelAnimations
        // stops the whole chain.
        finalSet.playSequentially(setUpAnimation, animatorSet);
        currentAnimator = finalSet;
        finalSet.start();
    }

    /**
     * Stores the morph amount, rebuilds path from ovalBounds for the current shape, then
     * invalidates. It runs on every frame of a morph animation and on each bounds change, so path
     * tracks both the size and the fraction.
     */
    public final void setTransitionFraction(final float transitionFraction) {
        this.transitionFraction = transitionFraction;
        if (shape == ShapeType.STAR) {
            // morphing spinner

            final float radius = ovalBounds.width() / 2.0f;
            // The centre uses the width-based radius on both axes, so the star is placed for
            // square bounds.
            final float cx = ovalBounds.left + radius;
            final float cy = ovalBounds.top + radius;

            final int numPoints = 5;
            // innerRadius goes from radius at fraction 0 to radius / 2 at 1, e.g. 0.75 * radius at
            // 0.5; at 0 every vertex lies on the circle and the star reads as a circle.
            final float innerRadius = radius - radius * transitionFraction * 0.5f;
            // angles are in degrees
            final float tipAngleStep = strokeWidth / 8.0f;
            final float innerAngleStep = 360.0f / numPoints / 2.0f - tipAngleStep;

            path.reset();
            float nextAngle = -90.0f - tipAngleStep;
            // Tip ends sit slightly inside the circle while the quad control stays on it, rounding
            // each tip: with tipAngleStep 1 and fraction 1, outerRadius is 0.97 * radius.
            final float outerRadius = radius - 0.03f * radius * tipAngleStep * transitionFraction;
            path.moveTo((float) (cx + outerRadius * Math.cos(Math.toRadians(nextAngle))),
                    (float) (cy + outerRadius * Math.sin(Math.toRadians(nextAngle))));

            // Per point: a quad around the tip centred on controlAngle, a line in to the inner
            // vertex, then a line out to the start of the next tip; with tipAngleStep 1 the tips
            // centre on -90, -18, 54, 126 and 198 degrees.
            for (int i = 0; i < numPoints; ++i) {
                final float controlAngle = nextAngle + tipAngleStep;
                final float tipEndAngle = controlAngle + tipAngleStep;
                path.quadTo((float) (cx + radius * Math.cos(Math.toRadians(controlAngle))),
                        (float) (cy + radius * Math.sin(Math.toRadians(controlAngle))),
                        (float) (cx + outerRadius * Math.cos(Math.toRadians(tipEndAngle))),
                        (float) (cy + outerRadius * Math.sin(Math.toRadians(tipEndAngle))));
                final float innerAngle = tipEndAngle + innerAngleStep;
                path.lineTo((float) (cx + innerRadius * Math.cos(Math.toRadians(innerAngle))),
                        (float) (cy + innerRadius * Math.sin(Math.toRadians(innerAngle))));
                nextAngle = innerAngle + innerAngleStep;
                path.lineTo((float) (cx + outerRadius * Math.cos(Math.toRadians(nextAngle))),
                        (float) (cy + outerRadius * Math.sin(Math.toRadians(nextAngle))));
            }

            path.close();
        } else if (shape == ShapeType.HEART) {
            // Heart geometry is in fractions of ovalBounds: lobe centres at 30% and 70% of the
            // width and 35% of the height, the tip at 50% and 95%. For 100 x 100 bounds at the
            // origin, a = 40 and b = 30 give centralRadius = sqrt(1600 + 900) / 2 = 25 and
            // circleControlRadius = sqrt(25) + 25 = 30.
            final float cx = ovalBounds.left + ovalBounds.width() / 2.0f;
            final float cy = ovalBounds.top + ovalBounds.height() / 2.0f;
            final float a = ovalBounds.width() * 0.4f;
            final float b = ovalBounds.height() * 0.3f;

            float centralRadius = (float) Math.sqrt(a * a + b * b) / 2.0f;
            final float leftCircleCx = ovalBounds.left + ovalBounds.width() * 0.3f;
            final float leftCircleCy = ovalBounds.top + ovalBounds.height() * 0.35f;
            final float rightCircleCx = ovalBounds.left + ovalBounds.width() * 0.7f;
            final float rightCircleCy = ovalBounds.top + ovalBounds.height() * 0.35f;

            final float circleControlRadius = (float) Math.sqrt(centralRadius) + centralRadius;
            final float endingArcLength = ovalBounds.height() * 0.5f;

            // Points around each lobe, 45 degrees apart: odd-numbered ones at centralRadius become
            // curve ends, even ones at the larger circleControlRadius become quad controls. In
            // canvas coordinates the left lobe starts at 135 degrees, lower left (point 1 near
            // 12.3, 52.7 in the 100 x 100 example), and goes over the top; the right lobe runs
            // from 225 to 45 degrees.
            final double angle1 = 3 * Math.PI / 4;
            final float cx1 = leftCircleCx + (float) Math.cos(angle1) * centralRadius;
            final float cy1 = leftCircleCy + (float) Math.sin(angle1) * centralRadius;
            final double angle2 = Math.PI;
            final float cx2 = leftCircleCx + (float) Math.cos(angle2) * circleControlRadius;
            final float cy2 = leftCircleCy + (float) Math.sin(angle2) * circleControlRadius;
            final double angle3 = 5 * Math.PI / 4;
            final float cx3 = leftCircleCx + (float) Math.cos(angle3) * centralRadius;
            final float cy3 = leftCircleCy + (float) Math.sin(angle3) * centralRadius;
            final double angle4 = 3 * Math.PI / 2;
            final float cx4 = leftCircleCx + (float) Math.cos(angle4) * circleControlRadius;
            final float cy4 = leftCircleCy + (float) Math.sin(angle4) * circleControlRadius;
            final double angle5 = 7 * Math.PI / 4;
            final float cx5 = leftCircleCx + (float) Math.cos(angle5) * centralRadius;
            final float cy5 = leftCircleCy + (float) Math.sin(angle5) * centralRadius;
            final double angle6 = 5 * Math.PI / 4;
            final float cx6 = rightCircleCx + (float) Math.cos(angle6) * centralRadius;
            final float cy6 = rightCircleCy + (float) Math.sin(angle6) * centralRadius;
            final double angle7 = 3 * Math.PI / 2;
            final float cx7 = rightCircleCx + (float) Math.cos(angle7) * circleControlRadius;
            final float cy7 = rightCircleCy + (float) Math.sin(angle7) * circleControlRadius;
            final double angle8 = 7 * Math.PI / 4;
            final float cx8 = rightCircleCx + (float) Math.cos(angle8) * centralRadius;
            final float cy8 = rightCircleCy + (float) Math.sin(angle8) * centralRadius;
            final double angle9 = 2 * Math.PI;
            final float cx9 = rightCircleCx + (float) Math.cos(angle9) * circleControlRadius;
            final float cy9 = rightCircleCy + (float) Math.sin(angle9) * circleControlRadius;
            final double angle10 = Math.PI / 4;
            final float cx10 = rightCircleCx + (float) Math.cos(angle10) * centralRadius;
            final float cy10 = rightCircleCy + (float) Math.sin(angle10) * centralRadius;
            // bottom tip of the heart
            final float cx11 = ovalBounds.left + ovalBounds.width() * 0.5f;
            final float cy11 = ovalBounds.top + ovalBounds.height() * 0.95f;
            // control point between the right side and the bottom tip
            final double dist = Math.sqrt((cx11 - cx10) * (cx11 - cx10) + (cy11 - cy10) * (cy11 - cy10));
            // Reduces to the midpoint between point 10 and the tip, used as the control of the
            // curve down to the tip; cx13 does the same between the tip and point 1.
            final float cx12 = cx11 - (cx11 - cx10) / (float) dist * (float) dist / 2;
            final float cy12 = cy11 - (cy11 - cy10) / (float) dist * (float) dist / 2;
            // control point between the bottom tip and the left side
            final double base = Math.sqrt((cx11 - cx1) * (cx11 - cx1) + (cy11 - cy1) * (cy11 - cy1));
            final float cx13 = cx11 - (cx11 - cx1) / (float) base * (float) base / 2;
            final float cy13 = cy11 - (cy11 - cy1) / (float) base * (float) base / 2;

            final int count = 14;
            // points of the heart outline
            final float[] originalCoordsX = {cx1, cx2, cx3, cx4, cx5, cx6, cx7, cx8, cx9, cx10, cx12, cx11, cx13, cx1};
            final float[] originalCoordsY = {cy1, cy2, cy3, cy4, cy5, cy6, cy7, cy8, cy9, cy10, cy12, cy11, cy13, cy1};
            // extra distance from the circle for control points
            final float[] deltaR = new float[count];
            final float deltaSmall = 0.13f;
            final float deltaLarge = 0.2f;
            deltaR[1] = deltaSmall * (float) Math.sqrt(MathUtils.scaledDifferencePlus(originalCoordsY[0], originalCoordsY[2], originalCoordsY[0] - originalCoordsY[2], (originalCoordsX[0] - originalCoordsX[2]) * (originalCoordsX[0] - originalCoordsX[2])));
            deltaR[3] = deltaSmall * (float) Math.sqrt(MathUtils.scaledDifferencePlus(originalCoordsY[2], originalCoordsY[4], originalCoordsY[2] - originalCoordsY[4], (originalCoordsX[2] - originalCoordsX[4]) * (originalCoordsX[2] - originalCoordsX[4])));
            deltaR[6] = deltaSmall * (float) Math.sqrt(MathUtils.scaledDifferencePlus(originalCoordsY[5], originalCoordsY[7], originalCoordsY[5] - originalCoordsY[7], (originalCoordsX[5] - originalCoordsX[7]) * (originalCoordsX[5] - originalCoordsX[7])));
            deltaR[8] = deltaSmall * (float) Math.sqrt(MathUtils.scaledDifferencePlus(originalCoordsY[7], originalCoordsY[9], originalCoordsY[7] - originalCoordsY[9], (originalCoordsX[7] - originalCoordsX[9]) * (originalCoordsX[7] - originalCoordsX[9])));
            deltaR[10] = deltaLarge * (float) Math.sqrt(MathUtils.scaledDifferencePlus(originalCoordsY[9], originalCoordsY[11], originalCoordsY[9] - originalCoordsY[11], (originalCoordsX[9] - originalCoordsX[11]) * (originalCoordsX[9] - originalCoordsX[11])));
            deltaR[12] = deltaLarge * (float) Math.sqrt(MathUtils.scaledDifferencePlus(originalCoordsY[11], originalCoordsY[13], originalCoordsY[11] - originalCoordsY[13], (originalCoordsX[11] - originalCoordsX[13]) * (originalCoordsX[11] - originalCoordsX[13])));
            // points projected onto the circle
            final float[] circleCoordsX = new float[count];
            final float[] circleCoordsY = new float[count];
            // Targets for the circle end of the morph: each point's offset from the centre is
            // divided by d and multiplied by deltaR[i] + endingArcLength, where endingArcLength is
            // half the height, so controls land further out than curve ends.
            for (int i = 0; i < count; ++i) {
                float d = (float) Math.sqrt(MathUtils.scaledDifferencePlus(cy, originalCoordsY[i], cy - originalCoordsY[i], (cx - originalCoordsX[i]) * (cx - originalCoordsX[i])));
                float normDx = (cx - originalCoordsX[i]) / d;
                float normDy = (cy - originalCoordsY[i]) / d;
                circleCoordsX[i] = cx - (deltaR[i] + endingArcLength) * normDx;
                circleCoordsY[i] = cy - (deltaR[i] + endingArcLength) * normDy;
            }
            // end coordinates
            final float[] x = new float[count];
            final float[] y = new float[count];
            // find points based on coords and transition fraction
            for (int i = 0; i < count; ++i) {
                x[i] = originalCoordsX[i] + (circleCoordsX[i] - originalCoordsX[i]) * (1.0f - transitionFraction);
                y[i] = MathUtils.scaledDifferencePlus(circleCoordsY[i], originalCoordsY[i], 1.0f - transitionFraction, originalCoordsY[i]);
            }

            // Draws the left lobe as two quads, a straight top join to the right lobe, two quads
            // over it, then two quads through the tip back to the start.
            path.reset();
            // start
            path.moveTo(x[0], y[0]);
            path.quadTo(x[1], y[1], x[2], y[2]);
            path.quadTo(x[3], y[3], x[4], y[4]);
            path.lineTo(x[5], y[5]);
            path.quadTo(x[6], y[6], x[7], y[7]);
            path.quadTo(x[8], y[8], x[9], y[9]);
            path.quadTo(x[10], y[10], x[11], y[11]);
            path.quadTo(x[12], y[12], x[13], y[13]);
            // end
            path.close();
        } else {
            // With no recognised shape, including null, path is emptied, so draw shows nothing
            // while transitionFraction is above 0.
            path.reset();
        }
        invalidateSelf();
    }

    /**
     * Insets bounds by strokeWidth / 2 + 0.5 on each side so a centred stroke stays inside: bounds
     * 0 to 100 with stroke 8 give 4.5 to 95.5. Then rebuilds path at the current fraction so the
     * shape follows the new size.
     */
    public final void updateOvalBounds(final Rect newBounds) {
        ovalBounds.left = newBounds.left + strokeWidth / 2.0f + 0.5f;
        ovalBounds.right = newBounds.right - strokeWidth / 2.0f - 0.5f;
        ovalBounds.top = newBounds.top + strokeWidth / 2.0f + 0.5f;
        ovalBounds.bottom = newBounds.bottom - strokeWidth / 2.0f - 0.5f;

        setTransitionFraction(transitionFraction);
    }
}
