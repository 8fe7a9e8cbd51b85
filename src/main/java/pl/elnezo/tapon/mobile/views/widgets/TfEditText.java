/*
 * Edit field whose typeface is loaded through FontLoader, either from XML attributes at
 * construction or from a named asset later.
 */
package pl.elnezo.tapon.mobile.views.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import app.widget.FontLoader;

public class TfEditText extends AppCompatEditText {

    /**
     * Code-only constructor; no font is applied here.
     */
    public TfEditText(Context context) {
        super(context, null);
    }

    public TfEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        FontLoader.applyFromAttributes(this, attrs);
    }

    public void setTypeFaceFromAssets(String fontName) {
        FontLoader.applyFromAsset(this, fontName);
    }

}
