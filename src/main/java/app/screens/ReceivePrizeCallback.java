/*
 * Response handler for the employee-PIN prize exchange, holding the PIN window and the requested
 * Prize whose points and name fill the success text. The error path picks by zero-based error code
 * whether to show the message, mark the PIN field as wrong, or leave it silent, and the success
 * path opens a success screen and then pops the window stack.
 */
package app.screens;

import android.os.Bundle;

import pl.elnezo.tapon.mobile.R;

import app.data.EnumTables;
import app.json.RetryableError;
import app.model.Prize;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;

/**
 * Handles the reply to a prize request for ReceivePrizeEmployeePinWindow. On every outcome it hides
 * progress and re-enables the PIN controls first.
 */
public class ReceivePrizeCallback extends OwnedResponseHandler {

    public final ReceivePrizeEmployeePinWindow fragment;
    public final Prize request;

    public ReceivePrizeCallback(ReceivePrizeEmployeePinWindow fragment,
                                BaseLocationFragment owner,
                                Prize request) {
        super(owner);
        this.fragment = fragment;
        this.request = request;
    }

    /**
     * Any progress step also ends the busy state shown by the window.
     */
    @Override
    public void onProgress(int step) {
        fragment.hideProgress();
        ReceivePrizeEmployeePinWindow.enablePinControls(fragment);
    }

    @Override
    public boolean shouldRetry(Exception e) {
        fragment.hideProgress();
        ReceivePrizeEmployeePinWindow.enablePinControls(fragment);
        int code = EnumTables.toZeroBased(getErrorCode(e));
        if (code != 11 && code != 16 && code != 20 && code != 23 && code != 214) {
            if (code == 113) {
                return false;
            }
            if (code != 114) {
                return this instanceof RetryableError;
            }
            fragment.pinView.setError(true);
        }
        fragment.showError(e.getMessage());
        return true;
    }

    /**
     * A true result opens SuccessFragment with a description built as markup holding the
     * points and prize name.
     */
    @Override
    public void onFinished(ApiResult result) {
        fragment.hideProgress();
        ReceivePrizeEmployeePinWindow.enablePinControls(fragment);
        if (result.getBoolean()) {
            StringBuilder desc = new StringBuilder();
            desc.append(fragment.getString(R.string.window_receive_prize_employee_pin_success_extra1));
            desc.append("<h3>").append(request.points).append(" ")
                    .append(fragment.getString(R.string.points_short)).append("</h3>");
            desc.append(fragment.getString(R.string.window_receive_prize_employee_pin_success_extra2));
            desc.append("<br/><b>").append(request.name).append("</b>");
            SuccessFragment window = new SuccessFragment();
            Bundle args = new Bundle();
            args.putString("action", "exchangeLocallyPrize");
            args.putString("desc", fragment.getString(R.string.window_receive_prize_employee_pin_success));
            args.putString("extraDesc", desc.toString());
            window.setArguments(args);
            // Pops the stack only when the success window was actually shown, down to index
            // stepsNumber + 1.
            if (fragment.getMainActivity().showWindow(window, true)) {
                int tab = fragment.stepsNumber + 1;
                fragment.getMainActivity().popWindowsTo(tab, true, true);
            }
        } else {
            // A false result shows the invalid-bill message.
            fragment.showError(fragment.getString(R.string.window_receive_prize_employee_pin_invalid_bill));
        }
    }
}
