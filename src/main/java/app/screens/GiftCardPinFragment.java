/*
 * Collects a four-digit PIN through the app's numeric keyboard and acts on it as soon as the
 * fourth digit is typed. For "transferAction" it submits a deposit transfer, and for
 * "payByCardAction" it validates the PIN for a card payment. setupViews wires the keyboard and the
 * input listener, reads the fragment arguments, and then sets the summary, steps indicator, info
 * texts and title for the action type. Input is disabled and a progress bar shown while a request
 * runs; the callbacks are given this fragment, and enableAndHideProgress restores that state.
 * releaseViews undoes the keyboard wiring done in setupViews.
 */
package app.screens;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.HashMap;

import app.model.Company;
import app.model.Currency;
import app.model.CurrencyDto;
import app.net.ApiRequest;
import app.util.ColorUtils;
import app.util.DimensionUtils;
import app.util.NumberFormatter;
import api.request.ApiRequests;
import pl.elnezo.tapon.mobile.R;
import pl.elnezo.tapon.mobile.views.actionbar.MyActionBar;
import pl.elnezo.tapon.mobile.views.widgets.NumericInput;
import pl.elnezo.tapon.mobile.views.widgets.StepsTextView;
import app.model.ActionBarConfig;

public class GiftCardPinFragment extends BaseLocationFragment {

    /**
     * Marker for "no shop". A transfer sends it when the company's shop cannot be read, and in pay
     * mode it selects empty info text.
     */
    public static final int NO_VALUE = 0;

    public NumericInput numericInput;
    public TextView messageView;
    public TextView errorInfoView;
    public View smallProgressBar;
    public TextView loginView;
    public TextView valueView;
    public ScrollView contentScrollView;
    /**
     * Read from the arguments and used only to pick the pay-mode info text. The transfer request
     * sends the company's first shop instead.
     */
    public long shopId;
    /**
     * Amount shown in the summary, formatted with the company currency, and sent as a string in
     * the transfer request.
     */
    public double value;
    /**
     * Selects the flow: "transferAction", "payByCardAction", or anything else, which shows an
     * unexpected error once the PIN is complete.
     */
    public String actionType;

    /**
     * Step count and active step come from the arguments; the steps indicator is visible only in
     * pay mode.
     */
    public int stepsNumber;
    public int activeStep;

    public Company company;
    public String login;
    public String message;

    public View summaryDetailsView;
    public View detailsView;

    /**
     * Action bar with back button, title, search, menu and logo; the left button acts as back, and
     * the title is the transfer title.
     */
    public GiftCardPinFragment() {
        ActionBarConfig.Builder builder = new ActionBarConfig.Builder();
        builder.showBackButton = true;
        builder.showTitle = true;
        builder.showSearch = true;
        builder.showMenu = true;
        builder.showLogo = true;
        builder.setDefaultTextStyle();
        builder.setDefaultColors();
        builder.style.type = MyActionBar.LeftButtonAction.BACK;
        builder.style.titleResId = R.string.window_gift_card_pin_transfer_title;

        layoutFlags = builder.build();
    }

    /**
     * Views are looked up in setupViews instead.
     */
    @Override
    public void bindViews(View view, Bundle savedInstanceState) {
    }

