package app.screens;

import app.model.ShoppingList;
import app.net.OwnedResponseHandler;
import app.net.ServerResponse;

import org.json.JSONObject;

/**
 * Applies a returned shopping list to the fragment, placing it first in the active or inactive
 * list according to its state.
 */
public class PinRequestCallback extends OwnedResponseHandler {

    public final ShoppingListsFragment ownerFragment;

    public PinRequestCallback(ShoppingListsFragment fragment, BaseLocationFragment location) {
        super(location);
        ownerFragment = fragment;
    }


    @Override
    public boolean shouldRetry(Exception e) {
        // Every failure returns true.
        return true;
    }

    @Override
    public void onSuccess(ServerResponse response) {
        ShoppingListsFragment fragment = ownerFragment;
        JSONObject object = response.getJsonObject();

        // While a refresh is running, only refreshPending is set and both lists stay untouched.
        if (fragment.isRefreshing()) {
            fragment.refreshPending = true;
            return;
        }

        ShoppingList list = ShoppingList.fromJson(object);
        // If the response does not parse to a list, nothing changes, not even the changed and
        // dirty flags.
        if (list == null) {
            return;
        }

        fragment.changed = true;
        fragment.dirty = true;

        ShoppingListsPage page;
        if (list.isActive()) {
            // An active list already present is removed and then re-added at index 0, so it moves
            // to the top without a duplicate.
            ShoppingList existing = fragment.findList(list.id, fragment.activeLists);
            if (existing != null) {
                fragment.activeLists.remove(existing);
            } else {
                // A list that became active leaves the inactive list. That page shows its empty
                // state if this was the last list there.
                ShoppingList other = fragment.findList(list.id, fragment.inactiveLists);
                if (other != null) {
                    fragment.inactiveLists.remove(other);
                    ShoppingListsPage inactivePage = fragment.getInactiveListsPage();
                    if (inactivePage != null) {
                        inactivePage.hideProgress();
                    }
                    if (fragment.inactiveLists.isEmpty()) {
                        ShoppingListsPage emptyPage = fragment.getInactiveListsPage();
                        if (emptyPage != null) {
                            emptyPage.showEmptyState();
                        }
                    } else {
                        ShoppingListsPage listsPage = fragment.getInactiveListsPage();
                        if (listsPage != null) {
                            listsPage.showLists();
                        }
                    }
                }
            }
            // Index 0 puts the received list first.
            fragment.activeLists.add(0, list);
            ShoppingListsPage activePage = fragment.getActiveListsPage();
            if (activePage != null) {
                activePage.hideProgress();
            }
            page = fragment.getActiveListsPage();
            if (page != null) {
                page.showLists();
            }
        } else {
            ShoppingList existing = fragment.findList(list.id, fragment.inactiveLists);
            if (existing != null) {
                fragment.inactiveLists.remove(existing);
                return;
            }
            // A list that became inactive leaves the active list. That page shows its empty state
            // when nothing is left.
            ShoppingList other = fragment.findList(list.id, fragment.activeLists);
            if (other != null) {
                fragment.activeLists.remove(other);
                ShoppingListsPage activePage = fragment.getActiveListsPage();
                if (activePage != null) {
                    activePage.hideProgress();
                }
                if (fragment.activeLists.isEmpty()) {
                    ShoppingListsPage emptyPage = fragment.getActiveListsPage();
                    if (emptyPage != null) {
                        emptyPage.showEmptyState();
                    }
                } else {
                    ShoppingListsPage listsPage = fragment.getActiveListsPage();
                    if (listsPage != null) {
                        listsPage.showLists();
                    }
                }
            }
            fragment.inactiveLists.add(0, list);
            ShoppingListsPage inactivePage = fragment.getInactiveListsPage();
            if (inactivePage != null) {
                inactivePage.hideProgress();
            }
            page = fragment.getInactiveListsPage();
            if (page != null) {
                page.showLists();
            }
        }
        // Tabs are updated only after both lists have been edited.
        fragment.updateTabs();
    }

}
