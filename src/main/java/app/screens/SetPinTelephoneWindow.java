/*
 * Phone-number step of a multi-step PIN setup. setupViews shows the current step, fills the phone
 * from saved state or the user profile, and sends the app's numeric keyboard to keyboardListener,
 * which edits the text at the current selection. On confirm the number is checked with
 * Patterns.PHONE and sent with ApiRequests.setTelephone through SetTelephoneCallback.
 * restoreInputState undoes the busy state that onConfirm sets. The title changes to its "change"
 * form when the profile already has a PIN.
 */
package app.screens;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.widget.TextView;

import api.request.ApiRequests;
import app.model.ActionBarConfig;
import app.model.UserProfile;
import app.net.ApiRequest;
import app.util.PhoneInputFilter;
import pl.elnezo.tapon.mobile.R;
import pl.elnezo.tapon.mobile.views.actionbar.MyActionBar;
import pl.elnezo.tapon.mobile.views.widgets.HintEditText;
import pl.elnezo.tapon.mobile.views.widgets.NumericKeyboard;
import pl.elnezo.tapon.mobile.views.widgets.StepsTextView;

public class SetPinTelephoneWindow extends BaseLocationFragment {

    public static final int INITIAL_VALUE = 0;

    /**
     * Both come from the arguments and stay 0 without them; they only configure the StepsTextView.
     */
    public int stepsNumber;
    public int activeStep;
    public HintEditText phoneView;
    public TextView errorInfoView;
    public View smallProgressBar;

    {
        ActionBarConfig.Builder builder = new ActionBarConfig.Builder();
        builder.showBackButton = true;
        builder.showSearch = true;
        builder.showTitle = true;
        builder.showMenu = true;
        builder.showLogo = true;
        builder.setDefaultTextStyle();
        builder.setDefaultColors();
        ActionBarConfig.Style header = builder.style;
        header.type = MyActionBar.LeftButtonAction.BACK;
        header.titleResId = R.string.window_set_pin_telephone_title;
        layoutFlags = builder.build();
    }

