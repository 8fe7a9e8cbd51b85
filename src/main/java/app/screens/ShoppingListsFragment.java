/*
 * Shows the user's shopping lists in two pager tabs, open lists on page 0 and closed lists on page
 * 1, and loads them from the server one page at a time. It also lets the user select lists to
 * remove or restore, and reacts to socket content updates. The two list fields are handed to the
 * pager adapter by reference, so appending, removing or clearing them in place is what the pages
 * display. The loading and action flags stop requests from overlapping. The AttemptCounters hold
 * each tab's page size, page position and whether the server has run out of data. setupViews calls
 * tabLayout.setupWithViewPager, and only bindViews assigns tabLayout, so bindViews must run before
 * setupViews.
 */
package app.screens;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.core.view.ViewCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import api.request.ApiRequests;
import app.model.ActionBarConfig;
import app.model.ShoppingList;
import app.net.ApiRequest;
import app.socket.ContentUpdate;
import app.socket.SocketPackage;
import app.data.EnumTables;
import app.ui.ShoppingListAdapter;
import app.ui.ShoppingListsPagerAdapter;
import app.widget.ConfettiDrawable;
import app.util.DimensionUtils;
import app.util.LoadMoreListener;
import app.util.AttemptCounter;
import app.util.ColorUtils;
import pl.elnezo.tapon.mobile.MainActivity;
import pl.elnezo.tapon.mobile.R;
import pl.elnezo.tapon.mobile.views.actionbar.MyActionBar;
import pl.elnezo.tapon.mobile.views.widgets.AnimatedButton;

/**
 * The base class drives this fragment through overridden hooks: bindViews, setupViews,
 * onUserVisible, onUserHidden and onResultReceived.
 */
public class ShoppingListsFragment extends BaseLocationFragment
{
	public static final int DEFAULT_INDEX = 0;

	/**
	 * setupViews gives this to the adapter as its pageScrollListener. Each check or uncheck
	 * redraws the header without animation, so the selected-count text stays current.
	 */
	public ShoppingListAdapter.ItemCheckListener selectionListener = new ShoppingListAdapter.ItemCheckListener()
	{
		@Override
		public void onItemChecked(int position, boolean checked)
		{
			updateActionBar(false);
		}
	};

	/**
	 * setupViews gives this to the pager adapter as the item listener. It holds a back-reference
	 * to this fragment.
	 */
	public ShoppingListAdapter.SelectionTracker itemListener = new SelectionHandler(this);

	/**
	 * Page 0 calls this when the user scrolls near the end of the open lists. No request is sent
	 * while any action runs, while an open-list page is still loading, after the server has run
	 * out of pages, or once the fragment is detached, because loadActiveLists uses
	 * getMainActivity() without a null check.
	 */
	public LoadMoreListener activeLoadMoreListener = new LoadMoreListener()
	{
		@Override
		public void call()
		{
			if (!actionInProgress && !activeLoading && !activePagesCounter.exhausted && (getMainActivity() != null))
			{
				// reload=false shows a progress indicator for the next page, and scrollup=false
				// keeps the scroll position.
				ShoppingListsFragment.this.loadActiveLists(false, false);
			}
		}
	};

	public LoadMoreListener closedLoadMoreListener = new LoadMoreListener()
	{
		@Override
		public void call()
		{
			if (!actionInProgress && !closedLoading && !closedPagesCounter.exhausted && (getMainActivity() != null))
			{
				// null means no batch of open lists travels with this request, so
				// appendClosedLists appends only closed lists.
				ShoppingListsFragment.this.loadClosedLists(false, null);
			}
		}
	};

	/**
	 * Pull-to-refresh inside the open tab. If anything is busy, the page is only told to hide its
	 * spinner. Otherwise both tabs are reloaded, because reloadAll resets open and closed data
	 * together.
	 */
	public SwipeRefreshLayout.OnRefreshListener activeRefreshListener = new SwipeRefreshLayout.OnRefreshListener()
	{
		@Override
		public void onRefresh()
		{
			if (actionInProgress || activeLoading || closedLoading)
			{
				ShoppingListsPageFragment page = getActiveFragment();
				if (page != null)
				{
					page.onHide();
				}
			}
			else
			{
				reloadAll(true);
			}
		}
	};

	/**
	 * Pull-to-refresh for the closed tab. It checks both loading flags because reloadAll would
	 * clear and refetch the open tab as well.
	 */
	public SwipeRefreshLayout.OnRefreshListener closedRefreshListener = new SwipeRefreshLayout.OnRefreshListener()
	{
		@Override
		public void onRefresh()
		{
			if (actionInProgress || closedLoading || activeLoading)
			{
				ShoppingListsPageFragment page = getClosedFragment();
				if (page != null)
				{
					page.onHide();
				}
			}
			else
			{
				reloadAll(true);
			}
		}
	};

	/**
	 * Set when a socket update removes a list locally. While set, the next open-list request sends
	 * update mode 4 instead of 5. reloadAll clears it.
	 */
	public boolean activeNeedsReload;

	/**
	 * Same role as activeNeedsReload for closed-list requests. resetClosed clears it.
	 */
	public boolean closedNeedsReload;

	public TabLayout tabLayout;

	/**
	 * Attached to the screen-level swipe layout. setupViews and updateEmptyState enable that
	 * layout only when both lists are empty.
	 */
	public SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener()
	{
		@Override
		public void onRefresh()
		{
			if (actionInProgress || closedLoading || activeLoading)
			{
				stopRefreshing();
			}
			else
			{
				reloadAll(true);
			}
		}
	};

