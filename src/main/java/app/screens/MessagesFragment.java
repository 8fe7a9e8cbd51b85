/*
 * Lists the account's messages in a paginated, expandable list with pull-to-refresh. loadMessages
 * requests one page using the AttemptCounter's attempts and limit. Static helpers that take the
 * fragment as an argument then append results, reset progress and stop the spinner. The loading
 * flag blocks scroll and refresh loads while a request runs. An optional startMessageId from the
 * arguments or the saved state names a message to expand, fetch and scroll to once a page arrives.
 */
package app.screens;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import api.request.ApiRequests;
import app.model.ActionBarConfig;
import app.model.Message;
import app.net.ApiClient;
import app.net.ApiRequest;
import app.net.Settings;
import app.ui.MessagesListAdapter;
import app.util.DimensionUtils;
import app.util.LoadMoreListener;
import app.util.AttemptCounter;
import app.util.ColorUtils;
import app.widget.ConfettiDrawable;
import pl.elnezo.tapon.mobile.R;
import pl.elnezo.tapon.mobile.views.actionbar.MyActionBar;
import pl.elnezo.tapon.mobile.views.widgets.CollapsingProgressBar;
import pl.elnezo.tapon.mobile.views.widgets.ExpandingListView;
import androidx.core.view.ViewCompat;

public class MessagesFragment extends BaseLocationFragment {
    /**
     * Id wiadomości, która powinna zostać otwarta.
     */
    public long startMessageId;
    
    public static final int INITIAL_INDEX = 0;

    public ArrayList<Message> messages;
    /**
     * Page counter: attempts is sent as currentPage, limit is sent as the page size when it is
     * positive, and exhausted stops further scroll loads once an empty page arrives.
     */
    public AttemptCounter paginator;
    public MessagesListAdapter adapter;

    public ExpandingListView listView;
    public CollapsingProgressBar footerProgress;
    public SwipeRefreshLayout refreshLayout;
    public View progressBar;
    public View emptyView;
    public ProgressDialog progressDialog;

    /**
     * Set in loadMessages and cleared by resetLoadingState. While it is true, scroll loading,
     * pull-to-refresh and onUserVisible do not start a load.
     */
    public boolean loading;
    /**
     * Chooses the list id passed to Settings: 4 when true, 5 when false. reloadMessages resets it
     * to false.
     */
    public boolean smallPages;

    public MessagesFragment() {
        ActionBarConfig.Builder builder = new ActionBarConfig.Builder();
        builder.showBackButton = true;
        builder.showTitle = true;
        builder.showSearch = true;
        builder.showMenu = true;
        builder.showLogo = true;
        builder.setDefaultTextStyle();
        builder.setDefaultColors();

        builder.style.type = MyActionBar.LeftButtonAction.BACK;
        builder.style.titleResId = R.string.window_messages_title;
        builder.style.showMessagesButton = true;

        layoutFlags = builder.build();
    }

