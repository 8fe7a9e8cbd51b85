package app.util;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

/**
 * Scales an image down so that its longer side is at most maxSize, keeping its aspect ratio.
 * Smaller images are left as they are.
 */
public class ImageSizeTransformation implements Transformation {

    public final int maxSize;

    public ImageSizeTransformation(int maxSize) {
        this.maxSize = maxSize;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        int longerSide = Math.max(width, height);
        if (longerSide <= maxSize) {
            return source;
        }
        float scale = (float) maxSize / longerSide;
        int newWidth = Math.max(1, Math.round(width * scale));
        int newHeight = Math.max(1, Math.round(height * scale));
        Bitmap scaled = Bitmap.createScaledBitmap(source, newWidth, newHeight, true);
        // Picasso requires the source to be recycled when a new bitmap is returned.
        if (scaled != source) {
            source.recycle();
        }
        return scaled;
    }

    @Override
    public String key() {
        return "maxSize:" + maxSize;
    }
}
