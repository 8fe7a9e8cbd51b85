/*
 * Forwards a long press on a file row to the owning ReceiptsFolderAdapter's itemActionListener,
 * passing the pressed view and the row's StorageFile.
 */
package app.ui;

import android.view.View;
import android.view.ViewGroup;

import app.model.StorageFile;

public class ItemLongClickListener implements View.OnLongClickListener {
    public final ReceiptsFolderAdapter owner;
    public final ViewGroup parentGroup;
    public final StorageFile item;

    public ItemLongClickListener(ReceiptsFolderAdapter receiptsFolderAdapter, ViewGroup viewGroup, StorageFile storageFile) {
        this.owner = receiptsFolderAdapter;
        this.parentGroup = viewGroup;
        this.item = storageFile;
    }

    @Override
    public boolean onLongClick(View view) {
        boolean handled = false;
        // Ignored while the parent group is disabled or no listener is set, returning false so the
        // long press is not consumed.
        if (parentGroup.isEnabled()) {
            ReceiptsFolderAdapter.FileActionListener listener = owner.itemActionListener;
            if (listener != null) {
                handled = listener.onFileLongClick(view, item);
            }
        }
        return handled;
    }
}
