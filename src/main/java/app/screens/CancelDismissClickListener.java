/*
 * Dialog button listener that only dismisses the dialog. The ShoppingListCreatorWindow passed to
 * the constructor is not kept.
 */
package app.screens;

import android.content.DialogInterface;

public class CancelDismissClickListener implements DialogInterface.OnClickListener {
  public CancelDismissClickListener(ShoppingListCreatorWindow host) {
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
  }
}
