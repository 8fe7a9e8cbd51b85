/*
 * Stores window insets on the InsetsLayout it is set on, then re-lays it out and consumes the
 * insets.
 */
package app.ui.insets;

import android.view.View;
import android.view.WindowInsets;

public class InsetsListener implements View.OnApplyWindowInsetsListener
{
	public InsetsListener(InsetsLayout layout)
	{
	}

	@Override
	public WindowInsets onApplyWindowInsets(View v, WindowInsets insets)
	{
		InsetsLayout il = (InsetsLayout) v;
		boolean hasTopInset = insets.getSystemWindowInsetTop() > 0;
		il.lastInsets = insets;
		il.hasTopInset = hasTopInset;
		// Drawing is enabled when there is a top inset or a background.
		il.setWillNotDraw(!hasTopInset && il.getBackground() == null);
		il.requestLayout();

		return insets.consumeSystemWindowInsets();
	}
}
