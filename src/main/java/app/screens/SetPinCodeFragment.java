/*
 * Runs the PIN code entry screen: the user types a code on the app's numeric keyboard, and six
 * digits send it to Account/isValidChangePinCode through an AuthorizationCallback. sendPinCode
 * asks Account/sendChangePinCode for a new code through a PinChangeCallback, either when the
 * screen opens with the trigger argument or when the user taps the send-code view. setupViews
 * binds the views and restores saved state, and onUserVisible then fades in the send-code controls
 * after a delay. While a request runs, the input is disabled and the progress bar shown;
 * showInputState undoes this, and releaseViews detaches the keyboard.
 */
package app.screens;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import app.json.MapUtils;
import app.model.ActionBarConfig;
import app.model.UserProfile;
import app.net.ApiRequest;
import app.util.ColorUtils;
import app.util.DimensionUtils;
import pl.elnezo.tapon.mobile.R;
import pl.elnezo.tapon.mobile.views.actionbar.MyActionBar;
import pl.elnezo.tapon.mobile.views.widgets.NumericInput;
import pl.elnezo.tapon.mobile.views.widgets.StepsTextView;

public class SetPinCodeFragment extends BaseLocationFragment {

	public ScrollView contentScrollView;
	public NumericInput codeInput;
	public TextView errorInfoView;
	public View progressBar;
	public View sendCodeView;
	public View sendCodeInfoView;
	public boolean isPinChange;
	public boolean isTrigger;  // if true - the code is sent as soon as the window becomes visible
	/**
	 * Saved under the key "codeWasSend" and checked in onUserVisible, so a restored screen does
	 * not request the code a second time.
	 */
	public boolean codeWasSent;
	/**
	 * Both step values come from the arguments; with no arguments they stay 0.
	 */
	public int stepsNumber;
	public int activeStep;

	/**
	 * The action bar shows a back button whose left action is BACK, with the set-PIN title.
	 */
	public SetPinCodeFragment() {
		ActionBarConfig.Builder builder = new ActionBarConfig.Builder();
		builder.showBackButton = true;
		builder.showTitle = true;
		builder.showSearch = true;
		builder.showMenu = true;
		builder.showLogo = true;
		builder.setDefaultTextStyle();
		builder.setDefaultColors();
		ActionBarConfig.Style style = builder.style;
		style.type = MyActionBar.LeftButtonAction.BACK;
		style.titleResId = R.string.window_set_pin_code_title;
		layoutFlags = builder.build();
	}

	/**
	 * Undoes the busy state that sendPinCode and the six-digit validation path set up.
	 */
	public static void showInputState(SetPinCodeFragment fragment) {
		fragment.progressBar.setVisibility(View.INVISIBLE);
		fragment.setInputEnabled(true);
	}

	@Override
	public int getLayoutResId() {
		return R.layout.window_set_pin_code;
	}

	@Override
	public void onKeyboardShown(boolean topPaddingEnabled) {
		super.onKeyboardShown(topPaddingEnabled);
		// The extra 200 dp of bottom padding lets the scroll view scroll further while the
		// keyboard covers the lower screen.
		if (topPaddingEnabled) {
			ColorUtils.setBottomPadding(contentScrollView, DimensionUtils.dpToPx(200));
		}
	}

	@Override
	public void bindViews(View view, Bundle savedInstanceState) {
	}

