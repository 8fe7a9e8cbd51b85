package app.screens;

import android.content.DialogInterface;

/**
 * The window passed in is not used. Any button simply dismisses the dialog.
 */
public class DismissClickListener12 implements DialogInterface.OnClickListener {

    public DismissClickListener12(ReceiptsSearchWindow context) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
