/*
 * Opens a details screen when a history row is tapped, choosing the screen by the row's type and
 * passing the row's object id as an argument.
 */
package app.ui;

import android.os.Bundle;
import android.view.View;

import app.model.ReceiptActivityRow;
import app.screens.BaseLocationFragment;
import app.screens.ReceiptDetailsFragment;
import app.screens.ReceiptsFolderDetailsFragment;
import app.screens.ReceiptsFragment;

public class FolderClickListener implements View.OnClickListener {

    public final HistoryAdapter adapter;
    public final ReceiptActivityRow folder;

    public FolderClickListener(HistoryAdapter adapter, ReceiptActivityRow folder) {
        this.adapter = adapter;
        this.folder = folder;
    }

    @Override
    public void onClick(View v) {

        // Nothing happens while the adapter has no listener; when set it must be a
        // ReceiptsFragment.FilesListener, whose fragment supplies the main activity.
        if(adapter.adapterListener != null) {
            ReceiptActivityRow item = this.folder;

            ReceiptsFragment.FilesListener listener = (ReceiptsFragment.FilesListener) adapter.adapterListener;

            long id = item.data.objectId;
            // An object id of 0 leaves nothing to open, so the tap is dropped.
            if(id == 0) {
                return;
            }

            BaseLocationFragment fragment;

            // Any type other than 18, 19, 5 or 6 returns before a window is shown.
            switch (item.type) {
                case 18:
                case 19:
                    fragment = new ReceiptDetailsFragment();
                    Bundle args = new Bundle();
                    args.putLong("fileId", id);
                    fragment.setArguments(args);
                    break;
                case 5:
                case 6:
                    fragment = new ReceiptsFolderDetailsFragment();
                    Bundle args2 = new Bundle();
                    args2.putLong("folderId", id);
                    fragment.setArguments(args2);
                    break;
                default:
                    return;
            }

            listener.fragment.getMainActivity().showWindow(fragment, false);
        }
    }
}
