/*
 * Dialog button handler that closes the dialog and then opens the next window for a
 * ReceiptPointsFragment owner. The choice depends on the session's user profile:
 * PhoneConfirmFragment when the telephone is not confirmed, otherwise EnterPeselWindow.
 */
package app.screens;

import android.content.DialogInterface;
import android.os.Bundle;

import app.model.UserProfile;

public class DismissAndOpenListener implements DialogInterface.OnClickListener {
    public final ReceiptPointsFragment owner;

    public DismissAndOpenListener(ReceiptPointsFragment context) {
        owner = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Dismissing first means the dialog closes even when the early return below fires.
        dialog.dismiss();

        BaseLocationFragment fragment;

        if (owner.getMainActivity() == null)
            return;

        UserProfile profile = owner.getMainActivity().session.getUserProfile();
        // A missing profile counts as unconfirmed and passes an empty phone string.
        String phone = (profile != null) ? profile.telephone : "";
        boolean isConfirmed = (profile != null && profile.hasConfirmedTelephone);

        if (!isConfirmed) {
            fragment = new PhoneConfirmFragment();

            Bundle arguments = new Bundle();
            // Only PhoneConfirmFragment gets the action and phone arguments; EnterPeselWindow gets
            // an empty bundle.
            arguments.putString("action", "actionJoinProgram");
            arguments.putString("currentUserPhone", phone);

            fragment.setArguments(arguments);
        } else {
            fragment = new EnterPeselWindow();

            Bundle arguments = new Bundle();

            fragment.setArguments(arguments);
        }

        owner.getMainActivity().showWindow(fragment, true);
    }
}
