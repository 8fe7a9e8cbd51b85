/*
 * Shows the user's budget invitations as a list grouped by day, with pull-to-refresh, a
 * full-screen progress bar and an empty-state panel. loadInvitations clears the list, sets loading
 * and sends the request asynchronously. The static methods (addInvitations, onRequestError,
 * onRequestCancelled, hideProgressAndLoading) take the fragment as an argument and update its
 * views from outside. addInvitations turns each invite into rows and inserts a header row whenever
 * the day changes, tracked in lastDate. bindViews must run before loadInvitations or any static
 * handler, because it creates the list, adapter, views and row list they all touch.
 */
package app.screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;

import api.request.ApiRequests;
import app.model.ActionBarConfig;
import app.model.Invite;
import app.model.InviteRow;
import app.ui.InvitationListAdapter;
import app.util.DimensionUtils;
import app.util.ColorUtils;
import pl.elnezo.tapon.mobile.R;
import pl.elnezo.tapon.mobile.views.actionbar.MyActionBar;

public class BudgetInvitationsFragment extends BaseLocationFragment {

    public ListView invitationsList;
    public InvitationListAdapter adapter;
    public ScrollView emptyContainer;
    public TextView dateView;
    public View dataContainer;
    public View progressView;
    /**
     * The same list object is handed to the adapter in bindViews, so it is cleared and appended in
     * place and only assigned in bindViews.
     */
    public ArrayList<InviteRow> invitations;
    /**
     * Calendar of the most recent header row made by addInvitations; loadInvitations sets it to
     * null so the day grouping starts over with each load.
     */
    public Calendar lastDate;
    public View rootLayout;
    public int highlightColor;
    public int smallTextSize;
    public int whiteColor;

    public SwipeRefreshLayout swipeRefresh;
    public SwipeRefreshLayout.OnRefreshListener refreshListener;
    public InvitationListAdapter.ActionListener adapterClickListener;
    /**
     * True from loadInvitations until a handler clears it; while true, a swipe starts no second
     * request and supportsActionBar returns true.
     */
    public boolean loading;
    /**
     * Natural height of dateView measured in bindViews, used by slideHeader to work out how far to
     * push the date header up.
     */
    public int headerHeight;

