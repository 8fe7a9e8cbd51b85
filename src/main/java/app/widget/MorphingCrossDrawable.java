/*
 * Composites an inner drawable and a white plus sign into an offscreen bitmap, then draws that
 * bitmap onto the target canvas. The cross switches between two states. In one it is smaller,
 * placed toward the direction given to setDirection, unrotated, with the background opaque. In the
 * other it is larger, centred, rotated by endAngle, with the background faded out. onBoundsChange
 * computes the sizes and the start and end points, applies the current state and allocates the
 * bitmap, so values that depend on bounds are only meaningful after it runs. animateToState drives
 * the transition through the static Property objects when a callback is attached, and otherwise
 * parks it in pendingState until setVisible(true).
 */
package app.widget;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Property;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.OvershootInterpolator;

import app.data.EnumTables;

import java.lang.ref.WeakReference;

public class MorphingCrossDrawable extends Drawable {

	/**
	 * Shared by every instance for the rotation animators, so the angle briefly swings past its
	 * target.
	 */
	public static final OvershootInterpolator overshootInterpolator = new OvershootInterpolator();

	/**
	 * Animator bridge: each setter writes the field and invalidates, so the next frame redraws
	 * with the new value.
	 */
	public static Property<MorphingCrossDrawable, Float> ANGLE_PROPERTY = new Property(Float.class, "angle") {
		@Override
		public Object get(Object object) {
			return ((MorphingCrossDrawable) object).angle;
		}

		@Override
		public void set(Object object, Object value) {
			((MorphingCrossDrawable) object).angle = (float) value;
			((MorphingCrossDrawable) object).invalidateSelf();
		}
	};

	public static Property<MorphingCrossDrawable, Float> SIZE_PROPERTY = new Property(Float.class, "size") {
		@Override
		public Object get(Object object) {
			return ((MorphingCrossDrawable) object).size;
		}

		@Override
		public void set(Object object, Object value) {
			((MorphingCrossDrawable) object).size = (float) value;
			((MorphingCrossDrawable) object).invalidateSelf();
		}
	};

	public static Property <MorphingCrossDrawable, Float> CENTER_X_PROPERTY= new Property(Float.class, "x") {

		@Override
		public Object get(Object object) {
			return ((MorphingCrossDrawable) object).centerX;
		}

		@Override
		public void set(Object object, Object value) {
			((MorphingCrossDrawable) object).centerX = (float) value;
			((MorphingCrossDrawable) object).invalidateSelf();
		}
	};

	public static Property <MorphingCrossDrawable, Float> CENTER_Y_PROPERTY= new Property(Float.class, "y") {

		@Override
		public Object get(Object object) {
			return ((MorphingCrossDrawable) object).centerY;
		}

		@Override
		public void set(Object object, Object value) {
			((MorphingCrossDrawable) object).centerY = (float) value;
			((MorphingCrossDrawable) object).invalidateSelf();
		}
	};

	/**
	 * Goes through setBackgroundAlpha so the inner drawable's alpha changes along with the field.
	 */
	public static Property <MorphingCrossDrawable, Float> BACKGROUND_ALPHA_PROPERTY= new Property(Float.class, "backgroundAlpha") {

		@Override
		public Object get(Object object) {
			return ((MorphingCrossDrawable) object).backgroundAlpha;
		}

		@Override
		public void set(Object object, Object value) {
			((MorphingCrossDrawable) object).setBackgroundAlpha((float)value);
		}
	};


	/**
	 * Background drawn into the bitmap first; onBoundsChange sets its bounds to the bitmap size.
	 */
	public Drawable innerDrawable;
	/**
	 * Cross lengths in pixels for the two states, derived by updateSizes from the ratios and the
	 * shorter side of bounds.
	 */
	public int innerSize;
	public int outerSize;

	public float size;
	public float angle;
	public float centerX;
	public float centerY;

	/**
	 * Direction factors that push the start point away from the centre; with values from -1 to 1
	 * the small cross stays inside the bounds, as updateStartPoint shows.
	 */
	public float dirX;
	public float dirY;

	public PointF startPoint;
	public PointF endPoint;
	/**
	 * Rebuilt at the origin by onBoundsChange, sized by explicitSize when that is positive,
	 * otherwise by the real bounds.
	 */
	public Rect bounds;

	public Paint clearPaint;
	public Paint strokePaint;

