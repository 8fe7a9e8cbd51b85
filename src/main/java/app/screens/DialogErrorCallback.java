package app.screens;

import java.io.IOException;

import app.net.OwnedResponseHandler;
import app.net.ServerResponse;
import app.util.DimensionUtils;
import app.util.ListTagHandler;
import pl.elnezo.tapon.mobile.R;

public class DialogErrorCallback extends OwnedResponseHandler {
  public final EnterPeselWindow context;
  public final androidx.appcompat.app.b_2 dialog;

  public DialogErrorCallback(EnterPeselWindow context,
      BaseLocationFragment owner,
      androidx.appcompat.app.b_2 dialog) {
    super(owner);
    this.context = context;
    this.dialog = dialog;
  }

  @Override
  public boolean onError(Exception e) {
    // An IOException shows the connection-lost text; other errors show their own message. Every
    // error returns true.
    if (e instanceof IOException) {
      dialog.i(context.getString(R.string.connection_lost));
    } else {
      dialog.i(e.getMessage());
    }
    return true;
  }

  @Override
  public void onSuccess(ServerResponse result) {
    String message = result.getString();
    // A null message becomes "" before the HTML conversion.
    dialog.i(DimensionUtils.fromHtml(
        message == null ? "" : message, null, new ListTagHandler()));
  }
}
