/*
 * Final registration step, where the user sets a password. setupViews wires the two password
 * fields, the step indicator and the submit button, and reads the activation code and step numbers
 * from the fragment arguments. submitForm checks the input, then locks the form, shows the spinner
 * and sends the activation request with a RegistrationPasswordCallback. The two text watchers
 * clear error marks as the user types. hideProgress and enableInputs let other code restore the
 * form after the request.
 */
package app.screens;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import api.request.ApiRequests;
import app.model.ActionBarConfig;
import app.util.DimensionUtils;
import pl.elnezo.tapon.mobile.R;
import pl.elnezo.tapon.mobile.views.actionbar.MyActionBar;
import pl.elnezo.tapon.mobile.views.widgets.HintEditText;
import pl.elnezo.tapon.mobile.views.widgets.StepsTextView;

public class CompleteRegistrationPasswordWindow extends BaseLocationFragment {
    public static final int UNSET_FLAG = 0;
    public HintEditText passwordView;
    public HintEditText repeatPasswordView;
    public TextView errorInfoView;
    public View progressView;
    public View completeButton;
    /**
     * Taken from the "activationCode" argument and sent with both passwords in submitForm; it
     * stays null when the fragment has no arguments.
     */
    public String activationCode;

    public CompleteRegistrationPasswordWindow() {
        ActionBarConfig.Builder builder = new ActionBarConfig.Builder();
        builder.showBackButton = true;
        builder.showTitle = true;
        builder.setDefaultTextStyle();
        builder.setDefaultColors();
        builder.style.type = MyActionBar.LeftButtonAction.BACK;
        builder.style.titleResId = R.string.window_complete_registration_password_title;
        layoutFlags = builder.build();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.window_complete_registration_password;
    }

