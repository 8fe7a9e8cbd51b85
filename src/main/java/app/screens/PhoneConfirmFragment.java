/*
 * Screen where the user enters and confirms a phone number. The field is prefilled from the
 * currentUserPhone argument or, after recreation, from the saved text. The confirm button, the
 * small next button and the keyboard's enter or done action all call submitPhone. submitPhone
 * validates the number against the platform phone pattern, locks the inputs, shows the small
 * progress and sends the number with a flag telling whether it differs from the current one. The
 * reply goes to PhoneNumberSaveCallback, and hideSmallProgress unlocks the form. Keyboard show and
 * hide callbacks resize a spacer view and toggle the small next button.
 */
package app.screens;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import api.request.ApiRequests;
import app.model.ActionBarConfig;
import app.net.ApiClient;
import app.net.ApiRequest;
import androidx.transition.TransitionManager;
import app.util.ColorUtils;
import app.util.DimensionUtils;
import pl.elnezo.tapon.mobile.R;
import pl.elnezo.tapon.mobile.views.actionbar.MyActionBar;
import pl.elnezo.tapon.mobile.views.widgets.HintEditText;

public class PhoneConfirmFragment extends BaseLocationFragment {
    public static final int DEFAULT_FLAG = 0;

    public HintEditText phoneInput;
    public ScrollView scrollView;
    public View confirmButton;
    public TextView errorInfo;
    public View smallProgress;
    public ImageView smallNextButton;
    public View keyboardPadding;
    /**
     * The phone passed in the arguments. submitPhone compares it with the entered text to set the
     * changed flag.
     */
    public String currentPhone;

    public String companyName;

    {
        ActionBarConfig.Builder builder = new ActionBarConfig.Builder();
        builder.showBackButton = true;
        builder.showTitle = true;
        builder.showSearch = true;
        builder.showMenu = true;
        builder.showLogo = true;
        builder.setDefaultTextStyle();
        builder.setDefaultColors();
        builder.style.type = MyActionBar.LeftButtonAction.BACK;
        builder.style.titleResId = R.string.window_confirm_telephone_title;
        layoutFlags = builder.build();
    }

    /**
     * A number that fails Patterns.PHONE only marks the input as in error. Nothing is sent and the
     * inputs stay enabled.
     */
    public static void submitPhone(final PhoneConfirmFragment fragment) {
        String phone = fragment.phoneInput.getText();

        boolean invalid = false;
        if (!Patterns.PHONE.matcher(phone).matches()) {
            fragment.phoneInput.setError(true);
            invalid = true;
        }

        if (!invalid) {
            DimensionUtils.hideKeyboard(fragment.getMainActivity(), fragment.phoneInput.getInputView());
            fragment.setInputsEnabled(false);
            fragment.errorInfo.setVisibility(View.INVISIBLE);
            fragment.smallProgress.setVisibility(View.VISIBLE);
            // changed is true when there is no current phone or the text differs. For example, a
            // current 123456789 with 123456789 entered gives false, and any other entry gives
            // true.
            boolean changed = TextUtils.isEmpty(fragment.currentPhone) || !fragment.currentPhone.equals(phone);

            ApiClient apiClient = fragment.getMainActivity().requestQueue;
            ApiRequest request = ApiRequests.setTelephone(phone, changed);
            apiClient.executeAsync(request, new PhoneNumberSaveCallback(fragment, fragment));
        }
    }

    /**
     * Undoes the locking submitPhone does before sending. The error text is left as it is.
     */
    public static void hideSmallProgress(PhoneConfirmFragment fragment) {
        fragment.setInputsEnabled(true);
        fragment.smallProgress.setVisibility(View.INVISIBLE);
    }

    public PhoneConfirmFragment() {
    }

