/*
 * When the confirm request finishes, rebuilds the company profile window's tabs through
 * setupTabs(true); all other callbacks keep OwnedResponseHandler's behaviour.
 */
package app.screens;

import app.net.OwnedResponseHandler;
import app.net.ApiResult;

public class ConfirmRequestCallback extends OwnedResponseHandler {
    public final CompanyProfileFragment window;

    public ConfirmRequestCallback(CompanyProfileFragment window, BaseLocationFragment owner) {
        super(owner);
        this.window = window;
    }

    @Override
    public void onFinished(ApiResult pResult) {
        window.setupTabs(true);
    }
}