	/**
	 * The bitmap and its canvas are recreated on each non-empty bounds change; draw does nothing
	 * while either is missing.
	 */
	public WeakReference<Bitmap> bitmapRef;
	public AnimatorSet animatorSet;
	public Canvas canvas;

	/**
	 * When positive, overrides both the size taken from the bounds and the intrinsic size; -1
	 * means use the real bounds.
	 */
	public int explicitSize;
	/**
	 * Raw state value as passed to applyState and animateToState; draw compares it with 1 to
	 * choose the clearing shape.
	 */
	public int state = 1;

	public float innerRatio = 0.25f;
	public float outerRatio = 0.75f;

	public float backgroundAlpha;

	/**
	 * 0 means no transition is waiting; setVisible replays any other value once a callback exists.
	 */
	public int pendingState = 0;

	/**
	 * Rotation in degrees for the expanded state; scale grows or shrinks only the inner drawable,
	 * around the bitmap centre.
	 */
	public float endAngle;
	public float scale;

	public MorphingCrossDrawable(Drawable drawable) {
		dirX = 0;
		dirY = 0;

		innerDrawable = drawable;
		startPoint = new PointF();
		endPoint = new PointF();
		bounds = new Rect();
		strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		strokePaint.setColor(0xffffffff);
		strokePaint.setStyle(Paint.Style.FILL_AND_STROKE);

		clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		clearPaint.setColor(0x440000ff);
		clearPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		// CLEAR mode makes everything this paint touches transparent in the bitmap, so its colour
		// has no visible effect.
		clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		explicitSize = -1;
		endAngle = 135;
		scale = 1;
	}

	public void setDirection(float dx, float dy) {
		// Only the start point depends on direction. When state holds 1 the cross moves there at
		// once; otherwise the new point is used by the next transition or state change.
		dirX = dx;
		dirY = dy;
		updateStartPoint();
		if(state == 1) {
			centerX = startPoint.x;
			invalidateSelf();
			centerY = startPoint.y;
			invalidateSelf();
		}
	}

	public void setInnerRatio(float ratio) {
		innerRatio = ratio;
		// Sizes are recomputed before the start point because updateStartPoint uses innerSize to
		// keep the cross inside the bounds.
		updateSizes();
		updateStartPoint();
		updateEndPoint();
		if(state == 1) {
			size = innerSize;
			invalidateSelf();
		}
	}

	public void applyState(int state, boolean applyOnly) {
		// applyOnly drops any deferred transition and stops a running one; without it, a running
		// animator keeps overwriting the values set here on later frames.
		if(applyOnly) {
			pendingState = 0;
			cancelAnimation();
		}
		this.state = state;
		// EnumTables maps the state to a zero-based index; any index other than 0 or 1 only
		// updates the state field.
		switch (EnumTables.toZeroBased(state)) {
			case 0:
				centerX = startPoint.x;
				invalidateSelf();
				centerY = startPoint.y;
				invalidateSelf();
				size = innerSize;
				invalidateSelf();
				angle = 0;
				invalidateSelf();
				setBackgroundAlpha(1f);
				break;
			case 1:
				centerX = endPoint.x;
				invalidateSelf();
				centerY = endPoint.y;
				invalidateSelf();
				size = outerSize;
				invalidateSelf();
				angle = endAngle;
				invalidateSelf();
				setBackgroundAlpha(0);
				break;
		}
	}

