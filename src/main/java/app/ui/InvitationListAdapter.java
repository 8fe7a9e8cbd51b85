/*
 * Lists budget invitations mixed with date header rows, the items whose isFake is true, and as the
 * list's scroll listener keeps a sticky date header in step and moves a confetti background.
 * Header rows get a relative date label from formatDate. Invite rows get the inviter's name, a
 * tinted icon and accept and reject handlers. On each scroll, onScroll finds the first header row
 * on screen and picks the date the sticky header should show. It hides that row while it sits at
 * or above the top edge and reports the date, the separator state and the push offset to
 * scrollListener. The same pass updates the confetti drawable's progress from cached row heights.
 */
package app.ui;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import app.model.InviteRow;
import app.model.Invite;
import app.screens.CalendarUtils;
import app.screens.ReceiptDetailsFragment;
import app.util.ColorUtils;
import app.util.DimensionUtils;
import app.widget.ConfettiDrawable;
import pl.elnezo.tapon.mobile.R;

public class InvitationListAdapter extends BaseListAdapter<InviteRow, Object> implements AbsListView.OnScrollListener {

    public interface ScrollListener {
        void scrollChanged(String date);

        void showSeparator(boolean show);

        // y of the next date header, or 0 when it cannot push the sticky header
        void slideHeader(float headerY);
    }

    public interface ActionListener {

    }

    public ScrollListener scrollListener;
    public ActionListener actionListener;

    /**
     * Per-position heights cached by onScroll for the confetti offset estimate; positions not yet
     * recorded count as 0.
     */
    public SparseIntArray itemHeights = new SparseIntArray();
    public int maxScrollRange;
    public ConfettiDrawable headerDrawable;

    public String todayLabel;
    /**
     * Day of week read once at construction; formatDate counts weekdays back from this value.
     */
    public int weekday;

    /**
     * Header last reported through scrollChanged; it is compared by reference, so the callback
     * fires only when a different header row becomes current.
     */
    public InviteRow currentHeader;

    // view type -> layout
    private static HashMap<Integer, Integer> createLayoutMap() {
        // Type 0 is an invitation row and type 1 a date header, matching getItemViewType.
        HashMap<Integer, Integer> map = new HashMap<>();
        map.put(0, R.layout.item_budget_invitation);
        map.put(1, R.layout.history_date_white_item);
        return map;
    }

    public InvitationListAdapter(Context context, ArrayList<InviteRow> list) {
        super(context, createLayoutMap(), list);
        todayLabel = context.getResources().getString(R.string.today);
        weekday = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        maxScrollRange = DimensionUtils.dpToPx(4000);
    }

    @Override
    public Object createViewHolder(View view) {
        return new InvitationHolder(view);
    }

    @Override
    public void bindViewHolder(int position, InviteRow data, Object view, ViewGroup parent) {
        InviteRow invite = data;
        InvitationHolder holder = (InvitationHolder) view;

        // The confetti background is captured from the first parent that has one; the progress
        // code in onScroll waits for it.
        if (headerDrawable == null && parent.getBackground() instanceof ConfettiDrawable)
            headerDrawable = (ConfettiDrawable) parent.getBackground();

        if (invite.isFake) {
            String date = formatDate(invite);
            holder.date.setText(date);
            // onScroll may have made this header row invisible while the sticky header covered it,
            // so a recycled view is shown again here.
            holder.rootView.setVisibility(View.VISIBLE);
        } else {
            holder.userName.setText(invite.inviter);
            ColorUtils.setBackgroundTint(holder.userIcon, ReceiptDetailsFragment.folderColorFor(invite.inviter));

            // New handlers on every bind capture the current invite, so a recycled row acts on the
            // right invitation.
            holder.rejectButton.setOnClickListener(new InvitationRejectHandler(this, invite));
            holder.acceptButton.setOnClickListener(new InvitationAcceptListener(this, invite));
        }
    }

