/*
 * A long press on an enabled row toggles selection mode in the page the ShoppingListsFragment
 * currently shows. A page with a selection leaves selection mode; otherwise the pressed list is
 * marked archived and selection mode starts.
 */
package app.ui;

import android.view.View;
import android.view.ViewGroup;

import app.model.ShoppingList;
import app.screens.ShoppingListsFragment;
import app.screens.ShoppingListsPageFragment;

public class ShoppingListLongClickListener implements View.OnLongClickListener
{
	public final ViewGroup group;

	public final ShoppingList item;

	public final ShoppingListAdapter owner;

	public ShoppingListLongClickListener(ShoppingListAdapter owner, ViewGroup group, ShoppingList item)
	{
		this.owner = owner;
		this.group = group;
		this.item = item;
	}

	@Override
	public boolean onLongClick(View view)
	{
		// A disabled row or a missing tracker returns false, leaving the long press unhandled.
		if(this.group.isEnabled() && owner.selectionTracker != null)
		{
			ShoppingList item = this.item;
			ShoppingListsFragment.SelectionHandler tracker = (ShoppingListsFragment.SelectionHandler)owner.selectionTracker;

			ShoppingListsFragment fragment = tracker.outer;

			int tab = ShoppingListsFragment.DEFAULT_INDEX;
			ShoppingListsPageFragment shoppingListsFragment = fragment.getCurrentFragment();

			if(shoppingListsFragment != null)
			{
				if(shoppingListsFragment.hasSelection())
				{
					tracker.outer.setSelectionMode(shoppingListsFragment, false);
				}
				else
				{
					item.archived = true;

					tracker.outer.setSelectionMode(shoppingListsFragment, true);
				}
			}

			// Returns true even when no page is shown, so the long press still counts as handled.
			return true;
		}

		return false;
	}
}
