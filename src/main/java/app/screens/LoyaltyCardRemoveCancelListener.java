/*
 * Dismisses the dialog for whichever button is pressed; the loyalty card fragment handed to the
 * constructor is not stored.
 */
package app.screens;

import android.content.DialogInterface;

public class LoyaltyCardRemoveCancelListener implements DialogInterface.OnClickListener{
    public LoyaltyCardRemoveCancelListener(final LoyaltyCardDetailsFragment fragment) {
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();
    }
}
