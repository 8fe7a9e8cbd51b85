/*
 * Lets the user type a gift card amount on the app's own numeric keyboard as one step of a
 * multi-step transfer or pay-by-card flow. The amount lives only as text in valueView. Each key
 * press strips the text back to digits with getAmountDigits and rebuilds it with formatAmount, so
 * the last two digits are always hundredths. onConfirm checks the amount against a range and the
 * company's deposit, then opens the next screen with the amount and the following step number. The
 * keyboard listener set in setupViews is removed in onUserHidden.
 */
package app.screens;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Locale;

import app.model.ActionBarConfig;
import app.model.Company;
import app.model.Currency;
import app.util.DimensionUtils;
import app.util.NumberFormatter;
import app.util.ColorUtils;
import pl.elnezo.tapon.mobile.R;
import pl.elnezo.tapon.mobile.views.actionbar.MyActionBar.LeftButtonAction;
import pl.elnezo.tapon.mobile.views.widgets.HintEditText;
import pl.elnezo.tapon.mobile.views.widgets.NumericKeyboard.OnKeyClickListener;
import pl.elnezo.tapon.mobile.views.widgets.StepsTextView;
import text.StringUtils;

public class GiftCardValueWindow extends BaseLocationFragment {


    public static final int ZERO = 0;

    public GiftCardValueWindow() {
        ActionBarConfig.Style style;
        ActionBarConfig.Builder builder = new ActionBarConfig.Builder();
        builder.showBackButton = true;
        builder.showTitle = true;
        builder.showSearch = true;
        builder.showMenu = true;
        builder.showLogo = true;
        builder.setDefaultTextStyle();
        builder.setDefaultColors();
        style = builder.style;
        style.type = LeftButtonAction.BACK;
        style.titleResId = R.string.window_gift_card_value_transfer_title;
        layoutFlags = builder.build();
    }


    // views
    public ScrollView contentScrollView;
    public HintEditText valueView;

    // data
    public Company company;
    public long shopId;
    public String login;
    public String actionType;
    /**
     * Both step values come from the arguments; the step indicator shows them and onConfirm passes
     * activeStep + 1 to the next screen.
     */
    public int stepsNumber;
    public int activeStep;


    @Override
    public void bindViews(final View view, final Bundle savedInstanceState) {
    }

    @Override
    public void setupViews(final View view, final Bundle savedInstanceState) {

        contentScrollView = (ScrollView) view.findViewById(R.id.contentScrollView);
        valueView = (HintEditText) view.findViewById(R.id.valueView);
        TextView cardValueView = (TextView) view.findViewById(R.id.cardValueView);
        TextView info1View = (TextView) view.findViewById(R.id.info1View);
        TextView info2View = (TextView) view.findViewById(R.id.info2View);
        StepsTextView stepsView = (StepsTextView) view.findViewById(R.id.stepsView);

        // Text editing is disabled, so the field changes only through keyboardListener and the
        // custom keyboard attached here.
        valueView.getInputView().setInputType(InputType.TYPE_CLASS_PHONE);
        valueView.disableTextEditing();
        getMainActivity().keyboard.setOnKeyClickListener(keyboardListener);
        getMainActivity().keyboard.setConfirmVisible(true);
        getMainActivity().attachInputKeyboard(valueView);
        valueView.inputView.addTextChangedListener(valueWatcher);


        Bundle arg = getArguments();
        if(arg != null)
        {
            company = Company.parse(arg.getString("jsonCompany"));
            shopId = arg.getLong("shopId");
            login = arg.getString("login");
            actionType = arg.getString("actionType");
            stepsNumber = arg.getInt("stepsNumber");
            activeStep = arg.getInt("activeStep");
        }

        // Any action type other than "payByCardAction" gets the transfer texts; an unknown type
        // still fails later in onConfirm.
        boolean isPay = false;
        if("transferAction".equals(actionType))
        {
            isPay = false;
            TextUtils.isEmpty(login);
        } else if("payByCardAction".equals(actionType)) {
            isPay = true;
        }

        info1View.setText(R.string.window_gift_card_value_enter_amount);

        info2View.setText(isPay ?
                R.string.window_gift_card_value_pay_info :
                R.string.window_gift_card_value_transfer_info);

        setHeaderText(getString(isPay ?
                R.string.window_gift_card_value_pay_title :
                R.string.window_gift_card_value_transfer_title));

        stepsView.setNumberOfSteps(stepsNumber);
        stepsView.setActiveStep(activeStep);

        // Amount in hundredths, restored from the value onSaveInstanceState stores.
        long value = 0;
        if(savedInstanceState != null)
        {
            value = savedInstanceState.getLong("value");
        }

        cardValueView.setText(NumberFormatter.formatNumber(
                new Currency(company.currency), company.deposit, true));

        // Splits the hundredths for display: 123456 gives whole = 1234 and fraction = 56, so the
        // text is the formatted 1234, then ",56". Locale.ENGLISH keeps the %02d part in ASCII
        // digits.
        long whole = value / 100;
        long fraction = value % 100;

        String text = String.format(Locale.ENGLISH,"%s,%02d",
                DimensionUtils.getNumberFormat().format(whole),fraction);
        valueView.setText(text);
        valueView.setEnabled(true);
        valueView.setAlpha(1f);
    }

    @Override
    public void onUserVisible()
    {
        // Opens the custom keyboard for the value field each time the screen becomes visible.
        getMainActivity().keyboard.show(valueView);
    }

    // detaches the value field from the custom keyboard
    @Override
    public void onUserHidden()
    {
        getMainActivity().dismissKeyboardOrContent();
        valueView.setOnFocusChangeListener(null);
        valueView.setOnClickListener(null);
        valueView.getInputView().setOnClickListener(null);
        getMainActivity().keyboard.setOnKeyClickListener(null);
    }

