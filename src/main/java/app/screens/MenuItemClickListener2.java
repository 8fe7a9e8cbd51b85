package app.screens;

import android.view.MenuItem;
import androidx.appcompat.widget.PopupMenu;

public class MenuItemClickListener2 implements PopupMenu.OnMenuItemClickListener {
	public final ReceiptsFoldersFragment fragment;

	public MenuItemClickListener2(ReceiptsFoldersFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		// The menu item id becomes the sort order directly, so item ids must be valid sort values.
		// While detached, the click is consumed without effect.
		if (fragment.getMainActivity() != null) {
			fragment.sortOrderType = item.getItemId();
			fragment.updateSortLabel();
			fragment.sortFolders(true);
		}
		return true;
	}
}
