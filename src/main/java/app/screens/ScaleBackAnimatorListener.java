/*
 * When an animation ends, this listener scales the view back to full size over 100 ms, easing out.
 */
package app.screens;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

public class ScaleBackAnimatorListener extends AnimatorListenerAdapter {

	public final View v;
	
	public ScaleBackAnimatorListener(final CompaniesPagerListener pagerListener, View v) {
		super();
		this.v = v;
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		// setListener(null) matters: the view's ViewPropertyAnimator still holds this listener, so
		// the scale-back ending would call onAnimationEnd again and repeat forever.
		v.animate().scaleX(1).scaleY(1).setDuration(100).setInterpolator(new DecelerateInterpolator()).setListener(null).start();
	}
	
}
