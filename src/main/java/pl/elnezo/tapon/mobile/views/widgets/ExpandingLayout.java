/*
 * A LinearLayout that keeps its most recent height in expandedHeight, updated on every size change
 * and also settable by callers.
 */
package pl.elnezo.tapon.mobile.views.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import app.widget.Selectable;

public class ExpandingLayout extends LinearLayout {

	/**
	 * -1 until the first size change; a value set through setExpandedHeight lasts only until the
	 * next size change overwrites it.
	 */
	public int expandedHeight = -1;

	public Selectable sizeChangedListener;

	public ExpandingLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public int getExpandedHeight() {
		return expandedHeight;
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		expandedHeight = h;
		if (sizeChangedListener != null) {
			// The listener is only touched here; no callback is made
			sizeChangedListener.getClass();
		}
	}

	public void setExpandedHeight(int expandedHeight) {
		this.expandedHeight = expandedHeight;
	}

	public void setSizeChangedListener(Selectable sizeChangedListener) {
		this.sizeChangedListener = sizeChangedListener;
	}

}