    public final String formatDate(Invite invite) {
        Calendar today = Calendar.getInstance();
        Calendar createdDate = invite.getCreatedCalendar();

        // Stays 0 when either calendar is null, so only the today label or the full date format
        // can then apply.
        int daysAgo = 0;
        if (today != null && createdDate != null) {
            final long createdTime = createdDate.getTimeInMillis();
            final long millisPerDay = DateUtils.DAY_IN_MILLIS;

            Calendar today0 = CalendarUtils.createCalendar(Calendar.HOUR_OF_DAY, 0, Calendar.MINUTE, 0);
            today0.set(Calendar.SECOND, 0);
            today0.set(Calendar.MILLISECOND, 0);
            long today0Time = today0.getTimeInMillis();
            // today0 is the start of today; adding one day gives the next midnight, so whole days
            // are counted back from the end of today.
            today0Time = today0Time + DateUtils.DAY_IN_MILLIS;

            // Example: created yesterday at 15:00 is 33 hours before the next midnight, so daysAgo
            // is 1; created three days ago at 08:00 is 88 hours before it, so 3.
            daysAgo = (int) ((today0Time - createdTime) / millisPerDay);
        }

        // The same day and year as now gives the today label, one to seven days back gives a
        // weekday name, and anything else uses the locale's default date format.
        if (isSameDay(today, invite.getCreatedCalendar()))
            return todayLabel;
        else if (daysAgo > 0 && daysAgo < 8) {

            // Steps the stored weekday back by daysAgo: with weekday 6 (Friday) and daysAgo 1 this
            // is 1 + 4 = 5, Thursday.
            int createdWeekDay = 1 + ((weekday - 1 - daysAgo) % 7);

            Calendar day = Calendar.getInstance();
            day.set(Calendar.DAY_OF_WEEK, createdWeekDay);
            // Long weekday name in the default locale.
            return day.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault());
        }

