/*
 * Makes a LinearLayout with a PressRippleDrawable layered over its background and exposes its
 * settings. Theme attributes supply the base color, ripple color and corner radius. Methods start
 * or fade the ripple, set or animate the four corner radii, and change the border and timing
 * values on the drawable. Two Property objects let animators drive the packed corner radii and the
 * base background color. onMeasure can cap the width at maxWidth.
 */
package pl.elnezo.tapon.mobile.views.widgets;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Property;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import app.widget.ClearOnEndListener;
import app.widget.PressRippleDrawable;

import app.screens.AnimatorUtil;

import app.json.AttrIds;

public class RippleLinearLayout extends LinearLayout {

    /**
     * Packs the four corner radii into one RectF: left holds top-left, top holds top-right, right
     * holds bottom-right and bottom holds bottom-left.
     */
    public RectF roundCorners;
    public PressRippleDrawable rippleDrawable;
    /**
     * A value of 0 or less means no cap; see onMeasure.
     */
    public int maxWidth;
    public boolean rippleEnabled = true;

    /**
     * Reads and writes go through getRoundCorners and setRoundCorners, so animating this property
     * applies setCorners on each frame.
     */
    public static final Property<RippleLinearLayout, RectF> roundCornersProperty = new Property<RippleLinearLayout, RectF>(RectF.class, "roundCorners") {
        @Override
        public RectF get(RippleLinearLayout object) {
            return object.getRoundCorners();
        }

        @Override
        public void set(RippleLinearLayout object, RectF value) {
            object.setRoundCorners(value);
        }
    };

    /**
     * Maps to the drawable's background paint color; without a drawable, get returns 0.
     */
    public static final Property<RippleLinearLayout, Integer> baseBackgroundColorProperty = new Property<RippleLinearLayout, Integer>(Integer.class, "baseBackgroundColor") {
        @Override
        public Integer get(RippleLinearLayout object) {
            return object.getBaseBackgroundColor();
        }

        @Override
        public void set(RippleLinearLayout object, Integer value) {
            object.setBaseBackgroundColor(value);
        }
    };