    @Override
    public void onViewPrepared(final View view) {
        // The top check needs all three conditions: first visible position 0, at least one child,
        // and that child's top at 0. An empty list therefore counts as not at the top.
        final ExpandingListView list = listView;
        // Przewinięcie listy na początek, jeśli nie jest już na samej górze
        if (list != null && list.animationEnabled && !(list.getFirstVisiblePosition() == 0
                && list.getChildCount() > 0 && list.getChildAt(0).getTop() == 0)) {
            listView.smoothScrollToPositionFromTop(0, 0, 300);
            listView.setAnimationEnabled(false);
            listView.setEnabled(false);
            listView.setClickable(false);
            // The delayed runnable undoes the lock 100 ms after the 300 ms scroll should end, and
            // sets selection 0 so the list ends exactly at the top.
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listView.setSelection(0);
                    listView.setEnabled(true);
                    listView.setClickable(true);
                    listView.setAnimationEnabled(true);
                }
            }, 400L);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void setupViews(final View view, final Bundle savedInstanceState) {
        progressBar = view.findViewById(R.id.windowProgressBar);
        listView = view.findViewById(R.id.messagesListView);
        refreshLayout = view.findViewById(R.id.messagesSwipeRefreshLayout);
        footerProgress = (CollapsingProgressBar) LayoutInflater
                .from(getMainActivity())
                .inflate(R.layout.list_progress_footer_white_ex, listView, false);
        emptyView = view.findViewById(R.id.messagesEmptyListInfo);

        progressBar.setVisibility(View.GONE);
        footerProgress.hideProgress();
        emptyView.setVisibility(View.GONE);

        refreshLayout.setOnRefreshListener(refreshListener);
        refreshLayout.setColorSchemeResources(R.color.dull_cyan, R.color.tree_poppy);

        // Id wiadomości, która powinna zostać otwarta po załadowaniu strony
        final Bundle args = getArguments();
        if (args != null) {
            // A missing key yields 0, which means there is no message to open.
            startMessageId = args.getLong("startMessageId");
        }

        // Saved state is read after the arguments, so a restored startMessageId overrides the
        // argument value, including a 0 saved after the id was consumed.
        if (savedInstanceState != null) {
            startMessageId = savedInstanceState.getLong("startMessageId");
        }
        
        listView.addFooterView(footerProgress);
        // A fresh counter starting at 0 and an empty list are created each time the views are set
        // up; this list is the one handed to the adapter.
        paginator = new AttemptCounter(0);
        messages = new ArrayList<>();

        adapter = new MessagesListAdapter(getMainActivity(), messages);
        adapter.loadMoreListener = scrollListener;
        adapter.pagerAdapter = adapterListener;
        listView.setAdapter(adapter);

        final ConfettiDrawable drawable = new ConfettiDrawable(20, 777702994L, 0.2f);
        ViewCompat.setBackground(listView, drawable);

        listView.setOnScrollListener(adapter);
        listView.setOnTouchListener(getMainActivity().touchListener);
        // When a focused row is recycled, the keyboard for any EditText inside it is hidden and
        // focus is cleared, so input does not stay tied to a row view reused for another message.
        listView.setRecyclerListener(new AbsListView.RecyclerListener() {
            @Override
            public void onMovedToScrapHeap(final View view) {
                if(view.hasFocus()) {
                    if (view instanceof ViewGroup) {
                        final EditText childEditText = ColorUtils.findEditText((ViewGroup) view);
                        if (childEditText != null) {
                            if (view.getContext() != null)
                                DimensionUtils.hideKeyboard(view.getContext(), childEditText);
                        }
                    }

                    view.clearFocus();
                }
            }
        });
    }
    
    /**
     * Does nothing before the views exist. With list animation on, the adapter is notified at
     * once; with it off, the notification waits for the list's animation-finished callback.
     */
    public final void refreshAdapter() {
        if (adapter == null || listView == null) {
            return;
        }
        
        if (!listView.animationEnabled) {
            listView.setAnimationListener(new ExpandingListCallback(this) {
                @Override
                public void onAnimationFinished() {
                    adapter.notifyDataSetChanged();
                }
            });
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void bindViews(final View view, final Bundle savedInstanceState) {
    }

    @Override
    public int getLayoutResId() {
        return R.layout.window_messages;
    }

    @Override
    public void onUserVisible() {
        // Both showing and hiding restart the list from the first page; showing skips the restart
        // while a load started earlier is still running.
        if (!loading) {
            reloadMessages(false);
        }
        getMainActivity().fetchAccountInformation(null);
    }

    @Override
    public void onUserHidden() {
        reloadMessages(false);
    }

    /**
     * Resets the counter, empties the list, hides the empty view and notifies the adapter before
     * loading, so old rows vanish at once. forceLoading true skips the progress indicators in
     * loadMessages; pull-to-refresh passes true because its own spinner is already showing.
     */
    public final void reloadMessages(final boolean forceLoading) {
        smallPages = false;
        emptyView.setVisibility(View.GONE);
        paginator.reset();
        messages.clear();
        adapter.notifyDataSetChanged();
        loadMessages(forceLoading);
    }

    public final void loadMessages(boolean forceLoading) {
        boolean loadingIndicator = !forceLoading;
        // The full-screen progress bar is used for an empty list, and the footer spinner when rows
        // already exist.
        if (loadingIndicator) {
            if (messages.isEmpty()) {
                progressBar.setVisibility(View.VISIBLE);
            } else {
                footerProgress.showProgress();
            }
        }

        loading = true;

        final int listId = smallPages ? 4 : 5;
        final ApiClient client = getMainActivity().requestQueue;
        final int limit = paginator.limit;
        final int currentPage = paginator.attempts;
        final HashMap<String, String> params = new HashMap<>();
        // limit is sent only when it is positive. currentPage is the counter's attempts value,
        // which onMessagesLoaded advances through incrementAttempts after each non-empty page.
        if (limit > 0) {
            params.put("limit", String.valueOf(limit));
        }
        params.put("currentPage", String.valueOf(currentPage));
        final Settings settings = new Settings(listId, -2L, false, true);
        final ApiRequest request = new ApiRequest("Account/Messages/getAll", params, settings, null);
        client.executeAsync(request, new MessagesLoadCallback(this, this));
    }

    @Override
    public boolean supportsActionBar() {
        return paginator.hasRetried() || loading;
    }

    /**
     * Clears the loading flag and hides both progress indicators. It leaves the pull-to-refresh
     * spinner alone; finishRefresh handles that.
     */
    public static void resetLoadingState(final MessagesFragment fragment) {
        fragment.loading = false;
        fragment.footerProgress.hideProgress();
        fragment.progressBar.setVisibility(View.GONE);
    }

    /**
     * Stops the swipe spinner only when no load is running, so calling this before
     * resetLoadingState leaves the spinner on.
     */
    public static void finishRefresh(final MessagesFragment fragment) {
        if (!fragment.loading) {
            fragment.refreshLayout.setRefreshing(false);
        }
    }

    /**
     * A second call does nothing because the field is nulled after dismissing.
     */
    public static void dismissDialog(final MessagesFragment fragment) {
        if (fragment.progressDialog != null) {
            fragment.progressDialog.dismiss();
            fragment.progressDialog = null;
        }
    }

    public static void onMessagesLoaded(final MessagesFragment fragment, final JSONArray json) {
        final ArrayList<Message> loadedMessages = new ArrayList<>();
        if (json != null) {
            for (int i = 0; i < json.length(); i++) {
                // An entry that fails to parse is skipped on its own, so a bad entry shortens the
                // page instead of failing it. A null array counts as an empty page.
                try {
                    final JSONObject jsonMessage = json.getJSONObject(i);
                    final Message message = new Message(jsonMessage);
                    loadedMessages.add(message);
                } catch (Exception ignored) {
                }
            }
        }

        // An empty page, including one where every entry failed, marks the counter exhausted,
        // which stops scroll loading.
        if (loadedMessages.isEmpty()) {
            // Jeśli nie uzyskano żadnej wiadomości
            fragment.paginator.exhausted = true;

            // Informowanie użytkownika o tym, że nie ma nowych wiadomości
            fragment.footerProgress.collapse();
        } else {
            // Jeśli pobrano kolejną paczkę
            fragment.paginator.incrementAttempts();
        }

        fragment.messages.addAll(loadedMessages);

        int indexToOpen = -1;
        // The start message is searched across all loaded pages. When it is found, it is expanded,
        // fetched with a MessageReadCallback, and its index is kept for scrolling.
        if (fragment.startMessageId != 0L) {
            for (int i = 0; i < fragment.messages.size(); i++) {
                final Message message = fragment.messages.get(i);
                if (message.id == fragment.startMessageId) {
                    message.expanded = true;
                    indexToOpen = i;
                    
                    final ApiClient apiClient = fragment.getMainActivity().requestQueue;
                    final ApiRequest request = ApiRequests.getMessage(message.id);

                    apiClient.executeAsync(
                            request,
                            new MessageReadCallback(
                                    fragment,
                                    fragment,
                                    message
                            ));
                    break;
                }
            }

            // The id is reset after any page, so a message that is not in the first page loaded is
            // never opened later.
            fragment.startMessageId = 0L;
        }

        // With rows present, the adapter is refreshed and the list jumps to the opened message;
        // for example, a match at index 3 gives setSelection(3). With no rows at all, the empty
        // view is shown.
        if (!fragment.messages.isEmpty()) {
            fragment.refreshAdapter();

            if (indexToOpen != -1) {
                fragment.listView.setSelection(indexToOpen);
            }
        } else {
            fragment.emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void releaseViews() {
        if (getMainActivity().isKeyboardShown()) {
            getMainActivity().dismissKeyboardOrContent();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        
        if (listView != null && listView.hasFocus()) {
            listView.clearFocus();
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // Saves the start message id that has not been consumed yet; after a page has loaded, this
        // is 0.
        outState.putLong("startMessageId", startMessageId);
        super.onSaveInstanceState(outState);
    }

    public LoadMoreListener scrollListener = new LoadMoreListener() {
        @Override
        public void call() {
            // Wstrzymywanie wywołań podczas pobierania danych
            // oraz gdy nie ma już więcej danych
            if (!loading && !paginator.exhausted && getMainActivity() != null) {
                loadMessages(false);
            }
        }
    };

    /**
     * Pull-to-refresh reloads from the first page without the progress indicators. During a load,
     * or while list animation is off, it only stops the spinner and drops the refresh.
     */
    public SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            if (!loading && listView.animationEnabled) {
                reloadMessages(true);
                getMainActivity().fetchAccountInformation(null);
            } else {
                refreshLayout.setRefreshing(false);
            }
        }
    };

    public MessagesListAdapter.MessageNavigator adapterListener = new CompanyNavigator(this);

    public static class CompanyNavigator implements MessagesListAdapter.MessageNavigator {
        public final MessagesFragment fragment;

        public CompanyNavigator(MessagesFragment fragment) {
            this.fragment = fragment;
        }
    }
}
