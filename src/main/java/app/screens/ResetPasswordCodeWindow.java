/*
 * Screen where the user enters a 6-digit code sent to their phone to reset a password. setupViews
 * wires the input to the activity's numeric keyboard and restores any typed code. It reads the
 * phone number from the arguments and resets the screen to an editable state. The change listener
 * sends the confirmation request as soon as six characters are entered, dimming and locking the
 * input while the request runs. releaseViews undoes the keyboard wiring made in setupViews. The
 * instance initializer sets up the action bar with a back button and title.
 */
package app.screens;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import java.util.HashMap;

import app.json.MapUtils;
import app.model.ActionBarConfig;
import app.net.ApiRequest;
import pl.elnezo.tapon.mobile.MainActivity;
import pl.elnezo.tapon.mobile.R;
import pl.elnezo.tapon.mobile.views.actionbar.MyActionBar;
import pl.elnezo.tapon.mobile.views.widgets.NumericInput;

public class ResetPasswordCodeWindow extends BaseLocationFragment {
    /**
     * Code field; disabled while the request runs, and its text is saved under "code".
     */
    public NumericInput codeInput;
    public TextView errorView;
    public View progressBar;
    public String phoneNumber;

    @Override
    public int getLayoutResId() {
        return R.layout.window_reset_password_by_phone_code;
    }

    @Override
    public void setupViews(View view, Bundle savedInstanceState) {
        codeInput = (NumericInput) view.findViewById(R.id.numericInputView);
        progressBar = view.findViewById(R.id.smallProgressBar);
        errorView = (TextView) view.findViewById(R.id.errorInfoView);

        final MainActivity mainActivity = getMainActivity();
        mainActivity.attachNumericKeyboard(codeInput);
        mainActivity.keyboard.setOnKeyClickListener(codeInput);
        // Calls getMainActivity() again to show the keyboard; null is passed to show.
        getMainActivity().keyboard.show(null);
        codeInput.requestFocus();

        if (savedInstanceState != null) {
            // The saved code is restored before the change listener is attached, so restoring it
            // does not reach that listener.
            codeInput.setText(savedInstanceState.getString("code"));
        }

        codeInput.setOnTextChangeListener(new NumericInput.TextChangeListener() {
            @Override
            public void onTextChanged(String text) {
                // Every edit clears the error mark on the field first.
                codeInput.setError(false);

                if (text.length() == 6) {
                    boolean cancelled = false;
                    final String input = codeInput.getText();
                    // Re-reads the field and checks the length again before sending; if this check
                    // fails, the field is marked with an error and nothing is sent.
                    if (TextUtils.isEmpty(input) || input.length() != 6) {
                        codeInput.setError(true);
                        cancelled = true;
                    }

                    if (!cancelled) {
                        getMainActivity().keyboard.hide();
                        // The input is dimmed to 0.4 and disabled so that no second code can be
                        // entered while the request is pending.
                        codeInput.setAlpha(0.4f);
                        codeInput.setEnabled(false);
                        errorView.setVisibility(View.INVISIBLE);
                        progressBar.setVisibility(View.VISIBLE);

                        // Pairs are given as key, value in turn. phoneNumber comes from the
                        // arguments and is sent as-is, even when it is null or empty.
                        HashMap params = MapUtils.of("telephone", phoneNumber, "authorizationCode", input);
                        getMainActivity().requestQueue.executeAsync(new ApiRequest("Authorization/confirmResetPasswordCode", params, null, null), new FragmentErrorCallback(ResetPasswordCodeWindow.this, ResetPasswordCodeWindow.this));
                    }
                }

                // After a send, errorView is already INVISIBLE, so showError is not called; this
                // matters because showError would also hide the progress bar just shown.
                if (errorView.getVisibility() == View.VISIBLE) {
                    showError(null);
                }
            }
        });

        final Bundle args = getArguments();
        if (args != null) {
            phoneNumber = args.getString("phoneNumber");
        }
        if (TextUtils.isEmpty(phoneNumber)) {
        }

        // Starting state: the input is enabled at full opacity, the progress is hidden and no
        // error is shown.
        codeInput.setAlpha(1);
        codeInput.setEnabled(true);
        progressBar.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
        showError(null);
    }

    @Override
    public void bindViews(View view, Bundle savedInstanceState) {

    }

    /**
     * A null message hides the error view; any message shows it. Both cases hide the progress bar,
     * so showing an error also ends the loading look.
     */
    public final void showError(final String errorMessage) {
        progressBar.setVisibility(View.INVISIBLE);
        errorView.setVisibility(errorMessage != null ? View.VISIBLE : View.INVISIBLE);
        errorView.setText(errorMessage);
    }

    @Override
    public void releaseViews() {
        getMainActivity().dismissKeyboardOrContent();
        getMainActivity().detachNumericKeyboard(codeInput);
        getMainActivity().keyboard.setOnKeyClickListener(null);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stored under the same "code" key that setupViews reads back.
        outState.putString("code", codeInput.getText());
        super.onSaveInstanceState(outState);
    }

    {
        // Instance initializer: runs for every instance before the constructor body, so
        // layoutFlags is set before any lifecycle method.
        ActionBarConfig.Builder builder = new ActionBarConfig.Builder();
        builder.showBackButton = true;
        builder.showTitle = true;
        builder.showMenu = true;
        builder.setDefaultTextStyle();
        builder.setDefaultColors();

        builder.style.type = MyActionBar.LeftButtonAction.BACK;
        builder.style.titleResId = R.string.window_reset_password_by_phone_code_title;

        layoutFlags = builder.build();
    }
}