    @Override
    public void onKeyboardShown(final boolean isPhone)
    {
        super.onKeyboardShown(isPhone);

        // On phones the scroll view gets 200 dp of extra bottom padding while the keyboard is
        // shown.
        if(isPhone) {
            ColorUtils.setBottomPadding(contentScrollView, DimensionUtils.dpToPx(200));
        }
    }

    /**
     * Drops the comma and both plain and non-breaking spaces, since a number format may group with
     * either. For example "1 234,56" becomes "123456".
     */
    public final String getAmountDigits()
    {
        return valueView.getText().replace(",", "").replace(" ", "").replace("\u00A0", "");
    }

    /**
     * Treats the last two digits as hundredths and needs at least two digits. Adding digit 5 to
     * "0,00" gives "0005", so whole "00" becomes "0" and the result is "0,05". Amounts above
     * 1000000000 hundredths return null, and callers then keep the old text.
     */
    public final String formatAmount(String digits)
    {
        String text = digits.substring(0, digits.length() - 2) + "," + digits.substring(digits.length() - 2, digits.length());

        String whole = text.substring(0, text.indexOf(","));
        String fraction = text.substring(text.indexOf(",") + 1, text.length());

        whole = whole.length() > 0 ? whole : "0";
        fraction = fraction.length() > 0 ? fraction : "00";

        // Long.valueOf drops leading zeros, so "007" becomes "7".
        whole = String.valueOf(Long.valueOf(whole));

        long amount = Long.parseLong(whole + fraction);

        String textResult = null;
        if (amount <= 1000000000)
        {
            String intR = whole;
            // Inserts a space every three digits from the right: "1234567" becomes "1234 567" at i
            // = 4, then "1 234 567" at i = 1.
            for (int i = intR.length() - 3; i > 0; i -= 3)
            {
                intR = intR.substring(0, i) + " " + intR.substring(i, intR.length());
            }

            textResult = StringUtils.concat(intR, ",", fraction);
        }

        return textResult;
    }

    public OnKeyClickListener keyboardListener = new OnKeyClickListener()
    {
        @Override
        public void onKeyPressed()
        {

        }

        @Override
        public void onDigit(Character digit) {
            String digits = getAmountDigits();
            String text = formatAmount(digits + digit);

            if (text != null) {
                valueView.setText(text);
            }
        }

        @Override
        public void onBackspace() {
            String digits = getAmountDigits();
            // On "0,00" the digits "000" lose one to give "00", which still formats to "0,00", so
            // formatAmount always gets at least two digits.
            String text = digits.length() > 0 ? digits.substring(0, digits.length() - 1) : digits;
            text = formatAmount(text);

            if (text != null) {
                valueView.setText(text);
            }
        }

        @Override
        public void onConfirm()
        {
            long value;
            try {
                // Text that does not parse counts as 0 and is rejected below.
                value = Long.valueOf(getAmountDigits());
            } catch (Exception e) {
                value = 0;
            }

            boolean error = false;
            // Accepted range is 1 to 999999999 hundredths, and the amount must also not exceed the
            // deposit. For example 12345 becomes 123.45 and fails if company.deposit is 100.
            if(value <= 0 || value >= 1000000000) {
                error = true;
            } else {
                double currentValue = value / 100D;;
                if(currentValue > company.deposit) {
                    error = true;
                }
            }

            if(error) {
                valueView.setError(true);
            } else {
                // The field is locked before navigating and unlocked again only in the
                // unknown-action branch.
                valueView.setEnabled(false);
                valueView.setAlpha(0.4f);

                BaseLocationFragment window;
                if("transferAction".equals(actionType))
                {
                    getMainActivity().keyboard.hide();

                    window = new GiftCardMessageWindow();
                    Bundle args = new Bundle();
                    args.putString("actionType", "transferAction");
                    BundleUtils.putSerializedValue(company, args, "jsonCompany");
                    args.putString("login", login);
                    // The next screen receives the amount in main units, for example 12345 becomes
                    // 123.45.
                    args.putDouble("value", value / 100.0);
                    args.putInt("stepsNumber", stepsNumber);
                    args.putInt("activeStep", activeStep + 1);
                    window.setArguments(args);

                    getMainActivity().showWindow(window, true);
                } else if("payByCardAction".equals(actionType)) {
                    window = new GiftCardPinFragment();
                    Bundle args = new Bundle();
                    args.putString("actionType", "payByCardAction");
                    BundleUtils.putSerializedValue(company, args, "jsonCompany");
                    args.putLong("shopId", shopId);
                    args.putDouble("value", value / 100.0);
                    args.putInt("stepsNumber", stepsNumber);
                    args.putInt("activeStep", activeStep + 1);
                    window.setArguments(args);

                    getMainActivity().showWindow(window, true);
                } else {
                    valueView.setEnabled(true);
                    valueView.setAlpha(1f);
                    getMainActivity().showUnexpectedError();
                }
            }
        }
    };

    public TextWatcher valueWatcher = new TextWatcher()
    {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        // Any text change clears the error mark set by onConfirm.
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            valueView.setError(false);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    public void onSaveInstanceState(final Bundle outState)
    {
        long value;
        try {
            // Stored in hundredths under "value", the key setupViews reads.
            value = Long.valueOf(getAmountDigits());
        } catch (Exception e) {
            value = 0;
        }
        outState.putLong("value", value);
        super.onSaveInstanceState(outState);
    }

    @Override
    public int getLayoutResId()
    {
        return R.layout.window_gift_card_value;
    }

}
