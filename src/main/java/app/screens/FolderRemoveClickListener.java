/*
 * Dialog button listener that removes one folder. It marks the ReceiptsFolderDetailsFragment as
 * loading and starts its refresh spinner, then sends the folder id to the
 * Account/Storage/Folder/remove endpoint and hands the response to FolderRemoveCallback.
 */
package app.screens;

import android.content.DialogInterface;

import java.util.HashMap;

import app.model.Folder;
import app.net.ApiClient;
import app.net.ApiRequest;

public class FolderRemoveClickListener implements DialogInterface.OnClickListener {
    public final ReceiptsFolderDetailsFragment fragment;
    public final Folder folder;

    public FolderRemoveClickListener(ReceiptsFolderDetailsFragment fragment, Folder folder) {
        this.fragment = fragment;
        this.folder = folder;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        fragment.loading = true;
        fragment.swipeRefresh.setRefreshing(true);
        final ApiClient apiClient = fragment.getMainActivity().requestQueue;
        final long folderId = folder.id;
        final HashMap<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(folderId));
        // The fragment goes to FolderRemoveCallback twice, as target and as owning fragment, and
        // the dialog is dismissed after the request is handed to executeAsync.
        apiClient.executeAsync(new ApiRequest("Account/Storage/Folder/remove", params, null, null), new FolderRemoveCallback(fragment, fragment));
        dialogInterface.dismiss();
    }
}