	public void draw(Canvas canvas) {
		// Nothing is drawn before onBoundsChange has made a bitmap, or after the weakly held
		// bitmap has been collected.
		if (bitmapRef != null && bitmapRef.get() != null && this.canvas != null) {
			// The bitmap is wiped every frame because the inner drawable and the cross are redrawn
			// from scratch.
			bitmapRef.get().eraseColor(Color.TRANSPARENT);
			Canvas bitmapCanvas = this.canvas;
			if (innerDrawable != null) {
				int count = bitmapCanvas.save();
				bitmapCanvas.scale(scale, scale, bitmapCanvas.getWidth() / 2.0f, bitmapCanvas.getHeight() / 2.0f);
				innerDrawable.draw(bitmapCanvas);
				bitmapCanvas.restoreToCount(count);
			}

			float halfSize = size / 2.0f;
			float drawX = centerX;
			float drawY = centerY;
			float angle = this.angle;
			int count = bitmapCanvas.save();
			// Every line below is rotated about the cross centre, so it is laid out unrotated.
			bitmapCanvas.rotate(angle, drawX, drawY);
			// clear a margin around the cross out of the background before drawing it
			if (state == 1) {
				// A cross-shaped band is cleared, half the size thick and a quarter of the size
				// past each arm end. Example: size 40 clears 20-pixel-wide bands 60 pixels long
				// around white arms 40 long and 8 wide.
				float back = size * 0.5f;
				clearPaint.setStrokeWidth(back);
				bitmapCanvas.drawLine(drawX - halfSize - back / 2, drawY, drawX + halfSize + back / 2, drawY, clearPaint);
				bitmapCanvas.drawLine(drawX, drawY - halfSize - back / 2, drawX, drawY + halfSize + back / 2, clearPaint);
			} else {
				// In other states a disc whose radius is 0.75 times the size is cleared around the
				// cross.
				clearPaint.setStrokeWidth(1);
				bitmapCanvas.drawCircle(drawX, drawY, halfSize * 1.5f, clearPaint);
			}
			strokePaint.setStrokeWidth(size * 0.2f);
			bitmapCanvas.drawLine(drawX - halfSize, drawY, drawX + halfSize, drawY, strokePaint);
			bitmapCanvas.drawLine(drawX, drawY - halfSize, drawX, drawY + halfSize, strokePaint);
			bitmapCanvas.restoreToCount(count);
			// The bitmap is drawn at the target canvas origin, matching the origin-based bounds
			// field.
			canvas.drawBitmap(bitmapRef.get(), 0, 0, null);
		}
	}

	public final void cancelAnimation() {
		// Nulling the field marks that no transition is running; animateToState calls this first
		// so two sets never drive the same properties.
		if (animatorSet != null) {
			animatorSet.cancel();
			animatorSet = null;
		}
	}

	public void animateToState(int newState) {
		// Without a callback, invalidateSelf reaches nothing, so the target state is stored and
		// replayed from setVisible.
		if (getCallback() != null) {
			state = newState;
			switch (EnumTables.toZeroBased(newState)) {
				case 0:
					cancelAnimation();
					// Each animator starts from the current field value, so reversing mid-flight
					// continues smoothly from where the cross is.
					ObjectAnimator toInnerSize = ObjectAnimator.ofFloat(this, SIZE_PROPERTY, size, innerSize);
					ObjectAnimator toStartX = ObjectAnimator.ofFloat(this, CENTER_X_PROPERTY, centerX, startPoint.x);
					ObjectAnimator toStartY = ObjectAnimator.ofFloat(this, CENTER_Y_PROPERTY, centerY, startPoint.y);
					ObjectAnimator toZeroAngle = ObjectAnimator.ofFloat(this, ANGLE_PROPERTY, angle, 0);
					ObjectAnimator toOpaqueBackground = ObjectAnimator.ofFloat(this, BACKGROUND_ALPHA_PROPERTY, backgroundAlpha, 1f);
					toZeroAngle.setInterpolator(overshootInterpolator);
					animatorSet = new AnimatorSet();
					// The set's 300 ms duration applies to every child; only the angle overshoots,
					// while the others ease in and out.
					animatorSet.setDuration(300);
					toInnerSize.setInterpolator(new AccelerateDecelerateInterpolator());
					toStartX.setInterpolator(new AccelerateDecelerateInterpolator());
					toStartY.setInterpolator(new AccelerateDecelerateInterpolator());
					toOpaqueBackground.setInterpolator(new AccelerateDecelerateInterpolator());
					animatorSet.playTogether(toInnerSize, toStartX, toStartY, toZeroAngle, toOpaqueBackground);
					animatorSet.addListener(new ClearAnimatorSetListener(this));
					animatorSet.start();
					break;
				case 1:
					cancelAnimation();
					ObjectAnimator toOuterSize = ObjectAnimator.ofFloat(this, SIZE_PROPERTY, size, outerSize);
					ObjectAnimator toEndX = ObjectAnimator.ofFloat(this, CENTER_X_PROPERTY, centerX, endPoint.x);
					ObjectAnimator toEndY = ObjectAnimator.ofFloat(this, CENTER_Y_PROPERTY, centerY, endPoint.y);
					ObjectAnimator toEndAngle = ObjectAnimator.ofFloat(this, ANGLE_PROPERTY, angle, endAngle);
					ObjectAnimator toClearBackground = ObjectAnimator.ofFloat(this, BACKGROUND_ALPHA_PROPERTY, backgroundAlpha, 0f);
					toEndAngle.setInterpolator(overshootInterpolator);
					animatorSet = new AnimatorSet();
					animatorSet.setDuration(300);
					toOuterSize.setInterpolator(new AccelerateDecelerateInterpolator());
					toEndX.setInterpolator(new AccelerateDecelerateInterpolator());
					toEndY.setInterpolator(new AccelerateDecelerateInterpolator());
					toClearBackground.setInterpolator(new AccelerateDecelerateInterpolator());
					animatorSet.playTogether(toOuterSize, toEndX, toEndY, toEndAngle, toClearBackground);
					animatorSet.addListener(new ClearExpandAnimatorSetListener(this));
					animatorSet.start();
					break;
			}
		} else {
			pendingState = newState;
		}
	}

