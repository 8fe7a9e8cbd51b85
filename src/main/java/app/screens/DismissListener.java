/*
 * Dialog click listener that only dismisses the dialog; the constructor ignores its window
 * argument.
 */
package app.screens;

import android.content.DialogInterface;

public class DismissListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    public DismissListener(RegisterByFacebookWindow ignored) {
    }
}
