package app.ui.insets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowInsets;
import android.widget.FrameLayout;

/**
 * Frame that lays its content out behind the status bar and draws the status bar background over
 * the top inset. The insets it receives are handed on to its children when they are measured.
 */
public class InsetsLayout extends FrameLayout
{
	public WindowInsets lastInsets;
	public boolean hasTopInset;
	public Paint statusBarPaint;

	public InsetsLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		TypedArray a = context.getTheme().obtainStyledAttributes(new int[] {android.R.attr.colorPrimaryDark});
		statusBarPaint = new Paint();
		try
		{
			statusBarPaint.setColor(a.getColor(0, 0x33000000));
		}
		finally
		{
			a.recycle();
		}
		setOnApplyWindowInsetsListener(new InsetsListener(this));
		// The content is laid out under the status bar; the listener receives its height.
		setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		if (lastInsets != null)
		{
			for (int i = 0; i < getChildCount(); i++)
			{
				getChildAt(i).dispatchApplyWindowInsets(lastInsets);
			}
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public void draw(Canvas canvas)
	{
		// Drawn after the children, so the status bar background stays over scrolled content.
		super.draw(canvas);
		if (hasTopInset && lastInsets != null)
		{
			canvas.drawRect(0, 0, getWidth(), lastInsets.getSystemWindowInsetTop(), statusBarPaint);
		}
	}
}
