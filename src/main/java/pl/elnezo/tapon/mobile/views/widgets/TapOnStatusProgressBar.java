/*
 * Draws a gauge by forwarding to a GaugeDrawable that fills the whole view. The constructor
 * creates it with a 0 to 100 range, a value of 50 and a linear scale. It also applies the XML font
 * to the drawable's title, value and unit paints and registers the view as its callback. Setters
 * write straight into the drawable's fields and paints; the value and range setters also clamp the
 * value and rerun setupAnimators. onMeasure derives a missing side from aspectRatio, where height
 * is width times the ratio.
 */
package pl.elnezo.tapon.mobile.views.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import app.widget.FontLoader;

public class TapOnStatusProgressBar extends View {

    public GaugeDrawable drawable;
    /**
     * Height over width used by onMeasure; zero switches it to the drawable's intrinsic size.
     */
    public float aspectRatio = 0.8f;

    public TapOnStatusProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs, 0);

        Typeface typeface = FontLoader.fromAttributes(context,attrs);

        drawable = new GaugeDrawable(
                0xFFDBDBDB,
                0xFF3EC3C4,
                0xFF616161,
                0, 100, 50, GaugeDrawable.GaugeScale.LINEAR);

        drawable.titlePaint.setTypeface(typeface);
        drawable.valuePaint.setTypeface(typeface);
        drawable.unitPaint.setTypeface(typeface);
        drawable.invalidateSelf();

        // With the view as callback, the drawable's invalidateSelf calls reach this view, which
        // verifyDrawable accepts.
        drawable.setCallback(this);
    }

    public void setHeaderString(String headerString) {
         drawable.title = headerString;
    }

    public void setValueString(String valueString) {
         drawable.value = valueString;
    }

    public void setValueStringColor(int valueStringColor) {
        drawable.titlePaint.setColor(valueStringColor);
        drawable.valuePaint.setColor(valueStringColor);
        drawable.unitPaint.setColor(valueStringColor);
        drawable.invalidateSelf();
    }

    public void setInfoColor(int infoColor) {
        drawable.glowPaint.setColor(infoColor);
        drawable.tickPaint.setColor(infoColor);
        drawable.labelPaint.setColor(infoColor);
        drawable.invalidateSelf();
    }

    public void setValueNameString(String valueName) {
         drawable.unit = valueName;
    }


    /**
     * Colors the gauge track rather than the view background, which this override leaves
     * untouched.
     */
    @Override
    public void setBackgroundColor(int backgroundColor) {
        drawable.trackPaint.setColor(backgroundColor);
        drawable.invalidateSelf();
    }

    public void setProgressColor(int progressColor) {
        drawable.progressPaint.setColor(progressColor);
        drawable.invalidateSelf();
    }

    public void setProgressStyle(GaugeDrawable.GaugeScale progressStyle) {
        drawable.scale = progressStyle;
        drawable.setupAnimators();
        drawable.invalidateSelf();
    }

    /**
     * All text paints scale from one base size: for 10, labels get 10, the title 9, the value 20
     * and the unit 12.
     */
    public void setTextSize(float textSize) {
        drawable.textSize = textSize;
        drawable.labelPaint.setTextSize(drawable.textSize);
        drawable.titlePaint.setTextSize(drawable.textSize * 0.9f);
        drawable.valuePaint.setTextSize(drawable.textSize * 2f);
        drawable.unitPaint.setTextSize(drawable.textSize * 1.2f);
        drawable.invalidateSelf();
    }


    @Override
    public boolean verifyDrawable(Drawable who) {
        return who == drawable || super.verifyDrawable(who);
    }


    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The gauge always covers the full view, so its layout follows the view's size.
        drawable.setBounds(0, 0, w, h);
    }

    public GaugeDrawable getDrawable() {
        return drawable;
    }

    /**
     * Keeps the minimum at least one below the maximum: with max 100, a minimum of 150 becomes 99,
     * and the current value is then clamped into 99 to 100.
     */
    public void setMinValue(int minValue) {
        drawable.minValue = minValue;
        if (drawable.minValue >= drawable.maxValue) {
            drawable.minValue = drawable.maxValue - 1;
        }

        drawable.currentValue = Math.min(Math.max(drawable.minValue, drawable.currentValue), drawable.maxValue);
        drawable.setupAnimators();
        drawable.invalidateSelf();
    }

    /**
     * Mirror of setMinValue: with min 0, a maximum of -5 becomes 1.
     */
    public void setMaxValue(int maxValue) {
        drawable.maxValue = maxValue;
        if (drawable.maxValue <= drawable.minValue) {
            drawable.maxValue = drawable.minValue + 1;
        }

        drawable.currentValue = Math.min(Math.max(drawable.minValue, drawable.currentValue), drawable.maxValue);
        drawable.setupAnimators();
        drawable.invalidateSelf();
    }

    public void setValue(int value) {
        // Out-of-range values are clamped, so 150 on a 0 to 100 gauge shows 100.
        drawable.currentValue = Math.min(Math.max(drawable.minValue, value), drawable.maxValue);
        drawable.setupAnimators();
        drawable.invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        // super draws the view's own background first, then the gauge goes on top.
        super.draw(canvas);
        drawable.draw(canvas);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            int measuredWidth;
            int measuredHeight;

            int widthMode = MeasureSpec.getMode(widthMeasureSpec);
            int heightMode = MeasureSpec.getMode(heightMeasureSpec);
            int widthSize = MeasureSpec.getSize(widthMeasureSpec);
            int heightSize = MeasureSpec.getSize(heightMeasureSpec);

            // An AT_MOST bound counts as no size, so aspectRatio derives that side from the other
            // one; UNSPECIFIED usually carries a size of 0 and takes the same path.
            if (widthMode == MeasureSpec.AT_MOST)
                widthSize = 0;
            if (heightMode == MeasureSpec.AT_MOST)
                heightSize = 0;

            // With neither side known, the view measures 0 by 0.
            if (heightSize == 0 && widthSize == 0) {
                measuredWidth  = widthSize;
                measuredHeight = heightSize;
            } else if (heightSize == 0) {
                // Height follows width: with ratio 0.8, a width of 500 gives (int)(500 * 0.8 + 1)
                // = 401.
                measuredWidth  = widthSize;

                if (aspectRatio == 0) { //  use drawable data to set aspect ratio
                    measuredHeight = (widthSize * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth()) + 1;
                }
                else
                    measuredHeight = (int)(widthSize * aspectRatio + 1);

            } else if (widthSize == 0) {
                // Width follows height: with ratio 0.8, a height of 400 gives (int)(400 / 0.8 + 1)
                // = 501.
                measuredHeight = heightSize;

                if (aspectRatio == 0) { //  use drawable data to set aspect ratio
                    measuredWidth  = (heightSize * drawable.getIntrinsicWidth() / drawable.getIntrinsicHeight()) + 1;
                }
                else
                    measuredWidth  = (int)(heightSize / aspectRatio + 1);

            } else {
                measuredWidth  = widthSize;
                measuredHeight = heightSize;
            }
            setMeasuredDimension(measuredWidth, measuredHeight);
        } catch (Exception ex) {
            // Any exception, such as integer division by a zero intrinsic size, falls back to the
            // default View measurement.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

}
