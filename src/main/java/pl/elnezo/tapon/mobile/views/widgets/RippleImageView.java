/*
 * Adds a press ripple to an image view by stacking a PressRippleDrawable over the existing
 * background in a LayerDrawable. Touch down and move events record the last coordinates, which are
 * exposed through RippleTouchTarget, and move the ripple's center. setBackgroundResource rebuilds
 * the same stack for a new background, carrying over the ripple color and the enabled flag.
 * Padding is saved before each background swap and restored afterwards.
 */
package pl.elnezo.tapon.mobile.views.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

import app.widget.PressRippleDrawable;
import app.widget.RippleTouchTarget;

import app.json.AttrIds;

public class RippleImageView extends AppCompatImageView implements RippleTouchTarget {
    public float lastX;
    public float lastY;
    public PressRippleDrawable rippleDrawable;
    public boolean rippleEnabled = true;

    public RippleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, AttrIds.buttonAttrs, 0, 0);
        int rippleColor;
        try {
            // Index 1 of AttrIds.buttonAttrs is the ripple color, with 0xff999999 as the default;
            // recycle runs in finally even if the read fails.
            rippleColor = a.getColor(1, 0xff999999);
        } finally {
            a.recycle();
        }

        setLayerType(LAYER_TYPE_SOFTWARE, null);

        // setBackground can replace padding with the new drawable's own padding, so the current
        // values are saved here and restored below.
        int paddingBottom = getPaddingBottom();
        int paddingTop = getPaddingTop();
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();

        Drawable background = getBackground();
        rippleDrawable = new PressRippleDrawable();
        rippleDrawable.updateRippleColor(rippleColor);
        rippleDrawable.updateBaseColor(rippleColor);
        // With no background the ripple is the only layer; otherwise it is listed last, so it
        // draws on top.
        Drawable[] layers = background == null
                ? new Drawable[]{rippleDrawable}
                : new Drawable[]{background, rippleDrawable};
        setBackground(new LayerDrawable(layers));


        setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }

    @Override
    public void setBackgroundResource(int resId) {
        int paddingBottom = getPaddingBottom();
        int paddingTop = getPaddingTop();
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        // The color is read from the old drawable before it is replaced, because the fresh
        // drawable starts without it.
        int rippleColor = rippleDrawable.rippleColor;

        super.setBackgroundResource(resId);

        Drawable bg = getBackground();
        rippleDrawable = new PressRippleDrawable();
        rippleDrawable.updateRippleColor(rippleColor);
        rippleDrawable.updateBaseColor(rippleColor);
        // The new drawable does not inherit the old one's state, so the enabled flag is copied
        // from the field.
        rippleDrawable.animated = rippleEnabled;

        Drawable[] layers = bg == null
                ? new Drawable[]{rippleDrawable}
                : new Drawable[]{bg, rippleDrawable};
        setBackground(new LayerDrawable(layers));

        setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }

    public void setRippleColor(int color) {
        rippleDrawable.updateRippleColor(color);
        rippleDrawable.updateBaseColor(color);
    }

    @Override
    public void setRippleEnabled(boolean value) {
        rippleEnabled = value;
        if (rippleDrawable != null) {
            rippleDrawable.animated = value;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        // getAction() includes pointer bits for secondary pointers, so only primary down and move
        // events match here.
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            if (isEnabled()) {
                // Coordinates are recorded even when the ripple is off, so getLastX and getLastY
                // keep tracking touches.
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
    public boolean verifyDrawable(Drawable who) {
        // Marks the ripple layer as belonging to this view, so its invalidation and scheduling
        // requests are accepted.
        return who == rippleDrawable || super.verifyDrawable(who);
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
    public boolean performClick() {
        return super.performClick();
    }
}
