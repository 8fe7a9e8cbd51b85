/*
 * Binds a company's shops into rows with contact details and an expandable block of opening hours
 * for today and the next six days. Day labels and hours are computed relative to todayIndex, which
 * is read from Calendar once in the constructor. expandedState tracks row expansion by position,
 * and heightCache stores row heights. The ConfettiDrawable background is taken from the list's
 * parent the first time a row is bound. As the list's scroll listener, the adapter also sets the
 * background's vertical progress from the scroll offset and calls endListener when the last item
 * is visible.
 */
package app.ui;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import pl.elnezo.tapon.mobile.R;

import app.model.OpeningHours;
import app.model.Place;
import app.model.WeeklySchedule;
import app.util.Callback;
import app.util.DimensionUtils;
import app.widget.ConfettiDrawable;

public class ShopListAdapter extends BaseListAdapter implements AbsListView.OnScrollListener {

    /**
     * This text is shown for a day that has no opening hours.
     */
    public String closedText;
    public Callback endListener;
    public ShopSelectionListener selectionListener;

    /**
     * Captured in bindViewHolder from the parent's background if it is a ConfettiDrawable. While
     * it is null, onScroll does nothing.
     */
    public ConfettiDrawable background;
    /**
     * The scroll distance in pixels that the offset is measured against: 4000 dp converted by
     * dpToPx.
     */
    public int scrollRange;
    public ShopListAdapter(Context context, ArrayList<Place> places) {
        super(context, R.layout.company_shops_item, places);
        Resources resources = context.getResources();
        this.closedText = resources.getString(R.string.window_company_shops_adapter_not_open);
        // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday. The value is read only
        // here.
        this.todayIndex = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        heightCache = new SparseIntArray();
        expandedState = new SparseBooleanArray();
        scrollRange = DimensionUtils.dpToPx(4000);
    }

    public interface ShopSelectionListener {

    }

    @Override
    public Object createViewHolder(View converterView) {
        return new ShopViewHolder(converterView);
    }

    @Override
    public void bindViewHolder(final int position, Object item, Object holderObject, ViewGroup parent) {
        final Place place = (Place) item;
        ShopViewHolder holder = (ShopViewHolder) holderObject;

        // Only the first ConfettiDrawable seen is kept; once one is set, later parents are not
        // checked.
        if (background == null && parent.getBackground() instanceof ConfettiDrawable) {
            background = (ConfettiDrawable) parent.getBackground();
        }

        holder.nameView.setText(place.name);
        if (place.distance != -1) {
            holder.distanceView.setVisibility(View.VISIBLE);
            holder.distanceView.setText(place.getDistanceText());
        } else {
            holder.distanceView.setVisibility(View.GONE);
        }
        holder.addressView.setText(place.address + ", " + place.city.name);
        // The address and telephone get new listeners on every bind. Without a telephone, the row
        // shows "-" and its listener is removed.
        holder.addressView.setOnClickListener(new ShopAddressClickListener(this, place));
        if (!TextUtils.isEmpty(place.telephone)) {
            holder.telephoneView.setText(place.telephone);
            holder.telephoneView.setOnClickListener(new DialClickListener(this, place));
        } else {
            holder.telephoneView.setText("-");
            holder.telephoneView.setOnClickListener(null);
        }

        // Expansion is looked up by position, and on every bind the arrow is flipped 180 degrees
        // on X for expanded rows and reset for the others.
        if (expandedState.get(position, false)) {
            holder.hoursContainer.setVisibility(View.VISIBLE);
            holder.expandArrow.setRotationX(180f);
        } else {
            holder.hoursContainer.setVisibility(View.GONE);
            holder.expandArrow.setRotationX(0f);
        }

        holder.expandArrow.setTag(holder);
        // The holder is attached as the arrow's tag, and the toggle listener receives the
        // position, not the place.
        holder.expandArrow.setOnClickListener(new ExpandToggleClickListener(this, position));
        WeeklySchedule schedule = place.businessHours;
        if (schedule != null) {
            holder.expandArrow.setVisibility(View.VISIBLE);
            // Offsets 0 to 6 give today, tomorrow and the five days after. The labels for offsets
            // 2 to 6 come from dayName with the same offsets, so each label matches its hours.
            holder.todayValueView.setText(formatHours(schedule, 0));
            holder.tomorrowValueView.setText(formatHours(schedule, 1));
            holder.day1ValueView.setText(formatHours(schedule, 2));
            holder.day2ValueView.setText(formatHours(schedule, 3));
            holder.day3ValueView.setText(formatHours(schedule, 4));
            holder.day4ValueView.setText(formatHours(schedule, 5));
            holder.day5ValueView.setText(formatHours(schedule, 6));
            holder.day1View.setText(dayName(2));
            holder.day2View.setText(dayName(3));
            holder.day3View.setText(dayName(4));
            holder.day4View.setText(dayName(5));
            holder.day5View.setText(dayName(6));
        } else {
            // INVISIBLE keeps the arrow's space in the layout. Only today's value is reset to "-"
            // here.
            holder.expandArrow.setVisibility(View.INVISIBLE);
            holder.todayValueView.setText("-");
        }
    }

