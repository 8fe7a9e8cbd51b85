/*
 * Copies every field of an edited filter snapshot into the search window's live filter when the
 * dialog button is pressed, then restarts the search and dismisses the dialog. Only the copied
 * fields change; the live filter object and its category objects stay the same instances.
 */
package app.screens;

import android.content.DialogInterface;

public class FilterDialogApplyListener implements DialogInterface.OnClickListener {
    public final ReceiptsSearchWindow owner;
    public final ReceiptsSearchWindow.SearchFilter snapshot;

    public FilterDialogApplyListener(ReceiptsSearchWindow window, ReceiptsSearchWindow.SearchFilter filter) {
        owner = window;
        snapshot = filter;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.searchFilter.warrantyOnly = snapshot.warrantyOnly;
        owner.searchFilter.dateFilter = snapshot.dateFilter;
        owner.searchFilter.sortField = snapshot.sortField;
        owner.searchFilter.sortOrder = snapshot.sortOrder;
        // The loop indexes the snapshot by the live list's positions, so the snapshot must list at
        // least as many categories, in the same order, or get(i) throws.
        for (int i = 0; i < owner.searchFilter.categories.size(); i++) {
            owner.searchFilter.categories.get(i).isHidden = snapshot.categories.get(i).isHidden;
        }
        // The search is restarted only after every field is copied, so it runs with the complete
        // new filter.
        owner.resetAndSearch(false);
        dialog.dismiss();
    }
}
