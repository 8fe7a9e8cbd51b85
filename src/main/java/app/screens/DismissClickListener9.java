package app.screens;

import android.content.DialogInterface;

/**
 * Only dismisses the dialog; the fragment argument is not kept.
 */
public class DismissClickListener9 implements DialogInterface.OnClickListener {
    public DismissClickListener9(MyCardsFragment fragment) {

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
