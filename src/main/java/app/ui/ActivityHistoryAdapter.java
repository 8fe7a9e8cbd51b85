/*
 * Binds a list of activity history rows. Rows flagged isFake are date headers, and the others are
 * activity entries with a signed value, a column of detail rows and a logo. As the list scrolls,
 * onScroll works out which date section is at the top and sends its formatted title and the next
 * date row's position to a HeaderListener. It also moves a ConfettiDrawable background in
 * parallax. Reaching the last row on a scroll-state change calls loadMoreCallback. Labels, colours
 * and drawables are resolved once in the constructor and shared by every bind.
 */
package app.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import app.widget.ConfettiDrawable;
import app.data.EnumTables;
import app.data.HtmlBuilder;
import app.camera.SdkHolder;
import app.model.Company;
import app.model.Currency;
import app.model.UserActivityRow;
import app.model.UserActivity;
import app.screens.CalendarUtils;
import app.util.Callback;
import app.util.ColorUtils;
import app.util.DimensionUtils;
import app.util.NumberFormatter;
import com.squareup.picasso.RequestCreator;
import pl.elnezo.tapon.mobile.R;
import pl.elnezo.tapon.mobile.views.widgets.LogoImageView;
import androidx.core.view.ViewCompat;

/**
 * Also acts as the list's scroll listener, so onScroll and load-more only run once it is
 * registered with the list.
 */
