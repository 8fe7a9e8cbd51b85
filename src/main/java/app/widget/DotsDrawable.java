/*
 * Draws a horizontal row of dotCount equal circles centred in the bounds, then paints one more
 * circle in a second colour over the slot given by position. A caller moves the highlight by
 * changing position and invalidating the drawable.
 */
package app.widget;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

public class DotsDrawable extends Drawable {
    public Paint paint;

    public int dotCount;
    public float position;
    public float density;

    public DotsDrawable(float density) {
        dotCount = 6;
        position = 0;
        this.density = density;

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xffe1e1e1);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void draw(Canvas canvas) {
        float centerX = getBounds().width() / 2f;
        float centerY = getBounds().height() / 2f;

        // Each dot owns a slot 24 units wide, scaled by density, and the row is centred: with
        // density 2 and 6 dots the row spans 288 px and dot i is centred at centerX - 144 + 48i +
        // 24.
        float dotSize = 24 * density;
        float totalSize = dotCount * dotSize;
        float dotRadius = 6 * density;
        float x;

        paint.setColor(0xffe1e1e1);
        for (int i = 0; i < dotCount; i++) {
            x = centerX - totalSize / 2f + (i * dotSize) + (dotSize / 2f);
            canvas.drawCircle(x, centerY, dotRadius, paint);
        }

        paint.setColor(0xff5adbae);
        // position is a float, so a value such as 2.5 puts the highlight halfway between slots 2
        // and 3.
        x = centerX - totalSize / 2f + (position * dotSize) + (dotSize / 2f);
        canvas.drawCircle(x, centerY, dotRadius, paint);
    }

    @Override
    public int getIntrinsicWidth() {
        return (int) Math.ceil(24 * density) * dotCount;
    }

    @Override
    public int getIntrinsicHeight() {
        return (int) Math.ceil(24 * density);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }
}
