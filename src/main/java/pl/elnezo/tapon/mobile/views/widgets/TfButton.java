/*
 * Button that applies a typeface named in its XML attributes at construction and can switch later
 * to a font asset through setTypeFaceFromAssets.
 */
package pl.elnezo.tapon.mobile.views.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import app.widget.FontLoader;

public class TfButton extends AppCompatButton {

    public TfButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        FontLoader.applyFromAttributes(this, attrs);
    }

    public void setTypeFaceFromAssets(String fontName) {
        FontLoader.applyFromAsset(this, fontName);
    }

}
