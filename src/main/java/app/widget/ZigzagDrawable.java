/*
 * Fills its bounds with a solid white shape whose bottom edge is a row of triangular teeth, and
 * rebuilds the path whenever the bounds change. The number of teeth aims for about twelve
 * toothSize per tooth and is rounded up to an even count. On API 21 and above, while the paint is
 * visible, the outline is a rectangle that stops toothSize × 12 above the bottom edge.
 */
package app.widget;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;

/**
 * A {@link Drawable} that fills its bounds with a zigzag bottom edge.
 */
public class ZigzagDrawable extends Drawable {

    public float toothSize;

    public Paint paint;

    public Path path;

    /**
     * Creates instance of the drawable.
     *
     * @param toothSize size of the single tooth.
     */
    public ZigzagDrawable(float toothSize) {
        this.toothSize = toothSize;
        this.path = new Path();
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xffffffff);
    }

    @Override
    public void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        int width = getBounds().width();
        int height = getBounds().height();

        // Example: width 500 and toothSize 4 give a desired width of 48, and ceil(10.42) = 11
        // teeth. That is rounded up to 12, so each tooth is 41.67 wide and 20.83 tall.
        float desiredToothWidth = toothSize * 12;
        int numTeeth = (int) Math.ceil(width / desiredToothWidth);
        // An even count makes the last vertex, with odd i, land on the bottom edge exactly at x =
        // width.
        if (numTeeth % 2 == 1) {
            numTeeth++;
        }
        float toothWidth = width / (float) numTeeth;
        float toothHeight = toothWidth / 2;

        path.reset();
        // The path starts at (0,0), not at the bounds' left/top. It runs down the left side,
        // zigzags to the right, then goes up the right side.
        path.lineTo(0, height);
        for (int i = 0; i < numTeeth; i++) {
            float x = (i + 1) * toothWidth;
            // Even i places a vertex toothHeight above the bottom; odd i places one on the bottom.
            float y = height - (i % 2 == 0 ? toothHeight : 0);
            path.lineTo(x, y);
        }
        path.lineTo(width, 0);
        path.close();
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawPath(path, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void getOutline(Outline outline) {
        // With the paint fully transparent, or below API 21, the default outline is used instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && paint.getAlpha() > 0) {
            Rect rect = new Rect(0, 0, getBounds().width(), (int) (getBounds().height() - toothSize * 12));
            outline.setRect(rect);
        } else {
            super.getOutline(outline);
        }
    }
}
