/*
 * Drives a two-page screen of company newsletters: page 0 lists all newsletters and page 1 lists
 * favourites, each a NewslettersFragment child owned by NewsletterPagerAdapter. The two lists,
 * their AttemptCounter paging state and the loading and like flags live in this fragment. The
 * pages reach that state through the listeners handed to the adapter in setupViews. Requests go
 * out through the activity's request queue, and results come back via static helpers such as
 * appendAllNewsletters, applyFavouriteResponse and the finish methods. Views must be set up in
 * setupViews before onUserVisible runs, because that method shows the pager, attaches the tab
 * strip and starts the first load.
 */
package app.screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

import app.ui.CompanyNewsletterAdapter;
import app.ui.NewsletterPagerAdapter;
import api.request.ApiRequests;
import app.model.ActionBarConfig;
import app.model.ItemCategory;
import app.util.AttemptCounter;
import app.util.ColorUtils;
import app.util.LoadMoreListener;
import pl.elnezo.tapon.mobile.MainActivity;
import pl.elnezo.tapon.mobile.R;
import pl.elnezo.tapon.mobile.views.actionbar.MyActionBar;
import pl.elnezo.tapon.mobile.views.widgets.LikeButton;

public class CompaniesNewslettersFragment extends BaseLocationFragment {
    /**
     * Start value given to every AttemptCounter this fragment creates, both on first setup and
     * whenever a counter is missing from saved state.
     */
    public static final int PAGE_COUNT_ONE = 0;

    public ViewPager pager;
    public TabLayout tabLayout;
    public NewsletterPagerAdapter pagerAdapter;

    /**
     * These list objects are handed to the pager adapter by reference in setupViews. After that
     * they are only cleared and refilled in place, so the pages keep seeing the same instances.
     */
    public ArrayList<ItemCategory> allNewsletters;
    public ArrayList<ItemCategory> favouriteNewsletters;

    /**
     * Paging state for each list. The limit and attempts fields go into each request, and
     * exhausted stops the load-more listeners and changes what page selection does. Both counters
     * are saved and restored with the instance state.
     */
    public AttemptCounter allNewslettersPages;
    public AttemptCounter favouriteNewslettersPages;
    /**
     * Each flag picks the maxAge of the other list's request: favouriteIsCached is read in
     * loadAllNewsletters and allIsCached in loadFavouriteNewsletters. reloadAllNewsletters clears
     * favouriteIsCached and clearFavourites clears allIsCached.
     */
    public boolean favouriteIsCached;
    public boolean allIsCached;
    /**
     * Set just before a request is queued and cleared in finishAllLoading or
     * finishFavouriteLoading. While either is set, pull-to-refresh and page selection do not start
     * another load.
     */
    public boolean allLoading;
    public boolean favouriteLoading;
    /**
     * Blocks load-more and refresh while a like request is pending; onLikeFinished clears it.
     */
    public boolean likeInProgress;

    public CompanyNewsletterAdapter.ItemClickListener pagerListener = new CompaniesPagerListener(this);

