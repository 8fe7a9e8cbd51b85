/*
 * Applies the server's reply about one shopping list to the two in-memory collections of a
 * ShoppingListsFragment, activeLists and closedLists, and to their page fragments. onFinished
 * parses the reply, removes any earlier copy with the same id and inserts the new one at the front
 * of the collection matching its closed flag. It refreshes the affected pages and their empty
 * views before updateEmptyState runs. shouldRetry returns true for every exception.
 */
package app.screens;

import app.model.ShoppingList;
import app.net.OwnedResponseHandler;
import app.net.ApiResult;

import org.json.JSONObject;

public class PinRequestCallback extends OwnedResponseHandler {

    public final ShoppingListsFragment ownerFragment;

    public PinRequestCallback(ShoppingListsFragment fragment, BaseLocationFragment location) {
        super(location);
        ownerFragment = fragment;
    }


    @Override
    public boolean shouldRetry(Exception e) {
        return true;
    }

    @Override
    public void onFinished(ApiResult response) {
        ShoppingListsFragment fragment = ownerFragment;
        JSONObject object = response.getJsonObject();

        // While a refresh is running, only pendingRefresh is set and both lists stay untouched.
        if (fragment.swipeRefreshLayout.isRefreshing()) {
            fragment.pendingRefresh = true;
            return;
        }

        ShoppingList list = ShoppingList.parse(object);
        // If the response does not parse to a list, nothing changes, not even the two
        // needsReload flags.
        if (list == null) {
            return;
        }

        // Both flags are set for any parsed list, whichever collection it lands in.
        fragment.activeNeedsReload = true;
        fragment.closedNeedsReload = true;

        ShoppingListsPageFragment page;
        // Example: an open list with id 7 that sits in closedLists is removed there and the closed
        // page is refreshed; if closedLists is now empty that page gets onShow, and the list then
        // goes to index 0 of activeLists.
        if (!list.closed) {
            ShoppingList existing = fragment.findListById(list.id, fragment.activeLists);
            if (existing != null) {
                fragment.activeLists.remove(existing);
            } else {
                ShoppingList other = fragment.findListById(list.id, fragment.closedLists);
                if (other != null) {
                    fragment.closedLists.remove(other);
                    ShoppingListsPageFragment inactivePage = fragment.getClosedFragment();
                    if (inactivePage != null) {
                        inactivePage.refreshAdapter();
                    }
                    if (fragment.closedLists.isEmpty()) {
                        ShoppingListsPageFragment emptyPage = fragment.getClosedFragment();
                        if (emptyPage != null) {
                            emptyPage.onShow();
                        }
                    } else {
                        ShoppingListsPageFragment listsPage = fragment.getClosedFragment();
                        if (listsPage != null) {
                            listsPage.hideEmptyView();
                        }
                    }
                }
            }
            // Inserting at index 0 puts the updated list first on its page.
            fragment.activeLists.add(0, list);
            ShoppingListsPageFragment activePage = fragment.getActiveFragment();
            if (activePage != null) {
                activePage.refreshAdapter();
            }
            page = fragment.getActiveFragment();
            if (page != null) {
                page.hideEmptyView();
            }
        } else {
            // Unlike the open branch, both collections are searched independently here, so a copy
            // in each is removed.
            ShoppingList existing = fragment.findListById(list.id, fragment.closedLists);
            if (existing != null) {
                fragment.closedLists.remove(existing);
            }
            ShoppingList other = fragment.findListById(list.id, fragment.activeLists);
            if (other != null) {
                fragment.activeLists.remove(other);
                ShoppingListsPageFragment activePage = fragment.getActiveFragment();
                if (activePage != null) {
                    activePage.refreshAdapter();
                }
                if (fragment.activeLists.isEmpty()) {
                    ShoppingListsPageFragment emptyPage = fragment.getActiveFragment();
                    if (emptyPage != null) {
                        emptyPage.onShow();
                    }
                } else {
                    ShoppingListsPageFragment listsPage = fragment.getActiveFragment();
                    if (listsPage != null) {
                        listsPage.hideEmptyView();
                    }
                }
            }
            fragment.closedLists.add(0, list);
            ShoppingListsPageFragment inactivePage = fragment.getClosedFragment();
            if (inactivePage != null) {
                inactivePage.refreshAdapter();
            }
            page = fragment.getClosedFragment();
            if (page != null) {
                page.hideEmptyView();
            }
        }
        // Runs after both pages have been updated, on every path that parsed a list.
        fragment.updateEmptyState();
    }

}
