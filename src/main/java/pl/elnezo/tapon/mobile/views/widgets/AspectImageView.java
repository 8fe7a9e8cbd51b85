/*
 * Sizes an image view's open dimension from a fixed ratio attribute or, failing that, from the
 * drawable's own proportions. The ratio is read at construction from the first entry of
 * AttrIds.badgeAttrs. In onMeasure, EXACTLY and UNSPECIFIED sizes are kept, while an AT_MOST side
 * is treated as unknown and derived from the other side. Without a drawable the view measures 0 by
 * 0, and any exception falls back to standard ImageView measuring.
 */
package pl.elnezo.tapon.mobile.views.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import app.json.AttrIds;

public class AspectImageView extends AppCompatImageView
{
	
	/**
	 * Used as height divided by width in onMeasure, unlike the width-over-height drawable ratio; 0
	 * means the drawable's ratio is used instead.
	 */
	public float aspectRatio = 0.f;
	
	public AspectImageView(Context context)
	{
		super(context, null);
		
		readAttributes(context, null);
	}
	
	public AspectImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		readAttributes(context, attrs);
	}
	
	/**
	 * Returns width over height, or -1 when either size is unknown or not positive; a
	 * BitmapDrawable is measured by its bitmap's pixel size.
	 */
	public final float getDrawableAspectRatio(Drawable drawable)
	{
		float w = -1f;
		float h = -1f;
		float ratio = -1f;
		
		if( drawable instanceof BitmapDrawable )
		{
			Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
			if( bitmap != null )
			{
				w = bitmap.getWidth();
				h = bitmap.getHeight();
			}
		}
		else
		{
			w = drawable.getIntrinsicWidth();
			h = drawable.getIntrinsicHeight();
		}
		
		if( w > 0 && h > 0 )
		{
			ratio = w / h;
		}
		
		return ratio;
	}
	
	public final void readAttributes(Context context, AttributeSet attrs)
	{
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs, AttrIds.badgeAttrs, 0, 0);
		try
		{
			aspectRatio = a.getFloat(0, 0.f);
		}
		finally
		{
			a.recycle();
		}
	}
	
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		try
		{
			Drawable drawable = getDrawable();
			
			if( drawable == null )
			{
				setMeasuredDimension(0, 0);
			}
			else
			{
				final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
				final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
				int widthSize = MeasureSpec.getSize(widthMeasureSpec);
				int heightSize = MeasureSpec.getSize(heightMeasureSpec);
				
				// constraint width
				boolean wc = (widthMode != MeasureSpec.EXACTLY && widthMode != MeasureSpec.UNSPECIFIED);
				// constraint height
				boolean hc = (heightMode != MeasureSpec.EXACTLY && heightMode != MeasureSpec.UNSPECIFIED);
				
				if( wc )
				{
					widthSize = 0;
				}
				if( hc )
				{
					heightSize = 0;
				}
				
				// When both sides are unknown they stay 0, and the view measures 0 by 0.
				if( heightSize != 0 || widthSize != 0 )
				{
					if( heightSize == 0 )
					{
						if( aspectRatio != 0.f )
						{
							// A width of 300 with aspectRatio 0.5 gives a height of 150.
							heightSize = (int) (widthSize * aspectRatio);
						}
						else
						{
							final float drawableAspectRatio = getDrawableAspectRatio(drawable);
							if( drawableAspectRatio > 0 )
							{
								// A width of 300 and a 4:3 drawable give 225, plus 1 to make up
								// for truncation.
								heightSize = (int) (widthSize / drawableAspectRatio) + 1;
							}
						}
					}
					else if( widthSize == 0 )
					{
						if( aspectRatio != 0.f )
						{
							widthSize = (int) ((1f * heightSize) / aspectRatio);
						}
						else
						{
							final float drawableAspectRatio = getDrawableAspectRatio(drawable);
							if( drawableAspectRatio > 0 )
							{
								widthSize = (int) (heightSize * drawableAspectRatio) + 1;
							}
						}
					}
					else
					{
						// When both sides are known, a set ratio overrides the given height;
						// without a ratio both sizes are kept.
						if( aspectRatio != 0.f )
						{
							heightSize = (int) (widthSize * aspectRatio);
							setMeasuredDimension(widthSize, heightSize);
							return;
						}
					}
				}
				
				setMeasuredDimension(widthSize, heightSize);
			}
		}
		catch( Exception e )
		{
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
	
}
