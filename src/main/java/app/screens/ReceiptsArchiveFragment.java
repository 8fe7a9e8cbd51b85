/*
 * Shows a two-tab archive of archived expense files and archived folders, loaded from paged server
 * listings, and lets the user restore or remove selected entries. A full reload clears both lists
 * and requests the first expenses page with silent set. The parsed expenses are then held until
 * the first folders page arrives, and appendFolders adds both and switches between the pager and
 * the empty view. Load-more listeners fetch later pages for each tab until its AttemptCounter is
 * exhausted. The shared flags loadingExpenses, loadingFolders and actionInProgress keep listeners
 * from starting requests while a listing, remove or restore is pending.
 */
package app.screens;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import api.request.ApiRequests;
import app.model.ActionBarConfig;
import app.model.Budget;
import app.model.ArchivedExpenseRow;
import app.model.ArchivedFolderRow;
import app.model.StorageItem;
import app.net.ApiClient;
import app.net.ApiRequest;
import app.net.Settings;
import app.ui.ReceiptFolderAdapter;
import app.ui.ArchivedFolderAdapter;
import app.ui.ReceiptsArchivePagerAdapter;
import app.util.DimensionUtils;
import app.util.LoadMoreListener;
import app.util.AttemptCounter;
import app.util.ColorUtils;
import pl.elnezo.tapon.mobile.R;
import pl.elnezo.tapon.mobile.views.actionbar.MyActionBar;
import text.StringUtils;

