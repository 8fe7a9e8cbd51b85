/*
 * Start screen that offers login, registration, completing registration and help, and runs an
 * intro animation the first time it is shown. setupViews measures the layout and computes two
 * vertical positions for the content block: centred alone, and shifted up to leave room for the
 * buttons. It then applies either the start state or the final state. onUserVisible animates from
 * the centred state to the final one. A restored instance goes straight to the final state, and
 * because its buttons are already visible the animation is skipped. Taps open the chosen screen
 * after a short delay, through a single cancellable pending navigation.
 */
package app.screens;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.LinearLayout;

import app.model.ActionBarConfig;
import pl.elnezo.tapon.mobile.MainActivity;
import pl.elnezo.tapon.mobile.R;

public class LoginChooserWindow extends BaseLocationFragment implements View.OnClickListener {
	public LinearLayout buttonsContainer;
	public View loginButton;
	public View registerButton;
	public View completeRegistrationButton;
	public View contentContainer;
	public View backgroundView;
	public View logoBlackView;
	public View logoWhiteView;
	public View needHelpLinkView;
	public View particleView;
	public Handler handler = new Handler();
	/**
	 * The navigation still waiting to run, or null; kept so that a newer tap can cancel it.
	 */
	public Runnable pendingNavigation;
	/**
	 * Final Y of the content block once the buttons are shown; computed in setupViews.
	 */
	public float yOffset;

	public LoginChooserWindow() {
		ActionBarConfig.Builder builder = new ActionBarConfig.Builder();
		builder.setDefaultTextStyle();
		// A fully transparent bar lets the background and logo show through.
		builder.style.barBackgroundAlpha = 0;
		layoutFlags = builder.build();
	}

	@Override
	public int getLayoutResId() {
		return R.layout.window_login_chooser;
	}

	@Override
	public void setupViews(View mainContainer, Bundle savedState) {
		backgroundView = mainContainer.findViewById(R.id.backgroundView);
		logoWhiteView = mainContainer.findViewById(R.id.logoWhiteView);
		logoBlackView = mainContainer.findViewById(R.id.logoBlackView);
		loginButton = mainContainer.findViewById(R.id.loginButton);
		registerButton = mainContainer.findViewById(R.id.registerButton);
		completeRegistrationButton = mainContainer.findViewById(R.id.completeRegistrationButton);
		needHelpLinkView = mainContainer.findViewById(R.id.needHelpLinkView);
		buttonsContainer = (LinearLayout) mainContainer.findViewById(R.id.buttonsContainer);
		contentContainer = mainContainer.findViewById(R.id.contentContainer);
		particleView = mainContainer.findViewById(R.id.particleView);

		loginButton.setOnClickListener(this);
		registerButton.setOnClickListener(this);
		completeRegistrationButton.setOnClickListener(this);
		needHelpLinkView.setOnClickListener(this);

		// Measuring with zero (unspecified) specs gives natural heights before any layout pass, so
		// positions can be set right away.
		buttonsContainer.measure(0, 0);
		int buttonsHeight = buttonsContainer.getMeasuredHeight();

		contentContainer.measure(0, 0);
		int layoutHeight = contentContainer.getMeasuredHeight();

		int screenHeight = getMainActivity().screenInfo.height;
		int middleOfLayout = screenHeight / 2;
		int halfOfLayout = layoutHeight / 2;
		float layoutY = middleOfLayout - halfOfLayout;
		// Integer arithmetic. For example, a screen of 1920, buttons of 400 and content of 600
		// give layoutY 960 - 300 = 660 and yOffset 760 - 300 = 460. The content therefore ends 200
		// px higher, leaving room below it for the buttons.
		yOffset = (screenHeight - buttonsHeight) / 2 - halfOfLayout;
		// A restored window jumps to the end state of the intro animation.
		if(savedState != null) {
			buttonsContainer.setVisibility(View.VISIBLE);
			needHelpLinkView.setVisibility(View.VISIBLE);
			buttonsContainer.setAlpha(1f);
			needHelpLinkView.setAlpha(1f);
			backgroundView.setAlpha(1f);
			logoWhiteView.setAlpha(1f);
			logoBlackView.setAlpha(0f);
			contentContainer.setY(yOffset);
		} else {
			// Start state: dark logo with no background, content centred, buttons removed from
			// layout, and the help link hidden but keeping its space.
			backgroundView.setAlpha(0f);
			buttonsContainer.setVisibility(View.GONE);
			needHelpLinkView.setVisibility(View.INVISIBLE);
			buttonsContainer.setAlpha(0f);
			needHelpLinkView.setAlpha(0f);
			logoWhiteView.setAlpha(0f);
			logoBlackView.setAlpha(1f);
			contentContainer.setY(layoutY);
		}
	}

