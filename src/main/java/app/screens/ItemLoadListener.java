/*
 * Handles a folder-rename request from the filter dialog: it marks the details fragment as
 * loading, shows its refresh spinner and queues the rename call with a RenameCallback.
 */
package app.screens;

import api.request.ApiRequests;
import app.dialog.FilterConfig;
import app.model.Folder;

public class ItemLoadListener implements FilterConfig.Listener {
    public final ReceiptsFolderDetailsFragment host;

    @Override
    public void onRefreshRequested(Folder folder, String name) {
        ReceiptsFolderDetailsFragment host = this.host;
        host.loading = true;
        host.swipeRefresh.setRefreshing(true);
        host.getMainActivity().requestQueue.executeAsync(ApiRequests.renameFolder(folder.id, name), new RenameCallback(host, host, name));
    }

    public ItemLoadListener(ReceiptsFolderDetailsFragment host) {
        this.host = host;
    }
}
