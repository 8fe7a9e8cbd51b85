/*
 * Handles a submit request for a ReceiptsFolderDetailsFragment. Each hook clears the host's
 * loading flag, stops refreshing and hides progress, and a finished request then reloads the
 * folder history.
 */
package app.screens;

import app.json.RetryableError;
import app.net.OwnedResponseHandler;

public class SubmitCallback extends OwnedResponseHandler
{
    public final ReceiptsFolderDetailsFragment host;

    public SubmitCallback(ReceiptsFolderDetailsFragment host, BaseLocationFragment fragment)
    {
        super(fragment);
        this.host = host;
    }

    @Override
    public void onProgress(int progress)
    {
        host.loading = false;
        ReceiptsFolderDetailsFragment.stopRefreshing(host);
        host.hideProgress();
    }

    @Override
    public boolean shouldRetry(Exception e)
    {
        host.loading = false;
        ReceiptsFolderDetailsFragment.stopRefreshing(host);
        host.hideProgress();
        return (Object) this instanceof RetryableError;
    }

    @Override
    public void onFinished(app.net.ApiResult result)
    {
        host.loading = false;
        ReceiptsFolderDetailsFragment.stopRefreshing(host);
        host.hideProgress();
        // Runs last, after the loading flag is cleared and progress is hidden.
        ReceiptsFolderDetailsFragment.loadFolderHistory(host);
    }
}