	@Override
	public void bindViews(View mainContainer, Bundle savedState) {
	}

	public final void navigateDelayed(final MainActivity activity, final BaseLocationFragment window, int delay) {
		// Cancelling the earlier runnable means repeated taps within the delay navigate only once,
		// to the last chosen screen.
		if(pendingNavigation != null) {
			handler.removeCallbacks(pendingNavigation);
		}
		pendingNavigation = new Runnable() {
			@Override
			public void run() {
				// Cleared before navigating, so the field holds only a runnable that is still
				// waiting.
				pendingNavigation = null;
				if(activity != null) {
					activity.showWindow(window, true);
				}
			}
		};
		handler.postDelayed(pendingNavigation, delay);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.loginButton:
				// Each choice opens its screen 200 ms later through navigateDelayed.
				navigateDelayed(getMainActivity(), new LoginFragment(), 200);
				break;
			case R.id.registerButton:
				navigateDelayed(getMainActivity(), new RegistrationChooserFragment(), 200);
				break;
			case R.id.completeRegistrationButton:
				navigateDelayed(getMainActivity(), new CompleteRegistrationWindow(), 200);
				break;
			case R.id.needHelpLinkView:
				navigateDelayed(getMainActivity(), new HelpFragment(), 200);
				break;
		}
	}

	@Override
	public void onUserVisible() {
		// Visible buttons mean the intro has already run or the state was restored, so the
		// animation is not replayed.
		if(buttonsContainer.getVisibility() == View.VISIBLE) {
			return;
		}
		final AnimatorSet logoAnim = new AnimatorSet();
		ObjectAnimator logoWhiteAnim = ObjectAnimator.ofFloat(logoWhiteView, View.ALPHA, logoWhiteView.getAlpha(), 1F);
		ObjectAnimator logoBlackAnim = ObjectAnimator.ofFloat(logoBlackView, View.ALPHA, logoBlackView.getAlpha(), 0f);
		ObjectAnimator backgroundAnim = ObjectAnimator.ofFloat(backgroundView, View.ALPHA, backgroundView.getAlpha(), 1F);
		logoAnim.setDuration(300);
		logoAnim.playTogether(logoBlackAnim, logoWhiteAnim, backgroundAnim);
		// The content slides from its centred Y to yOffset with an overshoot over 600 ms.
		ObjectAnimator titleAnim = ObjectAnimator.ofFloat(contentContainer, View.Y, contentContainer.getY(), yOffset);
		titleAnim.setDuration(600);
		titleAnim.setInterpolator(new OvershootInterpolator());
		titleAnim.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// The buttons appear but stay disabled until their own fade and scale finish, so
				// they cannot be tapped mid-animation.
				buttonsContainer.setVisibility(View.VISIBLE);
				loginButton.setEnabled(false);
				registerButton.setEnabled(false);
				completeRegistrationButton.setEnabled(false);
			}
		});
		ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(buttonsContainer, View.ALPHA, 0, 1f);
		ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(buttonsContainer, View.SCALE_X, 0.5f, 1f);
		OvershootInterpolator interpolator = new OvershootInterpolator(1.1f);
		scaleXAnim.setInterpolator(interpolator);
		ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(buttonsContainer, View.SCALE_Y, 0.5f, 1f);
		scaleYAnim.setInterpolator(interpolator);
		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.playTogether(alphaAnim, scaleXAnim, scaleYAnim);
		animatorSet.setDuration(600);
		animatorSet.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animator) {
				// The help link becomes visible at zero alpha, so its later fade starts from
				// nothing.
				needHelpLinkView.setVisibility(View.VISIBLE);
				needHelpLinkView.setAlpha(0f);
				loginButton.setEnabled(true);
				registerButton.setEnabled(true);
				completeRegistrationButton.setEnabled(true);
			}
		});
		ObjectAnimator needHelpAnim = ObjectAnimator.ofFloat(needHelpLinkView, View.ALPHA, 0f, 1f);
		needHelpAnim.setDuration(1000);
		// In a sequential set this delay counts from the end of the button animation. The whole
		// intro takes about 300 + 600 + 600 + 2000 + 1000 = 4500 ms.
		needHelpAnim.setStartDelay(2 * 1000);
		AnimatorSet animationSet = new AnimatorSet();
		animationSet.playSequentially(logoAnim, titleAnim, animatorSet, needHelpAnim);
		animationSet.start();
	}

	@Override
	public void onStart() {
		super.onStart();
		// The particle view shows only while the window is started; onStop hides it again.
		particleView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onStop() {
		super.onStop();
		particleView.setVisibility(View.INVISIBLE);
	}
}