    @Override
    public void setupViews(View pInflate, Bundle pSavedInstanceState) {
        this.passwordView = (HintEditText) pInflate.findViewById(R.id.passwordView);
        this.repeatPasswordView = (HintEditText) pInflate.findViewById(R.id.repeatPasswordView);
        this.errorInfoView = (TextView) pInflate.findViewById(R.id.errorInfoView);
        this.progressView = pInflate.findViewById(R.id.smallProgressBar);
        this.completeButton = pInflate.findViewById(R.id.completeRegEndButton);
        StepsTextView steps = (StepsTextView) pInflate.findViewById(R.id.stepsView);
        // Both fields mask their input as passwords.
        this.passwordView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        this.repeatPasswordView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // The watchers sit on the inner input views, so every keystroke reaches them; see
        // passwordWatcher and repeatWatcher.
        this.passwordView.inputView.addTextChangedListener(passwordWatcher);
        this.repeatPasswordView.inputView.addTextChangedListener(repeatWatcher);
        this.repeatPasswordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView pView, int pActionId, KeyEvent pEvent) {
                // Java reads this as (non-null Enter key event) or (IME Done action), so a Done
                // action submits even when no key event comes with it.
                if (pEvent != null && pEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER || pActionId == EditorInfo.IME_ACTION_DONE)
                    submitForm(CompleteRegistrationPasswordWindow.this);

                // Returning false leaves the event unconsumed, so the editor's default handling
                // still runs after the form is submitted.
                return false;
            }
        });

        // Both values stay 0 when the fragment has no arguments.
        int stepsNumber = 0, currentStep = 0;
        Bundle arguments = getArguments();
        if (arguments != null) {
            activationCode = arguments.getString("activationCode");
            stepsNumber = arguments.getInt("stepsNumber");
            currentStep = arguments.getInt("currentStep");
        }

        steps.setNumberOfSteps(stepsNumber);
        steps.setActiveStep(currentStep);

        TextUtils.isEmpty(activationCode);

        completeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitForm(CompleteRegistrationPasswordWindow.this);
            }
        });
        // The form starts enabled with no spinner, the same state that hideProgress and
        // enableInputs restore after a request.
        enableInputs();
        progressView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void bindViews(View pInflate, Bundle pSavedInstanceState) {
    }

    public final void enableInputs() {
        passwordView.getInputView().setEnabled(true);
        repeatPasswordView.getInputView().setEnabled(true);
        passwordView.setAlpha(1f);
        repeatPasswordView.setAlpha(1f);
        completeButton.setEnabled(true);
    }

    /**
     * An id of 0 hides the error line instead of looking up a string.
     */
    public final void showErrorResource(int errorStringId) {
        setErrorText(errorStringId == 0 ? null : getString(errorStringId));
    }

    public final void setErrorText(String text) {
        // A null text hides the line, and any other text shows it; INVISIBLE keeps its space, so
        // the form does not shift.
        errorInfoView.setVisibility(text == null ? View.INVISIBLE : View.VISIBLE);
        errorInfoView.setText(text);
    }

    /**
     * Runs two checks and sends only when both pass; the too-short message wins over the mismatch
     * message. "abcdefgh" with "abcdefgx" flags only the repeat field and shows the mismatch
     * message. "abc" with "abd" flags both fields but shows the too-short message. "abc" in both
     * fields flags only the password field.
     */
    public static void submitForm(CompleteRegistrationPasswordWindow window) {
        boolean hasErrors = false;
        String password = window.passwordView.getText();
        String confirmedPassword = window.repeatPasswordView.getText();
        // A password needs at least 8 characters: "1234567" fails and "12345678" passes.
        if (!TextUtils.isEmpty(password) && password.length() >= 8) {
            ;
        } else {
            window.passwordView.setError(true);
            window.showErrorResource(R.string.window_complete_registration_password_error_to_short_password);
            hasErrors = true;
        }

        // The empty test also catches an empty password with an empty repeat, which equals() alone
        // would accept.
        if (TextUtils.isEmpty(password) || !password.equals(confirmedPassword)) {
            if (!hasErrors)
                window.showErrorResource(R.string.window_complete_registration_password_error_mismatch_password);

            window.repeatPasswordView.setError(true);
            hasErrors = true;
        }

        // Both fields and the button are disabled and dimmed while the request runs, so the form
        // cannot be sent twice; only enableInputs turns them back on.
        if (!hasErrors) {
            DimensionUtils.hideKeyboard(window.getMainActivity(), window.repeatPasswordView.getInputView());
            window.passwordView.getInputView().setEnabled(false);
            window.repeatPasswordView.getInputView().setEnabled(false);
            window.passwordView.setAlpha(0.4f);
            window.repeatPasswordView.setAlpha(0.4f);
            window.completeButton.setEnabled(false);
            window.errorInfoView.setVisibility(View.INVISIBLE);
            window.progressView.setVisibility(View.VISIBLE);
            window.getMainActivity().requestQueue.executeAsync(ApiRequests.activateRegistration(window.activationCode, password, confirmedPassword), new RegistrationPasswordCallback(window, window));
        }
    }

    /**
     * Any edit of the first field clears both error marks, because a changed password can make the
     * repeat field valid again.
     */
    public TextWatcher passwordWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence pCharSequence, int pStart, int pCount, int pAfter) {
        }

        @Override
        public void onTextChanged(CharSequence pCharSequence, int pStart, int pBefore, int pCount) {
            passwordView.setError(false);
            repeatPasswordView.setError(false);
            // setErrorText is called only while the line is shown.
            if (errorInfoView.getVisibility() == View.VISIBLE)
                setErrorText(null);
        }

        @Override
        public void afterTextChanged(Editable pEditable) {
        }
    };

    public TextWatcher repeatWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence pCharSequence, int pStart, int pCount, int pAfter) {
        }

        @Override
        public void onTextChanged(CharSequence pCharSequence, int pStart, int pBefore, int pCount) {
            passwordView.setError(false);
            repeatPasswordView.setError(false);
            String password = passwordView.getText();
            String repeatPassword = repeatPasswordView.getText();
            // Flags the repeat field as soon as it stops being a prefix of the password. With
            // password "secret12", "sec" stays clean, while "sex" or "secret123" is flagged. An
            // empty password turns this check off.
            if (!TextUtils.isEmpty(password) && !password.startsWith(repeatPassword))
                repeatPasswordView.setError(true);


            if (errorInfoView.getVisibility() == View.VISIBLE)
                setErrorText(null);
        }

        @Override
        public void afterTextChanged(Editable pEditable) {
        }
    };

    /**
     * Only hides the spinner; the inputs stay disabled until enableInputs is called.
     */
    public static void hideProgress(CompleteRegistrationPasswordWindow window) {
        window.progressView.setVisibility(View.INVISIBLE);
    }
}
