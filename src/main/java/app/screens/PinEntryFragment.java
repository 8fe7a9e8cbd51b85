/*
 * Collects a four-digit PIN for an ordered prize on the app's own numeric keyboard. The PIN is
 * validated on the server as soon as the fourth digit is entered. While the request runs, the
 * input is disabled and dimmed and a progress bar shows. hideProgress reverses this once the
 * callback is done. The step indicator and the order come from the arguments, and releaseViews
 * undoes the keyboard wiring made in setupViews.
 */
package app.screens;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import api.request.ApiRequests;
import app.model.ActionBarConfig;
import app.model.Order;
import app.util.ColorUtils;
import app.util.DimensionUtils;
import pl.elnezo.tapon.mobile.R;
import pl.elnezo.tapon.mobile.views.actionbar.MyActionBar;
import pl.elnezo.tapon.mobile.views.widgets.NumericInput;
import pl.elnezo.tapon.mobile.views.widgets.StepsTextView;

public class PinEntryFragment extends BaseLocationFragment {
	public ScrollView contentScrollView;
	public NumericInput numericInputView;
	public TextView errorInfoView;
	public View progressBar;

	public Order order;
	/**
	 * Without arguments, stepsNumber and activeStep stay 0.
	 */
	public int stepsNumber;
	public int activeStep;

	public PinEntryFragment() {
		ActionBarConfig.Builder builder = new ActionBarConfig.Builder();
		builder.showBackButton = true;
		builder.showTitle = true;
		builder.showSearch = true;
		builder.showMenu = true;
		builder.showLogo = true;
		builder.setDefaultTextStyle();
		builder.setDefaultColors();
		ActionBarConfig.Style options = builder.style;
		options.type = MyActionBar.LeftButtonAction.BACK;
		options.titleResId = R.string.window_receive_ordered_prize_pin_title;

		layoutFlags = builder.build();
	}

	@Override
	public int getLayoutResId() {
		return R.layout.window_receive_ordered_prize_pin;
	}

	@Override
	public void onKeyboardShown(boolean hasTopWindowPadding) {
		super.onKeyboardShown(hasTopWindowPadding);
		if (hasTopWindowPadding) {
			// Extra bottom padding is added only when the keyboard comes with top window padding.
			ColorUtils.setBottomPadding(contentScrollView, DimensionUtils.dpToPx(200));
		}
	}

	@Override
	public void setupViews(View view, Bundle savedInstanceState) {
		contentScrollView = view.findViewById(R.id.contentScrollView);
		numericInputView = view.findViewById(R.id.numericInputView);
		errorInfoView = view.findViewById(R.id.errorInfoView);
		progressBar = view.findViewById(R.id.smallProgressBar);

		final StepsTextView stepsView = view.findViewById(R.id.stepsView);
		TextView info1View = view.findViewById(R.id.info1View);
		TextView info2View = view.findViewById(R.id.info2View);

		// The numeric keyboard attached here is detached in releaseViews. Its extra key stays
		// disabled.
		getMainActivity().attachNumericKeyboard(numericInputView);
		getMainActivity().keyboard.setOnKeyClickListener(numericInputView);
		getMainActivity().keyboard.setConfirmVisible(false);
		numericInputView.setOnTextChangeListener(new NumericInput.TextChangeListener() {
			@Override
			public void onTextChanged(String text) {
				// Validate as soon as all four PIN digits are entered
				if (text.length() == 4) {
					executeValidatePin();
				}
				// Any edit clears the error marks, including the edit that starts validation.
				numericInputView.setError(false);
				if (errorInfoView.getVisibility() == View.VISIBLE) {
					setError(null);
				}
			}
		});

		//Parse data from intent
		Bundle args = getArguments();
		if (args != null) {
			order = Order.parse(args.getString("jsonOrder"));
			stepsNumber = args.getInt("stepsNumber");
			activeStep = args.getInt("activeStep");
		}

		//Show data
		stepsView.setNumberOfSteps(stepsNumber);
		stepsView.setActiveStep(activeStep);
		info1View.setText(R.string.window_receive_ordered_prize_pin_info);
		info2View.setText(R.string.window_receive_ordered_prize_pin_shop_exist_info);
		setError(null);

		progressBar.setVisibility(View.INVISIBLE);
	}

	@Override
	public void bindViews(View view, Bundle savedInstanceState) {

	}

	@Override
	public void onUserVisible() {
		// Focus returns to the input every time the window becomes visible.
		numericInputView.requestFocus();
	}

	@Override
	public void releaseViews() {
		// Dismisses the keyboard, detaches it from the input and then clears its key listener.
		getMainActivity().dismissKeyboardOrContent();
		getMainActivity().detachNumericKeyboard(numericInputView);
		getMainActivity().keyboard.setOnKeyClickListener(null);
	}

	private void executeValidatePin() {
		final String pin = numericInputView.getText();
		// Any other length only marks the input as wrong and sends no request.
		if (!TextUtils.isEmpty(pin) && pin.length() == 4) {
			getMainActivity().keyboard.hide();
			// Locking and dimming the input stops a second PIN from being typed while this one is
			// checked.
			numericInputView.setEnabled(false);
			numericInputView.setAlpha(0.4f);

			errorInfoView.setVisibility(View.INVISIBLE);
			progressBar.setVisibility(View.VISIBLE);
			// The callback gets this fragment both as its target and as its owner, plus the PIN it
			// checks.
			getMainActivity().requestQueue.executeAsync(
					ApiRequests.isValidPin(pin),
					new PinCallback(this, this, pin));
		} else {
			numericInputView.setError(true);
		}
	}

	/**
	 * Null hides the error and non-null shows it. The text is set either way, so null also clears
	 * the old message.
	 */
	public final void setError(String text) {
		errorInfoView.setVisibility((text != null) ? View.VISIBLE : View.INVISIBLE);
		errorInfoView.setText(text);
	}

	/**
	 * Static so response handlers can call it. It restores full opacity and input, but leaves the
	 * error text alone.
	 */
	public static void hideProgress(PinEntryFragment fragment) {
		fragment.progressBar.setVisibility(View.INVISIBLE);
		fragment.numericInputView.setEnabled(true);
		fragment.numericInputView.setAlpha(1.0f);
	}
}
