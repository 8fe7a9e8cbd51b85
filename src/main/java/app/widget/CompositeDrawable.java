/*
 * Combines several drawables into one by drawing each in array order, so later ones paint over
 * earlier ones. The intrinsic size is fixed at construction and is not derived from the children.
 * Bounds, alpha and color filter are passed on to every child, so all layers share one rectangle
 * and one tint.
 */
package app.widget;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class CompositeDrawable extends Drawable {

    public Drawable[] drawables;

    public int intrinsicWidth;

    public int intrinsicHeight;

    public CompositeDrawable(Drawable[] drawables, int intrinsicWidth, int intrinsicHeight) {
        super();

        this.drawables = drawables;
        this.intrinsicWidth = intrinsicWidth;
        this.intrinsicHeight = intrinsicHeight;
    }

    @Override
    public void draw(Canvas canvas) {
        // An empty array draws nothing.
        for (Drawable drawable : drawables) {
            drawable.draw(canvas);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return intrinsicWidth;
    }

    @Override
    public int getIntrinsicHeight() {
        return intrinsicHeight;
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int i) {
        for (Drawable drawable : drawables) {
            drawable.setAlpha(i);
        }
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        for (Drawable drawable : drawables) {
            drawable.setColorFilter(colorFilter);
        }
    }

    @Override
    public void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);

        // Every child gets the same bounds, so none is offset or scaled differently from the
        // others.
        for (Drawable drawable : drawables) {
            drawable.setBounds(bounds);
        }
    }
}
