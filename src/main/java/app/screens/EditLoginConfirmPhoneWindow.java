/*
 * Screen where the user types the six-digit code that confirms a new telephone number. The
 * activity's numeric keyboard feeds the code input, and the sixth digit submits the code as
 * "authorizationCode" to Account/confirmTelephone with a ScreenRequestCallback. A separate button
 * asks for the code again through setTelephone, answered by PhoneCodeSendCallback, and
 * resetAfterSend re-enables the form afterwards. setupViews attaches the keyboard and releaseViews
 * detaches it, so the two must stay paired. onSaveInstanceState keeps the typed code under "code"
 * for the next setupViews.
 */
package app.screens;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.HashMap;

import api.request.ApiRequests;
import app.json.MapUtils;
import app.model.ActionBarConfig;
import app.net.ApiRequest;
import app.util.ColorUtils;
import app.util.DimensionUtils;
import pl.elnezo.tapon.mobile.R;
import pl.elnezo.tapon.mobile.views.actionbar.MyActionBar;
import pl.elnezo.tapon.mobile.views.widgets.NumericInput;
import pl.elnezo.tapon.mobile.views.widgets.StepsTextView;

public class EditLoginConfirmPhoneWindow extends BaseLocationFragment {
    public static final int UNSET_STEP = 0;
    public NumericInput codeInput;
    public TextView errorInfoView;
    public View progressView;
    public View sendCodeButton;
    /**
     * Number from the "telephone" argument, sent again when the user asks for a new code.
     */
    public String telephone;
    public String action;
    public String company;
    public int stepsNumber;
    public int activeStep;
    public ScrollView contentScrollView;

    public EditLoginConfirmPhoneWindow() {
        ActionBarConfig.Builder builder = new ActionBarConfig.Builder();
        builder.showBackButton = true;
        builder.showTitle = true;
        builder.showSearch = true;
        builder.showMenu = true;
        builder.showLogo = true;
        builder.setDefaultTextStyle();
        builder.setDefaultColors();
        builder.style.type = MyActionBar.LeftButtonAction.BACK;
        builder.style.titleResId = R.string.window_edit_login_data_confirm_phone_title;
        layoutFlags = builder.build();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.window_edit_login_data_confirm_phone;
    }

