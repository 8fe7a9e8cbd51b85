/*
 * Lets the user ask for a password reset by e-mail or by phone, with the login typed into one
 * field deciding which request is sent. While a request runs, the field and the next button are
 * disabled and a progress bar shows; showErrorResource and showErrorMessage both hide that bar
 * again. Static helpers, each taking the window, restore the form, show the e-mail success screen,
 * open the phone code screen or offer to complete registration. The typed login survives
 * recreation through the saved instance state.
 */
package app.screens;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import app.json.MapUtils;
import app.model.ActionBarConfig;
import app.net.ApiRequest;
import app.util.DimensionUtils;
import pl.elnezo.tapon.mobile.R;
import pl.elnezo.tapon.mobile.views.actionbar.MyActionBar;
import pl.elnezo.tapon.mobile.views.widgets.HintEditText;

public class ResetPasswordWindow extends BaseLocationFragment {

    public TextView errorView;

    public HintEditText loginField;

    public View progressBar;

    public View stepsView;
    public View nextButton;

    /**
     * Watches the raw input view, so each keystroke clears the error and shows the steps indicator
     * only while the text matches the phone pattern.
     */
    public TextWatcher loginWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            showErrorResource(NO_RES_ID);
            final String login = loginField.getText();
            boolean phone = Patterns.PHONE.matcher(login).matches();
            if (phone) {
                if (stepsView.getVisibility() == View.INVISIBLE) {
                    stepsView.setVisibility(View.VISIBLE);
                }
            } else {
                if (stepsView.getVisibility() == View.VISIBLE) {
                    stepsView.setVisibility(View.INVISIBLE);
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Passing this to showErrorResource means no error: the message is cleared instead of loaded
     * from resources.
     */
    public static final int NO_RES_ID = 0;

    {
        // Builds the back-button action bar with the reset-password title into layoutFlags when
        // the window is constructed.
        final ActionBarConfig.Builder builder = new ActionBarConfig.Builder();
        builder.showBackButton = true;
        builder.showTitle = true;
        builder.showMenu = true;
        builder.setDefaultTextStyle();
        builder.setDefaultColors();
        final ActionBarConfig.Style style = builder.style;
        style.type = MyActionBar.LeftButtonAction.BACK;
        style.titleResId = R.string.window_reset_password_title;
        layoutFlags = builder.build();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.window_reset_password;
    }

    @Override
    public void setupViews(View wrapper, Bundle savedInstanceState) {
        errorView = (TextView) wrapper.findViewById(R.id.errorInfoView);
        progressBar = wrapper.findViewById(R.id.smallProgressBar);
        loginField = (HintEditText) wrapper.findViewById(R.id.loginView);
        nextButton = wrapper.findViewById(R.id.forgotPasswordNextButton);
        stepsView = wrapper.findViewById(R.id.stepsView);

        // A login passed in the arguments under startLogin prefills the field; the saved-state
        // value set later takes precedence after recreation.
        final Bundle bundle = getArguments();
        if (bundle != null) {
            loginField.setText(bundle.getString("startLogin"));
        }
        loginField.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT);
        loginField.inputView.addTextChangedListener(loginWatcher);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                ResetPasswordWindow.sendResetRequest(ResetPasswordWindow.this);
            }
        });

        loginField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                // Either a hardware enter key or the keyboard's done action submits; returning
                // false leaves the event unconsumed.
                final boolean enter = event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
                if (enter || actionId == EditorInfo.IME_ACTION_DONE) {
                    ResetPasswordWindow.sendResetRequest(ResetPasswordWindow.this);
                }
                return false;
            }
        });
        if (savedInstanceState != null) {
            loginField.setText(savedInstanceState.getString("login"));
        }
        // Runs after both setText calls, so the form starts idle whatever they changed.
        stepsView.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
        showErrorResource(NO_RES_ID);
    }

    @Override
    public void bindViews(View wrapper, Bundle savedInstanceState) {
    }

    // Sends a reset link for an e-mail login or a reset code for a phone login.
    public static void sendResetRequest(ResetPasswordWindow window) {
        final String login = window.loginField.getText();
        // The e-mail pattern is tried first, so a login matching both patterns is treated as an
        // e-mail. A login matching neither only shows the input error and sends nothing.
        boolean email = Patterns.EMAIL_ADDRESS.matcher(login).matches();
        boolean phone = Patterns.PHONE.matcher(login).matches();
        if (email) {
            window.errorView.setVisibility(View.INVISIBLE);
            // Shows progress, disables and dims the form and hides the soft keyboard, locking the
            // form while the request runs.
            window.progressBar.setVisibility(View.VISIBLE);
            window.loginField.setEnabled(false);
            window.loginField.setAlpha(0.6f);
            window.nextButton.setEnabled(false);
            DimensionUtils.hideKeyboard(window.getMainActivity(), window.loginField.getInputView());
            window.getMainActivity().requestQueue
                    .executeAsync(new ApiRequest("Authorization/sendResetPasswordLink",
                                    MapUtils.singletonMap("email", login), null, null),
                            new ResetPasswordLinkCallback(window, window, login));
        } else if (phone) {
            window.errorView.setVisibility(View.INVISIBLE);
            window.progressBar.setVisibility(View.VISIBLE);
            window.loginField.setEnabled(false);
            window.loginField.setAlpha(0.6f);
            window.nextButton.setEnabled(false);
            DimensionUtils.hideKeyboard(window.getMainActivity(), window.loginField.getInputView());
            // The phone branch differs only in its endpoint, its telephone parameter name and its
            // callback.
            window.getMainActivity().requestQueue
                    .executeAsync(new ApiRequest("Authorization/sendResetPasswordCode",
                                    MapUtils.singletonMap("telephone", login), null, null),
                            new CompanyCallback(window, window, login));
        } else {
            window.showErrorResource(R.string.window_reset_password_input_error);
        }
    }

    public final void showErrorResource(int resId) {
        progressBar.setVisibility(View.INVISIBLE);
        // A resource id of NO_RES_ID becomes a null message, which hides the error view.
        showErrorMessage(resId == NO_RES_ID ? null : getString(resId));
    }

    public final void showErrorMessage(String message) {
        progressBar.setVisibility(View.INVISIBLE);
        // Hidden views use INVISIBLE, not GONE, so the layout keeps their space and does not shift
        // when an error appears.
        errorView.setVisibility(message != null ? View.VISIBLE : View.INVISIBLE);
        errorView.setText(message);
    }

    public static void hideProgress(ResetPasswordWindow window) {
        window.progressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Reverses the locking done in sendResetRequest, restoring enabled controls and full opacity.
     */
    public static void enableInput(ResetPasswordWindow window) {
        window.loginField.setEnabled(true);
        window.loginField.setAlpha(1f);
        window.nextButton.setEnabled(true);
    }

    public static void showEmailLinkDialog(ResetPasswordWindow window, String login) {
        // The activity's back stack is cleared first. SuccessFragment then gets the sent-link
        // text, the resetPasswordByEmail action and the login.
        window.getMainActivity().backStack.clear();

        final SuccessFragment nextFragment = new SuccessFragment();
        final Bundle args = new Bundle();
        args.putString("desc", window.getString(R.string.window_reset_password_email_link_send));
        args.putString("action", "resetPasswordByEmail");
        args.putString("login", login);
        nextFragment.setArguments(args);
        window.getMainActivity().showWindow(nextFragment, true);
    }

    public static void openPhoneCodeWindow(ResetPasswordWindow window, String login) {
        // The phone number typed by the user is handed on as phoneNumber for entering the reset
        // code.
        final ResetPasswordCodeWindow nextFragment = new ResetPasswordCodeWindow();
        final Bundle args = new Bundle();
        args.putString("phoneNumber", login);
        nextFragment.setArguments(args);
        window.getMainActivity().showWindow(nextFragment, true);
    }

    public static void askCompleteRegistration(ResetPasswordWindow window, String login) {
        // Shows a confirm dialog with no title; the complete-registration button uses
        // ContactOptionClickListener with the login, and the cancel button uses
        // ResetPasswordCancelClickListener.
        DimensionUtils.showConfirmDialog(window.getMainActivity(), null,
                window.getString(R.string.window_reset_password_complete_registration_question),
                window.getString(R.string.window_reset_password_complete_registration),
                new ContactOptionClickListener(window, login),
                window.getString(R.string.window_reset_password_cancel),
                new ResetPasswordCancelClickListener(window));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the current text under login so setupViews can restore it.
        outState.putString("login", loginField.getText());
        super.onSaveInstanceState(outState);
    }
}
