/*
 * Adds a press ripple to a font-aware button by stacking a PressRippleDrawable on top of whatever
 * background the button has. The constructor reads the ripple color and corner radius from XML,
 * builds the ripple and layers it. setBackgroundResource layers the same ripple again over each
 * new background. Touch dispatch moves the ripple center to the finger before normal handling
 * runs.
 */
package pl.elnezo.tapon.mobile.views.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import app.json.AttrIds;
import app.widget.PressRippleDrawable;

public class RtfButton extends TfButton {


    public PressRippleDrawable rippleDrawable;

    public RtfButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Used when the XML gives no ripple color; the same value also becomes the ripple's base
        // color.
        int rippleColor = 0xFF999999;
        int cornerRadius = 0;


        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, AttrIds.buttonAttrs, 0, 0);
        try {
            rippleColor = a.getColor(1, rippleColor);
            cornerRadius = a.getDimensionPixelSize(2, 0);
        } finally {
            a.recycle();
        }

        setLayerType(LAYER_TYPE_SOFTWARE, null);

        rippleDrawable = new PressRippleDrawable();
        rippleDrawable.updateRippleColor(rippleColor);
        rippleDrawable.updateBaseColor(rippleColor);

        rippleDrawable.cornerRadius = cornerRadius;
        rippleDrawable.leftTopRoundCorner = rippleDrawable.rightTopRoundCorner = rippleDrawable.rightBottomRoundCorner = rippleDrawable.leftBottomRoundCorner = 0;

        applyRippleLayer();
    }

    /**
     * Puts the ripple last so it draws over the background; with no background the ripple is the
     * only layer. Padding is read before setBackground and written back after, because setting a
     * background can replace the view's padding with the drawable's own.
     */
    public final void applyRippleLayer() {
        Drawable baseBackground = getBackground();
        Drawable[] layers = baseBackground == null
                ? new Drawable[]{rippleDrawable}
                : new Drawable[]{baseBackground, rippleDrawable};

        LayerDrawable newBackground = new LayerDrawable(layers);
        int buttonPaddingBottom = getPaddingBottom();
        int buttonPaddingTop = getPaddingTop();
        int buttonPaddingLeft = getPaddingLeft();
        int buttonPaddingRight = getPaddingRight();
        setBackground(newBackground);
        setPadding(buttonPaddingLeft, buttonPaddingTop, buttonPaddingRight, buttonPaddingBottom);
    }

    /**
     * Sets ripple color and base animation color
     *
     * @param color new color
     */
    public void setRippleColor(int color) {
        rippleDrawable.updateRippleColor(color);
        rippleDrawable.updateBaseColor(color);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only down and move update the center, and only while enabled, so a disabled button
        // leaves its ripple where it was.
        if (ev.getAction() == MotionEvent.ACTION_DOWN || ev.getAction() == MotionEvent.ACTION_MOVE) {
            if (isEnabled()) {
                rippleDrawable.setCenter(ev.getX(), ev.getY());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void setBackgroundResource(int resId) {
        super.setBackgroundResource(resId);
        // Without this the new background would replace the layered one and the ripple would no
        // longer be drawn.
        applyRippleLayer();
    }

    /**
     * Lets the view accept the ripple as one of its own drawables in invalidation and scheduling
     * checks.
     */
    @Override
    public boolean verifyDrawable(Drawable who) {
        return who == rippleDrawable || super.verifyDrawable(who);
    }

}
