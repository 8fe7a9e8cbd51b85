/*
 * Builds the four profile tabs of a fragment pager, in the order data, PIN, history and statuses,
 * from listeners and data that the caller stores in public fields. getItem creates a fresh
 * fragment for a position, with its own arguments Bundle. instantiateItem runs whenever the pager
 * shows a page and hands the current listeners and saved state to the fragment found for that
 * position. destroyItem saves a fragment's state into savedStates just before the base class
 * removes it, and that Bundle comes back through the "savedInstanceState" argument the next time
 * the page is built or shown.
 */
package app.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;

import pl.elnezo.tapon.mobile.R;

import app.model.UserActivityRow;
import app.model.LevelProfit;
import app.model.PointsSettings;
import app.screens.StatusesFragment;
import app.screens.UserHistoryFragment;
import app.screens.UserProfileFragment;
import app.screens.UserProfilePinFragment;
import app.util.Callback;
import app.util.LoadMoreListener;

public class ProfilePagerAdapter extends TabFragmentAdapter<Fragment> {

    /**
     * Page titles for positions 0 to 3, read once from string resources in the constructor and
     * returned by getPageTitle.
     */
    public String dataTitle;
    public String pinTitle;
    public String historyTitle;
    public String statusesTitle;

    /**
     * These listeners are copied into a fragment only when getItem or instantiateItem runs for its
     * page, so a later change reaches a visible page only after the pager instantiates it again.
     */
    public UserProfileFragment.ProfileListener dataTabListener;
    public UserProfilePinFragment.PinHost pinTabListener;
    public ActivityHistoryAdapter.LoadMoreListener historyTabCallback;
    public Callback historyTabHandler;
    public SwipeRefreshLayout.OnRefreshListener historyRefreshListener;
    public ProfitListAdapter.ItemClickListener statusesTabCallback;
    public StatusesFragment.ProfileListener statusesTabListener;
    public LoadMoreListener statusesTabHandler;
    public SwipeRefreshLayout.OnRefreshListener statusesRefreshListener;

    /**
     * Saved fragment state keyed by the page position as a string, "0" to "3". A position that was
     * never destroyed has no entry, so the lookup returns null and the fragment receives a null
     * saved state.
     */
    public HashMap<String, Bundle> savedStates;

    /**
     * Handed to the history fragment by reference in getItem, so that fragment and this adapter
     * share one list object.
     */
    public ArrayList<UserActivityRow> historyItems;
    /**
     * Handed to the statuses fragment as its actionList, also by reference, in getItem.
     */
    public ArrayList<LevelProfit> statusItems;

    /**
     * Serialized into every tab's arguments by createTabArguments, so it must be set before
     * getItem runs; a later change does not reach fragments that already exist.
     */
    public PointsSettings pointsForAction;

    public ProfilePagerAdapter(FragmentManager fm, Context context) {
        super(fm);

        dataTitle = context.getResources().getString(R.string.window_user_profile_data);
        pinTitle = context.getResources().getString(R.string.window_user_profile_pin);
        historyTitle = context.getResources().getString(R.string.window_user_profile_history);
        statusesTitle = context.getResources().getString(R.string.window_user_profile_statuses);

        savedStates = new HashMap<String, Bundle>();
    }

    /**
     * Must stay equal to the number of positions handled in getItem, instantiateItem and
     * getPageTitle.
     */
    @Override
    public int getCount() {
        return 4;
    }

