/*
 * Dismisses the dialog for whichever button is pressed; the fragment handed to the constructor is
 * not stored.
 */
package app.screens;

import android.content.DialogInterface;

public class PeselQuestionCancelClickListener implements DialogInterface.OnClickListener {

  public PeselQuestionCancelClickListener(ReceiptPointsFragment host) {

  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
  }
}
