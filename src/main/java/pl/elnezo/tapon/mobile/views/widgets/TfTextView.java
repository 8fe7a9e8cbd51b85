/*
 * Text view whose typeface comes from XML attributes or a named asset, and which can treat plain
 * String text as HTML. When the htmlEnabled flag from XML is set, setText turns each String into
 * styled text through DimensionUtils.fromHtml. Other CharSequence types pass through unchanged.
 */
package pl.elnezo.tapon.mobile.views.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import app.json.AttrIds;
import app.util.DimensionUtils;
import app.widget.FontLoader;

public class TfTextView extends AppCompatTextView {

    public boolean htmlEnabled;

    public TfTextView(Context context) {
        super(context, null);
    }

    public TfTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        FontLoader.applyFromAttributes(this, attrs);

        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, AttrIds.menuAttrs, 0, 0);
        try {
            htmlEnabled = a.getBoolean(0, false);
        } finally {
            a.recycle();
        }

        // The XML text was set by the super constructor before htmlEnabled was read, so it is set
        // again to let setText convert it now that the flag is known.
        if (htmlEnabled && !TextUtils.isEmpty(getText())) {
            CharSequence text = getText();
            setText(text);
        }
    }

    @Override
    @SuppressLint("NewApi")
    public void setTextAppearance(Context context, int resid) {
        // Below API 23 the single-argument variant does not exist, so the older context-taking one
        // is used there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            super.setTextAppearance(context, resid);
        } else {
            super.setTextAppearance(resid);
        }
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        CharSequence t = text;
        BufferType bt = type;
        // Only String input is converted, so already styled text, including the result of
        // setTextFromHtml, is not parsed a second time.
        if (htmlEnabled && (text instanceof String)) {
            String str = text.toString();
            CharSequence spanned = DimensionUtils.fromHtml(getResources(), str);
            t = spanned;
            bt = BufferType.SPANNABLE;
        }
        super.setText(t, bt);
    }

    public void setTypeFaceFromAssets(String fontName) {
        FontLoader.applyFromAsset(this, fontName);
    }


    /**
     * Converts whether or not htmlEnabled is set; s must not be null.
     */
    public void setTextFromHtml(CharSequence s) {
        CharSequence spanned = DimensionUtils.fromHtml(getResources(), s.toString());
        setText(spanned);
    }
}