    /**
     * Constructor
     */
    public BudgetInvitationsFragment() {
        // Clicks on an invitation reach this empty body, so they change nothing on this screen.
        adapterClickListener = new InvitationListener(this) {
            public void onInvitationClick(Invite item) {
            }
        };
        refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe during a load sends no second request; the spinner the gesture started
                // is just stopped.
                if (!loading) {
                    loadInvitations(true);
                } else {
                    swipeRefresh.setRefreshing(false);
                }
            }
        };
        // Built once per instance and stored in layoutFlags, where the base fragment reads the
        // action bar setup, here including the messages button.
        ActionBarConfig.Builder builder = new ActionBarConfig.Builder();
        builder.showBackButton = true;
        builder.showTitle = true;
        builder.showMenu = true;
        builder.showSearch = true;
        builder.showLogo = true;
        builder.setDefaultTextStyle();
        builder.setDefaultColors();
        builder.style.type = MyActionBar.LeftButtonAction.BACK;
        builder.style.titleResId = R.string.window_receipts_budget_invitations_title;
        builder.style.showMessagesButton = true;
        layoutFlags = builder.build();
    }

    /**
     * loading is cleared before stopSwipeRefresh, which leaves the spinner running while loading
     * is still true.
     */
    public static void onRequestCancelled(BudgetInvitationsFragment screen) {
        // Order matters: stopSwipeRefresh only stops the spinner when loading is false, so loading
        // has to be cleared first.
        screen.loading = false;
        screen.stopSwipeRefresh();
    }

    /**
     * Hides only the full-screen progress; the swipe spinner is not touched here.
     */
    public static void hideProgressAndLoading(BudgetInvitationsFragment screen) {
        screen.loading = false;
        screen.progressView.setVisibility(View.GONE);
    }

    public static void onRequestError(BudgetInvitationsFragment screen) {
        // Same steps as onRequestCancelled, and in the same order, so the spinner is stopped.
        screen.loading = false;
        screen.stopSwipeRefresh();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.window_receipts_budget_invitations;
    }

    @Override
    public void bindViews(View view, Bundle savedInstanceState) {
        rootLayout = view;
        invitationsList = rootLayout.findViewById(R.id.budgetInvitationsListView);
        emptyContainer = rootLayout.findViewById(R.id.emptyListInfoContainer);
        dataContainer = rootLayout.findViewById(R.id.dataContainer);
        dateView = dataContainer.findViewById(R.id.dateView);
        swipeRefresh = view.findViewById(R.id.budgetInvitationsSwipeRefreshLayout);
        progressView = rootLayout.findViewById(R.id.windowProgressBar);

        LayoutInflater inflater = LayoutInflater.from(getMainActivity());
        // Inflated with the list as parent but not attached, so it gets list layout params;
        // addHeaderView below adds it at list position 0, one ahead of the adapter's first row.
        View topMargin = inflater.inflate(R.layout.header_budget_invitations, invitationsList, false);

        loading = false;
        invitations = new ArrayList<>();
        highlightColor = ColorUtils.getColor(getMainActivity(), R.color.medium_aquamarine);
        whiteColor = ColorUtils.getColor(getMainActivity(), R.color.white);
        smallTextSize = getResources().getDimensionPixelSize(R.dimen.font_small);
        adapter = new InvitationListAdapter(getMainActivity(), invitations);
        adapter.actionListener = adapterClickListener;

        invitationsList.addHeaderView(topMargin);
        invitationsList.setAdapter(adapter);
        // The adapter receives the list's scroll events and gets scrollListener below, whose
        // callbacks show, move and relabel the date header.
        invitationsList.setOnScrollListener(adapter);

        swipeRefresh.setOnRefreshListener(refreshListener);
        swipeRefresh.setColorSchemeResources(R.color.dull_cyan, R.color.tree_poppy);
        // Swipe refresh callback
        swipeRefresh.setOnChildScrollUpCallback(new SwipeRefreshLayout.OnChildScrollUpCallback() {
            @Override
            public boolean canChildScrollUp(SwipeRefreshLayout parent, View child) {
                // Returning true makes SwipeRefreshLayout leave the drag to the content, so a pull
                // only refreshes once the visible list or empty panel is at its top.
                if (invitationsList.isShown()) {
                    return DimensionUtils.canScrollList(invitationsList, -1);
                } else if (emptyContainer.isShown()) {
                    return emptyContainer.canScrollVertically(-1);
                }
                // With neither shown, for example during a load, a pull can always start a
                // refresh.
                return false;
            }
        });

        // Exact screen width and unbounded height give dateView's natural height for one line of
        // layout, stored as headerHeight.
        final int maxW = View.MeasureSpec.makeMeasureSpec(getMainActivity().screenInfo.width, View.MeasureSpec.EXACTLY);
        final int maxH = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        dateView.measure(maxW, maxH);
        headerHeight = dateView.getMeasuredHeight();

        adapter.scrollListener = new InvitationListAdapter.ScrollListener() {
            @Override
            public void showSeparator(boolean show) {
                if (dataContainer != null) {
                    // The visibility is only set when it differs from the current one.
                    int visibility = show ? View.VISIBLE : View.GONE;
                    if (visibility != dataContainer.getVisibility()) {
                        dataContainer.setVisibility(visibility);
                    }
                }
            }

            @Override
            public void slideHeader(float yTranslation) {
                if (dataContainer != null) {
                    // when not sticky, the translation should be undone
                    float translationY = 0;
                    // Only a value strictly between 0 and headerHeight moves the header; with
                    // headerHeight 48 and yTranslation 20 it shifts to -28, while NaN, 0 or 48 and
                    // above put it back at 0.
                    if (!Float.isNaN(yTranslation) && yTranslation < headerHeight && yTranslation > 0){
                        translationY = yTranslation - headerHeight;
                    }
                    dataContainer.setTranslationY(translationY);
                }
            }

            @Override
            public void scrollChanged(String date) {
                // The label comes straight from the adapter's date string for the current scroll
                // position.
                if (dateView != null && adapter != null) {
                    dateView.setText(date);
                }
            }
        };
        emptyContainer.setVisibility(View.GONE);
        invitationsList.setVisibility(View.GONE);
        rootLayout.setBackgroundResource(R.drawable.list_background);
        // INVISIBLE keeps the date header's layout space while hiding it until showSeparator shows
        // it.
        dataContainer.setVisibility(View.INVISIBLE);
        progressView.setVisibility(View.GONE);
    }

    @Override
    public void setupViews(View actionLayout, Bundle savedInstanceState) {
    }

    @Override
    public boolean supportsActionBar() {
        // The action bar is supported while a load is running or once at least one row exists.
        return loading || (invitations != null && !invitations.isEmpty());
    }

    @Override
    public void onViewPrepared(View view) {
        if (invitationsList != null) {
            // Each time the view is prepared the list scrolls back to its first row.
            invitationsList.smoothScrollToPosition(0);
        }
    }

    @Override
    public void onUserVisible() {
        // Every visibility change reloads from scratch without the swipe spinner, so the list is
        // rebuilt on showing and on hiding.
        loadInvitations(false);
    }

    @Override
    public void onUserHidden() {
        loadInvitations(false);
    }

    public final void loadInvitations(boolean swipe) {
        // Empties the screen first, so stale rows never show alongside the new batch.
        emptyContainer.setVisibility(View.GONE);
        invitationsList.setVisibility(View.GONE);
        rootLayout.setBackgroundResource(R.drawable.list_background);
        invitations.clear();
        adapter.notifyDataSetChanged();
        lastDate = null;
        // A swipe already shows its own spinner, so the full-screen progress is only used for
        // non-swipe loads.
        if (!swipe) {
            progressView.setVisibility(View.VISIBLE);
        }
        loading = true;
        // The request runs asynchronously; this method returns with loading still true and the
        // list empty.
        getMainActivity().requestQueue.executeAsync(ApiRequests.getExtendedBudgetInvitations(5), new ModelErrorCallback(this, this));
    }

    public final void stopSwipeRefresh() {
        // Does nothing while loading is true, so a spinner started by a swipe keeps running until
        // loading is cleared.
        if (!loading) {
            swipeRefresh.setRefreshing(false);
        }
    }

    /**
     * Adds invitations
     * @param screen invitations window
     * @param invitations invitations
     */
    public static void addInvitations(BudgetInvitationsFragment screen, JSONArray invitations) {
        ArrayList<Invite> invites = new ArrayList<>();
        // A null array adds no rows; with nothing loaded before, the empty state is then shown.
        if (invitations != null) {
            for (int i=0; i<invitations.length(); i++) {
                try {
                    // An entry that fails to parse is skipped and the rest of the batch is kept.
                    invites.add(new Invite(invitations.getJSONObject(i)));
                } catch (Exception ignored){}
            }
        }
        // get them as rows
        ArrayList<InviteRow> rows = new ArrayList<>();
        for (int i=0; i<invites.size(); i++) {
            Invite invite = invites.get(i);
            InviteRow row;
            // A header row (flag true) is added before the item whenever the day differs from
            // lastDate. For example, three invites over two days give five rows. lastDate
            // persists across batches, so a batch continuing the same day adds no new header.
            if (InvitationListAdapter.isSameDay(screen.lastDate, invite.getCreatedCalendar())) {
                row = new InviteRow(invite, false);
            } else {
                screen.lastDate = invite.getCreatedCalendar();
                rows.add(new InviteRow(invite, true));
                row = new InviteRow(invite, false);
            }
            rows.add(row);
        }
        // Rows are appended to those already in the list; loadInvitations is what empties it.
        screen.invitations.addAll(rows);
        // Decided on the whole list, not this batch, so an empty batch after earlier rows still
        // shows the list.
        if (!screen.invitations.isEmpty()) {
            screen.emptyContainer.setVisibility(View.GONE);
            screen.invitationsList.setVisibility(View.VISIBLE);
            screen.rootLayout.setBackgroundResource(R.drawable.list_background);
            screen.adapter.notifyDataSetChanged();
        } else {
            screen.emptyContainer.setVisibility(View.VISIBLE);
            screen.invitationsList.setVisibility(View.GONE);
            // The empty state uses a plain white background and hides the date header, which has
            // no day to show.
            screen.rootLayout.setBackgroundColor(screen.whiteColor);
            screen.dataContainer.setVisibility(View.GONE);
        }
    }

    public static class InvitationListener implements InvitationListAdapter.ActionListener {
        /**
         * The fragment the listener was created for; set once in the constructor.
         */
        public final BudgetInvitationsFragment fragment;

        public InvitationListener(BudgetInvitationsFragment fragment) {
            this.fragment = fragment;
        }
    }
}
