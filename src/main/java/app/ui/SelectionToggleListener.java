/*
 * Handles a click on the list's entry at the footer index, flipping between selecting and
 * deselecting the other entries and then redrawing the list.
 */
package app.ui;

import android.view.View;

import app.model.Folder;

/**
 * Toggles the item that selects or deselects all entries of the list.
 */
public class SelectionToggleListener implements View.OnClickListener {

    public final FoldersAdapter adapter;

    public SelectionToggleListener(FoldersAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        Folder allElement = adapter.getItem(adapter.getFooterIndex());

        // Without a footer entry, nothing changes.
        if (allElement != null) {
            // This flag is read before the loop clears every flag, this one included, so the
            // branch below flips the old value for this entry and through
            // setSelectedExceptSpecial.
            boolean allSelected = allElement.isSelected;

            for (int i=0; i<adapter.getCount(); i++) {
                boolean isSelected = adapter.getItem(i).isSelected;
                adapter.getItem(i).isSelected = false;
            }

            if (allSelected) {
                allElement.isSelected = false;
                adapter.setSelectedExceptSpecial(false);
                adapter.onItemChanged(-1, false);
            } else {
                allElement.isSelected = true;
                adapter.setSelectedExceptSpecial(true);
                adapter.onItemChanged(-1, true);
            }

            // When the header is enabled, its entry always ends unselected.
            if (adapter.headerEnabled) {
                Folder headerElement = adapter.getItem(adapter.getHeaderIndex());
                if (headerElement != null) headerElement.isSelected = false;
            }

            adapter.notifyDataSetChanged();
        }
    }
}
