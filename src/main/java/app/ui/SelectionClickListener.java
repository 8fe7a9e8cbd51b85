/*
 * Handles clicks on file rows. When the adapter is selectable, a click toggles the file's isShared
 * flag. When it is not, the click is passed to the item action listener. Clicks are ignored while
 * the parent group is disabled.
 */
package app.ui;

import android.view.View;
import android.view.ViewGroup;

import app.model.StorageFile;

public class SelectionClickListener implements View.OnClickListener {

  public final ReceiptsFolderAdapter adapter;
  public final ViewGroup group;
  public final int position;
  public final StorageFile item;

  public SelectionClickListener(ReceiptsFolderAdapter adapter, ViewGroup group, int position, StorageFile item) {
    this.adapter = adapter;
    this.group = group;
    this.position = position;
    this.item = item;
  }

  @Override
  public void onClick(View view) {
    if (group.isEnabled()) {
      if (adapter.selectable) {
        StorageFile selectedFile = adapter.items.get(position);
        // Read before the loop below, because clearing all flags first would make a selected row
        // look unselected and re-select it.
        boolean wasSelected = selectedFile.isShared;
        // With showSelection on, every flag is cleared first, so at most one file stays selected;
        // clicking the selected file leaves none selected.
        if (adapter.showSelection) {
          for (int i = 0; i < adapter.getCount(); i++) {
            boolean selected = adapter.getItem(i).isShared;
            adapter.getItem(i).isShared = false;
          }
        }
        if (wasSelected) {
          selectedFile.isShared = false;
        } else {
          selectedFile.isShared = true;
        }
        adapter.notifyDataSetChanged();
      } else {
        if (adapter.itemActionListener != null) {
          // Passes the item captured at bind time, not a fresh lookup by position.
          adapter.itemActionListener.onFileAction(view, item);
        }
      }
    }
  }
}
