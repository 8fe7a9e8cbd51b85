/*
 * Handles the reply to renaming a folder on ReceiptsFolderDetailsFragment. Every callback clears
 * loading, stops refreshing and hides progress. On success, the new name replaces the old one in
 * folderNames, in folder.name and in the header, and then the window overlay is turned on.
 */
package app.screens;

import app.json.RetryableError;
import app.net.OwnedResponseHandler;
import app.net.ApiResult;

public class RenameCallback extends OwnedResponseHandler {

    public final ReceiptsFolderDetailsFragment owner;
    public final String newName;

    public RenameCallback(ReceiptsFolderDetailsFragment frag, BaseLocationFragment f, String newName) {
        super(f);
        this.owner = frag;
        this.newName = newName;
    }


    @Override
    public boolean shouldRetry(Exception error) {
        owner.loading = false;
        ReceiptsFolderDetailsFragment.stopRefreshing(owner);
        owner.hideProgress();

        return (Object) this instanceof RetryableError;
    }

    @Override
    public void onProgress(int reqId) {
        owner.loading = false;
        ReceiptsFolderDetailsFragment.stopRefreshing(owner);
        owner.hideProgress();
    }

    @Override
    public void onFinished(ApiResult response) {
        owner.loading = false;
        ReceiptsFolderDetailsFragment.stopRefreshing(owner);
        owner.hideProgress();

        String newFolderName = newName;
        // The old name must be read before folder.name is overwritten below; otherwise the list
        // lookup would search for the new name.
        String oldName = owner.folder.name;
        if (owner.folderNames != null) {
            // Only the first entry equal to the old name is replaced, at the same index, so the
            // list order is kept. If no entry matches, the list is left unchanged.
            for (int i = 0; i < owner.folderNames.size(); i++) {
                String name = owner.folderNames.get(i);
                if (name != null && name.equals(oldName)) {
                    owner.folderNames.remove(i);
                    owner.folderNames.add(i, newFolderName);
                    break;
                }
            }
        }
        owner.folder.name = newFolderName;

        owner.setHeaderText(newFolderName);

        owner.getMainActivity().setWindowOverlay(true);
    }
}
