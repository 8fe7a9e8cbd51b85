/*
 * Lets the user enter a four-digit PIN to receive a prize, using the app's numeric keyboard
 * attached to pinInput. On the fourth digit the input and QR button are disabled, progress is
 * shown and the PIN is sent with isValidPin to PrizePinCheckCallback; the static hideProgress and
 * enableInput let that callback restore the screen. The arguments supply the company, prize, shop
 * id and step indicator values read in bindViews. The QR button opens QrCodeFragment for the
 * prize's QR URL, and releaseViews detaches the keyboard attached in bindViews.
 */
package app.screens;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import api.request.ApiRequests;
import app.model.ActionBarConfig;
import app.model.Company;
import app.model.Prize;
import app.util.DimensionUtils;
import app.util.ColorUtils;
import pl.elnezo.tapon.mobile.R;
import pl.elnezo.tapon.mobile.views.actionbar.MyActionBar;
import pl.elnezo.tapon.mobile.views.widgets.NumericInput;
import pl.elnezo.tapon.mobile.views.widgets.StepsTextView;

public class PinFragment extends BaseLocationFragment {

    public static final int NO_STEP = 0;

    public ScrollView scrollView;
    public NumericInput pinInput;
    public TextView errorInfoView;
    public View progressView;
    public View qrButton;
    public Company company;
    public Prize prize;
    /**
     * 0 when the argument is missing, since Bundle.getLong defaults to 0; that value clears the
     * second info line.
     */
    public long shopId;
    public int stepsNumber;
    public int activeStep;

    /**
     * Constructor
     */
    public PinFragment() {
        ActionBarConfig.Builder builder = new ActionBarConfig.Builder();
        builder.showBackButton = true;
        builder.showTitle = true;
        builder.showMenu = true;
        builder.showSearch = true;
        builder.showLogo = true;
        builder.setDefaultTextStyle();
        builder.setDefaultColors();
        builder.style.type = MyActionBar.LeftButtonAction.BACK;
        builder.style.titleResId = R.string.window_receive_prize_pin_title;
        layoutFlags = builder.build();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.window_receive_prize_pin;
    }

    @Override
    public void bindViews(View view, Bundle savedInstanceState) {
        scrollView = view.findViewById(R.id.contentScrollView);
        pinInput = view.findViewById(R.id.numericInputView);
        errorInfoView = view.findViewById(R.id.errorInfoView);
        progressView = view.findViewById(R.id.smallProgressBar);
        qrButton = view.findViewById(R.id.prizeQrCodeButton);

        StepsTextView stepsView = view.findViewById(R.id.stepsView);
        TextView info1View = view.findViewById(R.id.info1View);
        TextView info2View = view.findViewById(R.id.info2View);
        // setup numeric keyboard
        getMainActivity().attachNumericKeyboard(pinInput);
        // The keyboard sends its key presses to pinInput; releaseViews sets this back to null.
        getMainActivity().keyboard.setOnKeyClickListener(pinInput);
        // No confirm key is shown; submission happens on the fourth digit.
        getMainActivity().keyboard.setConfirmVisible(false);
        // handle text change
        pinInput.setOnTextChangeListener(new NumericInput.TextChangeListener() {
            @Override
            public void onTextChanged(String text) {
                // Both the reported text and the input's own text must have exactly four
                // characters before anything is sent.
                if (text.length() == 4) {
                    String pinCode = pinInput.getText();
                    if (!TextUtils.isEmpty(pinCode) && pinCode.length() == 4) {
                        // send pin code
                        getMainActivity().keyboard.hide();
                        // The input and QR button stay disabled until the callback calls
                        // enableInput.
                        pinInput.setEnabled(false);
                        pinInput.setAlpha(0.4f);
                        qrButton.setEnabled(false);
                        errorInfoView.setVisibility(View.INVISIBLE);
                        progressView.setVisibility(View.VISIBLE);
                        // The PIN is passed along so the callback has the value that was checked.
                        getMainActivity().requestQueue.executeAsync(ApiRequests.isValidPin(pinCode), new PrizePinCheckCallback(PinFragment.this, PinFragment.this, pinCode));
                    } else {
                        pinInput.setError(true);
                    }
                }
                // Every text change ends by clearing the error state and hiding a visible error
                // message.
                pinInput.setError(false);
                if (errorInfoView.getVisibility() == View.VISIBLE) {
                    showError(null);
                }
            }
        });
        // handle prize qr code
        qrButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QrCodeFragment fragment = new QrCodeFragment();
                Bundle bundle = new Bundle();
                // QrCodeFragment reads the type and URL from these argument keys; prize must have
                // been parsed from the arguments.
                bundle.putString("qrCodeType", "typePrize");
                bundle.putString("qrCodeUrl", prize.qrCode.url);
                fragment.setArguments(bundle);
                getMainActivity().showWindow(fragment, true);
            }
        });
        // handle arguments
        Bundle arguments = getArguments();
        if (arguments != null) {
            // Without arguments these fields keep their defaults, so stepsNumber and activeStep
            // stay 0 and shopId 0.
            company = Company.parse(arguments.getString("jsonCompany"));
            prize = Prize.fromJson(arguments.getString("jsonPrize"));
            shopId = arguments.getLong("shopId");
            stepsNumber = arguments.getInt("stepsNumber");
            activeStep = arguments.getInt("activeStep");
        }
        // update layouts
        stepsView.setNumberOfSteps(stepsNumber);
        stepsView.setActiveStep(activeStep);
        info1View.setText(R.string.window_receive_prize_pin_info);
        if (shopId == 0) {
            info2View.setText(null);
        } else {
            info2View.setText(R.string.window_receive_prize_pin_shop_exist_info);
        }
        // The screen starts with no error and no progress, both INVISIBLE so the layout does not
        // shift when they appear.
        showError(null);
        progressView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void releaseViews() {
        // Closes the keyboard before detaching it, undoing what bindViews attached.
        getMainActivity().dismissKeyboardOrContent();
        // detach keyboard actions
        getMainActivity().detachNumericKeyboard(pinInput);
        getMainActivity().keyboard.setOnKeyClickListener(null);
    }

    @Override
    public void setupViews(View actionLayout, Bundle savedInstanceState) {

    }

    @Override
    public void onKeyboardShown(boolean fadeOut) {
        super.onKeyboardShown(fadeOut);
        if (fadeOut) {
            // The scroll view gets 200dp of bottom padding, so content can scroll to keep the input in
            // view.
            ColorUtils.setBottomPadding(scrollView, DimensionUtils.dpToPx(200));
        }
    }

    @Override
    public void onUserVisible() {
        // Focus returns to the PIN input each time the screen becomes visible.
        pinInput.requestFocus();
    }

    public final void showError(String text) {
        // Null hides the message; INVISIBLE keeps its space so content below does not jump.
        errorInfoView.setVisibility(text == null ? View.INVISIBLE : View.VISIBLE);
        errorInfoView.setText(text);
    }

    public static void hideProgress(PinFragment screen) {
        // Called from outside once a PIN check ends; INVISIBLE matches the starting state from
        // bindViews.
        screen.progressView.setVisibility(View.INVISIBLE);
    }

    public static void enableInput(PinFragment screen) {
        // Restores the enabled state and full opacity taken away when a PIN was sent.
        screen.pinInput.setEnabled(true);
        screen.pinInput.setAlpha(1f);
        screen.qrButton.setEnabled(true);
    }
}
