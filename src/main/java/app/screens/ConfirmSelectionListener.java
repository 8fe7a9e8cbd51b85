/*
 * Dialog button handler that ignores which button was pressed. It turns off selection mode on the
 * folders screen, removes the folders listed in selected, and dismisses the dialog.
 */
package app.screens;

import android.content.DialogInterface;

import java.util.ArrayList;

public class ConfirmSelectionListener implements DialogInterface.OnClickListener {
    public final ReceiptsFoldersFragment screen;
    public final ArrayList selected;

    public ConfirmSelectionListener(ReceiptsFoldersFragment screen, ArrayList selected) {
        this.screen = screen;
        this.selected = selected;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        screen.setSelectionMode(false);
        screen.removeFolders(selected);
        dialog.dismiss();
    }
}
