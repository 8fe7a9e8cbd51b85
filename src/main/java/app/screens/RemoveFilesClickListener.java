/*
 * Confirms removal of the selected storage files. It leaves selection mode, marks the owner
 * loading, starts its refresh spinner, sends the selected ids to
 * Account/Storage/Folder/Files/remove and dismisses the dialog. The reply goes to a
 * ReceiptsCallback that is given the same selected-file list.
 */
package app.screens;

import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.HashMap;

import app.model.StorageFile;
import app.net.ApiClient;
import app.net.ApiRequest;
import text.StringUtils;

public class RemoveFilesClickListener implements DialogInterface.OnClickListener {

    public final ReceiptsFolderDetailsFragment owner;
    /**
     * A raw list whose elements are cast to StorageFile when their ids are read.
     */
    public final ArrayList selectedFiles;

    public RemoveFilesClickListener(ReceiptsFolderDetailsFragment owner, ArrayList selectedFiles) {
        this.owner = owner;
        this.selectedFiles = selectedFiles;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.setSelectionMode(false);
        owner.loading = true;
        owner.swipeRefresh.setRefreshing(true);
        ApiClient apiClient = owner.getMainActivity().requestQueue;
        HashMap<String, String> params = new HashMap<>();
        String key;
        // each selected file id is sent as an indexed "ids[...]" parameter
        for (int i = 0; i < selectedFiles.size(); i = ParamMaps.putLongParam(((StorageFile) selectedFiles.get(i)).itemId, params, key, i, 1)) {
            key = StringUtils.concat("ids[", i, "]=");
        }
        apiClient.executeAsync(new ApiRequest("Account/Storage/Folder/Files/remove", params, null, null),
                new ReceiptsCallback(owner, owner, selectedFiles));
        dialog.dismiss();
    }

}
