/*
 * Screen for entering a four-digit promotional-code PIN on the main activity's shared numeric
 * keyboard. setupViews finds the views, links the keyboard to pinInput and reads the code, shop
 * id, step counts and back target from the arguments. It then resets input, progress and error.
 * Typing clears any error, and the fourth digit triggers validate, which disables input, shows
 * progress and sends an isValidPin request with a PromoCodePinCheckCallback built from this window
 * and the pin. The two restore methods re-enable input and hide progress, and releaseViews undoes
 * the keyboard links.
 */
package app.screens;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import api.request.ApiRequests;
import app.data.EnumTables;
import app.model.ActionBarConfig;
import app.model.PromotionalCode;
import app.util.DimensionUtils;
import app.util.ColorUtils;
import pl.elnezo.tapon.mobile.R;
import pl.elnezo.tapon.mobile.views.actionbar.MyActionBar;
import pl.elnezo.tapon.mobile.views.widgets.NumericInput;
import pl.elnezo.tapon.mobile.views.widgets.StepsTextView;

public class PromotionalCodePinWindow extends BaseLocationFragment {
    public ScrollView contentScrollView;
    public NumericInput pinInput;
    public TextView errorInfoView;
    public View smallProgressBar;

    /**
     * These fields are filled from the fragment arguments in setupViews and keep their defaults, 0
     * or null, when there are no arguments.
     */
    public long shopId;
    public PromotionalCode promotionalCode;
    public int stepsNumber;
    public int activeStep;
    public int backToWindow;

    /**
     * Action bar shows back, title, search, menu and logo with the promotional-code PIN title; the
     * built config goes into layoutFlags.
     */
    public PromotionalCodePinWindow() {
        ActionBarConfig.Builder builder = new ActionBarConfig.Builder();
        builder.showBackButton = true;
        builder.showTitle = true;
        builder.showSearch = true;
        builder.showMenu = true;
        builder.showLogo = true;
        builder.setDefaultColors();
        builder.setDefaultTextStyle();
        ActionBarConfig.Style settings = builder.style;
        settings.type = MyActionBar.LeftButtonAction.BACK;
        settings.titleResId = R.string.window_promotional_code_pin_title;

        layoutFlags = builder.build();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.window_promotional_code_pin;
    }

    @Override
    public void bindViews(View view, Bundle savedInstanceState) {

    }

    @Override
    public void setupViews(View view, Bundle savedInstanceState) {
        contentScrollView = view.findViewById(R.id.contentScrollView);
        pinInput = view.findViewById(R.id.numericInputView);
        errorInfoView = view.findViewById(R.id.errorInfoView);
        smallProgressBar = view.findViewById(R.id.smallProgressBar);
        StepsTextView stepsTextView = view.findViewById(R.id.stepsView);

        // The keyboard belongs to the main activity. It is attached here and detached in
        // releaseViews, so those calls must stay paired.
        getMainActivity().attachNumericKeyboard(pinInput);
        // The shared keyboard's key clicks go to pinInput and its confirm key is hidden, so
        // submitting happens only through the four-digit check below.
        getMainActivity().keyboard.setOnKeyClickListener(pinInput);
        getMainActivity().keyboard.setConfirmVisible(false);

        pinInput.setOnTextChangeListener(new NumericInput.TextChangeListener() {
            @Override
            public void onTextChanged(String text) {
                // An error from a previous attempt is cleared on the next keystroke.
                if (errorInfoView.getVisibility() == View.VISIBLE)
                    showError(null);
                pinInput.setError(false);

                // Example: typing 1, 2, 3 does nothing; the fourth digit brings the length to 4
                // and starts validation.
                if (text.length() == 4) {
                    PromotionalCodePinWindow.this.validate();
                }
            }
        });

        Bundle arguments = getArguments();

        if (arguments != null) {
            // jsonCode holds the promotional code as a JSON string, which PromotionalCode.fromJson
            // parses.
            promotionalCode = PromotionalCode.fromJson(arguments.getString("jsonCode"));
            shopId = arguments.getLong("shopId");
            stepsNumber = arguments.getInt("stepsNumber");
            activeStep = arguments.getInt("activeStep");
            backToWindow = arguments.getInt("backToWindow");
        }

        stepsTextView.setActiveStep(activeStep);
        stepsTextView.setNumberOfSteps(stepsNumber);

        // Resets the screen to its idle state, with input enabled and both progress and error
        // hidden.
        setInputEnabled(true);

        hideProgress();
        showError(null);
    }

