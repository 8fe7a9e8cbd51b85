/*
 * Draws a horizontal row of count grey dots centered in the bounds, with the dot at selectedIndex
 * covered by a circle in the color passed to the constructor. The selected circle is clipped to
 * the dots' outlines. The Animatable methods only toggle running and invalidate, since draw does
 * not depend on running.
 */
package app.widget;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

/**
 * Page dots drawable
 */
public class PageDotsDrawable extends Drawable implements Animatable {
    /**
     * Only selectedPaint responds to setAlpha and setColorFilter; the grey dotPaint never changes.
     */
    public Paint selectedPaint, dotPaint;

    public int count;
    public int selectedIndex;

    public boolean running;

    public PageDotsDrawable(int backgroundColor, int count) {
        this.count = count;

        this.selectedPaint = new Paint();
        this.selectedPaint.setAntiAlias(true);
        this.selectedPaint.setStyle(Paint.Style.FILL);
        this.selectedPaint.setColor(backgroundColor);

        this.dotPaint = new Paint();
        this.dotPaint.setAntiAlias(true);
        this.dotPaint.setStyle(Paint.Style.FILL);
        this.dotPaint.setColor(0xffacacac);
    }

    public final int dotX(int i) {
        // Dots are 30 px apart, offset so the row is centered on zero. For count 3 the offsets are
        // -30, 0 and 30; for count 4 they are -45, -15, 15 and 45.
        return (6*5*i) - (6*5*count / 2) + 15;
    }

    @Override
    public void start() {
        if (running) {
            return;
        }

        running = true;

        invalidateSelf();
    }

    @Override
    public void stop() {
        if (!running) {
            return;
        }

        running = false;

        invalidateSelf();
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();

        int x = bounds.left + (bounds.width())/2;
        int y = bounds.top + (bounds.height())/2;

        for (int i = 0; i < count; ++i) {
            // Each dot has a fixed radius of 6 px, independent of bounds size.
            canvas.drawCircle(x + dotX(i), y, 6, dotPaint);
        }

        int clip = canvas.save();

        // the selected dot is only drawn inside the dot shapes
        Path path = new Path();

        for (int i = 0; i < count; ++i) {
            path.addOval(
                new RectF(x + dotX(i) - 6, y - 6, x + dotX(i) + 6, y + 6),
                Path.Direction.CW
            );
        }

        canvas.clipPath(path);
        // The clip contains only the dot outlines. A selectedIndex outside 0..count-1 lands beyond
        // every dot, so nothing of it shows.
        canvas.drawCircle(x + dotX(selectedIndex), y, 6, selectedPaint);

        // Restoring removes the clip so later drawing on this canvas is not limited to the dots.
        canvas.restoreToCount(clip);
    }

    @Override
    public void setAlpha(int alpha) {
        selectedPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        selectedPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
