package app.screens;

import java.io.IOException;

import androidx.appcompat.app.b_2;
import app.net.OwnedResponseHandler;
import app.net.ServerResponse;
import app.util.DialogUtils;
import app.util.ListTagHandler;
import pl.elnezo.tapon.mobile.R;

public class ErrorDialogCallback2 extends OwnedResponseHandler {
    public final b_2 dialog;
    public final EnterPeselWindow window;

    public ErrorDialogCallback2(EnterPeselWindow window, BaseLocationFragment enterPeselWindow, b_2 dialog) {
        super(enterPeselWindow);
        this.window = window;
        this.dialog = dialog;
    }

    @Override
    public void onFinished(ServerResponse pResult) {
        String info = pResult.getString();
        if (info == null)
            info = "";
        dialog.i(DialogUtils.fromHtml(info, null, new ListTagHandler()));
    }

    @Override
    public boolean shouldRetry(Exception pError) {
        if (pError instanceof IOException)
            dialog.i(window.getString(R.string.connection_lost));
        else
            dialog.i(pError.getMessage());
        return true;
    }
}
