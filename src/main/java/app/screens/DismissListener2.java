package app.screens;

import android.content.DialogInterface;

/**
 * Only closes the dialog. The window passed in is not kept.
 */
public class DismissListener2 implements DialogInterface.OnClickListener {
    public DismissListener2(ShoppingListSettingsWindow context) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