	@Override
	public void setAlpha(int i) {
		strokePaint.setAlpha(i);
		// Keeps backgroundAlpha in the 0..1 range used by the animators; 255 maps to 1.
		backgroundAlpha = i / 255f;
		if (innerDrawable != null) {
			innerDrawable.setAlpha(i);
		}
	}

	public void setBackgroundAlpha(float value) {
		backgroundAlpha = value;
		if (innerDrawable != null) {
			// Truncates when converting, so 0.5 gives the inner drawable an alpha of 127.
			innerDrawable.setAlpha((int)(value * 255f));
		}
		invalidateSelf();
	}


	public final void updateStartPoint() {
		float cx = bounds.width() / 2.0f;
		float cy = bounds.height() / 2.0f;
		// The offset from the centre scales with the space left after half the inner cross.
		// Example: 100x100 bounds, innerSize 25 and dirX 1 give x = 50 + 37.5 = 87.5, so the right
		// arm ends exactly at the edge.
		startPoint.x = bounds.left + cx + (cx - innerSize / 2.0f) * dirX;
		startPoint.y = bounds.top + cy + (cy - innerSize / 2.0f) * dirY;
	}

	public final void updateSizes() {
		float side = Math.min(bounds.width(), bounds.height());
		// Sizes are truncated to whole pixels; with the default ratios a 100-pixel side gives 25
		// and 75.
		innerSize = (int) (innerRatio * side);
		outerSize = (int) (outerRatio * side);
	}

	public final void updateEndPoint() {
		endPoint.x = bounds.left + bounds.width() / 2.0f;
		endPoint.y = bounds.top + bounds.height() / 2.0f;
	}

	@Override
	public void onBoundsChange(Rect b) {
		super.onBoundsChange(b);
		// Only the size of b is kept: the rect is rebuilt at the origin. Odd sizes lose a pixel;
		// for example, width 101 gives 0..100.
		int width = explicitSize > 0 ? explicitSize : b.width();
		int height = explicitSize > 0 ? explicitSize : b.height();
		int centerX = width / 2;
		int centerY = height / 2;
		int halfWidth = width / 2;
		int halfHeight = height / 2;
		bounds.set(centerX - halfWidth, centerY - halfHeight, centerX + halfWidth, centerY + halfHeight);

		updateSizes();
		updateStartPoint();
		updateEndPoint();
		// Reapplying the current state snaps the cross to the new geometry but leaves any running
		// animator and pending state in place.
		applyState(state, false);
		if(width > 0 && height > 0) {
			// ARGB_4444 keeps four bits per channel, and a new bitmap is allocated on every
			// non-empty resize.
			bitmapRef = new WeakReference<>(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444));
			canvas = new Canvas(bitmapRef.get());
		}
		if(innerDrawable != null) {
			innerDrawable.setBounds(0, 0, width, height);
		}
	}

	@Override
	public int getIntrinsicWidth() {
		// explicitSize wins first, then the inner drawable's size, then the Drawable default.
		return explicitSize > 0 ? explicitSize : (innerDrawable != null ? innerDrawable.getIntrinsicWidth() : super.getIntrinsicWidth());
	}

	@Override
	public int getIntrinsicHeight() {
		return explicitSize > 0 ? explicitSize : (innerDrawable != null ? innerDrawable.getIntrinsicHeight() : super.getIntrinsicHeight());
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		strokePaint.setColorFilter(colorFilter);
		if (innerDrawable != null) {
			innerDrawable.setColorFilter(colorFilter);
		}
	}

	@Override
	public boolean setVisible(boolean visible, boolean restart) {
		boolean value = super.setVisible(visible, restart);
		if (visible) {
			// The pending state is cleared before the replay so the transition is not repeated on
			// the next visibility change.
			if (pendingState != 0 && getCallback() != null) {
				int state = pendingState;
				pendingState = 0;
				animateToState(state);
			}
		}
		return value;
	}
}
