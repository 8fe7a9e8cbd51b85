package app.ui;

import android.view.View;

import app.model.Folder;

public class ItemSelectClickListener implements View.OnClickListener {

    public final FoldersAdapter adapter;

    public ItemSelectClickListener(FoldersAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        // The header item's isSelected works as the select-all flag. Tapping toggles it and applies
        // the new state to every item. A null header ignores the tap.
        Folder item = adapter.getItem(adapter.getHeaderIndex());
        if (item != null) {
            if (item.isSelected) {
                item.isSelected = false;
                adapter.setAllSelected(false);
                adapter.onItemChanged(-1, false);
            } else {
                item.isSelected = true;
                adapter.setAllSelected(true);
                adapter.onItemChanged(-1, true);
            }

            // Also update footer if exists.
            if (adapter.footerEnabled) {
                // The footer's flag is always reset to false.
                item = adapter.getItem(adapter.getFooterIndex());
                if (item != null) {
                    item.isSelected = false;
                }
            }

            adapter.notifyDataSetChanged();
        }
    }
}
