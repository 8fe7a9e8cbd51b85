/*
 * Span that applies a given Typeface object instead of a family name. It imitates the bold and
 * italic that the paint's previous typeface had but the new one lacks. Drawing and measuring share
 * the same adjustment.
 */
package app.util;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

public class StyledTypefaceSpan extends TypefaceSpan {
    public StyledTypefaceSpan(String family, Typeface typeface) {
        super(family);
        this.typeface = typeface;
    }


    public static void applyStyledTypeface(Paint paint, Typeface tf) {
        Typeface old = paint.getTypeface();
        // A paint with no typeface counts as normal style, 0.
        int oldStyle = old == null ? 0 : old.getStyle();

        int newStyle = tf.getStyle();
        // Style bits the old typeface has and the new one lacks; old BOLD_ITALIC (3) and new
        // ITALIC (2) leave BOLD (1), so only fake bold is turned on.
        int fake = oldStyle & ~newStyle;
        if ((fake & Typeface.BOLD) != 0) {
            paint.setFakeBoldText(true);
        }

        if ((fake & Typeface.ITALIC) != 0) {
            // Negative skew slants glyphs to the right to imitate italic.
            paint.setTextSkewX(-0.25F);
        }

        paint.setTypeface(tf);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        applyStyledTypeface(ds, typeface);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        applyStyledTypeface(paint, typeface);
    }

    public final Typeface typeface;
}
