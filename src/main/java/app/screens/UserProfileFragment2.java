/*
 * Hosts the user profile as a tab pager whose tab strip is placed in the action bar. The screen
 * stays behind a progress bar until startInitialLoad fetches the points settings. onProfileLoaded
 * then hands them to the pager adapter and reloads the history tab (index 2) or statuses tab
 * (index 3) if that tab is current. Both lists page through AttemptCounter instances:
 * loadActivities and loadProfits send the counter's limit and page, and appendActivities and
 * appendProfits parse the rows, advance or exhaust the counter, and refresh the child tab. Lists,
 * counters, dates and settings go into and come back from the saved-state bundle. Static helpers
 * choose which PIN setup step window to open.
 */
package app.screens;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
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
import app.model.UserActivityRow;
import app.model.Level;
import app.model.LevelProfit;
import app.model.PointsSettings;
import app.model.UserActivity;
import app.model.UserProfile;
import app.net.ApiRequest;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;
import app.net.Settings;
import app.ui.ActivityHistoryAdapter;
import app.ui.ProfilePagerAdapter;
import app.ui.ProfitListAdapter;
import app.util.AttemptCounter;
import app.util.Callback;
import app.util.LoadMoreListener;
import app.util.ColorUtils;
import app.util.FacebookLogin;
import pl.elnezo.tapon.mobile.MainActivity;
import pl.elnezo.tapon.mobile.R;
import pl.elnezo.tapon.mobile.views.actionbar.MyActionBar;

public class UserProfileFragment2 extends BaseLocationFragment {
    /**
     * Read in setupViews; when it is absent or -1, the pager starts at page 0.
     */
    private static final String ARG_START_PAGE = "startPageId";
    /**
     * Passed to every step window built by createStepFragment, together with ARG_ACTIVE_STEP,
     * which is always 1 there.
     */
    public static final String ARG_STEPS_NUMBER = "stepsNumber";
    public static final String ARG_ACTIVE_STEP = "activeStep";

    /**
     * Stays null until the points settings arrive or are restored. onUserVisible uses null to
     * decide whether to start the initial load, and supportsActionBar tests it too.
     */
    public PointsSettings pointsForAction;
    public ArrayList<Level> levels;

    @Override
    public int getLayoutResId() {
        return R.layout.window_user_profile;
    }

    public ViewPager profilePager;
    /**
     * Holds the history rows, including the day header rows. The same list object is given to
     * pagerAdapter.historyItems, so clear and addAll here change what the history tab shows.
     */
    public ArrayList<UserActivityRow> activities;
    public ArrayList<LevelProfit> profits;
    /**
     * The day of the last header row added. It carries over between pages, so a page that
     * continues the same day adds no second header. It is reset to null on reload.
     */
    public Calendar lastDate;
    public TabLayout tabLayout;
    public View progressBar;

    /**
     * The counter's `attempts` is sent as the page number and `limit` as the page size.
     * `exhausted` is set when a page comes back empty and stops load-more.
     */
    public AttemptCounter activitiesCounter;
    public AttemptCounter profitsCounter;
    /**
     * Updated by the page change listener and compared with 2 (history) and 3 (statuses) when
     * deciding which list to reload.
     */
    public int currentPage;

    /**
     * The profits request in flight. loadProfits cancels it before sending a new one, and
     * finishProfitsLoad clears it.
     */
    public ApiRequest profitsRequest;

    {
        ActionBarConfig.Builder actionBar = new ActionBarConfig.Builder();
        actionBar.showBackButton = true;
        actionBar.showTitle = true;
        actionBar.showSearch = true;
        actionBar.showMenu = true;
        actionBar.showLogo = true;
        actionBar.setDefaultTextStyle();
        actionBar.setDefaultColors();
        actionBar.style.type = MyActionBar.LeftButtonAction.BACK;
        actionBar.style.titleResId = R.string.window_user_profile_title;
        actionBar.style.showMessagesButton = true;
        this.layoutFlags = actionBar.build();
    }

    public FacebookLogin.LoginSession pageLoader;