	public SwipeRefreshLayout swipeRefreshLayout;

	/**
	 * true from the time a page request is sent until a finish helper resets it. The load-more
	 * listeners, refresh handlers and socket handler all check it.
	 */
	public boolean activeLoading;
	public boolean closedLoading;
	/**
	 * true while a remove or restore request is in flight. It blocks paging, reloads and socket
	 * handling, and finishActionAfterMark or finishActionAfterRemove clears it.
	 */
	public boolean actionInProgress;
	public View emptyAddButton;
	/**
	 * onUserVisible sets this to true and nothing here clears it. The page-change listener passes
	 * it to updateSelection, so a deferred refresh runs on a tab switch only after the first time
	 * the screen becomes visible.
	 */
	public boolean resumed;
	/**
	 * Records a refresh that had to wait, for example a socket update that arrived during
	 * selection mode. It is consumed by onUserVisible, by updateSelection(true) or by reloadAll.
	 */
	public boolean pendingRefresh;
	public AnimatedButton addListButton;
	public ViewPager pager;
	public ShoppingListsPagerAdapter pagerAdapter;
	/**
	 * Per-tab paging state. limit is the page size, attempts is the page position sent with each
	 * request, and exhausted stops further loading. Both counters are saved and restored with the
	 * instance state.
	 */
	public AttemptCounter activePagesCounter;
	public AttemptCounter closedPagesCounter;
	/**
	 * These same list objects are assigned to the pager adapter in setupViews. Code must change
	 * them in place and never replace them, or the pages would show stale data.
	 */
	public ArrayList<ShoppingList> activeLists;
	public ArrayList<ShoppingList> closedLists;
	public View progressBar;
	public View emptyListContainer;
	public View emptyListBackground;
	public View messagesButton;

	/**
	 * Sets up the action bar: logo, back button, title, search, a messages button and a menu
	 * button, with the shopping-lists title.
	 */
	public ShoppingListsFragment()
	{
		ActionBarConfig.Builder b = new ActionBarConfig.Builder();
		b.showLogo = true;
		b.showBackButton = true;
		b.showTitle = true;
		b.showSearch = true;
		b.showMenu = true;
		b.setDefaultTextStyle();
		b.setDefaultColors();
		ActionBarConfig.Style options = b.style;
		options.type = MyActionBar.LeftButtonAction.BACK;
		options.titleResId = R.string.window_shopping_lists_title;
		options.showMessagesButton = true;
		options.showMenuButton = true;
		this.layoutFlags = b.build();
	}

	/**
	 * Called when an open-list request finishes. It always clears activeLoading and marks page 0
	 * as loaded. When reload is false it also hides both pages' spinners, the swipe indicator and
	 * the full-screen progress bar. When reload is true those indicators are left as they are.
	 */
	public static void finishActiveLoad(ShoppingListsFragment fragment, boolean reload)
	{
		fragment.activeLoading = false;
		ShoppingListsPageFragment openTab = fragment.getActiveFragment();
		if (openTab != null)
		{
			openTab.markDataLoaded();
		}
		if (!reload)
		{
			openTab = fragment.getActiveFragment();
			if (openTab != null)
			{
				openTab.onHide();
			}
			ShoppingListsPageFragment closedTab = fragment.getClosedFragment();
			if (closedTab != null)
			{
				closedTab.onHide();
			}
			fragment.stopRefreshing();
			fragment.hideProgress();
		}
	}

	/**
	 * Called when a closed-list request finishes. Unlike finishActiveLoad, it always dismisses
	 * every progress indicator on the screen.
	 */
	public static void finishClosedLoad(ShoppingListsFragment fragment)
	{
		fragment.closedLoading = false;
		ShoppingListsPageFragment page = fragment.getClosedFragment();
		if (page != null)
		{
			page.markDataLoaded();
		}
		ShoppingListsPageFragment openPage = fragment.getActiveFragment();
		if (openPage != null)
		{
			openPage.onHide();
		}
		ShoppingListsPageFragment closedPage = fragment.getClosedFragment();
		if (closedPage != null)
		{
			closedPage.onHide();
		}
		fragment.stopRefreshing();
		fragment.hideProgress();
	}

	/**
	 * Applies one page of closed lists, plus any open batch that came with it. An empty page marks
	 * the closed tab exhausted. A non-empty page moves the page position forward first, then marks
	 * the tab exhausted if the page is short. For example, with limit 15 and 9 lists returned,
	 * attempts goes up by one and exhausted becomes true, so closedLoadMoreListener stops asking
	 * for more.
	 */
	public static void appendClosedLists(ShoppingListsFragment fragment, JSONArray ids, ArrayList<ShoppingList> activeLists)
	{
		ArrayList<ShoppingList> lists = fragment.parseLists(ids);
		ShoppingListsPageFragment page;

		if (lists.isEmpty())
		{
			fragment.closedPagesCounter.exhausted = true;
			page = fragment.getClosedFragment();
			if (page != null)
			{
				page.markNoMoreData();
			}
		}
		else
		{
			fragment.closedPagesCounter.incrementAttempts();
			if (lists.size() < fragment.closedPagesCounter.limit)
			{
				fragment.closedPagesCounter.exhausted = true;
				page = fragment.getClosedFragment();
				if (page != null)
				{
					page.markNoMoreData();
				}
			}
		}
		// The open batch is applied before the closed one, and both are in place before
		// updateEmptyState decides what the whole screen shows.
		if (activeLists != null)
		{
			fragment.appendActiveLists(activeLists);
		}

		fragment.closedLists.addAll(lists);

		// A non-empty list only needs the adapter redrawn. When it is still empty, the page's
		// onShow is called instead.
		if (!fragment.closedLists.isEmpty())
		{
			page = fragment.getClosedFragment();
			if (page != null)
			{
				page.refreshAdapter();
			}
		}
		else
		{
			page = fragment.getClosedFragment();
			if (page != null)
			{
				page.onShow();
			}
		}

		fragment.updateEmptyState();
	}

