/*
 * Turns raw touches on a message row into highlight feedback and an expand or collapse of that
 * row. adapter.lastPosition is shared by every row's listener: ACTION_DOWN records the pressed
 * position when none is pending, ACTION_UP at the same position counts as a click, and
 * ACTION_CANCEL clears it. A click collapses an expanded row or expands a closed one, animating
 * through ExpandingPreDrawListener inside an ExpandingListView, otherwise flipping flags and
 * refreshing the adapter. Expanding an unread message also sends an asynchronous request when a
 * pager adapter is set.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;

import java.util.HashMap;

import app.model.ListItemState;
import app.model.Message;
import app.net.ApiClient;
import app.net.ApiRequest;
import app.screens.MessageReadCallback;
import app.screens.MessagesFragment;
import app.util.DimensionUtils;
import api.request.ApiRequests;
import pl.elnezo.tapon.mobile.R;
import pl.elnezo.tapon.mobile.views.widgets.ExpandingListView;
import pl.elnezo.tapon.mobile.views.widgets.ExpandingPreDrawListener;

public class ItemTouchListener implements View.OnTouchListener {

    public final MessagesListAdapter adapter;
    public final int position;
    public final ViewGroup container;

    public ItemTouchListener(MessagesListAdapter adapter, int position, ViewGroup container) {
        this.adapter = adapter;
        this.position = position;
        this.container = container;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // position is fixed when the listener is attached; past the end, as after the list shrank,
        // the shared press is reset and the event is left unconsumed.
        if(position >= adapter.getCount()) {
            adapter.lastPosition = -1;
            return false;
        }

        // The touched view's tag must be a MessagesListAdapter.ViewHolder; the highlight goes on
        // the parent of its message box, not on the row.
        final MessagesListAdapter.ViewHolder viewHolder = (MessagesListAdapter.ViewHolder) v.getTag();
        final View viewToColor = (View) viewHolder.messageBoxView.getParent();
        final ListItemState listItem = adapter.getItem(position);
        switch(event.getAction())
        {
            // A cancelled gesture drops the pending press and restores the normal background from
            // adapter.textColor.
            case MotionEvent.ACTION_CANCEL:
                adapter.lastPosition = -1;
                viewToColor.setBackgroundColor(adapter.textColor);
                break;

            case MotionEvent.ACTION_UP:

                // The background is restored on every release, whether or not it counts as a
                // click.
                viewToColor.setBackgroundColor(adapter.textColor);

                // Example: ACTION_DOWN on row 3 stores 3; ACTION_UP with position 3 matches and is
                // taken as a click, and lastPosition returns to -1 so the next press can register.
                if (adapter.lastPosition != -1 && adapter.lastPosition == position) {
                    // its click
                    adapter.lastPosition = -1;
                    // A click does nothing while the list's animation flag is off or this item is
                    // marked selected, so a second tap cannot start another change midway.
                    if (((ExpandingListView) container).animationEnabled && !listItem.selected) {
                        if (listItem.expanded) {

                            // Focus is cleared and the soft keyboard hidden before the row changes
                            // height, so a focused field inside it does not keep the keyboard up.
                            if (container.hasFocus()) {
                                container.clearFocus();
                                DimensionUtils.hideKeyboard(container.getContext(), container);
                            }

                            // A collapsed title is held to one line; the expand path lifts the
                            // limit to Integer.MAX_VALUE.
                            viewHolder.messageTitleView.setMaxLines(1);

                            if (container instanceof ExpandingListView) {
                                listItem.selected = true;
                                final ExpandingListView expList = (ExpandingListView) container;
                                View rowView = viewHolder.itemView;

                                // Row state is fetched by the row view's current position in the
                                // list, not the stored position, so it matches the view on screen.
                                int id = expList.getPositionForView(rowView);
                                ListItemState rowState = (ListItemState) expList.getItemAtPosition(id);

                                // Collapses without animation. The row is pinned to rowState.position
                                // as a fixed height, the expanding layout is hidden, and the row
                                // is returned to wrap content. The animation flag is off during
                                // the change, and clearing selected afterwards lets taps through
                                // again.
                                if (expList.animationEnabled) {
                                    expList.setAnimationEnabled(false);
                                    rowView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, rowState.position));
                                    View lyt = rowView.findViewById(R.id.expandingLayout);
                                    lyt.setVisibility(View.GONE);
                                    rowView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));

                                    rowState.expanded = false;
                                    rowState.selected = false;
                                    expList.setEnabled(true);
                                    expList.setClickable(true);

                                    lyt.setAlpha(1f);
                                    expList.setAnimationEnabled(true);
                                } else {
                                    rowState.expanded = true;
                                    rowState.selected = false;
                                }
                            } else {
                                // Without an ExpandingListView the collapse is only a flag change,
                                // and notifyDataSetChanged rebinds the rows to show it.
                                listItem.expanded = false;
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            if (container.hasFocus()) {
                                container.clearFocus();
                                DimensionUtils.hideKeyboard(container.getContext(), container);
                            }

                            // The holder comes from the view the container now shows for this
                            // position, and message is the adapter item at that index.
                            View vi = adapter.findViewByPosition(container, position);

                            MessagesListAdapter.ViewHolder itemHolder = (MessagesListAdapter.ViewHolder) vi.getTag();
                            Message message = adapter.items.get(position);

                            itemHolder.messageTitleView.setMaxLines(Integer.MAX_VALUE);

                            // The message is marked selected before binding; the branch for other
                            // containers clears it right after setting expanded.
                            message.selected = true;

                            // Expanded content is bound while the row is still closed, before the
                            // expanding layout is made visible.
                            adapter.bindExpandedContent(position, itemHolder, container);

                            if (container instanceof ExpandingListView) {
                                final ExpandingListView expList = (ExpandingListView) container;

                                View rowView = itemHolder.itemView;

                                int id = expList.getPositionForView(rowView);
                                ListItemState rowState = (ListItemState) expList.getItemAtPosition(id);

                                if (expList.animationEnabled) {
                                    expList.setAnimationEnabled(false);
                                    // Remember every child's bounds before the layout changes, then hand them
                                    // to a pre-draw listener that runs the expand animation
                                    final int startTop = rowView.getTop();
                                    final int endBottom = rowView.getBottom();
                                    final HashMap<View, int[]> viewsAndPreDrawPositions = new HashMap<>();
                                    int childCount = expList.getChildCount();
                                    for (int i = 0; i < childCount; i++) {
                                        View child = expList.getChildAt(i);
                                        // Transient state keeps each child from being recycled or
                                        // rebound by the list while its old bounds are still
                                        // needed.
                                        child.setHasTransientState(true);

                                        // Each entry maps a child to its old top and bottom; a
                                        // child spanning 120 to 240 pixels is stored as [120,
                                        // 240].
                                        viewsAndPreDrawPositions.put(child, new int[]{child.getTop(), child.getBottom()});
                                    }

                                    // Showing the expanding layout requests a new layout; the
                                    // pre-draw listener added next runs before the following frame
                                    // and gets endBottom before startTop.
                                    rowView.findViewById(R.id.expandingLayout).setVisibility(View.VISIBLE);

                                    final ViewTreeObserver observer = expList.getViewTreeObserver();
                                    ExpandingPreDrawListener preDrawListener = new ExpandingPreDrawListener(expList, rowView, endBottom, startTop, observer, viewsAndPreDrawPositions, rowState);
                                    observer.addOnPreDrawListener(preDrawListener);
                                } else {
                                    rowState.expanded = false;
                                    rowState.selected = false;
                                }
                            } else {
                                message.selected = false;
                                message.expanded = true;
                                adapter.notifyDataSetChanged();
                            }

                            // An unread message triggers a request for that message, handled by
                            // MessageReadCallback. This runs only when a pager adapter is set,
                            // and it must be a CompanyNavigator.
                            if (!message.isRead && adapter.pagerAdapter != null) {

                                MessagesFragment.CompanyNavigator navigator = (MessagesFragment.CompanyNavigator) adapter.pagerAdapter;

                                // The request runs on the main activity's requestQueue client;
                                // MessageReadCallback gets the messages fragment as both of its
                                // first two arguments, plus the message.
                                final ApiClient apiClient = navigator.fragment.getMainActivity().requestQueue;
                                ApiRequest request = ApiRequests.getMessage(message.id);
                                MessagesFragment callback = navigator.fragment;
                                apiClient.executeAsync(request,
                                        new MessageReadCallback(callback, callback, message));
                            }
                        }
                    }
                }
                break;

            // A press is recorded only when none is pending, so a later ACTION_DOWN on another row
            // neither replaces it nor gets highlighted.
            case MotionEvent.ACTION_DOWN:
                if (adapter.lastPosition == -1) {
                    adapter.lastPosition = position;

                    viewToColor.setBackgroundColor(adapter.highlightColor);
                }
                break;

            default:
                // Other actions, such as ACTION_MOVE, are left unconsumed; every handled action
                // returns true.
                return false;
        }
        return true;
    }
}
