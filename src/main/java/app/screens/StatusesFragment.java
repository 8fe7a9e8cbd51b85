/*
 * Shows the user's status screen: a ListView whose header holds a row of level buttons, a points
 * gauge for the selected level, the points still needed for the next level, and a paged strip of
 * point-earning actions, with a load-more footer under the adapter's rows. onCreateView builds the
 * views, restores state, and calls updateStatus once the session user and pointsForAction both
 * exist. updateStatus redraws the header for currentLevel and wires the action pager, whose scroll
 * listener feeds scrollOffset into snapToPage. The host must set the public listener fields and
 * actionList before the view is created.
 */
package app.screens;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import app.data.EnumTables;
import app.model.Level;
import app.model.Option;
import app.model.PointsSettings;
import app.model.UserProfile;
import app.model.LevelProfit;
import app.ui.ProfitListAdapter;
import app.ui.StatusActionAdapter;
import app.util.Callback;
import app.util.LoadMoreListener;
import app.util.ColorUtils;
import app.util.DimensionUtils;
import app.widget.ConfettiDrawable;
import app.widget.PressCircleDrawable;
import pl.elnezo.tapon.mobile.MainActivity;
import pl.elnezo.tapon.mobile.R;
import pl.elnezo.tapon.mobile.views.widgets.CollapsingProgressBar;
import pl.elnezo.tapon.mobile.views.widgets.GaugeDrawable;
import pl.elnezo.tapon.mobile.views.widgets.HorizontalDotsView;
import pl.elnezo.tapon.mobile.views.widgets.TapOnStatusProgressBar;
import androidx.core.view.ViewCompat;

public class StatusesFragment extends Fragment implements OverlayCallbacks {

    public ListView statusesListView;
    public CollapsingProgressBar footerProgressBar;

    // list adapter
    public ProfitListAdapter statusesAdapter;
    // callbacks
    public ProfileListener listener;
    /**
     * Handed to the adapter in onCreateView, so it must be assigned before the view is created; a
     * later assignment does not reach the adapter.
     */
    public LoadMoreListener loadMoreListener;
    /**
     * Read only in onCreateView when it is attached to the SwipeRefreshLayout, so it must be set
     * before the view is created.
     */
    public SwipeRefreshLayout.OnRefreshListener refreshListener;

    /**
     * Wraps the profits block in the header; updateActionsVisibility hides it when actionList is
     * empty.
     */
    public ViewGroup profitsHeader;
    public TextView headerTitleView;
    public View cyanDot;
    public TextView pointsInfoView;
    public TapOnStatusProgressBar statusProgressBar;
    public RecyclerView actionRecyclerView;
    public HorizontalDotsView actionDotsView;
    public LinearLayout actionsFrame;
    public LinearLayout statusesContainer;
    public HorizontalScrollView statusesScrollView;
    public ImageView rulesIcon;

    public int whiteColor;
    public int blackColor;
    public int grayColor;
    public int dullCyanColor;
    public int goldColor;

    /**
     * Backing list for the adapter's rows and the test in updateActionsVisibility; the adapter is
     * built around this same reference.
     */
    public ArrayList<LevelProfit> actionList;
    /**
     * Comes from the "pointsForAction" argument and supplies the point amounts shown on the action
     * pages; updateStatus dereferences it.
     */
    public PointsSettings pointsForAction;

    /**
     * The level whose details are on screen, which a level button can change; it can differ from
     * the level the user's points reach, which updateStatus looks up separately.
     */
    public Level currentLevel;

    /**
     * Horizontal distance the action pager has scrolled, summed from every onScrolled dx since the
     * last updateStatus reset it to zero.
     */
    public float scrollOffset;
    /**
     * Width of one action page in pixels, the screen width less the actionsFrame side padding, set
     * in updateStatus.
     */
    public float pageWidth;
    /**
     * Page the dots indicator last showed; updateStatus sets it to -1 so the first snap updates
     * the dots even when page 0 is chosen.
     */
    public int activePageIndex;
    public static final int INITIAL_FLAG = 0;

    public boolean dataLoaded;
    public ProfitListAdapter.ItemClickListener statusClickListener;
    public SwipeRefreshLayout swipeRefreshLayout;

    public interface ProfileListener {
        void onLevelChanged();
    }

