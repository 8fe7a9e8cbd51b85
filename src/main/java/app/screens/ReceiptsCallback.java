/*
 * Handles the response to a receipts request for ReceiptsFolderDetailsFragment. Every outcome
 * clears the owner's loading flag and hides its refresh and progress indicators. On success it
 * passes the receipts it was built with to ReceiptFiles.deleteReceipts, then reloads the folder
 * with refreshData(false).
 */
package app.screens;

import java.util.ArrayList;

import app.net.ApiResult;
import app.net.OwnedResponseHandler;
import app.camera.ReceiptFiles;
import app.json.RetryableError;

public class ReceiptsCallback extends OwnedResponseHandler {

    public final ReceiptsFolderDetailsFragment owner;
    public final ArrayList items;

    /**
     * Constructor
     * @param owner owner window
     * @param parent parent owner
     * @param items receipts
     */
    public ReceiptsCallback(ReceiptsFolderDetailsFragment owner, BaseLocationFragment parent, ArrayList items) {
        super(parent);
        this.owner = owner;
        this.items = items;
    }

    @Override
    public boolean shouldRetry(Exception error) {
        owner.loading = false;
        ReceiptsFolderDetailsFragment.stopRefreshing(owner);
        owner.hideProgress();
        // The answer depends on this handler's type; the error argument is not inspected here.
        return this instanceof RetryableError;
    }

    @Override
    public void onProgress(int code) {
        owner.loading = false;
        ReceiptsFolderDetailsFragment.stopRefreshing(owner);
        owner.hideProgress();
    }

    @Override
    public void onFinished(ApiResult result) {
        owner.loading = false;
        owner.swipeRefresh.setRefreshing(false);
        owner.hideProgress();
        // items is the list given to the constructor, so only those receipts are passed on before
        // the reload.
        ReceiptFiles.deleteReceipts(owner.getMainActivity(), items);
        owner.refreshData(false);
    }
}
