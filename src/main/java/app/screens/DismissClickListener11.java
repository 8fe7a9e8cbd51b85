package app.screens;

import android.content.DialogInterface;

public class DismissClickListener11 implements DialogInterface.OnClickListener {

  /**
   * The host is accepted but not kept; a click only closes the dialog.
   */
  public DismissClickListener11(ReceiptPointsFragment host) {

  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
  }
}