public class ActivityHistoryAdapter extends BaseListAdapter<UserActivityRow, Object>
        implements AbsListView.OnScrollListener {

    /**
     * Gets header title and position updates. onScroll skips all header logic while this is null.
     */
    public HeaderListener scrollListener;
    /**
     * ActivityCompanyClickListener casts this to UserProfileFragment2.CompanyListener, so the
     * stored object must also implement that interface for logo clicks to work.
     */
    public LoadMoreListener listener;

    /**
     * The date row whose title was last sent to scrollListener. It is compared by reference, so
     * the title is only sent again when the section changes.
     */
    public UserActivityRow currentSection;
    /**
     * Stores the height of the first visible child at each list position, header views included,
     * and fills in as the list scrolls. Positions never seen read as 0.
     */
    public SparseIntArray headerHeights = new SparseIntArray();
    /**
     * The scroll distance in pixels over which the parallax progress goes from 1 down to 0.
     */
    public int scrollRange = DimensionUtils.dpToPx(4000);

    /**
     * Taken from the list's background the first time a bind finds a ConfettiDrawable there. While
     * it stays null, the parallax is skipped.
     */
    public ConfettiDrawable parallaxBackground;

    /**
     * Called from onScrollStateChanged whenever the last row is visible.
     */
    public Callback loadMoreCallback;

    public String todayLabel;
    public String pointsLabel;
    public String statusPointsLabel;
    public int blueColor;
    public int redColor;
    public int darkGrayColor;
    public int grayColor;
    public ColorDrawable redDrawable;
    public ColorDrawable blueDrawable;
    /**
     * Holds the DAY_OF_WEEK of the moment the adapter is built.
     */
    public int firstDayOfWeek;
    /**
     * When this is non-null, every activity row shows a type icon on a coloured overlay instead of
     * its own image, and no click listener is attached to the logo.
     */
    public Company logoInfo;
    public int logoBorderSize = DimensionUtils.dpToPx(1);

    /**
     * Resolves labels and colours once so binds do not look them up for each row. The two
     * ColorDrawables are shared by every row's overlay.
     */
    public ActivityHistoryAdapter(Context context, ArrayList<UserActivityRow> items) {
        super(context, createTypeLayouts(), items);

        todayLabel = context.getString(R.string.today);
        pointsLabel = context.getString(R.string.points_short);
        statusPointsLabel = context.getString(R.string.status_points_short);

        blueColor = ColorUtils.getColor(context, R.color.dull_cyan);
        redColor = ColorUtils.getColor(context, R.color.red);
        darkGrayColor = ColorUtils.getColor(context, R.color.gray_800);
        grayColor = ColorUtils.getColor(context, R.color.gray_500);

        redDrawable = new ColorDrawable(redColor);
        blueDrawable = new ColorDrawable(blueColor);

        firstDayOfWeek = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
    }

    /**
     * The keys match getItemViewType: 0 for activity rows and 1 for date rows.
     */
    private static HashMap<Integer, Integer> createTypeLayouts() {
        HashMap<Integer, Integer> map = new HashMap<>();
        map.put(0, R.layout.history_item);
        map.put(1, R.layout.history_date_white_item);

        return map;
    }

    @Override
    public Object createViewHolder(View view) {
        return new ViewHolder(view);
    }

    /**
     * Date rows only get their formatted date. Activity rows are cast to UserActivity and get
     * their time, name, signed value, a newly built column of detail rows and their logo.
     */
    @Override
    public void bindViewHolder(int position, UserActivityRow item, Object vh, ViewGroup parent) {
        UserActivityRow section = item;
        ViewHolder h = (ViewHolder) vh;

        if (parallaxBackground == null && parent.getBackground() instanceof ConfettiDrawable) {
            parallaxBackground = (ConfettiDrawable) parent.getBackground();
        }

        if (section.isFake) {
            String dateLabel = formatDate(section);
            h.dateView.setText(dateLabel);

            h.root.setVisibility(View.VISIBLE);
        } else {
            UserActivity activity = (UserActivity) section;
            String timeString = new SimpleDateFormat("", Locale.getDefault())
                    .format(activity.getCreatedDateCalendar().getTime());
            h.timeView.setText(timeString);
            h.nameView.setText(section.title);

            String valueString = null;
            int valueColor = darkGrayColor;
            // A missing currency falls back to PLN for the headline cash value.
            Currency symbol = section.currency == null ? Currency.PLN : new Currency(section.currency);
            boolean hasBalanceChange = false;
            StringBuilder formattedValue;
            // value type ordinals: 0 = points, 1 = cash, 2 = status points
            switch (section.valueType.ordinal()) {
                case 0: {
                    // The sign is picked from the value and only the absolute value is formatted
                    // after it. For example, "-15" shows red with a "-" sign, then 15, then
                    // pointsLabel, while 0 counts as positive and shows blue with "+".
                    int value = parseAmount(section.value);
                    valueColor = value < 0 ? redColor : blueColor;
                    formattedValue = HtmlBuilder.builderOf(value >= 0 ? "+" : "-", " ");
                    app.screens.NumberFormatter.appendFormatted(
                            DimensionUtils.getNumberFormat(),
                            Math.abs(value),
                            formattedValue,
                            ""
                    );
                    valueString = formattedValue.append(pointsLabel).toString();
                    hasBalanceChange = true;
                    break;
                }
                case 1: {
                    // A null or unparsable value leaves 0.0, which shows as a blue plus amount.
                    double pln = 0.0;
                    try {
                        pln = Double.parseDouble(section.value);
                    } catch (Exception ignored) {
                    }
                    String sign = pln < 0 ? "-" : "+";
                    valueColor = pln < 0 ? redColor : blueColor;
                    formattedValue = HtmlBuilder.builderOf(sign, " ").append(NumberFormatter.formatWithUnit(symbol, Math.abs(pln), false));
                    valueString = formattedValue.toString();
                    hasBalanceChange = true;
                    break;
                }
                case 2: {
                    int value = parseAmount(section.value);
                    valueColor = value < 0 ? redColor : blueColor;
                    formattedValue = HtmlBuilder.builderOf(value >= 0 ? "+" : "-", " ");
                    app.screens.NumberFormatter.appendFormatted(
                            DimensionUtils.getNumberFormat(),
                            Math.abs(value),
                            formattedValue,
                            ""
                    );
                    valueString = formattedValue.append(statusPointsLabel).toString();
                    hasBalanceChange = true;
                    break;
                }
                // Any other value type leaves valueString null and hides the value view.
                default:
                    break;
            }

            h.valueView.setText(valueString);
            h.valueView.setTextColor(valueColor);
            h.valueView.setVisibility(hasBalanceChange ? View.VISIBLE : View.GONE);

            // The detail column is rebuilt on every bind, so a recycled row never keeps the
            // previous entry's detail rows.
            h.contentContainer.removeAllViews();
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());

            LinearLayout column = new LinearLayout(parent.getContext());
            Currency currencyFormat = section.currency == null ? Currency.PLN : new Currency(section.currency);
            column.setOrientation(LinearLayout.VERTICAL);
            column.setLayoutParams(
                    new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                    )
            );

            for (int i = 0; i < section.items.size(); i++) {
                UserActivity.ActivityItem info = section.items.get(i);
                // Inflated against parent only for its layout params and not attached. It is added
                // to the column below.
                View row = layoutInflater.inflate(R.layout.history_info_item, parent, false);
                TextView historyKey = (TextView) row.findViewById(R.id.historyKey);
                TextView historyValue = (TextView) row.findViewById(R.id.historyValue);
                TextView historyInfo = (TextView) row.findViewById(R.id.historyInfo);

                // 0 = points, 1 = cash, 2 = status points, 3 = key only, 4 = key and text, 5 = formatted text
                switch (info.valueType.ordinal()) {
                    case 0: {
                        historyKey.setText(info.key);
                        int value = parseAmount(info.value);
                        StringBuilder amount = new StringBuilder();
                        app.screens.NumberFormatter.appendFormatted(DimensionUtils.getNumberFormat(), value, amount, "");
                        historyValue.setText(amount.append(pointsLabel).toString());
                        historyInfo.setVisibility(View.GONE);
                        break;
                    }
                    case 1: {
                        historyKey.setText(info.key);
                        double cash = 0.0;
                        try {
                            cash = Double.parseDouble(info.value);
                        } catch (Exception ignored) {
                        }
                        // Cash detail rows show the absolute amount in the entry's currency, with
                        // no sign.
                        historyValue.setText(NumberFormatter.formatWithUnit(currencyFormat, Math.abs(cash), false).toString());
                        historyInfo.setVisibility(View.GONE);
                        break;
                    }
                    case 2: {
                        historyKey.setText(info.key);
                        int value = parseAmount(info.value);
                        StringBuilder amount = new StringBuilder();
                        app.screens.NumberFormatter.appendFormatted(DimensionUtils.getNumberFormat(), value, amount, "");
                        historyValue.setText(amount.append(statusPointsLabel).toString());
                        historyInfo.setVisibility(View.GONE);
                        break;
                    }
                    // Key only: both the value view and the info view are hidden.
                    case 3:
                        historyKey.setText(info.key);
                        historyValue.setVisibility(View.GONE);
                        historyInfo.setVisibility(View.GONE);
                        break;
                    case 4:
                        historyKey.setText(info.key);
                        historyValue.setText(info.value);
                        historyInfo.setVisibility(View.GONE);
                        break;
                    // The key is followed by the value wrapped in a font tag coloured grayColor,
                    // and the result is rendered as HTML into the info view.
                    case 5: {
                        historyKey.setVisibility(View.GONE);
                        historyValue.setVisibility(View.GONE);
                        String color = new StringBuilder().append("<font color=\"")
                                .append(DimensionUtils.toHexColor(grayColor))
                                .append("\">").toString();
                        StringBuilder sb = new StringBuilder();
                        sb.append("")
                                .append(info.key)
                                .append("")
                                .append(color)
                                .append(info.value)
                                .append("</font>");
                        historyInfo.setText(DimensionUtils.fromHtml(sb.toString()));
                        break;
                    }
                    default:
                        break;
                }

                column.addView(row);
            }

            h.contentContainer.addView(column);

            // Cancels any image request still pending for this logo view before the logo is set
            // again.
            SdkHolder.getInstance(getContext()).cancelRequest(h.logoView);

            if (logoInfo != null) {
                h.logoView.setBorderSize(0);
                h.logoBackgroundOverlay.setScaleX(1);
                h.logoBackgroundOverlay.setScaleY(1);

                // Types without a case below keep this default icon.
                int iconId = R.drawable.ic_mint_logo_50dp;
                switch (EnumTables.toZeroBased(section.type)) {
                    case 1:
                        iconId = R.drawable.ic_shopping_white_133dp;
                        break;
                    case 2:
                        iconId = R.drawable.ic_card_payment_white_133dp;
                        break;
                    case 3:
                        iconId = R.drawable.ic_checkin_white_133dp;
                        break;
                    case 4:
                        iconId = R.drawable.ic_exchange_white_133dp;
                        break;
                    case 7:
                        iconId = R.drawable.ic_poll_white_133dp;
                        break;
                    case 10:
                    case 17:
                        iconId = R.drawable.ic_shopping_white_133dp;
                        break;
                    case 13:
                        iconId = R.drawable.ic_gift_card_deposit_white_133dp;
                        break;
                    case 14:
                        iconId = R.drawable.ic_gift_card_purchase_white_133dp;
                        break;
                    case 15:
                        iconId = R.drawable.ic_gift_card_outgoing_white_133dp;
                        break;
                    case 16:
                        iconId = R.drawable.ic_gift_card_incoming_white_133dp;
                        break;
                    case 11:
                        iconId = R.drawable.ic_join_white_133dp;
                        break;
                    case 12:
                        iconId = R.drawable.ic_correction_white_133dp;
                        break;
                    case 28:
                        iconId = R.drawable.ic_receipt_accepted_133dp;
                        break;
                    case 29:
                        iconId = R.drawable.ic_receipt_rejected_133dp;
                        break;
                }

                h.logoView.setImageResource(iconId);

                ColorDrawable background = blueDrawable;
                // Checks the raw type value, while the switch above uses the mapped value. A raw
                // type of 30 gives the red overlay and everything else gives blue.
                if (section.type == 30) {
                    background = redDrawable;
                }

                ViewCompat.setBackground(h.logoBackgroundOverlay, background);
            } else {
                // Scaling the overlay to 0 hides it without changing its visibility. The type-icon
                // branch scales it back to 1.
                h.logoBackgroundOverlay.setScaleX(0);
                h.logoBackgroundOverlay.setScaleY(0);

                // An entry with no image gets the default logo with no border. An image with an
                // empty URL gets placeholder_logo_1 with the 1 dp border.
                if (section.image != null) {
                    h.logoView.setBorderSize(logoBorderSize);
                    String url = section.image.url;

                    if (!TextUtils.isEmpty(url)) {
                        // The image is fitted to the view, shows an empty drawable while loading
                        // and shows placeholder_logo_1 if loading fails.
                        RequestCreator request = SdkHolder.getInstance(getContext()).load(url);
                        request.fit();
                        request.placeholder(R.drawable.empty_drawable);
                        request.error(R.drawable.placeholder_logo_1);
                        request.into(h.logoView, null);
                    } else {
                        h.logoView.setImageResource(R.drawable.placeholder_logo_1);
                    }
                } else {
                    h.logoView.setBorderSize(0);
                    h.logoView.setImageResource(R.drawable.ic_mint_logo_50dp);
                }

                h.logoView.setOnClickListener(new ActivityCompanyClickListener(this, section));
            }
        }
    }

    /**
     * Returns todayLabel for today, a weekday name for 1 to 7 days back, and the default locale's
     * date format for anything else.
     */
    public final String formatDate(UserActivity date) {
        Calendar todayCalendar = Calendar.getInstance();
        Calendar dateCalendar = date.getCreatedDateCalendar();
        int diff = 0;

        if (todayCalendar != null && dateCalendar != null) {
            long dateMillis = dateCalendar.getTimeInMillis();
            Calendar beginningOfDay = CalendarUtils.createCalendar(Calendar.HOUR_OF_DAY, 0, Calendar.MINUTE, 0);
            beginningOfDay.set(Calendar.SECOND, 0);
            beginningOfDay.set(Calendar.MILLISECOND, 0);

            // Counts whole days from the date to the end of today. For example, yesterday at 15:00
            // is 24 h + 9 h = 33 h, giving 1. Any time today gives 0. A time tomorrow gives a
            // negative value that truncates to 0.
            diff = (int) ((beginningOfDay.getTimeInMillis() + 86400000L - dateMillis) / 86400000L);
        }

        // The same-day check is made before the diff is used, so any date today gives todayLabel.
        if (isSameDay(todayCalendar, date.getCreatedDateCalendar())) {
            return todayLabel;
        }

        String dateLabel;
        if (diff > 0 && diff < 8) {
            // Steps back diff days from today's DAY_OF_WEEK and wraps into 0..6. For example, on
            // Wednesday (4) with diff 1: 4 - 1 - 1 = 2, then ++ gives 3, which is Tuesday. With
            // diff 7 it gives -4, which wraps to 3, then ++ gives 4, Wednesday a week earlier.
            int dayOfWeek = todayCalendar.get(Calendar.DAY_OF_WEEK) - 1 - diff;

            while (dayOfWeek < 0) {
                dayOfWeek += 7;
            }

            dayOfWeek++;
            Calendar dayCalendar = Calendar.getInstance();
            dayCalendar.set(Calendar.DAY_OF_WEEK, dayOfWeek);
            String dayLabel = dayCalendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault());
            dateLabel = dayLabel;
        } else {
            // Dates more than 7 days back, or in the future, use the default locale's date format.
            dateLabel = DateFormat.getDateInstance().format(date.getCreatedDateCalendar().getTime());
        }

        return dateLabel;
    }

    /**
     * Returns the first date row at or after the given adapter index, or null if there is none.
     */
    public final UserActivityRow findVisibleItem(int position) {
        for (int i = position; i < items.size(); i++) {
            UserActivityRow item = items.get(i);
            if (item.isFake) {
                return items.get(i);
            }
        }

        return null;
    }

    /**
     * Finds the next date row at or after the list position and returns its child view if that row
     * is on screen, otherwise null. A position that falls inside the list header views starts from
     * adapter index 0.
     */
    public final View findVisibleChild(AbsListView view, int position) {
        int index = position - getHeaderCount(view);

        if (index >= 0) {
            while (index < items.size() && !items.get(index).isFake) {
                index++;
            }

            if (index >= items.size()) {
                index = -1;
            }
        } else {
            index = 0;
        }

        if (index == -1) {
            return null;
        }

        // Converts the adapter index into a child index relative to the first visible position.
        // For example, with 1 list header, position 5 and a date row at adapter index 6: 6 - 5 + 1
        // = 2.
        index -= position;
        index += getHeaderCount(view);

        if (index >= 0 && index < view.getChildCount()) {
            return view.getChildAt(index);
        }

        return null;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).isFake ? 1 : 0;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (scrollListener != null && items != null && !items.isEmpty()) {
            // The adapter index of the first visible row, clamped to 0 while list header views are
            // at the top.
            int position = Math.max(0, firstVisibleItem - getHeaderCount(view));
            View hiddenHeaderView = findVisibleChild(view, firstVisibleItem);
            float hiddenHeaderViewY = Float.NaN;

            if (hiddenHeaderView != null) {
                hiddenHeaderViewY = hiddenHeaderView.getY();
            }

            View visibleHeaderView = findVisibleChild(view, firstVisibleItem);
            UserActivityRow visibleItem = null;

            // Once the next date row's top reaches the list top, that row becomes the current
            // section. Otherwise the nearest date row above it is used, falling back to the first
            // item.
            if (!Float.isNaN(hiddenHeaderViewY) && hiddenHeaderViewY <= 0) {
                visibleItem = findVisibleItem(position);
            } else {
                for (int i = position - 1; i >= 0; i--) {
                    if (items.get(i).isFake) {
                        visibleItem = items.get(i);
                        break;
                    }
                }

                if (visibleItem == null) {
                    visibleItem = items.get(0);
                }
            }

            // The on-screen date row is made invisible once its Y reaches 0 or less, and visible
            // again when it moves below the top. Visibility is only set when it differs.
            if (visibleHeaderView != null) {
                if (Float.isNaN(hiddenHeaderViewY) || hiddenHeaderViewY > 0) {
                    if (visibleHeaderView.getVisibility() != View.VISIBLE) {
                        visibleHeaderView.setVisibility(View.VISIBLE);
                    }
                } else if (visibleHeaderView.getVisibility() != View.INVISIBLE) {
                    visibleHeaderView.setVisibility(View.INVISIBLE);
                }
            }

            // True while the next date row at or after the top is the list's first date row, that
            // is, while the first section is at the top.
            boolean canScrollUp = findVisibleItem(position) == findVisibleItem(0);
            if (currentSection == null || visibleItem != currentSection) {
                currentSection = visibleItem;
                String header = formatDate(currentSection);
                scrollListener.setHeaderTitle(header);
            }

            // hiddenHeaderViewY is NaN when no date row is on screen.
            scrollListener.updateHeader(hiddenHeaderViewY, canScrollUp);
        }

        // The parallax only runs when the items do not all fit on screen.
        if (parallaxBackground != null && totalItemCount > 0 && totalItemCount > visibleItemCount) {
            try {
                int height = headerHeights.get(firstVisibleItem);
                // getChildAt(0) is the top child on screen. Any exception here, such as there
                // being no child, is caught, and the parallax is skipped for that call.
                View header = view.getChildAt(0);
                int newHeight = header.getHeight();

                if (height != newHeight) {
                    headerHeights.put(firstVisibleItem, newHeight);
                }

                int scrolledChunksHeight = 0;

                // Positions that were never recorded add 0 to the sum.
                for (int i = 0; i < firstVisibleItem; i++) {
                    if (i >= firstVisibleItem) {
                        break;
                    }

                    scrolledChunksHeight += headerHeights.get(i);
                }

                int dividerHeight = view instanceof ListView ? ((ListView) view).getDividerHeight() : 0;
                // Example: firstVisibleItem 3 with stored heights 200, 200 and 200, divider 2, and
                // the top child at Y -50 gives 3 * 2 + 600 + 50 = 656 px scrolled.
                float fullScrolledHeight = (firstVisibleItem * dividerHeight) + scrolledChunksHeight - header.getY();
                // Example: with scrollRange at 12000 px and a list height of 2000, 656 / 10000 =
                // 0.0656, so setYProgress receives 0.9344. Beyond the range it clamps at 0. The
                // Math.max guards against dividing by zero or a negative span.
                float progress = fullScrolledHeight / Math.max((float) scrollRange - view.getHeight(), 1.0F);
                parallaxBackground.setYProgress(Math.min(Math.max(0.0F, 1.0F - progress), 1.0F));
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * False if either calendar is null. Otherwise both the day of the year and the year must
     * match.
     */
    public static boolean isSameDay(Calendar calendar1, Calendar calendar2) {
        return calendar1 != null && calendar2 != null &&
                calendar1.get(Calendar.DAY_OF_YEAR) == calendar2.get(Calendar.DAY_OF_YEAR) &&
                calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR);
    }

    public final int getHeaderCount(AbsListView listView) {
        return listView instanceof ListView ? ((ListView) listView).getHeaderViewsCount() : 0;
    }

    /**
     * Truncates toward zero, so "12.9" gives 12 and "-3.7" gives -3. Null or unparsable text gives
     * 0, and values beyond the int range saturate at Integer.MAX_VALUE or MIN_VALUE.
     */
    public final int parseAmount(String str) {
        int ammount = 0;
        try {
            ammount = (int) Double.parseDouble(str);
        } catch (Exception ignored) {
        }

        return ammount;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        final ListAdapter adapter = view.getAdapter();
        // Compares list positions, header views included, with the list adapter's count. It fires
        // on every scroll-state change, idle included, while the last position is visible.
        if (adapter.getCount() > 0 && view.getLastVisiblePosition() >= adapter.getCount() - 1) {
            if (loadMoreCallback != null) {
                loadMoreCallback.call();
            }
        }
    }

    /**
     * bindViewHolder reads dateView only for date rows and the other views only for activity rows.
     */
    public static class ViewHolder {
        public View root;

        public LogoImageView logoView;
        public TextView nameView;
        public TextView timeView;
        public TextView valueView;
        public ViewGroup contentContainer;
        public TextView dateView;
        public View logoBackgroundOverlay;

        public ViewHolder(View root) {
            this.root = root;
            logoView = (LogoImageView) root.findViewById(R.id.logoView);
            nameView = (TextView) root.findViewById(R.id.nameView);
            timeView = (TextView) root.findViewById(R.id.timeView);
            valueView = (TextView) root.findViewById(R.id.valueView);
            contentContainer = (ViewGroup) root.findViewById(R.id.contentContainer);
            dateView = (TextView) root.findViewById(R.id.dateView);
            logoBackgroundOverlay = root.findViewById(R.id.logoBackgroundOverlay);
        }
    }

    /**
     * updateHeader receives the Y of the next date row on screen, or NaN, together with
     * canScrollUp. setHeaderTitle is only called when the top section changes.
     */
    public interface HeaderListener {
        void updateHeader(float transY, boolean canScrollUp);

        void setHeaderTitle(String title);
    }

    /**
     * Declares no methods. The object stored in listener is used through a cast elsewhere.
     */
    public interface LoadMoreListener {
    }
}