    @Override
    public void setupViews(View view, Bundle savedInstanceState) {
        contentScrollView = (ScrollView) view.findViewById(R.id.contentScrollView);
        numericInput = (NumericInput) view.findViewById(R.id.numericInputView);
        messageView = (TextView) view.findViewById(R.id.messageView);
        errorInfoView = (TextView) view.findViewById(R.id.errorInfoView);
        smallProgressBar = view.findViewById(R.id.smallProgressBar);
        loginView = (TextView) view.findViewById(R.id.loginView);
        valueView = (TextView) view.findViewById(R.id.valueView);
        messageView = (TextView) view.findViewById(R.id.messageView);
        final StepsTextView stepsView = (StepsTextView) view.findViewById(R.id.stepsView);
        final View summaryContainer = view.findViewById(R.id.summaryContainer);
        TextView info1View = (TextView) view.findViewById(R.id.info1View);
        TextView info2View = (TextView) view.findViewById(R.id.info2View);

        View summaryHeaderView = view.findViewById(R.id.summaryHeaderView);
        summaryDetailsView = view.findViewById(R.id.summaryDetailsView);
        detailsView = view.findViewById(R.id.detailsView);

        // The app keyboard sends key presses to numericInput. Its confirm key is hidden because
        // reaching four digits submits on its own.
        getMainActivity().attachNumericKeyboard(numericInput);
        getMainActivity().keyboard.setOnKeyClickListener(numericInput);
        getMainActivity().keyboard.setConfirmVisible(false);

        numericInput.setOnTextChangeListener(new NumericInput.TextChangeListener() {
            @Override
            public void onTextChanged(String text) {
                // Any edit clears a visible error message and the input's error state.
                if (errorInfoView.getVisibility() == View.VISIBLE) {
                    showError(null);
                }

                numericInput.setError(false);

                // The request fires when the text reaches exactly four characters, for example on
                // the fourth key of "1234".
                if (text.length() == 4) {
                    // This local shopId shadows the field, so a transfer always sends the
                    // company's first shop id. If reading it throws, it stays NO_VALUE (0).
                    long shopId = NO_VALUE;
                    try {
                        shopId = company.firstShopId;
                    } catch (Exception ignored) {
                    }

                    String email = null;
                    // The login is sent as email or telephone according to which Android pattern
                    // it matches. A login matching neither sends neither field.
                    if (login != null && Patterns.EMAIL_ADDRESS.matcher(login).matches()) {
                        email = login;
                    }

                    String telephone = null;
                    if (login != null && Patterns.PHONE.matcher(login).matches()) {
                        telephone = login;
                    }

                    // Reads the input back and rechecks it. Empty or not exactly four characters
                    // marks the input in error and sends nothing.
                    String pin = numericInput.getText();
                    boolean errorPinValidation = TextUtils.isEmpty(pin) || pin.length() != 4;
                    if (errorPinValidation) {
                        numericInput.setError(true);
                    }

                    if (!errorPinValidation) {
                        // Hides the keyboard, locks and dims the input and shows progress before
                        // the async call, so the PIN can't change while it runs.
                        getMainActivity().keyboard.hide();
                        setInputEnabled(false);
                        errorInfoView.setVisibility(View.INVISIBLE);
                        smallProgressBar.setVisibility(View.VISIBLE);

                        if ("transferAction".equals(actionType)) {
                            // The value is sent as String.valueOf(double), so 25 becomes "25.0". A
                            // missing shop is sent as "0".
                            HashMap<String, String> params = new HashMap<>();
                            params.put("shopId", String.valueOf(shopId));
                            params.put("value", String.valueOf(value));
                            params.put("pin", pin);
                            // The optional comment, email and telephone are only added when
                            // non-empty.
                            if (!TextUtils.isEmpty(message)) {
                                params.put("comment", message);
                            }
                            if (!TextUtils.isEmpty(email)) {
                                params.put("email", email);
                            }
                            if (!TextUtils.isEmpty(telephone)) {
                                params.put("telephone", telephone);
                            }
                            getMainActivity().requestQueue.executeAsync(
                                    new ApiRequest("Account/Deposit/Transfer/make", params, null, null),
                                    new TransferCashCallback(GiftCardPinFragment.this, GiftCardPinFragment.this)
                            );
                        } else if ("payByCardAction".equals(actionType)) {
                            // Pay mode validates the PIN on the server, and PinPaymentCallback
                            // receives the PIN along with the fragment.
                            getMainActivity().requestQueue.executeAsync(ApiRequests.isValidPin(pin),
                                    new PinPaymentCallback(GiftCardPinFragment.this, GiftCardPinFragment.this, pin)
                            );
                        } else {
                            // Unknown action: input is re-enabled and progress hidden at once,
                            // since no request will finish to do it.
                            enableAndHideProgress(GiftCardPinFragment.this);
                            getMainActivity().showUnexpectedError();
                        }
                    }
                }
            }
        });

        // Missing numeric arguments read as 0, so an absent shopId equals NO_VALUE. The company is
        // parsed from the "jsonCompany" string.
        Bundle arguments = getArguments();
        if (arguments != null) {
            company = Company.parse(arguments.getString("jsonCompany"));
            shopId = arguments.getLong("shopId");
            login = arguments.getString("login");
            value = arguments.getDouble("value");
            message = arguments.getString("message");
            actionType = arguments.getString("actionType");
            stepsNumber = arguments.getInt("stepsNumber");
            activeStep = arguments.getInt("activeStep");
        }

        String title = null;

        if ("transferAction".equals(actionType)) {
            if (TextUtils.isEmpty(login)) {

            }
        }

        // The header toggles between the summary details and the main details; one of the two is
        // always visible, and setupViews starts with the main details.
        summaryHeaderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (summaryDetailsView.getVisibility() == View.VISIBLE) {
                    summaryDetailsView.setVisibility(View.GONE);
                    detailsView.setVisibility(View.VISIBLE);
                } else {
                    summaryDetailsView.setVisibility(View.VISIBLE);
                    detailsView.setVisibility(View.GONE);
                }
            }
        });

        // Transfer mode shows the summary (recipient, amount, comment) and hides the steps
        // indicator.
        if ("transferAction".equals(actionType)) {
            summaryContainer.setVisibility(View.VISIBLE);
            stepsView.setNumberOfSteps(stepsNumber);
            stepsView.setActiveStep(activeStep);
            stepsView.setVisibility(View.GONE);

            info1View.setText(R.string.window_gift_card_pin_transfer_enter_pin);
            info2View.setText(R.string.window_gift_card_pin_transfer_info);

            title = getString(R.string.window_gift_card_pin_transfer_title);
        } else if ("payByCardAction".equals(actionType)) {
            // Pay mode hides the summary and shows the steps indicator.
            summaryContainer.setVisibility(View.GONE);
            stepsView.setActiveStep(activeStep);
            stepsView.setNumberOfSteps(stepsNumber);
            stepsView.setVisibility(View.VISIBLE);

            long shopId = this.shopId;

            info1View.setText(R.string.window_gift_card_pin_pay_enter_pin);
            // With no shop, the second info line is empty; with one, it shows the shop-exists
            // text.
            if (shopId == NO_VALUE) {
                info2View.setText(null);
            } else {
                info2View.setText(R.string.window_gift_card_pin_pay_shop_exist_info);
            }

            title = getString(R.string.window_gift_card_pin_pay_title);
        } else {
            summaryContainer.setVisibility(View.GONE);
            stepsView.setActiveStep(activeStep);
            stepsView.setNumberOfSteps(stepsNumber);
            stepsView.setVisibility(View.GONE);
            info1View.setText(null);
            info2View.setText(null);

            title = getString(R.string.window_gift_card_pin_transfer_title);
        }

        // Starting state: input enabled, no progress, no error, main details expanded.
        setHeaderText(title);
        setInputEnabled(true);
        smallProgressBar.setVisibility(View.INVISIBLE);
        showError(null);
        summaryDetailsView.setVisibility(View.GONE);
        detailsView.setVisibility(View.VISIBLE);

        double value = this.value;
        String login = this.login;
        String message = this.message;

        // company is dereferenced here, so this method needs the "jsonCompany" argument to parse
        // to a company.
        CurrencyDto currencyDto = company.currency;
        Currency currency = new Currency(currencyDto);
        CharSequence valueText = NumberFormatter.formatNumber(currency, value, false);

        loginView.setText(login);
        valueView.setText(valueText);
        // An empty or missing comment is shown as "-".
        messageView.setText(TextUtils.isEmpty(message) ? "-" : message);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.window_gift_card_pin;
    }

    @Override
    public void onKeyboardShown(boolean value) {
        super.onKeyboardShown(value);
        if (value) {
            ColorUtils.setBottomPadding(contentScrollView, DimensionUtils.dpToPx(200));
        }
    }

    @Override
    public void onUserVisible() {
        // numericInput is null until setupViews has run.
        if (numericInput != null) {
            numericInput.requestFocus();
        }
    }

    @Override
    public void releaseViews() {
        getMainActivity().dismissKeyboardOrContent();
        getMainActivity().detachNumericKeyboard(numericInput);
        getMainActivity().keyboard.setOnKeyClickListener(null);
    }

    /**
     * A null text hides the message and clears it; INVISIBLE keeps its layout space, so the screen
     * doesn't shift.
     */
    public final void showError(String text) {
        errorInfoView.setVisibility(text == null ? View.INVISIBLE : View.VISIBLE);
        errorInfoView.setText(text);
    }

    /**
     * Re-enables the input and hides the progress bar, reversing the locked state set before a
     * request.
     */
    public static void enableAndHideProgress(GiftCardPinFragment fragment) {
        fragment.setInputEnabled(true);
        fragment.smallProgressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Disabled input is dimmed to 40% opacity; enabled is fully opaque.
     */
    public final void setInputEnabled(boolean value) {
        numericInput.setEnabled(value);
        float alpha = value ? 1f : 0.4f;
        numericInput.setAlpha(alpha);
    }
}
