/*
 * Runs the screen where the user types a four-digit PIN again to confirm the one entered before;
 * that PIN arrives in the arguments, with an optional authorization code and the step counters.
 * setupViews attaches the app's numeric keyboard to the input and installs a text listener. The
 * listener flags a mismatch as digits are typed and, at four digits, sends Account/setPin and
 * disables the input while a ProgressCallback waits for the reply. releaseViews detaches the
 * keyboard again, and enableAndHideProgress restores the input and hides the progress bar.
 */
package app.screens;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.HashMap;

import app.json.MapUtils;
import app.model.ActionBarConfig;
import app.model.UserProfile;
import app.net.ApiClient;
import app.net.ApiRequest;
import app.util.ColorUtils;
import app.util.DimensionUtils;
import pl.elnezo.tapon.mobile.MainActivity;
import pl.elnezo.tapon.mobile.R;
import pl.elnezo.tapon.mobile.views.actionbar.MyActionBar;
import pl.elnezo.tapon.mobile.views.widgets.NumericInput;
import pl.elnezo.tapon.mobile.views.widgets.StepsTextView;

public class SetPinRepinWindow extends BaseLocationFragment {

	public static final int DEFAULT_INT = 0;

	public View progressBar;
	public NumericInput pinInput;
	public TextView errorView;
	public ScrollView scrollView;

	public String authorizationCode;
	public boolean isChangeMode;
	public String pin;
	/**
	 * Read from the arguments with getInt, so both are 0 when the keys are missing.
	 */
	public int stepsNumber;
	public int activeStep;

	public SetPinRepinWindow() {
		ActionBarConfig.Builder builder = new ActionBarConfig.Builder();
		builder.showBackButton = true;
		builder.showTitle = true;
		builder.showSearch = true;
		builder.showMenu = true;
		builder.showLogo = true;
		builder.setDefaultTextStyle();
		builder.setDefaultColors();
		MyActionBar.LeftButtonAction backButtonType = MyActionBar.LeftButtonAction.BACK;
		ActionBarConfig.Style options = builder.style;
		options.type = backButtonType;
		options.titleResId = R.string.window_set_pin_enter_repin_title;
		layoutFlags = builder.build();
	}

	@Override
	public int getLayoutResId() {
		return R.layout.window_set_pin_enter_repin;
	}

	@Override
	public void bindViews(View layout, Bundle state) {
	}

