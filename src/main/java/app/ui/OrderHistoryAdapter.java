/*
 * Binds an order history list where order rows are mixed with date rows (rows flagged isFake, view
 * type 1), and also serves as the list's scroll listener. Binding an order row picks a status
 * icon, a title and a gray HTML description from the zero-based status. A date row gets a label
 * from formatDate: today, a weekday name within the past week, or a full date. On scroll it
 * chooses which date row the listener's screen shows as a sticky header, hides the date row
 * beneath it, pushes the header up as the next date row arrives, and drives a confetti
 * background's vertical progress from an estimated scroll offset.
 */
package app.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import pl.elnezo.tapon.mobile.R;

import app.data.EnumTables;
import app.data.HtmlBuilder;
import app.model.OrderHistoryRow;
import app.model.OrderHistoryEntry;
import app.screens.CalendarUtils;
import app.screens.OrderHistoryHeaderCallback;
import app.util.ColorUtils;
import app.util.DimensionUtils;
import app.widget.ConfettiDrawable;

public class OrderHistoryAdapter extends BaseListAdapter<OrderHistoryRow, Object> implements AbsListView.OnScrollListener {
    public HistoryListener listener;
    public String todayText;
    public String pendingText;
    public String receivedText;
    public String rejectedText;
    public String deliveredText;
    public String sentText;
    public String deliveredShopText;
    public String deliveredUserText;
    public String sentShopText;
    public String sentUserText;
    public String pendingDescription;
    public String receivedDescription;
    /**
     * Chooses shop-side over user-side wording for delivered and sent descriptions at bind time.
     */
    public boolean newestFirst;
    public int dayOfWeek;
    public int grayColor;
    /**
     * The date row currently shown in the sticky header, compared by identity in onScroll so the
     * header text is reformatted only when it changes.
     */
    public OrderHistoryRow currentItem;
    /**
     * Pixel distance over which the confetti progress falls from 1 to 0.
     */
    public int scrollThreshold;

    /**
     * Heights of rows seen as the first visible child, keyed by list position; summing them
     * estimates how far the list has scrolled.
     */
    public SparseIntArray itemHeights = new SparseIntArray();

    /**
     * Taken from the parent's background the first time it is a ConfettiDrawable; while null,
     * onScroll skips the background update.
     */
    public ConfettiDrawable headerBackground;

    public OrderHistoryAdapter(Context context, ArrayList<OrderHistoryRow> history, boolean newestFirst) {
        // Type 0 maps to the order row layout and type 1 to the date layout, matching
        // getItemViewType.
        super(context, new HashMap<Integer, Integer>() {
            {
                int order = 0;
                put(order++, R.layout.order_history_item);
                put(order++, R.layout.history_date_white_item);
            }
        }, history);
        this.newestFirst = newestFirst;
        scrollThreshold = DimensionUtils.dpToPx(4000);
        rejectedText = context.getString(R.string.window_orders_adapter_order_status_rejected);
        deliveredText = context.getString(R.string.window_orders_adapter_order_status_delivered);
        sentText = context.getString(R.string.window_orders_adapter_order_status_sent);
        pendingText = context.getString(R.string.window_orders_adapter_order_status_pending);
        receivedText = context.getString(R.string.window_orders_adapter_order_status_received);
        deliveredShopText = context.getString(R.string.window_order_history_adapter_delivered_shop_description);
        deliveredUserText = context.getString(R.string.window_order_history_adapter_delivered_user_description);
        sentShopText = context.getString(R.string.window_order_history_adapter_sent_shop_description);
        sentUserText = context.getString(R.string.window_order_history_adapter_sent_user_description);
        pendingDescription = context.getString(R.string.window_order_history_adapter_pending_description);
        receivedDescription = context.getString(R.string.window_order_history_adapter_received_description);
        todayText = context.getResources().getString(R.string.window_order_history_adapter_today);
        grayColor = ColorUtils.getColor(context, R.color.gray_500);
        // Sunday is 1. formatDate reads the current weekday itself.
        dayOfWeek = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
    }

    @Override
    public Object createViewHolder(View root) {
        return new OrderViewHolder(root);
    }