    /**
     * True from startInitialLoad until showPager. supportsActionBar reads it.
     */
    public boolean initialLoading;
    /**
     * Set when a history page request starts and cleared by finishActivitiesLoad. Load-more and
     * pull-to-refresh check it so that two history requests never overlap.
     */
    public boolean activitiesLoading;
    public boolean profitsLoading;
    public boolean activitiesFirstPage;
    public boolean profitsFirstPage;
    public ProfilePagerAdapter pagerAdapter;

    public UserProfileFragment.ProfileListener activitiesListener = new ProfileListenerImpl(this);
    /**
     * When a PIN has been set, the account information is fetched again and the reply goes to
     * ProfileReloadCallback.
     */
    public UserProfilePinFragment.PinHost profitsListener = new PinStepsListener(this) {
        @Override
        public void onPinSet() {
            if (getMainActivity() == null)
                return;
            getMainActivity().fetchAccountInformation(new ProfileReloadCallback(UserProfileFragment2.this, UserProfileFragment2.this));
        }
    };
    public ActivityHistoryAdapter.LoadMoreListener rowClickListener = new CompanyListener(this);
    public ProfitListAdapter.ItemClickListener rowActionListener = new ProfitListAdapter.ItemClickListener() {
        @Override
        public void onCardClick(LevelProfit item) {
            // Opens the profit's details; ProfitDetailsFragment reads it back from "jsonProfit".
            if (getMainActivity() == null)
                return;
            // ProfitDetailsFragment receives the profit as a JSON string under the "jsonProfit"
            // key.
            ProfitDetailsFragment fragment = new ProfitDetailsFragment();
            Bundle args = new Bundle();
            args.putString("jsonProfit", item.toJson().toString());
            fragment.setArguments(args);
            getMainActivity().showWindow(fragment, true);
        }
    };
    public StatusesFragment.ProfileListener profitClickListener = new StatusActionsCallback(this);

    /**
     * Fetches the next history page only when no history load is running, the counter isn't
     * exhausted and the fragment still has an activity.
     */
    public Callback activitiesLoadMore = new Callback() {
        @Override
        public void call() {
            if (!activitiesLoading && !activitiesCounter.exhausted)
                if (getMainActivity() != null) {
                    loadActivities(false);
                }
        }
    };
    public LoadMoreListener profitsLoadMore = new LoadMoreListener() {
        @Override
        public void call() {
            if (!profitsLoading && !profitsCounter.exhausted)
                if (getMainActivity() != null) {
                    loadProfits(false);
                }
        }
    };