    @Override
    public void setupViews(View pInflate, Bundle pSavedInstanceState) {
        this.contentScrollView = (ScrollView) pInflate.findViewById(R.id.contentScrollView);
        this.codeInput = (NumericInput) pInflate.findViewById(R.id.numericInputView);
        this.errorInfoView = (TextView) pInflate.findViewById(R.id.errorInfoView);
        this.progressView = pInflate.findViewById(R.id.smallProgressBar);
        this.sendCodeButton = pInflate.findViewById(R.id.editLoginSendCodeView);
        StepsTextView steps = (StepsTextView) pInflate.findViewById(R.id.stepsView);
        // The activity's numeric keyboard sends its keys to codeInput and starts disabled.
        getMainActivity().attachNumericKeyboard(codeInput);
        getMainActivity().keyboard.setOnKeyClickListener(codeInput);
        getMainActivity().keyboard.setEnabled(false);
        // The saved code is restored before the change listener is attached, so restoring it never
        // reaches that listener.
        if (pSavedInstanceState != null)
            codeInput.setText(pSavedInstanceState.getString("code"));

        codeInput.setOnTextChangeListener(new NumericInput.TextChangeListener() {
            @Override
            public void onTextChanged(String pText) {
                // Submits at exactly six characters, which also passes submitForm's own length
                // check. The error mark is then cleared on every change, including the one that
                // submitted.
                if (pText.length() == 6)
                    submitForm(EditLoginConfirmPhoneWindow.this);

                codeInput.setError(false);
                if (errorInfoView.getVisibility() == View.VISIBLE)
                    setErrorText(null);
            }
        });


        Bundle arguments = getArguments();
        // Without arguments, the string fields stay null and both step numbers stay 0.
        if (arguments != null) {
            telephone = arguments.getString("telephone");
            action = arguments.getString("action");
            company = arguments.getString("company");
            stepsNumber = arguments.getInt("stepsNumber");
            activeStep = arguments.getInt("activeStep");
        }

        TextUtils.isEmpty(telephone);
        TextUtils.isEmpty(action);

        steps.setNumberOfSteps(stepsNumber);
        steps.setActiveStep(activeStep);

        sendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Locks the form and shows the spinner while a new code is requested;
                // resetAfterSend undoes this.
                setInputsEnabled(false);
                errorInfoView.setVisibility(View.INVISIBLE);
                progressView.setVisibility(View.VISIBLE);
                getMainActivity().requestQueue.executeAsync(ApiRequests.setTelephone(telephone, true),
                        new PhoneCodeSendCallback(EditLoginConfirmPhoneWindow.this, EditLoginConfirmPhoneWindow.this));
            }
        });

        // Starting state: form enabled, no spinner and no error text.
        setInputsEnabled(true);
        progressView.setVisibility(View.INVISIBLE);
        setErrorText(null);
    }

    @Override
    public void bindViews(View pInflate, Bundle pSavedInstanceState) {
    }

    @Override
    public void onKeyboardShown(boolean pEnabled) {
        super.onKeyboardShown(pEnabled);
        // When the keyboard is shown, 200 dp of bottom padding is added to the scroll content so
        // the input can be scrolled above the keyboard.
        if (pEnabled) {
            int padding = DimensionUtils.dpToPx(200);
            ColorUtils.setBottomPadding(contentScrollView, padding);
        }
    }

    public static void resetAfterSend(EditLoginConfirmPhoneWindow window) {
        window.setInputsEnabled(true);
        window.progressView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onUserVisible() {
        codeInput.requestFocus();
    }

    public final void setInputsEnabled(boolean enabled) {
        this.sendCodeButton.setEnabled(enabled);
        this.codeInput.setEnabled(enabled);
        // Disabled views are dimmed to 40% opacity.
        float alpha = enabled ? 1f : 0.4f;
        this.sendCodeButton.setAlpha(alpha);
        this.codeInput.setAlpha(alpha);
    }

    public final void setErrorText(String text) {
        errorInfoView.setVisibility(text == null ? View.INVISIBLE : View.VISIBLE);
        errorInfoView.setText(text);
    }

    /**
     * Sends only a non-empty code of exactly six characters. "123456" hides the keyboard, locks
     * the form and posts the code; "12345" only marks the input as wrong.
     */
    private static void submitForm(EditLoginConfirmPhoneWindow window) {
        String code = window.codeInput.getText();
        if (!TextUtils.isEmpty(code) && code.length() == 6) {
            window.getMainActivity().keyboard.hide();
            window.setInputsEnabled(false);
            window.errorInfoView.setVisibility(View.INVISIBLE);
            window.progressView.setVisibility(View.VISIBLE);
            HashMap<String, String> params = MapUtils.singletonMap("authorizationCode", code);
            window.getMainActivity().requestQueue.executeAsync(new ApiRequest("Account/confirmTelephone", params, null, null),
                    new ScreenRequestCallback(window, window));
        } else {
            window.codeInput.setError(true);
        }
    }

    @Override
    public void releaseViews() {
        // Undoes the keyboard setup from setupViews; without clearing the listener, the keyboard
        // would still send keys to this screen's input.
        getMainActivity().dismissKeyboardOrContent();
        getMainActivity().detachNumericKeyboard(codeInput);
        getMainActivity().keyboard.setOnKeyClickListener(null);
    }

    @Override
    public void onSaveInstanceState(Bundle pOutState) {
        // Stored under the key that setupViews reads back.
        pOutState.putString("code", codeInput.getText());
        super.onSaveInstanceState(pOutState);
    }

}
