/*
 * Lets the user pan and pinch an image inside a horizontal crop band, keeping the image as a
 * center point plus a uniform scale. The band (bounds) is set in onSizeChanged. reset places the
 * image from a saved State if one is set, else from a base ImageLayout, else by fitting the view
 * width and centering. Drags shift the center and pinches multiply the scale; both set dirty and
 * rebuild the image matrix through updateMatrix. getState records the center relative to the band
 * together with the band width, so setState or reset can restore it and rescaleState can stretch
 * it to a new width.
 */
package pl.elnezo.tapon.mobile.views.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import app.model.ImageLayout;
import app.util.DimensionUtils;

public class AdjustOptionsImageView extends AppCompatImageView
{
	
	/**
	 * Snapshot of a placement. Offsets are measured from the band's top-left corner, and width is
	 * the band width when the snapshot was taken, which rescaleState uses to convert the snapshot
	 * to another size.
	 */
	public static class State
	{
		public float   offsetX;
		public float   offsetY;
		public float   scale;
		public boolean dirty;
		public float   width;
		
		public State(float offsetX, float offsetY, float scale, boolean dirty, float width)
		{
			super();
			this.offsetX = offsetX;
			this.offsetY = offsetY;
			this.scale = scale;
			this.dirty = dirty;
			this.width = width;
		}
	}
	
	public Paint          fillPaint;
	public Paint          strokePaint;
	public RectF          bounds;
	public float          lastTouchX;
	public float          lastTouchY;
	/**
	 * -1 means no pointer is being tracked.
	 */
	public int            activePointerId = -1;
	public ScaleGestureDetector scaleDetector;
	/**
	 * View pixels per drawable pixel; centerX and centerY are the view coordinates where the
	 * drawable's middle is drawn.
	 */
	public float          scale           = 1.f;
	public float          centerX;
	public float          centerY;
	public boolean        dirty;
	public State          state;
	public ImageLayout    baseOptions;
	
	public AdjustOptionsImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setClickable(true);
		scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
		
		fillPaint = new Paint();
		fillPaint.setColor(0x77000000);
		fillPaint.setStyle(Paint.Style.FILL);
		
		strokePaint = new Paint();
		strokePaint.setColor(0xaaffffff);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(DimensionUtils.dpToPx(1));
		
