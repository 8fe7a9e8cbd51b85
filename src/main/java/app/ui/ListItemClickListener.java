/*
 * Handles a tap on a shopping list row and does nothing while the row's parent group is disabled.
 * When the adapter is selectable, the tap flips the item's archived flag and reports the change.
 * The report goes to the check listener for this position, or to the adapter with position -1 when
 * single selection already counts more than one. The adapter is then redrawn. Otherwise the tap
 * opens the list's details window, but only through a ShoppingListsFragment selection handler and
 * only while that fragment is idle.
 */
package app.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import app.model.ShoppingList;
import app.screens.ShoppingListDetailsWindow;
import app.screens.ShoppingListsFragment.SelectionHandler;
import app.screens.ShoppingListsFragment;

public class ListItemClickListener implements View.OnClickListener {

    public final ShoppingListAdapter owner;
    public final ViewGroup group;
    public final int position;
    public final ShoppingList item;

    public ListItemClickListener(ShoppingListAdapter outer, ViewGroup group, int position, ShoppingList item) {
        this.owner = outer;
        this.group = group;
        this.position = position;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        if (group.isEnabled()) {
            if (owner.selectable) {
                // This local item is read from the adapter's current list at the stored position
                // and shadows the field only inside this branch. The details branch below uses the
                // field captured at construction.
                ShoppingList item = owner.items.get(position);
                boolean isArchived = item.archived;
                // This stays 0 unless single selection is on, so with multiple selection the
                // per-position listener is always used.
                int selectedItems = 0;
                if (owner.singleSelection) {
                    selectedItems = owner.countSelected();
                }
                if (isArchived) {
                    item.archived = false;
                    // The count is taken before the flag flips. For example, with single selection
                    // and countSelected returning 2, the adapter gets notifyItemChecked(-1, false)
                    // instead of the listener getting a call.
                    if (selectedItems <= 1) {
                        if (owner.checkListener != null) {
                            owner.checkListener.onItemChecked(position, false);
                        }
                    } else {
                        owner.notifyItemChecked(-1, false);
                    }
                } else {
                    item.archived = true;
                    if (selectedItems <= 1) {
                        if (owner.checkListener != null) {
                            owner.checkListener.onItemChecked(position, true);
                        }
                    } else {
                        owner.notifyItemChecked(-1, true);
                    }
                }
                // The redraw runs for both directions of the toggle.
                owner.notifyDataSetChanged();
            } else {
                // Without a selection tracker, a tap on a non-selectable row does nothing.
                if (owner.selectionTracker != null) {
                    // The tracker must be a ShoppingListsFragment.SelectionHandler, or this cast throws.
                    ShoppingListsFragment listsFragment = ((SelectionHandler) owner.selectionTracker).outer;
                    // the details window is opened only while the list screen is idle
                    if (!listsFragment.actionInProgress && !listsFragment.activeLoading && !listsFragment.closedLoading) {
                        ShoppingListDetailsWindow detailsWindow = new ShoppingListDetailsWindow();
                        Bundle bundle = new Bundle();
                        // The window receives only the list id, under the key "listId".
                        bundle.putLong("listId", item.id);
                        detailsWindow.setArguments(bundle);
                        listsFragment.getMainActivity().showWindow(detailsWindow, true);
                    }
                }
            }
        }
    }

}
