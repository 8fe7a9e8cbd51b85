/*
 * Rows are split by isFake into two view types, each mapped to its own layout in the map handed to
 * BaseListAdapter, and bindViewHolder fills either a day header or an activity row. formatDate
 * turns a creation time into the label used both on header rows and in the sticky title. onScroll
 * finds the first header at or below the top row, measures its position among the visible
 * children, and tracks the section in currentSection so the title is sent only when the section
 * changes.
 */
package app.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import app.model.ReceiptActivityRow;
import app.model.ReceiptActivity;
import app.screens.CalendarUtils;
import app.util.Callback;
import pl.elnezo.tapon.mobile.R;
import pl.elnezo.tapon.mobile.views.widgets.LogoImageView;

/**
 * Receipts history grouped under day header rows, which are the fake records. Other rows show one
 * activity and open its receipt or folder when tapped. As scroll listener, it keeps the sticky
 * date header in step through headerListener and calls endOfListListener when the last row shows.
 */
public class HistoryAdapter extends BaseListAdapter<ReceiptActivityRow, HistoryAdapter.ViewHolder>
        implements AbsListView.OnScrollListener {

    public interface AdapterListener {
    }

    /**
     * Implemented by the screen that draws the sticky date header over the list.
     */
    public interface HeaderListener {
        /**
         * transY is the next header's Y among the visible children, or NaN when it is off screen;
         * canScrollUp is true only when that header is the first header of the whole list.
         */
        void updateHeader(float transY, boolean canScrollUp);

        void setHeaderTitle(String title);
    }

    public AdapterListener adapterListener;
    public HeaderListener headerListener;
    public Callback endOfListListener;
    /**
     * Compared by reference in onScroll, so the title is re-sent only when a different row becomes
     * the section.
     */
    public ReceiptActivityRow currentSection;
    /**
     * Read from resources once, in the constructor.
     */
    public String todayLabel;

    public HistoryAdapter(Context context, ArrayList<ReceiptActivityRow> items) {
        super(context, createTypeLayouts(), items);
        todayLabel = context.getString(R.string.today);
    }

    /**
     * Keys 0 and 1 must match the values getItemViewType returns.
     */
    private static HashMap<Integer, Integer> createTypeLayouts() {
        HashMap<Integer, Integer> map = new HashMap<>();
        map.put(0, R.layout.history_item);
        map.put(1, R.layout.history_date_white_item);
        return map;
    }

    @Override
    public int getItemViewType(int position) {
        // Header rows take type 1, the date layout; every other row takes type 0.
        return items.get(position).isFake ? 1 : 0;
    }

    @Override
    public ViewHolder createViewHolder(View root) {
        return new ViewHolder(root);
    }

    @Override
    public void bindViewHolder(int position, ReceiptActivityRow record, ViewHolder holder, ViewGroup parent) {
        // A null row is skipped, and the holder keeps whatever it showed before.
        if (record == null) {
            return;
        }
        if (record.isFake) {
            holder.dateView.setText(formatDate(record));
            holder.root.setVisibility(View.VISIBLE);
        } else {
            // 24-hour time in the default locale, for example 14:05.
            String time = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(record.getCreatedCalendar().getTime());
            holder.timeView.setText(time);
            holder.nameView.setText(record.title);
            holder.valueView.setText(record.description);
            holder.valueView.setVisibility(TextUtils.isEmpty(record.description) ? View.GONE : View.VISIBLE);
            // Folder activities (5 to 7) show the folder icon, the others the app logo.
            holder.logoView.setImageResource(record.type >= 5 && record.type <= 7 ? R.drawable.ic_folders_cyan_48dp : R.drawable.ic_mint_logo_50dp);
            // A new listener is set on every bind, replacing the one left by the row this view
            // showed before; header rows never get one.
            holder.root.setOnClickListener(new FolderClickListener(this, record));
        }
    }

    /**
     * Returns the today label, a weekday name for 1 to 7 days back, or otherwise the date in the
     * default date format.
     */
    public final String formatDate(ReceiptActivity activity) {
        // Same-day creation returns the today label before any day counting.
        Calendar today = Calendar.getInstance();
        Calendar created = activity.getCreatedCalendar();
        if (isSameDay(today, created)) {
            return todayLabel;
        }
        Calendar beginningOfDay = CalendarUtils.createCalendar(Calendar.HOUR_OF_DAY, 0, Calendar.MINUTE, 0);
        beginningOfDay.set(Calendar.SECOND, 0);
        beginningOfDay.set(Calendar.MILLISECOND, 0);
        // With beginningOfDay at today's 00:00, a row made yesterday at 15:00 gives (24h + 9h) /
        // 24h = 1, a weekday name; seven days back at 10:00 gives 182h / 24h = 7; eight days back
        // at 10:00 gives 206h / 24h = 8, the full date. Division truncates, and future times give
        // 0 or less.
        int daysAgo = (int) ((beginningOfDay.getTimeInMillis() + 86400000L - created.getTimeInMillis()) / 86400000L);
        if (daysAgo > 0 && daysAgo < 8) {
            return created.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault());
        }
        return DateFormat.getDateInstance().format(created.getTime());
    }

    /**
     * Returns the first header at or after index, or null if there is none.
     */
    public final ReceiptActivityRow findNextHeader(int index) {
        // A negative index is clamped to 0, so the scan always starts inside the list.
        for (int i = Math.max(0, index); i < items.size(); i++) {
            if (items.get(i).isFake) {
                return items.get(i);
            }
        }
        return null;
    }

    public final int getHeaderCount(AbsListView listView) {
        // Header views added to a ListView shift adapter positions against list positions; other
        // AbsListViews have none.
        return listView instanceof ListView ? ((ListView) listView).getHeaderViewsCount() : 0;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (headerListener != null && items != null && !items.isEmpty()) {
            // Converts the first visible list position into an item index, never below 0.
            int position = Math.max(0, firstVisibleItem - getHeaderCount(view));
            ReceiptActivityRow nextHeader = findNextHeader(position);
            float nextHeaderY = Float.NaN;
            // Turns the header's item index into a child index; with firstVisibleItem 10, one
            // header view and the header at item 12, this gives 12 + 1 - 10 = 3, the fourth
            // visible child.
            int nextIndex = nextHeader == null ? -1 : items.indexOf(nextHeader) + getHeaderCount(view) - firstVisibleItem;
            if (nextIndex >= 0 && nextIndex < view.getChildCount()) {
                nextHeaderY = view.getChildAt(nextIndex).getY();
            }

            // The section shown on top is the header at the top row once it reached the top,
            // otherwise the nearest header above.
            ReceiptActivityRow section = null;
            // A NaN Y means the next header is not among the visible children, so the search goes
            // upward instead.
            if (!Float.isNaN(nextHeaderY) && nextHeaderY <= 0) {
                section = nextHeader;
            } else {
                for (int i = Math.min(position, items.size()) - 1; i >= 0; i--) {
                    if (items.get(i).isFake) {
                        section = items.get(i);
                        break;
                    }
                }
                // With no header above, the first item is used even if it is not a header.
                if (section == null) {
                    section = items.get(0);
                }
            }
            if (currentSection != section) {
                currentSection = section;
                headerListener.setHeaderTitle(formatDate(section));
            }
            // Called on every scroll event, not just when the section changes.
            headerListener.updateHeader(nextHeaderY, nextHeader == findNextHeader(0));
        }

        // Fires on every scroll event while the last row is visible, so the callback can run many
        // times in a row.
        if (endOfListListener != null && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
            endOfListListener.call();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * Both calendars are read in their own time zones; a null on either side gives false.
     */
    public static boolean isSameDay(Calendar calendar1, Calendar calendar2) {
        return calendar1 != null && calendar2 != null
                && calendar1.get(Calendar.DAY_OF_YEAR) == calendar2.get(Calendar.DAY_OF_YEAR)
                && calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR);
    }

    public static class ViewHolder {
        public View root;
        public LogoImageView logoView;
        public TextView nameView;
        public TextView timeView;
        public TextView valueView;
        public TextView dateView;

        /**
         * Both layouts share this holder, so ids missing from a layout leave their fields null:
         * header rows use only dateView and activity rows only the others.
         */
        public ViewHolder(View root) {
            this.root = root;
            logoView = (LogoImageView) root.findViewById(R.id.logoView);
            nameView = (TextView) root.findViewById(R.id.nameView);
            timeView = (TextView) root.findViewById(R.id.timeView);
            valueView = (TextView) root.findViewById(R.id.valueView);
            dateView = (TextView) root.findViewById(R.id.dateView);
        }
    }
}
