/*
 * Click handler for one StorageFile row of a ReceiptsFolderAdapter. It forwards the clicked view
 * and that file to the adapter's item action listener.
 */
package app.ui;

import android.view.View;
import android.view.ViewGroup;

import app.model.StorageFile;

public class CollectPointsClickListener implements View.OnClickListener {
    public final ReceiptsFolderAdapter owner;

    public final ViewGroup group;
    public final StorageFile item;

    public CollectPointsClickListener(
            final ReceiptsFolderAdapter owner,
            final ViewGroup group,
            final StorageFile item) {
        super();
        this.owner = owner;
        this.group = group;
        this.item = item;
    }

    @Override
    public void onClick(final View view) {
        // The click passes only while the group is enabled and the adapter is not in selection
        // mode, so it is ignored during selection. A null listener also drops it.
        if (group.isEnabled() && !owner.selectable) {
            if (owner.itemActionListener != null) owner.itemActionListener.onFileClick(view, item);
        }
    }
}