    @Override
    public void bindViewHolder(int pos, OrderHistoryRow item, Object holder, ViewGroup root) {
        OrderHistoryRow entry = item;
        OrderViewHolder orderHolder = (OrderViewHolder)holder;
        // Captured once, on the first bind where the list's background is a ConfettiDrawable.
        if (headerBackground == null && root.getBackground() instanceof ConfettiDrawable) headerBackground = (ConfettiDrawable) root.getBackground();

        // Date rows must be OrderHistoryEntry instances, because formatDate takes that type.
        if (entry.isFake) {
            String date = this.formatDate((OrderHistoryEntry)entry);
            orderHolder.dateView.setText(date);
            // onScroll can set a date row invisible, so a reused view is made visible again here.
            orderHolder.root.setVisibility(View.VISIBLE);
        } else {
            // The old icon is cleared first; a status outside 0 to 4 leaves iconId at 0 and the
            // logo empty.
            orderHolder.logoView.setImageResource(0);
            ImageView logoView = orderHolder.logoView;
            int iconId = 0;
            // Zero-based statuses map as 0 rejected, 1 delivered, 2 received, 3 sent and 4
            // pending; the same order is used by the two switches below.
            switch (EnumTables.toZeroBased(entry.status)) {
                case 0: {
                    iconId = R.drawable.ic_rejected_white_133dp;
                    break;
                }
                case 1: {
                    iconId = R.drawable.ic_delivered_white_133dp;
                    break;
                }
                case 2: {
                    iconId = R.drawable.ic_received_white_133dp;
                    break;
                }
                case 3: {
                    iconId = R.drawable.ic_sent_white_133dp;
                    break;
                }
                case 4: {
                    iconId = R.drawable.ic_processing_white_133dp;
                    break;
                }
            }
            logoView.setImageResource(iconId);
            String time = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(entry.getCreatedCalendar().getTime());
            orderHolder.timeView.setText(time);
            // A status outside 0 to 4 leaves the title empty.
            String status = "";
            switch (EnumTables.toZeroBased(entry.status)) {
                case 0: {
                    status = this.rejectedText;
                    break;
                }
                case 1: {
                    status = this.deliveredText;
                    break;
                }
                case 2: {
                    status = this.receivedText;
                    break;
                }
                case 3: {
                    status = this.sentText;
                    break;
                }
                case 4: {
                    status = this.pendingText;
                    break;
                }
            }
            orderHolder.nameView.setText((CharSequence)status);
            boolean isShopOrder = this.newestFirst;
            String txt = "";
            String color = "<font color=\"" + DimensionUtils.toHexColor(this.grayColor) + "\">";
            switch (EnumTables.toZeroBased(entry.status)) {
                case 0: {
                    // Rejected rows get a description only when a comment exists; the comment is
                    // HTML-encoded, while the other labels are resource strings inserted as they
                    // are.
                    if (TextUtils.isEmpty((CharSequence)entry.comment)) break;
                    txt = HtmlBuilder.builderOf("", color) + TextUtils.htmlEncode(entry.comment) + "</font>";
                    break;
                }
                case 1: {
                    String label = isShopOrder ? this.deliveredShopText : this.deliveredUserText;
                    txt = HtmlBuilder.builderOf("", color) + label + "</font>";
                    break;
                }
                case 2: {
                    String label = this.receivedDescription;
                    txt = HtmlBuilder.builderOf("", color) + label + "</font>";
                    break;
                }
                case 3: {
                    String label = isShopOrder ? this.sentShopText : this.sentUserText;
                    txt = HtmlBuilder.builderOf("", color) + label + "</font>";
                    break;
                }
                case 4: {
                    String label = this.pendingDescription;
                    txt = HtmlBuilder.builderOf("", color) + label + "</font>";
                    break;
                }
            }
            orderHolder.orderInfoView.setText(DimensionUtils.fromHtml(txt));
            // Scale is set back to 1 on every bind, so a reused row view shows the overlay at full
            // size.
            orderHolder.logoOverlay.setScaleX(1.0f);
            orderHolder.logoOverlay.setScaleY(1.0f);
        }
    }

