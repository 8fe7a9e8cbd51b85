/*
 * Autocomplete text view that applies a typeface through FontLoader, first from its XML attributes
 * at construction and later on demand from an asset path.
 */
package app.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

public class AssetTypefaceView extends AppCompatAutoCompleteTextView {
    public AssetTypefaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        FontLoader.applyFromAttributes(this, attrs);
    }

    public void setTypeFaceFromAssets(String path) {
        FontLoader.applyFromAsset(this, path);
    }
}
