/*
 * Handles a tap on an ordinary folder row: it flips that folder's isSelected flag, reports the new
 * state through the adapter's onItemChanged, and then forces the header and footer rows back to
 * unselected before redrawing the list.
 */
package app.ui;

import android.view.View;

import app.model.Folder;

public class FolderItemClickListener implements View.OnClickListener {

  public final FoldersAdapter adapter;
  public final int position;

  public FolderItemClickListener(FoldersAdapter adapter, int position) {
    this.adapter = adapter;
    this.position = position;
  }

  @Override public void onClick(View v) {
    Folder folder = adapter.items.get(position);
    if (folder.isSelected) {
      folder.isSelected = false;
      adapter.onItemChanged(position, false);
    } else {
      folder.isSelected = true;
      adapter.onItemChanged(position, true);
    }
    // Header and footer rows are selection controls, not folders, so they must never stay marked;
    // getHeaderIndex and getFooterIndex give their positions.
    if (adapter.headerEnabled) {
      folder = adapter.getItem(adapter.getHeaderIndex());
      if (folder != null) {
        folder.isSelected = false;
      }
    }
    if (adapter.footerEnabled) {
      folder = adapter.getItem(adapter.getFooterIndex());
      if (folder != null) {
        folder.isSelected = false;
      }
    }
    // Runs after all flags are set, so a single redraw shows the toggled row and the cleared
    // special rows together.
    adapter.notifyDataSetChanged();
  }
}
