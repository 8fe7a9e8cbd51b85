/*
 * Shows the user's savings goals in two pager tabs, active (index 0) and closed (index 1), and
 * loads each tab page by page from the server. setupViews restores or creates the two goal lists
 * and their page counters, and hands the lists and all the listeners to the pager adapter.
 * reloadAll clears both tabs and requests the first active page. onClosedGoalsLoaded merges closed
 * results, plus any pending active list, and then switches between the empty-state view and the
 * pager. The activeLoading, closedLoading and removing flags are shared by the listeners, so no
 * reload starts while a request is pending. Selection mode on either tab turns the add button into
 * a remove button whose ids go to the remove endpoint.
 */
package app.screens;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

import app.model.ActionBarConfig;
import app.model.Currency;
import app.model.CurrencyDto;
import app.model.SavingsGoal;
import app.model.UserProfile;
import app.net.ApiRequest;
import app.ui.GoalsPagerAdapter;
import app.ui.ShoppingGoalAdapter;
import app.util.DimensionUtils;
import app.util.LoadMoreListener;
import app.util.AttemptCounter;
import app.util.ColorUtils;
import app.widget.ConfettiDrawable;
import api.request.ApiRequests;

import pl.elnezo.tapon.mobile.R;
import pl.elnezo.tapon.mobile.views.actionbar.MyActionBar;
import pl.elnezo.tapon.mobile.views.widgets.AnimatedButton;
import androidx.core.view.ViewCompat;

public class ShoppingGoalsFragment2 extends BaseLocationFragment {
    public AnimatedButton addGoalButton;
    public View addGoalEmptyButton;
    public SwipeRefreshLayout swipeRefreshLayout;
    public GoalsPagerAdapter pagerAdapter;
    public ViewPager pager;
    public TabLayout tabLayout;
    /**
     * Built in setupViews from the session profile's currency, or from a CurrencyDto over an empty
     * JSONObject when there is no profile.
     */
    public Currency listConfig;
    public View windowProgressBar;
    public View emptyListContainer;
    public View emptyListBackground;

    /**
     * Paging state for the active tab. limit is the page size and attempts is sent with it in each
     * request; attempts grows by one per non-empty page. exhausted is set once a page comes back
     * empty or shorter than limit. New counters use 15.
     */
    public AttemptCounter activePagesCounter;
    public AttemptCounter closedPagesCounter;
    /**
     * Shared by reference with pagerAdapter.openGoals and closedGoals. These lists are only
     * assigned in setupViews; elsewhere they are cleared and appended in place, so the adapter
     * keeps seeing the same objects.
     */
    public ArrayList<SavingsGoal> activeItems;
    public ArrayList<SavingsGoal> closedItems;

    /**
     * Each flag is set true when its request is issued and reset by finishActiveLoad or
     * finishClosedLoad. The load-more, refresh and page listeners check them so they don't start
     * overlapping requests.
     */
    public boolean activeLoading;
    public boolean closedLoading;
    /**
     * Set when a remove is confirmed and cleared by onRemoveFinished or onRemoveCancelled. While
     * set, loads and reloads are refused.
     */
    public boolean removing;

    /**
     * Set true in setupViews so the first onUserVisible reloads. It is cleared by onUserVisible,
     * by reloadAll and by the forced path in updateFragmentsSelection, so that path reloads at
     * most once.
     */
    public boolean initialLoad;
    /**
     * Becomes true in onUserVisible. onPageSelected passes it to updateFragmentsSelection, so a
     * tab change can trigger the initial reload only after the screen has been shown.
     */
    public boolean resumed;
    /**
     * Choose the yearsCount sent with each page request: 4 when set, 5 otherwise. reloadAll and
     * resetClosed reset them to false.
     */
    public boolean activeCompact;
    public boolean closedCompact;

    public View messagesButton;

    /**
     * Index of the active tab; the closed tab is always FIRST_PAGE + 1.
     */
    public static final int FIRST_PAGE = 0;

    {
        // Instance initializer: the action bar shows a back button on the left, the screen title
        // from resources, and the messages and menu buttons. The built config is stored in
        // layoutFlags.
        ActionBarConfig.Builder builder = new ActionBarConfig.Builder();
        builder.showBackButton = true;
        builder.showTitle = true;
        builder.showSearch = true;
        builder.showMenu = true;
        builder.showLogo = true;
        builder.setDefaultTextStyle();
        builder.setDefaultColors();
        ActionBarConfig.Style barStyle = builder.style;
        barStyle.type = MyActionBar.LeftButtonAction.BACK;
        barStyle.titleResId = R.string.window_shopping_goals_title;
        barStyle.showMessagesButton = true;
        barStyle.showMenuButton = true;
        layoutFlags = builder.build();
    }

