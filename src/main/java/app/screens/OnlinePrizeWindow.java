/*
 * Lets the user type a four-digit PIN on the app's numeric keyboard to exchange an online prize.
 * setupViews wires the input to the shared keyboard, reads the prize from the "jsonPrize" argument
 * and starts with no error and no progress. Typing the fourth digit locks the input, shows
 * progress and sends exchangePrize with the prize id and PIN, with UseOnlinePrizeCallback handling
 * the reply. hideProgress and enableInput undo the locked state, and releaseViews detaches the
 * keyboard that setupViews attached.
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
import app.util.ColorUtils;
import app.util.DimensionUtils;
import pl.elnezo.tapon.mobile.R;
import pl.elnezo.tapon.mobile.views.actionbar.MyActionBar;
import pl.elnezo.tapon.mobile.views.widgets.NumericInput;

public class OnlinePrizeWindow extends BaseLocationFragment {

    public NumericInput numericInput;
    public Prize prize;
    public TextView errorInfoView;
    public View progressView;
    public ScrollView contentScrollView;

    public OnlinePrizeWindow() {
        ActionBarConfig.Builder builder = new ActionBarConfig.Builder();
        builder.showBackButton = true;
        builder.showTitle = true;
        builder.showSearch = true;
        builder.showMenu = true;
        builder.showLogo = true;
        builder.setDefaultTextStyle();
        builder.setDefaultColors();
        builder.style.type = MyActionBar.LeftButtonAction.BACK;
        builder.style.titleResId = R.string.window_use_online_prize_title;

        layoutFlags = builder.build();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.window_use_online_prize;
    }

    @Override
    public void setupViews(View rootView, Bundle bundle) {
        contentScrollView = (ScrollView) rootView.findViewById(R.id.contentScrollView);
        numericInput = (NumericInput) rootView.findViewById(R.id.numericInputView);
        errorInfoView = (TextView) rootView.findViewById(R.id.errorInfoView);
        progressView = rootView.findViewById(R.id.smallProgressBar);

        //register inputs
        getMainActivity().attachNumericKeyboard(numericInput);
        //assign keyboard
        this.getMainActivity().keyboard.setOnKeyClickListener(numericInput);
        this.getMainActivity().keyboard.setConfirmVisible(false);
        numericInput.requestFocus();

        numericInput.setOnTextChangeListener(new NumericInput.TextChangeListener() {
            @Override
            public void onTextChanged(String value) {
                // Submission fires once the text reaches four characters; the PIN is read again
                // from the input and rechecked before the request is sent, and the input is
                // flagged otherwise.
                if (value.length() == 4) {
                    String pin = numericInput.getText();

                    if (TextUtils.isEmpty(pin)
                            || (pin.length() != 4)) {
                        numericInput.setError(true);
                    }
                    else {
                        getMainActivity().keyboard.hide();
                        numericInput.setEnabled(false);
                        numericInput.setAlpha(0.4f);
                        errorInfoView.setVisibility(View.INVISIBLE);
                        progressView.setVisibility(View.VISIBLE);
                        getMainActivity().requestQueue.executeAsync(ApiRequests.exchangePrize(prize.id, pin), new UseOnlinePrizeCallback(OnlinePrizeWindow.this, OnlinePrizeWindow.this));
                    }
                }

                // Runs after every change, including right after a submit, so the error flag is
                // always cleared and any visible message hidden when the text changes.
                numericInput.setError(false);
                if (errorInfoView.getVisibility() == View.VISIBLE) {
                    showError(null);
                }
            }
        });

        Bundle args = getArguments();

        if (args != null) {
            Company.parse(args.getString("jsonCompany"));
            prize = Prize.fromJson(args.getString("jsonPrize"));
        }

        showError(null);
        progressView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void bindViews(View rootView, Bundle bundle) {

    }

    @Override
    public void onKeyboardShown(boolean isFullscreen) {
        super.onKeyboardShown(isFullscreen);

        if (isFullscreen) {
            // Only a fullscreen keyboard adds 200dp of bottom padding to the scroll view, so the
            // content can scroll clear of it.
            ColorUtils.setBottomPadding(contentScrollView, DimensionUtils.dpToPx(200));
        }
    }

    @Override
    public void releaseViews() {
        // Undoes setupViews: the keyboard is dismissed, the input detached and the key listener
        // cleared so keys stop reaching this input.
        getMainActivity().dismissKeyboardOrContent();
        getMainActivity().detachNumericKeyboard(numericInput);
        this.getMainActivity().keyboard.setOnKeyClickListener(null);
    }

    public final void showError(String message) {
        // A null message hides the view as INVISIBLE, keeping its layout space so the form does
        // not shift; any other text, even empty, shows it.
        errorInfoView.setVisibility((message == null) ? View.INVISIBLE : View.VISIBLE);
        errorInfoView.setText(message);
    }

    public static void hideProgress(OnlinePrizeWindow activity) {
        activity.progressView.setVisibility(View.INVISIBLE);
    }

    public static void enableInput(OnlinePrizeWindow activity) {
        activity.numericInput.setEnabled(true);
        activity.numericInput.setAlpha(1f);
    }
}
