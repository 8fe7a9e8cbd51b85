/*
 * Draws a button's text and optional icon by hand as a morph between closed (fraction 0) and open
 * (fraction 1). Fraction, target state, animator, paint, icon and gravity mode are all held in a
 * TextViewAnimationHelper. animateToOpen and animateToClosed start 300 ms animators on the
 * helper's fraction property, while setFraction and setOpened jump straight to a value. onDraw
 * splits the fraction into phases: the icon moves or spins until 0.4, the text fades in between
 * 0.2 and 0.4, and the letters swing into line from 0.2 to 1. The drawable overrides route the
 * helper's icon through the view's state, visibility and invalidation handling.
 */
package pl.elnezo.tapon.mobile.views.widgets;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;

import androidx.core.content.res.ResourcesCompat;

/**
 * Rotating text animation
 */
public class AnimatedButton extends RtfButton
{
	public TextViewAnimationHelper helper;
	/**
	 * Resource id of the current icon. It is 0 after setDrawable or a failed load, so
	 * setDrawableRes reloads the same id next time.
	 */
	public int drawableRes;
	public OnStateChangeListener listener;
	
	public AnimatedButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		helper = new TextViewAnimationHelper(this, null);
		helper.listener = new AnimatedButtonListener(this);
		setWillNotDraw(false);
		setMaxLines(1);
	}
	
	public void animateToClosed()
	{
		TextViewAnimationHelper helper = this.helper;
		// Skipped when the target is already 0. Any running animator is cancelled so that two
		// animators never drive the fraction at once, and the new one starts from the current
		// fraction.
		if( helper.targetState != 0 )
		{
			if( helper.animator != null )
			{
				helper.animator.cancel();
			}
			helper.targetState = 0;
			helper.animator = ObjectAnimator.ofFloat(helper, helper.fractionProperty, 0f);
			helper.animator.setDuration(300L);
			helper.animator.setInterpolator(TextViewAnimationHelper.OVERSHOOT);
			helper.animator.start();
		}
	}
	
	public void animateToOpen()
	{
		TextViewAnimationHelper helper = this.helper;
		if( helper.targetState != 1 )
		{
			if( helper.animator != null )
			{
				helper.animator.cancel();
			}
			helper.targetState = 1;
			helper.animator = ObjectAnimator.ofFloat(helper, helper.fractionProperty, 1f);
			helper.animator.setDuration(300L);
			helper.animator.setInterpolator(TextViewAnimationHelper.OVERSHOOT);
			helper.animator.start();
		}
	}
	
	@Override
	public void drawableStateChanged()
	{
		super.drawableStateChanged();
		// helper is checked for null here and in the other drawable hooks because the superclass
		// constructor can call them before helper is assigned.
		Drawable drawable = (helper != null) ? helper.drawable : null;
		if( drawable != null && drawable.isStateful() && drawable.setState(getDrawableState()) )
		{
			invalidateDrawable(drawable);
		}
	}
	
	public Drawable getDrawable()
	{
		return helper.drawable;
	}
	
	public int getDrawableGravity()
	{
		return helper.mode;
	}
	
	public float getFraction()
	{
		return helper.fraction;
	}
	
	@Override
	public void invalidateDrawable(Drawable drawable)
	{
		// The whole view is invalidated because the icon is drawn at a computed, possibly rotated
		// spot rather than at its own bounds.
		if( helper != null && drawable == helper.drawable )
		{
			invalidate();
		}
		else
		{
			super.invalidateDrawable(drawable);
		}
	}
	
	@Override
	public void jumpDrawablesToCurrentState()
	{
		super.jumpDrawablesToCurrentState();
		if( helper != null && helper.drawable != null )
		{
			helper.drawable.jumpToCurrentState();
		}
	}
	
	@Override
	public void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		Drawable drawable = (helper != null) ? helper.drawable : null;
		if( drawable != null )
		{
			drawable.setVisible(true, false);
		}
	}
	
	@Override
	public void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		Drawable drawable = (helper != null) ? helper.drawable : null;
		if( drawable != null )
		{
			drawable.setVisible(false, false);
		}
	}
	
	@Override
	public void onDraw(Canvas canvas)
	{
		// Outside the layout editor, TextView's own drawing is skipped; the text is painted below
		// with helper.paint.
		if( isInEditMode() )
		{
			super.onDraw(canvas);
		}
		
		// Runs from 1 at fraction 0 down to 0 at fraction 0.4; fraction 0.1 gives 0.75.
		float backgroundFraction = 0f;
		if( helper.fraction < 0.4f )
		{
			backgroundFraction = (0.4f - helper.fraction) / 0.4f;
		}
		
		// Zero below 0.2, then linear up to 1 at fraction 1; fraction 0.6 gives 0.5.
		float textFraction = 0f;
		if( helper.fraction >= 0.2f )
		{
			textFraction = (helper.fraction - 0.2f) / 0.8f;
		}
		
		// Text is invisible below 0.2 and fades in up to 0.4. In mode 0 the icon fades out by the
		// same amount, so fraction 0.3 gives text alpha 127 and icon alpha 128; other modes keep
		// the icon opaque.
		if( helper.fraction < 0.2f )
		{
			helper.paint.setAlpha(0);
			helper.alpha = 255;
		}
		else if( helper.fraction < 0.4f )
		{
			int alpha = (int) Math.max(0f, Math.min((helper.fraction - 0.2f) / 0.2f * 255f, 255f));
			helper.paint.setAlpha(alpha);
			helper.alpha = (helper.mode == 0) ? (255 - alpha) : 255;
		}
		else
		{
			helper.paint.setAlpha(255);
			helper.alpha = (helper.mode == 0) ? 0 : 255;
		}
		
		String text = helper.textView.getText().toString();
		
		// an empty transformed text skips only the text, the drawable is still drawn
		drawText:
		if( !TextUtils.isEmpty(text) && textFraction != 0f )
		{
			TransformationMethod tm = helper.textView.getTransformationMethod();
			if( tm != null )
			{
				CharSequence res = tm.getTransformation(text, helper.textView);
				if( TextUtils.isEmpty(res) )
				{
					break drawText;
				}
				text = res.toString();
			}
			
			float[] widths = new float[text.length()];
			helper.paint.getTextWidths(text, widths);
			helper.paint.getTextBounds(text, 0, text.length(), helper.bounds);
			int drawableWidth = 0, backgroundWidth = 0;
			if( helper.mode == 1 && helper.drawable != null )
			{
				drawableWidth = helper.drawable.getIntrinsicWidth();
			}
			if( helper.mode == 2 && helper.drawable != null )
			{
				backgroundWidth = helper.drawable.getIntrinsicWidth();
			}
			// Mode 1 reserves the icon width on the left and mode 2 on the right, so the text
			// centers in the remaining space.
			int paddingStart = drawableWidth + helper.textView.getPaddingLeft();
			int paddingEnd = backgroundWidth + helper.textView.getPaddingRight();
			int paddingTop = helper.textView.getPaddingTop();
			int paddingBottom = helper.textView.getPaddingBottom();
			
			float width = helper.textView.getWidth();
			float height = helper.textView.getHeight();
			
			float textContentWidth = width - paddingStart - paddingEnd;
			float textContentHeight = height - paddingTop - paddingBottom;
			
			float x = paddingStart + textContentWidth / 2f;
			float y = paddingTop + textContentHeight / 2f;
			
			// ascent is negative and descent positive, so this baseline puts the text's vertical
			// middle on y.
			float baseline = y - (helper.paint.descent() + helper.paint.ascent()) / 2f;
			float left = x - helper.bounds.exactCenterX();
			
			// Each letter is drawn at a point pulled toward x in proportion to its distance from
			// x, then rotated by (1 - textFraction) times that distance times 10 degrees. At 0.5,
			// a letter 40 px left of center sits 20 px left and turns 200 degrees. At 1 no letter
			// is moved or turned, so the whole string is drawn at once.
			if( textFraction < 1f )
			{
				for( int i = 0; i < text.length(); i++ )
				{
					float distToCenter = x - left;
					float newAnchor = x - distToCenter * textFraction;
					// Saving and restoring around each letter keeps one letter's rotation from
					// adding to the next.
					int state = canvas.save();
					
					canvas.rotate((1f - textFraction) * distToCenter * 10f, newAnchor + widths[i] / 2, y + helper.bounds.height() / 2f + helper.bounds.exactCenterY());
					
					canvas.drawText(text, i, i + 1, newAnchor, baseline, helper.paint);
					left += widths[i];
					canvas.restoreToCount(state);
				}
			}
			else
			{
				canvas.drawText(text, 0, text.length(), left, baseline, helper.paint);
			}
		}
		
		if( helper.drawable != null )
		{
			// Paint alpha is restored after the text so the next frame starts from a known value.
			helper.paint.setAlpha(255);
			helper.drawable.setAlpha(helper.alpha);
			if( helper.drawable != null )
			{
				// The icon starts at the canvas center; in modes 1 and 2 it slides left or right
				// by half the text width plus icon width as backgroundFraction falls. With 100 px
				// of text and a 48 px icon it ends 74 px off center.
				float fromX = canvas.getWidth() / 2f;
				float fromY = canvas.getHeight() / 2f;
				if( helper.mode == 1 )
				{
					fromX -= (1f - backgroundFraction) * ((helper.bounds.width() + helper.drawable.getIntrinsicWidth()) / 2f);
				}
				else if( helper.mode == 2 )
				{
					fromX += (1f - backgroundFraction) * ((helper.bounds.width() + helper.drawable.getIntrinsicWidth()) / 2f);
				}
				float left = fromX - helper.drawable.getIntrinsicWidth() / 2f;
				float top = fromY - helper.drawable.getIntrinsicHeight() / 2f;
				// Three full turns over the first 0.4 of the fraction, applied in mode 0 only.
				float degree = 1080 * backgroundFraction;
				int state = canvas.save();
				if( helper.mode == 0 )
				{
					canvas.rotate(degree, fromX, fromY);
				}
				canvas.translate(left, top);
				helper.drawable.draw(canvas);
				canvas.restoreToCount(state);
			}
		}
	}
	
	@Override
	public void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);
		if( helper.collapsed )
		{
			helper.measure();
			if( helper.isFullyVisible() )
			{
				helper.updateSizeAndPadding();
			}
		}
		// An icon without a usable size gets a square of helper.height so that draw has bounds to
		// fill.
		if( helper.drawable != null && (helper.drawable.getBounds().height() <= 0 || helper.drawable.getBounds().width() <= 0) )
		{
			int size = helper.height;
			helper.drawable.setBounds(0, 0, size, size);
		}
	}
	
	public void setDrawableGravity(int mode)
	{
		helper.mode = mode;
		requestLayout();
	}
	
	@Override
	public void setTextColor(int color)
	{
		super.setTextColor(color);
		// Also set on helper.paint because that paint, not TextView, draws the text.
		helper.paint.setColor(color);
	}
	
	@Override
	public boolean verifyDrawable(Drawable who)
	{
		return (helper != null && helper.drawable == who) || super.verifyDrawable(who);
	}
	
	public void setDrawable(Drawable drawable)
	{
		helper.setDrawable(drawable);
		drawableRes = 0;
		requestLayout();
	}
	
	public void setDrawableRes(int resId)
	{
		if( drawableRes == resId )
		{
			return;
		}
		drawableRes = resId;
		try
		{
			Drawable s = ResourcesCompat.getDrawable(getResources(), resId, null);
			helper.setDrawable(s);
		}
		catch( Exception e )
		{
			// A failed load clears both the icon and the remembered id, so asking for the same id
			// again retries the load.
			drawableRes = 0;
			helper.setDrawable(null);
		}
		requestLayout();
	}
	
	public void setFraction(float fraction)
	{
		helper.setFraction(fraction);
	}
	
	public void setOnStateChangeListener(OnStateChangeListener listener)
	{
		this.listener = listener;
	}
	
	public void setOpened(boolean opened)
	{
		// Jumps straight to the end value without running an animator.
		setFraction(opened ? 1.0f : 0.0f);
	}
	
	public interface OnStateChangeListener
	{
	}
	
}
