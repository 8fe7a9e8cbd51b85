/*
 * Shows two fixed tabs of savings goals, each a ShoppingGoalsFragment: position 0 holds open goals
 * and position 1 closed goals. The owner must set the public list and listener fields. getItem and
 * instantiateItem copy them into the page, and the closed tab is also told to use the simple empty
 * info. Fragment state is saved in destroyItem and restored through the arguments, keyed by the
 * position as a string, "0" or "1". Because getItemPosition returns POSITION_NONE, the pager
 * rebuilds both pages on every data-set change, which picks up new lists and listeners.
 */
package app.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;

import pl.elnezo.tapon.mobile.R;

import app.model.SavingsGoal;
import app.screens.ShoppingGoalsFragment;
import app.util.Callback;

public class GoalsPagerAdapter extends TabFragmentAdapter<Fragment> {

    /**
     * Both tab titles are read once from string resources in the constructor.
     */
    public String openTitle;
    public String closedTitle;

    public Callback openEndListener;
    public Callback closedEndListener;
    /**
     * Saved state per tab, keyed "0" and "1". It is created in the constructor, while the goal
     * lists stay null until they are assigned.
     */
    public HashMap<String, Bundle> savedStates;

    public ArrayList<SavingsGoal> openGoals;
    public ArrayList<SavingsGoal> closedGoals;

    public SwipeRefreshLayout.OnRefreshListener openRefreshListener;
    public SwipeRefreshLayout.OnRefreshListener closedRefreshListener;
    public ShoppingGoalAdapter.ItemCallback listener;
    public ShoppingGoalAdapter.SelectionListener goalSelectionListener;

    public GoalsPagerAdapter(androidx.fragment.app.FragmentManager fm, Context context) {
        super(fm);
        openTitle = context.getResources().getString(R.string.window_shopping_goals_adapter_open_goals);
        closedTitle = context.getResources().getString(R.string.window_shopping_goals_adapter_closed_goals);
        this.savedStates = new HashMap<>();
    }

    @Override
    public int getCount() {
        // There are always two tabs, whether or not openGoals and closedGoals are set.
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return openTitle;
            case 1:
                return closedTitle;
            default:
                // Any other position gets an empty title.
                return "";
        }
    }

    @Override
    public Fragment getItem(int position) {
        ShoppingGoalsFragment fragment = null;
        ArrayList<SavingsGoal> itemList = null;
        switch (position) {
            // The default branch comes first but serves every position except 1, including 0, so
            // an unexpected position still gets an open-goals page.
            default:
                fragment = new ShoppingGoalsFragment();
                fragment.setArguments(new Bundle());
                // The lookup returns null until this tab has been destroyed once and its state
                // saved.
                fragment.getArguments().putParcelable("savedInstanceState", savedStates.get(String.valueOf(0)));
                fragment.getArguments().putBoolean("useSimpleEmptyInfo", false);
                fragment.setRefreshListener(openRefreshListener);
                fragment.setLoadMoreListener(openEndListener);
                fragment.setItemListener(listener);
                fragment.selectionListener = goalSelectionListener;
                itemList = openGoals;
                break;
            case 1:
                fragment = new ShoppingGoalsFragment();
                fragment.setArguments(new Bundle());
                fragment.getArguments().putParcelable("savedInstanceState", savedStates.get(String.valueOf(1)));
                fragment.getArguments().putBoolean("useSimpleEmptyInfo", true);
                fragment.setRefreshListener(closedRefreshListener);
                fragment.setLoadMoreListener(closedEndListener);
                fragment.setItemListener(listener);
                fragment.selectionListener = goalSelectionListener;
                itemList = closedGoals;
                break;
        }
        // If openGoals or closedGoals was never assigned, setGoals receives null.
        fragment.setGoals(itemList);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        try {
            Fragment fragment = fragments.get(position);
            if (fragment != null) {
                // The key is the tab position, so tab 1 always saves to and reads from "1". A
                // bundle already stored under the key is reused and refilled by
                // onSaveInstanceState.
                String key = String.valueOf(position);
                Bundle state = savedStates.get(key);
                if (state == null) {
                    state = new Bundle();
                }
                fragment.onSaveInstanceState(state);
                savedStates.put(key, state);
            }
        } catch (Exception e) {

        }
        super.destroyItem(container, position, object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Listeners, arguments and the goal list are re-applied on every instantiation, not only
        // when getItem builds a new page.
        Object fragment = super.instantiateItem(container, position);
        ShoppingGoalsFragment goalsFragment = null;
        ArrayList<SavingsGoal> itemList;
        switch (position) {
            case 0:
                try {
                    // If getFragment throws, the exception is swallowed and goalsFragment stays
                    // null. The next block then throws, prints the stack trace and returns the
                    // page without rebinding.
                    goalsFragment = (ShoppingGoalsFragment) getFragment(0);
                } catch (Exception e) {

                }
                try {
                    goalsFragment.getArguments().putParcelable("savedInstanceState", savedStates.get(String.valueOf(0)));
                    goalsFragment.getArguments().putBoolean("useSimpleEmptyInfo", false);
                    goalsFragment.setRefreshListener(openRefreshListener);
                    goalsFragment.setLoadMoreListener(openEndListener);
                    goalsFragment.setItemListener(listener);
                    goalsFragment.selectionListener = goalSelectionListener;
                    itemList = openGoals;
                } catch (Exception e) {
                    e.printStackTrace();
                    // Returning here also skips setGoals for this page.
                    return fragment;
                }
                break;

            case 1:
                try {
                    goalsFragment = (ShoppingGoalsFragment) getFragment(1);
                } catch (Exception e) {

                }
                try {
                    goalsFragment.getArguments().putParcelable("savedInstanceState", savedStates.get(String.valueOf(1)));
                    goalsFragment.getArguments().putBoolean("useSimpleEmptyInfo", true);
                    goalsFragment.setRefreshListener(closedRefreshListener);
                    goalsFragment.setLoadMoreListener(closedEndListener);
                    goalsFragment.setItemListener(listener);
                    goalsFragment.selectionListener = goalSelectionListener;
                    itemList = closedGoals;
                } catch (Exception e) {
                    e.printStackTrace();
                    return fragment;
                }
                break;

            default:
                // Positions other than 0 and 1 are returned unchanged, with no rebinding.
                return fragment;
        }
        try {
            // This is reached only after the tab's listeners were set. A failure here is printed,
            // and the page is still returned.
            goalsFragment.setGoals(itemList);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fragment;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
