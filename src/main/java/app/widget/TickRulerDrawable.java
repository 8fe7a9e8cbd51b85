/*
 * Draws an L-shaped white ruler: a vertical line on the left and a horizontal line along the
 * bottom, with short ticks every 50 units along each. Every length is a multiple of unit, so one
 * scale factor sets the whole drawing's size.
 */
package app.widget;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

public class TickRulerDrawable extends Drawable {

	public Paint paint;
	public float unit;

	public TickRulerDrawable(final float unit) {
		super();
		this.unit = unit;
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(1 * unit);
		paint.setStrokeCap(Paint.Cap.BUTT);
		paint.setColor(0xffffffff);
	}

	@Override
	public void draw(final Canvas canvas) {
		float sw = paint.getStrokeWidth();
		// Ticks are 5 units long, and the lines are inset by the stroke width so they stay inside
		// the canvas.
		int mainhook = (int)(5 * unit);
		canvas.drawLine(sw, 0, sw, canvas.getHeight() - sw, paint);
		// ticks along the bottom edge
		for (int x = 1; x < 15; x++) {
			float pos = (int) (unit * 50 * x);
			canvas.drawLine(pos, canvas.getHeight() - mainhook, pos, canvas.getHeight() - sw, paint);
			if (pos > canvas.getWidth() - unit * 25) {
				break;
			}
		}
		canvas.drawLine(sw, canvas.getHeight() - sw, canvas.getWidth(), canvas.getHeight() - sw, paint);

		// ticks along the left edge, from the bottom up
		for (int y = 1; y < 15; y++) {
			// Positions count up from the bottom edge and are truncated to whole pixels first.
			float pos = canvas.getHeight() - (int) (unit * 50 * y);
			canvas.drawLine(sw, pos, mainhook, pos, paint);
			if (pos < unit * 25) {
				break;
			}
		}
	}

	@Override
	public void setAlpha(final int alpha) {
		paint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(final ColorFilter colorFilter) {
		paint.setColorFilter(colorFilter);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
