/*
 * Applies the sort option picked in the popup menu. The item's id is stored as the sort order,
 * then the label is updated and the folders are re-sorted.
 */
package app.screens;

import android.view.MenuItem;
import androidx.appcompat.widget.PopupMenu;

public class FolderSortMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
	public final ReceiptsFoldersFragment fragment;

	public FolderSortMenuItemClickListener(ReceiptsFoldersFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		// When detached, nothing happens, but the click is still reported as handled.
		if (fragment.getMainActivity() != null) {
			fragment.sortOrderType = item.getItemId();
			fragment.updateSortLabel();
			fragment.sortFolders(true);
		}
		return true;
	}
}
