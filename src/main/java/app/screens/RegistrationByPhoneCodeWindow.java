/*
 * Screen for entering the six-digit activation code for phoneNumber, with password carried over
 * from the arguments. Typing the sixth digit sends the code through
 * ApiRequests.confirmActivationCode to ActivationCodeCheckCallback. sendCodeView asks
 * Authorization/sendActivationCode for a new code and passes the reply to PhoneCodeCallback. While
 * a request runs, disableInput dims the input and the button and progressBar shows. hideProgress,
 * showInfoResource, showInfo and enableInput are public so response code can reset the screen. The
 * MainActivity numeric keyboard is attached in setupViews and detached in releaseViews.
 */
package app.screens;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import java.util.HashMap;

import app.json.MapUtils;
import app.model.ActionBarConfig;
import app.net.ApiClient;
import app.net.ApiRequest;
import api.request.ApiRequests;
import pl.elnezo.tapon.mobile.R;
import pl.elnezo.tapon.mobile.views.actionbar.MyActionBar;
import pl.elnezo.tapon.mobile.views.widgets.NumericInput;

public class RegistrationByPhoneCodeWindow extends BaseLocationFragment {

    public static final int REQUEST_NONE = 0;

    public String phoneNumber;
    public String password;
    public NumericInput codeInput;
    public TextView infoView;
    public View progressBar;
    public View sendCodeView;

    public RegistrationByPhoneCodeWindow() {
        ActionBarConfig.Builder builder = new ActionBarConfig.Builder();
        builder.showBackButton = true;
        builder.showTitle = true;
        builder.showMenu = true;
        builder.setDefaultTextStyle();
        builder.setDefaultColors();
        ActionBarConfig.Style options = builder.style;
        options.type = MyActionBar.LeftButtonAction.BACK;
        options.titleResId = R.string.window_registration_by_phone_code_title;
        layoutFlags = builder.build();
    }

    @Override
    public void setupViews(View rootView, Bundle savedInstanceState) {
        codeInput = (NumericInput) rootView.findViewById(R.id.numericInputView);
        infoView = (TextView) rootView.findViewById(R.id.registerByPhoneInfoView);
        progressBar = rootView.findViewById(R.id.registerByPhoneProgressBar);
        sendCodeView = rootView.findViewById(R.id.registerByPhoneSendCodeView);

        // The MainActivity numeric keyboard feeds codeInput; releaseViews dismisses it, detaches
        // it and clears the key listener, so the two methods stay paired.
        getMainActivity().attachNumericKeyboard(codeInput);
        getMainActivity().keyboard.setOnKeyClickListener(codeInput);
        getMainActivity().keyboard.show(null);
        codeInput.requestFocus();

        // The code is restored before the change listener is attached, so a restored full code is
        // not sent again automatically.
        if (savedInstanceState != null) {
            codeInput.setText(savedInstanceState.getString("code"));
        }

        codeInput.setOnTextChangeListener(new NumericInput.TextChangeListener() {
            @Override
            public void onTextChanged(String text) {
                // Only a text of exactly six characters starts a check, and the code is read again
                // from codeInput before it is sent.
                if (text.length() == 6) {
                    //check and send code
                    String token = codeInput.getText();
                    if (!TextUtils.isEmpty(token) && token.length() == 6) {
                        getMainActivity().keyboard.hide();

                        disableInput();
                        infoView.setVisibility(View.INVISIBLE);
                        progressBar.setVisibility(View.VISIBLE);

                        final ApiClient apiClient = getMainActivity().requestQueue;
                        final ApiRequest request = ApiRequests.confirmActivationCode(phoneNumber, token);
                        apiClient.executeAsync(request, new ActivationCodeCheckCallback(RegistrationByPhoneCodeWindow.this, RegistrationByPhoneCodeWindow.this, password));
                    } else {
                        codeInput.setError(true);
                    }
                }

                //hide error[s]
                codeInput.setError(false);
                if (infoView.getVisibility() == View.VISIBLE) {
                    showInfo(null);
                }
            }
        });

        sendCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Asking for a new code locks the input the same way a check does, then posts
                // telephone to sendActivationCode.
                disableInput();
                infoView.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.VISIBLE);

                final ApiClient apiClient = getMainActivity().requestQueue;
                final HashMap<String, String> params = MapUtils.singletonMap("telephone", phoneNumber);
                ApiRequest request = new ApiRequest("Authorization/sendActivationCode", params, null, null);
                apiClient.executeAsync(request, new PhoneCodeCallback(RegistrationByPhoneCodeWindow.this, RegistrationByPhoneCodeWindow.this));
            }
        });

        //get arguments
        final Bundle args = getArguments();
        // Arguments are read after the listeners are attached; the listeners read phoneNumber and
        // password only when they fire.
        if (args != null) {
            phoneNumber = args.getString("phoneNumber");
            password = args.getString("password");
        }
        TextUtils.isEmpty(phoneNumber);
        TextUtils.isEmpty(password);
        enableInput();

        //progress
        progressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public void releaseViews() {
        getMainActivity().dismissKeyboardOrContent();
        getMainActivity().detachNumericKeyboard(codeInput);
        getMainActivity().keyboard.setOnKeyClickListener(null);
    }

    @Override
    public void bindViews(View rootView, Bundle savedInstanceState) {

    }

    public static void hideProgress(RegistrationByPhoneCodeWindow fragment) {
        fragment.progressBar.setVisibility(View.INVISIBLE);
    }

    public final void disableInput() {
        sendCodeView.setEnabled(false);
        codeInput.setEnabled(false);

        // Disabled controls are dimmed to 40 percent opacity, and enableInput brings them back to
        // full.
        sendCodeView.setAlpha(0.4f);
        codeInput.setAlpha(0.4f);
    }

    public final void enableInput() {
        sendCodeView.setEnabled(true);
        codeInput.setEnabled(true);

        sendCodeView.setAlpha(1f);
        codeInput.setAlpha(1f);
    }

    public static void showInfoResource(RegistrationByPhoneCodeWindow fragment, int resId) {
        // A resource id of 0 hides the info text instead of looking up a string.
        fragment.showInfo(resId == 0 ? null : fragment.getString(resId));
    }

    public final void showInfo(String text) {
        // INVISIBLE rather than GONE keeps the info text's space in the layout.
        infoView.setVisibility(text == null ? View.INVISIBLE : View.VISIBLE);
        infoView.setText(text);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.window_registration_by_phone_code;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The typed code is saved under the key code, and setupViews puts it back.
        outState.putString("code", codeInput.getText());
        super.onSaveInstanceState(outState);
    }
}
