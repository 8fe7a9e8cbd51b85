/*
 * Makes a chosen piece of a TextView's text clickable and routes the click to a callback.
 * setClickableText finds the first match, puts a ClickableLinkSpan over it with optional colour
 * and underline spans, and makes sure the TextView has a LinkMovementMethod. Touches then reach
 * onClick, which passes them to the SpanClickAction.
 */
package app.util;

import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;

/**
 * Class representing a ClickableSpan which can invoke a callback when it's clicked.
 */
public class ClickableLinkSpan extends ClickableSpan {

    /**
     * A callback to inform about clicks on this span.
     */
    public interface SpanClickAction {

        /**
         * Callback for when the associated span has been clicked.
         */
        void onSpanClicked();
    }

    /**
     * May be null, in which case a click on the span does nothing.
     */
    public SpanClickAction listener;

    public ClickableLinkSpan(SpanClickAction listener) {
        super();

        this.listener = listener;
    }

    /**
     * Makes the first occurrence of the given text inside the TextView clickable.
     */
    public static void setClickableText(TextView textView, String containedText, Integer textColor, boolean underlined, SpanClickAction listener) {
        CharSequence str = textView.getText();
        String text = str.toString();

        ClickableLinkSpan clickableSpan = new ClickableLinkSpan(listener);

        int spanEnd;

        // A missing match gives -1 and the method returns with the TextView unchanged. With text
        // "Read terms" and containedText "terms", the span covers 5 to 10.
        int spanStart = text.indexOf(containedText);
        spanEnd = spanStart + containedText.length();
        if (spanStart == -1) {
            return;
        }

        // Spannable text takes the spans in place without a setText call; any other CharSequence
        // is copied into a SpannableString, which is then set back on the TextView.
        if (str instanceof Spannable) {
            Spannable span = (Spannable) str;

            span.setSpan(clickableSpan, spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            if (textColor != null) {
                span.setSpan(new ForegroundColorSpan(textColor), spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            if (underlined) {
                span.setSpan(new UnderlineSpan(), spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } else {
            SpannableString span = SpannableString.valueOf(str);

            span.setSpan(clickableSpan, spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            if (textColor != null) {
                span.setSpan(new ForegroundColorSpan(textColor), spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            if (underlined) {
                span.setSpan(new UnderlineSpan(), spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            textView.setText(span);
        }

        MovementMethod m = textView.getMovementMethod();
        // Touches on the text reach ClickableSpan.onClick only through a LinkMovementMethod.
        if ((m == null) || !(m instanceof LinkMovementMethod)) {
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    @Override
    public void onClick(View widget) {
        if (listener != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // On KitKat and later, input events still pending on the widget are cancelled
                // before the callback runs.
                widget.cancelPendingInputEvents();
            }

            listener.onSpanClicked();
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        // The default link underline is turned off, so the text is underlined only when
        // setClickableText adds an UnderlineSpan.
        ds.setUnderlineText(false);
    }
}