	@Override
	public void setupViews(View view, Bundle savedInstanceState) {
		contentScrollView = (ScrollView) view.findViewById(R.id.contentScrollView);
		codeInput = (NumericInput) view.findViewById(R.id.numericInputView);
		errorInfoView = (TextView) view.findViewById(R.id.errorInfoView);
		progressBar = view.findViewById(R.id.smallProgressBar);
		sendCodeView = view.findViewById(R.id.setPinSendCodeView);
		sendCodeInfoView = view.findViewById(R.id.setPinSendCodeInfoView);

		StepsTextView stepsView = (StepsTextView) view.findViewById(R.id.stepsView);

		// This is set on every setup, so setInputEnabled never changes sendCodeView's alpha, and
		// the fade-in from onUserVisible alone controls it.
		isPinChange = true;

		getMainActivity().attachNumericKeyboard(codeInput);
		getMainActivity().keyboard.setOnKeyClickListener(codeInput);
		// The confirm key is hidden because entering the sixth digit starts validation by itself.
		getMainActivity().keyboard.setConfirmVisible(false);

		// The saved code is restored before the text listener is attached, so a restored six-digit
		// code does not send a validation request.
		if (savedInstanceState != null) {
			codeInput.setText(savedInstanceState.getString("code"));
			codeWasSent = savedInstanceState.getBoolean("codeWasSend");
		} else {
			codeWasSent = false;
		}

		codeInput.setOnTextChangeListener(new NumericInput.TextChangeListener() {
			@Override
			public void onTextChanged(String text) {
				// Validation starts only at exactly six characters. The code is read again from
				// the input and checked before the request is built.
				if (text.length() == 6) {
					String code = codeInput.getText();
					if (!TextUtils.isEmpty(code) && code.length() == 6) {
						getMainActivity().keyboard.hide();
						setInputEnabled(false);
						errorInfoView.setVisibility(View.INVISIBLE);
						progressBar.setVisibility(View.VISIBLE);

						// The code goes in the body as "authorizationCode", and
						// AuthorizationCallback also receives it to handle the reply.
						getMainActivity().requestQueue.executeAsync(
								new ApiRequest("Account/isValidChangePinCode",
										MapUtils.singletonMap("authorizationCode", code), null, null),
								new AuthorizationCallback(SetPinCodeFragment.this, SetPinCodeFragment.this, code));
					} else {
						codeInput.setError(true);
					}
				}
				// Every text change ends here, including just after a six-digit request starts,
				// which clears the input error state and hides any visible error text.
				codeInput.setError(false);
				if (errorInfoView.getVisibility() == View.VISIBLE) {
					setErrorText(null);
				}
			}
		});

		sendCodeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getMainActivity().keyboard.hide();
				// true marks a user tap, while the automatic send from onUserVisible passes false;
				// PinChangeCallback receives the flag.
				sendPinCode(true);
			}
		});

		Bundle args = getArguments();
		// Without arguments, isTrigger stays false and no automatic send happens.
		if (args != null) {
			isTrigger = args.getBoolean("trigger");
			stepsNumber = args.getInt("stepsNumber");
			activeStep = args.getInt("activeStep");
		}

		stepsView.setNumberOfSteps(stepsNumber);
		stepsView.setActiveStep(activeStep);

		// Both send-code views start fully transparent and become visible only through the delayed
		// animation in onUserVisible.
		sendCodeInfoView.setAlpha(0);
		sendCodeView.setAlpha(0);

		UserProfile profile = getMainActivity().session.getUserProfile();
		// A user who already has a PIN sees the change-PIN header instead of the set-PIN one.
		if (profile != null && profile.hasPin) {
			setHeaderText(getString(R.string.window_set_pin_code_change_title));
		}

		// The screen always starts ready for input, with no progress bar and no error, whatever
		// state was saved.
		setInputEnabled(true);
		progressBar.setVisibility(View.INVISIBLE);
		setErrorText(null);
	}

	@Override
	public void releaseViews() {
		// Hides the keyboard, detaches it and clears its key listener, which reverses the
		// attachment made in setupViews.
		getMainActivity().dismissKeyboardOrContent();
		getMainActivity().detachNumericKeyboard(codeInput);
		getMainActivity().keyboard.setOnKeyClickListener(null);
	}

	@Override
	public void onUserVisible() {
		// The automatic send happens at most once per saved state, because codeWasSent is restored
		// from the bundle.
		if (isTrigger && !codeWasSent) {
			sendPinCode(false);
		}

		// Both views fade to alpha 1 together over 500 ms, starting 7000 ms after the screen
		// becomes visible, and SendCodeAnimationListener observes the set.
		ObjectAnimator sendCodeInfoAnim = ObjectAnimator.ofFloat(sendCodeInfoView, View.ALPHA, 1);
		ObjectAnimator sendCodeAnim = ObjectAnimator.ofFloat(sendCodeView, View.ALPHA, 1);
		AnimatorSet set = new AnimatorSet();
		set.playTogether(sendCodeInfoAnim, sendCodeAnim);
		set.setDuration(500);
		set.setStartDelay(7000);
		set.addListener(new SendCodeAnimationListener(this));
		set.start();

		codeInput.requestFocus();
	}

	/**
	 * Sends no body parameters. It disables input and shows progress first, so the user cannot
	 * type while the request is pending.
	 */
	public final void sendPinCode(boolean userRequest) {
		setInputEnabled(false);
		errorInfoView.setVisibility(View.INVISIBLE);
		progressBar.setVisibility(View.VISIBLE);

		getMainActivity().requestQueue.executeAsync(
				new ApiRequest("Account/sendChangePinCode", null, null, null),
				new PinChangeCallback(this, this, userRequest));
	}

	public final void setInputEnabled(boolean enabled) {
		sendCodeView.setEnabled(enabled);
		// Disabled controls are drawn at 40% opacity.
		float alpha = enabled ? 1.0f : 0.4f;
		codeInput.setEnabled(enabled);
		if (!isPinChange) {
			sendCodeView.setAlpha(alpha);
		}
		codeInput.setAlpha(alpha);
	}

	public final void setErrorText(String text) {
		// null hides the error view, and any other text shows it.
		errorInfoView.setVisibility(text == null ? View.INVISIBLE : View.VISIBLE);
		errorInfoView.setText(text);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// These keys must match the ones read in setupViews, including the spelling "codeWasSend".
		outState.putString("code", codeInput.getText());
		outState.putBoolean("codeWasSend", codeWasSent);
		super.onSaveInstanceState(outState);
	}

	
}