		bounds = new RectF();
		baseOptions = null;
		state = null;
		dirty = false;
	}
	
	/**
	 * Converts layout units to view pixels: a 1080 px band with a containerWidth of 540 returns 2.
	 * Without a layout, or with a non-positive container width, it returns 1.
	 */
	private float getBaseContainerScale()
	{
		if( baseOptions != null && baseOptions.containerWidth > 0 )
		{
			return bounds.width() / baseOptions.containerWidth;
		}
		return 1f;
	}
	
	public final void reset()
	{
		// A saved state wins over the base layout, which wins over the fit-to-width default.
		if( state == null )
		{
			if( baseOptions != null )
			{
				float containerScale = getBaseContainerScale();
				// The layout gives the image's top-left, so half its size is added to reach its
				// middle before scaling; positionLeft 100, imageWidth 200, factor 2 and band left
				// 0 give centerX 400.
				centerX = (bounds.left + ((baseOptions.positionLeft + (baseOptions.imageWidth / 2f)) * containerScale));
				centerY = (bounds.top + ((baseOptions.positionTop + (baseOptions.imageHeight / 2f)) * containerScale));
				if( getDrawable() != null )
				{
					// Scale maps the drawable's intrinsic width onto the layout's imageWidth in
					// view pixels; a drawable with no intrinsic width keeps only the container
					// factor. Without a drawable the previous scale is kept.
					scale = ((getDrawable().getIntrinsicWidth() > 0) ? (baseOptions.imageWidth / getDrawable().getIntrinsicWidth()) : 1f) * containerScale;
				}
				dirty = false;
			}
			else
			{
				centerX = getWidth() / 2f;
				centerY = getHeight() / 2f;
				scale = 1.f;
				dirty = false;
				if( getDrawable() != null )
				{
					float dw = getDrawable().getIntrinsicWidth();
					if( dw > 0 )
					{
						// Fits the drawable's width to the view's width; without a usable drawable
						// width the scale stays 1.
						scale = ((float) getWidth()) / dw;
					}
				}
			}
		}
		else
		{
			centerX = bounds.left + state.offsetX;
			centerY = bounds.top + state.offsetY;
			scale = state.scale;
			dirty = state.dirty;
			// Runs last so that, when the band width differs from the saved one, the
			// proportionally scaled values replace the raw offsets just set.
			rescaleState(state);
		}
	}
	
	public final void updateMatrix()
	{
		float w = 0f, h = 0f;
		if( getDrawable() != null )
		{
			w = getDrawable().getIntrinsicWidth();
			h = getDrawable().getIntrinsicHeight();
		}
		
		setScaleType(ImageView.ScaleType.MATRIX);
		Matrix matrix = new Matrix();
		Matrix scale = new Matrix();
		// The drawable is scaled first and then moved so that its scaled middle lands on the
		// center; centerX 500, width 400 and scale 2 put the left edge at 100 and the right edge
		// at 900.
		matrix.setTranslate(((centerX * 2) - (w * this.scale)) / 2f, ((centerY * 2) - (h * this.scale)) / 2f);
		scale.setScale(this.scale, this.scale);
		Matrix product = new Matrix();
		product.setConcat(matrix, scale);
		setImageMatrix(product);
	}
	
	/**
	 * Rescale offset and scale from previous state if the scaling of this view
	 * was different
	 */
	public final void rescaleState(State state)
	{
		// Only acts when both widths are positive and differ; a state saved at 540 px and shown at
		// 1080 px has its offsets and scale doubled.
		if( state.width != bounds.width() && bounds.width() > 0 && state.width > 0 )
		{
			float ratio = bounds.width() / state.width;
			centerX = bounds.left + (state.offsetX * ratio);
			centerY = bounds.top + (state.offsetY * ratio);
			scale = state.scale * ratio;
		}
	}
	
	public ImageLayout getBaseOptions()
	{
		return baseOptions;
	}
	
	public State getState()
	{
		return new State((centerX - bounds.left), (centerY - bounds.top), scale, dirty, bounds.width());
	}
	
	@Override
	public boolean isDirty()
	{
		return dirty;
	}
	
	@Override
	public void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
	}
	
	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		
		// The band spans the full width, is half the width tall and is centered vertically; for a
		// 1080 by 1920 view it runs from 690 to 1230.
		bounds.set(0, (h / 2f) - ((float) w / 4f), (float) w, (h / 2f) + ((float) w / 4f));
		
		// reset must follow the bounds update because every placement it computes is relative to
		// bounds.
		reset();
		
		if( getDrawable() != null )
		{
			updateMatrix();
		}
	}
	
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if( !isEnabled() || !isClickable() )
		{
			return false;
		}
		// The detector sees every event first, so isInProgress below reflects the current gesture.
		scaleDetector.onTouchEvent(event);
		
		float touchX = 0;
		float touchY = 0;
		int pointerIndex;
		final int action = event.getAction() & MotionEvent.ACTION_MASK;
		switch( action )
		{
			case MotionEvent.ACTION_DOWN:
			{
				touchX = event.getX();
				touchY = event.getY();
				lastTouchX = touchX;
				lastTouchY = touchY;
				
				// Save the ID of this pointer
				activePointerId = event.getPointerId(0);
				break;
			}
			case MotionEvent.ACTION_MOVE:
			{
				pointerIndex = event.findPointerIndex(activePointerId);
				touchX = event.getX(pointerIndex);
				touchY = event.getY(pointerIndex);
				
				// Only move if the ScaleGestureDetector isn't processing a gesture.
				if( !scaleDetector.isInProgress() )
				{
					float dx = touchX - lastTouchX;
					float dy = touchY - lastTouchY;
					
					centerX += dx;
					centerY += dy;
					dirty = true;
					
					updateMatrix();
					invalidate();
				}
				// The last position is updated even while scaling, so panning resumes without a
				// jump when the pinch ends.
				lastTouchX = touchX;
				lastTouchY = touchY;
				
				break;
			}
			case MotionEvent.ACTION_UP:
			{
				activePointerId = -1;
				break;
			}
			case MotionEvent.ACTION_CANCEL:
			{
				activePointerId = -1;
				break;
			}
			case MotionEvent.ACTION_POINTER_UP:
			{
				// Index of the pointer that lifted, taken from the action bits.
				pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
				final int pointerId = event.getPointerId(pointerIndex);
				if( pointerId == activePointerId )
				{
					// This was our active pointer going up. Choose a new active
					// pointer and adjust accordingly.
					final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
					lastTouchX = event.getX(newPointerIndex);
					lastTouchY = event.getY(newPointerIndex);
					activePointerId = event.getPointerId(newPointerIndex);
				}
				break;
			}
		}
		return true;
	}
	
	public void setBaseOptions(ImageLayout baseOptions)
	{
		this.baseOptions = baseOptions;
		reset();
		if( getDrawable() != null )
		{
			updateMatrix();
		}
	}
	
	@Override
	public void setImageBitmap(Bitmap bm)
	{
		super.setImageBitmap(bm);
		reset();
		if( getDrawable() != null )
		{
			updateMatrix();
		}
	}
	
	public void setState(State state)
	{
		// Storing the state lets later reset calls, such as the one after a size change, place the
		// image from it again.
		this.state = state;
		if( state != null )
		{
			centerX = bounds.left + state.offsetX;
			centerY = bounds.top + state.offsetY;
			scale = state.scale;
			dirty = state.dirty;
			rescaleState(state);
		}
		else
		{
			reset();
		}
		updateMatrix();
	}
	
	public class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener
	{
		
		@Override
		public boolean onScale(ScaleGestureDetector detector)
		{
			float oldScale = scale;
			scale *= detector.getScaleFactor();
			
			// clamp scale to sensible boundaries
			scale = Math.max(0.1f, Math.min(scale, 10f));
			// dirty is set only for a real change, so pinching further at the 0.1 or 10 limit
			// leaves it unchanged.
			if( Math.abs(oldScale - scale) > 0.0001f )
			{
				dirty = true;
			}
			updateMatrix();
			invalidate();
			return true;
		}
	}
	
}
