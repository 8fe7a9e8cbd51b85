/*
 * Handles a profile reply for EnterPeselWindow. Progress and errors show the form again. A
 * finished reply either sends allowAccessToReadPesel for the window's company, with
 * JoinProgramCallback taking that reply, or pops the window when it has no company.
 */
package app.screens;

import api.request.ApiRequests;
import app.data.EnumTables;
import app.json.NearbyPlacesCallback;
import app.model.Company;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;
import pl.elnezo.tapon.mobile.MainActivity;

public class PeselProfileLoadCallback extends OwnedResponseHandler {
    public final EnterPeselWindow window;

    public PeselProfileLoadCallback(EnterPeselWindow window, BaseLocationFragment owner) {
        super(owner);
        this.window = window;
    }

    @Override
    public void onFinished(ApiResult result) {
        Company company = this.window.company;
        MainActivity activity = this.window.getMainActivity();
        if (company != null) {
            activity.requestQueue.executeAsync(ApiRequests.allowAccessToReadPesel(this.window.company.id), new JoinProgramCallback(this.window, this.window));
        } else {
            // Without a company there is no id to send the access request for, so the window is
            // closed.
            activity.popWindow();
        }
    }

    @Override
    public void onProgress(int progress) {
        EnterPeselWindow.showForm(this.window);
    }

    @Override
    public boolean shouldRetry(Exception error) {
        EnterPeselWindow.showForm(this.window);
        int errorCode = getErrorCode(error);
        int mapped = EnumTables.toZeroBased(errorCode);
        // Returns true only when this handler is also a NearbyPlacesCallback, whatever the mapped
        // error code is.
        return (Object) this instanceof NearbyPlacesCallback;
    }
}