    @Override
    public void onKeyboardHidden(boolean refreshNow) {
        super.onKeyboardHidden(refreshNow);
        if (keyboardPadding != null) {
            // onKeyboardHidden collapses the spacer and hides the small next button;
            // onKeyboardShown does the reverse.
            keyboardPadding.getLayoutParams().height = 0;
            keyboardPadding.requestLayout();
        }
        if (smallNextButton != null) {
            if (smallNextButton.getParent() instanceof ViewGroup) {
                // The parent animates the visibility change below.
                TransitionManager.beginDelayedTransition((ViewGroup) smallNextButton.getParent(), null);
            }
            smallNextButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onKeyboardShown(boolean refreshNow) {
        super.onKeyboardShown(refreshNow);
        if (keyboardPadding != null) {
            // The spacer is set to 200 dp only when its height differs, so repeated shown events
            // trigger no new layout or scroll.
            int desiredKeyboardHeight = DimensionUtils.dpToPx(200);
            if (keyboardPadding.getLayoutParams().height != desiredKeyboardHeight) {
                keyboardPadding.getLayoutParams().height = desiredKeyboardHeight;
                keyboardPadding.requestLayout();

                // Posted so the scroll runs after the layout pass that applies the new height,
                // which brings the input into the visible display area.
                scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (phoneInput != null && scrollView != null) {
                            EditText inputView = phoneInput.getInputView();
                            ColorUtils.scrollToView(getVisibleDisplayRect(), scrollView, inputView);
                        }
                    }
                });
            }
        }
        if (smallNextButton != null) {
            if (smallNextButton.getParent() instanceof ViewGroup) {
                TransitionManager.beginDelayedTransition((ViewGroup) smallNextButton.getParent(), null);
            }
            smallNextButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setupViews(View rootView, Bundle savedInstanceState) {
        scrollView = rootView.findViewById(R.id.contentScrollView);
        phoneInput = rootView.findViewById(R.id.confirmTelephoneInput);
        confirmButton = rootView.findViewById(R.id.confirmTelephoneButton);
        errorInfo = rootView.findViewById(R.id.errorInfoView);
        smallProgress = rootView.findViewById(R.id.smallProgressBar);
        smallNextButton = rootView.findViewById(R.id.confirmTelephoneSmallNextButton);
        keyboardPadding = rootView.findViewById(R.id.keyboardPaddingView);

        phoneInput.setInputType(InputType.TYPE_CLASS_PHONE);

        Bundle args = getArguments();
        if (args != null) {
            currentPhone = args.getString("currentUserPhone");
            companyName = args.getString("company");
        }

        // After recreation the saved text wins over the argument, keeping what the user had typed.
        String defaultPhone = savedInstanceState != null ? savedInstanceState.getString("phone") : this.currentPhone;

        phoneInput.setText(defaultPhone);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                submitPhone(PhoneConfirmFragment.this);
            }
        });
        smallNextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                submitPhone(PhoneConfirmFragment.this);
            }
        });
        phoneInput.inputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Any edit clears both the error text and the input's error mark.
                setError(null);
                phoneInput.setError(false);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        phoneInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Either an enter key event or the done action submits. Returning false leaves the
                // event unconsumed for default handling.
                if (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER
                        || actionId == EditorInfo.IME_ACTION_DONE) {
                    submitPhone(PhoneConfirmFragment.this);
                }
                return false;
            }
        });

        smallProgress.setVisibility(View.INVISIBLE);
        setError(null);
        // The small next button starts hidden; onKeyboardShown is what shows it.
        smallNextButton.setVisibility(View.GONE);
    }

    @Override
    public void bindViews(View rootView, Bundle savedInstanceState) {
    }

    @Override
    public int getLayoutResId() {
        return R.layout.window_confirm_telephone_for_pesel;
    }

    @Override
    public void onUserVisible() {
        // Focus and the keyboard come up only for an empty field. A prefilled number is shown
        // without the keyboard.
        if (TextUtils.isEmpty(phoneInput.getText())) {
            phoneInput.getInputView().requestFocus();
            DimensionUtils.showKeyboard(getMainActivity(), phoneInput.getInputView());
        }
    }

    public final void setInputsEnabled(boolean enabled) {
        phoneInput.setEnabled(enabled);
        confirmButton.setEnabled(enabled);
        smallNextButton.setEnabled(enabled);
        // Only the phone input is dimmed, to 0.4 alpha, while disabled. The buttons just change
        // their enabled state.
        float alpha = enabled ? 1f : 0.4f;
        phoneInput.setAlpha(alpha);
    }

    public final void setError(String error) {
        // A null error uses INVISIBLE rather than GONE, so the view keeps its space and the form
        // does not shift.
        errorInfo.setVisibility(error == null ? View.INVISIBLE : View.VISIBLE);
        errorInfo.setText(error);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the current text under the key setupViews reads back.
        outState.putString("phone", phoneInput.getText());
        super.onSaveInstanceState(outState);
    }
}
