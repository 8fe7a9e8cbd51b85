/*
 * Registration step where the user enters a six-digit activation code on an in-app numeric
 * keyboard. Reaching six digits sends the confirmation request automatically. The send button
 * instead requests a new code for the phone number from the arguments. Both paths disable the form
 * and show a small spinner, and each callback receives this fragment. The static
 * showErrorFromResource and hideProgress, plus enableForm, restore the form. releaseViews detaches
 * the keyboard bound in setupViews.
 */
package app.screens;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import api.request.ApiRequests;
import app.json.MapUtils;
import app.model.ActionBarConfig;
import app.net.ApiRequest;
import pl.elnezo.tapon.mobile.R;
import pl.elnezo.tapon.mobile.views.actionbar.MyActionBar;
import pl.elnezo.tapon.mobile.views.widgets.NumericInput;
import pl.elnezo.tapon.mobile.views.widgets.StepsTextView;

public class RegistrationCodeFragment extends BaseLocationFragment {

    public NumericInput codeInput;
    public String phoneNumber;
    public TextView errorView;
    public View progressView;
    public View sendButton;

    /**
     * stepsNumber and currentStep come from the arguments and drive the step indicator; they stay
     * 0 when no arguments are passed.
     */
    public static final int DEFAULT_VALUE = 0;
    public int stepsNumber = DEFAULT_VALUE;
    public int currentStep = DEFAULT_VALUE;

    public RegistrationCodeFragment() {
        ActionBarConfig.Builder actionBarConfigBuilder = new ActionBarConfig.Builder();
        actionBarConfigBuilder.showBackButton = true;
        actionBarConfigBuilder.showTitle = true;
        actionBarConfigBuilder.setDefaultTextStyle();
        actionBarConfigBuilder.setDefaultColors();
        actionBarConfigBuilder.style.type = MyActionBar.LeftButtonAction.BACK;
        actionBarConfigBuilder.style.titleResId = R.string.window_complete_registration_code_title;
        layoutFlags = actionBarConfigBuilder.build();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.window_complete_registration_code;
    }

    @Override
    public void setupViews(View view, Bundle savedInstanceState) {
        codeInput = (NumericInput) view.findViewById(R.id.numericInputView);
        errorView = (TextView) view.findViewById(R.id.errorInfoView);
        progressView = view.findViewById(R.id.smallProgressBar);
        sendButton = view.findViewById(R.id.completeRegSendCodeView);
        StepsTextView stepsTextView = (StepsTextView) view.findViewById(R.id.stepsView);
        // The app's own keyboard feeds key presses into codeInput and is shown at once.
        getMainActivity().attachNumericKeyboard(codeInput);
        getMainActivity().keyboard.setOnKeyClickListener(codeInput);
        getMainActivity().keyboard.show(null);
        codeInput.requestFocus();
        if(savedInstanceState != null) {
            // Restored before the change listener is attached below, so bringing back a full code
            // does not send it again.
            codeInput.setText(savedInstanceState.getString("code"));
        }
        codeInput.setOnTextChangeListener(new NumericInput.TextChangeListener() {
            @Override
            public void onTextChanged(String fullText) {
                // Only the sixth digit triggers a request; the code is then re-read from the input
                // and checked again before sending.
                if(fullText.length() == 6) {
                    String code = codeInput.getText();
                    if(!TextUtils.isEmpty(code) && code.length() == 6) {
                        getMainActivity().keyboard.hide();
                        disableForm();
                        errorView.setVisibility(View.INVISIBLE);
                        progressView.setVisibility(View.VISIBLE);
                        // phoneNumber is read when the code completes, so the argument read
                        // further down is already set by then.
                        getMainActivity().requestQueue.executeAsync(ApiRequests.confirmActivationCode(phoneNumber, code), new RegistrationCodeCallback(RegistrationCodeFragment.this, RegistrationCodeFragment.this));
                    }
                    else {
                        codeInput.setError(true);
                    }
                }
                // Every change ends with the input's error flag cleared and a visible error
                // message hidden, so a message from a failed attempt disappears on the next edit.
                codeInput.setError(false);
                if(errorView.getVisibility() == View.VISIBLE) {
                    showError(null);
                }
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                disableForm();
                errorView.setVisibility(View.INVISIBLE);
                progressView.setVisibility(View.VISIBLE);
                // The request asks for a new code, with the phone number sent as the telephone
                // parameter.
                ApiRequest request = new ApiRequest("Authorization/sendActivationCode", MapUtils.singletonMap("telephone", phoneNumber), null, null);
                getMainActivity().requestQueue.executeAsync(request, new CompleteRegistrationCallback(RegistrationCodeFragment.this, RegistrationCodeFragment.this));
            }
        });
        // Arguments are read after the listeners are wired; both listeners read phoneNumber only
        // when they fire.
        Bundle arguments = getArguments();
        if(arguments != null) {
            phoneNumber = arguments.getString("phoneNumber");
            stepsNumber = arguments.getInt("stepsNumber");
            currentStep = arguments.getInt("currentStep");
        }
        stepsTextView.setNumberOfSteps(stepsNumber);
        stepsTextView.setActiveStep(currentStep);
        TextUtils.isEmpty(phoneNumber);
        // The form starts enabled and the spinner hidden; INVISIBLE keeps the spinner's space in
        // the layout.
        enableForm();
        progressView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void bindViews(View view, Bundle savedInstanceState) {

    }

    /**
     * Disables both the send button and the code input and dims them to 40%, so no second request
     * can start while one is pending.
     */
    public final void disableForm() {
        sendButton.setEnabled(false);
        sendButton.setAlpha(0.4f);
        codeInput.setEnabled(false);
        codeInput.setAlpha(0.4f);
    }

    public final void enableForm() {
        sendButton.setEnabled(true);
        sendButton.setAlpha(1f);
        codeInput.setEnabled(true);
        codeInput.setAlpha(1f);
    }

    /**
     * A resid of 0 hides the error instead of looking up a string.
     */
    public static void showErrorFromResource(RegistrationCodeFragment owner, int resid) {
        owner.showError(resid == 0 ? null : owner.getString(resid));
    }

    /**
     * null hides the message and clears its text; any other string shows it.
     */
    public final void showError(String result) {
        errorView.setVisibility(result == null ? View.INVISIBLE : View.VISIBLE);
        errorView.setText(result);
    }

    public static void hideProgress(RegistrationCodeFragment owner) {
        owner.progressView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // A partly typed code survives recreation and is put back in setupViews.
        outState.putString("code", codeInput.getText());
        super.onSaveInstanceState(outState);
    }

    /**
     * Undoes the keyboard setup from setupViews, so the shared keyboard stops sending keys to this
     * input.
     */
    @Override
    public void releaseViews() {
        getMainActivity().dismissKeyboardOrContent();
        getMainActivity().detachNumericKeyboard(codeInput);
        getMainActivity().keyboard.setOnKeyClickListener(null);
    }
}
