/*
 * A screen where the user types an email address and asks for an activation link to be sent to it.
 * setupViews wires the send button and the keyboard's Enter or Done action to sendActivationLink.
 * That method checks the text against Android's email pattern. A valid address locks the form,
 * shows the progress bar and posts Authorization/sendActivationLink asynchronously with an
 * ActivationLinkCallback; an invalid one only flags the field. Typing clears the flag and the
 * message through textWatcher. The static helpers enableForm, showFieldError and hideProgressBar
 * undo the locked state. The typed address survives recreation under the "login" key of the saved
 * state.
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

import java.util.regex.Matcher;

import app.json.MapUtils;
import app.model.ActionBarConfig;
import app.net.ApiRequest;
import app.util.DimensionUtils;
import pl.elnezo.tapon.mobile.R;
import pl.elnezo.tapon.mobile.views.actionbar.MyActionBar;
import pl.elnezo.tapon.mobile.views.widgets.HintEditText;

public class ActivationLinkWindow extends BaseLocationFragment {

    public HintEditText loginField;

    public TextView errorInfoView;

    public View progressBar;

    public View sendButton;

    /**
     * The action bar settings are built once, when the window is constructed, and the result is
     * stored in layoutFlags, a field of the base class.
     */
    public ActivationLinkWindow() {
        ActionBarConfig.Builder actionBarBuilder = new ActionBarConfig.Builder();
        actionBarBuilder.showBackButton = true;
        actionBarBuilder.showTitle = true;
        actionBarBuilder.showMenu = true;
        actionBarBuilder.setDefaultTextStyle();
        actionBarBuilder.setDefaultColors();
        actionBarBuilder.style.type = MyActionBar.LeftButtonAction.BACK;
        actionBarBuilder.style.titleResId = R.string.window_send_activation_link_title;
        layoutFlags = actionBarBuilder.build();
    }

    @Override
    public void setupViews(View rootView, Bundle savedStateBundle) {
        errorInfoView = (TextView) rootView.findViewById(R.id.errorInfoView);

        progressBar = rootView.findViewById(R.id.smallProgressBar);
        loginField = (HintEditText) rootView.findViewById(R.id.loginView);
        sendButton = rootView.findViewById(R.id.sendActivationLinkButton);

        // The email variation is OR-ed with TYPE_CLASS_TEXT because an input-type variation only
        // takes effect together with its class.
        loginField.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT);
        // The watcher goes on the inner inputView, so every edit, typed or set in code, clears the
        // error state.
        loginField.inputView.addTextChangedListener(textWatcher);

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendActivationLink(ActivationLinkWindow.this);
            }
        });

        loginField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // && binds tighter than ||, so this fires on a hardware Enter key when the event
                // is non-null, or on the IME Done action whatever the event is.
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER || actionId == EditorInfo.IME_ACTION_DONE) {
                    sendActivationLink(ActivationLinkWindow.this);
                }
                // Returning false leaves the action unconsumed, so the system's default handling
                // for it still runs.
                return false;
            }
        });

        // savedStateBundle is null on first creation. After recreation the saved address is put
        // back, which also fires the text watcher.
        if (savedStateBundle != null) {
            loginField.setText(savedStateBundle.getString("login"));
        }

        hideProgressBar(this);
        hideProgressBar(this);

        // Passing null hides the error view with INVISIBLE, so it keeps its layout space, and
        // gives it empty text.
        showErrorMessage(null);
    }

    public final void showErrorMessage(String message) {
        hideProgressBar(this);
        errorInfoView.setVisibility(message != null ? View.VISIBLE : View.INVISIBLE);
        errorInfoView.setText(message);
    }

    public static void enableForm(ActivationLinkWindow fragment) {
        fragment.loginField.setEnabled(true);
        fragment.loginField.setAlpha(1.0f);
        fragment.sendButton.setEnabled(true);
    }

    public static void showFieldError(ActivationLinkWindow fragment, int errorMessageResourceId) {
        hideProgressBar(fragment);
        // A resource id of 0 means no message. showErrorMessage then gets null and hides the error
        // view; the text watcher uses this to clear errors.
        String message = errorMessageResourceId != 0 ? fragment.getString(errorMessageResourceId) : null;
        fragment.showErrorMessage(message);
    }

    public static void hideProgressBar(ActivationLinkWindow fragment) {
        fragment.progressBar.setVisibility(View.INVISIBLE);
    }

    public static void sendActivationLink(ActivationLinkWindow fragment) {
        String email = fragment.loginField.getText();
        // matches() tests the entire text against the pattern, not just a part of it.
        Matcher matcher = Patterns.EMAIL_ADDRESS.matcher(email);

        if (matcher.matches()) {
            // The form is locked while the request runs: the field is disabled and dimmed to 0.6
            // alpha and the button is disabled. enableForm undoes the field and button part.
            fragment.errorInfoView.setVisibility(View.INVISIBLE);
            fragment.progressBar.setVisibility(View.VISIBLE);
            fragment.loginField.setEnabled(false);
            fragment.loginField.setAlpha(0.6f);
            fragment.sendButton.setEnabled(false);

            // The soft keyboard is closed for the field's inner input view now that input is
            // locked.
            DimensionUtils.hideKeyboard(fragment.getMainActivity(), fragment.loginField.getInputView());

            // The body is a single "email" entry. The window is passed as both arguments of the
            // callback that receives the reply.
            fragment.getMainActivity().requestQueue.executeAsync(new ApiRequest("Authorization/sendActivationLink", MapUtils.singletonMap("email", email), null, null),
                    new ActivationLinkCallback(fragment, fragment));
        } else {
            // An invalid address only flags the field. No request is sent and the form stays
            // enabled.
            fragment.loginField.setError(true);
        }
    }

    public TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) { }
        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            // Any edit clears the field flag and, through showFieldError with 0, hides both the
            // message and the progress bar.
            loginField.setError(false);
            showFieldError(ActivationLinkWindow.this, 0);
        }
        @Override
        public void afterTextChanged(Editable editable) { }
    };

    @Override
    public void bindViews(View rootView, Bundle savedStateBundle) {
    }

    @Override
    public int getLayoutResId() {
        return R.layout.window_send_activation_link;
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        // setupViews reads this value back when the window is recreated.
        bundle.putString("login", loginField.getText());
        super.onSaveInstanceState(bundle);
    }

}