public class ReceiptsArchiveFragment
        extends BaseLocationFragment
{
    /**
     * Menu item ids are offsets from this code: remove uses DEFAULT_ACTION_CODE+1, which is 1, and
     * restore uses DEFAULT_ACTION_CODE+2, which is 2. These match the ids added in
     * onPrepareOptionsMenu.
     */
    public static final int DEFAULT_ACTION_CODE = 0;

    /**
     * Both buttons are taken from the action bar in bindViews. updateActionBar hides the messages
     * button while a selection, remove or restore mode is active, and shows the menu button only
     * when there are items.
     */
    public View messagesButton, menuButton;
    public TabLayout tabLayout;

    /**
     * progressBar is the full-screen indicator, used only when the pager is not visible. The page
     * lists show their own indicator otherwise.
     */
    public View progressBar, emptyListContainer, emptyListBackground;
    public SwipeRefreshLayout swipeRefreshLayout;
    public ViewPager pager;
    public ReceiptsArchivePagerAdapter pagerAdapter;

    /**
     * There is one counter per tab. Its attempts value is sent as currentPage and its limit as
     * limit. Its exhausted flag stops further load-more requests once an empty or short page has
     * arrived.
     */
    public AttemptCounter expensesPagesCounter, foldersPagesCounter;
    /**
     * loadingExpenses and loadingFolders are true while that tab's listing request is pending;
     * finishExpensesLoad and finishFoldersLoad clear them. actionInProgress is true from a remove
     * or restore request until one of the finish methods clears it. While any of the three is set,
     * the refresh and load-more listeners start no new requests.
     */
    public boolean loadingExpenses, loadingFolders, actionInProgress;
    /**
     * These lists are shared by reference with pagerAdapter in setupViews, so appending to or
     * clearing them changes what the pages show on their next refresh. They mix day header rows
     * with item rows.
     */
    public ArrayList<ArchivedExpenseRow> expensesArray;
    public ArrayList<ArchivedFolderRow> foldersArray;

    /**
     * The large-page flags select settings type 4 instead of 5 in loadExpenses and loadFolders,
     * and every reload resets them to false. firstLoadDone is set true at the end of setupViews,
     * which makes the next onUserVisible reload.
     */
    public boolean expensesLargePage, foldersLargePage, firstLoadDone;

    public ReceiptsArchiveFragment()
    {
        // Sets up the action bar with back button, title, search, menu and logo, the archive
        // title, and the messages button. The built result goes into the inherited layoutFlags.
        final ActionBarConfig.Builder builder = new ActionBarConfig.Builder();
        builder.showBackButton = true;
        builder.showTitle = true;
        builder.showSearch = true;
        builder.showMenu = true;
        builder.showLogo = true;
        builder.setDefaultColors();
        builder.setDefaultTextStyle();
        final ActionBarConfig.Style titleBar = builder.style;
        titleBar.type = MyActionBar.LeftButtonAction.BACK;
        titleBar.titleResId = R.string.window_receipts_archive_title;
        titleBar.showMessagesButton = true;
        layoutFlags = builder.build();
    }

    @Override
    public int getLayoutResId()
    {
        return R.layout.window_receipts_archive;
    }

    @Override
    public void setupViews(View container, Bundle savedInstanceState)
    {
        pager = container.findViewById(R.id.pager);
        swipeRefreshLayout = container.findViewById(R.id.receiptsArchiveSwipeRefreshLayout);
        progressBar = container.findViewById(R.id.windowProgressBar);
        emptyListContainer = container.findViewById(R.id.emptyListInfoContainer);
        emptyListBackground = container.findViewById(R.id.emptyListBackground);

        swipeRefreshLayout.setOnRefreshListener(pullToRefreshListener);
        swipeRefreshLayout.setColorSchemeResources(R.color.dull_cyan, R.color.tree_poppy);
        // The outer pull-to-refresh may start only when whichever of the pager or the empty-info
        // container is shown is already scrolled to its top. When neither is shown, the gesture is
        // always allowed.
        swipeRefreshLayout.setOnChildScrollUpCallback(new SwipeRefreshLayout.OnChildScrollUpCallback()
        {
            @Override
            public boolean canChildScrollUp(SwipeRefreshLayout parent, View child)
            {
                if (pager.isShown())
                    return pager.canScrollVertically(-1);
                else if (emptyListContainer.isShown()) return emptyListContainer.canScrollVertically(-1);
                else return false;
            }
        });

        // getExpensesFragment reads the adapter's page 0 and getFoldersFragment reads page 1. The
        // lists and listener fields are attached to the adapter below.
        pagerAdapter = new ReceiptsArchivePagerAdapter(getChildFragmentManager(), getMainActivity());
        if (savedInstanceState != null)
        {
            // The class loader is set so the serialized map and the parcelable and serializable
            // entries can be rebuilt from the bundle.
            savedInstanceState.setClassLoader(ReceiptsArchiveFragment.class.getClassLoader());
            // Holds the per-page states that onSaveInstanceState stores under "adapter". A missing
            // map leaves the adapter's own map in place.
            final HashMap<String, Bundle> states = (HashMap<String, Bundle>)savedInstanceState.getSerializable("adapter");
            if (states != null)
                pagerAdapter.savedStates = states;

            expensesPagesCounter = savedInstanceState.getParcelable("expensesPagesCounter");
            foldersPagesCounter = savedInstanceState.getParcelable("foldersPagesCounter");

            expensesArray = (ArrayList<ArchivedExpenseRow>)savedInstanceState.getSerializable("LARGE_DATA_expensesArray");
            foldersArray = (ArrayList<ArchivedFolderRow>)savedInstanceState.getSerializable("LARGE_DATA_foldersArray");
        }

        // New counters and lists are created both on a first start and when the bundle lacked an
        // entry, so later code can use them without null checks. The counters are built with 15.
        if (expensesPagesCounter == null)
            expensesPagesCounter = new AttemptCounter(15);
        if (foldersPagesCounter == null)
            foldersPagesCounter = new AttemptCounter(15);

        if (expensesArray == null)
            expensesArray = new ArrayList<>();
        if (foldersArray == null)
            foldersArray = new ArrayList<>();

        // The adapter gets the two shared lists plus the listeners. expensesHandler and
        // foldersHandler receive the load-more listeners, the adapter's refresh-listener fields
        // get the page-level swipe listeners, the plain listener fields get the item listeners,
        // and the callback fields get the selection listeners.
        pagerAdapter.expenses = expensesArray;
        pagerAdapter.folders = foldersArray;
        pagerAdapter.expensesHandler = expensesRefreshListener;
        pagerAdapter.foldersHandler = foldersRefreshListener;
        pagerAdapter.expensesRefreshListener = expensesRemoveRefreshListener;
        pagerAdapter.foldersRefreshListener = foldersRemoveRefreshListener;
        pagerAdapter.expensesListener = expensesPageListener;
        pagerAdapter.foldersListener = foldersPageListener;
        pagerAdapter.expensesCallback = expensesRestoreListener;
        pagerAdapter.foldersCallback = foldersRestoreListener;

        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {

            }

            @Override
            public void onPageScrollStateChanged(int state)
            {

            }

            @Override
            public void onPageSelected(int position)
            {
                final Fragment f = pagerAdapter.fragments.get(position);

                if (f instanceof ExpensesFragment)
                {
                    if (expensesArray.isEmpty())
                    {
                        if (expensesPagesCounter.exhausted)
                        {
                            final ExpensesFragment fragment = getExpensesFragment();
                            if (fragment != null)
                                fragment.onShow();
                        }
                        else if (!actionInProgress && !loadingExpenses && !loadingFolders)
                            reloadAll(false);
                    }
                }
                else if (f instanceof FoldersFragment && foldersArray.isEmpty())
                {
                    if (foldersPagesCounter.exhausted)
                    {
                        final FoldersFragment fragment = getFoldersFragment();
                        if (fragment != null)
                            fragment.onShow();
                    }
                    else if (!actionInProgress && !loadingExpenses && !loadingFolders)
                        reloadAll(false);
                }

                clearSelections();
                clearRemoveFlags();
                clearRestoreFlags();
            }
        });

        // getInt returns 0 when the key is missing, so a restored bundle without pagerIndex opens
        // the first page.
        if (savedInstanceState != null)
        {
            savedInstanceState.setClassLoader(ReceiptsArchiveFragment.class.getClassLoader());
            final int index = savedInstanceState.getInt("pagerIndex");
            if (index >= 0)
                pager.setCurrentItem(index);
        }

        // tabLayout is created in bindViews, so bindViews must run before setupViews or
        // setupWithViewPager throws a NullPointerException. The pager stays invisible until
        // onUserVisible or appendFolders shows it.
        firstLoadDone = true;
        tabLayout.setupWithViewPager(pager);
        hideProgress();
        hideEmptyView();
        pager.setVisibility(View.INVISIBLE);

        // With items, the page lists handle their own refresh, so the outer swipe layout is
        // disabled. With none, the background shows and the outer pull-to-refresh is the way to
        // retry.
        if (hasItems())
        {
            emptyListBackground.setVisibility(View.GONE);
            swipeRefreshLayout.setEnabled(false);
        }
        else
        {
            emptyListBackground.setVisibility(View.VISIBLE);
            swipeRefreshLayout.setEnabled(true);
        }
    }

    @Override
    public void bindViews(View container, Bundle savedInstanceState)
    {
        // The tab strip is inflated with the action bar only as its layout parent, because
        // attachToRoot is false. It is attached later by addViewToActionBar, and only when there
        // are items.
        final LayoutInflater inflater = LayoutInflater.from(getMainActivity());
        tabLayout = (TabLayout)inflater.inflate(
                R.layout.tab_layout_cyan, getActionBar(), false);
        tabLayout.setBackgroundColor(ColorUtils.getColor(getMainActivity(),
                R.color.dull_cyan));

        messagesButton = getActionBar().getMessagesButton();
        menuButton = getActionBar().getMenuButton();
    }

    @Override
    public void onUserVisible()
    {
        // The tabs are added only when there is something to switch between.
        if (hasItems())
        {
            pager.setVisibility(View.VISIBLE);
            addViewToActionBar(tabLayout, true);
        }

        // The reload is skipped only when all three hold: the expenses counter has retried,
        // firstLoadDone is false, and there are items. setupViews leaves firstLoadDone true, so
        // the first call after it always reloads. Clearing the flag lets later calls skip the
        // reload when data is already present.
        if (!(expensesPagesCounter.hasRetried() && !firstLoadDone && hasItems()))
            reloadAll(false);
        firstLoadDone = false;
    }

    @Override
    public void onUserHidden()
    {
        // Hiding the screen also starts a full quiet reload, which resets counters, lists and
        // modes.
        reloadAll(false);
    }

    /**
     * Returns the adapter's page 0 cast to ExpensesFragment. It returns null when the adapter is
     * not yet created or when the lookup or the cast throws, and each call site here checks for
     * null.
     */
    public final ExpensesFragment getExpensesFragment()
    {
        try
        {
            if (pagerAdapter != null)
                return (ExpensesFragment)pagerAdapter.getFragment(0);
        }
        catch (Exception ignored) { }
        return null;
    }

    /**
     * Works like getExpensesFragment, for page 1 and FoldersFragment.
     */
    public final FoldersFragment getFoldersFragment()
    {
        try
        {
            if (pagerAdapter != null)
                return (FoldersFragment)pagerAdapter.getFragment(1);
        }
        catch (Exception ignored) { }
        return null;
    }

    /**
     * The archiving date of the last day that got a header. It is kept across pages so a page that
     * continues the same day does not repeat the header, and reloadAll clears it.
     */
    public Calendar lastExpenseDate = null;
    /**
     * Advances the expenses counter, marks it exhausted on an empty or short page, appends the
     * rows, and refreshes the page. onShow is called instead only when nothing has been loaded at
     * all.
     */
    public final void appendExpenses(ArrayList<ArchivedExpenseRow> expenses)
    {
        ExpensesFragment fragment;
        if (expenses.isEmpty())
        {
            // An empty page does not call incrementAttempts, so attempts counts only the non-empty
            // pages received since the last reset.
            expensesPagesCounter.exhausted = true;
            fragment = getExpensesFragment();
            if (fragment != null)
                fragment.onAllPagesLoaded();
        }
        else
        {
            expensesPagesCounter.incrementAttempts();
            // The size compared here includes the day header rows added by parseExpenses. For
            // example, with a limit of 15, 14 items across 2 days give 16 rows, which is not below
            // 15, so the counter stays open.
            if (expenses.size() < expensesPagesCounter.limit)
            {
                expensesPagesCounter.exhausted = true;
                fragment = getExpensesFragment();
                if (fragment != null)
                    fragment.onAllPagesLoaded();
            }
        }
        expensesArray.addAll(expenses);

        // The list can be empty here only when this page and all earlier pages since the reset
        // were empty.
        if (!expensesArray.isEmpty())
        {
            fragment = getExpensesFragment();
            if (fragment != null)
                fragment.refreshList();
        }
        else
        {
            fragment = getExpensesFragment();
            if (fragment != null)
                fragment.onShow();
        }
    }

    public Calendar lastFolderDate = null;
    /**
     * The folder counterpart of appendExpenses. It also appends expenses held back by a silent
     * reload, then switches the whole screen between the list state and the empty state.
     */
    private void appendFolders(ArrayList<ArchivedFolderRow> folders, ArrayList<ArchivedExpenseRow> expenses)
    {
        FoldersFragment fragment;
        if (folders.isEmpty())
        {
            foldersPagesCounter.exhausted = true;
            fragment = getFoldersFragment();
            if (fragment != null)
                fragment.onAllPagesLoaded();
        }
        else
        {
            foldersPagesCounter.incrementAttempts();
            if (folders.size() < foldersPagesCounter.limit)
            {
                foldersPagesCounter.exhausted = true;
                fragment = getFoldersFragment();
                if (fragment != null)
                    fragment.onAllPagesLoaded();
            }
        }

        // expenses is non-null only on the silent reload path from parseExpenses. Folder load-more
        // passes null, so only folders are added then.
        if (expenses != null)
            appendExpenses(expenses);
        foldersArray.addAll(folders);

        if (!foldersArray.isEmpty())
        {
            fragment = getFoldersFragment();
            if (fragment != null)
                fragment.refreshList();
        }
        else
        {
            fragment = getFoldersFragment();
            if (fragment != null)
                fragment.onShow();
        }

        // With items, the pager is shown, the empty views are hidden, refresh is handed to the
        // pages, the tabs are attached once if not yet attached, and the menu button is shown.
        // Without items, the empty info and the outer pull-to-refresh are enabled and the menu
        // button is hidden.
        if (hasItems())
        {
            hideEmptyView();
            pager.setVisibility(View.VISIBLE);
            emptyListBackground.setVisibility(View.GONE);
            swipeRefreshLayout.setEnabled(false);
            if (tabLayout.getParent() == null)
                addViewToActionBar(tabLayout, true);
            setMenuButtonVisible(true);
        }
        else
        {
            emptyListContainer.setVisibility(View.VISIBLE);
            pager.setVisibility(View.INVISIBLE);
            emptyListBackground.setVisibility(View.VISIBLE);
            swipeRefreshLayout.setEnabled(true);
            if (tabLayout.getParent() != null)
                adjustPaddingForView(tabLayout, true);
            setMenuButtonVisible(false);
        }
    }

    /**
     * With showPresenceProgress true, no indicator is shown here. With false, the page's own
     * indicator is shown when the pager is visible, and the full-screen progress bar otherwise.
     * silent and showPresenceProgress are both passed to ProgramRefreshCallback.
     */
    public final void loadExpenses(boolean showPresenceProgress, boolean silent)
    {
        if (!showPresenceProgress && pager != null && pager.getVisibility() == View.VISIBLE)
        {
            final ExpensesFragment fragment = getExpensesFragment();
            if (fragment != null)
                fragment.showLoadingIndicator();
        }
        else
        {
            if (!showPresenceProgress)
                progressBar.setVisibility(View.VISIBLE);
        }

        ExpensesFragment fragment = getExpensesFragment();
        if (fragment != null)
            fragment.hideEmptyInfo();

        hideEmptyView();
        // Set before the request so the load-more and refresh listeners skip new requests until
        // finishExpensesLoad clears it.
        loadingExpenses = true;

        final int type = expensesLargePage ? 4 : 5;
        final ApiClient apiClient = getMainActivity().requestQueue;
        // currentPage is the counter's attempts value, which appendExpenses advances after each
        // non-empty page and reset restores. limit is left out of the request when it is not
        // positive.
        final int limit = expensesPagesCounter.limit;
        final int currentPage = expensesPagesCounter.attempts;
        final HashMap<String, String> params = new HashMap<>();
        if (limit > 0)
            params.put("limit", String.valueOf(limit));
        params.put("currentPage", String.valueOf(currentPage));
        // Settings gets type 4 for a large page and 5 otherwise. The other arguments are fixed.
        final Settings settings = new Settings(type, -2L, false, true);
        apiClient.executeAsync(
                new ApiRequest("Account/Storage/Archive/Files/listing", params, settings, null),
                new ProgramRefreshCallback(this, this, silent, showPresenceProgress));
    }

    /**
     * Uses the same indicator rules as loadExpenses. When non-null, expenses are the parsed rows
     * of a silent expenses reload, passed to ArchiveFoldersCallback with this request.
     */
    public final void loadFolders(boolean showPresenceProgress, ArrayList<ArchivedExpenseRow> expenses)
    {
        if (!showPresenceProgress && pager != null && pager.getVisibility() == View.VISIBLE)
        {
            final FoldersFragment fragment = getFoldersFragment();
            if (fragment != null)
                fragment.showLoadingIndicator();
        }
        else
        {
            if (!showPresenceProgress)
                progressBar.setVisibility(View.VISIBLE);
        }

        FoldersFragment fragment = getFoldersFragment();
        if (fragment != null)
            fragment.hideEmptyInfo();

        hideEmptyView();
        // Set before the request; finishFoldersLoad clears it.
        loadingFolders = true;

        final int type = foldersLargePage ? 4 : 5;
        final ApiClient apiClient = getMainActivity().requestQueue;
        final int limit = foldersPagesCounter.limit;
        final int currentPage = foldersPagesCounter.attempts;
        final HashMap<String, String> params = new HashMap<>();
        if (limit > 0)
            params.put("limit", String.valueOf(limit));
        params.put("currentPage", String.valueOf(currentPage));
        final Settings settings = new Settings(type, -2L, false, true);
        apiClient.executeAsync(
                new ApiRequest("Account/Storage/Archive/Folders/listing", params, settings, null),
                new ArchiveFoldersCallback(this, this, expenses));
    }

    public final void stopRefreshing()
    {
        swipeRefreshLayout.setRefreshing(false);
    }

    public final void hideProgress()
    {
        progressBar.setVisibility(View.GONE);
    }

    public void hideEmptyView()
    {
        emptyListContainer.setVisibility(View.GONE);
    }

    public final void setMenuButtonVisible(boolean visible)
    {
        menuButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Selections are cleared before the removal starts. expenses is a separate list built by
     * getSelectedExpenses, so clearing the selection does not empty it.
     */
    public final void confirmRemoveExpenses(final ArrayList<ArchivedExpenseRow> expenses)
    {
        // Only the confirm button clears selections and sends the removal. Cancel only dismisses
        // the dialog.
        DimensionUtils.showConfirmDialog(getMainActivity(), getString(R.string.window_receipts_archive_remove),
                getString(R.string.window_receipts_archive_remove_expenses_question), getString(R.string.window_receipts_archive_remove),
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        clearSelections();
                        ReceiptsArchiveFragment.this.removeExpenses(expenses);
                        dialog.dismiss();
                    }
                }, getString(R.string.cancel), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Marks an action in progress and shows the outer spinner, so listings and refreshes wait.
     * Each expense id is posted as an indexed ids entry, and ChangeRequestCallback receives the
     * reply.
     */
    private void removeExpenses(ArrayList<ArchivedExpenseRow> expenses)
    {
        actionInProgress = true;
        swipeRefreshLayout.setRefreshing(true);
        final ApiClient apiClient = getMainActivity().requestQueue;
        final HashMap<String, String> params = new HashMap<>();
        String key;
        // The body runs before the update expression, so key always holds the name for the current
        // index before it is used. For example, index 2 gives "ids[2]". An empty list sends the
        // request with no ids. The callers in onOptionsItemSelected only pass non-empty lists.
        for (int i = 0; i < expenses.size(); i = ParamMaps.putLongParam(expenses.get(i).id, params, key, i, 1))
            key = StringUtils.concat("ids[", i, "]");
        apiClient.executeAsync(new ApiRequest("Account/Storage/Folder/Files/remove", params, null, null),
                new ChangeRequestCallback(this, this));
    }

    /**
     * The same dialog flow as confirmRemoveExpenses, for folders and removeFolders.
     */
    public final void confirmRemoveFolders(final ArrayList<ArchivedFolderRow> folders)
    {
        DimensionUtils.showConfirmDialog(getMainActivity(), getString(R.string.window_receipts_archive_remove),
                getString(R.string.window_receipts_archive_remove_folders_question), getString(R.string.window_receipts_archive_remove),
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        clearSelections();
                        ReceiptsArchiveFragment.this.removeFolders(folders);
                        dialog.dismiss();
                    }
                }, getString(R.string.cancel), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Works like removeExpenses, but posts each folder's budgetId rather than an id. The values
     * are keyed ids[0], ids[1] and so on, go to the folders remove endpoint, and the reply goes to
     * FoldersRemoveCallback.
     */
    private void removeFolders(ArrayList<ArchivedFolderRow> folders)
    {
        actionInProgress = true;
        swipeRefreshLayout.setRefreshing(true);
        final ApiClient apiClient = getMainActivity().requestQueue;
        final HashMap<String, String> params = new HashMap<>();
        String key;
        for (int i = 0; i < folders.size(); i = ParamMaps.putLongParam(folders.get(i).budgetId, params, key, i, 1))
            key = StringUtils.concat("ids[", i, "]");
        apiClient.executeAsync(new ApiRequest("Account/Storage/Folders/remove", params, null, null),
                new FoldersRemoveCallback(this, this));
    }

    /**
     * Restore runs without a confirmation dialog. ApiRequests.markFilesAsUnarchived builds the
     * request from the rows, and ReloadCallback handles the reply.
     */
    public final void restoreExpenses(ArrayList<ArchivedExpenseRow> expenses)
    {
        actionInProgress = true;
        swipeRefreshLayout.setRefreshing(true);
        getMainActivity().requestQueue.executeAsync(ApiRequests.markFilesAsUnarchived(expenses),
                new ReloadCallback(this, this));
    }

    /**
     * Works like removeFolders: budgetId values keyed as ids[i] go to the folders
     * mark-as-unarchived endpoint, and the reply goes to FoldersRestoreCallback.
     */
    public final void restoreFolders(ArrayList<ArchivedFolderRow> folders)
    {
        actionInProgress = true;
        swipeRefreshLayout.setRefreshing(true);
        final ApiClient apiClient = getMainActivity().requestQueue;
        final HashMap<String, String> params = new HashMap<>();
        String key;
        for (int i = 0; i < folders.size(); i = ParamMaps.putLongParam(folders.get(i).budgetId, params, key, i, 1))
            key = StringUtils.concat("ids[", i, "]");
        apiClient.executeAsync(new ApiRequest("Account/Storage/Folders/markAsUnarchived", params, null, null),
                new FoldersRestoreCallback(this, this));
    }

    public final boolean expensesHaveSelection()
    {
        final ExpensesFragment f = getExpensesFragment();
        return (f != null && f.isSelectionMode());
    }

    public final boolean foldersHaveSelection()
    {
        final FoldersFragment f = getFoldersFragment();
        return (f != null && f.isSelectionMode());
    }

    /**
     * True while either page is in selection mode, even when no item is selected yet.
     */
    public final boolean hasAnySelection()
    {
        return expensesHaveSelection() || foldersHaveSelection();
    }

    /**
     * True when either page, expenses or folders, is in remove mode, not only the expenses page.
     * updateActionBar, togglePanel and the remove menu action rely on this.
     */
    public final boolean expensesCanRemove()
    {
        final ExpensesFragment expenses = getExpensesFragment();
        if (expenses != null && expenses.isRemoveMode())
            return true;
        final FoldersFragment folders = getFoldersFragment();
        return folders != null && folders.isRemoveMode();
    }

    /**
     * True when either page is in restore mode, like expensesCanRemove.
     */
    public final boolean expensesCanRestore()
    {
        final ExpensesFragment expenses = getExpensesFragment();
        if (expenses != null && expenses.isRestoreMode())
            return true;
        final FoldersFragment folders = getFoldersFragment();
        return folders != null && folders.isRestoreMode();
    }

    /**
     * Both pages' modes are read before any change. Turning a mode off through
     * setExpensesSelectionMode or setFoldersSelectionMode also updates the action bar.
     */
    public final void clearSelections()
    {
        final ExpensesFragment expenses = getExpensesFragment();
        final FoldersFragment folders = getFoldersFragment();
        final boolean expensesSelected = (expenses != null && expenses.isSelectionMode());
        final boolean foldersSelected = (folders != null && folders.isSelectionMode());

        if (expensesSelected) setExpensesSelectionMode(expenses, false);
        if (foldersSelected) setFoldersSelectionMode(folders, false);
    }

    /**
     * Turns off remove mode on each page that has it, refreshing that list and the action bar.
     * When both pages are in remove mode, the action bar is updated twice.
     */
    public final void clearRemoveFlags()
    {
        ExpensesFragment expenses = getExpensesFragment();
        if (expenses != null && expenses.isRemoveMode())
        {
            expenses.setRemoveMode(false);
            expenses.refreshList();
            updateActionBar(true, true);
        }

        FoldersFragment folders = getFoldersFragment();
        if (folders != null && folders.isRemoveMode())
        {
            folders.setRemoveMode(false);
            folders.refreshList();
            updateActionBar(true, true);
        }
    }

    /**
     * Turns off restore mode on each page that has it, in the same way as clearRemoveFlags.
     */
    public final void clearRestoreFlags()
    {
        ExpensesFragment expenses = getExpensesFragment();
        if (expenses != null && expenses.isRestoreMode())
        {
            expenses.setRestoreMode(false);
            expenses.refreshList();
            updateActionBar(true, true);
        }

        FoldersFragment folders = getFoldersFragment();
        if (folders != null && folders.isRestoreMode())
        {
            folders.setRestoreMode(false);
            folders.refreshList();
            updateActionBar(true, true);
        }
    }

    /**
     * Always returns a new list, which is empty when the page is missing. Clearing the page's
     * selection afterwards therefore does not change it, and confirmRemoveExpenses relies on that.
     */
    public final ArrayList<ArchivedExpenseRow> getSelectedExpenses()
    {
        final ExpensesFragment f = getExpensesFragment();

        ArrayList<ArchivedExpenseRow> expenses = new ArrayList<>();
        if (f != null)
            expenses.addAll(f.getSelectedItems());
        return expenses;
    }

    /**
     * Builds a new list in the same way as getSelectedExpenses, for the folders page.
     */
    public final ArrayList<ArchivedFolderRow> getSelectedFolders()
    {
        final FoldersFragment f = getFoldersFragment();

        ArrayList<ArchivedFolderRow> folders = new ArrayList<>();
        if (f != null)
            folders.addAll(f.getSelectedItems());
        return folders;
    }

    /**
     * Day header rows count here, but they are only ever added next to an item row.
     */
    public final boolean hasItems()
    {
        return ((expensesArray != null && !expensesArray.isEmpty())
                || (foldersArray != null && !foldersArray.isEmpty()));
    }

    /**
     * The title is chosen in priority order: selection count, then remove mode, then restore mode,
     * else the archive title. The cancel button and the hidden messages button go with any of the
     * three modes. The menu button follows hasItems.
     */
    public final void updateActionBar(boolean hasPermission, boolean normalButton)
    {
        final boolean hasSelection = hasAnySelection();
        final boolean canRemove = expensesCanRemove();
        final boolean canRestore = expensesCanRestore();
        final boolean showMenuButton = hasItems();

        final String title;
        if (hasSelection)
        {
            final ArrayList<ArchivedExpenseRow> expenses = getSelectedExpenses();
            final ArrayList<ArchivedFolderRow> folders = getSelectedFolders();

            // For example, 2 selected expenses and 1 selected folder give the selected label
            // followed by ": 3".
            title = getString(R.string.selected) + ": " + (folders.size() + expenses.size());
        }
        else
        {
            title = getString((canRemove ? R.string.window_receipts_archive_remove
                    : (canRestore ? R.string.window_receipts_archive_restore : R.string.window_receipts_archive_title)));
        }
        if (getActionBar() != null)
            getActionBar().setTitle(title);

        final boolean showCancelButton = hasSelection || canRemove || canRestore;

        // hasPermission animates the left button change, normalButton allows changing it at all
        if (showCancelButton)
        {
            if (normalButton && getActionBar() != null)
            {
                if (hasPermission)
                    getActionBar().setBaseLeftButtonActionWithAnim(MyActionBar.LeftButtonAction.CANCEL);
                else getActionBar().setBaseLeftButtonAction(MyActionBar.LeftButtonAction.CANCEL);
            }

            messagesButton.setVisibility(View.GONE);
        }
        else
        {
            if (normalButton && getActionBar() != null)
            {
                if (hasPermission)
                    getActionBar().setBaseLeftButtonActionWithAnim(MyActionBar.LeftButtonAction.BACK);
                else getActionBar().setBaseLeftButtonAction(MyActionBar.LeftButtonAction.BACK);
            }

            messagesButton.setVisibility(View.VISIBLE);
        }

        menuButton.setVisibility((showMenuButton ? View.VISIBLE : View.GONE));
    }

    /**
     * Load-more for the expenses page. It does nothing during a remove or restore, while a request
     * is pending, once the counter is exhausted, or without an activity. Otherwise it loads the
     * next page with silent false, which in parseExpenses means appendExpenses rather than a
     * folders reset.
     */
    public LoadMoreListener expensesRefreshListener = new LoadMoreListener()
    {
        @Override
        public void call()
        {
            if (actionInProgress)
                return;

            if (!loadingExpenses && !expensesPagesCounter.exhausted && getMainActivity() != null)
                loadExpenses(false, false);
        }
    };

    /**
     * Load-more for the folders page. It passes null expenses, so appendFolders adds only folders.
     */
    public LoadMoreListener foldersRefreshListener = new LoadMoreListener()
    {
        @Override
        public void call()
        {
            if (actionInProgress)
                return;

            if (!loadingFolders && !foldersPagesCounter.exhausted && getMainActivity() != null)
                loadFolders(false, null);
        }
    };

    /**
     * Outer pull-to-refresh: if anything is pending, only the spinner is stopped. Otherwise it
     * starts a full reload with showPresenceProgress true, so loadExpenses adds no indicator
     * beyond the swipe spinner.
     */
    public SwipeRefreshLayout.OnRefreshListener pullToRefreshListener = new SwipeRefreshLayout.OnRefreshListener()
    {
        @Override
        public void onRefresh()
        {
            if (actionInProgress || loadingFolders || loadingExpenses)
                stopRefreshing();
            else reloadAll(true);
        }
    };

    /**
     * Page-level pull-to-refresh for expenses. When busy, it calls the page's onHide instead of
     * reloading; otherwise it runs the same full reload as the outer one.
     */
    public SwipeRefreshLayout.OnRefreshListener expensesRemoveRefreshListener = new SwipeRefreshLayout.OnRefreshListener()
    {
        @Override
        public void onRefresh()
        {
            if (actionInProgress || loadingExpenses || loadingFolders)
            {
                final ExpensesFragment fragment = getExpensesFragment();
                if (fragment != null)
                    fragment.onHide();
            }
            else reloadAll(true);
        }
    };

    /**
     * Page-level pull-to-refresh for folders, following the same rules as the expenses one.
     */
    public SwipeRefreshLayout.OnRefreshListener foldersRemoveRefreshListener = new SwipeRefreshLayout.OnRefreshListener()
    {
        @Override
        public void onRefresh()
        {
            if (actionInProgress || loadingFolders || loadingExpenses)
            {
                final FoldersFragment fragment = getFoldersFragment();
                if (fragment != null)
                    fragment.onHide();
            }
            else reloadAll(true);
        }
    };

    /**
     * These listeners are created during field initialization with this, and setupViews hands them
     * to the pager adapter. One SelectionCallback type serves both adapters.
     */
    public ReceiptFolderAdapter.ActionListener expensesPageListener = new ActionCallback(this);

    public ReceiptFolderAdapter.SelectionListener expensesRestoreListener = new SelectionCallback(this);

    public ArchivedFolderAdapter.ItemListener foldersPageListener = new ItemCallback(this);

    public ArchivedFolderAdapter.SelectionListener foldersRestoreListener = new SelectionCallback(this);

    /**
     * Builds StorageItems from the JSON array, skipping any element that fails to parse; a null
     * array gives no items. The items are then grouped into rows by archiving day.
     */
    public static void parseExpenses(ReceiptsArchiveFragment fragment, JSONArray els, boolean showPresenceProgress, boolean silent)
    {
        final ArrayList<StorageItem> expenses = new ArrayList<>();
        if (els != null)
            for (int i = 0; i < els.length(); i++)
                try
                {
                    JSONObject el = els.getJSONObject(i);
                    expenses.add(new StorageItem(el));
                }
                catch (Exception ignored)
                {
                }

        // a header entry is inserted before the first item of each archiving day
        final ArrayList<ArchivedExpenseRow> entries = new ArrayList<>();
        ArchivedExpenseRow expense;
        Calendar currDate;
        // Example: with lastExpenseDate null and items archived on days A, A and B, the first A
        // gets a header row and an item row, the second A only an item row, and B a header and an
        // item row, 5 rows in all. An item without an archiving calendar always gets a header.
        for (int j = 0; j < expenses.size(); j++)
        {
            final StorageItem item = expenses.get(j);
            currDate = item.getArchivingCalendar();
            if (fragment.lastExpenseDate != null && currDate != null
                    && fragment.lastExpenseDate.get(Calendar.DAY_OF_YEAR) == currDate.get(Calendar.DAY_OF_YEAR)
                    && fragment.lastExpenseDate.get(Calendar.YEAR) == currDate.get(Calendar.YEAR))
                expense = new ArchivedExpenseRow(item, false);
            else
            {
                fragment.lastExpenseDate = item.getArchivingCalendar();

                // The header is a separate row built from the same item with the flag true,
                // followed by the item's own row with false.
                expense = new ArchivedExpenseRow(item, true);
                entries.add(expense);

                expense = new ArchivedExpenseRow(item, false);
            }
            entries.add(expense);
        }

        // With silent set, the parsed expenses are not appended here. The folders are reset and
        // their first page is requested, and these expenses go with that request. They are appended
        // only when the folders arrive, in appendFolders.
        if (silent)
        {
            fragment.resetFolders();
            fragment.loadFolders(showPresenceProgress, entries);
        }
        else fragment.appendExpenses(entries);
    }

    /**
     * When silent is true, only the loading flag and the page's finishLoad are handled, and all
     * spinners and the progress bar are left running.
     */
    public static void finishExpensesLoad(ReceiptsArchiveFragment fragment, boolean silent)
    {
        fragment.loadingExpenses = false;
        ExpensesFragment expensesFragment = fragment.getExpensesFragment();
        if (expensesFragment != null)
            expensesFragment.finishLoad();

        // A silent load is followed by a folders request, and finishFoldersLoad stops the
        // indicators at its end.
        if (!silent)
        {
            expensesFragment = fragment.getExpensesFragment();
            if (expensesFragment != null)
                expensesFragment.onHide();

            FoldersFragment foldersFragment = fragment.getFoldersFragment();
            if (foldersFragment != null)
                foldersFragment.onHide();

            fragment.stopRefreshing();
            fragment.hideProgress();
        }
    }

    /**
     * The folder counterpart of parseExpenses. It builds Budgets from the JSON, skipping failures,
     * groups them by archiving day using lastFolderDate, and then passes the rows and any held
     * expenses to appendFolders.
     */
    public static void parseFolders(ReceiptsArchiveFragment fragment, JSONArray folders, ArrayList<ArchivedExpenseRow> expenses)
    {
        final ArrayList<Budget> budgets = new ArrayList<>();
        if (folders != null)
            for (int i = 0; i < folders.length(); i++)
                try
                {
                    JSONObject budgetJSON = folders.getJSONObject(i);
                    budgets.add(new Budget(budgetJSON));
                }
                catch (Exception ignored)
                {
                }

        // a header entry is inserted before the first folder of each archiving day
        final ArrayList<ArchivedFolderRow> entries = new ArrayList<>();
        ArchivedFolderRow profile;
        Calendar currDate;
        for (int j = 0; j < budgets.size(); j++)
        {
            final Budget budget = budgets.get(j);
            currDate = budget.getArchivingCalendar();
            if (fragment.lastFolderDate != null && currDate != null
                    && fragment.lastFolderDate.get(Calendar.DAY_OF_YEAR) == currDate.get(Calendar.DAY_OF_YEAR)
                    && fragment.lastFolderDate.get(Calendar.YEAR) == currDate.get(Calendar.YEAR))
                profile = new ArchivedFolderRow(budget, false);
            else
            {
                fragment.lastFolderDate = budget.getArchivingCalendar();

                profile = new ArchivedFolderRow(budget, true);
                entries.add(profile);

                profile = new ArchivedFolderRow(budget, false);
            }
            entries.add(profile);
        }
        fragment.appendFolders(entries, expenses);
    }

    /**
     * Has no silent mode and always stops every page spinner, the swipe spinner and the progress
     * bar, because a folders response ends both a load-more and a full reload.
     */
    public static void finishFoldersLoad(ReceiptsArchiveFragment fragment)
    {
        fragment.loadingFolders = false;
        FoldersFragment foldersFragment = fragment.getFoldersFragment();
        if (foldersFragment != null)
            foldersFragment.finishLoad();

        ExpensesFragment expensesFragment = fragment.getExpensesFragment();
        if (expensesFragment != null)
            expensesFragment.onHide();

        foldersFragment = fragment.getFoldersFragment();
        if (foldersFragment != null)
            foldersFragment.onHide();

        fragment.stopRefreshing();
        fragment.hideProgress();
    }

    /**
     * finishRemoveExpenses, finishRemoveFolders, finishRestoreExpenses and finishRestoreFolders do
     * the same thing. Each ends the pending remove or restore and re-enables loading.
     */
    public static void finishRestoreExpenses(ReceiptsArchiveFragment fragment)
    {
        fragment.actionInProgress = false;
        fragment.stopRefreshing();
    }

    public static void finishRestoreFolders(ReceiptsArchiveFragment fragment)
    {
        fragment.actionInProgress = false;
        fragment.stopRefreshing();
    }

    public static void finishRemoveExpenses(ReceiptsArchiveFragment fragment)
    {
        fragment.actionInProgress = false;
        fragment.stopRefreshing();
    }

    public static void finishRemoveFolders(ReceiptsArchiveFragment fragment)
    {
        fragment.actionInProgress = false;
        fragment.stopRefreshing();
    }

    /**
     * Acts only when the mode actually changes. Turning it off clears the selection and notifies
     * with -1 before a full redraw. The action bar is updated even when the page has no adapter
     * yet.
     */
    public final void setExpensesSelectionMode(ExpensesFragment f, boolean on)
    {
        if (f != null && on != f.isSelectionMode())
        {
            final ReceiptFolderAdapter adapter = f.adapter;
            if (adapter != null)
            {
                adapter.selectionMode = on;
                if (!on)
                {
                    adapter.clearSelection();
                    adapter.notifySelectionChanged(-1, false);
                    adapter.notifyDataSetChanged();
                }
                else adapter.notifyDataSetChanged();
            }
            updateActionBar(true, true);
        }
    }

    /**
     * Works like setExpensesSelectionMode, for the folders page and its adapter.
     */
    public final void setFoldersSelectionMode(FoldersFragment f, boolean on)
    {
        if (f != null && on != f.isSelectionMode())
        {
            final ArchivedFolderAdapter adapter = f.adapter;
            if (adapter != null)
            {
                adapter.selectionMode = on;
                if (!on)
                {
                    adapter.clearSelection();
                    adapter.notifySelectionChanged(-1, false);
                    adapter.notifyDataSetChanged();
                }
                else adapter.notifyDataSetChanged();
            }
            updateActionBar(true, true);
        }
    }

    /**
     * Clears all modes and the expenses state, refreshes the emptied page, and requests the first
     * expenses page with silent true, then resets the folders. reloadAll requests no folders
     * itself; parseExpenses does that when called with silent set.
     */
    public final void reloadAll(boolean showPresenceProgress)
    {
        firstLoadDone = false;
        clearSelections();
        clearRemoveFlags();
        clearRestoreFlags();

        expensesLargePage = false;

        expensesPagesCounter.reset();
        expensesArray.clear();
        // Clearing the date makes the first row of the new first page get a header.
        lastExpenseDate = null;
        ExpensesFragment fragment = getExpensesFragment();
        if (fragment != null)
            fragment.refreshList();

        hideEmptyView();
        loadExpenses(showPresenceProgress, true);

        resetFolders();
    }

    /**
     * Resets the folders counter, list and day grouping and redraws the page. No request is sent
     * here.
     */
    public final void resetFolders()
    {
        foldersLargePage = false;
        foldersPagesCounter.reset();
        foldersArray.clear();
        lastFolderDate = null;
        FoldersFragment fragment = getFoldersFragment();
        if (fragment != null)
            fragment.refreshList();
    }

    /**
     * True while any listing or action is pending, or when either counter has retried.
     */
    @Override
    public boolean supportsActionBar()
    {
        return (loadingExpenses || loadingFolders || actionInProgress ||
                expensesPagesCounter.hasRetried() || foldersPagesCounter.hasRetried());
    }

    /**
     * Back or cancel unwinds one state at a time: selection first, then restore mode, then remove
     * mode. Only when none is active does the base class handle it. Without an activity it returns
     * false.
     */
    @Override
    public boolean togglePanel(boolean normalButton)
    {
        if (getMainActivity() == null)
            return false;

        if (hasAnySelection())
        {
            clearSelections();
            return true;
        }
        else if (expensesCanRestore())
        {
            clearRestoreFlags();
            return true;
        }
        else if (expensesCanRemove())
        {
            clearRemoveFlags();
            return true;
        }
        else return super.togglePanel(normalButton);
    }

    /**
     * Ids 1 and 2 match the cases in onOptionsItemSelected. Without a selection, restore is
     * offered unless a page is in restore mode, and remove unless a page is in remove mode. With a
     * selection, both are offered only when the selecting page has chosen items.
     */
    @Override
    public void onPrepareOptionsMenu(Menu overflowMenu)
    {
        final ExpensesFragment expensesFragment = getExpensesFragment();
        final FoldersFragment foldersFragment = getFoldersFragment();
        final boolean hasExpensesSelection = (expensesFragment != null && expensesFragment.isSelectionMode());
        final boolean hasFoldersSelection = (foldersFragment != null && foldersFragment.isSelectionMode());
        final boolean expensesCanRemove = (expensesFragment != null && expensesFragment.isRemoveMode());
        final boolean expensesCanRestore = (expensesFragment != null && expensesFragment.isRestoreMode());
        final boolean foldersCanRemove = (foldersFragment != null && foldersFragment.isRemoveMode());
        final boolean foldersCanRestore = (foldersFragment != null && foldersFragment.isRestoreMode());

        if (!hasExpensesSelection && !hasFoldersSelection)
        {
            if (!expensesCanRestore && !foldersCanRestore)
                overflowMenu.add(0, 2, 0, R.string.window_receipts_archive_restore);

            if (expensesCanRemove || foldersCanRemove)
                return;
        }
        else
        {
            // Only the page known to be in selection mode is read, so the fragment used here is
            // never null.
            if (hasExpensesSelection ? expensesFragment.getSelectedItems().isEmpty() : foldersFragment.getSelectedItems().isEmpty())
                return;

            overflowMenu.add(0, 2, 0, R.string.window_receipts_archive_restore);
        }

        overflowMenu.add(0, 1, 0, R.string.window_receipts_archive_remove);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int itemId = item.getItemId();
        switch (itemId)
        {
            case DEFAULT_ACTION_CODE+1:
            {
                final boolean hasExpensesSelection = expensesHaveSelection();
                final boolean hasFoldersSelection = foldersHaveSelection();

                // Without a selection, remove puts the current page into remove mode and turns off
                // its restore mode; nothing happens if a page is already in remove mode. With a
                // selection, confirmRemoveExpenses and confirmRemoveFolders are each called for a
                // page that has selected items.
                if (!hasExpensesSelection && !hasFoldersSelection)
                {
                    if (!expensesCanRemove() && pager != null && pagerAdapter != null)
                    {
                        final int i = pager.getCurrentItem();
                        final Fragment f = pagerAdapter.getFragment(i);
                        if (f instanceof FoldersFragment)
                        {
                            final FoldersFragment folders = (FoldersFragment)f;
                            folders.setRemoveMode(true);
                            folders.setRestoreMode(false);
                            folders.refreshList();
                        }
                        else if (f instanceof ExpensesFragment)
                        {
                            final ExpensesFragment expenses = (ExpensesFragment)f;
                            expenses.setRemoveMode(true);
                            expenses.setRestoreMode(false);
                            expenses.refreshList();
                        }
                        else
                            return true;
                        updateActionBar(true, true);
                    }
                }
                else
                {
                    if (hasExpensesSelection)
                    {
                        ArrayList<ArchivedExpenseRow> selectedExpenses = getSelectedExpenses();
                        if (!selectedExpenses.isEmpty())
                            confirmRemoveExpenses(selectedExpenses);
                    }
                    if (hasFoldersSelection)
                    {
                        ArrayList<ArchivedFolderRow> selectedFolders = getSelectedFolders();
                        if (!selectedFolders.isEmpty())
                            confirmRemoveFolders(selectedFolders);
                    }
                }
                return true;
            }
            case DEFAULT_ACTION_CODE+2:
            {
                final boolean hasExpensesSelection = expensesHaveSelection();
                final boolean hasFoldersSelection = foldersHaveSelection();

                // Restore follows the same pattern as remove, but with a selection the restore
                // requests are sent at once without a dialog.
                if (!hasExpensesSelection && !hasFoldersSelection)
                {
                    if (!expensesCanRestore() && pager != null && pagerAdapter != null)
                    {
                        final int i = pager.getCurrentItem();
                        final Fragment f = pagerAdapter.getFragment(i);
                        if (f instanceof FoldersFragment)
                        {
                            final FoldersFragment folders = (FoldersFragment)f;
                            folders.setRestoreMode(true);
                            folders.setRemoveMode(false);
                            folders.refreshList();
                        }
                        else if (f instanceof ExpensesFragment)
                        {
                            final ExpensesFragment expenses = (ExpensesFragment)f;
                            expenses.setRestoreMode(true);
                            expenses.setRemoveMode(false);
                            expenses.refreshList();
                        }
                        else
                            return true;
                        updateActionBar(true, true);
                    }
                }
                else
                {
                    if (hasExpensesSelection)
                    {
                        ArrayList<ArchivedExpenseRow> selectedExpenses = getSelectedExpenses();
                        if (!selectedExpenses.isEmpty())
                            restoreExpenses(selectedExpenses);
                    }
                    if (hasFoldersSelection)
                    {
                        ArrayList<ArchivedFolderRow> selectedFolders = getSelectedFolders();
                        if (!selectedFolders.isEmpty())
                            restoreFolders(selectedFolders);
                    }
                }
                return true;
            }
            default:
                return false;
        }
    }

    /**
     * The keys written here must match those read in setupViews.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        savedInstanceState.putInt("pagerIndex", pager.getCurrentItem());

        HashMap<String, Bundle> states = null;
        if (pagerAdapter != null)
        {
            // save current bundles from fragments to adapter
            Fragment fragment;
            Bundle bundleObject;
            // Each existing page writes its state into the adapter's bundle stored under "0" or
            // "1", reusing an earlier bundle when there is one. The whole map is then saved under
            // "adapter".
            for (int i = 0; i < 2; i++)
            {
                fragment = pagerAdapter.getFragment(i);
                if (fragment != null)
                {
                    final String iRepr = String.valueOf(i);
                    bundleObject = pagerAdapter.savedStates.get(iRepr);
                    if (bundleObject == null)
                        bundleObject = new Bundle();

                    fragment.onSaveInstanceState(bundleObject);
                    pagerAdapter.savedStates.put(iRepr, bundleObject);
                }
            }
            states = pagerAdapter.savedStates;
        }
        savedInstanceState.putSerializable("adapter", states);

        savedInstanceState.putParcelable("expensesPagesCounter", expensesPagesCounter);
        savedInstanceState.putParcelable("foldersPagesCounter", foldersPagesCounter);
        // The row lists are saved with their header rows, so restored pages show the same rows and
        // continue from the restored counters.
        savedInstanceState.putSerializable("LARGE_DATA_expensesArray", expensesArray);
        savedInstanceState.putSerializable("LARGE_DATA_foldersArray", foldersArray);

        super.onSaveInstanceState(savedInstanceState);
    }

    // scrolls the list of the current page back to its first item
    @Override
    public void onViewPrepared(View container)
    {
        if (pager != null)
        {
            switch (pager.getCurrentItem())
            {
                case 0:
                {
                    final ExpensesFragment fragment = getExpensesFragment();
                    if (fragment != null)
                    {
                        final RecyclerView list = fragment.recyclerView;
                        if (list != null)
                            list.smoothScrollToPosition(0);
                    }
                    break;
                }
                case 1:
                {
                    final FoldersFragment fragment = getFoldersFragment();
                    if (fragment != null)
                    {
                        final RecyclerView list = fragment.recyclerView;
                        if (list != null)
                            list.smoothScrollToPosition(0);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Keeps the archive fragment it was created with. The expensesPageListener field holds the
     * instance.
     */
    public static class ActionCallback implements ReceiptFolderAdapter.ActionListener
    {
        public final ReceiptsArchiveFragment fragment;

        public ActionCallback(ReceiptsArchiveFragment fragment)
        {
            this.fragment = fragment;
        }
    }

    /**
     * One type implements the selection listener of both adapters, so the same class backs
     * expensesRestoreListener and foldersRestoreListener.
     */
    public static class SelectionCallback implements ReceiptFolderAdapter.SelectionListener, ArchivedFolderAdapter.SelectionListener
    {
        public final ReceiptsArchiveFragment fragment;

        public SelectionCallback(ReceiptsArchiveFragment fragment)
        {
            this.fragment = fragment;
        }
    }

    /**
     * Keeps the archive fragment it was created with, for the folders adapter's item listener in
     * foldersPageListener.
     */
    public static class ItemCallback implements ArchivedFolderAdapter.ItemListener
    {
        public final ReceiptsArchiveFragment fragment;

        public ItemCallback(ReceiptsArchiveFragment fragment)
        {
            this.fragment = fragment;
        }
    }
}
