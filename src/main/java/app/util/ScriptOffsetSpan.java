/*
 * Superscript span that halves the text size through divisor and sets the baseline shift from the
 * font ascent before and after shrinking, scaled by shiftRatio. Measuring goes through the same
 * code as drawing, so layout matches what is drawn.
 */
package app.util;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextPaint;
import android.text.style.SuperscriptSpan;

public class ScriptOffsetSpan extends SuperscriptSpan {
    public ScriptOffsetSpan(float sizeRatio) {
        // Ratios outside the open range (0, 1) are ignored and shiftRatio stays 0.
        if (sizeRatio > 0 && sizeRatio < 1) {
            shiftRatio = sizeRatio;
        }
    }

    /**
     * divisor and shiftRatio keep their defaults here because nothing reads them from the parcel.
     */
    public ScriptOffsetSpan(Parcel src) {
        super(src);
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        float preSize = paint.ascent();
        paint.setTextSize(paint.getTextSize() / divisor);
        float postSize = paint.getFontMetrics().ascent;
        // Ascents are negative; with an ascent of -20 before, -10 after and shiftRatio 0, the
        // shift is -20 - (-10) = -10, raising the text 10 pixels on top of any existing shift.
        paint.baselineShift = (int)((preSize - preSize * shiftRatio) -
                (postSize - shiftRatio * postSize) + paint.baselineShift);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        updateDrawState(paint);
    }

    public static final Parcelable.Creator<ScriptOffsetSpan> CREATOR =
            new Parcelable.Creator<ScriptOffsetSpan>() {
        @Override
        public ScriptOffsetSpan createFromParcel(Parcel source) {
            return new ScriptOffsetSpan(source);
        }

        @Override
        public ScriptOffsetSpan[] newArray(int size) {
            return new ScriptOffsetSpan[size];
        }
    };

    public int divisor = 2;
    public float shiftRatio = 0;
}
