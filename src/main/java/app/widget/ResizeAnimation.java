/*
 * A View Animation that, on every frame, rewrites a view's layout width and height between a start
 * size and an end size over 200 ms and requests layout. MathUtils.scaledDifferencePlus supplies
 * each frame's size; the listener gets every new size and a single end notification.
 */
package app.widget;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import app.math.MathUtils;

public class ResizeAnimation extends Animation {
	
	/**
	 * Blocks further resizing and a second end callback after the final frame; start() resets it
	 * so the animation can be reused.
	 */
	public boolean finished;
	public float startHeight;
	public float startWidth;
	public float endHeight;
	public float endWidth;
	public View target;
	public ResizeListener listener;

	public ResizeAnimation(View target, float toWidth, float toHeight, float fromWidth, float fromHeight) {
		super();
		this.startHeight = fromHeight;
		this.startWidth = fromWidth;
		this.endHeight = toHeight;
		this.endWidth = toWidth;
		this.target = target;
		this.setDuration(200);
		finished = false;
	}

	@Override
	public void applyTransformation(float interpolatedTime, Transformation t) {
		if(!finished) {
			float height = MathUtils.scaledDifferencePlus(startHeight, endHeight, interpolatedTime, endHeight);
			float width = MathUtils.scaledDifferencePlus(startWidth, endWidth, interpolatedTime, endWidth);
			ViewGroup.LayoutParams p = target.getLayoutParams();
			// Layout params hold whole pixels, so sizes are truncated, while the listener receives
			// the unrounded floats.
			p.height = (int) height;
			p.width = (int) width;
			target.requestLayout();
			if (listener != null) {
				listener.onResizeUpdate(target, width, height);
			}
			// Only a frame whose interpolated time is exactly 1 ends the resize.
			if (interpolatedTime == 1) {
				finished = true;
				if (listener != null) {
					listener.onResizeEnd(target);
				}
			}
		}
	}


	@Override
	public void start() {
		finished = false;
		super.start();
	}

	public interface ResizeListener {
		void onResizeUpdate(View view, float width, float height);
		void onResizeEnd(View view);
	}
}
