/*
 * Shows a bitmap as a grid of tiles. Each tile is first drawn from a grayscale copy and then
 * overlaid with the matching part of a rounded-corner colour copy, whose alpha and size follow the
 * tile's animated tileAlpha. onBoundsChange fits the bitmap into the bounds, builds the tiles and
 * both bitmaps, and creates two AnimatorSets that pulse the tiles in forward or reverse order.
 * Each bounds change replaces the tiles and both sets.
 */
package app.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.Property;

import java.util.ArrayList;

public class MosaicDrawable extends Drawable {
    public RectF bounds;
    public Paint paint;
    public RectF drawRect;
    public Bitmap source;
    public Bitmap mosaic;
    public Bitmap roundedBitmap;
    public Point gridSize;

    public ArrayList<Tile> tiles;
    public AnimatorSet forwardAnimator;
    public AnimatorSet reverseAnimator;
    public int alpha;
    public float scale;

    /**
     * Until bounds are set, mosaic is a grayscale copy of the whole bitmap and roundedBitmap is
     * the bitmap itself; there are no tiles yet, so draw paints nothing.
     */
    public MosaicDrawable(Bitmap bitmap, float scale) {
        source = bitmap;
        mosaic = toGrayscale(source);
        roundedBitmap = bitmap;
        this.scale = scale;
        bounds = new RectF();
        drawRect = new RectF();
        gridSize = new Point();
        tiles = new ArrayList<>();
        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1 * this.scale);
        paint.setColor(0xFFFFFFFF);
        alpha = 255;
    }

    public class Tile {
        public Rect srcRect = new Rect();
        public RectF dstRect = new RectF();
        public float tileAlpha;

        /**
         * Each tile carries a Property so that an ObjectAnimator can drive tileAlpha; every write
         * invalidates the outer drawable so the next frame is drawn.
         */
        public final Property<Tile, Float> alphaProperty = new Property<Tile, Float>(Float.class, "alpha") {
            @Override
            public Float get(Tile object) {
                return object.tileAlpha;
            }

            @Override
            public void set(Tile object, Float value) {
                object.tileAlpha = value;
                invalidateSelf();
            }
        };
    }

    @Override
    public void onBoundsChange(Rect rect) {
        super.onBoundsChange(rect);

        bounds.set(rect);
        tiles.clear();
        int maxWidth = (int) bounds.width();
        int maxHeight = (int) bounds.height();
        if (maxWidth > 0 && maxHeight > 0) {
            int centerX = (int) bounds.centerX();
            int centerY = (int) bounds.centerY();
            float bitmapAspectRatio = (float) source.getWidth() / source.getHeight();
            int width;
            int height;
            // The image is fitted inside the bounds while keeping its aspect ratio: a 200x100
            // bitmap in 300x300 bounds has ratio 2 > 1, so it gets width 300 and height 150 and
            // starts 75 above centerY.
            if (bitmapAspectRatio > maxWidth / (float) maxHeight) {
                width = maxWidth;
                height = (int) (maxWidth / bitmapAspectRatio);
            } else {
                width = (int) (maxHeight * bitmapAspectRatio);
                height = maxHeight;
            }
            int x = centerX - width / 2;
            int y = centerY - height / 2;

            // Tiles aim for 50 units times scale. The counts are floored and kept at least 1, and
            // the remainder of the integer division trims the grid: with scale 1, a 300x150 image
            // gives 6 by 3 tiles of 50x50.
            int columns = Math.max((width / (int) (50 * scale)), 1);
            int rows = Math.max((height / (int) (50 * scale)), 1);
            int tileWidth = width / columns;
            int tileHeight = height / rows;
            // scaleX and scaleY map view pixels back to source pixels, so each srcRect picks the
            // part of the bitmap that lies under its tile's dstRect.
            float scaleX = (float) source.getWidth() / width;
            float scaleY = (float) source.getHeight() / height;
            for (int row = 0; row < rows; row++) {
                for (int cols = 0; cols < columns; cols++) {
                    int drawX = cols * tileWidth;
                    int drawY = row * tileHeight;
                    Tile tile = new Tile();
                    tile.dstRect.set(x + drawX, y + drawY, x + drawX + tileWidth, y + drawY + tileHeight);
                    tile.srcRect.set(
                            (int) (drawX * scaleX),
                            (int) (drawY * scaleY),
                            (int) ((drawX + tileWidth) * scaleX),
                            (int) ((drawY + tileHeight) * scaleY)
                    );
                    tiles.add(tile);
                }
            }
            gridSize.set(tileWidth * columns, tileHeight * rows);

            Bitmap bitmap = source;
            // The rounded copy covers only the grid area, measured in source pixels. It is drawn
            // at 0,0 so its coordinates match the source and the tiles' srcRect values still
            // apply.
            int w = (int) (gridSize.x * scaleX);
            int h = (int) (gridSize.y * scaleY);
            float rad = 5 * scale * scaleX;
            // If creating the copy throws, bitmap stays the source and both layers use corners
            // that are not rounded.
            try {
                if (h <= 0) {
                    h = bitmap.getHeight();
                }
                if (w <= 0) {
                    w = bitmap.getWidth();
                }
                Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(result);
                Path path = new Path();
                path.addRoundRect(new android.graphics.RectF(0, 0, w, h), rad, rad, Path.Direction.CCW);
                canvas.clipPath(path);
                canvas.drawBitmap(bitmap, 0, 0, null);
                bitmap = result;
            } catch (Throwable ignore) {
            }
            roundedBitmap = bitmap;

            // The grayscale base is rebuilt from the rounded copy so that both layers share the
            // same corners.
            mosaic = toGrayscale(roundedBitmap);
        }

        ArrayList<Animator> animators = new ArrayList<>();
        // Start delays are spread over 1400 ms: 18 tiles give a delay of 1400 / 19 = 73, so tile i
        // starts at 73i ms. With no tiles, both sets are empty.
        int delay = 1400 / (tiles.size() + 1);
        for (int i = 0; i < tiles.size(); i++) {
            // Each tile fades from 0 to 1, holds at 1 and fades back to 0 over 600 ms, with about
            // 200 ms for each segment.
            ObjectAnimator floatAnimator = ObjectAnimator.ofFloat(tiles.get(i), tiles.get(i).alphaProperty, 0.0f, 1.0f, 1.0f, 0.0f);
            floatAnimator.setDuration(600);
            floatAnimator.setStartDelay(delay * i);
            animators.add(floatAnimator);
        }
        forwardAnimator = new AnimatorSet();
        forwardAnimator.playTogether(animators);

        animators = new ArrayList<>();
        for (int i = tiles.size() - 1; i >= 0; i--) {
            ObjectAnimator floatAnimator = ObjectAnimator.ofFloat(tiles.get(i), tiles.get(i).alphaProperty, 0.0f, 1.0f, 1.0f, 0.0f);
            floatAnimator.setDuration(600);
            // The reverse set uses the same timing but starts with the last tile, so the pulse
            // runs from the end of the grid back to the start.
            floatAnimator.setStartDelay((tiles.size() - i - 1) * delay);
            animators.add(floatAnimator);
        }
        reverseAnimator = new AnimatorSet();
        reverseAnimator.playTogether(animators);
    }

    @Override
    public void draw(Canvas canvas) {
        // The base pass paints every tile from the grayscale copy at the drawable's alpha.
        for (Tile tile : tiles) {
            paint.setAlpha(alpha);
            canvas.drawBitmap(mosaic, tile.srcRect, tile.dstRect, paint);
        }
        // The overlay pass draws each tile at alpha times tileAlpha and grows it around its centre
        // by up to 1.5 times: at tileAlpha 0.5 a tile is drawn at half alpha and 1.25 times its
        // size, overlapping its neighbours.
        for (Tile tile : tiles) {
            paint.setAlpha((int) (alpha * tile.tileAlpha));
            float centerX = tile.dstRect.centerX();
            float centerY = tile.dstRect.centerY();
            float maxScale = 0.5f;
            float scale = 1.0f + maxScale * tile.tileAlpha;
            float newWidth = tile.dstRect.width() * scale;
            float newHeight = tile.dstRect.height() * scale;
            float x = centerX - newWidth / 2;
            float y = centerY - newHeight / 2;
            drawRect.set(x, y, x + newWidth, y + newHeight);
            canvas.drawBitmap(roundedBitmap, tile.srcRect, drawRect, paint);
        }
    }

    @Override
    public int getIntrinsicHeight() {
        return source != null ? source.getHeight() : super.getIntrinsicHeight();
    }

    @Override
    public int getIntrinsicWidth() {
        return source != null ? source.getWidth() : super.getIntrinsicWidth();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int value) {
        // The value is only stored here; draw applies it to the paint for each tile.
        alpha = value;
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    /**
     * Draws the bitmap through a zero-saturation colour matrix into a new ARGB_8888 bitmap; if
     * this throws, the original bitmap is returned.
     */
    public static Bitmap toGrayscale(Bitmap orig) {
        try {
            int height = orig.getHeight();
            Bitmap bmpGrayscale = Bitmap.createBitmap(orig.getWidth(), height, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bmpGrayscale);
            Paint paint = new Paint();
            android.graphics.ColorMatrix cm = new android.graphics.ColorMatrix();
            cm.setSaturation(0);
            paint.setColorFilter(new android.graphics.ColorMatrixColorFilter(cm));

            c.drawBitmap(orig, 0, 0, paint);
            return bmpGrayscale;
        } catch (Throwable ignore) {

        }
        return orig;
    }
}