        return DateFormat.getDateInstance().format(invite.getCreatedCalendar().getTime());
    }

    /**
     * Returns the first header row at or after index in items, or null when none follows.
     */
    public final InviteRow findNextHeader(int index) {

        for (int i = index; i < items.size(); i++)
            if (items.get(i).isFake)
                return items.get(i);

        return null;
    }

    public final View findHeaderView(AbsListView listView, int scrollIndex) {
        // Turns the list position into an item index by skipping ListView header views, then scans
        // forward to the first header row; a position inside the header views starts at item 0,
        // and running past the end gives -1.
        int firstHeaderIndex = scrollIndex - headerCount(listView);
        if (firstHeaderIndex >= 0) {
            while (true) {
                if (firstHeaderIndex >= items.size()) {
                    firstHeaderIndex = -1;
                    break;
                }
                if (items.get(firstHeaderIndex).isFake)
                    break;
                firstHeaderIndex++;
            }
        } else
            firstHeaderIndex = 0;

        // Converts back to an offset from the first visible child. With no header views,
        // scrollIndex 3 and the header at item 5 give child 2; a view is returned only when that
        // child is laid out.
        int childIndex = firstHeaderIndex - scrollIndex;
        childIndex = childIndex + headerCount(listView);
        if (firstHeaderIndex != -1 && childIndex >= 0 && childIndex < listView.getChildCount())
            return listView.getChildAt(childIndex);

        return null;
    }

    @Override
    public int getItemViewType(int position) {
        // Header rows use view type 1 and invites type 0.
        return items.get(position).isFake ? 1 : 0;
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (scrollListener != null && items != null && !items.isEmpty()) {
            // Item index of the first visible row, clamped to 0 while ListView header views are on
            // screen.
            final int headerIndex = Math.max(0, firstVisibleItem - headerCount(listView));
            float nextHeaderY = Float.NaN;
            // Top edge of the sticky header in list coordinates; a header row at or above it
            // counts as pushed.
            int headerTop = 0;

            // The first header row on screen at or below the first visible row; nextHeaderY stays
            // NaN when no such row is laid out.
            View nextHeader = findHeaderView(listView, firstVisibleItem);
            if (nextHeader != null)
                nextHeaderY = nextHeader.getY();

            final View currentHeaderView = findHeaderView(listView, firstVisibleItem);
            InviteRow currentHeader = null;

            boolean headerPushed = !Float.isNaN(nextHeaderY) && nextHeaderY <= headerTop;

            // Once that row reaches the top it becomes the current header; otherwise the nearest
            // header above the first visible item is used, falling back to the first item.
            if (headerPushed) {
                currentHeader = findNextHeader(headerIndex);
            } else {
                for (int n = headerIndex - 1; n >= 0; n--) {
                    if (items.get(n).isFake) {
                        currentHeader = items.get(n);
                        break;
                    }
                }
                if (currentHeader == null)
                    currentHeader = items.get(0);
            }

            if (currentHeaderView != null) {
                // The row is made invisible rather than gone while the sticky header covers it, so
                // it keeps its space and the list does not shift.
                if (!Float.isNaN(nextHeaderY) && nextHeaderY <= headerTop) {
                    if (currentHeaderView.getVisibility() != View.INVISIBLE)
                        currentHeaderView.setVisibility(View.INVISIBLE);

                } else if (currentHeaderView.getVisibility() != View.VISIBLE)
                    currentHeaderView.setVisibility(View.VISIBLE);
            }

            InviteRow next = findNextHeader(headerIndex);
            // True when the next header on screen is the first header in the whole list.
            boolean first = next == findNextHeader(0);

            // Reports the formatted date only when a different header row becomes current.
            if (this.currentHeader == null || currentHeader != this.currentHeader) {
                this.currentHeader = currentHeader;
                scrollListener.scrollChanged(formatDate(this.currentHeader));
            }

            // The separator is hidden only while the list's first header row is on screen below
            // the top edge, which means the list is at its start.
            scrollListener.showSeparator(!first || Float.isNaN(nextHeaderY) || !(nextHeaderY > 0));

            // Passes the next header's y so it can push the sticky header up, except when it is
            // the first header or none is on screen.
            scrollListener.slideHeader(!first && !Float.isNaN(nextHeaderY) ? nextHeaderY : 0);
        }

        if (headerDrawable != null) {
            if (totalItemCount > 0) {
                // All rows on screen means there is nothing to scroll, so the drawable keeps its
                // last progress.
                if (totalItemCount <= visibleItemCount) return;

                try {
                    int height = itemHeights.get(firstVisibleItem);
                    View firstView = listView.getChildAt(0);
                    int newHeight = firstView.getHeight();
                    if (height != newHeight)
                        itemHeights.put(firstVisibleItem, newHeight);

                    int itemsHeight = 0;
                    for (int n = 0; n < firstVisibleItem; n++)
                        itemsHeight += itemHeights.get(n);

                    int dividerHeight = listView instanceof ListView ? ((ListView) listView).getDividerHeight() : 0;
                    // Heights of the rows above, their dividers and the part of the first row
                    // scrolled off the top estimate the offset. Dividing by maxScrollRange less
                    // the list height and clamping gives progress from 1 at the top down to 0.
                    float distance = (itemsHeight + dividerHeight * firstVisibleItem) - firstView.getY();
                    float progress = distance / Math.max(maxScrollRange - listView.getHeight(), 1);
                    progress = Math.max(0, 1 - progress);
                    progress = Math.min(1, progress);

                    headerDrawable.setYProgress(progress);
                } catch (Exception ex) {

                }
            }
        }
    }

    public final int headerCount(AbsListView listView) {
        // Counts ListView header views; other AbsListView types have none.
        return listView instanceof ListView ? ((ListView) listView).getHeaderViewsCount() : 0;
    }

    public static boolean isSameDay(Calendar now, Calendar date) {
        // Null on either side means not the same day; otherwise both day of year and year must
        // match.
        if (now == null || date == null) return false;
        return (now.get(Calendar.DAY_OF_YEAR) == date.get(Calendar.DAY_OF_YEAR) &&
                (now.get(Calendar.YEAR) == date.get(Calendar.YEAR)));
    }

    public static class InvitationHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public ImageView userIcon;
        public TextView userName;
        public TextView date;
        public View acceptButton;
        public View rejectButton;

        /**
         * Header and invite layouts share this holder; binding uses only date and rootView for
         * headers and the name, icon and buttons for invites.
         */
        public InvitationHolder(View view) {
            super(view);
            rootView = view;
            userIcon = (ImageView) view.findViewById(R.id.userIconView);
            userName = (TextView) view.findViewById(R.id.userNameView);
            date = (TextView) view.findViewById(R.id.dateView);
            acceptButton = view.findViewById(R.id.acceptButton);
            rejectButton = view.findViewById(R.id.rejectButton);
        }
    }
}
