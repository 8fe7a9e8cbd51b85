/*
 * Handles the server response to sending budget invitations from the user chooser window. Every
 * callback first clears the window's busy state. On success it opens a success screen that carries
 * the sent invitations, and it calls popWindowsTo only when showWindow reports that this screen
 * was shown.
 */
package app.screens;

import android.os.Bundle;

import java.util.ArrayList;

import app.data.EnumTables;
import app.json.RetryableError;
import app.net.OwnedResponseHandler;
import app.net.ApiResult;
import pl.elnezo.tapon.mobile.R;

public class BudgetInvitationCallback extends OwnedResponseHandler{
    public final BudgetUserChooserWindow fragment;
    public final ArrayList invitations;

    public BudgetInvitationCallback(BudgetUserChooserWindow fragment, BaseLocationFragment owner, ArrayList invitations) {
        super(owner);
        this.fragment = fragment;
        this.invitations = invitations;
    }

    @Override
    public boolean shouldRetry(Exception ex) {
        BudgetUserChooserWindow.resetBusyState(fragment);

        final int errorCode = getErrorCode(ex);
        // The error code is mapped through EnumTables.toZeroBased before matching. Case 53 shows
        // the exception message in the window and asks for a retry; any other code retries only if
        // this handler is a RetryableError.
        switch (EnumTables.toZeroBased(errorCode)) {
            case 53: {
                fragment.showError(ex.getMessage());
                return true;
            }
            default: {
                return (Object) this instanceof RetryableError;
            }
        }
    }

    @Override
    public void onProgress(int progressPercents) {
        BudgetUserChooserWindow.resetBusyState(fragment);
    }

    @Override
    public void onFinished(ApiResult result) {
        BudgetUserChooserWindow.resetBusyState(fragment);

        final SuccessFragment window = new SuccessFragment();
        final Bundle args = new Bundle();
        args.putString("action", "budgetInvitationsSend");
        args.putString("desc", fragment.getString(R.string.window_receipts_budget_user_chooser_success));
        args.putInt("resultCode", 1);
        final Bundle resultData = new Bundle();
        // The success screen gets the list inside a nested resultData bundle, next to the action
        // key and resultCode 1.
        resultData.putSerializable("invitations", invitations);
        args.putBundle("resultData", resultData);
        window.setArguments(args);
        if (fragment.getMainActivity().showWindow(window, true)) {
            fragment.getMainActivity().popWindowsTo(1, true, true);
        }
    }
}
