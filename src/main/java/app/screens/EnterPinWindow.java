/*
 * Shows the first PIN entry step. An in-app numeric keyboard fills a four-digit input, and once
 * four digits are typed the screen opens SetPinRepinWindow, passing on the authorization code, the
 * PIN, the step count and the next step index. The authorization code and step values come from
 * the fragment arguments. The header and info text switch to the change-PIN wording when the
 * session's user profile already has a PIN. releaseViews undoes the keyboard attachment made in
 * setupViews.
 */
package app.screens;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import app.model.ActionBarConfig;
import app.model.UserProfile;
import app.util.DimensionUtils;
import app.util.ColorUtils;
import pl.elnezo.tapon.mobile.R;
import pl.elnezo.tapon.mobile.views.actionbar.MyActionBar;
import pl.elnezo.tapon.mobile.views.widgets.NumericInput;
import pl.elnezo.tapon.mobile.views.widgets.StepsTextView;

public class EnterPinWindow extends BaseLocationFragment {

    public ScrollView scrollView;
    public NumericInput pinInput;
    public TextView errorView;
    public View progressBar;
    public String authorizationCode;
    public int stepsNumber, activeStep;

    {
        // The instance initializer builds the action bar configuration, with a back button and the
        // enter-PIN title, into layoutFlags at construction time.
        final ActionBarConfig.Builder builder = new ActionBarConfig.Builder();
        builder.showBackButton = true;
        builder.showTitle = true;
        builder.showSearch = true;
        builder.showMenu = true;
        builder.showLogo = true;
        builder.setDefaultTextStyle();
        builder.setDefaultColors();
        final ActionBarConfig.Style style = builder.style;
        style.type = MyActionBar.LeftButtonAction.BACK;
        style.titleResId = R.string.window_set_pin_enter_pin_title;
        layoutFlags = builder.build();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.window_set_pin_enter_pin;
    }

    @Override
    public void setupViews(View wrapper, Bundle savedInstanceState) {
        scrollView = (ScrollView) wrapper.findViewById(R.id.contentScrollView);
        pinInput = (NumericInput) wrapper.findViewById(R.id.numericInputView);
        errorView = (TextView) wrapper.findViewById(R.id.errorInfoView);
        progressBar = wrapper.findViewById(R.id.smallProgressBar);
        final TextView infoView = (TextView) wrapper.findViewById(R.id.infoView);
        final StepsTextView stepsView = (StepsTextView) wrapper.findViewById(R.id.stepsView);

        // The in-app numeric keyboard feeds pinInput. releaseViews detaches both the keyboard
        // and the key listener.
        getMainActivity().attachNumericKeyboard(pinInput);
        getMainActivity().keyboard.setOnKeyClickListener(pinInput);
        pinInput.setOnTextChangeListener(new NumericInput.TextChangeListener() {

            @Override
            public void onTextChanged(final String text) {
                // Only a full four-digit entry advances; shorter text just clears the error state
                // below.
                if (text.length() == 4) {
                    final String pin = pinInput.getText();
                    if (!TextUtils.isEmpty(pin) && pin.length() == 4) {
                        final SetPinRepinWindow nextFragment = new SetPinRepinWindow();
                        final Bundle args = new Bundle();
                        args.putString("authorizationCode", authorizationCode);
                        args.putString("pin", pin);
                        args.putInt("stepsNumber", stepsNumber);
                        // The next window is one step further along; e.g. with activeStep 1 and
                        // stepsNumber 3 it opens on step 2 of 3.
                        args.putInt("activeStep", activeStep + 1);
                        nextFragment.setArguments(args);
                        getMainActivity().showWindow(nextFragment, true);
                    } else {
                        pinInput.setError(true);
                    }
                }
                // Runs after every text change, clearing the input's error mark and hiding the
                // error message if it is showing.
                pinInput.setError(false);
                if (errorView.getVisibility() == View.VISIBLE) {
                    showError(null);
                }
            }
        });

        // Without arguments, authorizationCode stays null and both step values stay 0.
        final Bundle bundle = getArguments();
        if (bundle != null) {
            authorizationCode = bundle.getString("authorizationCode");
            stepsNumber = bundle.getInt("stepsNumber");
            activeStep = bundle.getInt("activeStep");
        }
        //noinspection ConstantConditions
        if (TextUtils.isEmpty(authorizationCode) && getMainActivity().session.isLoggedIn()) {
            final boolean pinEnabled = getMainActivity().session.getUserProfile().hasPin;
        }
        stepsView.setNumberOfSteps(stepsNumber);
        stepsView.setActiveStep(activeStep);

        boolean changePin = false;
        final UserProfile profile = getMainActivity().session.getUserProfile();
        // A null profile, e.g. when nobody is logged in, counts as setting a new PIN rather than
        // changing one.
        if (profile != null && profile.hasPin) {
            changePin = true;
        }
        if (changePin) {
            setHeaderText(getString(R.string.window_set_pin_enter_pin_change_title));
        }
        infoView.setText(changePin ? R.string.window_set_pin_enter_pin_new_info
                                   : R.string.window_set_pin_enter_pin_info);

        // Puts the input and progress views back into the idle state each time the views are set
        // up.
        pinInput.setEnabled(true);
        pinInput.setAlpha(1);
        progressBar.setVisibility(View.GONE);
        showError(null);
    }

    @Override
    public void bindViews(View wrapper, Bundle savedInstanceState) {
    }

    public final void showError(final String errorText) {
        // A null text hides the error view; any other text, even an empty one, shows it.
        errorView.setVisibility(errorText == null ? View.GONE : View.VISIBLE);
        errorView.setText(errorText);
    }

    @Override
    public void onKeyboardShown(final boolean animate) {
        super.onKeyboardShown(animate);
        // Bottom padding of 200 dp is added only when the keyboard is shown with animation,
        // leaving room to scroll the content above the keyboard.
        if (animate) {
            ColorUtils.setBottomPadding(scrollView, DimensionUtils.dpToPx(200));
        }
    }

    @Override
    public void onUserVisible() {
        pinInput.requestFocus();
    }

    @Override
    public void releaseViews() {
        // Hides the keyboard before detaching it and clearing the key listener set in setupViews.
        getMainActivity().dismissKeyboardOrContent();
        getMainActivity().detachNumericKeyboard(pinInput);
        getMainActivity().keyboard.setOnKeyClickListener(null);
    }
}