    @Override
    public void onKeyboardShown(boolean applyPadding) {
        super.onKeyboardShown(applyPadding);

        // When applyPadding is true, the scroll view gets 200 dp of bottom padding, converted to
        // pixels by dpToPx.
        if (applyPadding)
            ColorUtils.setBottomPadding(contentScrollView, DimensionUtils.dpToPx(200));
    }

    @Override
    public void releaseViews() {
        // Clearing the key listener after detaching leaves the shared keyboard with no link to
        // this screen's input.
        getMainActivity().dismissKeyboardOrContent();
        getMainActivity().detachNumericKeyboard(pinInput);
        getMainActivity().keyboard.setOnKeyClickListener(null);
    }

    @Override
    public void onUserVisible() {
        // pinInput is null until setupViews runs, hence the null check.
        if (pinInput != null)
            pinInput.requestFocus();
    }


    public final void setInputEnabled(boolean enabled) {
        pinInput.setEnabled(enabled);
        // Disabled input is drawn at 40% opacity.
        pinInput.setAlpha(enabled ? 1.0f : 0.4f);
    }

    public final void hideProgress() {
        smallProgressBar.setVisibility(View.INVISIBLE);
    }

    public final void showError(String text) {
        // null hides the error view; any other text, even an empty one, shows it.
        errorInfoView.setVisibility(text == null ? View.INVISIBLE : View.VISIBLE);
        errorInfoView.setText(text);
    }

    private void validate() {
        String pin = pinInput.getText();

        boolean invalid = true;

        // An empty or non-four-digit PIN marks the input as an error and stops here.
        if (!TextUtils.isEmpty(pin) && pin.length() == 4)
            invalid = false;
        else
            pinInput.setError(true);

        if (invalid)
            return;

        // The keyboard is hidden and input disabled before sending, so no more digits can be
        // entered while the check runs.
        getMainActivity().keyboard.hide();

        setInputEnabled(false);

        errorInfoView.setVisibility(View.INVISIBLE);
        smallProgressBar.setVisibility(View.VISIBLE);

        // This window is passed both as the owner and as the target fragment.
        getMainActivity().requestQueue.executeAsync(ApiRequests.isValidPin(pin), new PromoCodePinCheckCallback(this, this, pin));
    }

    /**
     * Both restore methods leave the same state and differ only in call order.
     */
    public static void restoreInputAfterCancel(PromotionalCodePinWindow window) {
        window.setInputEnabled(true);
        window.hideProgress();
    }

    public static void restoreInputAfterSuccess(PromotionalCodePinWindow window) {
        window.hideProgress();
        window.setInputEnabled(true);
    }

    // Maps server error code ordinals to switch cases
    public static class ErrorCodeMap {
        /**
         * Sized by the count of server error code values, and entries not set below stay 0. The
         * static block stores case numbers 1 to 7 at fixed indexes.
         */
        public static final int[] errorCodeMap = new int[EnumTables.serverErrorCodeValues().length];

        static {
            // Each store has its own try block for NoSuchFieldError, so one caught error does not
            // skip the remaining entries.
            try {
                errorCodeMap[113] = 1;
            } catch (NoSuchFieldError e) {
            }
            try {
                errorCodeMap[114] = 2;
            } catch (NoSuchFieldError e) {
            }
            try {
                errorCodeMap[22] = 3;
            } catch (NoSuchFieldError e) {
            }
            try {
                errorCodeMap[270] = 4;
            } catch (NoSuchFieldError e) {
            }
            try {
                errorCodeMap[279] = 5;
            } catch (NoSuchFieldError e) {
            }
            try {
                errorCodeMap[280] = 6;
            } catch (NoSuchFieldError e) {
            }
            try {
                errorCodeMap[278] = 7;
            } catch (NoSuchFieldError e) {
            }
        }
    }
}