    /**
     * Returning POSITION_NONE makes notifyDataSetChanged destroy and rebuild every page, which
     * sends each page through destroyItem and instantiateItem again and so reattaches the
     * listeners.
     */
    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE: the pages are always recreated
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // hands the saved state and the listeners to the fragment shown on this page
        Object object = super.instantiateItem(container, position);
        // Each case looks up the fragment by position and casts it to the type getItem creates
        // there. If that throws, the variable stays null, the next block fails on its first call,
        // the trace is printed and the page gets no new listeners.
        switch (position) {
            case 0:
                UserProfileFragment profileFragment = null;
                try {
                    profileFragment = (UserProfileFragment) getFragment(0);
                } catch (Exception e) {
                }
                try {
                    // putParcelable replaces any earlier "savedInstanceState" value in the
                    // arguments the fragment already holds.
                    profileFragment.getArguments().putParcelable("savedInstanceState", savedStates.get(String.valueOf(0)));
                    profileFragment.listener = dataTabListener;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 1:
                UserProfilePinFragment pinFragment = null;
                try {
                    pinFragment = (UserProfilePinFragment) getFragment(1);
                } catch (Exception e) {
                }
                try {
                    pinFragment.getArguments().putParcelable("savedInstanceState", savedStates.get(String.valueOf(1)));
                    pinFragment.listener = pinTabListener;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 2:
                UserHistoryFragment historyFragment = null;
                try {
                    historyFragment = (UserHistoryFragment) getFragment(2);
                } catch (Exception e) {
                }
                try {
                    historyFragment.getArguments().putParcelable("savedInstanceState", savedStates.get(String.valueOf(2)));
                    historyFragment.itemListener = historyTabCallback;
                    // The fragment field covers an adapter created later, and the direct
                    // assignment reaches an adapter that already exists, so both are set.
                    if (historyFragment.adapter != null) {
                        historyFragment.adapter.listener = historyTabCallback;
                    }
                    historyFragment.refreshListener = historyRefreshListener;
                    // The refresh layout follows the same pattern: it is set now if the view
                    // exists, and otherwise the fragment keeps the listener in its field.
                    if (historyFragment.swipeRefresh != null) {
                        historyFragment.swipeRefresh.setOnRefreshListener(historyRefreshListener);
                    }
                    historyFragment.loadMoreCallback = historyTabHandler;
                    if (historyFragment.adapter != null) {
                        historyFragment.adapter.loadMoreCallback = historyTabHandler;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 3:
                StatusesFragment statusesFragment = null;
                try {
                    statusesFragment = (StatusesFragment) getFragment(3);
                } catch (Exception e) {
                }
                try {
                    statusesFragment.getArguments().putParcelable("savedInstanceState", savedStates.get(String.valueOf(3)));

                    statusesFragment.statusClickListener = statusesTabCallback;
                    // The statuses tab uses the same two-step wiring: the fragment fields for
                    // later, and the adapter or refresh layout directly when they are already
                    // built.
                    if (statusesFragment.statusesAdapter != null) {
                        statusesFragment.statusesAdapter.itemListener = statusesTabCallback;
                    }
                    statusesFragment.listener = statusesTabListener;
                    statusesFragment.refreshListener = statusesRefreshListener;
                    if (statusesFragment.swipeRefreshLayout != null) {
                        statusesFragment.swipeRefreshLayout.setOnRefreshListener(statusesRefreshListener);
                    }
                    statusesFragment.loadMoreListener = statusesTabHandler;
                    if (statusesFragment.statusesAdapter != null) {
                        statusesFragment.statusesAdapter.loadMoreListener = statusesTabHandler;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }

        return object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object fragment) {
        // State is taken before super.destroyItem, while the fragment is still available. Any
        // exception is ignored so the base removal always runs.
        try {
            Fragment f = fragments.get(position);
            if (f != null) {
                String key = String.valueOf(position);
                Bundle savedState = savedStates.get(key);
                // An existing Bundle for the position is reused, so onSaveInstanceState overwrites
                // the keys it writes and keeps the others from earlier saves.
                if (savedState == null) {
                    savedState = new Bundle();
                }
                f.onSaveInstanceState(savedState);
                savedStates.put(key, savedState);
            }
        } catch (Exception e) {
        }
        super.destroyItem(container, position, fragment);
    }

    @Override
    public Fragment getItem(int i) {
        Fragment fragment;
        switch (i) {
            // default sits before case 0 and falls through, so any position other than 1 to 3
            // builds the profile data fragment.
            default:
            case 0:
                fragment = new UserProfileFragment();
                // Each fragment gets its own Bundle from createTabArguments, then the saved state
                // for its position, which is null on first creation.
                fragment.setArguments(createTabArguments());
                fragment.getArguments().putParcelable("savedInstanceState", savedStates.get(String.valueOf(0)));
                ((UserProfileFragment) fragment).listener = dataTabListener;
                break;
            case 1:
                fragment = new UserProfilePinFragment();
                fragment.setArguments(createTabArguments());
                fragment.getArguments().putParcelable("savedInstanceState", savedStates.get(String.valueOf(1)));
                ((UserProfilePinFragment) fragment).listener = pinTabListener;
                break;
            case 2: {
                UserHistoryFragment historyFragment = new UserHistoryFragment();
                historyFragment.setArguments(createTabArguments());
                historyFragment.getArguments().putParcelable("savedInstanceState", savedStates.get(String.valueOf(2)));
                historyFragment.refreshListener = historyRefreshListener;
                // On a fragment just constructed, the refresh layout and adapter are checked for
                // null because they may not exist yet; the fields carry the listeners until they
                // do.
                if (historyFragment.swipeRefresh != null) {
                    historyFragment.swipeRefresh.setOnRefreshListener(historyRefreshListener);
                }
                historyFragment.loadMoreCallback = historyTabHandler;
                ActivityHistoryAdapter historyAdapter = historyFragment.adapter;
                if (historyAdapter != null) {
                    historyAdapter.loadMoreCallback = historyTabHandler;
                }
                historyFragment.itemListener = historyTabCallback;
                if (historyAdapter != null) {
                    historyAdapter.listener = historyTabCallback;
                }
                historyFragment.items = historyItems;
                // an already known empty list shows the empty view right away
                if (historyFragment.emptyInfo != null && historyItems != null && historyItems.isEmpty() && historyFragment.dataLoaded) {
                    historyFragment.emptyInfo.setVisibility(View.VISIBLE);
                }
                fragment = historyFragment;
                break;
            }
            case 3: {
                StatusesFragment statusesFragment = new StatusesFragment();
                statusesFragment.setArguments(createTabArguments());
                statusesFragment.getArguments().putParcelable("savedInstanceState", savedStates.get(String.valueOf(3)));
                statusesFragment.refreshListener = statusesRefreshListener;
                if (statusesFragment.swipeRefreshLayout != null) {
                    statusesFragment.swipeRefreshLayout.setOnRefreshListener(statusesRefreshListener);
                }
                statusesFragment.loadMoreListener = statusesTabHandler;
                ProfitListAdapter statusesAdapter = statusesFragment.statusesAdapter;
                if (statusesAdapter != null) {
                    statusesAdapter.loadMoreListener = statusesTabHandler;
                }
                statusesFragment.statusClickListener = statusesTabCallback;
                if (statusesAdapter != null) {
                    statusesAdapter.itemListener = statusesTabCallback;
                }
                statusesFragment.listener = statusesTabListener;
                statusesFragment.actionList = statusItems;
                fragment = statusesFragment;
                break;
            }
        }
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Positions outside 0 to 3 get an empty title.
        switch (position) {
            case 0:
                return dataTitle;
            case 1:
                return pinTitle;
            case 2:
                return historyTitle;
            case 3:
                return statusesTitle;
            default:
                return "";
        }
    }

    /**
     * Creates a new Bundle on each call, so tabs never share arguments. If pointsForAction is
     * null, the key is stored with a null value.
     */
    public final Bundle createTabArguments() {
        Bundle args = new Bundle();
        args.putSerializable("pointsForAction", pointsForAction);
        return args;
    }
}
