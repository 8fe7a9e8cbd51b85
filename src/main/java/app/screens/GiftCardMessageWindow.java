/*
 * Asks for a text message as one step of a multi-step gift card flow. The company, login, value,
 * action type and step position come from the arguments. The Next button, the Enter key or the IME
 * Done action calls submitMessage. That call hides the keyboard, locks the input, narrows the
 * action type to one of two known values and, 200 ms later, runs ShowCompanyJsonTask with the
 * message. The typed text survives recreation through the saved state.
 */
package app.screens;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import app.model.ActionBarConfig;
import app.model.Company;
import app.util.DimensionUtils;

import pl.elnezo.tapon.mobile.MainActivity;
import pl.elnezo.tapon.mobile.R;
import pl.elnezo.tapon.mobile.views.actionbar.MyActionBar;
import pl.elnezo.tapon.mobile.views.widgets.StepsTextView;

public class GiftCardMessageWindow extends BaseLocationFragment {

    public EditText messageInput;

    public View nextButton;

    public Company company;
    public String login;
    public double value;
    public String actionType;

    /**
     * Passed to the steps indicator. Both are 0 when no arguments are given.
     */
    public int stepsNumber;
    public int activeStep;

    {
        final ActionBarConfig.Builder builder = new ActionBarConfig.Builder();
        builder.showBackButton = true;
        builder.showTitle = true;
        builder.showSearch = true;
        builder.showMenu = true;
        builder.showLogo = true;
        builder.setDefaultTextStyle();
        builder.setDefaultColors();
        final ActionBarConfig.Style options = builder.style;
        options.type = MyActionBar.LeftButtonAction.BACK;
        options.titleResId = R.string.window_gift_card_message_title;
        layoutFlags = builder.build();
    }

    public TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    @Override
    public void setupViews(View root, Bundle savedInstanceState) {
        messageInput = (EditText) root.findViewById(R.id.messageView);
        nextButton = root.findViewById(R.id.giftCardMessageNextButton);
        final StepsTextView stepsView = (StepsTextView) root.findViewById(R.id.stepsView);

        messageInput.addTextChangedListener(textWatcher);
        // A single-line text field that capitalizes the start of each sentence.
        messageInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);

        final Bundle args = getArguments();
        if (args != null) {
            company = Company.parse(args.getString("jsonCompany"));
            login = args.getString("login");
            value = args.getDouble("value");
            actionType = args.getString("actionType");

            stepsNumber = args.getInt("stepsNumber");
            activeStep = args.getInt("activeStep");
        }

        TextUtils.isEmpty(login);

        // Restores the typed text after recreation; any arguments were already read above.
        if (savedInstanceState != null) {
            messageInput.setText(savedInstanceState.getString("message"));
        }

        stepsView.setNumberOfSteps(stepsNumber);
        stepsView.setActiveStep(activeStep);

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitMessage(GiftCardMessageWindow.this);
            }
        });

        messageInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Either a hardware Enter key event or the IME Done action submits. Returning
                // false leaves the event unconsumed, so the default editor handling still runs.
                if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || actionId == EditorInfo.IME_ACTION_DONE) {
                    submitMessage(GiftCardMessageWindow.this);
                }
                return false;
            }
        });

        // A recreated window always starts with the input enabled, even if it was locked by a
        // submit.
        setInputEnabled(true);
    }

    @Override
    public void bindViews(View root, Bundle savedInstanceState) {

    }

    /**
     * Both views are enabled or disabled together, but only the text field is dimmed, to 0.4
     * alpha.
     */
    public final void setInputEnabled(boolean enabled) {
        messageInput.setEnabled(enabled);
        nextButton.setEnabled(enabled);

        final float alpha = enabled ? 1.0f : 0.4f;

        messageInput.setAlpha(alpha);
    }

    /**
     * Any actionType other than the two known strings becomes null. Example: "transferAction"
     * passes through unchanged, while "gift" or null gives null. The input stays locked once the
     * task is posted.
     */
    public static void submitMessage(final GiftCardMessageWindow screen) {
        final String message = screen.messageInput.getText().toString();
        final MainActivity activity = screen.getMainActivity();

        DimensionUtils.hideKeyboard(activity, screen.messageInput);
        screen.setInputEnabled(false);

        String action = null;

        if ("transferAction".equals(screen.actionType)) {
            action = "transferAction";
        } else if ("payByCardAction".equals(screen.actionType)) {
            action = "payByCardAction";
        }

        // The Handler is bound to the calling (UI) thread's looper, so the task runs on the main
        // thread 200 ms after the keyboard is asked to hide.
        new Handler().postDelayed(new ShowCompanyJsonTask(screen, action, message, activity), 200);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("message", messageInput.getText().toString());

        super.onSaveInstanceState(outState);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.window_gift_card_message;
    }
}