	/**
	 * Ends a restore request. It re-enables the add buttons and stops the swipe indicator so that
	 * paging and socket handling can resume.
	 */
	public static void finishActionAfterMark(ShoppingListsFragment fragment)
	{
		fragment.actionInProgress = false;
		fragment.stopRefreshing();
		fragment.setButtonsEnabled(true);
	}

	/**
	 * Ends a remove request in the same way as finishActionAfterMark.
	 */
	public static void finishActionAfterRemove(ShoppingListsFragment fragment)
	{
		fragment.actionInProgress = false;
		fragment.stopRefreshing();
		fragment.setButtonsEnabled(true);
	}

	/**
	 * Scrolls whichever tab is showing back to its first row. Pager indexes other than 0 and 1 are
	 * ignored.
	 */
	@Override
	public void onViewPrepared(View view)
	{
		if (pager != null)
		{
			ShoppingListsPageFragment fragment = null;
			int currentItem = pager.getCurrentItem();
			if (currentItem == 0)
			{
				fragment = getActiveFragment();
			}
			else if (currentItem == 1)
			{
				fragment = getClosedFragment();
			}
			if (fragment != null)
			{
				if (fragment.shoppingListsListView != null)
				{
					fragment.shoppingListsListView.smoothScrollToPosition(0);
				}
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Item ids 1 to 4 are the ones added in onPrepareOptionsMenu. Each handled id returns
		// true, and id 4 returns false only when no current page exists.
		switch (item.getItemId())
		{
			// These ids match the items added in onPrepareOptionsMenu.
			case 1:
				final ArrayList<ShoppingList> lists = getSelectedLists();
				if (lists.isEmpty())
				{
					Toast.makeText(getMainActivity(), R.string.window_shopping_lists_select_list_for_remove, Toast.LENGTH_SHORT).show();
				}
				else
				{
					confirmRemove(lists);
				}
				return true;
			case 2:
				ArrayList<ShoppingList> activeLists = getSelectedLists();
				if (activeLists.isEmpty())
				{
					Toast.makeText(getMainActivity(), R.string.window_shopping_lists_select_list_for_active, Toast.LENGTH_SHORT).show();
				}
				else
				{
					// Selection mode is left before the request starts. Only the first selected
					// list is sent, since the menu offers restore only for a single owned closed
					// list. Every item on that list is marked as not purchased, and
					// actionInProgress stays set until the callback finishes the action.
					updateSelection(false);
					ShoppingList list = activeLists.get(0);
					actionInProgress = true;
					swipeRefreshLayout.setRefreshing(true);
					setButtonsEnabled(false);
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("id", String.valueOf(list.id));
					getMainActivity().requestQueue.executeAsync(new ApiRequest("Account/Checklist/markAllItemsAsNotPurchased", params, null, null), new ListCallback(this, this));
				}
				return true;
			case 3:
				openAddList();
				return true;
			case 4:
				ShoppingListsPageFragment page = getCurrentFragment();
				if (page != null)
				{
					setSelectionMode(page, true);
					return true;
				}
				else
				{
					return false;
				}
			default:
				return false;
		}
	}

	/**
	 * While any page has a selection, the menu offers remove. It also offers restore when the
	 * closed tab yields exactly one list and that list's owner flag is set. Without a selection it
	 * offers add, and edit only when at least one list is loaded.
	 */
	@Override
	public void onPrepareOptionsMenu(Menu menu)
	{
		ShoppingListsPageFragment open = getActiveFragment();
		ShoppingListsPageFragment closed = getClosedFragment();
		boolean openHasSelection = (open != null) && open.hasSelection();
		boolean closedHasSelection = (closed != null) && closed.hasSelection();
		if (openHasSelection || closedHasSelection)
		{
			menu.add(0, 1, 0, R.string.window_shopping_lists_remove_lists);
			if (closedHasSelection)
			{
				ArrayList<ShoppingList> lst = closed.getShoppingLists();
				if (lst.size() == 1)
				{
					if (lst.get(0).owner)
					{
						menu.add(0, 2, 0, R.string.window_shopping_lists_restore_list);
					}
				}
			}
		}
		else
		{
			menu.add(0, 3, 0, R.string.window_shopping_lists_add_list_options);
			if (this.hasAnyLists())
			{
				menu.add(0, 4, 0, R.string.window_shopping_lists_edit_lists);
			}
		}
	}

	/**
	 * Socket events that arrive while a load or action is running are dropped, not queued. Only
	 * command 4 is handled, and its payload is parsed into a ContentUpdate. After toZeroBased
	 * conversion, types 0 to 2 are acted on.
	 */
	@Override
	public void onResultReceived(SocketPackage e)
	{
		if (!actionInProgress && !activeLoading && !closedLoading)
		{
			if (e.commandName == 4)
			{
				ContentUpdate update = ContentUpdate.fromJson(e.getPayloadJson());
				if (update != null)
				{
					int type = EnumTables.toZeroBased(update.updateType);
					switch (type)
					{
						case 0:
						case 1:
						case 2:
							// During selection mode, changing the lists would disturb what the
							// user has checked, so the refresh is only deferred through
							// pendingRefresh.
							if (isSelectionMode())
							{
								this.pendingRefresh = true;
							}
							else if (update.updateType == 3)
							{
								// Drop the list from both tabs without reloading them
								long listId = update.packageId;
								// A raw updateType of 3 removes the list locally from whichever
								// tab holds it, without refetching. Both NeedsReload flags are set
								// so the next page request asks for update mode 4.
								this.closedNeedsReload = this.activeNeedsReload = true;
								ShoppingList existingList = findListById(listId, this.activeLists);
								if (existingList != null)
								{
									this.activeLists.remove(existingList);
									ShoppingListsPageFragment openTab = getActiveFragment();
									if (openTab != null)
									{
										openTab.refreshAdapter();
									}
									// Once a tab empties, the page's onShow is called. While rows
									// remain, its empty view is hidden.
									if (activeLists.isEmpty())
									{
										openTab = getActiveFragment();
										if (openTab != null)
										{
											openTab.onShow();
										}
									}
									else
									{
										openTab = getActiveFragment();
										if (openTab != null)
										{
											openTab.hideEmptyView();
										}
									}
								}
								existingList = findListById(listId, this.closedLists);
								if (existingList != null)
								{
									this.closedLists.remove(existingList);
									ShoppingListsPageFragment closedTab = getClosedFragment();
									if (closedTab != null)
									{
										closedTab.refreshAdapter();
									}
									if (closedLists.isEmpty())
									{
										closedTab = getClosedFragment();
										if (closedTab != null)
										{
											closedTab.onShow();
										}
									}
									else
									{
										closedTab = getClosedFragment();
										if (closedTab != null)
										{
											closedTab.hideEmptyView();
										}
									}
								}
							}
							else
							{
								// Any other handled update fetches the changed checklist by its id
								// and passes the result to PinRequestCallback.
								long listId = update.packageId;
								getMainActivity().requestQueue.executeAsync(ApiRequests.getChecklist(listId, 5), new PinRequestCallback(this, this));
							}
							break;
					}
				}
			}
		}
	}

	/**
	 * Finds the views, restores paging and list state, wires the pager adapter and its listeners,
	 * and leaves the screen hidden until onUserVisible or updateEmptyState reveals it.
	 */
	@Override
	public void setupViews(View inflatedView, Bundle savedInstanceState)
	{
		pager = inflatedView.findViewById(R.id.pager);
		swipeRefreshLayout = inflatedView.findViewById(R.id.shoppingListsSwipeRefreshLayout);
		emptyAddButton = inflatedView.findViewById(R.id.addListEmptyButton);
		addListButton = inflatedView.findViewById(R.id.addListButton);
		progressBar = inflatedView.findViewById(R.id.windowProgressBar);
		emptyListContainer = inflatedView.findViewById(R.id.emptyListContainer);
		emptyListBackground = inflatedView.findViewById(R.id.emptyListBackground);
		final ConfettiDrawable drawable = new ConfettiDrawable(20, 92287765L, 0.2f);
		ViewCompat.setBackground(emptyListBackground, drawable);
		swipeRefreshLayout.setOnRefreshListener(refreshListener);
		swipeRefreshLayout.setColorSchemeResources(R.color.dull_cyan, R.color.tree_poppy);
		pagerAdapter = new ShoppingListsPagerAdapter(getChildFragmentManager(), getMainActivity());
		if (savedInstanceState != null)
		{
			// The class loader is set before unparcelling so that the restored counters and the
			// serialized list arrays can be rebuilt.
			savedInstanceState.setClassLoader(ShoppingListsFragment.class.getClassLoader());
			HashMap<String, Bundle> states = (HashMap<String, Bundle>) savedInstanceState.getSerializable("adapter");
			if (states != null)
			{
				pagerAdapter.savedStates = states;
			}
			activePagesCounter = savedInstanceState.getParcelable("activePagesCounter");
			closedPagesCounter = savedInstanceState.getParcelable("closedPagesCounter");
			activeLists = (ArrayList<ShoppingList>) savedInstanceState.getSerializable("LARGE_DATA_activeArray");
			closedLists = (ArrayList<ShoppingList>) savedInstanceState.getSerializable("LARGE_DATA_closedArray");
		}
		// Any value that was missing from the saved state falls back to a fresh counter or an
		// empty list, so the later code can rely on these fields being non-null.
		if (activePagesCounter == null)
		{
			activePagesCounter = new AttemptCounter(15);
		}
		if (closedPagesCounter == null)
		{
			closedPagesCounter = new AttemptCounter(15);
		}
		if (activeLists == null)
		{
			activeLists = new ArrayList<ShoppingList>();
		}
		if (closedLists == null)
		{
			closedLists = new ArrayList<ShoppingList>();
		}
		// The adapter receives the lists and listeners only after the lists are known to be
		// non-null, because it keeps these references.
		pagerAdapter.openLists = activeLists;
		pagerAdapter.closedLists = closedLists;
		pagerAdapter.openListsCallback = activeLoadMoreListener;
		pagerAdapter.closedListsCallback = closedLoadMoreListener;
		pagerAdapter.openListsRefreshListener = activeRefreshListener;
		pagerAdapter.closedListsRefreshListener = closedRefreshListener;
		pagerAdapter.itemListener = itemListener;
		pagerAdapter.pageScrollListener = selectionListener;
		pager.setAdapter(pagerAdapter);
		// When a tab is shown while its list is empty, this loads both tabs if more pages remain
		// and nothing is busy. If that tab is exhausted, it calls the page's onShow. Switching
		// tabs also leaves selection mode.
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{

			}

			@Override
			public void onPageSelected(int position)
			{
				if (pagerAdapter.fragments.get(position) instanceof ShoppingListsPageFragment)
				{
					ShoppingListsPageFragment selectedPage = null;
					if (position == 0)
					{
						if (activeLists.isEmpty())
						{
							if (!activePagesCounter.exhausted)
							{
								if (!actionInProgress && !activeLoading && !closedLoading)
								{
									reloadAll(false);
								}
							}
							else
							{
								selectedPage = getActiveFragment();
								if (selectedPage != null)
								{
									selectedPage.onShow();
								}
							}
						}
					}
					else if (position == 1)
					{
						if (closedLists.isEmpty())
						{
							if (!closedPagesCounter.exhausted)
							{
								if (!actionInProgress && !activeLoading && !closedLoading)
								{
									reloadAll(false);
								}
							}
							else
							{
								selectedPage = getClosedFragment();
								if (selectedPage != null)
								{
									selectedPage.onShow();
								}
							}
						}
					}
				}
				updateSelection(resumed);
			}

			@Override
			public void onPageScrollStateChanged(int state)
			{

			}
		});
		// Makes sure the first onUserVisible call reloads, even when lists were restored from the
		// saved state.
		this.pendingRefresh = true;
		if (savedInstanceState != null)
		{
			savedInstanceState.setClassLoader(ShoppingListsFragment.class.getClassLoader());
			// getInt returns 0 when the key is absent, so a missing index selects the open tab.
			int index = savedInstanceState.getInt("pagerIndex");
			if (index >= 0)
			{
				pager.setCurrentItem(index);
			}
		}
		final ShoppingListsFragment f = this;
		emptyAddButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				f.openAddList();
			}
		});
		// The floating button has two roles. In selection mode it removes the selected lists, or
		// shows a hint when nothing is checked. Otherwise it opens the list creator.
		addListButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (isSelectionMode())
				{
					final ArrayList<ShoppingList> list = getSelectedLists();
					if (!list.isEmpty())
					{
						confirmRemove(list);
					}
					else
					{
						Toast.makeText(getMainActivity(), R.string.window_shopping_lists_select_list_for_remove, Toast.LENGTH_SHORT).show();
					}
				}
				else
				{
					openAddList();
				}
			}
		});
		addListButton.setDrawableRes(R.drawable.ic_add_black_24dp);
		addListButton.setFraction(0f);
		// From here the screen starts hidden: the pager and button are invisible and no progress
		// is shown, until data or onUserVisible reveals it.
		tabLayout.setupWithViewPager(pager);
		hideProgress();
		setButtonsEnabled(true);
		hideEmptyView();
		addListButton.setVisibility(View.INVISIBLE);
		pager.setVisibility(View.INVISIBLE);
		// The screen-level pull-to-refresh is active only over the empty backdrop. Once lists
		// exist, the page-level refresh listeners take over.
		if (hasAnyLists())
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

	/**
	 * When lists already exist, this shows the pager, the button and the tab strip. It reloads
	 * both tabs if activePagesCounter.hasRetried() is false, a refresh is pending, or both lists
	 * are empty. It then clears pendingRefresh in every case.
	 */
	@Override
	public void onUserVisible()
	{
		resumed = true;
		if (hasAnyLists())
		{
			pager.setVisibility(View.VISIBLE);
			addListButton.setVisibility(View.VISIBLE);
			addListButton.setFraction(0f);
			addListButton.animateToClosed();
			addViewToActionBar(tabLayout, true);
		}
		if (!activePagesCounter.hasRetried() || pendingRefresh || !hasAnyLists())
		{
			reloadAll(false);
		}
		pendingRefresh = false;
	}

	/**
	 * Returns page 0, or null when there is no adapter or the lookup or cast throws. Every caller
	 * checks for null for this reason.
	 */
	public final ShoppingListsPageFragment getActiveFragment()
	{
		if (pagerAdapter != null)
		{
			try
			{
				return (ShoppingListsPageFragment)pagerAdapter.getFragment(0);
			}
			catch (Exception ignored)
			{
			}
		}
		return null;
	}

	/**
	 * Turns off selection mode on any page that has it. With reloadFragments true, it also runs a
	 * deferred refresh when nothing is loading or acting.
	 */
	public final void updateSelection(boolean reloadFragments)
	{
		ShoppingListsPageFragment open = getActiveFragment();
		ShoppingListsPageFragment closed = getClosedFragment();
		boolean openHasSelection = (open != null) && open.hasSelection();
		boolean closedHasSelection = (closed != null) && closed.hasSelection();
		if (openHasSelection)
		{
			setSelectionMode(open, false);
		}
		if (closedHasSelection)
		{
			setSelectionMode(closed, false);
		}
		if (reloadFragments)
		{
			if (pendingRefresh && !actionInProgress && !activeLoading && !closedLoading)
			{
				pendingRefresh = false;
				reloadAll(false);
			}
		}
	}

	/**
	 * Returns page 1, with the same null behaviour as getActiveFragment.
	 */
	public final ShoppingListsPageFragment getClosedFragment()
	{
		if (pagerAdapter != null)
		{
			try
			{
				return (ShoppingListsPageFragment)pagerAdapter.getFragment(1);
			}
			catch (Exception ignored)
			{
			}
		}
		return null;
	}

	/**
	 * Linear search that returns the first list with a matching id, or null when there is none.
	 */
	public final ShoppingList findListById(long listId, ArrayList<ShoppingList> fromList)
	{
		for (int i = 0; i < fromList.size(); i++)
		{
			if (fromList.get(i).id == listId)
			{
				return fromList.get(i);
			}
		}
		return null;
	}

	/**
	 * Applies one page of open lists with the same exhausted and page-position rules as
	 * appendClosedLists, but does not touch the whole-screen empty state.
	 */
	public final void appendActiveLists(ArrayList<ShoppingList> lists)
	{
		ShoppingListsPageFragment page;
		if (lists.isEmpty())
		{
			activePagesCounter.exhausted = true;
			page = getActiveFragment();
			if (page != null)
			{
				page.markNoMoreData();
			}
		}
		else
		{
			activePagesCounter.incrementAttempts();
			if (lists.size() < activePagesCounter.limit)
			{
				activePagesCounter.exhausted = true;
				page = getActiveFragment();
				if (page != null)
				{
					page.markNoMoreData();
				}
			}
		}

		activeLists.addAll(lists);

		if (!activeLists.isEmpty())
		{
			page = getActiveFragment();
			if (page != null)
			{
				page.refreshAdapter();
			}
		}
		else
		{
			page = getActiveFragment();
			if (page != null)
			{
				page.onShow();
			}
		}
	}

	/**
	 * Each existing page saves into its own bundle, keyed "0" or "1", and existing bundles are
	 * reused. Both lists are stored whole alongside the counters and the current pager index, and
	 * setupViews reads them back.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		outState.putInt("pagerIndex", pager.getCurrentItem());
		HashMap<String, Bundle> states = null;
		if (pagerAdapter != null)
		{
			// One page for active lists, one for closed lists
			for (int i = 0; i < 2; i++)
			{
				Fragment f = pagerAdapter.getFragment(i);
				if (f != null)
				{
					String key = i + "";
					Bundle s = pagerAdapter.savedStates.get(key);
					if (s == null)
					{
						s = new Bundle();
					}
					f.onSaveInstanceState(s);
					pagerAdapter.savedStates.put(key, s);
				}
			}
			states = pagerAdapter.savedStates;
		}
		outState.putSerializable("adapter", states);
		outState.putParcelable("activePagesCounter", activePagesCounter);
		outState.putParcelable("closedPagesCounter", closedPagesCounter);
		outState.putSerializable("LARGE_DATA_activeArray", activeLists);
		outState.putSerializable("LARGE_DATA_closedArray", closedLists);
		super.onSaveInstanceState(outState);
	}

	/**
	 * When reload is true, the swipe indicator is already spinning, so no other progress is shown.
	 * Otherwise progress appears on page 0 if the pager is visible, or on the full-screen bar if
	 * it is not. The request sends the page size and the current page position.
	 */
	public final void loadActiveLists(boolean reload, boolean scrollup)
	{
		if (!reload)
		{
			if (pager != null && pager.getVisibility() == View.VISIBLE)
			{
				ShoppingListsPageFragment activeFragment = getActiveFragment();
				if (activeFragment != null)
				{
					activeFragment.showProgress();
				}
			}
			else
			{
				progressBar.setVisibility(View.VISIBLE);
			}
		}
		ShoppingListsPageFragment openTabFragment = getActiveFragment();
		if (openTabFragment != null)
		{
			openTabFragment.hideEmptyView();
		}
		hideEmptyView();
		activeLoading = true;
		// The update mode is 4 after a local socket removal and 5 otherwise.
		final int updateMode = activeNeedsReload ? 4 : 5;
		getMainActivity().requestQueue.executeAsync(ApiRequests.getChecklists(false, activePagesCounter.limit, activePagesCounter.attempts, updateMode), new ListLoadCallback(this, this, scrollup, reload));
	}

	/**
	 * The activeLists argument goes to ClosedListsCallback, which lets appendClosedLists apply an
	 * open batch together with the closed page.
	 */
	public final void loadClosedLists(boolean reload, ArrayList<ShoppingList> activeLists)
	{
		if (!reload)
		{
			if (pager != null && pager.getVisibility() == View.VISIBLE)
			{
				ShoppingListsPageFragment closedFragment = getClosedFragment();
				if (closedFragment != null)
				{
					closedFragment.showProgress();
				}
			}
			else
			{
				progressBar.setVisibility(View.VISIBLE);
			}
		}
		ShoppingListsPageFragment closedTabFragment = getClosedFragment();
		if (closedTabFragment != null)
		{
			closedTabFragment.hideEmptyView();
		}
		hideEmptyView();
		closedLoading = true;
		final int updateMode = closedNeedsReload ? 4 : 5;
		getMainActivity().requestQueue.executeAsync(ApiRequests.getChecklists(true, closedPagesCounter.limit, closedPagesCounter.attempts, updateMode), new ClosedListsCallback(this, this, activeLists));
	}

	/**
	 * Clears the open tab and redraws it before sending the request, so stale rows vanish at once,
	 * then starts page 0 of the open lists. The closed tab is only cleared here, with no closed
	 * request sent, and its counter is reset to the first page.
	 */
	public final void reloadAll(boolean onRefresh)
	{
		pendingRefresh = false;
		updateSelection(false);
		activeNeedsReload = false;
		activePagesCounter.reset();
		activeLists.clear();
		ShoppingListsPageFragment openTab = getActiveFragment();
		if (openTab != null)
		{
			openTab.refreshAdapter();
		}
		hideEmptyView();
		loadActiveLists(onRefresh, true);
		resetClosed();
	}

	/**
	 * Empties the closed tab and resets its paging so that the next closed request starts from the
	 * first page.
	 */
	public final void resetClosed()
	{
		closedNeedsReload = false;
		closedPagesCounter.reset();
		closedLists.clear();
		ShoppingListsPageFragment page = getClosedFragment();
		if (page != null)
		{
			page.refreshAdapter();
		}
	}

	/**
	 * Does nothing when the page is null or already in the requested state. Otherwise it switches
	 * the adapter's selectable flag, and when leaving selection mode it recounts and clears the
	 * check state before redrawing. It then updates the select-all control and animates the action
	 * bar.
	 */
	public final void setSelectionMode(ShoppingListsPageFragment page, boolean enabled)
	{
		boolean hasSelectionAlready = page != null && page.hasSelection();
		if ((page != null) && (enabled != hasSelectionAlready))
		{
			if (page.adapter != null)
			{
				page.adapter.selectable = enabled;
				if (!enabled)
				{
					page.adapter.countSelected();
					page.adapter.notifyItemChecked(ListView.INVALID_POSITION, false);
					page.adapter.notifyDataSetChanged();
				}
				else
				{
					page.adapter.notifyDataSetChanged();
				}
			}
			page.updateSelectAllVisibility();
			page.updateSelectAllIcon();
			updateActionBar(true);
		}
	}

	/**
	 * Shows the title, or in selection mode the selected-lists label followed by the count. For
	 * example, 3 checked lists give that label, a space and "3". It also swaps the floating button
	 * between remove and add, changes the left action-bar button between cancel and back, and
	 * hides the messages button while selecting.
	 */
	public final void updateActionBar(boolean animated)
	{
		boolean selectionMode = isSelectionMode();
		String text;
		if (selectionMode)
		{
			ArrayList<ShoppingList> lists = getSelectedLists();
			text = getString(R.string.window_shopping_lists_selected_lists) + " " + lists.size();
		}
		else
		{
			text = getString(R.string.window_shopping_lists_title);
		}
		setHeaderText(text);
		getMainActivity().setWindowOverlay(false);
		addListButton.setText(selectionMode ? R.string.window_shopping_lists_remove_lists : R.string.window_shopping_lists_add_list);
		if (selectionMode)
		{
			addListButton.animateToOpen();
		}
		else
		{
			addListButton.animateToClosed();
		}
		if (selectionMode)
		{
			if (getActionBar() != null)
			{
				if (animated)
				{
					getActionBar().setBaseLeftButtonActionWithAnim(MyActionBar.LeftButtonAction.CANCEL);
				}
				else
				{
					getActionBar().setBaseLeftButtonAction(MyActionBar.LeftButtonAction.CANCEL);
				}
			}
			messagesButton.setVisibility(View.GONE);
		}
		else
		{
			if (getActionBar() != null)
			{
				if (animated)
				{
					getActionBar().setBaseLeftButtonActionWithAnim(MyActionBar.LeftButtonAction.BACK);
				}
				else
				{
					getActionBar().setBaseLeftButtonAction(MyActionBar.LeftButtonAction.BACK);
				}
			}
			messagesButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * With lists, this shows the pager and button, hides the backdrop, disables screen-level
	 * refresh and attaches the tab strip if it has no parent. Without lists, it shows the empty
	 * container and backdrop and re-enables pull-to-refresh.
	 */
	public final void updateEmptyState()
	{
		if (hasAnyLists())
		{
			hideEmptyView();
			addListButton.setVisibility(View.VISIBLE);
			addListButton.setFraction(0f);
			addListButton.animateToClosed();
			pager.setVisibility(View.VISIBLE);
			emptyListBackground.setVisibility(View.GONE);
			swipeRefreshLayout.setEnabled(false);
			if (tabLayout.getParent() == null)
			{
				addViewToActionBar(tabLayout, true);
			}
		}
		else
		{
			emptyListContainer.setVisibility(View.VISIBLE);
			addListButton.setVisibility(View.GONE);
			addListButton.setVisibility(View.INVISIBLE);
			pager.setVisibility(View.INVISIBLE);
			emptyListBackground.setVisibility(View.VISIBLE);
			swipeRefreshLayout.setEnabled(true);
			if (tabLayout.getParent() != null)
			{
				adjustPaddingForView(tabLayout, true);
			}
		}
	}

	/**
	 * Inflates the tab strip against the action bar without attaching it, and takes the messages
	 * button that updateActionBar toggles. Both must exist before setupViews and updateActionBar
	 * run.
	 */
	@Override
	public void bindViews(View inflatedView, Bundle savedInstanceState)
	{
		tabLayout = (TabLayout)LayoutInflater.from(getMainActivity()).inflate(R.layout.tab_layout_cyan, getActionBar(), false);
		tabLayout.setBackgroundColor(ColorUtils.getColor(getMainActivity(), R.color.dull_cyan));
		messagesButton = getActionBar().getMessagesButton();
	}

	@Override
	public boolean supportsActionBar()
	{
		// true while any load or action is running, or once either counter reports hasRetried.
		return activeLoading || closedLoading || actionInProgress
		|| activePagesCounter.hasRetried() || closedPagesCounter.hasRetried();
	}

	/**
	 * During selection mode, the panel toggle is taken over to leave selection and run any pending
	 * refresh. Otherwise it goes to the base class. It returns false when the fragment is
	 * detached.
	 */
	@Override
	public boolean togglePanel(boolean side)
	{
		if (getMainActivity() != null)
		{
			if (isSelectionMode())
			{
				updateSelection(true);
				return true;
			}
			else
			{
				return super.togglePanel(side);
			}
		}
		return false;
	}

	@Override
	public int getLayoutResId()
	{
		return R.layout.window_shopping_lists;
	}

	/**
	 * Hiding the screen clears both tabs and starts a fresh open-list request.
	 */
	@Override
	public void onUserHidden()
	{
		reloadAll(false);
	}

	public final void setButtonsEnabled(boolean enabled)
	{
		addListButton.setEnabled(enabled);
		emptyAddButton.setEnabled(enabled);
	}

	public final void openAddList()
	{
		getMainActivity().showWindow(new ShoppingListCreatorWindow(), true);
	}

	/**
	 * Falls back to the closed page whenever the pager is null or shows any index other than 0.
	 */
	public final ShoppingListsPageFragment getCurrentFragment()
	{
		if (pager != null && pager.getCurrentItem() == 0)
		{
			return getActiveFragment();
		}
		else
		{
			return getClosedFragment();
		}
	}

	/**
	 * Entries that fail to parse are skipped without notice, and a null array gives an empty list.
	 * An empty result then counts as the end of the data in the append helpers.
	 */
	public final ArrayList<ShoppingList> parseLists(JSONArray ids)
	{
		ArrayList<ShoppingList> lists = new ArrayList<ShoppingList>();
		if (ids != null)
		{
			for (int i = 0; i < ids.length(); i++)
			{
				try
				{
					JSONObject obj = ids.getJSONObject(i);
					lists.add(new ShoppingList(obj));
				}
				catch (Exception ignored)
				{

				}
			}
		}
		return lists;
	}

	/**
	 * Builds a new list on each call from both tabs' getShoppingLists results, open tab first.
	 * Only pages that report a selection contribute.
	 */
	public final ArrayList<ShoppingList> getSelectedLists()
	{
		ShoppingListsPageFragment openTab = getActiveFragment();
		ShoppingListsPageFragment closedTab = getClosedFragment();
		ArrayList<ShoppingList> openSelected = openTab != null && openTab.hasSelection() ? openTab.getShoppingLists() : null;
		ArrayList<ShoppingList> closedSelected = closedTab != null && closedTab.hasSelection() ? closedTab.getShoppingLists() : null;
		ArrayList<ShoppingList> rest = new ArrayList<ShoppingList>();
		if (openSelected != null)
		{
			rest.addAll(openSelected);
		}
		if (closedSelected != null)
		{
			rest.addAll(closedSelected);
		}
		return rest;
	}

	public void hideEmptyView()
	{
		emptyListContainer.setVisibility(View.GONE);
	}

	public final void hideProgress()
	{
		progressBar.setVisibility(View.GONE);
	}

	public final void stopRefreshing()
	{
		swipeRefreshLayout.setRefreshing(false);
	}

	public final boolean isSelectionMode()
	{
		ShoppingListsPageFragment open = getActiveFragment();
		ShoppingListsPageFragment closed = getClosedFragment();
		boolean openHasSelection = (open != null) && open.hasSelection();
		boolean closedHasSelection = (closed != null) && closed.hasSelection();
		return openHasSelection || closedHasSelection;
	}

	public final boolean hasAnyLists()
	{
		// true when either list has an entry. A null list counts as empty.
		return !((activeLists == null || activeLists.isEmpty()) && (closedLists == null || closedLists.isEmpty()));
	}

	/**
	 * On confirmation this leaves selection mode, locks the UI behind actionInProgress and sends
	 * every selected id as an indexed parameter. For example, lists 7 and 9 become ids[0]=7 and
	 * ids[1]=9. Cancel only closes the dialog.
	 */
	public final void confirmRemove(final ArrayList<ShoppingList> lists)
	{
		DimensionUtils.showConfirmDialog(getMainActivity(),
		getString(R.string.window_shopping_lists_remove_lists),
		getString(R.string.window_shopping_lists_remove_lists_question),
		getString(R.string.window_shopping_lists_remove),
		new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				updateSelection(false);
				actionInProgress = true;
				swipeRefreshLayout.setRefreshing(true);
				setButtonsEnabled(false);
				HashMap<String, String> params = new HashMap<String, String>();
				for (int i = 0; i < lists.size(); i++)
				{
					params.put("ids[" + i + "]", String.valueOf(lists.get(i).id));
				}
				getMainActivity().requestQueue.executeAsync(new ApiRequest("Account/Checklists/remove", params, null, null), new ShoppingListsRemoveCallback(ShoppingListsFragment.this, ShoppingListsFragment.this));
				dialog.dismiss();
			}
		},
		getString(R.string.window_shopping_lists_cancel),
		new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});
	}

	/**
	 * Keeps a reference to its owning fragment. The adapter receives it through itemListener.
	 */
	public static class SelectionHandler implements ShoppingListAdapter.SelectionTracker
	{
		public final ShoppingListsFragment outer;

		public SelectionHandler(ShoppingListsFragment outer)
		{
			this.outer = outer;
		}
	}
}
