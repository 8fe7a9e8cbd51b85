/*
 * Draws a filled rounded rectangle with a triangular arrow on its top or bottom edge. The
 * constructor and onBoundsChange rebuild the cached Path through updatePath, and draw only fills
 * that path. After changing any public geometry field, call updatePath again, and updatePadding
 * for the padding, before the change shows. The reported padding reserves the radius plus offset
 * on every side, plus the arrow's height on the arrow side. On Lollipop and later the outline
 * follows the path when it is convex, and otherwise falls back to a rounded rectangle without the
 * arrow.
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

public class ArrowBubbleDrawable extends Drawable {

	public float radius;
	public float inset;
	public float arrowLength;
	public int color;
	/**
	 * Horizontal position of the arrow tip in local pixels; updatePath compares it against radius
	 * plus arrowLength to decide whether the arrow base meets a side directly instead of a corner.
	 */
	public float arrowPosition;
	/**
	 * 0 draws the arrow on the top edge and any other value on the bottom, but updatePadding and
	 * getOutline reserve arrow space on the bottom only for exactly 1.
	 */
	public int arrowSide;
	public Paint fillPaint;
	public Rect padding;
	public Path path;
	/**
	 * Extra padding added on all four sides by updatePadding; it starts at 0.
	 */
	public int offset;

	public ArrowBubbleDrawable(int color, float cornerRadius, float arrowInset, float arrowSize) {
		super();
		this.color = color;
		radius = cornerRadius;
		inset = arrowInset;
		arrowLength = arrowSize;
		arrowPosition = 0;
		arrowSide = 0;

		fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		fillPaint.setColor(this.color);
		padding = new Rect();
		path = new Path();
		updatePadding();
		updatePath();
	}

	public final void updatePadding() {
		// Height of the arrow band, from the tip's inset to the body edge. Example: radius 8,
		// inset 2, arrowLength 6 with the arrow on top gives padding 8, 16, 8, 8.
		float arr = inset + arrowLength;
		int l = Math.round(radius + offset);
		int t = Math.round(arrowSide == 0 ? radius + offset + arr : radius + offset);
		int r = Math.round(radius + offset);
		int b = Math.round(arrowSide == 1 ? radius + offset + arr : radius + offset);
		padding.set(l,t,r,b);
	}

	public final void updatePath() {
		path.reset();
		float w = getBounds().width();
		float h = getBounds().height();
		// Empty bounds leave the path reset, so draw fills nothing until a real size arrives.
		if(w <= 0 || h <= 0) {
			return;
		}
		// A tip within radius plus arrowLength of the left edge makes the arrow base join the left
		// side with no rounded corner there; nearStart does the same for the right edge.
		boolean nearEnd = arrowPosition < radius + arrowLength;
		boolean nearStart = arrowPosition > w - (radius + arrowLength);
		// The corner radius is clamped to half the shorter side so opposite corners never overlap;
		// for example, bounds of 40x12 with radius 8 use r = 6.
		float r = Math.min(w, h) < radius * 2 ? Math.min(w, h) / 2 : radius;
		float arr;
		if(arrowSide == 0) {
			arr = inset + arrowLength;
			// The trace starts at the tip, runs to the band's right end or the right side, goes
			// round the body and comes back along the band's left side.
			path.moveTo(arrowPosition, inset);
			if(nearStart) {
				path.lineTo(w, arr);
			} else {
				path.lineTo(arrowPosition + arrowLength, arr);
				path.lineTo(w - r, arr);
				path.quadTo(w, arr, w, arr + r);
			}
			path.lineTo(w, h - r);
			path.quadTo(w,h, w - r, h);
			path.lineTo(r,h);
			path.quadTo(0, h, 0, h - r);
			if(nearEnd) {
				path.lineTo(0, arr);
			} else {
				path.lineTo(0, arr + r);
				path.quadTo(0, arr, r, arr);
				path.lineTo(arrowPosition - arrowLength, arr);
			}
		} else {
			// With the arrow on the bottom, the band takes the last inset plus arrowLength pixels,
			// and the trace goes from the tip to the left side first and then over the top.
			arr = h - inset - arrowLength;
			path.moveTo(arrowPosition, h - inset);
			if(nearEnd) {
				path.lineTo(0, arr);
			} else {
				path.lineTo(arrowPosition - arrowLength, arr);
				path.lineTo(r, arr);
				path.quadTo(0, arr, 0, arr - r);
			}
			path.lineTo(0, r);
			path.quadTo(0,0,r,0);
			path.lineTo(w - r, 0);
			path.quadTo(w, 0, w, r);
			if(nearStart) {
				path.lineTo(w, arr);
			} else {
				path.lineTo(w, arr - r);
				path.quadTo(w, arr, w - r, arr);
				path.lineTo(arrowPosition + arrowLength, arr);
			}
		}
		path.close();
	}
	@Override
	public void draw(Canvas canvas) {
		canvas.drawPath(path, fillPaint);
	}

	@Override
	public void setAlpha(int i) {
		fillPaint.setAlpha(i);
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		fillPaint.setColorFilter(colorFilter);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}

	@Override
	public boolean getPadding(Rect outPadding) {
		if(padding != null) {
			outPadding.set(padding);
			return true;
		}
		return super.getPadding(outPadding);
	}

	@Override
	public void onBoundsChange(final Rect bounds) {
		super.onBoundsChange(bounds);
		// The geometry depends on the bounds width and height, so the path is rebuilt on every
		// resize.
		updatePath();
	}

	@Override
	public void getOutline(final Outline outline) {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			if(path.isConvex()) {
				outline.setConvexPath(path);
			} else {
				// setConvexPath accepts only convex paths, so this rectangle covers just the body
				// and leaves out the arrow band.
				outline.setRoundRect(0, arrowSide == 0 ? (int) (inset + arrowLength) : 0,
						getBounds().width(),
						arrowSide == 1 ? (int) (getBounds().height() - inset - arrowLength) : getBounds().height(), radius);
			}
		} else {
			super.getOutline(outline);
		}
	}
}
