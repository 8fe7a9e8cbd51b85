/*
 * Dismisses the dialog for whichever button is pressed; the settings window handed to the
 * constructor is not stored.
 */
package app.screens;

import android.content.DialogInterface;

public class LogoutCancelClickListener
        implements DialogInterface.OnClickListener {

    public LogoutCancelClickListener(SettingsWindow activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