    @Override
    public void bindViews(View content, Bundle savedInstanceState) {
        // The action bar is passed only for layout params (attach is false). The tabs are attached
        // later through addViewToActionBar, once goals exist.
        tabLayout = (TabLayout) LayoutInflater.from(getMainActivity()).inflate(R.layout.tab_layout_cyan, getActionBar(), false);
        tabLayout.setBackgroundColor(ColorUtils.getColor(getMainActivity(), R.color.dull_cyan));
        messagesButton = getActionBar().getMessagesButton();
    }

    @Override
    public void setupViews(View content, Bundle savedInstanceState) {
        pager = (ViewPager) content.findViewById(R.id.pager);
        swipeRefreshLayout = (SwipeRefreshLayout) content.findViewById(R.id.shoppingGoalsSwipeRefreshLayout);
        addGoalEmptyButton = content.findViewById(R.id.addGoalEmptyButton);
        addGoalButton = (AnimatedButton) content.findViewById(R.id.addGoalButton);
        windowProgressBar = content.findViewById(R.id.windowProgressBar);
        emptyListContainer = content.findViewById(R.id.emptyListContainer);
        emptyListBackground = content.findViewById(R.id.emptyListBackground);
        // The empty-state background gets a ConfettiDrawable built with fixed arguments, so it
        // draws the same way on every setup.
        ConfettiDrawable background = new ConfettiDrawable(20, 92287765L, 0.2f);
        ViewCompat.setBackground(emptyListBackground, background);
        swipeRefreshLayout.setOnRefreshListener(refreshListener);
        swipeRefreshLayout.setColorSchemeResources(R.color.dull_cyan, R.color.tree_poppy);
        pagerAdapter = new GoalsPagerAdapter(getChildFragmentManager(), getMainActivity());
        UserProfile current = getMainActivity().session.getUserProfile();
        CurrencyDto memberTypeDto = current != null ? current.currency : new CurrencyDto(new JSONObject());
        listConfig = new Currency(memberTypeDto);
        // The class loader is needed so that app types such as SavingsGoal and AttemptCounter can be
        // rebuilt from the bundle.
        if (savedInstanceState != null) {
            savedInstanceState.setClassLoader(ShoppingGoalsFragment2.class.getClassLoader());
            // A restored map replaces the adapter's saved child states only when present, so the
            // adapter's own map is kept after a fresh start.
            HashMap<String, Bundle> map = (HashMap<String, Bundle>) savedInstanceState.getSerializable("adapter");
            if (map != null) {
                pagerAdapter.savedStates = map;
            }
            // Counters and lists come back from the keys written in onSaveInstanceState. Any that
            // are missing are created empty just below.
            activePagesCounter = savedInstanceState.getParcelable("activePagesCounter");
            closedPagesCounter = savedInstanceState.getParcelable("closedPagesCounter");
            activeItems = (ArrayList<SavingsGoal>) savedInstanceState.getSerializable("LARGE_DATA_activeArray");
            closedItems = (ArrayList<SavingsGoal>) savedInstanceState.getSerializable("LARGE_DATA_closedArray");
        }
        if (activePagesCounter == null) {
            activePagesCounter = new AttemptCounter(15);
        }
        if (closedPagesCounter == null) {
            closedPagesCounter = new AttemptCounter(15);
        }
        if (activeItems == null) {
            activeItems = new ArrayList<SavingsGoal>();
        }
        if (closedItems == null) {
            closedItems = new ArrayList<SavingsGoal>();
        }
        // The adapter gets the same list objects and listeners this screen mutates, so the child
        // tabs read data through these references.
        pagerAdapter.openGoals = activeItems;
        pagerAdapter.closedGoals = closedItems;
        pagerAdapter.openEndListener = activeLoadMoreListener;
        pagerAdapter.closedEndListener = closedLoadMoreListener;
        pagerAdapter.openRefreshListener = activeRefreshListener;
        pagerAdapter.closedRefreshListener = closedRefreshListener;
        pagerAdapter.listener = selectionListener;
        pagerAdapter.goalSelectionListener = selectionChangedListener;
        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // If the newly shown tab's list is empty and its counter is not exhausted, both
                // tabs are reloaded, but only when nothing is loading or being removed. If it is
                // exhausted, the tab's onShow is called instead. Either way,
                // updateFragmentsSelection then leaves selection mode on both tabs.
                Fragment current = pagerAdapter.fragments.get(position);
                if (current instanceof ShoppingGoalsFragment) {
                    if (position == 0) {
                        if (activeItems.isEmpty()) {
                            if (!activePagesCounter.exhausted) {
                                if (!removing && !activeLoading && !closedLoading) {
                                    reloadAll(false);
                                }
                            } else {
                                ShoppingGoalsFragment f = getActiveFragment();
                                if (f != null) {
                                    f.onShow();
                                }
                            }
                        }
                    } else if (position == 1) {
                        if (closedItems.isEmpty()) {
                            if (!closedPagesCounter.exhausted) {
                                if (!removing && !activeLoading && !closedLoading) {
                                    reloadAll(false);
                                }
                            } else {
                                ShoppingGoalsFragment f = getClosedFragment();
                                if (f != null) {
                                    f.onShow();
                                }
                            }
                        }
                    }
                }
                updateFragmentsSelection(resumed);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        initialLoad = true;
        if (savedInstanceState != null) {
            savedInstanceState.setClassLoader(ShoppingGoalsFragment2.class.getClassLoader());
            // The page index saved in onSaveInstanceState restores the tab the user was on.
            int position = savedInstanceState.getInt("pagerIndex");
            if (position >= 0) {
                pager.setCurrentItem(position);
            }
        }
        View.OnClickListener addGoalListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAddGoal();
            }
        };
        addGoalEmptyButton.setOnClickListener(addGoalListener);
        addGoalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button has two roles. In selection mode it removes the selected goals, or
                // shows a hint toast when none are picked; otherwise it opens the goal creator.
                if (hasSelection()) {
                    final ArrayList<SavingsGoal> selectedGoals = getSelectedGoals();
                    if (!selectedGoals.isEmpty()) {
                        confirmRemove(selectedGoals);
                    } else {
                        Toast.makeText(getMainActivity(), R.string.window_shopping_goals_select_goals_for_remove, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    openAddGoal();
                }
            }
        });
        addGoalButton.setDrawableRes(R.drawable.ic_add_black_24dp);
        addGoalButton.setFraction(0f);
        tabLayout.setupWithViewPager(pager);
        // Initial state: no progress bar or empty view, buttons enabled, and the pager and button
        // invisible until onUserVisible or onClosedGoalsLoaded reveal them.
        hideProgress();
        setButtonsEnabled(true);
        hideEmptyView();
        addGoalButton.setVisibility(View.INVISIBLE);
        pager.setVisibility(View.INVISIBLE);
        // Pull-to-refresh on the outer layout is enabled only over the empty background. When
        // goals exist, each tab's own refresh listener handles it.
        if (hasAnyGoals()) {
            emptyListBackground.setVisibility(View.GONE);
            swipeRefreshLayout.setEnabled(false);
        } else {
            emptyListBackground.setVisibility(View.VISIBLE);
            swipeRefreshLayout.setEnabled(true);
        }
    }

    /**
     * Any change in checked items rewrites the title count and the button state without animation.
     */
    public ShoppingGoalAdapter.SelectionListener selectionChangedListener = new ShoppingGoalAdapter.SelectionListener() {
        @Override
        public void onSelectionChanged(int count, boolean atLeastOneSelected) {
            updateTitleAndButtons(false);
        }
    };

    public ShoppingGoalAdapter.ItemCallback selectionListener = new GoalsListener(this);

    /**
     * Fetches the next active page only when idle, not exhausted and still attached to an
     * activity. addData is false, so finishActiveLoad also stops refresh and progress indicators.
     */
    public LoadMoreListener activeLoadMoreListener = new LoadMoreListener() {
        @Override
        public void call() {
            if (!removing && !activeLoading) {
                if (!activePagesCounter.exhausted) {
                    if (getMainActivity() != null) {
                        loadActivePage(false, false);
                    }
                }
            }
        }
    };
    /**
     * Passes null as the pending active list, so onClosedGoalsLoaded adds only closed goals.
     */
    public LoadMoreListener closedLoadMoreListener = new LoadMoreListener() {
        @Override
        public void call() {
            if (!removing && !closedLoading) {
                if (!closedPagesCounter.exhausted) {
                    if (getMainActivity() != null) {
                        loadClosedPage(false, null);
                    }
                }
            }
        }
    };
    /**
     * When busy, no reload starts; the tab's onHide is called instead.
     */
    public SwipeRefreshLayout.OnRefreshListener activeRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            if (!removing && !activeLoading && !closedLoading) {
                reloadAll(true);
            } else {
                ShoppingGoalsFragment f = getActiveFragment();
                if (f != null) {
                    f.onHide();
                }
            }
        }
    };
    public SwipeRefreshLayout.OnRefreshListener closedRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            if (!removing && !closedLoading && !activeLoading) {
                reloadAll(true);
            } else {
                ShoppingGoalsFragment f = getClosedFragment();
                if (f != null) {
                    f.onHide();
                }
            }
        }
    };
    /**
     * Screen-level refresh used by the empty state. When busy it just stops the spinner so it
     * doesn't stay on.
     */
    public SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            if (!removing && !closedLoading && !activeLoading) {
                reloadAll(true);
            } else {
                stopRefreshing();
            }
        }
    };

    /**
     * Reveals the pager, the button and the tab strip when either list has goals. It reloads when
     * activePagesCounter.hasRetried() is false, on the first visit after setupViews, or when both
     * lists are empty.
     */
    @Override
    public void onUserVisible() {
        resumed = true;
        if (hasAnyGoals()) {
            pager.setVisibility(View.VISIBLE);
            addGoalButton.setVisibility(View.VISIBLE);
            addGoalButton.setFraction(0f);
            addGoalButton.animateToClosed();
            addViewToActionBar(tabLayout, true);
        }
        if (!activePagesCounter.hasRetried() || initialLoad || !hasAnyGoals()) {
            reloadAll(false);
        }
        initialLoad = false;
    }

    public final void setButtonsEnabled(boolean enabled) {
        addGoalButton.setEnabled(enabled);
        addGoalEmptyButton.setEnabled(enabled);
    }

    /**
     * The null checks let this be called before the lists are created.
     */
    public final boolean hasAnyGoals() {
        return (activeItems != null && !activeItems.isEmpty()) || (closedItems != null && !closedItems.isEmpty());
    }

    /**
     * Scrolls the current tab's list to the top. Indexes other than the two tabs find no fragment
     * and do nothing.
     */
    @Override
    public void onViewPrepared(View view) {
        if (pager != null) {
            int index = pager.getCurrentItem();
            ShoppingGoalsFragment f = null;
            if (index == FIRST_PAGE) {
                f = getActiveFragment();
            } else if (index == FIRST_PAGE + 1) {
                f = getClosedFragment();
            }
            if (f != null && f.listView != null) {
                f.listView.smoothScrollToPosition(0);
            }
        }
    }

    /**
     * Reloads on hide only when no load or remove is in progress.
     */
    @Override
    public void onUserHidden() {
        if (!removing && !activeLoading && !closedLoading) {
            reloadAll(false);
        }
    }

    /**
     * Selection mode on either tab counts, because selection can span both.
     */
    public final boolean hasSelection() {
        ShoppingGoalsFragment activeFragment = getActiveFragment();
        ShoppingGoalsFragment closedFragment = getClosedFragment();
        boolean hasActive = activeFragment != null && activeFragment.isSelectionEnabled();
        boolean hasClosed = closedFragment != null && closedFragment.isSelectionEnabled();
        return hasActive || hasClosed;
    }

    /**
     * Any state other than the pager being present and on FIRST_PAGE resolves to the closed tab,
     * including a null pager.
     */
    public final ShoppingGoalsFragment getCurrentFragment() {
        if (pager != null && pager.getCurrentItem() == FIRST_PAGE) {
            return getActiveFragment();
        } else {
            return getClosedFragment();
        }
    }

    /**
     * Lookup or cast failures are swallowed and yield null, so every caller null-checks the
     * result.
     */
    public final ShoppingGoalsFragment getActiveFragment() {
        if (pagerAdapter != null) {
            try {
                return (ShoppingGoalsFragment) pagerAdapter.getFragment(FIRST_PAGE);
            } catch (Exception e) {

            }
        }
        return null;
    }

    public final ShoppingGoalsFragment getClosedFragment() {
        if (pagerAdapter != null) {
            try {
                return (ShoppingGoalsFragment) pagerAdapter.getFragment(FIRST_PAGE + 1);
            } catch (Exception e) {

            }
        }
        return null;
    }

    /**
     * Does nothing when the tab is already in the requested mode. Turning selection off clears the
     * checked items and notifies (-1, false) before redrawing. Both paths then refresh the
     * select-all control and the title, with animation.
     */
    public final void setSelectionMode(ShoppingGoalsFragment f, boolean enableSelection) {
        if (f != null && enableSelection != f.isSelectionEnabled()) {
            ShoppingGoalAdapter adapter = f.adapter;
            if (adapter != null) {
                adapter.selectable = enableSelection;
                if (!enableSelection) {
                    adapter.countAndClearSelection();
                    adapter.notifySelectionChanged(-1, false);
                    adapter.notifyDataSetChanged();
                } else {
                    adapter.notifyDataSetChanged();
                }
            }
            f.updateSelectAllVisibility();
            f.updateSelectAllColor();
            updateTitleAndButtons(true);
        }
    }

    /**
     * Title is the selected-lists string, a space and the count; for example, 3 selected goals
     * gives that string followed by " 3". Selection also opens the button as "remove", switches
     * the left action to CANCEL and hides the messages button. Leaving selection reverses all
     * three.
     */
    public final void updateTitleAndButtons(boolean animate) {
        boolean selection = hasSelection();
        String title;
        if (selection) {
            ArrayList<SavingsGoal> selected = getSelectedGoals();
            title = getString(R.string.window_shopping_goals_selected_lists) + " " + selected.size();
        } else {
            title = getString(R.string.window_shopping_goals_title);
        }
        setHeaderText(title);
        getMainActivity().setWindowOverlay(false);
        if (selection) {
            addGoalButton.setText(R.string.window_shopping_goals_remove_goals);
            addGoalButton.animateToOpen();
        } else {
            addGoalButton.setText(R.string.window_shopping_goals_add_goal);
            addGoalButton.animateToClosed();
        }
        if (selection) {
            if (getActionBar() != null) {
                if (animate) {
                    getActionBar().setBaseLeftButtonActionWithAnim(MyActionBar.LeftButtonAction.CANCEL);
                } else {
                    getActionBar().setBaseLeftButtonAction(MyActionBar.LeftButtonAction.CANCEL);
                }
            }
            messagesButton.setVisibility(View.GONE);
        } else {
            if (getActionBar() != null) {
                if (animate) {
                    getActionBar().setBaseLeftButtonActionWithAnim(MyActionBar.LeftButtonAction.BACK);
                } else {
                    getActionBar().setBaseLeftButtonAction(MyActionBar.LeftButtonAction.BACK);
                }
            }
            messagesButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Concatenates active selections first, then closed. It returns an empty list, never null,
     * when neither tab is in selection mode.
     */
    public final ArrayList<SavingsGoal> getSelectedGoals() {
        ShoppingGoalsFragment activeFragment = getActiveFragment();
        ShoppingGoalsFragment closedFragment = getClosedFragment();
        boolean hasActive = activeFragment != null && activeFragment.isSelectionEnabled();
        boolean hasClosed = closedFragment != null && closedFragment.isSelectionEnabled();
        ArrayList<SavingsGoal> selectedActive = hasActive ? activeFragment.getSelectedGoals() : null;
        ArrayList<SavingsGoal> selectedClosed = hasClosed ? closedFragment.getSelectedGoals() : null;
        ArrayList<SavingsGoal> selectedGoals = new ArrayList<SavingsGoal>();
        if (selectedActive != null) {
            selectedGoals.addAll(selectedActive);
        }
        if (selectedClosed != null) {
            selectedGoals.addAll(selectedClosed);
        }
        return selectedGoals;
    }

    /**
     * Always leaves selection mode on both tabs. With forceRefresh, a still-pending initial load
     * is run once here if nothing is busy, and initialLoad is cleared first so it can't repeat.
     */
    public final void updateFragmentsSelection(boolean forceRefresh) {
        ShoppingGoalsFragment activeFragment = getActiveFragment();
        ShoppingGoalsFragment closedFragment = getClosedFragment();
        boolean hasActive = activeFragment != null && activeFragment.isSelectionEnabled();
        boolean hasClosed = closedFragment != null && closedFragment.isSelectionEnabled();
        if (hasActive) {
            setSelectionMode(activeFragment, false);
        }
        if (hasClosed) {
            setSelectionMode(closedFragment, false);
        }
        if (forceRefresh && initialLoad) {
            if (!removing && !activeLoading && !closedLoading) {
                initialLoad = false;
                reloadAll(false);
            }
        }
    }

    @Override
    public boolean supportsActionBar() {
        // Reports true while any load or remove is in flight, or while either counter reports a
        // retry.
        return activeLoading || closedLoading || removing || activePagesCounter.hasRetried() || closedPagesCounter.hasRetried();
    }

    /**
     * Item ids must match onOptionsItemSelected: 1 removes, 2 adds, 3 enters selection. "Edit" is
     * offered only when goals exist, and only "remove" is shown while selecting.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        ShoppingGoalsFragment activeFragment = getActiveFragment();
        ShoppingGoalsFragment closedFragment = getClosedFragment();
        boolean selActive = activeFragment != null && activeFragment.isSelectionEnabled();
        boolean selClosed = closedFragment != null && closedFragment.isSelectionEnabled();
        if (!selActive && !selClosed) {
            menu.add(0, 2, 0, R.string.window_shopping_goals_add_goal_options);
            if (hasAnyGoals()) {
                menu.add(0, 3, 0, R.string.window_shopping_goals_edit_goals);
            }
        } else {
            menu.add(0, 1, 0, R.string.window_shopping_goals_remove_goals);
        }
    }

    /**
     * While selecting, the panel/back action only leaves selection mode and reports it handled.
     * Without an activity it returns false.
     */
    @Override
    public boolean togglePanel(boolean open) {
        if (getMainActivity() != null) {
            if (hasSelection()) {
                updateFragmentsSelection(true);
                return true;
            } else {
                return super.togglePanel(open);
            }
        }
        return false;
    }

    /**
     * Ids come from onPrepareOptionsMenu. Id 3 fails (returns false) when no tab fragment is
     * available.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 1:
                final ArrayList<SavingsGoal> selectedGoals = getSelectedGoals();
                if (selectedGoals.isEmpty()) {
                    Toast.makeText(getMainActivity(), R.string.window_shopping_goals_select_goals_for_remove, Toast.LENGTH_SHORT).show();
                } else {
                    confirmRemove(selectedGoals);
                }
                break;
            case 2:
                openAddGoal();
                break;
            case 3:
                ShoppingGoalsFragment f = getCurrentFragment();
                if (f != null) {
                    setSelectionMode(f, true);
                } else {
                    return false;
                }
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * Order matters: selection is cleared first, then the active counter is reset and its list
     * emptied and redrawn, so no stale rows show while the request runs. addData true keeps
     * indicators up in finishActiveLoad. The closed tab is reset afterwards.
     */
    public final void reloadAll(boolean animate) {
        initialLoad = false;
        updateFragmentsSelection(false);
        activeCompact = false;
        activePagesCounter.reset();
        activeItems.clear();
        ShoppingGoalsFragment activeFragment = getActiveFragment();
        if (activeFragment != null) {
            activeFragment.refreshViews();
        }
        hideEmptyView();
        loadActivePage(animate, true);
        resetClosed();
    }

    /**
     * Empties the closed tab and restarts its paging from zero attempts, without sending a
     * request.
     */
    public final void resetClosed() {
        closedCompact = false;
        closedPagesCounter.reset();
        closedItems.clear();
        ShoppingGoalsFragment closedFragment = getClosedFragment();
        if (closedFragment != null) {
            closedFragment.refreshViews();
        }
    }

    /**
     * Without animation, a visible pager gets the tab's own loading treatment; otherwise the
     * full-window progress bar is shown. The first getWishes argument is false for active goals
     * and true for closed ones.
     */
    public final void loadActivePage(boolean animate, boolean addData) {
        if (!animate) {
            if (pager != null && pager.getVisibility() == View.VISIBLE) {
                ShoppingGoalsFragment f = getActiveFragment();
                if (f != null) {
                    f.finishLoading();
                }
            } else {
                windowProgressBar.setVisibility(View.VISIBLE);
            }
        }
        ShoppingGoalsFragment f = getActiveFragment();
        if (f != null) {
            f.hideEmptyInfo();
        }
        hideEmptyView();
        activeLoading = true;
        int yearsCount = activeCompact ? 4 : 5;
        getMainActivity().requestQueue.executeAsync(ApiRequests.getWishes(false, activePagesCounter.limit, activePagesCounter.attempts, yearsCount), new ItemsLoadCallback(this, this, addData, animate));
    }

    /**
     * Same as loadActivePage for the closed tab. appendToList is forwarded through
     * ListUpdateCallback to onClosedGoalsLoaded.
     */
    public final void loadClosedPage(boolean animate, ArrayList<SavingsGoal> appendToList) {
        if (!animate) {
            if (pager != null && pager.getVisibility() == View.VISIBLE) {
                ShoppingGoalsFragment f = getClosedFragment();
                if (f != null) {
                    f.finishLoading();
                }
            } else {
                windowProgressBar.setVisibility(View.VISIBLE);
            }
        }
        ShoppingGoalsFragment f = getClosedFragment();
        if (f != null) {
            f.hideEmptyInfo();
        }
        hideEmptyView();
        closedLoading = true;
        int yearsCount = closedCompact ? 4 : 5;
        getMainActivity().requestQueue.executeAsync(ApiRequests.getWishes(true, closedPagesCounter.limit, closedPagesCounter.attempts, yearsCount), new ListUpdateCallback(this, this, appendToList));
    }

    /**
     * Only the confirm button changes state. It leaves selection mode, marks removing, shows the
     * spinner and disables the add buttons until a remove callback re-enables them. Cancel just
     * closes the dialog.
     */
    public final void confirmRemove(final ArrayList<SavingsGoal> goals) {
        DimensionUtils.showConfirmDialog(getMainActivity(), getString(R.string.window_shopping_goals_remove_goals_title), getString(R.string.window_shopping_goals_remove_goals_question),
                getString(R.string.window_shopping_goals_remove), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                updateFragmentsSelection(false);
                removing = true;
                swipeRefreshLayout.setRefreshing(true);
                setButtonsEnabled(false);
                HashMap<String, String> params = new HashMap<String, String>();
                // each goal id is sent as "ids[i]"; the helper returns the next index
                for (int i = 0; i < goals.size(); ) {
                    String index = "ids[" + i + "]";
                    i = ParamMaps.putLongParam(goals.get(i).id, params, index, i, 1);
                }
                // Goal ids go to the remove endpoint as the form parameters built above.
                getMainActivity().requestQueue.executeAsync(new ApiRequest("Account/Wishes/remove", params, null, null), new OwnerCallback(ShoppingGoalsFragment2.this, ShoppingGoalsFragment2.this));
                dialog.dismiss();
            }
        }, getString(R.string.window_shopping_goals_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    public final void stopRefreshing() {
        swipeRefreshLayout.setRefreshing(false);
    }

    public final void hideProgress() {
        windowProgressBar.setVisibility(View.GONE);
    }

    /**
     * Static so request callbacks can finish the load given only the screen. The active flag is
     * always cleared. When addData is false, both tabs get onHide and the refresh and progress
     * indicators stop too.
     */
    public static void finishActiveLoad(ShoppingGoalsFragment2 fragment, boolean addData) {
        fragment.activeLoading = false;
        ShoppingGoalsFragment f = fragment.getActiveFragment();
        if (f != null) {
            f.hideLoading();
        }
        if (!addData) {
            f = fragment.getActiveFragment();
            if (f != null) {
                f.onHide();
            }
            f = fragment.getClosedFragment();
            if (f != null) {
                f.onHide();
            }
            fragment.stopRefreshing();
            fragment.hideProgress();
        }
    }

    /**
     * Paging rule with limit 15: a page of 15 adds one attempt and leaves more to load; a page of
     * 7 adds one attempt and marks it exhausted; an empty page marks it exhausted without adding.
     * Afterwards the tab redraws if it has items, or gets onShow when it is still empty.
     */
    public final void appendActiveGoals(ArrayList<SavingsGoal> appendToList) {
        ShoppingGoalsFragment f;
        if (appendToList.isEmpty()) {
            activePagesCounter.exhausted = true;
            f = getActiveFragment();
            if (f != null) {
                f.onDataLoaded();
            }
        } else {
            activePagesCounter.incrementAttempts();
            if (appendToList.size() < activePagesCounter.limit) {
                activePagesCounter.exhausted = true;
                f = getActiveFragment();
                if (f != null) {
                    f.onDataLoaded();
                }
            }
        }
        activeItems.addAll(appendToList);
        if (!activeItems.isEmpty()) {
            f = getActiveFragment();
            if (f != null) {
                f.refreshViews();
            }
        } else {
            f = getActiveFragment();
            if (f != null) {
                f.onShow();
            }
        }
    }

    /**
     * Unlike the active path, it always stops both tabs' indicators and the screen's spinner and
     * progress bar.
     */
    public static void finishClosedLoad(ShoppingGoalsFragment2 fragment) {
        fragment.closedLoading = false;
        ShoppingGoalsFragment f = fragment.getClosedFragment();
        if (f != null) {
            f.hideLoading();
        }
        f = fragment.getActiveFragment();
        if (f != null) {
            f.onHide();
        }
        f = fragment.getClosedFragment();
        if (f != null) {
            f.onHide();
        }
        fragment.stopRefreshing();
        fragment.hideProgress();
    }

    /**
     * Removal succeeded or failed alike: clear the flag, stop the spinner and re-enable the add
     * buttons. Reloading is left to the callback.
     */
    public static void onRemoveFinished(ShoppingGoalsFragment2 fragment) {
        fragment.removing = false;
        fragment.stopRefreshing();
        fragment.setButtonsEnabled(true);
    }

    public static void onRemoveCancelled(ShoppingGoalsFragment2 fragment) {
        fragment.removing = false;
        fragment.stopRefreshing();
        fragment.setButtonsEnabled(true);
    }

    /**
     * Closed pages follow the same paging rule as appendActiveGoals. A pending active list is
     * appended before closed items are added, so hasAnyGoals sees both. Then either the pager,
     * button and tabs are shown, or the empty-state view and its pull-to-refresh are.
     */
    public static void onClosedGoalsLoaded(ShoppingGoalsFragment2 fragment, JSONArray items, ArrayList<SavingsGoal> appendToList) {
        ArrayList<SavingsGoal> closedGoals = fragment.parseGoals(items);
        ShoppingGoalsFragment f;
        if (closedGoals.isEmpty()) {
            fragment.closedPagesCounter.exhausted = true;
            f = fragment.getClosedFragment();
            if (f != null) {
                f.onDataLoaded();
            }
        } else {
            fragment.closedPagesCounter.incrementAttempts();
            if (closedGoals.size() < fragment.closedPagesCounter.limit) {
                fragment.closedPagesCounter.exhausted = true;
                f = fragment.getClosedFragment();
                if (f != null) {
                    f.onDataLoaded();
                }
            }
        }
        if (appendToList != null) {
            fragment.appendActiveGoals(appendToList);
        }
        fragment.closedItems.addAll(closedGoals);
        if (!fragment.closedItems.isEmpty()) {
            f = fragment.getClosedFragment();
            if (f != null) {
                f.refreshViews();
            }
        } else {
            f = fragment.getClosedFragment();
            if (f != null) {
                f.onShow();
            }
        }
        if (fragment.hasAnyGoals()) {
            fragment.hideEmptyView();
            fragment.addGoalButton.setVisibility(View.VISIBLE);
            fragment.addGoalButton.setFraction(0f);
            fragment.addGoalButton.animateToClosed();
            fragment.pager.setVisibility(View.VISIBLE);
            fragment.emptyListBackground.setVisibility(View.GONE);
            fragment.swipeRefreshLayout.setEnabled(false);
            // The tab strip is attached only when it has no parent, since Android refuses to add a
            // view that already has one.
            if (fragment.tabLayout.getParent() == null)
                fragment.addViewToActionBar(fragment.tabLayout, true);
        } else {
            fragment.emptyListContainer.setVisibility(View.VISIBLE);
            fragment.addGoalButton.setVisibility(View.GONE);
            fragment.addGoalButton.setVisibility(View.INVISIBLE);
            fragment.pager.setVisibility(View.INVISIBLE);
            fragment.emptyListBackground.setVisibility(View.VISIBLE);
            fragment.swipeRefreshLayout.setEnabled(true);
            // With the tabs still attached, only the action bar padding is adjusted for the empty
            // state.
            if (fragment.tabLayout.getParent() != null)
                fragment.adjustPaddingForView(fragment.tabLayout, true);
        }
    }

    public final void openAddGoal() {
        getMainActivity().showWindow(new ShoppingGoalCreatorWindow(), true);
    }

    public void hideEmptyView() {
        emptyListContainer.setVisibility(View.GONE);
    }

    /**
     * A null array yields an empty list. Elements that fail to parse are skipped silently; for
     * example, 3 entries with the second not an object give 2 goals.
     */
    public final ArrayList<SavingsGoal> parseGoals(JSONArray items) {
        ArrayList<SavingsGoal> goals = new ArrayList<SavingsGoal>();
        if (items != null) {
            for (int i = 0; i < items.length(); i++) {
                try {
                    JSONObject element = items.getJSONObject(i);
                    goals.add(new SavingsGoal(element));
                } catch (Exception e) {

                }
            }
        }
        return goals;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.window_shopping_goals;
    }

    /**
     * Keys must match those read in setupViews. pager is dereferenced directly, so setupViews must
     * have run.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("pagerIndex", pager.getCurrentItem());
        HashMap<String, Bundle> savedStates = null;
        if (pagerAdapter != null) {
            // For each of the two tabs, the child's state is written into its bundle under "0" or
            // "1", reusing an existing bundle. The whole map is then saved under "adapter".
            for (int i = 0; i < 2; i++) {
                Fragment f = pagerAdapter.getFragment(i);
                if (f != null) {
                    Bundle state = null;
                    String key = String.valueOf(i);
                    state = pagerAdapter.savedStates.get(key);
                    if (state == null) {
                        state = new Bundle();
                    }
                    f.onSaveInstanceState(state);
                    pagerAdapter.savedStates.put(key, state);
                }
            }
            savedStates = pagerAdapter.savedStates;
        }
        outState.putSerializable("adapter", savedStates);
        outState.putParcelable("activePagesCounter", activePagesCounter);
        outState.putParcelable("closedPagesCounter", closedPagesCounter);
        outState.putSerializable("LARGE_DATA_activeArray", activeItems);
        outState.putSerializable("LARGE_DATA_closedArray", closedItems);
        super.onSaveInstanceState(outState);
    }

    /**
     * Item callback handed to the pager adapter. It keeps a reference to the owning screen so item
     * events can reach it.
     */
    public static class GoalsListener implements ShoppingGoalAdapter.ItemCallback {
        public final ShoppingGoalsFragment2 outer;

        public GoalsListener(ShoppingGoalsFragment2 outer) {
            this.outer = outer;
        }
    }
}
