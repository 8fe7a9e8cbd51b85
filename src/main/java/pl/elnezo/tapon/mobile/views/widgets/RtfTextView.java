/*
 * Adds a press ripple to the HTML-capable text view and records where the last press landed,
 * exposing it through RippleTouchTarget. The ripple is stacked over the current background as a
 * LayerDrawable in the constructor. It is rebuilt, with the same color and enabled state, each
 * time setBackgroundResource swaps the background. rippleEnabled gates both the drawable's
 * animated flag and whether touches move its center.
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
import app.widget.RippleTouchTarget;

public class RtfTextView extends TfTextView implements RippleTouchTarget {

    public PressRippleDrawable rippleDrawable;

    /**
     * Last down or move position in view coordinates; updated while the view is enabled, even when
     * the ripple is off.
     */
    public float lastX, lastY;
    /**
     * Holds the enabled state across drawables, since setBackgroundResource replaces the ripple
     * and copies this value onto the new one.
     */
    public boolean rippleEnabled = true;

    public RtfTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        int rippleColor = 0xFF999999;


        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, AttrIds.buttonAttrs, 0, 0);
        try {
            rippleColor = a.getColor(1, rippleColor);
        } finally {
            a.recycle();
        }

        setLayerType(LAYER_TYPE_SOFTWARE, null);

        // Padding is captured before setBackground, which can replace it with the new drawable's
        // padding, and restored afterwards.
        int buttonPaddingBottom = getPaddingBottom();
        int buttonPaddingTop = getPaddingTop();
        int buttonPaddingLeft = getPaddingLeft();
        int buttonPaddingRight = getPaddingRight();
        Drawable baseBackground = getBackground();
        rippleDrawable = new PressRippleDrawable();
        rippleDrawable.updateRippleColor(rippleColor);
        rippleDrawable.updateBaseColor(rippleColor);

        // The ripple goes last so it draws above the background; without a background it is the
        // only layer.
        Drawable[] layers = baseBackground == null
                ? new Drawable[]{rippleDrawable}
                : new Drawable[]{baseBackground, rippleDrawable};
        LayerDrawable newBackground = new LayerDrawable(layers);
        setBackground(newBackground);
        setPadding(buttonPaddingLeft, buttonPaddingTop, buttonPaddingRight, buttonPaddingBottom);

    }

    @Override
    public void setBackgroundResource(int resId) {

        // Captured before super.setBackgroundResource for the same reason as in the constructor:
        // the new background can overwrite the padding.
        int buttonPaddingBottom = getPaddingBottom();
        int buttonPaddingTop = getPaddingTop();
        int buttonPaddingLeft = getPaddingLeft();
        int buttonPaddingRight = getPaddingRight();
        // Read from the old drawable before it is replaced, so the new ripple keeps any color set
        // by setRippleColor.
        int color = rippleDrawable.rippleColor;

        super.setBackgroundResource(resId);

        Drawable baseBackground = getBackground();

        rippleDrawable = new PressRippleDrawable();
        rippleDrawable.updateRippleColor(color);
        rippleDrawable.updateBaseColor(color);
        rippleDrawable.animated = rippleEnabled;

        Drawable[] layers = baseBackground == null
                ? new Drawable[]{rippleDrawable}
                : new Drawable[]{baseBackground, rippleDrawable};
        LayerDrawable newBackground = new LayerDrawable(layers);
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
    public void setRippleEnabled(boolean enabled) {
        rippleEnabled = enabled;
        if (rippleDrawable != null) {
            rippleDrawable.animated = enabled;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The position is stored before the ripple check so getLastX and getLastY stay current
        // even with the ripple disabled.
        if (ev.getAction() == MotionEvent.ACTION_DOWN || ev.getAction() == MotionEvent.ACTION_MOVE) {
            if (isEnabled()) {
                lastX = ev.getX();
                lastY = ev.getY();
                if (rippleEnabled) {
                    rippleDrawable.setCenter(lastX, lastY);
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    public float getLastX() {
        return lastX;
    }

    @Override
    public float getLastY() {
        return lastY;
    }

    @Override
    public boolean verifyDrawable(Drawable who) {
        return who == rippleDrawable || super.verifyDrawable(who);
    }

}