	@Override
	public void setupViews(View layout, Bundle state) {
		scrollView = (ScrollView) layout.findViewById(R.id.contentScrollView);
		pinInput = (NumericInput) layout.findViewById(R.id.numericInputView);
		errorView = (TextView) layout.findViewById(R.id.errorInfoView);
		progressBar = layout.findViewById(R.id.smallProgressBar);

		StepsTextView stepsText = (StepsTextView) layout.findViewById(R.id.stepsView);

		MainActivity mainActivity = getMainActivity();

		// bind keyboard and input
		mainActivity.attachNumericKeyboard(pinInput);
		mainActivity.keyboard.setOnKeyClickListener(pinInput);
		mainActivity.keyboard.setConfirmVisible(false);

		pinInput.setOnTextChangeListener(new NumericInput.TextChangeListener() {

			@Override
			public void onTextChanged(String input) {
				// update validation error
				String firstPin = pin;
				String repeatedPin = input;

				// The mismatch check works on a prefix: with a first PIN of "1234", typing "12"
				// shows no error but "13" does, and nothing is flagged while either value is
				// empty.
				boolean hasError = !TextUtils.isEmpty(firstPin) && !TextUtils.isEmpty(repeatedPin) && !firstPin.startsWith(repeatedPin);

				pinInput.setError(hasError);

				// Any edit clears a visible error message.
				if (errorView.getVisibility() == View.VISIBLE) {
					showError(null);
				}

				if (input.length() == 4) {
					// This local pin shadows the field, so the check below names the field as
					// SetPinRepinWindow.this.pin; the text is read again from the input rather
					// than taken from the listener's argument.
					String pin = pinInput.getText();
					String authCode = authorizationCode;
					boolean changeMode = isChangeMode;

					// A full but different entry, such as "1243" against "1234", only marks the
					// input as wrong and sends nothing.
					if (TextUtils.isEmpty(pin) || pin.length() != 4 || !pin.equals(SetPinRepinWindow.this.pin)) {
						pinInput.setError(true);
						return;
					}

					final MainActivity mainActvt = getMainActivity();

					mainActvt.keyboard.hide();
					errorView.setVisibility(View.GONE);
					progressBar.setVisibility(View.VISIBLE);
					setInputEnabled(false);

					ApiClient requestApi = mainActvt.requestQueue;
					HashMap args = MapUtils.singletonMap("pin", pin);

					// The authorization code is sent only when one was passed in the arguments.
					if (authCode != null)
						args.put("authorizationCode", authCode);

					ApiRequest request = new ApiRequest("Account/setPin", args, null, null);
					// changeMode is captured when the request starts and handed to the callback,
					// with the window as both owner and source.
					requestApi.executeAsync(request, new ProgressCallback(SetPinRepinWindow.this, SetPinRepinWindow.this, changeMode));
				}
			}
		});

		// get arguments and fill default data
		Bundle bundle = getArguments();

		// The text listener above reads pin and authorizationCode only when it is called, so
		// filling them in after installing it still takes effect.
		if (bundle != null) {
			authorizationCode = bundle.getString("authorizationCode");
			pin = bundle.getString("pin");
			stepsNumber = bundle.getInt("stepsNumber");
			activeStep = bundle.getInt("activeStep");
		}

		if (TextUtils.isEmpty(authorizationCode) && mainActivity.session.isLoggedIn()) {
			boolean hasConfirmedTelephone = mainActivity.session.getUserProfile().hasConfirmedTelephone;
		}

		TextUtils.isEmpty(pin);

		stepsText.setNumberOfSteps(stepsNumber);
		stepsText.setActiveStep(activeStep);

		// configure view
		UserProfile profile = mainActivity.session.getUserProfile();
		// A profile that already has a PIN turns on change mode and the alternate header; a null
		// profile leaves change mode off.
		this.isChangeMode = profile != null && profile.hasPin;

		if (isChangeMode) {
			setHeaderText(getString(R.string.window_set_pin_enter_repin_change_title));
		}

		setInputEnabled(true);

		progressBar.setVisibility(View.GONE);
		showError(null);
	}

	@Override
	public void onUserVisible() {
		pinInput.requestFocus();
	}

	@Override
	public void onKeyboardShown(boolean applyPadding) {
		super.onKeyboardShown(applyPadding);

		if (applyPadding) {
			// When padding applies, the scroll view's bottom padding is 200dp.
			ColorUtils.setBottomPadding(scrollView, DimensionUtils.dpToPx(200));
		}
	}

	@Override
	public void releaseViews() {
		MainActivity mainActivity = getMainActivity();

		mainActivity.dismissKeyboardOrContent();
		mainActivity.detachNumericKeyboard(pinInput);
		// Undoes the keyboard binding made in setupViews.
		mainActivity.keyboard.setOnKeyClickListener(null);
	}

	public final void setInputEnabled(boolean enabled) {
		pinInput.setEnabled(enabled);
		float alpha = enabled ? 1.0F : 0.4F;
		pinInput.setAlpha(alpha);
	}

	public final void showError(String error) {
		// Unlike the gender screen, a null error uses GONE here, so the error view takes no layout
		// space.
		int visibility = View.GONE;

		if (error != null) {
			visibility = View.VISIBLE;
		}

		errorView.setVisibility(visibility);
		errorView.setText(error);
	}

	public static void enableAndHideProgress(SetPinRepinWindow fragment) {
		fragment.setInputEnabled(true);
		fragment.progressBar.setVisibility(View.GONE);
	}

}
