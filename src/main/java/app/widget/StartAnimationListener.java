/*
 * Starts the next hamburger-icon transition when the previous animation ends. The transition is
 * chosen by passing state through EnumTables.toZeroBased. Each case animates int properties of the
 * drawable's MenuLine objects, from their current values to targets derived from lineLength and
 * centerX. The resulting set is stored in runningAnimator and canInterrupt is cleared before it
 * starts. An end listener sets runningAnimator back to null.
 */
package app.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.util.Property;
import android.view.animation.Interpolator;

import app.data.EnumTables;
import app.screens.AnimatorUtils;

/**
 * Builds and starts the hamburger icon animation for the given state once the previous one has ended.
 */
public class StartAnimationListener extends AnimatorListenerAdapter {
	/**
	 * Drawable whose lines are animated and whose runningAnimator field is replaced.
	 */
	public final HamburgerDrawable drawable;
	/**
	 * State code. Values that toZeroBased does not map to 0..3 start an empty set.
	 */
	public final int state;

	public StartAnimationListener(HamburgerDrawable hamburgerDrawable, int i) {
		super();
		this.drawable = hamburgerDrawable;
		this.state = i;
	}

	@Override
	public void onAnimationEnd(Animator animator) {
		HamburgerDrawable hamburgerDrawable = this.drawable;
		AnimatorSet animatorSet;
		switch (EnumTables.toZeroBased(this.state)) {
			// Shrinks all three lines to zero length and zero alpha together over 300 ms.
			case 0: {
				Property length = HamburgerDrawable.MenuLine.lengthProperty;
				Property alpha = HamburgerDrawable.MenuLine.alphaProperty;
				// Each animator starts from the line's current value, so the transition continues
				// from wherever the icon currently is.
				ObjectAnimator topLength = ObjectAnimator.ofInt(hamburgerDrawable.topLine, length, new int[]{hamburgerDrawable.topLine.length, 0});
				ObjectAnimator topAlpha = ObjectAnimator.ofInt(hamburgerDrawable.topLine, alpha, new int[]{hamburgerDrawable.topLine.alpha, 0});
				ObjectAnimator middleLength = ObjectAnimator.ofInt(hamburgerDrawable.middleLine, length, new int[]{hamburgerDrawable.middleLine.length, 0});
				ObjectAnimator middleAlpha = ObjectAnimator.ofInt(hamburgerDrawable.middleLine, alpha, new int[]{hamburgerDrawable.middleLine.alpha, 0});
				ObjectAnimator bottomLength = ObjectAnimator.ofInt(hamburgerDrawable.bottomLine, length, new int[]{hamburgerDrawable.bottomLine.length, 0});
				ObjectAnimator bottomAlpha = ObjectAnimator.ofInt(hamburgerDrawable.bottomLine, alpha, new int[]{hamburgerDrawable.bottomLine.alpha, 0});
				animatorSet = new AnimatorSet();
				animatorSet.playTogether(topLength, topAlpha, middleLength, middleAlpha, bottomLength, bottomAlpha);
				animatorSet.setDuration(300);
				break;
			}
			// Shortens the top and bottom lines to two thirds of lineLength and moves their pivot
			// and x offset. It then rotates them toward 45 and −45 with the overshoot
			// interpolator. The middle line is left unchanged.
			case 1: {
				Property angle = HamburgerDrawable.MenuLine.angleProperty;
				Property transX = HamburgerDrawable.MenuLine.transXProperty;
				Property pivotX = HamburgerDrawable.MenuLine.pivotXProperty;
				Property length = HamburgerDrawable.MenuLine.lengthProperty;
				Interpolator interpolator = HamburgerDrawable.overshootInterpolator;
				ObjectAnimator topAngle = ObjectAnimator.ofInt(hamburgerDrawable.topLine, angle, new int[]{hamburgerDrawable.topLine.angle, 45});
				topAngle.setInterpolator(interpolator);
				// Example: lineLength 30 gives a length of 20, a transX of 10 − 15 − 1 = −6 and a
				// pivotX of centerX − 10.
				ObjectAnimator topTransX = ObjectAnimator.ofInt(hamburgerDrawable.topLine, transX, new int[]{hamburgerDrawable.topLine.transX, ((((hamburgerDrawable.lineLength * 2) / 3) / 2) - (hamburgerDrawable.lineLength / 2)) - 1});
				ObjectAnimator topPivotX = ObjectAnimator.ofInt(hamburgerDrawable.topLine, pivotX, new int[]{hamburgerDrawable.topLine.pivotX, hamburgerDrawable.centerX - (((hamburgerDrawable.lineLength * 2) / 3) / 2)});
				ObjectAnimator topLength = ObjectAnimator.ofInt(hamburgerDrawable.topLine, length, new int[]{hamburgerDrawable.topLine.length, (hamburgerDrawable.lineLength * 2) / 3});
				ObjectAnimator bottomAngle = ObjectAnimator.ofInt(hamburgerDrawable.bottomLine, angle, new int[]{hamburgerDrawable.bottomLine.angle, -45});
				bottomAngle.setInterpolator(interpolator);
				ObjectAnimator bottomTransX = ObjectAnimator.ofInt(hamburgerDrawable.bottomLine, transX, new int[]{hamburgerDrawable.bottomLine.transX, ((((hamburgerDrawable.lineLength * 2) / 3) / 2) - (hamburgerDrawable.lineLength / 2)) - 1});
				ObjectAnimator bottomPivotX = ObjectAnimator.ofInt(hamburgerDrawable.bottomLine, pivotX, new int[]{hamburgerDrawable.bottomLine.pivotX, hamburgerDrawable.centerX - (((hamburgerDrawable.lineLength * 2) / 3) / 2)});
				ObjectAnimator bottomLength = ObjectAnimator.ofInt(hamburgerDrawable.bottomLine, length, new int[]{hamburgerDrawable.bottomLine.length, (hamburgerDrawable.lineLength * 2) / 3});
				AnimatorSet angleSet = new AnimatorSet();
				angleSet.playTogether(topAngle, bottomAngle);
				AnimatorSet transXSet = AnimatorUtils.withDuration(angleSet, 300);
				transXSet.playTogether(topTransX, bottomTransX);
				AnimatorSet pivotXSet = AnimatorUtils.withDuration(transXSet, 0);
				pivotXSet.playTogether(topPivotX, bottomPivotX);
				AnimatorSet lengthSet = AnimatorUtils.withDuration(pivotXSet, 0);
				lengthSet.playTogether(topLength, bottomLength);
				animatorSet = AnimatorUtils.withDuration(lengthSet, 0);
				// Lengths change first, then pivots, then x offsets, and rotation comes last.
				animatorSet.playSequentially(lengthSet, pivotXSet, transXSet, angleSet);
				break;
			}
			// Moves the top line by −lineLength/3 and the bottom line by +lineLength/3 with
			// overshoot. Example: lineLength 30 gives −10 and +10, and 31 also gives −10 and +10
			// because of integer truncation.
			case 2: {
				Property transY = HamburgerDrawable.MenuLine.transYProperty;
				Interpolator interpolator = HamburgerDrawable.overshootInterpolator;
				ObjectAnimator topTransY = ObjectAnimator.ofInt(hamburgerDrawable.topLine, transY, new int[]{hamburgerDrawable.topLine.transY, -hamburgerDrawable.lineLength / 3});
				topTransY.setInterpolator(interpolator);
				ObjectAnimator bottomTransY = ObjectAnimator.ofInt(hamburgerDrawable.bottomLine, transY, new int[]{hamburgerDrawable.bottomLine.transY, hamburgerDrawable.lineLength / 3});
				bottomTransY.setInterpolator(interpolator);
				animatorSet = new AnimatorSet();
				animatorSet.playTogether(topTransY, bottomTransY);
				animatorSet.setDuration(300);
				break;
			}
			// Hides the middle line at once (duration 0), then rotates the top and bottom lines
			// toward 45 and −45 with overshoot.
			case 3: {
				Property angle = HamburgerDrawable.MenuLine.angleProperty;
				Interpolator interpolator = HamburgerDrawable.overshootInterpolator;
				ObjectAnimator topAngle = ObjectAnimator.ofInt(hamburgerDrawable.topLine, angle, new int[]{hamburgerDrawable.topLine.angle, 45});
				topAngle.setInterpolator(interpolator);
				ObjectAnimator middleAlpha = ObjectAnimator.ofInt(hamburgerDrawable.middleLine, HamburgerDrawable.MenuLine.alphaProperty, new int[]{hamburgerDrawable.middleLine.alpha, 0});
				middleAlpha.setDuration(0);
				ObjectAnimator bottomAngle = ObjectAnimator.ofInt(hamburgerDrawable.bottomLine, angle, new int[]{hamburgerDrawable.bottomLine.angle, -45});
				bottomAngle.setInterpolator(interpolator);
				AnimatorSet angleSet = new AnimatorSet();
				angleSet.playTogether(topAngle, bottomAngle);
				animatorSet = AnimatorUtils.withDuration(angleSet, 300);
				animatorSet.playSequentially(middleAlpha, angleSet);
				break;
			}
			// Any other state gets an empty set, which still goes through the bookkeeping below.
			default:
				animatorSet = new AnimatorSet();
				break;
		}
		// Stored before start, so the drawable's field already refers to this set when it begins.
		hamburgerDrawable.runningAnimator = animatorSet;
		this.drawable.runningAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animator) {
				// Android animators also call onAnimationEnd when cancelled, so a cancelled set
				// clears the field as well.
				StartAnimationListener.this.drawable.runningAnimator = null;
			}
		});
		this.drawable.canInterrupt = false;
		this.drawable.runningAnimator.start();
	}
}
