/*
 * Lets the user change the email address and phone number of the signed-in account. setupViews
 * loads the profile from the session and makes only unconfirmed fields editable. It also installs
 * text watchers and click and focus listeners. The confirm and save buttons check input against
 * Android's Patterns, then disable the form, show progress and queue a request whose callback is
 * given this fragment. restoreAfterRequest and showError restore the form afterwards. When a field
 * is tapped before the keyboard is open, scrolling to it waits in pendingFocusView until
 * onKeyboardShown pads the scroll content and runs the scroll.
 */
package app.screens;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ScrollView;
import android.widget.TextView;

import api.request.ApiRequests;
import app.model.ActionBarConfig;
import app.model.UserProfile;
import app.net.ApiRequest;
import app.util.ColorUtils;
import app.util.DimensionUtils;
import pl.elnezo.tapon.mobile.R;
import pl.elnezo.tapon.mobile.views.actionbar.MyActionBar;
import pl.elnezo.tapon.mobile.views.widgets.HintEditText;

public class EditLoginDataWindow extends BaseLocationFragment {

    public static final int DEFAULT_VALUE = 0;
    public ScrollView scrollView;
    public HintEditText emailInput;
    public HintEditText phoneInput;
    public View emailConfirmButton;
    public View emailNotConfirmedContainer;
    public View phoneConfirmButton;
    public View phoneNotConfirmedContainer;
    public View saveButton;
    public TextView errorInfoView;
    public View progressBar;
    public View phoneErrorView;
    public View keyboardPaddingView;

    /**
     * The profile as read in setupViews, which the watchers compare typed text against. If it is
     * null, both fields end up locked.
     */
    public UserProfile account;
    /**
     * Set by scrollToOrDefer while the keyboard is closed; the delayed runnable in onKeyboardShown
     * uses it and then clears it.
     */
    public android.view.View pendingFocusView = null;

    /**
     * True only when a profile exists and its email is not confirmed. setupViews and
     * setFormEnabled use it to decide whether the email field may be enabled.
     */
    public boolean emailEditable;
    public boolean phoneEditable;


