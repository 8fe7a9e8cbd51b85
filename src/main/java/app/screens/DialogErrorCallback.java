/*
 * Reports the outcome of a request inside an AlertDialog that belongs to EnterPeselWindow.
 * Failures replace the dialog message with an error text. A finished result's string is rendered
 * as HTML, with list tags handled by ListTagHandler.
 */
package app.screens;

import java.io.IOException;

import app.net.OwnedResponseHandler;
import app.net.ApiResult;
import app.util.DimensionUtils;
import app.util.ListTagHandler;
import pl.elnezo.tapon.mobile.R;
import androidx.appcompat.app.AlertDialog;

public class DialogErrorCallback extends OwnedResponseHandler {
  public final EnterPeselWindow context;
  public final AlertDialog dialog;

  public DialogErrorCallback(EnterPeselWindow context,
      BaseLocationFragment owner,
      AlertDialog dialog) {
    super(owner);
    this.context = context;
    this.dialog = dialog;
  }

  @Override
  public boolean shouldRetry(Exception e) {
    // Network I/O failures show the localized lost-connection text, and any other exception shows
    // its own message. Both paths return true.
    if (e instanceof IOException) {
      dialog.setMessage(context.getString(R.string.connection_lost));
    } else {
      dialog.setMessage(e.getMessage());
    }
    return true;
  }

  @Override
  public void onFinished(ApiResult result) {
    String message = result.getString();
    // A null string is rendered as empty, so fromHtml always receives text.
    dialog.setMessage(DimensionUtils.fromHtml(
        message == null ? "" : message, null, new ListTagHandler()));
  }
}
