package app.util;

import android.graphics.Point;

/**
 * Size helpers for scaling images down to a bounding box.
 */
public class ImageSizeUtils {

    /**
     * Scales width x height to fit inside maxWidth x maxHeight, keeping the aspect ratio. A size
     * that already fits, or an empty one, comes back unchanged. For example, 4000x3000 inside
     * 2000x8192 gives 2000x1500.
     */
    public static Point fitSize(int width, int height, int maxWidth, int maxHeight) {
        if (width <= 0 || height <= 0 || (width <= maxWidth && height <= maxHeight)) {
            return new Point(width, height);
        }

        float scale = Math.min((float) maxWidth / (float) width, (float) maxHeight / (float) height);
        return new Point(Math.max(1, (int) (width * scale)), Math.max(1, (int) (height * scale)));
    }
}