    public int todayIndex;
    public final String dayName(int offset) {
        // For example, on Friday todayIndex is 6, so offset 4 gives 10, which wraps to 3, Tuesday.
        // Offsets up to 6 need only one wrap.
        int index = todayIndex + offset;
        if (index >= 8) {
            index -= 7;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_WEEK, index);
        // The short day name comes from the default locale.
        return calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault());
    }

    public final String formatHours(WeeklySchedule schedule, int offset) {

        // maps Calendar.DAY_OF_WEEK (Sunday = 1) to 0 = Monday ... 6 = Sunday
        int day = todayIndex - 2;
        // For example, on Sunday todayIndex 1 gives -1, which becomes 6. On Friday, 6 gives 4, and
        // offset 1 moves it to 5, Saturday.
        if (day <= -1) {
            day = 7 + (day);
        }
        day += offset;
        if (day >= 7) {
            day -= 7;
        }
        OpeningHours hours = null;
        switch (day) {
            case 0:
                hours = schedule.monday;
                break;
            case 1:
                hours = schedule.tuesday;
                break;
            case 2:
                hours = schedule.wednesday;
                break;
            case 3:
                hours = schedule.thursday;
                break;
            case 4:
                hours = schedule.friday;
                break;
            case 5:
                hours = schedule.saturday;
                break;
            case 6:
                hours = schedule.sunday;
                break;
        }

        // A day with null hours, or an index outside 0 to 6, shows closedText.
        if (hours != null) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
            StringBuilder builder = new StringBuilder();
            Calendar openedAt = null;
            SimpleDateFormat parseFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
            // Times are parsed as "HH:mm:ss" and shown as "HH:mm", so "08:00:00" becomes "08:00".
            // If parsing fails, the raw string is appended instead.
            try {
                Date date = parseFormat.parse(hours.openingHours);
                openedAt = Calendar.getInstance();
                openedAt.setTime(date);
            } catch (Exception e) {

            }
            Calendar closedAt = null;
            parseFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
            try {
                Date date = parseFormat.parse(hours.closingHours);
                closedAt = Calendar.getInstance();
                closedAt.setTime(date);
            } catch (Exception e) {

            }

            builder.append(openedAt == null ? hours.openingHours : dateFormat.format(openedAt.getTime()));
            builder.append(" - ");
            builder.append(closedAt == null ? hours.closingHours : dateFormat.format(closedAt.getTime()));
            return builder.toString();
        }
        return closedText;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    /**
     * The last measured height of each row position, recorded while that row is the first visible
     * one. Rows that were never first have no entry and add nothing to the sum.
     */
    public SparseIntArray heightCache;
    /**
     * An expanded flag per row position; a position with no entry reads as collapsed.
     */
    public SparseBooleanArray expandedState;
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (background != null) {
            // Runs only when the list holds more rows than are visible, so a list that fits on
            // screen never moves the background.
            if (totalItemCount > 0 && totalItemCount > visibleItemCount) {
                try {
                    // A position not yet measured reads as 0, so its first visit records the
                    // height.
                    int cachedHeight = heightCache.get(firstVisibleItem);

                    // The first child is the row at firstVisibleItem.
                    View item = view.getChildAt(0);
                    int height = item.getHeight();

                    if (cachedHeight != height) {
                        heightCache.put(firstVisibleItem, height);
                    }

                    // sum of the cached heights of the rows above the first visible one
                    int heightCached = 0;
                    for (int i = 0; i < heightCache.size(); i++) {
                        if (heightCache.keyAt(i) < firstVisibleItem) {
                            heightCached += heightCache.valueAt(i);
                        }
                    }

                    int dividerHeight = 0;
                    if (view instanceof ListView) {
                        dividerHeight = ((ListView) view).getDividerHeight();
                    }

                    // item.getY() is zero or negative while the row is partly scrolled off, so
                    // subtracting it adds the hidden part. The result is the pixel offset from the
                    // top of the list.
                    float current = heightCached + (firstVisibleItem * dividerHeight) - item.getY();
                    // The range never drops below 1, so a list taller than scrollRange can't cause
                    // a division by zero or by a negative number.
                    float range = Math.max(scrollRange - (float) view.getHeight(), 1f);
                    float percentage = current / range;
                    // For example, with a range of 3000 px and an offset of 750 px, percentage is
                    // 0.25 and progress is 0.75. Any offset past the range gives 0.
                    background.setYProgress(Math.min(Math.max(0f, 1f - percentage), 1f));
                } catch (Exception e) {

                }
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        ListAdapter adapter = view.getAdapter();
        // For example, with 12 shops, a last visible position of 11 triggers endListener. An empty
        // adapter never does.
        if (adapter.getCount() > 0 && view.getLastVisiblePosition() >= adapter.getCount() - 1) {
            if (endListener != null) {
                endListener.call();
            }
        }
    }

    /**
     * Holds the row's views, looked up once by id. These include five pairs of day label and value
     * views for offsets 2 to 6.
     */
    public static class ShopViewHolder {

        public TextView nameView;
        public TextView distanceView;
        public TextView addressView;
        public TextView telephoneView;

        public View expandArrow;
        public View hoursContainer;

        public TextView todayValueView;
        public TextView tomorrowValueView;

        public TextView day1View;
        public TextView day2View;
        public TextView day3View;
        public TextView day4View;
        public TextView day5View;

        public TextView day1ValueView;
        public TextView day2ValueView;
        public TextView day3ValueView;
        public TextView day4ValueView;
        public TextView day5ValueView;

        public ShopViewHolder(View view) {
            expandArrow = view.findViewById(R.id.shopOpeningHoursExpendImageView);
            hoursContainer = view.findViewById(R.id.shopOpeningHoursContainer);
            nameView = view.findViewById(R.id.shopNameView);
            distanceView = view.findViewById(R.id.distanceView);
            addressView = view.findViewById(R.id.shopAddressView);
            telephoneView = view.findViewById(R.id.shopTelephoneView);

            todayValueView = view.findViewById(R.id.todayValueView);
            tomorrowValueView = view.findViewById(R.id.tomorrowValueView);
            day1View = view.findViewById(R.id.day1View);
            day1ValueView = view.findViewById(R.id.day1ValueView);
            day2View = view.findViewById(R.id.day2View);
            day2ValueView = view.findViewById(R.id.day2ValueView);
            day3View = view.findViewById(R.id.day3View);
            day3ValueView = view.findViewById(R.id.day3ValueView);
            day4View = view.findViewById(R.id.day4View);
            day4ValueView = view.findViewById(R.id.day4ValueView);
            day5View = view.findViewById(R.id.day5View);
            day5ValueView = view.findViewById(R.id.day5ValueView);
        }

    }
}