    public TextWatcher emailWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // With no account the text is compared against "", but empty text is already excluded,
            // so the container stays hidden.
            if (s.length() != 0 && s.toString().equals(account != null ? account.email : "")) {
                if (emailNotConfirmedContainer.getVisibility() == View.GONE) {
                    emailNotConfirmedContainer.setVisibility(View.VISIBLE);
                }

            } else {
                emailNotConfirmedContainer.setVisibility(View.GONE);

            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
    /**
     * Uses the same rule for the phone number. Every change also hides the phone error view;
     * INVISIBLE keeps its layout space.
     */
    public TextWatcher phoneWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.length() == 0) {
                phoneNotConfirmedContainer.setVisibility(View.GONE);
            } else if (s.toString().equals(account != null ? account.telephone : "")) {
                if (phoneNotConfirmedContainer.getVisibility() == View.GONE) {
                    phoneNotConfirmedContainer.setVisibility(View.VISIBLE);
                }
            } else {
                phoneNotConfirmedContainer.setVisibility(View.GONE);
            }
            phoneErrorView.setVisibility(View.INVISIBLE);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }
            ;

    /**
     * The action bar config is built here, before any view exists. The title string resource goes
     * into style.titleResId.
     */
    public EditLoginDataWindow() {
        ActionBarConfig.Builder b = new ActionBarConfig.Builder();
        b.showBackButton = true;
        b.showTitle = true;
        b.showSearch = true;
        b.showMenu = true;
        b.showLogo = true;
        b.setDefaultTextStyle();
        b.setDefaultColors();
        b.style.type = MyActionBar.LeftButtonAction.BACK;
        b.style.titleResId = R.string.window_edit_login_data_title;
        layoutFlags = b.build();

    }

    @Override
    public int getLayoutResId() {
        return R.layout.window_edit_login_data;
    }


    @Override
    public void setupViews(View view, Bundle savedInstanceState) {
        scrollView = (ScrollView) view.findViewById(R.id.contentScrollView);
        emailInput = (HintEditText) view.findViewById(R.id.emailView);
        phoneInput = (HintEditText) view.findViewById(R.id.phoneView);
        emailConfirmButton = view.findViewById(R.id.editEmailConfirmView);
        phoneConfirmButton = view.findViewById(R.id.editPhoneConfirmView);
        emailNotConfirmedContainer = view.findViewById(R.id.editEmailNotConfirmedContainer);
        phoneNotConfirmedContainer = view.findViewById(R.id.editPhoneNotConfirmedContainer);
        errorInfoView = (TextView) view.findViewById(R.id.errorInfoView);
        progressBar = view.findViewById(R.id.smallProgressBar);
        saveButton = view.findViewById(R.id.editLoginDataSaveButton);
        phoneErrorView = view.findViewById(R.id.editPhoneErrorView);
        keyboardPaddingView = view.findViewById(R.id.keyboardPaddingView);

        // The email variation flag only takes effect combined with the text class.
        emailInput.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT);
        phoneInput.setInputType(InputType.TYPE_CLASS_PHONE);
        emailInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        phoneInput.setImeOptions(EditorInfo.IME_ACTION_DONE);

        // A tap on a field that already has focus causes no focus change, so the click listeners
        // cover that case.
        emailInput.getInputView().setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                scrollToOrDefer(EditLoginDataWindow.this, emailInput.getInputView());
            }
        });
        phoneInput.getInputView().setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                scrollToOrDefer(EditLoginDataWindow.this, phoneInput.getInputView());
            }
        });
        emailInput.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(android.view.View v, boolean hasFocus) {
                if (hasFocus) scrollToOrDefer(EditLoginDataWindow.this, emailInput.getInputView());
            }
        });
        phoneInput.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(android.view.View v, boolean hasFocus) {
                if (hasFocus) scrollToOrDefer(EditLoginDataWindow.this, phoneInput.getInputView());
            }
        });

        account = getMainActivity().session.getUserProfile();
        emailInput.setText(account != null ? account.email : "");
        phoneInput.setText(account != null ? account.telephone : "");

        // A null profile makes both flags false, which locks both fields and dims the save button
        // below.
        emailEditable = account != null && !account.hasConfirmedEmail;
        phoneEditable = account != null && !account.hasConfirmedTelephone;
        if (!emailEditable) {
            emailInput.setEnabled(false);
            emailInput.disableTextEditing();
            emailNotConfirmedContainer.setVisibility(View.GONE);
        } else {
            emailInput.setEnabled(true);
            // An editable field that starts out filled holds the stored value, so the container
            // starts visible. This matches what the watcher would show.
            if (TextUtils.isEmpty(emailInput.getText())) {
                emailNotConfirmedContainer.setVisibility(View.GONE);
            } else {
                emailNotConfirmedContainer.setVisibility(View.VISIBLE);
            }
        }
        if (!phoneEditable) {
            phoneInput.setEnabled(false);
            phoneInput.disableTextEditing();
            phoneNotConfirmedContainer.setVisibility(View.GONE);
        } else {
            phoneInput.setEnabled(true);
            if (TextUtils.isEmpty(phoneInput.getText())) {
                phoneNotConfirmedContainer.setVisibility(View.GONE);
            } else {
                phoneNotConfirmedContainer.setVisibility(View.VISIBLE);
            }
        }

        // Watchers are attached after the initial setText calls, so filling the fields does not
        // run them; the visibility has already been set explicitly above.
        emailInput.inputView.addTextChangedListener(emailWatcher);
        phoneInput.inputView.addTextChangedListener(phoneWatcher);

        emailConfirmButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = emailInput.getText();
                // The whole text must match the pattern; an empty field fails, so pressing confirm
                // on it only flags the error.
                boolean emailError = !Patterns.EMAIL_ADDRESS.matcher(email).matches();
                if (emailError) {
                    emailInput.setError(true);
                }
                if (!emailError) {
                    DimensionUtils.hideKeyboard(getMainActivity(), emailInput.getInputView());
                    // The form is disabled and progress is shown before the request, so confirm
                    // cannot be sent twice; restoreAfterRequest reverses this.
                    setFormEnabled(false);
                    showProgress();

                    getMainActivity().requestQueue.executeAsync(
                            ApiRequests.setEmail(email), new LoginDataCallback(EditLoginDataWindow.this, EditLoginDataWindow.this)
                    );

                }
            }
        });
        phoneConfirmButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = phoneInput.getText();
                boolean phoneError = !Patterns.PHONE.matcher(phone).matches();
                if (phoneError) {
                    phoneInput.setError(true);
                }
                if (!phoneError) {
                    DimensionUtils.hideKeyboard(getMainActivity(), phoneInput.getInputView());
                    setFormEnabled(false);
                    showProgress();

                    // The phone number is also passed to the callback.
                    getMainActivity().requestQueue.executeAsync(
                            ApiRequests.setTelephone(phone, true), new VerificationCallback(EditLoginDataWindow.this, EditLoginDataWindow.this, phone)
                    );

                }
            }
        });


        saveButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The profile is read from the session again rather than from account, so a
                // confirmation recorded after setupViews is taken into account.
                String email = emailInput.getText();
                String phone = phoneInput.getText();
                boolean emailValid = Patterns.EMAIL_ADDRESS.matcher(email).matches();
                boolean phoneValid = Patterns.PHONE.matcher(phone).matches();
                UserProfile profile = getMainActivity().session.getUserProfile();
                boolean emailConfirmed = profile != null && profile.hasConfirmedEmail;
                boolean phoneConfirmed = profile != null && profile.hasConfirmedTelephone;
                boolean error = false;
                // Only an unconfirmed field with non-empty text can fail here; an empty field is
                // allowed and leads to an unset request below.
                if (!emailConfirmed && !emailValid && !TextUtils.isEmpty(email)) {
                    // show error
                    emailInput.setError(true);
                    error = true;
                }
                if (!phoneConfirmed && !phoneValid && !TextUtils.isEmpty(phone)) {
                    // show error
                    phoneInput.setError(true);
                    error = true;
                }
                if (!error) {
                    DimensionUtils.hideKeyboard(getMainActivity(), phoneInput.getInputView());
                    setFormEnabled(false);
                    showProgress();
                    if (!emailConfirmed) {
                        // check and set email
                        if (!TextUtils.isEmpty(email)) {
                            getMainActivity().requestQueue.executeAsync(ApiRequests.setEmail(email),
                                    new LoginDataCallback(EditLoginDataWindow.this, EditLoginDataWindow.this));

                        } else {
                            // An empty unconfirmed email is sent as an unset request with no
                            // parameters.
                            getMainActivity().requestQueue.executeAsync(new ApiRequest("Account/unsetEmail", null, null, null),
                                    new ErrorCallback(EditLoginDataWindow.this, EditLoginDataWindow.this));
                        }
                    } else {
                        if (!phoneConfirmed) {
                            // check and set phone
                            if (!TextUtils.isEmpty(phone)) {
                                getMainActivity().requestQueue.executeAsync(
                                        ApiRequests.setTelephone(phone, true), new VerificationCallback(EditLoginDataWindow.this, EditLoginDataWindow.this, phone)
                                );

                            } else {
                                getMainActivity().requestQueue.executeAsync(new ApiRequest("Account/unsetTelephone", null, null, null),
                                        new ErrorCallback(EditLoginDataWindow.this, EditLoginDataWindow.this));
                            }
                        } else {
                            // both already confirmed - nothing to send
                            getMainActivity().popWindow();
                        }
                    }
                }
            }
        });

        // When neither field is editable, the save button is disabled and drawn at 40% opacity.
        if (emailEditable || phoneEditable) {
            saveButton.setEnabled(true);
            saveButton.setAlpha(1.0f);
        } else {
            saveButton.setEnabled(false);
            saveButton.setAlpha(0.4f);
        }
        // Every setupViews run starts with the form enabled, progress hidden and no error shown.
        setFormEnabled(true);
        progressBar.setVisibility(View.INVISIBLE);
        showError(null);
    }

    @Override
    public void bindViews(View view, Bundle savedInstanceState) {
    }

    @Override
    public void onKeyboardHidden(boolean kbOpened) {
        super.onKeyboardHidden(kbOpened);
        if (keyboardPaddingView != null) {
            // Collapses the extra bottom space once the keyboard closes.
            keyboardPaddingView.getLayoutParams().height = 0;
            keyboardPaddingView.requestLayout();
        }
    }

    @Override
    public void onKeyboardShown(boolean kbOpened) {
        super.onKeyboardShown(kbOpened);
        if (keyboardPaddingView != null) {
            // Adds 200 dp of space under the fields so the scroll view can move a low field above
            // the keyboard. A layout pass is requested only when the height actually changes.
            int kbH = DimensionUtils.dpToPx(200);
            if (keyboardPaddingView.getLayoutParams().height != kbH) {
                keyboardPaddingView.getLayoutParams().height = kbH;
                keyboardPaddingView.requestLayout();
            }
            // Scroll to a field whose scrolling was deferred until the keyboard opened.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (pendingFocusView != null) {
                        ColorUtils.scrollToView(getVisibleDisplayRect(), scrollView, pendingFocusView);
                        pendingFocusView = null;
                    }
                }
            }, 100L);

        }
    }

    @Override
    public void releaseViews() {
        // The check covers views that setupViews never assigned.
        if (phoneInput != null) {
            DimensionUtils.hideKeyboard(getMainActivity(), phoneInput.getInputView());
        }
    }

    /**
     * A missing activity counts as a closed keyboard. Each deferral overwrites the previous
     * target, so only the field tapped last is scrolled to.
     */
    public static void scrollToOrDefer(EditLoginDataWindow frag, android.view.View target) {
        boolean kbOpened = frag.getMainActivity() != null && frag.getMainActivity().isKeyboardShown();
        if (kbOpened) {
            ColorUtils.scrollToView(frag.getVisibleDisplayRect(), frag.scrollView, target);
        } else {
            // Keyboard not open yet — defer until it opens
            frag.pendingFocusView = target;
        }
    }

    /**
     * Only undoes setFormEnabled(false) and the progress bar; the error view is left to showError.
     */
    public static void restoreAfterRequest(EditLoginDataWindow fragment) {
        fragment.setFormEnabled(true);
        fragment.progressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Both confirm buttons are toggled even for a locked field. The save button changes only if
     * some field is editable, and an input changes only if its field is editable, so locked fields
     * are never enabled again.
     */
    public final void setFormEnabled(boolean value) {
        emailConfirmButton.setEnabled(value);
        phoneConfirmButton.setEnabled(value);
        float alpha = value ? 1.0f : 0.4f;
        emailConfirmButton.setAlpha(alpha);
        phoneConfirmButton.setAlpha(alpha);
        if (emailEditable || phoneEditable) {

            saveButton.setEnabled(value);

        }
        if (emailEditable) {
            emailInput.setEnabled(value);
            emailInput.setAlpha(alpha);
        }
        if (phoneEditable) {
            phoneInput.setEnabled(value);
            phoneInput.setAlpha(alpha);
        }
    }

    public final void showError(String text) {
        // A null text hides the view and clears its text; any other value shows it.
        errorInfoView.setVisibility(text == null ? View.GONE : View.VISIBLE);
        errorInfoView.setText(text);
    }

    public final void showProgress() {
        // The error is hidden while progress shows, so the two never appear together.
        errorInfoView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

}
