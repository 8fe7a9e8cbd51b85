/*
 * Draws a filled circle with a ring stroked by a horizontal linear gradient between two colours.
 * onBoundsChange computes a square oval centred in the bounds and inset by half the stroke width,
 * so the stroke stays inside the bounds, and it rebuilds the gradient for that oval. setColors and
 * setStrokeWidth reuse the oval only once it has a positive size, and both then invalidate.
 */
package app.widget;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

public class GradientRingDrawable extends Drawable {
    public Paint fillPaint;
    public Paint strokePaint;

    public int[] colors = new int[]{0xffff9900, 0xfff7831c};
    public float strokeWidth;
    public RectF oval = new RectF();

    public GradientRingDrawable(float density) {
        strokeWidth = density * 4;

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(0xfffafafa);

        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(0xffffffff);
        strokePaint.setStrokeWidth(strokeWidth);
    }

    /**
     * The gradient runs along the oval's horizontal centre line from x 0 to oval.right, so it
     * spans from the drawable's left edge to the ring's right edge; CLAMP repeats the end colours
     * beyond those points.
     */
    public final Shader createGradient(int startColor, int endColor) {
        float center = oval.top + oval.height() / 2;
        return new LinearGradient(0, center, oval.right, center, startColor, endColor, Shader.TileMode.CLAMP);
    }

    public void setColors(int color1, int color2) {
        colors[0] = color1;
        colors[1] = color2;
        // Before the first bounds change the oval is empty, so the colours are only stored here
        // and the shader is built later in onBoundsChange.
        if (oval.width() > 0 && oval.height() > 0) {
            strokePaint.setShader(createGradient(colors[0], colors[1]));
        }
        invalidateSelf();
    }

    public void setStrokeWidth(float width) {
        strokeWidth = width;
        strokePaint.setStrokeWidth(width);
        if (oval.width() > 0 && oval.height() > 0) {
            // Rerunning the bounds logic insets the oval again for the new stroke width and
            // rebuilds the shader to match.
            onBoundsChange(getBounds());
        }
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawCircle(oval.left + oval.width() / 2, oval.top + oval.height() / 2, Math.min(oval.width() / 2, oval.height() / 2), fillPaint);
        canvas.drawArc(oval, 0, 360, false, strokePaint);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);

        // The radius is half the shorter side minus half the stroke: bounds of 100x80 with a
        // stroke of 8 give 40 - 4 = 36.
        float size = Math.min(bounds.width(), bounds.height()) / 2f - strokeWidth / 2;
        float center_x = bounds.left + bounds.width() / 2f;
        float center_y = bounds.top + bounds.height() / 2f;
        oval.set(center_x - size, center_y - size, center_x + size, center_y + size);

        strokePaint.setShader(createGradient(colors[0], colors[1]));
    }

    @Override
    public void setAlpha(int alpha) {
        fillPaint.setAlpha(alpha);
        strokePaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        fillPaint.setColorFilter(colorFilter);
        strokePaint.setColorFilter(colorFilter);
    }
}