    /**
     * Fetches the next page of the all list, appending rather than starting over (fromStart
     * false), with the loading indicator shown (force false). It does nothing once the counter is
     * exhausted or the fragment is detached from its activity.
     */
    public LoadMoreListener allLoadMoreListener = new LoadMoreListener() {
        @Override
        public void call() {
            if (!likeInProgress && !allLoading && !allNewslettersPages.exhausted &&
                    getMainActivity() != null) {
                loadAllNewsletters(false, false);
            }
        }
    };
    /**
     * Passes null, so no all-list items get appended when the favourites response arrives. Because
     * loadFavouriteNewsletters resets the counter, each call asks for the favourites from the
     * first page again.
     */
    public LoadMoreListener favouriteLoadMoreListener = new LoadMoreListener() {
        @Override
        public void call() {
            if (!likeInProgress && !favouriteLoading && !favouriteNewslettersPages.exhausted &&
                    getMainActivity() != null) {
                loadFavouriteNewsletters(false, null);
            }
        }
    };
    /**
     * When any load or like is busy, this only calls onHide on the all page instead of reloading.
     * Otherwise it reloads both lists with force true, which skips showLoading during the
     * pull-to-refresh.
     */
    public SwipeRefreshLayout.OnRefreshListener allRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            if (likeInProgress || allLoading || favouriteLoading) {
                NewslettersFragment allFragment = getAllFragment();
                if (allFragment != null) {
                    allFragment.onHide();
                }
            } else {
                reloadAllNewsletters(true);
            }
        }
    };
    /**
     * Refreshing the favourites page also calls reloadAllNewsletters, so both lists are reset and
     * reloaded, not only the favourites.
     */
    public SwipeRefreshLayout.OnRefreshListener favouriteRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            if (likeInProgress || allLoading || favouriteLoading) {
                NewslettersFragment favouriteFragment = getFavouriteFragment();
                if (favouriteFragment != null) {
                    favouriteFragment.onHide();
                }
            } else {
                reloadAllNewsletters(true);
            }
        }
    };

    {
        // The action bar style shows the messages button. The tab strip is added to the bar only in
        // onUserVisible.
        ActionBarConfig.Builder builder = new ActionBarConfig.Builder();
        builder.showBackButton = true;
        builder.showTitle = true;
        builder.showSearch = true;
        builder.showMenu = true;
        builder.showLogo = true;
        builder.setDefaultTextStyle();
        builder.setDefaultColors();
        ActionBarConfig.Style style = builder.style;
        style.type = MyActionBar.LeftButtonAction.BACK;
        style.titleResId = R.string.window_companies_with_newsletters_title;
        style.showMessagesButton = true;
        layoutFlags = builder.build();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.window_companies_with_newsletters;
    }

    @Override
    public void bindViews(View rootView, Bundle savedInstanceState) {
        // White tint for the search icon placed in the action bar.
        final int color = ColorUtils.getColor(getMainActivity(), R.color.white);

        MainActivity activity = getMainActivity();
        // The click handler captures the local activity, so the search window opens in the
        // activity that was current during bindViews.
        View searchIcon = MyActionBar.createIconView(activity, R.drawable.ic_search_black_24dp, color);
        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.showWindow(new SpotlightSearchFragment(), true);
            }
        });
        getActionBar().addRightView(searchIcon);

        // Inflated with the action bar as parent only for layout params (attach false). The strip
        // joins the bar later, in onUserVisible.
        tabLayout = (TabLayout) LayoutInflater.from(getMainActivity())
                .inflate(R.layout.tab_layout_cyan, getActionBar(), false);
        tabLayout.setBackgroundColor(ColorUtils.getColor(getMainActivity(), R.color.dull_cyan));
    }

    @Override
    public void setupViews(View rootView, Bundle savedInstanceState) {
        pager = (ViewPager) rootView.findViewById(R.id.pager);
        pagerAdapter = new NewsletterPagerAdapter(getChildFragmentManager(), getMainActivity());

        if (savedInstanceState != null) {
            // Setting a class loader from the app lets the bundle rebuild the app's own Parcelable
            // and Serializable types, such as AttemptCounter and ItemCategory.
            savedInstanceState.setClassLoader(ReceiptsArchiveFragment.class.getClassLoader());
            HashMap<String, Bundle> savedStates =
                    (HashMap<String, Bundle>) savedInstanceState.getSerializable("adapter");
            // Per-page child states saved by onSaveInstanceState under the keys "0" and "1". When
            // none are stored, the adapter keeps its own map.
            if (savedStates != null) {
                pagerAdapter.savedStates = savedStates;
            }

            allNewslettersPages = savedInstanceState.getParcelable("allNewslettersPagesCounter");
            favouriteNewslettersPages = savedInstanceState.getParcelable(
                    "favouriteNewslettersPagesCounter");
            allNewsletters =
                    (ArrayList<ItemCategory>) savedInstanceState.getSerializable("LARGE_DATA_allNewslettersArray");
            favouriteNewsletters =
                    (ArrayList<ItemCategory>) savedInstanceState.getSerializable("LARGE_DATA_favouriteNewslettersArray");
            favouriteIsCached = savedInstanceState.getBoolean("favouriteNewslettersIsCached");
            allIsCached = savedInstanceState.getBoolean("allNewslettersIsCached");
        }

        // Fallbacks for a first start, or for a saved state that lacks these entries. This
        // guarantees the counters and lists are non-null for every later method.
        if (allNewslettersPages == null) {
            allNewslettersPages = new AttemptCounter(PAGE_COUNT_ONE);
        }
        if (favouriteNewslettersPages == null) {
            favouriteNewslettersPages = new AttemptCounter(PAGE_COUNT_ONE);
        }

        if (allNewsletters == null) {
            allNewsletters = new ArrayList<>();
        }
        if (favouriteNewsletters == null) {
            favouriteNewsletters = new ArrayList<>();
        }

        // The adapter gets the same list instances plus the load-more, refresh and click
        // listeners. This is how the child pages read and trigger this fragment's state.
        pagerAdapter.allItems = allNewsletters;
        pagerAdapter.favouriteItems = favouriteNewsletters;
        pagerAdapter.allAdapter = allLoadMoreListener;
        pagerAdapter.favouriteAdapter = favouriteLoadMoreListener;
        pagerAdapter.allRefreshListener = allRefreshListener;
        pagerAdapter.favouriteRefreshListener = favouriteRefreshListener;
        pagerAdapter.listener = pagerListener;

        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(new
                                ViewPager.OnPageChangeListener() {
                                    @Override
                                    public void onPageScrolled(int position, float positionOffset,
                                            int positionOffsetPixels) {
                                    }

                                    @Override
                                    public void onPageSelected(int position) {
                                        // Decides whether selecting a page starts a load. For
                                        // example, if page 1 is selected while favourites are
                                        // empty, not exhausted and nothing is loading, both lists
                                        // are reloaded. If favourites are empty but exhausted, the
                                        // page only gets onShow. Positions other than 0 and 1, or
                                        // a fragment that is not a NewslettersFragment, do
                                        // nothing.
                                        Fragment fragment = pagerAdapter.fragments.get(position);
                                        if (fragment instanceof NewslettersFragment) {
                                            if (position == 0) {
                                                if (!allNewsletters.isEmpty()) {
                                                    return;
                                                } else if (allNewslettersPages.exhausted) {
                                                    NewslettersFragment allFragment = getAllFragment();
                                                    if (allFragment != null) {
                                                        allFragment.onShow();
                                                    }
                                                    return;
                                                } else if (allLoading || favouriteLoading) {
                                                    return;
                                                }
                                            } else if (position == 1) {
                                                if (!favouriteNewsletters.isEmpty()) {
                                                    return;
                                                } else if (favouriteNewslettersPages.exhausted) {
                                                    NewslettersFragment favouriteFragment =
                                                            getFavouriteFragment();
                                                    if (favouriteFragment != null) {
                                                        favouriteFragment.onShow();
                                                    }
                                                    return;
                                                } else if (allLoading || favouriteLoading) {
                                                    return;
                                                }
                                            } else {
                                                return;
                                            }

                                            // Reached only when the selected page's list is empty,
                                            // its counter is not exhausted and neither list is
                                            // loading.
                                            reloadAllNewsletters(false);
                                        }
                                    }

                                    @Override
                                    public void onPageScrollStateChanged(int state) {
                                    }
                                });

        if (savedInstanceState != null) {
            savedInstanceState.setClassLoader(ReceiptsArchiveFragment.class.getClassLoader());
            // A stored negative index is ignored and the pager stays on its current page.
            int currentPage = savedInstanceState.getInt("pagerIndex");
            if (currentPage >= 0) {
                pager.setCurrentItem(currentPage);
            }
        }

        // Run after the adapter is set, so the tabs are built from the adapter's pages.
        tabLayout.setupWithViewPager(pager);

        // Kept hidden until onUserVisible makes the screen visible.
        pager.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onViewPrepared(View rootView) {
        if (pager != null) {
            int currentItem = pager.getCurrentItem();
            RecyclerView recyclerView;
            if (currentItem == 0) {
                NewslettersFragment allFragment = getAllFragment();
                if (allFragment == null) {
                    return;
                }
                recyclerView = allFragment.recyclerView;
            } else if (currentItem == 1) {
                NewslettersFragment favouriteFragment = getFavouriteFragment();
                if (favouriteFragment == null) {
                    return;
                }
                recyclerView = favouriteFragment.recyclerView;
            } else {
                return;
            }

            if (recyclerView == null) {
                return;
            }

            recyclerView.smoothScrollToPosition(0);
        }
    }

    @Override
    public void onUserVisible() {
        // Example: after a restore where allNewslettersPages has retried and the all list still
        // holds items, no reload runs. A counter that has not retried always triggers one.
        pager.setVisibility(View.VISIBLE);
        addViewToActionBar(tabLayout, true);

        // Reload unless a previous load already left something to show
        if (!allNewslettersPages.hasRetried() || ((allNewsletters == null ||
                allNewsletters.isEmpty()) && (favouriteNewsletters == null ||
                favouriteNewsletters.isEmpty()))) {
            reloadAllNewsletters(false);
        }
    }

    @Override
    public void onUserHidden() {
        // Leaving the screen also resets both lists and queues a fresh load of the all list.
        reloadAllNewsletters(false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Must run after setupViews, because pager is read without a null check.
        outState.putInt("pagerIndex", pager.getCurrentItem());

        HashMap<String, Bundle> bundleHashMap = null;
        if (pagerAdapter != null) {
            // Asks each existing page (positions 0 and 1) to write its state into the bundle
            // stored under its position key, reusing an earlier bundle when one exists. The whole
            // map is then saved so setupViews can give it back to a new adapter.
            for (int position = 0; position < 2; ++position) {
                Fragment fragment = pagerAdapter.getFragment(position);
                if (fragment != null) {
                    String pos = String.valueOf(position);
                    Bundle state = pagerAdapter.savedStates.get(pos);
                    if (state == null) {
                        state = new Bundle();
                    }
                    fragment.onSaveInstanceState(state);
                    pagerAdapter.savedStates.put(pos, state);
                }
            }
            bundleHashMap = pagerAdapter.savedStates;
        }
        // Stored as null when there is no adapter. setupViews then keeps the new adapter's own
        // map.
        outState.putSerializable("adapter", bundleHashMap);
        // The lists and counters are saved along with the pages so a restored screen can skip
        // reloading in onUserVisible.
        outState.putSerializable("LARGE_DATA_allNewslettersArray", allNewsletters);
        outState.putSerializable("LARGE_DATA_favouriteNewslettersArray", favouriteNewsletters);
        outState.putParcelable("allNewslettersPagesCounter", allNewslettersPages);
        outState.putParcelable("favouriteNewslettersPagesCounter", favouriteNewslettersPages);
        outState.putBoolean("favouriteNewslettersIsCached", favouriteIsCached);
        outState.putBoolean("allNewslettersIsCached", allIsCached);

        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean supportsActionBar() {
        // True while a like or either load is running, or once either counter reports hasRetried.
        return likeInProgress || allLoading || favouriteLoading ||
                allNewslettersPages.hasRetried() || favouriteNewslettersPages.hasRetried();
    }

    /**
     * Full reset: the all counter and list are cleared and the page is refreshed. The all list is
     * then requested from the start, and after the request is queued the favourites are cleared
     * too. The favourites are not requested here.
     */
    public final void reloadAllNewsletters(boolean force) {
        favouriteIsCached = false;
        allNewslettersPages.reset();
        allNewsletters.clear();
        NewslettersFragment allFragment = getAllFragment();
        if (allFragment != null) {
            allFragment.notifyListChanged();
        }

        // The page is looked up again because notifyListChanged ran in between.
        allFragment = getAllFragment();
        if (allFragment != null) {
            allFragment.hideEmptyInfo();
        }

        // fromStart is true and force is passed through, so a forced reload (from pull-to-refresh)
        // skips the loading indicator.
        loadAllNewsletters(force, true);
        clearFavourites();
    }

    public final void loadAllNewsletters(boolean force, final boolean fromStart) {
        // force only suppresses showLoading; the empty info is hidden in every case.
        if (!force) {
            NewslettersFragment allFragment = getAllFragment();
            if (allFragment != null) {
                allFragment.showLoading();
            }
        }
        NewslettersFragment allFragment = getAllFragment();
        if (allFragment != null) {
            allFragment.hideEmptyInfo();
        }

        allLoading = true;
        // The request age is 4 when the favourites are marked cached and 5 otherwise.
        int maxAge = favouriteIsCached ? 4 : 5;
        // The all list is requested with false as the second argument, where the favourites use
        // true, and with the counter's current limit and attempts. NewslettersLoadCallback
        // receives fromStart and force along with this fragment.
        getMainActivity().requestQueue.executeAsync(
                ApiRequests.getNewsletters(null, false, allNewslettersPages.limit,
                        allNewslettersPages.attempts, maxAge), new NewslettersLoadCallback(this, this,
                        fromStart, force));
    }

    /**
     * Only resets favourite state and redraws the page. Nothing is requested.
     */
    public final void clearFavourites() {
        allIsCached = false;
        favouriteNewslettersPages.reset();
        favouriteNewsletters.clear();
        NewslettersFragment favouriteFragment = getFavouriteFragment();
        if (favouriteFragment != null) {
            favouriteFragment.notifyListChanged();
        }
    }

    /**
     * The allNewsletters parameter hides the field of the same name. It is the list that
     * applyFavouriteResponse appends to the all list once the favourites arrive, or null to append
     * nothing.
     */
    public final void loadFavouriteNewsletters(boolean force, final ArrayList<ItemCategory> allNewsletters) {
        if (!force) {
            NewslettersFragment favouriteFragment = getFavouriteFragment();
            if (favouriteFragment != null) {
                favouriteFragment.showLoading();
            }
        }
        NewslettersFragment favouriteFragment = getFavouriteFragment();
        if (favouriteFragment != null) {
            favouriteFragment.hideEmptyInfo();
        }

        favouriteLoading = true;
        // Reset before every favourites request, so the limit and attempts sent are always those
        // of a fresh counter.
        favouriteNewslettersPages.reset();
        int maxAge = allIsCached ? 4 : 5;
        getMainActivity().requestQueue.executeAsync(
                ApiRequests.getNewsletters(null, true, favouriteNewslettersPages.limit,
                        favouriteNewslettersPages.attempts, maxAge), new
                        WindowRequestCallback(this, this, allNewsletters));
    }

    /**
     * Returns null when there is no adapter yet, or when position 0 does not hold a
     * NewslettersFragment (the failed cast is caught). Callers must null-check.
     */
    public final NewslettersFragment getAllFragment() {
        if (pagerAdapter != null) {
            try {
                return (NewslettersFragment) pagerAdapter.getFragment(0);
            } catch (Exception ignored) {
            }
        }
        return null;
    }

    /**
     * Same lookup as getAllFragment, but for position 1.
     */
    public final NewslettersFragment getFavouriteFragment() {
        if (pagerAdapter != null) {
            try {
                return (NewslettersFragment) pagerAdapter.getFragment(1);
            } catch (Exception ignored) {
            }
        }
        return null;
    }

    /**
     * Only acts when v is a LikeButton. If the button's tag is an ItemCategory with the same
     * identificator as item, the page whose view holds that tag updates the button in place, with
     * the all page checked first. Every page not updated in place is then redrawn in full.
     * Example: a button found on the favourites page is updated there while the all page gets
     * notifyListChanged.
     */
    public final void updateLikeButton(ItemCategory item, View v, boolean liked) {
        if (v instanceof LikeButton) {
            boolean onAll = false;
            boolean onFavourite = false;

            // Update the button in place on the page showing it; the other lists are refreshed
            if (v.getTag() instanceof ItemCategory &&
                    ((ItemCategory) v.getTag()).identificator.equals(item.identificator)) {
                boolean found = false;
                NewslettersFragment allFragment = getAllFragment();
                if (allFragment != null && allFragment.getView() != null &&
                        allFragment.getView().findViewWithTag(v.getTag()) != null) {
                    allFragment.updateLikeButton((LikeButton) v, liked);
                    onAll = true;
                    found = true;
                }
                if (!found) {
                    NewslettersFragment favouriteFragment = getFavouriteFragment();
                    if (favouriteFragment != null && favouriteFragment.getView() != null &&
                            favouriteFragment.getView().findViewWithTag(v.getTag()) != null) {
                        favouriteFragment.updateLikeButton((LikeButton) v, liked);
                        onFavourite = true;
                    }
                }

            }

            // When the tag does not match, both flags stay false and both pages are redrawn.
            if (!onAll) {
                NewslettersFragment allFragment = getAllFragment();
                if (allFragment != null) {
                    allFragment.notifyListChanged();
                }
            }
            if (!onFavourite) {
                NewslettersFragment favouriteFragment = getFavouriteFragment();
                if (favouriteFragment != null) {
                    favouriteFragment.notifyListChanged();
                }
            }
        }
    }

    /**
     * Clears the all loading flag and hides that page's progress. Unless force is set, it also
     * calls onHide on both pages, so a forced refresh leaves the pages' other state alone.
     */
    public static void finishAllLoading(final CompaniesNewslettersFragment fragment, boolean force) {
        fragment.allLoading = false;
        NewslettersFragment allFragment = fragment.getAllFragment();
        if (allFragment != null) {
            allFragment.hideProgress();
        }
        if (!force) {
            allFragment = fragment.getAllFragment();
            if (allFragment != null) {
                allFragment.onHide();
            }
            allFragment = fragment.getFavouriteFragment();
            if (allFragment != null) {
                allFragment.onHide();
            }
        }
    }

    /**
     * Unlike finishAllLoading, this calls onHide on both pages every time.
     */
    public static void finishFavouriteLoading(final CompaniesNewslettersFragment fragment) {
        fragment.favouriteLoading = false;

        NewslettersFragment favouriteFragment = fragment.getFavouriteFragment();
        if (favouriteFragment != null) {
            favouriteFragment.hideProgress();
        }

        NewslettersFragment allFragment = fragment.getAllFragment();
        if (allFragment != null) {
            allFragment.onHide();
        }

        favouriteFragment = fragment.getFavouriteFragment();
        if (favouriteFragment != null) {
            favouriteFragment.onHide();
        }
    }

    /**
     * Builds one ItemCategory per JSON object. Entries that fail to read or construct are skipped,
     * and a null array gives an empty list.
     */
    public final ArrayList<ItemCategory> parseNewsletters(JSONArray array) {
        final ArrayList<ItemCategory> newsletters = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); ++i) {
                try {
                    newsletters.add(new ItemCategory(array.getJSONObject(i)));
                } catch (Exception ignored) {
                }
            }
        }
        return newsletters;
    }

    /**
     * Handles a favourites response: the counter is advanced and marked exhausted, so favourites
     * load as a single page and load-more stops until the next reset. Any all-list items passed
     * along are appended, and the favourites list is replaced in place.
     */
    public static void applyFavouriteResponse(final CompaniesNewslettersFragment fragment,
            JSONArray array, ArrayList<ItemCategory> allNewsletters) {

        final ArrayList<ItemCategory> newsletters =
                fragment.parseNewsletters(array);
        fragment.favouriteNewslettersPages.incrementAttempts();
        fragment.favouriteNewslettersPages.exhausted = true;

        NewslettersFragment favouriteFragment = fragment.getFavouriteFragment();
        if (favouriteFragment != null) {
            favouriteFragment.onDataLoaded();
        }

        // The all-list items go through appendAllNewsletters, so they use the same paging and
        // page-refresh rules as a normal all-list load.
        if (allNewsletters != null) {
            fragment.appendAllNewsletters(allNewsletters);
        }

        fragment.favouriteNewsletters.clear();
        fragment.favouriteNewsletters.addAll(newsletters);

        favouriteFragment = fragment.getFavouriteFragment();
        // An empty favourites list, or one for which no page exists, gets onShow instead of a
        // redraw.
        if (fragment.favouriteNewsletters.isEmpty() || favouriteFragment == null) {
            if (favouriteFragment != null) {
                favouriteFragment.onShow();
            }
        } else {
            favouriteFragment.notifyListChanged();
        }
    }

    /**
     * Clears the like lock and the item's flag before redrawing, so load-more and refresh are free
     * again once the button shows item.isFavourite.
     */
    public static void onLikeFinished(final CompaniesNewslettersFragment fragment, ItemCategory item,
            View v) {
        fragment.likeInProgress = false;
        item.flag = false;
        fragment.updateLikeButton(item, v, item.isFavourite);
    }

    /**
     * Appends one page of results to the all list. onDataLoaded runs only when the counter's
     * tryAdvance accepts the page. Afterwards, an all list that is still empty gets onShow and a
     * non-empty one is redrawn.
     */
    public final void appendAllNewsletters(ArrayList<ItemCategory> all) {
        if (allNewslettersPages.tryAdvance(all)) {
            NewslettersFragment allFragment = getAllFragment();
            if (allFragment != null) {
                allFragment.onDataLoaded();
            }
        }

        allNewsletters.addAll(all);

        if (allNewsletters.isEmpty()) {
            NewslettersFragment allFragment = getAllFragment();
            if (allFragment != null) {
                allFragment.onShow();
            }
        } else {
            NewslettersFragment allFragment = getAllFragment();
            if (allFragment != null) {
                allFragment.notifyListChanged();
            }
        }
    }
}
