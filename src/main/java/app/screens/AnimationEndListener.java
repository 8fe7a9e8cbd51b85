/*
 * When the splash animation ends, clears the fragment's animating flag and requests the version
 * only if the activity exists and is not paused.
 */
package app.screens;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public class AnimationEndListener extends AnimatorListenerAdapter {
	public final SplashFragment window;

	public AnimationEndListener (SplashFragment window) {
		this.window = window;
	}

	@Override
	public void onAnimationEnd (Animator animation) {
		window.animating = false;
		if (window.getMainActivity() != null && !window.getMainActivity().paused) {
			window.requestVersion();
		}
	}

}
