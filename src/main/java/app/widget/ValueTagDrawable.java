/*
 * Draws a white tag shape with a number printed in grey on it. setValue formats the value as a
 * whole number and invalidates; valueProperty lets an animator drive that value. onBoundsChange
 * builds the path from the bounds and totalWidth, so totalWidth must be set before the bounds for
 * the shape to use it.
 */
package app.widget;

import android.animation.AnimatorSet;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Property;

import java.util.Locale;

public class ValueTagDrawable extends Drawable {

	public Paint paint;
	public Path path;
	public float value;
	public String text;
	public float unit;
	public int totalWidth;
	public AnimatorSet animatorSet;

	/**
	 * Animator bridge for value; it reads and writes this drawable's own field whatever object is
	 * passed in.
	 */
	public Property<ValueTagDrawable, Float> valueProperty = new Property(Float.class, "value") {
		@Override
		public Object get(Object object) {
			return value;
		}

		@Override
		public void set(Object object, Object value) {
            setValue((Float) value);
		}
	};

	public ValueTagDrawable(final float unit) {
		super();
		this.unit = unit;
		path = new Path();
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setTextSize(10.0f * unit);
		paint.setStrokeWidth(1 * unit);
		paint.setColor(0xffffffff);
		paint.setTextAlign(Paint.Align.RIGHT);
	}

	public void setValue(float v) {
		value = v;
		// Formats with no decimals in the default locale, so 41.6 prints as 42.
		text = String.format(Locale.getDefault(), "%.0f", value);
		invalidateSelf();
	}

	@Override
	public void onBoundsChange(final Rect bounds) {
		super.onBoundsChange(bounds);
		// The height is halved with integer division, so with odd heights the centre line sits
		// half a pixel high.
		float cy = getBounds().top + getBounds().height() / 2;
		float obh = 5 * unit;
		float bh = getBounds().height();
		// bh2 is the height less a 5-unit margin top and bottom; the rounded body ends bh2 short
		// of totalWidth to leave room for the point.
		float bh2 = bh - 2 * obh;
		RectF oval = new RectF(0, 0, totalWidth - bh2, getBounds().bottom);
		path.reset();
		path.addRoundRect(new RectF(0, 0, totalWidth - bh2, getBounds().bottom), obh, obh, Path.Direction.CW);
		// A second subpath adds the point, whose tip lands at totalWidth on the centre line.
		path.moveTo(getBounds().right - totalWidth, cy);
		path.lineTo(totalWidth, cy);
		path.lineTo(oval.right, oval.bottom - obh);
		path.lineTo(oval.right, oval.top + obh);
		path.lineTo(oval.right + bh2, cy);
		path.close();
	}

	@Override
	public void draw(final Canvas canvas) {
		float cy = getBounds().top + getBounds().height() / 2;
		float obh = 5 * unit;
		float bh = getBounds().height();
		float bh2 = bh - 2 * obh;
		// The colour is set on every frame because one paint fills the shape white and then draws
		// the text grey.
		paint.setColor(0xffffffff);
		canvas.drawPath(path, paint);
		paint.setColor(0xff888888);
		if(!TextUtils.isEmpty(text)) {
			// The right-aligned text ends 2 pixels left of the body's right edge, and adding a
			// third of the text size roughly centres the digits vertically.
			canvas.drawText(text, totalWidth - bh2 - 2, cy + paint.getTextSize() / 3, paint);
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