    // Snaps the action pager to the nearest page and updates the dots indicator
    public static void snapToPage(StatusesFragment fragment, RecyclerView recyclerView) {
        // Rounds the scroll distance to a page count. Example: pageWidth 1000 and scrollOffset
        // 1400 give 1.4, which rounds to page 1.
        int activePageIndex = Math.round(fragment.scrollOffset / fragment.pageWidth);

        // A small negative offset rounds to -1 and is raised to 0; an index at or beyond the
        // adapter's item count minus two is pulled back by one.
        if (activePageIndex == -1)
            activePageIndex = 0;
        else if (activePageIndex >= recyclerView.getAdapter().getItemCount() - 2)
            activePageIndex--;

        // Pixels still needed to land exactly on the page's start. In the example, 1 × 1000 − 1400
        // = −400, so the pager scrolls 400 pixels back.
        float moveCorrection = activePageIndex * fragment.pageWidth - fragment.scrollOffset;

        if (moveCorrection != 0)
            recyclerView.smoothScrollBy((int) moveCorrection, 0);

        // Dots change only when the page changes, so a snap onto the page already shown leaves the
        // indicator alone.
        if (fragment.activePageIndex != activePageIndex) {
            fragment.activePageIndex = activePageIndex;
            fragment.actionDotsView.setActiveDot(activePageIndex);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_profile_statuses, container, false);

        statusesListView = view.findViewById(R.id.statusesListView);
        swipeRefreshLayout = view.findViewById(R.id.statusesSwipeRefreshLayout);

        // Inflated against the list for layout parameters but not attached; the list adds it as a
        // header below.
        ViewGroup headerView = (ViewGroup) LayoutInflater.from(getMainActivity()).inflate(R.layout.status_header, statusesListView, false);

        profitsHeader = headerView.findViewById(R.id.profitsListHeader);
        headerTitleView = headerView.findViewById(R.id.horizontalHeaderTitleView);
        TextView headerButtonView = headerView.findViewById(R.id.horizontalHeaderButtonView);
        cyanDot = headerView.findViewById(R.id.cyanDotView);
        pointsInfoView = headerView.findViewById(R.id.statusPointsInfo);
        statusProgressBar = headerView.findViewById(R.id.statusProgressBar);
        actionRecyclerView = headerView.findViewById(R.id.actionRecyclerView);
        actionDotsView = headerView.findViewById(R.id.actionDotsView);
        actionsFrame = headerView.findViewById(R.id.actionsFrame);
        statusesContainer = headerView.findViewById(R.id.statusesContainer);
        statusesScrollView = headerView.findViewById(R.id.statusesScrollView);
        rulesIcon = headerView.findViewById(R.id.statusesRulesIcon);

        // The footer doubles as the load-more spinner, and collapse() hides it once all data has
        // arrived.
        footerProgressBar = (CollapsingProgressBar) LayoutInflater.from(getMainActivity()).inflate(R.layout.list_progress_footer_white_ex, statusesListView, false);

        headerButtonView.setVisibility(View.GONE);
        whiteColor = ColorUtils.getColor(getMainActivity(), R.color.white);
        blackColor = ColorUtils.getColor(getMainActivity(), R.color.black);
        grayColor = ColorUtils.getColor(getMainActivity(), R.color.gray_600);
        dullCyanColor = ColorUtils.getColor(getMainActivity(), R.color.dull_cyan);
        goldColor = ColorUtils.getColor(getMainActivity(), R.color.gold);

        // Header and footer are added before setAdapter, which older ListView versions require.
        statusesListView.addHeaderView(headerView);
        statusesListView.addFooterView(footerProgressBar);

        swipeRefreshLayout.setOnRefreshListener(refreshListener);
        swipeRefreshLayout.setColorSchemeResources(R.color.dull_cyan, R.color.tree_poppy);

        footerProgressBar.showProgress();
        statusesAdapter = new ProfitListAdapter(getMainActivity(), actionList);
        statusesAdapter.loadMoreListener = loadMoreListener;
        statusesAdapter.itemListener = statusClickListener;
        statusesListView.setAdapter(statusesAdapter);
        // The adapter is also the scroll listener, which is how reaching the list's end reaches
        // loadMoreListener.
        statusesListView.setOnScrollListener(statusesAdapter);

        ViewCompat.setBackground(statusesListView, new ConfettiDrawable(20, 5349637L, 0.2f));

        int tmpScrollViewPos = 0;
        Bundle state = null;

        // A bundle passed in the arguments under "savedInstanceState" takes priority over the
        // framework's saved state; only that path also restores the list's scroll position.
        if (getArguments() != null) {
            pointsForAction = (PointsSettings) getArguments().getSerializable("pointsForAction");
            state = getArguments().getParcelable("savedInstanceState");
        }

        if (state != null) {
            dataLoaded = state.getBoolean("dataLoaded");
            currentLevel = (Level) state.getSerializable("currentLevel");

            tmpScrollViewPos = state.getInt("scrollViewPos");

            final Parcelable listViewState = state.getParcelable("listView");

            if (listViewState != null) {
                // Restoring is posted so it runs after the list has laid out its adapter rows;
                // earlier, the saved position could not be applied.
                statusesListView.post(new Runnable() {
                    @Override
                    public void run() {
                        statusesListView.onRestoreInstanceState(listViewState);
                    }
                });
            }
        } else if (savedInstanceState != null) {
            dataLoaded = savedInstanceState.getBoolean("dataLoaded");
            currentLevel = (Level) savedInstanceState.getSerializable("currentLevel");

            tmpScrollViewPos = savedInstanceState.getInt("scrollViewPos");
        }

        // A recreated screen that had finished loading starts with the footer collapsed, not
        // spinning.
        if (dataLoaded)
            footerProgressBar.collapse();
        else
            footerProgressBar.showProgress();

        updateActionsVisibility();

        UserProfile user = getMainActivity().session.getUserProfile();

        // updateStatus needs both the user and pointsForAction, so without either the list stays
        // invisible and the header is not filled.
        if (user != null && pointsForAction != null) {
            statusesListView.setVisibility(View.VISIBLE);

            // With no level restored, the level matching the user's points is shown.
            if (currentLevel == null)
                currentLevel = user.findStatusForPoints();

            updateStatus(user, false);
        } else {
            statusesListView.setVisibility(View.INVISIBLE);
        }

        // The level row can only scroll once laid out, so the saved position is applied just
        // before the next draw.
        if (tmpScrollViewPos != statusesScrollView.getScrollX()) {
            final int scrollViewPosWithinThreadScope = tmpScrollViewPos;

            statusesScrollView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // The listener removes itself so the scroll happens once; returning false
                    // skips that frame so the old position is never drawn.
                    statusesScrollView.getViewTreeObserver().removeOnPreDrawListener(this);
                    statusesScrollView.scrollTo(scrollViewPosWithinThreadScope, 0);

                    return false;
                }
            });
        }

        return view;
    }

    /**
     * Rebuilds every header part for currentLevel; with animate true the gauge's reset animation
     * is replayed. Requires currentLevel and pointsForAction to be non-null.
     */
    public final void updateStatus(UserProfile user, boolean animate) {
        ArrayList<Level> statuses = user.statuses;

        Level level;
        // Cleared first so repeated calls replace the level buttons instead of adding copies.
        statusesContainer.removeAllViews();

        for (int i = 0; i < statuses.size(); i++) {
            level = statuses.get(i);

            // Levels are matched by id; the matching button gets the orange background and the
            // others cyan.
            boolean isActive = currentLevel.id == statuses.get(i).id;
            View view = LayoutInflater.from(getMainActivity()).inflate(R.layout.level_item, statusesContainer, false);

            TextView levelBox = view.findViewById(R.id.levelBox);
            levelBox.setText(level.name);
            levelBox.setBackgroundResource(isActive ? R.drawable.btn_bg_rect_and_oval_orange : R.drawable.btn_bg_rect_and_oval_cyan);
            levelBox.setOnClickListener(new ScrollToTabClickListener(this, level));

            statusesContainer.addView(view);
        }

        headerTitleView.setTextColor(whiteColor);
        headerTitleView.setAllCaps(false);

        cyanDot.setBackgroundResource(R.drawable.white_circle);

        rulesIcon.setColorFilter(grayColor, PorterDuff.Mode.SRC_IN);
        ViewCompat.setBackground(rulesIcon, new PressCircleDrawable(869059788, false));
        // The click expects listener to be a UserProfileFragment2.StatusActionsCallback and reads
        // pointsForAction from that fragment, not from this one, passing it as JSON to the rules
        // window.
        rulesIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    UserProfileFragment2 fragment = ((UserProfileFragment2.StatusActionsCallback)listener).fragment;

                    if (fragment.pointsForAction != null) {
                        StatusesInfoWindow windowFragment = new StatusesInfoWindow();
                        Bundle arguments = new Bundle();
                        arguments.putString("jsonActions", fragment.pointsForAction.toJson().toString());
                        windowFragment.setArguments(arguments);
                        fragment.getMainActivity().showWindow(windowFragment, true);
                    }
                }
            }
        });

        pointsInfoView.setTextColor(grayColor);

        statusProgressBar.setInfoColor(-6710887);
        statusProgressBar.setValueStringColor(grayColor);
        statusProgressBar.setProgressColor(Color.WHITE);

        final String nextStatus;

        // Each tier sets its own header title, fixed gauge background colour and active dot
        // colour; any value outside 1 to 3 takes the standard-tier branch.
        switch (EnumTables.toZeroBased(currentLevel.getTypeId())) {
            case 1:
                headerTitleView.setText(getString(R.string.window_user_profile_profits_in_silver_status));
                statusProgressBar.setBackgroundColor(-8882056);
                actionDotsView.setActiveDotColor(blackColor);
                break;
            case 2:
                headerTitleView.setText(getString(R.string.window_user_profile_profits_in_gold_status));
                statusProgressBar.setBackgroundColor(-1731035);
                actionDotsView.setActiveDotColor(goldColor);
                break;
            case 3:
                headerTitleView.setText(getString(R.string.window_user_profile_profits_in_platinum_status));
                statusProgressBar.setBackgroundColor(-11447983);
                actionDotsView.setActiveDotColor(grayColor);
                break;
            default:
                headerTitleView.setText(getString(R.string.window_user_profile_profits_in_standard_status));
                statusProgressBar.setBackgroundColor(-16752537);
                actionDotsView.setActiveDotColor(dullCyanColor);
                break;
        }

        // Type id of the level the user's points reach, compared below with the displayed level to
        // choose the target text.
        int currentLevelId = user.findStatusForPoints().getTypeId();

        // Points-needed text appears only when the points have not passed the displayed level's
        // max; past it the text is cleared and hidden.
        if (currentLevel.max >= user.points) {
            switch (EnumTables.toZeroBased(currentLevel.getTypeId())) {
                case 1:
                    pointsInfoView.setVisibility(View.VISIBLE);
                    nextStatus = currentLevelId == 2 ? getString(R.string.window_user_profile_to_gold_status) : getString(R.string.window_user_profile_to_silver_status);
                    // On the silver-titled branch, when the user's real level type is 2 the target
                    // is one past this level's max, otherwise this level's min. Example: min 1000,
                    // points 400, other type: 1000 − 400 = 600 points.
                    pointsInfoView.setText(Html.fromHtml(nextStatus + "<br><b>" + getString(R.string.window_user_profile_points_to_format, (currentLevelId == 2 ? currentLevel.max + 1 : currentLevel.min) - user.points) + "</b>"));
                    break;
                case 2:
                    pointsInfoView.setVisibility(View.VISIBLE);
                    nextStatus = currentLevelId == 3 ? getString(R.string.window_user_profile_to_platinum_status) : getString(R.string.window_user_profile_to_gold_status);
                    pointsInfoView.setText(Html.fromHtml(nextStatus + "<br><b>" + getString(R.string.window_user_profile_points_to_format, (currentLevelId == 3 ? currentLevel.max + 1 : currentLevel.min) - user.points) + "</b>"));
                    break;
                case 3:
                    // On the platinum-titled branch the text is hidden when the user's real level
                    // type is 4.
                    if (currentLevelId != 4) {
                        pointsInfoView.setVisibility(View.VISIBLE);
                        nextStatus = getString(R.string.window_user_profile_to_platinum_status);
                        pointsInfoView.setText(Html.fromHtml(nextStatus + "<br><b>" + getString(R.string.window_user_profile_points_to_format, currentLevel.min - user.points) + "</b>"));
                    } else {
                        pointsInfoView.setText(null);
                        pointsInfoView.setVisibility(View.GONE);
                    }
                    break;
                default:
                    pointsInfoView.setVisibility(View.VISIBLE);
                    nextStatus = getString(R.string.window_user_profile_to_silver_status);
                    // For the standard level the target is one past its max. Example: max 999 and
                    // 250 points give 999 + 1 − 250 = 750 points.
                    pointsInfoView.setText(Html.fromHtml(nextStatus + "<br><b>" + getString(R.string.window_user_profile_points_to_format, currentLevel.max + 1 - user.points) + "</b>"));
                    break;
            }
        } else {
            pointsInfoView.setText(null);
            pointsInfoView.setVisibility(View.GONE);
        }

        // A level whose max is Integer.MAX_VALUE has no upper bound, so the gauge switches to a
        // linear-log scale.
        boolean isUnlimited = currentLevel.max == Integer.MAX_VALUE;
        if (isUnlimited)
            statusProgressBar.setProgressStyle(GaugeDrawable.GaugeScale.LIN_LOG);
        else
            statusProgressBar.setProgressStyle(GaugeDrawable.GaugeScale.LINEAR);

        // An unbounded level's gauge tops out at three times its min. Example: min 10000 gives a
        // 30000 top.
        int max = isUnlimited ? currentLevel.min * 3 : currentLevel.max;
        GaugeDrawable gauge = statusProgressBar.drawable;
        gauge.minValue = currentLevel.min;
        // A top below min is replaced by min + 1 so the gauge range is never empty or inverted.
        gauge.maxValue = max < currentLevel.min ? currentLevel.min + 1 : max;
        // Points are clamped into the gauge range. Example: range 10000 to 30000 with 50000 points
        // shows 30000; 2000 points shows 10000.
        gauge.currentValue = Math.min(Math.max(currentLevel.min, user.points), gauge.maxValue);
        gauge.setupAnimators();
        gauge.invalidateSelf();

        // Every tenth press starts the gauge drawable's animation and resets the count; returning
        // false leaves the touch to the view's normal handling.
        statusProgressBar.setOnTouchListener(new View.OnTouchListener() {
            public int tap = 0;
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    tap++;
                    if (tap == 10) {
                        statusProgressBar.getDrawable().start();
                        tap = 0;
                    }
                }
                return false;
            }
        });

        statusProgressBar.setHeaderString(getString(R.string.window_user_profile_status) + " " + currentLevel.name);
        statusProgressBar.setValueString(DimensionUtils.getNumberFormat().format(user.points));

        // Picks the points word by plural form; a value outside 0 to 3 leaves the previous word in
        // place.
        switch (EnumTables.toZeroBased(DimensionUtils.pluralForm(user.points))) {
            case 1:
                statusProgressBar.setValueNameString(getString(R.string.window_user_profile_tapon_points_one));
                break;
            case 2:
                statusProgressBar.setValueNameString(getString(R.string.window_user_profile_tapon_points_two_four));
                break;
            case 3:
                statusProgressBar.setValueNameString(getString(R.string.window_user_profile_tapon_points_other));
                break;
            case 0:
                statusProgressBar.setValueNameString(getString(R.string.window_user_profile_tapon_points_zero));
                break;
        }

        if (animate) {
            GaugeDrawable drawableInside;

            // A running reset animation is cancelled first; the second check then finds running
            // false, so with a gauge present the animation always restarts from its beginning.
            if ((drawableInside = statusProgressBar.drawable) != null && drawableInside.running) {
                drawableInside.running = false;
                drawableInside.resetAnimator.cancel();
                drawableInside.invalidateSelf();
            }

            if ((drawableInside = statusProgressBar.drawable) != null && !drawableInside.running) {
                drawableInside.running = true;
                drawableInside.resetAnimator.start();
                drawableInside.invalidateSelf();
            }
        }

        ArrayList<Option> actions = new ArrayList<>();
        final Option completedSelfInformationAction = new Option(1, getString(R.string.window_user_profile_completed_self_information_info), pointsForAction.completedSelfInformationPointsAmount, currentLevel.getTypeId());
        final Option inviteAction = new Option(2, getString(R.string.window_user_profile_invite_friend), pointsForAction.userInvitationPointsAmount, currentLevel.getTypeId());

        // The profile-completion action is offered only while the user has not completed it; the
        // invite action is always present, so there are one or two pages and dots.
        if (!user.hasCompletedSelfInformation)
            actions.add(completedSelfInformationAction);
        actions.add(inviteAction);

        actionDotsView.setNumberOfDots(actions.size());

        LinearLayoutManager layoutManager = new LinearLayoutManager(getMainActivity());
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);

        DisplayMetrics metrics = new DisplayMetrics();
        getMainActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        StatusActionAdapter adapter = new StatusActionAdapter(getMainActivity(), actions);

        actionRecyclerView.setLayoutManager(layoutManager);
        actionRecyclerView.setAdapter(adapter);

        // Each action page is taken to span the screen width less the frame's side padding.
        pageWidth = metrics.widthPixels - actionsFrame.getPaddingLeft() - actionsFrame.getPaddingRight();
        scrollOffset = 0;
        activePageIndex = -1;

        // Clears listeners from earlier updateStatus calls; otherwise each would add dx to
        // scrollOffset again and the offset would grow too fast.
        actionRecyclerView.clearOnScrollListeners();

        actionRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                scrollOffset += dx;
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                synchronized (this) {
                    // Snapping waits for the pager to stop so it does not fight an ongoing fling
                    // or drag.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE)
                        snapToPage(StatusesFragment.this, recyclerView);
                }
            }
        });

        actionRecyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // One-shot listener: after the first layout of the new adapter it removes itself
                // and snaps to set the dots.
                ColorUtils.removeOnGlobalLayoutListener(actionRecyclerView.getViewTreeObserver(), this);
                snapToPage(StatusesFragment.this, actionRecyclerView);
            }
        });

        adapter.listener = new ActionListener(this);
    }

    @Override
    public void onShow() {

    }

    @Override
    public void onHide() {
        // Stops any refresh spinner so it is not still running when the screen is shown again.
        if (swipeRefreshLayout != null)
            swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Keys written here match the ones onCreateView reads back.
        final Parcelable listState = statusesListView.onSaveInstanceState();

        outState.putParcelable("listView", listState);
        outState.putBoolean("dataLoaded", dataLoaded);
        outState.putSerializable("currentLevel", currentLevel);
        outState.putInt("scrollViewPos", statusesScrollView.getScrollX());

        super.onSaveInstanceState(outState);
    }

    public MainActivity getMainActivity() {
        // Returns null when the host is not a MainActivity; onCreateView and updateStatus use the
        // result without checking.
        return getActivity() instanceof MainActivity ? (MainActivity) getActivity() : null;
    }

    public void startFooterProgress() {
        if (footerProgressBar != null)
            footerProgressBar.showProgress();
    }

    public void stopFooterProgress() {
        if (footerProgressBar != null)
            footerProgressBar.hideProgress();
    }

    /**
     * Setting dataLoaded makes a later recreation start with the footer collapsed.
     */
    public void finishLoading() {
        if (footerProgressBar != null)
            footerProgressBar.collapse();

        dataLoaded = true;
    }

    /**
     * Call after changing actionList: the adapter redraws the rows and the profits header is shown
     * or hidden to match.
     */
    public void refreshStatuses() {
        if (statusesAdapter != null)
            statusesAdapter.notifyDataSetChanged();

        updateActionsVisibility();
    }

    public void scrollToTop() {
        if (statusesListView != null) {
            int visiblePos = statusesListView.getFirstVisiblePosition();
            View firstChild = statusesListView.getChildAt(0);

            // Scrolls only when not already at the top, meaning the first visible position is 0
            // and the first child is absent or has top 0.
            if (!(visiblePos == 0 && (firstChild == null || firstChild.getTop() == 0)))
                statusesListView.smoothScrollToPosition(0);
        }
    }

    public final void updateActionsVisibility() {
        // Safe to call before onCreateView, when the header is still null.
        if (profitsHeader != null) {
            if (actionList == null || actionList.isEmpty())
                profitsHeader.setVisibility(View.GONE);
            else
                profitsHeader.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Given to the action adapter in updateStatus so action pages can reach this fragment.
     */
    public static class ActionListener implements StatusActionAdapter.ActionListener {
        public final StatusesFragment fragment;

        public ActionListener(StatusesFragment fragment) {
            this.fragment = fragment;
        }
    }
}