    /**
     * A refresh during a running history load starts nothing new and only calls onHide on the
     * history tab.
     */
    public SwipeRefreshLayout.OnRefreshListener activitiesRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            if (!activitiesLoading) {
                UserProfileFragment2.this.reloadActivities(true);
            } else {
                UserHistoryFragment f = getActivitiesFragment();
                if (f != null)
                    f.onHide();
            }
        }
    };
    public SwipeRefreshLayout.OnRefreshListener profitsRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            if (!profitsLoading) {
                reloadProfits(true);
            } else {
                StatusesFragment f = getProfitsFragment();
                if (f != null)
                    f.onHide();
            }
        }
    };
    /**
     * Given to the login session in onCreate. A failure shows the exception message (or "ups!"
     * when there is none) as a toast, and the request is never retried.
     */
    public OwnedResponseHandler loadErrorHandler = new OwnedResponseHandler(this) {
        @Override
        public void onFinished(ApiResult result) {
            if (getMainActivity() == null)
                return;
            hidePlaceholder();
        }

        @Override
        public boolean shouldRetry(Exception ex) {
            String text = ex == null ? "ups!" : ex.getMessage();
            Toast.makeText(getMainActivity(), text, Toast.LENGTH_SHORT).show();
            return false;
        }
    };

    /**
     * Ends the initial-load state: hides the window progress bar and reveals the pager that
     * setupViews left invisible.
     */
    public static void showPager(UserProfileFragment2 fragment) {
        fragment.initialLoading = false;
        fragment.progressBar.setVisibility(View.GONE);
        fragment.profilePager.setVisibility(View.VISIBLE);
    }

    /**
     * Stores the parsed points settings on both the fragment and the adapter, and redraws the
     * pages. It then starts an account refresh through hidePlaceholder. If the current page is 2
     * or 3, that list restarts from its first page; for example, currentPage 3 calls
     * reloadProfits(false).
     */
    public static void onProfileLoaded(UserProfileFragment2 fragment, JSONObject object) {
        PointsSettings points = fragment.pointsForAction = PointsSettings.fromJson(object);
        fragment.pagerAdapter.pointsForAction = points;
        fragment.pagerAdapter.notifyDataSetChanged();
        fragment.hidePlaceholder();
        // 2 is the history tab, 3 the statuses tab
        if (fragment.currentPage == 2) {
            fragment.reloadActivities(false);
        } else if (fragment.currentPage == 3) {
            fragment.reloadProfits(false);
        }
    }

    /**
     * Clears the history loading flag so that load-more and refresh can start again.
     */
    public static void finishActivitiesLoad(UserProfileFragment2 fragment) {
        fragment.activitiesLoading = false;
        UserHistoryFragment f = fragment.getActivitiesFragment();
        if (f != null)
            f.showProgress();
    }

    /**
     * Only calls onHide on the given tab. The fragment argument is not used.
     */
    public static void refreshFragment(UserProfileFragment2 fragment, OverlayCallbacks tab) {
        if (tab != null)
            tab.onHide();
    }

    /**
     * Parses one page of history rows. Rows that fail to parse are skipped silently. An empty page
     * marks the counter exhausted so load-more stops, and a non-empty page advances it to the next
     * page. Each activity becomes an item row, preceded by a header row whenever its day differs
     * from lastDate.
     */
    public static void appendActivities(UserProfileFragment2 fragment, JSONArray tableArray) {
        ArrayList<UserActivity> newElements = new ArrayList<>();
        if (tableArray != null) {
            for (int x = 0; x < tableArray.length(); x++) {
                try {
                    JSONObject row = tableArray.getJSONObject(x);
                    newElements.add(new UserActivity(row));
                } catch (Exception ex1) {
                }
            }
        }

        if (newElements.isEmpty()) {
            fragment.activitiesCounter.exhausted = true;
            UserHistoryFragment f = fragment.getActivitiesFragment();
            if (f != null)
                f.onDataLoaded();
        } else {
            fragment.activitiesCounter.incrementAttempts();
        }
        ArrayList<UserActivityRow> newFiles = new ArrayList<>();
        for (int x = 0; x < newElements.size(); x++) {
            UserActivity activity = newElements.get(x);
            UserActivityRow item;
            // Worked case: lastDate falls on an earlier day, and the activities fall on days A, A,
            // B. The rows become header A, A, A, header B, B, which is five rows, and lastDate
            // ends on B.
            if (ActivityHistoryAdapter.isSameDay(fragment.lastDate, activity.getCreatedDateCalendar()))
                item = new UserActivityRow(activity, false);
            else {
                // a new day starts with a header row
                fragment.lastDate = activity.getCreatedDateCalendar();
                newFiles.add(new UserActivityRow(activity, true));
                item = new UserActivityRow(activity, false);
            }
            newFiles.add(item);
        }
        fragment.activities.addAll(newFiles);
        // When the whole list is still empty after this page, the tab gets onShow instead of an
        // adapter refresh.
        boolean empty = fragment.activities.isEmpty();
        UserHistoryFragment f = fragment.getActivitiesFragment();
        if (!empty) {
            if (f != null)
                f.refreshAdapter();
        } else if (f != null) {
            f.onShow();
        }
    }

    /**
     * Clears both the in-flight request and the loading flag, so the next loadProfits has nothing
     * to cancel.
     */
    public static void finishProfitsLoad(UserProfileFragment2 fragment) {
        fragment.profitsRequest = null;
        fragment.profitsLoading = false;
        StatusesFragment f = fragment.getProfitsFragment();
        if (f != null)
            f.startFooterProgress();
    }

    /**
     * Like appendActivities, but without day headers. Unparsable rows are dropped, an empty page
     * exhausts the counter, and any other page advances it.
     */
    public static void appendProfits(UserProfileFragment2 fragment, JSONArray tableArray) {
        ArrayList<LevelProfit> newElements = new ArrayList<>();
        if (tableArray != null) {
            for (int x = 0; x < tableArray.length(); x++) {
                try {
                    JSONObject row = tableArray.getJSONObject(x);
                    newElements.add(new LevelProfit(row));
                } catch (Exception ex1) {
                }
            }
        }

        if (newElements.isEmpty()) {
            fragment.profitsCounter.exhausted = true;
            StatusesFragment f = fragment.getProfitsFragment();
            if (f != null)
                f.finishLoading();
        } else {
            fragment.profitsCounter.incrementAttempts();
        }
        fragment.profits.addAll(newElements);
        if (!fragment.profits.isEmpty()) {
            StatusesFragment f = fragment.getProfitsFragment();
            if (f != null)
                f.refreshStatuses();
        } else {
            fragment.getProfitsFragment();
        }
    }

    /**
     * Hides the progress bar of the tab at index 0 and shows its scroll view. If the adapter is
     * missing, or that tab is not a UserProfileFragment, nothing changes, because the failed cast
     * is caught.
     */
    public static void showPlaceholder(UserProfileFragment2 fragment) {
        UserProfileFragment tab = null;
        if (fragment.pagerAdapter != null) {
            try {
                tab = (UserProfileFragment) fragment.pagerAdapter.getFragment(0);
            } catch (Exception ex) {
            }
        }
        if (tab != null) {
            if (tab.progressBar != null)
                tab.progressBar.setVisibility(View.GONE);
            if (tab.scrollView != null)
                tab.scrollView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Picks the first unmet PIN setup step, in this order: profile details, email, telephone, then
     * PIN. With a confirmed telephone it goes straight to EnterPinWindow, with a null
     * authorization code. Otherwise it uses SetPinCodeFragment with "trigger" false. Each window
     * gets the total step count and active step 1. Returns null when there is no activity or no
     * profile.
     */
    public static BaseLocationFragment createStepFragment(MainActivity mainActivity) {
        if (mainActivity == null)
            return null;
        UserProfile profile = mainActivity.session.getUserProfile();
        if (profile == null)
            return null;

        BaseLocationFragment f;
        Bundle args;
        if (!profile.hasValidDetails()) {
            f = new SetPinUserDataFragment();
            args = new Bundle();
        } else if (TextUtils.isEmpty(profile.email)) {
            f = new SetPinEmailWindow();
            args = new Bundle();
        } else if (TextUtils.isEmpty(profile.telephone)) {
            f = new SetPinTelephoneWindow();
            args = new Bundle();
        } else {
            if (profile.hasConfirmedTelephone) {
                EnterPinWindow pinWindow = new EnterPinWindow();
                Bundle pinArgs = new Bundle();
                pinArgs.putString("authorizationCode", null);
                pinArgs.putInt(ARG_STEPS_NUMBER, countSteps(mainActivity));
                pinArgs.putInt(ARG_ACTIVE_STEP, 1);
                pinWindow.setArguments(pinArgs);
                return pinWindow;
            }
            f = new SetPinCodeFragment();
            args = new Bundle();
            args.putBoolean("trigger", false);
        }

        args.putInt(ARG_STEPS_NUMBER, countSteps(mainActivity));
        args.putInt(ARG_ACTIVE_STEP, 1);
        f.setArguments(args);
        return f;
    }

    /**
     * Counts the steps from the profile. The two unconditional increments give a minimum of 2, and
     * each missing item adds one, up to 6. Example: valid details, email set, telephone empty,
     * telephone unconfirmed gives 1 + 1 + 1 + 1 = 4.
     */
    public static int countSteps(MainActivity mainActivity) {
        UserProfile profile = mainActivity.session.getUserProfile();
        if (profile == null)
            return 0;
        int counter = 0;
        if (!profile.hasValidDetails()) {
            counter++;
        }
        counter++;
        if (TextUtils.isEmpty(profile.email)) {
            counter++;
        }

        counter++;
        if (TextUtils.isEmpty(profile.telephone)) {
            counter++;
        }

        if (!profile.hasConfirmedTelephone) {
            counter++;
        }

        return counter;
    }

    /**
     * The null checks here match createStepFragment's, so past them it returns a window.
     */
    public static void openStepsWindow(MainActivity mainActivity) {
        if (mainActivity == null)
            return;
        UserProfile profile = mainActivity.session.getUserProfile();
        if (profile == null)
            return;
        BaseLocationFragment fragment = createStepFragment(mainActivity);
        mainActivity.showWindow(fragment, true);
    }

    /**
     * Scrolls the list on the current tab back to the top, if that tab is history (2) or statuses
     * (3).
     */
    @Override
    public void onViewPrepared(View view) {
        if (profilePager != null) {
            if (profilePager.getCurrentItem() == 2) {
                UserHistoryFragment f = getActivitiesFragment();
                if (f != null && f.listView != null)
                    f.listView.smoothScrollToPosition(0);
            } else if (profilePager.getCurrentItem() == 3) {
                StatusesFragment f = getProfitsFragment();
                if (f != null)
                    f.scrollToTop();
            }
        }
    }

    /**
     * Builds the pager and the tab strip. tabLayout is created in bindViews, so bindViews must run
     * before this method.
     */
    @Override
    public void setupViews(View view, Bundle savedInstanceState) {
        profilePager = view.findViewById(R.id.profilePager);
        progressBar = view.findViewById(R.id.windowProgressBar);

        int pageId = -1;
        Bundle args = getArguments();
        if (args != null) {
            pageId = args.getInt(ARG_START_PAGE, -1);
        }
        if (pageId == -1)
            pageId = 0;
        pagerAdapter = new ProfilePagerAdapter(getChildFragmentManager(), getMainActivity());

        if (savedInstanceState != null) {
            // The class loader is set before any Parcelable or Serializable is read from the
            // bundle, so the app's own classes can be rebuilt.
            savedInstanceState.setClassLoader(CompanyProfileFragment.class.getClassLoader());
            HashMap<String, Bundle> states = (HashMap<String, Bundle>) savedInstanceState.getSerializable("adapter");
            if (states != null)
                pagerAdapter.savedStates = states;
            activitiesCounter = savedInstanceState.getParcelable("activitiesPagersCounter");
            profitsCounter = savedInstanceState.getParcelable("profitsPagersCounter");
            activities = (ArrayList<UserActivityRow>) savedInstanceState.getSerializable("LARGE_DATA_activitiesArray");
            profits = (ArrayList<LevelProfit>) savedInstanceState.getSerializable("LARGE_DATA_profitsArray");
            lastDate = (Calendar) savedInstanceState.getSerializable("lastDate");
            levels = (ArrayList<Level>) savedInstanceState.getSerializable("levels");
            pointsForAction = (PointsSettings) savedInstanceState.getSerializable("pointsForAction");
        }
        // Each piece of state that was not restored gets a fresh default: new counters and empty
        // lists.
        if (activitiesCounter == null)
            activitiesCounter = new AttemptCounter(10);
        if (profitsCounter == null)
            profitsCounter = new AttemptCounter(10);
        if (activities == null)
            activities = new ArrayList<>();
        if (profits == null)
            profits = new ArrayList<>();

        // Wires the adapter's tabs to this fragment's listeners. The lists are handed over as the
        // same objects, so later changes to them reach the tabs.
        pagerAdapter.historyTabHandler = activitiesLoadMore;
        pagerAdapter.statusesTabHandler = profitsLoadMore;
        pagerAdapter.historyRefreshListener = activitiesRefreshListener;
        pagerAdapter.statusesRefreshListener = profitsRefreshListener;
        pagerAdapter.dataTabListener = activitiesListener;
        pagerAdapter.pinTabListener = profitsListener;
        pagerAdapter.historyTabCallback = rowClickListener;
        pagerAdapter.statusesTabCallback = rowActionListener;
        pagerAdapter.statusesTabListener = profitClickListener;
        pagerAdapter.historyItems = activities;
        pagerAdapter.statusItems = profits;
        pagerAdapter.pointsForAction = pointsForAction;
        profilePager.setAdapter(pagerAdapter);


        // Loads a list tab only the first time it is shown with an empty list. A history tab that
        // is empty and already exhausted just gets onShow. Tabs that already hold rows are not
        // refreshed here.
        profilePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                Fragment f = pagerAdapter.fragments.get(position);
                if (f instanceof UserHistoryFragment) {
                    if (activities.isEmpty()) {
                        if (activitiesCounter.exhausted) {
                            UserHistoryFragment historyFragment = getActivitiesFragment();
                            if (historyFragment != null)
                                historyFragment.onShow();
                        } else {
                            reloadActivities(false);
                        }
                    }
                } else if (f instanceof StatusesFragment && profits.isEmpty()) {
                    if (profitsCounter.exhausted) {
                        getProfitsFragment();
                    } else {
                        reloadProfits(false);
                    }
                }
            }

            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });


        // The start page from the arguments applies only on a fresh start. After recreation, the
        // saved "pageIndex" is selected instead.
        if (savedInstanceState == null) {
            profilePager.setCurrentItem(pageId);
            currentPage = pageId;
        } else {
            savedInstanceState.setClassLoader(CompanyProfileFragment.class.getClassLoader());
            profilePager.setCurrentItem(savedInstanceState.getInt("pageIndex"));
        }

        // Kept invisible until showPager or onUserVisible reveals it.
        profilePager.setVisibility(View.INVISIBLE);

        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayout.setTabGravity(TabLayout.GRAVITY_CENTER);
        tabLayout.setupWithViewPager(profilePager);
        // Reselecting the tab that is already selected scrolls its list to the top.
        TabLayout.OnTabSelectedListener tabListener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                int index = tab.getPosition();
                Fragment f = pagerAdapter.getFragment(index);
                if (f instanceof UserHistoryFragment) {
                    UserHistoryFragment historyFragment = (UserHistoryFragment) f;
                    if (historyFragment.listView != null)
                        historyFragment.listView.smoothScrollToPosition(0);
                } else if (f instanceof StatusesFragment) {
                    ((StatusesFragment) f).scrollToTop();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
            }
        };
        tabLayout.addOnTabSelectedListener(tabListener);
        // Measures the tab strip without width limits. If it is wider than the screen, the tabs
        // scroll; otherwise they are fixed and fill the width. For example, a strip of 900 px on a
        // 720 px screen stays scrollable.
        View tabStrip = tabLayout.getChildAt(0);
        if (tabStrip != null) {

            int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            tabLayout.measure(widthMeasureSpec, heightMeasureSpec);
            if (tabStrip.getMeasuredWidth() > getMainActivity().screenInfo.width)
                tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
            else
                tabLayout.setTabMode(TabLayout.MODE_FIXED);
            tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        }

    }

    /**
     * On the first visit (no points settings yet) this starts the initial load. Otherwise it shows
     * the pager, refreshes account info through hidePlaceholder and reloads the current list tab.
     * In both cases the tab strip is added to the action bar.
     */
    @Override
    public void onUserVisible() {
        if (pointsForAction == null)
            startInitialLoad();
        else {
            profilePager.setVisibility(View.VISIBLE);
            hidePlaceholder();
            if (currentPage == 2) {
                reloadActivities(false);
            } else if (currentPage == 3) {
                reloadProfits(false);
            }
        }

        addViewToActionBar(tabLayout, true);
    }

    /**
     * Returns the tab at index 2, or null if there is no adapter or the tab is not a
     * UserHistoryFragment; a failed cast is caught.
     */
    public final UserHistoryFragment getActivitiesFragment() {
        UserHistoryFragment tab = null;
        if (pagerAdapter != null) {
            try {
                tab = (UserHistoryFragment) pagerAdapter.getFragment(2);
            } catch (Exception ex) {
            }
        }
        return tab;
    }

    /**
     * Resets paging, the rows and lastDate, and redraws the now-empty list before requesting the
     * first page, so that no old rows mix with new ones.
     */
    public final void reloadActivities(boolean refresh) {
        activitiesFirstPage = false;
        activitiesCounter.reset();
        activities.clear();
        lastDate = null;
        UserHistoryFragment f = getActivitiesFragment();
        if (f != null)
            f.refreshAdapter();
        loadActivities(refresh);
    }

    public final void reloadProfits(boolean refresh) {
        profitsFirstPage = false;
        profitsCounter.reset();
        profits.clear();
        StatusesFragment f = getProfitsFragment();
        if (f != null)
            f.refreshStatuses();
        loadProfits(refresh);
    }

    /**
     * Sets the loading flag before queueing, so that load-more and refresh stay idle until
     * finishActivitiesLoad. The request asks for the counter's current page and limit, and
     * ServerRequestCallback handles the reply. Calls getMainActivity() without a null check, so
     * callers must have an activity.
     */
    public final void loadActivities(boolean refresh) {
        activitiesLoading = true;
        UserHistoryFragment f = getActivitiesFragment();
        if (f != null)
            f.hideEmptyInfo();

        if (!refresh) {
            f = getActivitiesFragment();
            if (f != null)
                f.updateEmptyState();
        }
        int cacheDuration = activitiesFirstPage ? 4 : 5;

        getMainActivity().requestQueue.executeAsync(ApiRequests.getActivities(0L, activitiesCounter.limit, activitiesCounter.attempts, cacheDuration), new ServerRequestCallback(this, this));
    }

    /**
     * Hides the pager and shows the window progress bar, then fetches the points settings.
     * ProfilePointsCallback handles the reply.
     */
    public final void startInitialLoad() {
        initialLoading = true;
        profilePager.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        getMainActivity().requestQueue.executeAsync(ApiRequests.getPointsForActions(5), new ProfilePointsCallback(this, this));
    }

    /**
     * Requests a page of profits for one level. The level id comes from the statuses tab's current
     * level; failing that, from the profile's status for its points; failing both, it is 0. Any
     * earlier profits request still pending is cancelled first, so only the newest reply arrives.
     * "limit" is sent only when it is positive, while "currentPage" is always sent.
     */
    public final void loadProfits(boolean refresh) {
        profitsLoading = true;
        getProfitsFragment();
        if (!refresh) {
            StatusesFragment f = getProfitsFragment();
            if (f != null)
                f.stopFooterProgress();
        }

        int cacheDuration = profitsFirstPage ? 4 : 5;
        StatusesFragment f = getProfitsFragment();
        long levelId = 0L;
        if (f != null && f.currentLevel != null)
            levelId = f.currentLevel.id;
        else if (getMainActivity() != null) {
            UserProfile profile = getMainActivity().session.getUserProfile();
            if (profile != null) {
                Level level = profile.findStatusForPoints();
                levelId = level.id;
            }
        }
        if (profitsRequest != null) {
            getMainActivity().requestQueue.cancelTask(profitsRequest);
            profitsRequest = null;
        }
        int limit = profitsCounter.limit;
        int page = profitsCounter.attempts;
        HashMap<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(levelId));
        if (limit > 0)
            params.put("limit", String.valueOf(limit));
        params.put("currentPage", String.valueOf(page));
        Settings options = new Settings(cacheDuration, 1209600000L, false, true);
        profitsRequest = new ApiRequest("Level/getProfits", params, options, null);

        getMainActivity().requestQueue.executeAsync(profitsRequest, new ProcessingCallback(this, this));
    }

    /**
     * Forwards the result to the login session's callback manager first, then to the base class.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        pageLoader.callbackManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Saves each of the four tabs that exists into the adapter's savedStates under keys "0" to
     * "3", reusing any bundle already stored there. It then writes the same keys that setupViews
     * reads back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("pageIndex", profilePager.getCurrentItem());
        HashMap<String, Bundle> states;
        if (pagerAdapter != null) {
            for (int x = 0; x < 4; x++) {
                Fragment f = pagerAdapter.getFragment(x);
                if (f != null) {
                    String key = String.valueOf(x);
                    Bundle oldData = pagerAdapter.savedStates.get(key);
                    if (oldData == null)
                        oldData = new Bundle();
                    f.onSaveInstanceState(oldData);
                    pagerAdapter.savedStates.put(key, oldData);
                }
            }
            states = pagerAdapter.savedStates;
        } else {
            states = null;
        }

        outState.putSerializable("adapter", states);
        outState.putParcelable("activitiesPagersCounter", activitiesCounter);
        outState.putParcelable("profitsPagersCounter", profitsCounter);
        outState.putSerializable("LARGE_DATA_activitiesArray", activities);
        outState.putSerializable("LARGE_DATA_profitsArray", profits);
        outState.putSerializable("lastDate", lastDate);
        outState.putSerializable("levels", levels);
        outState.putSerializable("pointsForAction", pointsForAction);
        outState.putInt("action", pageLoader.pendingAction);

        super.onSaveInstanceState(outState);

    }

    /**
     * Returns the tab at index 3, or null if there is no adapter or the tab is not a
     * StatusesFragment.
     */
    public final StatusesFragment getProfitsFragment() {
        StatusesFragment tab = null;
        if (pagerAdapter != null) {
            try {
                tab = (StatusesFragment) pagerAdapter.getFragment(3);
            } catch (Exception ex) {
            }
        }
        return tab;
    }

    /**
     * Shows the progress bar of the tab at index 0 and hides its scroll view, then fetches the
     * account information, which ProfileReloadCallback handles. Needs a non-null activity.
     */
    public final void hidePlaceholder() {
        UserProfileFragment tab = null;
        if (pagerAdapter != null) {
            try {
                tab = (UserProfileFragment) pagerAdapter.getFragment(0);
            } catch (Exception ex) {
            }
        }
        if (tab != null) {
            if (tab.progressBar != null)
                tab.progressBar.setVisibility(View.VISIBLE);
            if (tab.scrollView != null)
                tab.scrollView.setVisibility(View.INVISIBLE);
        }
        getMainActivity().fetchAccountInformation(new ProfileReloadCallback(this, this));
    }

    /**
     * Inflates the tab strip against the action bar without attaching it. onUserVisible adds it
     * later, and setupViews configures it.
     */
    @Override
    public void bindViews(View view, Bundle savedInstanceState) {
        tabLayout = (TabLayout) LayoutInflater.from(getMainActivity()).inflate(R.layout.tab_layout_cyan, getActionBar(), false);
        tabLayout.setBackgroundColor(ColorUtils.getColor(getMainActivity(), R.color.dull_cyan));
    }

    /**
     * The action bar is used while the first load is running or once the points settings are
     * known.
     */
    @Override
    public boolean supportsActionBar() {
        return initialLoading || pointsForAction != null;
    }

    @Override
    public void onUserHidden() {
        startInitialLoad();
    }

    /**
     * Creates the login session with loadErrorHandler and restores its state. onActivityResult,
     * onSaveInstanceState and onDestroy all use pageLoader, so it must exist before any of them
     * run.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageLoader = new FacebookLogin.LoginSession(getMainActivity(), this, loadErrorHandler, this.getString(R.string.window_user_profile_connecting_in_progress));
        pageLoader.restoreState(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        pageLoader.release();
    }

    /**
     * A level change on the statuses tab reloads the profits from their first page.
     */
    public static class StatusActionsCallback implements StatusesFragment.ProfileListener {
        public final UserProfileFragment2 fragment;

        public StatusActionsCallback(UserProfileFragment2 fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onLevelChanged() {
            fragment.reloadProfits(false);
        }
    }

    /**
     * Only keeps a reference to the fragment. It overrides no methods.
     */
    public static class CompanyListener implements ActivityHistoryAdapter.LoadMoreListener {
        public final UserProfileFragment2 fragment;

        public CompanyListener(UserProfileFragment2 fragment) {
            this.fragment = fragment;
        }
    }
}
