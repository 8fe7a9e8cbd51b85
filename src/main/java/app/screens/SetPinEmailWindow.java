/*
 * Collects the user's email as one step of a numbered PIN setup flow. The next button checks the
 * address with Patterns.EMAIL_ADDRESS, locks the form, shows progress and sends setEmail with
 * SetPinEmailCallback; skip calls openNextStep directly. openNextStep picks the following window
 * from the session's user profile and passes on the step count with the active step raised by one.
 * resetAfterError unlocks the form after a failed request. The typed email survives recreation
 * through the saved-state bundle.
 */
package app.screens;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.widget.TextView;

import api.request.ApiRequests;
import app.model.ActionBarConfig;
import app.model.UserProfile;
import app.util.DimensionUtils;
import pl.elnezo.tapon.mobile.R;
import pl.elnezo.tapon.mobile.views.actionbar.MyActionBar;
import pl.elnezo.tapon.mobile.views.widgets.HintEditText;
import pl.elnezo.tapon.mobile.views.widgets.StepsTextView;

public class SetPinEmailWindow extends BaseLocationFragment {

    public static final int STEP_NONE = 0;

    /**
     * Both step values come from the arguments and stay 0 when there are none.
     */
    public int stepsNumber;
    public int activeStep;
    public HintEditText emailView;
    public UserProfile pinSettings;
    public View nextButton;
    public View skipButton;
    public TextView errorInfoView;
    public View progressView;

    /**
     * Any edit clears the input's error flag and hides the message, so a new attempt starts
     * without a stale error.
     */
    public TextWatcher emailWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            emailView.setError(false);
            showError(null);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }
    };

    public SetPinEmailWindow() {
        ActionBarConfig.Builder builder = new ActionBarConfig.Builder();
        builder.showBackButton = true;
        builder.showTitle = true;
        builder.showSearch = true;
        builder.showMenu = true;
        builder.showLogo = true;
        builder.setDefaultTextStyle();
        builder.setDefaultColors();
        builder.style.type = MyActionBar.LeftButtonAction.BACK;
        builder.style.titleResId = R.string.window_set_pin_email_title;

        layoutFlags = builder.build();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.window_set_pin_email;
    }

    @Override
    public void setupViews(View rootView, Bundle bundle) {
        emailView = (HintEditText) rootView.findViewById(R.id.emailView);
        errorInfoView = (TextView) rootView.findViewById(R.id.errorInfoView);
        progressView = rootView.findViewById(R.id.smallProgressBar);
        nextButton = rootView.findViewById(R.id.setPinEmailNextButton);
        skipButton = rootView.findViewById(R.id.setPinEmailSkip);
        StepsTextView stepsView = (StepsTextView) rootView.findViewById(R.id.stepsView);

        Bundle args = getArguments();

        if (args != null) {
            stepsNumber = args.getInt("stepsNumber");
            activeStep = args.getInt("activeStep");
        }

        stepsView.setNumberOfSteps(stepsNumber);
        stepsView.setActiveStep(activeStep);

        // Setting the email input type gives an email keyboard layout on the text field.
        emailView.getInputView().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        emailView.inputView.addTextChangedListener(emailWatcher);
        pinSettings = this.getMainActivity().session.getUserProfile();

        // Restores the email saved under the "email" key in onSaveInstanceState.
        if (bundle != null) {
            //restore state
            emailView.setText(bundle.getString("email"));
        }

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isError = false;
                final String email = emailView.getText();

                // An empty or malformed address fails the pattern, marks the input and sends
                // nothing.
                if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    emailView.setError(true);
                    isError = true;
                }

                if (!isError) {
                    DimensionUtils.hideKeyboard(getMainActivity(), emailView.getInputView());
                    setFormEnabled(false);
                    errorInfoView.setVisibility(View.GONE);
                    progressView.setVisibility(View.VISIBLE);
                    getMainActivity().requestQueue.executeAsync(ApiRequests.setEmail(email),
                            new SetPinEmailCallback(SetPinEmailWindow.this, SetPinEmailWindow.this));
                }
            }
        });

        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openNextStep(SetPinEmailWindow.this);
            }
        });

        // A user who already has a PIN sees the change-email title instead of the default.
        if (pinSettings != null) {
            if (pinSettings.hasPin) {
                String title = getString(R.string.window_set_pin_email_change_title);
                this.setHeaderText(title);
            }
        }

        // Start in the idle state: form usable, no progress, no error.
        setFormEnabled(true);
        progressView.setVisibility(View.GONE);
        showError(null);
    }

    @Override
    public void bindViews(View rootView, Bundle bundle) {

    }

    @Override
    public void releaseViews() {
        // Guards against a release before setupViews assigned emailView.
        if (emailView != null) {
            DimensionUtils.hideKeyboard(getMainActivity(), emailView.getInputView());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("email", emailView.getText());
        super.onSaveInstanceState(outState);
    }

    public final void setFormEnabled(boolean enabled) {
        emailView.setEnabled(enabled);
        nextButton.setEnabled(enabled);
        skipButton.setEnabled(enabled);
        // Disabled email field and skip button drop to 40% opacity; the next button is disabled
        // but keeps full opacity.
        float alpha = (enabled) ? 1f : 0.4f;
        emailView.setAlpha(alpha);
        skipButton.setAlpha(alpha);
    }

    public final void showError(String message) {
        // Unlike INVISIBLE, GONE frees the message's layout space when there is no error.
        errorInfoView.setVisibility((message == null) ? View.GONE : View.VISIBLE);
        errorInfoView.setText(message);
    }

    public static void openNextStep(final SetPinEmailWindow activity) {
        DimensionUtils.hideKeyboard(activity.getMainActivity(), activity.emailView.getInputView());
        BaseLocationFragment nextStep = null;
        Bundle args = null;

        // A profile with a telephone goes to code entry (SetPinCodeFragment with "trigger" true)
        // if the number is unconfirmed, else to EnterPinWindow; no profile or an empty telephone
        // goes to SetPinTelephoneWindow. Every branch creates args, so the puts below always have
        // a bundle.
        if ((activity.pinSettings != null) && !TextUtils.isEmpty(activity.pinSettings.telephone)) {
            if (!activity.pinSettings.hasConfirmedTelephone) {
                nextStep = new SetPinCodeFragment();
                args = new Bundle();
                args.putBoolean("trigger", true);
            }
            else {
                nextStep = new EnterPinWindow();
                args = new Bundle();
            }
        }
        else {
            //setup phone number
            nextStep = new SetPinTelephoneWindow();
            args = new Bundle();
        }

        args.putInt("stepsNumber", activity.stepsNumber);
        // Example: arriving as step 2 of 4 hands the next window activeStep 3 with stepsNumber 4.
        args.putInt("activeStep", activity.activeStep + 1);
        // Arguments are attached before the window is shown; popWindowsTo then removes the setup
        // windows regardless of what showWindow returns.
        nextStep.setArguments(args);

        //start next step
        activity.getMainActivity().showWindow(nextStep, true);

        //remove setup windows
        activity.getMainActivity().popWindowsTo(1, true, true);
    }

    /**
     * Unlocks the form and hides progress but leaves the typed email and any error message in
     * place.
     */
    public static void resetAfterError(SetPinEmailWindow activity) {
        activity.setFormEnabled(true);
        activity.progressView.setVisibility(View.GONE);
    }
}