    public RippleLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        int rippleColor = 0xff999999;
        int baseColor = Color.TRANSPARENT;
        int rippleRadius = 0;

        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, AttrIds.buttonAttrs, 0, 0);
        // Index 0 is the base color, 1 is the ripple color and 2 is the corner radius; hasValue
        // keeps the defaults above for attributes that are not set.
        if (a.hasValue(1)) {
            rippleColor = a.getColor(1, 0xff999999);
        }
        if (a.hasValue(0)) {
            baseColor = a.getColor(0, Color.TRANSPARENT);
        }
        if (a.hasValue(2)) {
            rippleRadius = a.getDimensionPixelSize(2, 0);
        }
        a.recycle();

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // Below API 18 the view is drawn with a software layer.
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }

        // Saved because setBackground below may replace padding with the drawable's own padding.
        int paddingBottom = getPaddingBottom();
        int paddingTop = getPaddingTop();
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();

        roundCorners = new RectF();
        Drawable background = getBackground();
        rippleDrawable = new PressRippleDrawable();
        rippleDrawable.updateRippleColor(rippleColor);
        rippleDrawable.updateBaseColor(rippleColor);
        rippleDrawable.setBackgroundColor(baseColor);
        rippleDrawable.animated = rippleEnabled;
        rippleDrawable.cornerRadius = rippleRadius;
        // Per-corner radii start at 0, leaving the single cornerRadius from attributes in effect
        // until setCorners or animateCorners sets cornerRadius to 0.
        rippleDrawable.leftTopRoundCorner = rippleDrawable.rightTopRoundCorner = rippleDrawable.rightBottomRoundCorner = rippleDrawable.leftBottomRoundCorner = 0;
        Drawable[] layers = background == null
                ? new Drawable[]{rippleDrawable}
                : new Drawable[]{background, rippleDrawable};
        setBackground(new LayerDrawable(layers));

        setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }

    public void fadeOutRipple() {
        if (rippleDrawable != null) {
            rippleDrawable.cancelAnimation();

            // With only one value, the animator runs from the ripple's current alpha down to 0, so
            // a half-faded ripple continues from where it is.
            ObjectAnimator fadeOut = ObjectAnimator.ofFloat(rippleDrawable, PressRippleDrawable.RIPPLE_ALPHA, 0);
            AnimatorSet alphaSet = AnimatorUtil.withDuration(fadeOut, 250);
            alphaSet.playSequentially(fadeOut);
            // The new set replaces rippleDrawable.animatorSet, the same field that startRipple
            // fills.
            rippleDrawable.animatorSet = new AnimatorSet();
            rippleDrawable.animatorSet.playTogether(alphaSet);
            rippleDrawable.animatorSet.start();
        }
    }

    public void setCorners(float topLeftRadius, float topRightRadius, float bottomRightRadius, float bottomLeftRadius) {
        if (rippleDrawable != null) {
            // Setting cornerRadius to 0 hands control to the four per-corner values; updatePath
            // rebuilds the drawable's shape before it is redrawn.
            rippleDrawable.cornerRadius = 0;
            rippleDrawable.leftTopRoundCorner = topLeftRadius;
            rippleDrawable.rightTopRoundCorner = topRightRadius;
            rippleDrawable.rightBottomRoundCorner = bottomRightRadius;
            rippleDrawable.leftBottomRoundCorner = bottomLeftRadius;
            rippleDrawable.updatePath();
            rippleDrawable.invalidateSelf();

            // Kept in step so that getRoundCorners, and the animator property built on it, report
            // the values just applied.
            roundCorners.set(topLeftRadius, topRightRadius, bottomRightRadius, bottomLeftRadius);

            invalidate();
        }
    }

    public void startRipple(float x, float y) {
        if (rippleDrawable != null) {
            // Any running ripple is cancelled first, so a new press restarts from radius 0.
            rippleDrawable.cancelAnimation();
            rippleDrawable.centerX = x;
            rippleDrawable.centerY = y;
            rippleDrawable.invalidateSelf();
            ObjectAnimator radius = ObjectAnimator.ofFloat(rippleDrawable, PressRippleDrawable.RADIUS, 0, rippleDrawable.maxRadius);
            radius.setInterpolator(PressRippleDrawable.ACCELERATE_DECELERATE_INTERPOLATOR);
            radius.setDuration(400);
            ObjectAnimator fadeIn = ObjectAnimator.ofFloat(rippleDrawable, PressRippleDrawable.RIPPLE_ALPHA, 0.0f, 1.0f);
            fadeIn.setDuration(50);
            // Holds full alpha for 100 ms after the 50 ms fade-in; if fadeOut runs its 250 ms, the
            // alpha chain lasts 400 ms, matching the radius animator.
            ObjectAnimator hold = ObjectAnimator.ofFloat(rippleDrawable, PressRippleDrawable.RIPPLE_ALPHA, 1.0f, 1.0f);
            hold.setDuration(100);
            ObjectAnimator fadeOut = ObjectAnimator.ofFloat(rippleDrawable, PressRippleDrawable.RIPPLE_ALPHA, 1.0f, 0);
            AnimatorSet alphaSet = AnimatorUtil.withDuration(fadeOut, 250);
            alphaSet.playSequentially(fadeIn, hold, fadeOut);
            rippleDrawable.animatorSet = new AnimatorSet();
            rippleDrawable.animatorSet.playTogether(radius, alphaSet);
            rippleDrawable.animatorSet.start();
        }
    }

    public void animateCorners(float topLeftRadius, float topRightRadius, float bottomRightRadius, float bottomLeftRadius) {
        if (rippleDrawable != null) {

            rippleDrawable.cornerRadius = 0;
            // A corner animation still waiting or running is cancelled first, so two sets never
            // drive the same corners.
            if (rippleDrawable.pendingAnimatorSet != null) {
                rippleDrawable.pendingAnimatorSet.cancel();
                rippleDrawable.pendingAnimatorSet = null;
            }

            // Each animator has only a target, so it starts from the corner's current value.
            ObjectAnimator leftTopRoundCorner = ObjectAnimator.ofFloat(rippleDrawable, PressRippleDrawable.LEFT_TOP_ROUND_CORNER, topLeftRadius);
            ObjectAnimator rightTopRoundCorner = ObjectAnimator.ofFloat(rippleDrawable, PressRippleDrawable.RIGHT_TOP_ROUND_CORNER, topRightRadius);
            ObjectAnimator rightBottomRoundCorner = ObjectAnimator.ofFloat(rippleDrawable, PressRippleDrawable.RIGHT_BOTTOM_ROUND_CORNER, bottomRightRadius);
            ObjectAnimator leftBottomRoundCorner = ObjectAnimator.ofFloat(rippleDrawable, PressRippleDrawable.LEFT_BOTTOM_ROUND_CORNER, bottomLeftRadius);

            rippleDrawable.pendingAnimatorSet = new AnimatorSet();
            rippleDrawable.pendingAnimatorSet.playTogether(leftTopRoundCorner, rightTopRoundCorner, rightBottomRoundCorner, leftBottomRoundCorner);
            // Runs for releaseDuration after a delay of pressDuration; these come from
            // setCornersAnimationDuration and setCornersAnimationStartDelay.
            rippleDrawable.pendingAnimatorSet.setDuration(rippleDrawable.releaseDuration);
            rippleDrawable.pendingAnimatorSet.setStartDelay(rippleDrawable.pressDuration);
            // Unlike setCorners, this path does not update roundCorners, so getRoundCorners keeps
            // the values from the last setCorners call.
            rippleDrawable.pendingAnimatorSet.addListener(new ClearOnEndListener(rippleDrawable));
            rippleDrawable.pendingAnimatorSet.start();
        }
    }

    public int getBaseBackgroundColor() {
        if (rippleDrawable != null) {
            return rippleDrawable.backgroundPaint.getColor();
        }
        return 0;
    }

    public void setBaseBackgroundColor(int color) {
        if (rippleDrawable != null) {
            rippleDrawable.backgroundPaint.setColor(color);
            rippleDrawable.invalidateSelf();
        }
    }

    public void setBorderColor(int color) {
        if (rippleDrawable != null) {
            rippleDrawable.strokePaint.setColor(color);
            rippleDrawable.invalidateSelf();
        }
    }

    public void setBorderSize(float value) {
        if (rippleDrawable != null) {
            rippleDrawable.strokeWidth = value;
            rippleDrawable.strokePaint.setStrokeWidth(value);
            // The stroke bounds extend the drawable's current bounds by the width on every side;
            // bounds (0, 0, 100, 50) with width 2 give (-2, -2, 102, 52).
            rippleDrawable.strokeBounds.set(
                    rippleDrawable.bounds.left - rippleDrawable.strokeWidth,
                    rippleDrawable.bounds.top - rippleDrawable.strokeWidth,
                    rippleDrawable.bounds.right + rippleDrawable.strokeWidth,
                    rippleDrawable.bounds.bottom + rippleDrawable.strokeWidth
            );
            rippleDrawable.invalidateSelf();
        }
    }

    public void setCornersAnimationDuration(long value) {
        if (rippleDrawable != null) {
            // Sets the drawable's releaseDuration, which animateCorners uses as the corner
            // animation length.
            rippleDrawable.releaseDuration = value;
        }
    }

    public void setCornersAnimationStartDelay(long value) {
        if (rippleDrawable != null) {
            // Sets the drawable's pressDuration, which animateCorners uses as the start delay.
            rippleDrawable.pressDuration = value;
        }
    }

    public void setRippleAlpha(int value) {
        rippleDrawable.rippleMaxAlpha = value;
    }

    public void setRippleBackgroundAlpha(int value) {
        rippleDrawable.baseMaxAlpha = value;
    }

    public void setRippleColor(int color) {
        rippleDrawable.updateRippleColor(color);
        rippleDrawable.updateBaseColor(color);
    }

    public void setRippleDuration(int duration) {
        if (rippleDrawable != null) {
            rippleDrawable.maxDuration = duration;
        }
    }

    public void setRippleEnabled(boolean value) {
        rippleEnabled = value;
        if (rippleDrawable != null) {
            rippleDrawable.animated = value;
        }
    }

    public RectF getRoundCorners() {
        return roundCorners;
    }

    public void setRoundCorners(RectF rect) {
        // Unpacks the RectF in the same corner order used for roundCorners.
        setCorners(rect.left, rect.top, rect.right, rect.bottom);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = widthMeasureSpec;
        if (maxWidth > 0) {
            // The size is capped but the mode is kept; EXACTLY 1080 with maxWidth 600 becomes
            // EXACTLY 600, while UNSPECIFIED keeps its mode, so the size given there carries no
            // limit.
            int max = Math.min(maxWidth, MeasureSpec.getSize(widthMeasureSpec));
            w = MeasureSpec.makeMeasureSpec(max, MeasureSpec.getMode(widthMeasureSpec));
        }
        super.onMeasure(w, heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With the ripple off, touches skip recentering, so the ripple keeps its last center.
        if (!rippleEnabled) {
            return super.onTouchEvent(event);
        }
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            if (isEnabled()) {
                rippleDrawable.setCenter(event.getX(), event.getY());
            }
        }
        // The ripple only tracks the touch point; super still handles the event, so clicks and its
        // return value are unchanged.
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    public void setMaxWidth(int width) {
        maxWidth = width;
    }
}
