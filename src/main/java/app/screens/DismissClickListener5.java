package app.screens;

import android.content.DialogInterface;

public class DismissClickListener5 implements DialogInterface.OnClickListener {

    /**
     * The window argument is ignored; any button only dismisses the dialog.
     */
    public DismissClickListener5(ShoppingListDetailsWindow fragment) {
    }

    @Override
    public void onClick(DialogInterface dialog, int button) {
        dialog.dismiss();
    }
}
