/*
 * Collects a phone number, checks it against Android's Patterns.PHONE and, on a match, opens
 * RegistrationCodeFragment with the number and step arguments; on a mismatch it marks the field
 * with an error. setupViews finds the field and button, so phoneField stays null until it runs,
 * and the watcher, click, editor-action and focus listeners all rely on it. The typed number is
 * saved in onSaveInstanceState under "phoneNumber" and put back into the field by setupViews when
 * a saved state exists.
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

import app.model.ActionBarConfig;
import app.util.DimensionUtils;
import pl.elnezo.tapon.mobile.R;
import pl.elnezo.tapon.mobile.views.actionbar.MyActionBar;
import pl.elnezo.tapon.mobile.views.widgets.HintEditText;

public class CompleteRegistrationWindow2 extends BaseLocationFragment {
    public HintEditText phoneField;

    /**
     * Any edit clears the error flag that submitPhone sets after a failed match, so the error
     * shows only until the user types again.
     */
    public TextWatcher phoneTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            phoneField.setError(false);
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };


    /**
     * Builds the action bar config with a back button on the left, the registration title and the
     * menu shown, and stores the result in the inherited layoutFlags field.
     */
    public CompleteRegistrationWindow2() {
        ActionBarConfig.Builder builder = new ActionBarConfig.Builder();
        builder.showBackButton = true;
        builder.showTitle = true;
        builder.showMenu = true;
        builder.setDefaultColors();
        builder.setDefaultTextStyle();
        ActionBarConfig.Style settings = builder.style;
        settings.type = MyActionBar.LeftButtonAction.BACK;
        settings.titleResId = R.string.window_complete_registration_title;

        layoutFlags = builder.build();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.window_complete_registration;
    }

    @Override
    public void bindViews(View view, Bundle savedInstanceState) {
    }

    @Override
    public void setupViews(View view, Bundle savedInstanceState) {
        phoneField = view.findViewById(R.id.phoneView);
        View submitButton = view.findViewById(R.id.completeRegistrationButton);


        // TYPE_CLASS_PHONE makes the soft keyboard offer a phone-number layout for the inner input
        // view.
        phoneField.getInputView().setInputType(InputType.TYPE_CLASS_PHONE);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CompleteRegistrationWindow2.submitPhone(CompleteRegistrationWindow2.this);
            }
        });
        phoneField.getInputView().setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                // Submits on a hardware Enter key event or on the IME Done action; && binds
                // tighter than ||, so a null event with IME_ACTION_DONE still submits. Returning
                // false reports the action as unhandled, so the TextView's default handling still
                // runs.
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER || actionId == EditorInfo.IME_ACTION_DONE) {
                    CompleteRegistrationWindow2.submitPhone(CompleteRegistrationWindow2.this);
                }
                return false;
            }
        });

        phoneField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // The soft keyboard is hidden each time the field loses focus.
                if (!hasFocus) {
                    DimensionUtils.hideKeyboard(view.getContext(), view);
                }

            }
        });

        phoneField.inputView.addTextChangedListener(phoneTextWatcher);

        // Restores the number saved by onSaveInstanceState; on a first start savedInstanceState is
        // null and the field keeps its layout value.
        if (savedInstanceState != null)
            phoneField.setText(savedInstanceState.getString("phoneNumber"));
    }

    /**
     * Static, so the listeners call it with the window instance. matches() requires the whole text
     * to fit Patterns.PHONE, not just a part of it. On a match the next screen gets stepsNumber 3
     * and currentStep 2, meaning step 2 of a 3-step flow.
     */
    public static void submitPhone(CompleteRegistrationWindow2 window) {
        String phoneNumber = window.phoneField.getText();
        Matcher matcher = Patterns.PHONE.matcher(phoneNumber);

        if (matcher.matches()) {
            // The keyboard is hidden before the next window is shown.
            DimensionUtils.hideKeyboard(window.getMainActivity(), window.phoneField);
            RegistrationCodeFragment fragment = new RegistrationCodeFragment();
            Bundle arguments = new Bundle();
            arguments.putString("phoneNumber", phoneNumber);
            arguments.putInt("stepsNumber", 3);
            arguments.putInt("currentStep", 2);
            fragment.setArguments(arguments);
            window.getMainActivity().showWindow(fragment, true);
        } else {
            window.phoneField.setError(true);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Uses the same "phoneNumber" key that setupViews reads back.
        savedInstanceState.putString("phoneNumber", phoneField.getText());
        super.onSaveInstanceState(savedInstanceState);
    }
}
