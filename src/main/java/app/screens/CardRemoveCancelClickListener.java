/*
 * Cancel listener for the card removal dialog. It only dismisses the dialog and does not keep the
 * fragment.
 */
package app.screens;

import android.content.DialogInterface;

public class CardRemoveCancelClickListener implements DialogInterface.OnClickListener {
    public CardRemoveCancelClickListener(MyCardsFragment fragment) {

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