    /**
     * Static counterpart to the busy state set in onConfirm: it re-enables the field and removes
     * the spinner, and it leaves the error text as it is.
     */
    public static void restoreInputState(SetPinTelephoneWindow window) {
        window.setInputEnabled(true);
        window.smallProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void setupViews(View view, Bundle savedInstanceState) {
        phoneView = (HintEditText) view.findViewById(R.id.phoneView);
        errorInfoView = (TextView) view.findViewById(R.id.errorInfoView);
        smallProgressBar = view.findViewById(R.id.smallProgressBar);
        StepsTextView stepsView = (StepsTextView) view.findViewById(R.id.stepsView);

        //read arguments
        Bundle arguments = getArguments();
        if (arguments != null) {
            stepsNumber = arguments.getInt("stepsNumber");
            activeStep = arguments.getInt("activeStep");
        }

        //configure active step in StepsTextView
        stepsView.setNumberOfSteps(stepsNumber);
        stepsView.setActiveStep(activeStep);

        //configure input type
        phoneView.getInputView().setInputType(InputType.TYPE_CLASS_PHONE);

        //configure keyboard
        getMainActivity().keyboard.setOnKeyClickListener(keyboardListener);
        // The confirm key is shown because this screen submits only through onConfirm.
        getMainActivity().keyboard.setConfirmVisible(true);
        getMainActivity().attachInputKeyboard(phoneView);

        //filter inputted phones
        phoneView.getInputView().setFilters(new InputFilter[]{new PhoneInputFilter()});

        //attach text change listener
        phoneView.inputView.addTextChangedListener(clearErrorWatcher);

        // The profile may be null; the phone prefill and the title check both allow for that.
        UserProfile profile = getMainActivity().session.getUserProfile();

        // Saved text wins over the profile value, so unsent edits survive recreation.
        if (savedInstanceState != null) {
            //restore view state
            phoneView.setText(savedInstanceState.getString("telephone"));
        } else {
            phoneView.setText(profile != null ? profile.telephone : null);
        }

        //set title
        boolean hasPin = profile != null && profile.hasPin;
        // Without a PIN, the title from titleResId stays.
        if (hasPin) {
            setHeaderText(getString(R.string.window_set_pin_telephone_change_title));
        }

        // Every new view starts idle: input enabled, no spinner, no error text.
        setInputEnabled(true);
        smallProgressBar.setVisibility(View.GONE);
        setErrorInfo(null);
    }

    @Override
    public void bindViews(View view, Bundle savedInstanceState) {
    }

    @Override
    public void onUserVisible() {
        // Focus is requested when the screen becomes visible, not while the views are set up.
        phoneView.requestFocus();
    }

    @Override
    public void releaseViews() {
        // Clears the listeners set in setupViews, so keys pressed later do not touch a released
        // view.
        getMainActivity().dismissKeyboardOrContent();

        //deactivate keyboard
        phoneView.setOnFocusChangeListener(null);
        phoneView.setOnClickListener(null);
        phoneView.getInputView().setOnClickListener(null);
        getMainActivity().keyboard.setOnKeyClickListener(null);
    }

    /**
     * A disabled field is dimmed to 0.4 alpha as a visual cue.
     */
    public final void setInputEnabled(boolean enabled) {
        phoneView.setEnabled(enabled);
        float alpha = enabled ? 1f : 0.4f;
        phoneView.setAlpha(alpha);
    }

    public final void setErrorInfo(String info) {
        // GONE, so a hidden error takes up no space; any non-null text, even an empty one, makes
        // it visible.
        errorInfoView.setVisibility(info == null ? View.GONE : View.VISIBLE);
        errorInfoView.setText(info);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        //save view state
        outState.putString("telephone", phoneView.getText());
        super.onSaveInstanceState(outState);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.window_set_pin_telephone;
    }

    /**
     * The custom keyboard does not type into the EditText, so each handler builds the new text
     * from the current text and selection, then sets it.
     */
    public NumericKeyboard.OnKeyClickListener keyboardListener = new NumericKeyboard.OnKeyClickListener() {
        @Override
        public void onKeyPressed() {
        }

        @Override
        public void onDigit(Character character) {
            // Example: with text "1234" and selection 1 to 3, "23" is removed, giving "14", and
            // the digit goes in at 1, giving "1d4". With a plain cursor only the insert happens.
            // With no selection (start below 0) the text is set again unchanged.
            StringBuilder newPhoneValue = new StringBuilder();
            newPhoneValue.append(phoneView.getText());
            int sStart = phoneView.getInputView().getSelectionStart();
            int sEnd = phoneView.getInputView().getSelectionEnd();
            if (sStart >= 0 && sEnd > sStart) {
                newPhoneValue.delete(sStart, sEnd);
            }
            if (sStart >= 0) {
                newPhoneValue.insert(sStart, character);
            }
            phoneView.setText(newPhoneValue);
            // Keeps the field focused after its text is replaced.
            phoneView.getInputView().requestFocusFromTouch();

        }

        @Override
        public void onConfirm() {
            boolean error = false;
            String newPhone = phoneView.getText();

            // A number that does not match only marks the field as wrong and sends nothing;
            // clearErrorWatcher removes the mark on the next edit.
            if (!Patterns.PHONE.matcher(newPhone).matches()) {
                error = true;
                phoneView.setError(true);
            }

            if (!error) {
                // Keyboard hidden, input locked and spinner shown until restoreInputState reverses
                // them.
                getMainActivity().keyboard.hide();
                setInputEnabled(false);
                errorInfoView.setVisibility(View.GONE);
                smallProgressBar.setVisibility(View.VISIBLE);

                ApiRequest request = ApiRequests.setTelephone(newPhone, false);
                // The window is passed both as owner and as target of the callback.
                getMainActivity().requestQueue.executeAsync(request, new SetTelephoneCallback(SetPinTelephoneWindow.this, SetPinTelephoneWindow.this));
            }
        }

        @Override
        public void onBackspace() {
            // Example: "1234" with the cursor at 2 loses index 1, giving "134". A selection 1 to 3
            // gives "14". A cursor at 0, or empty text, leaves the text unchanged.
            StringBuilder newPhoneValue = new StringBuilder();
            newPhoneValue.append(phoneView.getText());
            if (newPhoneValue.length() > 0) {
                int sStart = phoneView.getInputView().getSelectionStart();
                int sEnd = phoneView.getInputView().getSelectionEnd();
                if (sStart >= 0 && sEnd > sStart) {
                    newPhoneValue.delete(sStart, sEnd);
                } else if (sStart > 0 && sStart <= newPhoneValue.length()) {
                    newPhoneValue.deleteCharAt(sStart - 1);
                }
                phoneView.setText(newPhoneValue);
            }
        }
    };

    /**
     * Any change to the text removes the error mark that onConfirm sets.
     */
    public TextWatcher clearErrorWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            phoneView.setError(false);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

}
