/*
 * Renames a folder when the filter dialog requests a refresh. It marks the owner fragment as
 * loading, shows its swipe-refresh spinner, and sends the rename request asynchronously with a
 * RequestCallback bound to the owner.
 */
package app.screens;

import api.request.ApiRequests;
import app.dialog.FilterConfig;
import app.model.Folder;

public class RefreshListener implements FilterConfig.Listener
{
    public final ReceiptsFoldersFragment owner;

    public RefreshListener(ReceiptsFoldersFragment owner) {
        this.owner = owner;
    }

    @Override public void onRefreshRequested(Folder folder, String name)
    {
        owner.isLoading = true;
        owner.swipeRefreshLayout.setRefreshing(true);
        owner.getMainActivity().requestQueue.executeAsync(ApiRequests.renameFolder(folder.id, name), new RequestCallback(owner, owner));
    }
}
