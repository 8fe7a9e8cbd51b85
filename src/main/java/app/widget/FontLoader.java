/*
 * Loads typefaces from the app's fonts asset folder and applies them to TextViews. The folder
 * listing is read lazily into FONT_NAMES and used to reject unknown names, and loaded typefaces
 * are kept in a shared LRU cache. fromAttributes reads a font name from XML attributes, fromAsset
 * takes it directly, and both end in loadFont. The apply methods set the typeface only when one
 * was found and do nothing in edit mode.
 */
package app.widget;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import app.json.AttrIds;

import java.io.IOException;
import java.util.Arrays;
import java.util.TreeSet;
import androidx.collection.LruCache;

public class FontLoader {
    /**
     * Holds up to 12 loaded typefaces, evicting the least recently used.
     */
    public static LruCache<String, Typeface> CACHE = new LruCache<>(12);
    public static TreeSet<String> FONT_NAMES = null;

    public static Typeface loadFont(AssetManager assets, String fontName) {
        // The listing is retried on each call while FONT_NAMES is null. Until a listing succeeds,
        // every lookup returns null.
        if (FONT_NAMES == null) {
            try {
                String[] fonts = assets.list("fonts");

                if (fonts != null) {
                    FONT_NAMES = new TreeSet<>(Arrays.asList(fonts));
                }
            }
            catch (IOException ignore) {
            }
        }

        Typeface font = null;

        try {
            // The name must match a file in fonts exactly, including its extension, since it is
            // checked as a whole string against the listing.
            if (!TextUtils.isEmpty(fontName)
                && FONT_NAMES != null
                && FONT_NAMES.contains(fontName)) {

                font = CACHE.get(fontName);

                if (font == null) {
                    font = Typeface.createFromAsset(assets, String.format("fonts/%s", fontName));
                    CACHE.put(fontName, font);
                }
            }
        }
        catch (Exception ignore) {
        }

        return font;
    }

    public static Typeface fromAttributes(Context context, AttributeSet attrs) {
        String fontName;
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, AttrIds.dividerAttrs, 0, 0);

        try {
            // Reads index 0 of AttrIds.dividerAttrs as the font name; a null or empty name makes
            // loadFont return null.
            fontName = a.getString(0);
        }
        finally {
            // Recycling in finally returns the TypedArray even if reading throws.
            a.recycle();
        }

        return loadFont(context.getAssets(), fontName);
    }

    public static Typeface fromAsset(Context context, String assetName) {
        return loadFont(context.getAssets(), assetName);
    }

    public static void applyFromAttributes(TextView view, AttributeSet attrs) {
        // In the layout editor preview the assets are not loaded and the view keeps its default
        // typeface.
        if (view.isInEditMode()) {
            return;
        }

        Typeface font = fromAttributes(view.getContext(), attrs);

        if (font != null) {
            view.setTypeface(font);
            // The subpixel text flag is added alongside the custom typeface, keeping the existing
            // paint flags.
            view.setPaintFlags(view.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        }
    }

    public static void applyFromAsset(TextView view, String assetName) {
        if (view.isInEditMode()) {
            return;
        }

        Typeface font = fromAsset(view.getContext(), assetName);

        if (font != null) {
            view.setTypeface(font);
            view.setPaintFlags(view.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        }
    }
}
