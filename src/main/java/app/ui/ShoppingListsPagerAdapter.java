/*
 * Supplies a two-page pager of ShoppingListsPageFragment pages, open lists on page 0 and closed
 * lists on page 1. The lists, titles and callbacks sit in public fields set by the owner; getItem
 * builds a page from them and instantiateItem applies them again to the fragment for that
 * position, so current data reaches pages that already existed. destroyItem keeps each page's
 * saved state in savedStates under its position, and both getItem and instantiateItem pass it back
 * through the "savedInstanceState" argument. Set the fields before the pager asks for pages, since
 * pages read them only when built or instantiated.
 */
package app.ui;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;

import pl.elnezo.tapon.mobile.R;

import app.model.ShoppingList;
import app.screens.ShoppingListsPageFragment;
import app.util.Callback;
import app.util.LoadMoreListener;

public class ShoppingListsPagerAdapter extends TabFragmentAdapter<Fragment> {

    public ArrayList<ShoppingList> openLists;
    public ArrayList<ShoppingList> closedLists;

    public String openTitle;
    public String closedTitle;

    public ShoppingListAdapter.SelectionTracker itemListener;

    /**
     * Page state written by destroyItem, keyed by the position as a string ("0" or "1"); a later
     * destroy of the same page writes into the same bundle.
     */
    public HashMap<String, Bundle> savedStates;

    public LoadMoreListener closedListsCallback;
    public LoadMoreListener openListsCallback;
    public SwipeRefreshLayout.OnRefreshListener closedListsRefreshListener;
    public SwipeRefreshLayout.OnRefreshListener openListsRefreshListener;
    public ShoppingListAdapter.ItemCheckListener pageScrollListener;

    public ShoppingListsPagerAdapter(FragmentManager fm, final Context context) {
        super(fm);

        Resources resources = context.getResources();

        openTitle = resources.getString(R.string.window_shopping_lists_adapter_open_lists);
        closedTitle = resources.getString(R.string.window_shopping_lists_adapter_closed_lists);

        savedStates = new HashMap<>();
    }

    @Override
    public int getCount() {
        return 2;
    }

    /**
     * POSITION_NONE marks every page as stale, so notifyDataSetChanged makes the pager drop and
     * re-instantiate both pages rather than keep the old ones.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return openTitle;

            case 1:
                return closedTitle;
        }

        // Positions other than 0 and 1 get an empty title.
        return "";
    }

    @Override
    public Fragment getItem(int position) {
        // check the position and return correct fragment;
        ShoppingListsPageFragment fragment;
        ArrayList<ShoppingList> lists;
        switch (position) {
            case 1:
                fragment = new ShoppingListsPageFragment();
                fragment.setArguments(new Bundle());
                // savedStates holds nothing for a page that was never destroyed, in which case
                // null is stored under this key.
                fragment.getArguments().putParcelable("savedInstanceState", savedStates.get(String.valueOf(position)));
                // The closed lists page uses the simple empty-state info; the open page sets the
                // flag false.
                fragment.getArguments().putBoolean("useSimpleEmptyInfo", true);
                fragment.setOnRefreshListener(closedListsRefreshListener);
                fragment.setLoadMoreListener(closedListsCallback);
                fragment.setSelectionListener(itemListener);
                fragment.itemCheckedListener = pageScrollListener;
                lists = closedLists;
                break;

            case 0:
            // Any position other than 1 builds the open lists page, and its saved state is always
            // read from key "0".
            default:
                fragment = new ShoppingListsPageFragment();
                fragment.setArguments(new Bundle());
                fragment.getArguments().putParcelable("savedInstanceState", savedStates.get(String.valueOf(0)));
                fragment.getArguments().putBoolean("useSimpleEmptyInfo", false);
                fragment.setOnRefreshListener(openListsRefreshListener);
                fragment.setLoadMoreListener(openListsCallback);
                fragment.setSelectionListener(itemListener);
                fragment.itemCheckedListener = pageScrollListener;
                lists = openLists;
        }

        fragment.setShoppingLists(lists);

        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        try {
            // Saves the page's state before super destroys it, so a recreated page gets it back
            // through its arguments. Any failure here is ignored and destruction still goes ahead.
            Fragment fragment = fragments.get(position);

            if (fragment != null) {
                Bundle outState;
                String key = String.valueOf(position);

                outState = savedStates.get(key);

                if (outState == null) {
                    outState = new Bundle();
                }

                fragment.onSaveInstanceState(outState);
                savedStates.put(key, outState);
            }
        } catch (Exception ignored) {
        }

        super.destroyItem(container, position, object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object instance = super.instantiateItem(container, position);

        // The fragment for the position is fetched with getFragment and given the current saved
        // state, flags, listeners and lists, as getItem does. If getFragment fails, fragment stays
        // null, the next block fails, its error is printed and the lists are not set. Other
        // positions get no extra setup.
        ShoppingListsPageFragment fragment = null;
        ArrayList<ShoppingList> lists;
        switch (position) {
            case 1:
                try {
                    fragment = (ShoppingListsPageFragment) getFragment(1);
                } catch (Exception ignored) {
                }
                try {
                    fragment.getArguments().putParcelable("savedInstanceState", savedStates.get(String.valueOf(position)));
                    fragment.getArguments().putBoolean("useSimpleEmptyInfo", true);
                    fragment.setOnRefreshListener(closedListsRefreshListener);
                    fragment.setLoadMoreListener(closedListsCallback);
                    fragment.setSelectionListener(itemListener);
                    fragment.itemCheckedListener = pageScrollListener;
                    lists = closedLists;
                } catch (Exception ex) {
                    ex.printStackTrace();
                    break;
                }

                try {
                    fragment.setShoppingLists(lists);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;

            case 0:
                try {
                    fragment = (ShoppingListsPageFragment) getFragment(0);
                } catch (Exception ignored) {
                }
                try {
                    fragment.getArguments().putParcelable("savedInstanceState", savedStates.get(String.valueOf(position)));
                    fragment.getArguments().putBoolean("useSimpleEmptyInfo", false);
                    fragment.setOnRefreshListener(openListsRefreshListener);
                    fragment.setLoadMoreListener(openListsCallback);
                    fragment.setSelectionListener(itemListener);
                    fragment.itemCheckedListener = pageScrollListener;
                    lists = openLists;
                } catch (Exception ex) {
                    ex.printStackTrace();
                    break;
                }

                try {
                    fragment.setShoppingLists(lists);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
        }

        return instance;
    }
}