    /**
     * Builds the day label for a date row. First it counts whole days between a zeroed reference
     * time plus one day and the creation time. A same-day creation returns todayText. A count from
     * 1 to 7 returns a weekday name. Anything else, including future dates with a count of 0,
     * returns the default date format.
     */
    public final String formatDate(OrderHistoryEntry date) {
        Calendar today = Calendar.getInstance();
        Calendar created = date.getCreatedCalendar();
        boolean isToday = false;
        int daysSinceToday = 0;
        if (today != null && created != null) {
            long createdMillis = created.getTimeInMillis();
            Calendar endOfToday = CalendarUtils.createCalendar(Calendar.HOUR_OF_DAY, 0, Calendar.MINUTE, 0);
            // SECOND and MILLISECOND are zeroed so the reference is a whole minute.
            endOfToday.set(Calendar.SECOND, 0);
            endOfToday.set(Calendar.MILLISECOND, 0);
            long todayMillis = endOfToday.getTimeInMillis();
            long tomorrowMillis = todayMillis + 86400000L;
            // Example: an order created 6 hours before the reference gives 30 hours elapsed, which
            // divides to 1 day; an order created after the reference but within a day gives 0.
            long elapsedMillis = tomorrowMillis - createdMillis;
            daysSinceToday = (int)(elapsedMillis / 86400000L);
        }
        Calendar createdCalendar = date.getCreatedCalendar();
        // Same DAY_OF_YEAR and YEAR. This check wins over the day count.
        if (today != null && createdCalendar != null && today.get(Calendar.DAY_OF_YEAR) == createdCalendar.get(Calendar.DAY_OF_YEAR) && today.get(Calendar.YEAR) == createdCalendar.get(Calendar.YEAR)) {
            isToday = true;
        }
        if (isToday) {
            return this.todayText;
        }
        if (daysSinceToday > 0 && daysSinceToday < 8) {
            int weekDay = today.get(Calendar.DAY_OF_WEEK) - 1;
            // Uses a zero-based weekday with Sunday as 0. Example: on Wednesday, weekDay is 3, and
            // one day back gives (3 - 1) % 7 + 1 = 3, which is Tuesday.
            int lastDay = (weekDay - daysSinceToday) % 7 + 1;
            Calendar daysSinceCal = Calendar.getInstance();
            // Only the weekday name of this fresh calendar is used, so its week and year do not
            // matter.
            daysSinceCal.set(Calendar.DAY_OF_WEEK, lastDay);
            // The LONG style gives the full weekday name.
            return daysSinceCal.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault());
        }
        return DateFormat.getDateInstance().format(date.getCreatedCalendar().getTime());
    }

    /**
     * Returns the child view of the first date row at or after the first visible row. It converts
     * between adapter positions and child indexes by subtracting header views. Returns null when
     * no date row is found or that row is not among the list's current children.
     */
    public final View findVisibleChild(AbsListView list, int firstVisibleItem) {
        int headerViewsCount = this.headerCount(list);
        int dateItemRow = firstVisibleItem - headerViewsCount;
        boolean found = false;
        if (dateItemRow >= 0) {
            for (int i = dateItemRow; i < this.items.size(); ++i) {
                if (!this.items.get(i).isFake) continue;
                dateItemRow = i;
                found = true;
                break;
            }
        } else {
            // When the first visible position is still a header view, row 0 is taken as found
            // without checking whether it is a date row.
            dateItemRow = 0;
            found = true;
        }
        int delta = dateItemRow - firstVisibleItem;
        // Example: with 1 header, firstVisibleItem 5 gives adapter row 4; a date row found at 6
        // gives delta 1 and child index 2.
        int index = this.headerCount(list) + delta;
        if (found && index >= 0 && index < list.getChildCount()) {
            return list.getChildAt(index);
        }
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        // Date rows use type 1 and order rows type 0, matching the layout map built in the
        // constructor.
        return this.items.get(position).isFake ? 1 : 0;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (this.listener != null && this.items != null && !this.items.isEmpty()) {
            // Converts the list position to an adapter position, clamped to 0 while header views
            // are still on screen.
            int firstVisiblePosition = Math.max(0, firstVisibleItem - this.headerCount(view));
            View visibleChildView = this.findVisibleChild(view, firstVisibleItem);
            // NaN means no date row is on screen; otherwise this is that row's top edge relative
            // to the list.
            float visibleChildViewTop = visibleChildView != null ? visibleChildView.getY() : Float.NaN;
            View firstVisibleView = this.findVisibleChild(view, firstVisibleItem);
            OrderHistoryRow visibleEntry = null;
            // A date row at or above the top edge becomes the header's row; otherwise the header
            // keeps the last date row above the first visible position, or item 0 when there is
            // none.
            if (!Float.isNaN(visibleChildViewTop) && visibleChildViewTop <= 0.0f) {
                for (int i = firstVisiblePosition; i < this.items.size(); ++i) {
                    if (!this.items.get(i).isFake) continue;
                    visibleEntry = this.items.get(i);
                    break;
                }
            } else {
                for (int i = firstVisiblePosition - 1; i >= 0; --i) {
                    if (!this.items.get(i).isFake) continue;
                    visibleEntry = this.items.get(i);
                    break;
                }
                if (visibleEntry == null) {
                    visibleEntry = this.items.get(0);
                }
            }
            // The date row that has reached the top is hidden so it does not appear twice beside
            // the sticky header, and it is shown again once it moves below the top.
            if (firstVisibleView != null) {
                if (Float.isNaN(visibleChildViewTop) || visibleChildViewTop > 0.0f) {
                    if (firstVisibleView.getVisibility() != View.VISIBLE) {
                        firstVisibleView.setVisibility(View.VISIBLE);
                    }
                } else if (firstVisibleView.getVisibility() != View.INVISIBLE) {
                    firstVisibleView.setVisibility(View.INVISIBLE);
                }
            }
            boolean atZeroPosition = firstVisiblePosition == 0;
            boolean stickHeader = this.currentItem == null || visibleEntry != this.currentItem;
            if (stickHeader) {
                this.currentItem = visibleEntry;
                // The header row must be an OrderHistoryEntry for formatDate.
                String date = this.formatDate((OrderHistoryEntry)this.currentItem);
                ((OrderHistoryHeaderCallback) this.listener).outer.dateView.setText(date);
            }
            OrderHistoryHeaderCallback callback = (OrderHistoryHeaderCallback) this.listener;
            // at the top of the list the sticky header stays hidden until the first date row reaches it
            boolean hideHeader = atZeroPosition && (Float.isNaN(visibleChildViewTop) || visibleChildViewTop > 0.0f);
            int visibility = hideHeader ? View.GONE : View.VISIBLE;
            if (visibility != callback.outer.orderDataContainer.getVisibility()) {
                callback.outer.orderDataContainer.setVisibility(visibility);
            }
            // the next date row pushes the sticky header up while it slides under it
            float translation = 0.0f;
            if (!atZeroPosition && !Float.isNaN(visibleChildViewTop)) {
                float headerHeight = callback.outer.headerHeight;
                // Example: with a header 120 px high and the next date row's top at 80, the
                // translation is -40, so the header is pushed up by 40 px.
                if (visibleChildViewTop < headerHeight && visibleChildViewTop >= 0.0f) {
                    translation = visibleChildViewTop - headerHeight;
                }
            }
            callback.outer.orderDataContainer.setTranslationY((int) translation);
        }
        // The background only moves once it has been captured and the list has more rows than fit
        // on screen.
        if(headerBackground != null && totalItemCount > 0 && totalItemCount > visibleItemCount) {
            try {
                // 1. Always remember current height
                int currentTop = itemHeights.get(firstVisibleItem);
                View topView = view.getChildAt(0);
                // Child 0 is the first visible row, whose height is cached under firstVisibleItem.
                int topViewHeight = topView.getHeight();
                if (currentTop != topViewHeight) {
                    itemHeights.put(firstVisibleItem, topViewHeight);
                }

                // 2. Summarize all cached values
                int value = 0;
                // SparseIntArray keeps keys in ascending order, so the loop stops at the first key
                // at or past the current row and sums the heights of earlier rows seen so far;
                // rows never seen count as 0.
                for (int i = 0; i < itemHeights.size()  && itemHeights.keyAt(i) < firstVisibleItem; i++) {
                    int num = itemHeights.valueAt(i);
                    value+=num;
                }

                // 3. Consider Divider height
                int dividerHeight = view instanceof ListView ? ((ListView)view).getDividerHeight() : 0;
                // Adds one divider for each row above the first visible one.
                value+=firstVisibleItem*dividerHeight;

                // 4. Remove current top view y position
                float position = value - topView.getY();

                // Example: with a 4000 px threshold and a list 1000 px high, an offset of 1500
                // gives a progress of 0.5. The max with 1 avoids dividing by zero or a negative
                // number when the list is taller than the threshold.
                float scrollProgress = position / Math.max((float)scrollThreshold - view.getHeight(), 1);
                // Clamped to the range 0 to 1, which is 1 at the top of the list.
                headerBackground.setYProgress(Math.min(Math.max(0.f, 1f - scrollProgress), 1.f));
            } catch (Exception e) {
                // ignored
            }
        }
    }

    /**
     * Only ListView has header views; other AbsListView types count none.
     */
    public final int headerCount(AbsListView view) {
        if (view instanceof ListView) {
            return ((ListView)view).getHeaderViewsCount();
        }
        return 0;
    }

    /**
     * Carries no methods; onScroll casts the listener to OrderHistoryHeaderCallback to reach the
     * sticky header views.
     */
    public static interface HistoryListener {
    }

    /**
     * One holder type serves both layouts; views that a layout does not contain stay null, and
     * date rows only use root and dateView.
     */
    public static class OrderViewHolder extends RecyclerView.ViewHolder {
        public View root;
        public ImageView logoView;
        public TextView nameView;
        public TextView timeView;
        public TextView dateView;
        public TextView orderInfoView;
        public View logoOverlay;

        public OrderViewHolder(View root) {
            super(root);
            this.root = root;
            this.logoView = root.findViewById(R.id.logoView);
            this.nameView = root.findViewById(R.id.nameView);
            this.timeView = root.findViewById(R.id.timeView);
            ViewGroup contentContainer = root.findViewById(R.id.contentContainer);
            this.dateView = root.findViewById(R.id.dateView);
            this.orderInfoView = root.findViewById(R.id.orderInfoView);
            this.logoOverlay = root.findViewById(R.id.logoBackgroundOverlay);
        }
    }
}
