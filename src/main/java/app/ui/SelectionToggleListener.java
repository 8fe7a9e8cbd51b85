package app.ui;

import android.view.View;

import app.model.Folder;

/**
 * Toggles the item that selects or deselects all entries of the list.
 */
public class SelectionToggleListener implements View.OnClickListener {

    public final FoldersAdapter list;

    public SelectionToggleListener(FoldersAdapter list) {
        this.list = list;
    }

    @Override
    public void onClick(View v) {
        // The item at the footer index is the select-all entry. If it is null, a click does
        // nothing.
        Folder allElement = list.getItem(list.getFooterIndex());

        if (allElement != null) {
            // Read before the loop, because the loop clears the flag on every item, this one
            // included.
            boolean allSelected = allElement.isSelected;

            for (int i=0; i<list.getCount(); i++) {
                boolean isSelected = list.getItem(i).isSelected;
                list.getItem(i).isSelected = false;
            }

            if (allSelected) {
                allElement.isSelected = false;
                list.setSelectedExceptSpecial(false);
                list.onItemChanged(-1, false);
            } else {
                allElement.isSelected = true;
                list.setSelectedExceptSpecial(true);
                list.onItemChanged(-1, true);
            }

            // The header entry always ends up deselected, whichever way the toggle went.
            if (list.headerEnabled) {
                Folder headerElement = list.getItem(list.getHeaderIndex());
                if (headerElement != null) headerElement.isSelected = false;
            }

            list.notifyDataSetChanged();
        }
    }
}
