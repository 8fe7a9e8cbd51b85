/*
 * Fills gift card history rows (date headers and transactions) and, as the list's scroll listener,
 * keeps a pinned date header, a scrim background and load-more in step with scrolling.
 * bindViewHolder writes text, icons and colors into each row and grabs the scrim drawable from the
 * parent's background the first time it sees one. onScroll uses findHeaderView and findNextHeader
 * to work out the current section, hides the in-list header once it reaches the top, and reports
 * changes through HeaderScrollListener using formatDate. It also caches row heights in itemHeights
 * to estimate the scroll offset for the scrim. Rows live in the base adapter's items list, shared
 * by all these methods.
 */
package app.ui;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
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

import app.model.Company;
import app.model.Currency;
import app.model.CurrencyDto;
import app.model.TransactionRow;
import app.model.Transaction;
import app.screens.CalendarUtils;
import app.util.Callback;
import app.util.ColorUtils;
import app.util.DimensionUtils;
import app.util.NumberFormatter;
import app.widget.ConfettiDrawable;

/**
 * Rows are TransactionRow items. Those with isFake set are date headers and the rest are gift
 * card transactions. As scroll listener it also drives the pinned date header, the scrim
 * background progress and load-more.
 */
public class GiftCardHistoryAdapter extends BaseListAdapter<TransactionRow, Object> implements AbsListView.OnScrollListener {

    /**
     * Found lazily in bindViewHolder from the parent's background. It stays null, and onScroll
     * skips the scrim update, until a row is bound inside a parent whose background is a
     * ConfettiDrawable.
     */
    public ConfettiDrawable scrimBackground;
    /**
     * Heights of rows measured while each was the first visible child, keyed by list position with
     * ListView header views included. Positions never seen at the top read as 0.
     */
    public SparseIntArray itemHeights;
    public HeaderScrollListener headerListener;
    /**
     * Row last reported through onHeaderChanged, compared by reference so that a notification goes
     * out only when the section actually changes.
     */
    public TransactionRow stickyHeader;

    public String donateLabel;
    public String purchaseLabel;
    public String incomingLabel;
    public String outgoingLabel;
    public String placeLabel;
    public String senderLabel;
    public String recipientLabel;
    public String messageLabel;
    public String todayLabel;
    public int dullCyanColor;
    public int redColor;
    public int blackColor;
    public int gray500Color;

    public int todayWeekday;
    public int maxHeight;

    public Callback loadMoreCallback;

    /**
     * Resolves every label and color once here, so binding a row does no resource lookups.
     */
    public GiftCardHistoryAdapter(Context context, ArrayList<TransactionRow> items) {
        super(context, createTypeMap(), items);

        itemHeights = new SparseIntArray();

        Resources resources = context.getResources();

        donateLabel = resources.getString(R.string.window_gift_card_history_adapter_donate);
        purchaseLabel = resources.getString(R.string.window_gift_card_history_adapter_purchase);
        incomingLabel = resources.getString(R.string.window_gift_card_history_adapter_incoming);
        outgoingLabel = resources.getString(R.string.window_gift_card_history_adapter_outgoing);
        placeLabel = resources.getString(R.string.window_gift_card_history_adapter_place);
        senderLabel = resources.getString(R.string.window_gift_card_history_adapter_sender);
        recipientLabel = resources.getString(R.string.window_gift_card_history_adapter_recipient);
        messageLabel = resources.getString(R.string.window_gift_card_history_adapter_message);
        todayLabel = resources.getString(R.string.today);

        dullCyanColor = ColorUtils.getColor(context, R.color.dull_cyan);
        redColor = ColorUtils.getColor(context, R.color.red);
        blackColor = ColorUtils.getColor(context, R.color.black);
        gray500Color = ColorUtils.getColor(context, R.color.gray_500);

        // Read once at construction. formatDate reads the current weekday itself, so it stays
        // correct after midnight passes while the adapter lives.
        todayWeekday = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);

        // Assumed total content height, 4000 dp in pixels, used as the full scroll range when the
        // estimated offset is turned into scrim progress.
        maxHeight = DimensionUtils.dpToPx(4000);
    }

    /**
     * One holder type serves both layouts. findViewById returns null for a view missing from the
     * inflated layout, and bindViewHolder reads only dateView and rootView for header rows.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public TextView dateView;
        public View rootView;
        public ImageView logoView;
        public TextView nameView;
        public TextView timeView;
        public TextView valueView;
        public TextView transactionInfoView;
        public View logoBackgroundOverlay;

        public ItemViewHolder(View view) {
            super(view);

            rootView = view;

            logoView = (ImageView) view.findViewById(R.id.logoView);
            nameView = (TextView) view.findViewById(R.id.nameView);
            timeView = (TextView) view.findViewById(R.id.timeView);
            valueView = (TextView) view.findViewById(R.id.valueView);
            dateView = (TextView) view.findViewById(R.id.dateView);
            transactionInfoView = (TextView) view.findViewById(R.id.transactionInfoView);
            logoBackgroundOverlay = view.findViewById(R.id.logoBackgroundOverlay);
        }
    }

    /**
     * Builds the layout map handed to the base adapter from deposit_history_item and
     * history_date_white_item. The view types produced here must line up with getItemViewType,
     * which returns 0 for transactions and 1 for headers.
     */
    private static HashMap<Integer, Integer> createTypeMap() {
        HashMap<Integer, Integer> typeMapping = new HashMap<>();

        int type = 0;

        typeMapping.put(MapHelper.putAndReturn(R.layout.deposit_history_item, typeMapping, type, ++type), R.layout.history_date_white_item);

        return typeMapping;
    }

    @Override
    public Object createViewHolder(View inflated) {
        return new ItemViewHolder(inflated);
    }

    @Override
    public void bindViewHolder(int position, TransactionRow item, Object viewHolder, ViewGroup parent) {
        TransactionRow summary = item;
        ItemViewHolder holder = (ItemViewHolder) viewHolder;

        // Captured on the first bind that sees a ConfettiDrawable background; later binds leave it
        // as it is.
        if (scrimBackground == null && parent.getBackground() instanceof ConfettiDrawable) {
            scrimBackground = (ConfettiDrawable) parent.getBackground();
        }

        if (summary.isFake) {
            String dateFormatted = formatDate(summary);
            holder.dateView.setText(dateFormatted);
            // Forces the header row visible because onScroll sets header rows INVISIBLE while they
            // sit at or above the top, and a reused view would otherwise keep that state.
            holder.rootView.setVisibility(View.VISIBLE);
        } else {
            // Cleared first so a reused row never shows the previous row's icon. An unknown type
            // ends with resource 0, which leaves the logo empty.
            holder.logoView.setImageResource(0);

            int resId;

            switch (summary.type) {
                case GIFT_CARD_PURCHASE:
                    resId = R.drawable.ic_gift_card_purchase_white_133dp;
                    break;

                case GIFT_CARD_OUTGOING:
                    resId = R.drawable.ic_gift_card_outgoing_white_133dp;
                    break;

                case GIFT_CARD_INCOMING:
                    resId = R.drawable.ic_gift_card_incoming_white_133dp;
                    break;

                case GIFT_CARD_DONATION:
                    resId = R.drawable.ic_gift_card_deposit_white_133dp;
                    break;

                default:
                    resId = 0;
            }

            holder.logoView.setImageResource(resId);

            Locale locale = Locale.getDefault();
            // A new formatter on each bind renders the creation time as 24-hour hours and minutes,
            // for example 14:05.
            SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm", locale);

            String time = dateFormat.format(summary.getCreatedCalendar().getTime());
            holder.timeView.setText(time);

            String typeName = "";

            switch (summary.type) {
                case GIFT_CARD_PURCHASE:
                    typeName = purchaseLabel;
                    break;

                case GIFT_CARD_OUTGOING:
                    typeName = outgoingLabel;
                    break;

                case GIFT_CARD_INCOMING:
                    typeName = incomingLabel;
                    break;

                case GIFT_CARD_DONATION:
                    typeName = donateLabel;
                    break;
            }

            holder.nameView.setText(typeName);

            int valueColor = blackColor;
            String value = null;

            Company company = summary.shop != null ? summary.shop.company : null;
            CurrencyDto currencyDto = company != null ? company.currency : null;
            // Uses the currency of the shop's company when one is attached, otherwise PLN.
            Currency currency = currencyDto == null ? Currency.PLN : new Currency(summary.shop != null ? summary.shop.company != null ? summary.shop.company.currency : null : null);

            // Math.abs drops the stored sign, so direction comes only from the prefix. Purchases
            // and outgoing transfers show red with "- ", and donations and incoming transfers show
            // cyan with "+ ". Any other type leaves value null and the color black.
            switch (summary.type) {
                case GIFT_CARD_PURCHASE:
                    valueColor = redColor;
                    value = "- " + NumberFormatter.formatWithUnit(currency, Math.abs(summary.value), false);
                    break;

                case GIFT_CARD_DONATION:
                    valueColor = dullCyanColor;
                    value = "+ " + NumberFormatter.formatWithUnit(currency, Math.abs(summary.value), false);
                    break;

                case GIFT_CARD_OUTGOING:
                    valueColor = redColor;
                    value = "- " + NumberFormatter.formatWithUnit(currency, Math.abs(summary.value), false);
                    break;

                case GIFT_CARD_INCOMING:
                    valueColor = dullCyanColor;
                    value = "+ " + NumberFormatter.formatWithUnit(currency, Math.abs(summary.value), false);
                    break;
            }

            holder.valueView.setText(value);
            holder.valueView.setTextColor(valueColor);

            // Opening tag that greys the detail text under each label; every branch below closes
            // it with </font>.
            String htmlFormat = "<font color=\"" + DimensionUtils.toHexColor(gray500Color) + "\">";

            String description = "";

            // Builds HTML as a label, a line break, then grey detail. For purchases and donations
            // the detail is the shop's name, address and city, or " -" with no shop. For transfers
            // it is the other user's identifier, followed by the message label and the
            // HTML-escaped comment when the comment is non-empty.
            switch (summary.type) {
                case GIFT_CARD_PURCHASE:
                case GIFT_CARD_DONATION:
                    description += placeLabel + "<br>";

                    if (summary.shop != null) {
                        description += htmlFormat + TextUtils.htmlEncode(summary.shop.name + ", " + summary.shop.address + ", " + summary.shop.city.name) + "</font>";
                    } else {
                        description += " -";
                    }
                    break;

                case GIFT_CARD_OUTGOING:
                    description += recipientLabel + "<br>";
                    description += htmlFormat + (summary.involvedUser != null ? summary.involvedUser.identifier : null) + "</font>";

                    if (!TextUtils.isEmpty(summary.comment)) {
                        description += "<br>" + messageLabel + "<br>";
                        description += htmlFormat + TextUtils.htmlEncode(summary.comment) + "</font>";
                    }
                    break;

                case GIFT_CARD_INCOMING:
                    description += senderLabel + "<br>";
                    description += htmlFormat + (summary.involvedUser != null ? summary.involvedUser.identifier : null) + "</font>";

                    if (!TextUtils.isEmpty(summary.comment)) {
                        description += "<br>" + messageLabel + "<br>";
                        description += htmlFormat + TextUtils.htmlEncode(summary.comment) + "</font>";
                    }
                    break;
            }

            // The HTML helper turns the tags into styled text; shop and comment text were escaped
            // so their characters show literally rather than as markup.
            holder.transactionInfoView.setText(DimensionUtils.fromHtml(description));

            // Restores the overlay to its unscaled size on every bind, so a reused view does not
            // keep an earlier scale.
            holder.logoBackgroundOverlay.setScaleX(1);
            holder.logoBackgroundOverlay.setScaleY(1);
        }
    }

    /**
     * Returns the today label when the creation date falls on the current day of the current year.
     * It returns a weekday name when the midnight-based count below is 1 to 7 days back, and the
     * default locale's date format otherwise.
     */
    public final String formatDate(Transaction transaction) {
        Calendar compareTo = Calendar.getInstance();
        Calendar created = transaction.getCreatedCalendar();

        int days = 0;

        if (compareTo != null && created != null) {
            long transactionMillis = created.getTimeInMillis();

            // days counts whole 24-hour spans from the creation time up to the midnight that ends
            // today (the hour-0 calendar plus one day). If that calendar is today's 00:00, a
            // transaction yesterday at 15:00 lies 33 hours before it, so days is 1; one from today
            // gives 0.
            Calendar tomorrow = CalendarUtils.createCalendar(Calendar.HOUR_OF_DAY, 0, Calendar.MINUTE, 0);
            tomorrow.set(Calendar.SECOND, 0);
            tomorrow.set(Calendar.MILLISECOND, 0);

            long compareTomorrowMillis = tomorrow.getTimeInMillis() + (24 * 3600 * 1000);
            long timeBetweenMillis = compareTomorrowMillis - transactionMillis;

            days = (int) (timeBetweenMillis / (24 * 3600 * 1000));
        }

        Calendar createdAgain = transaction.getCreatedCalendar();
        boolean isToday = compareTo != null && createdAgain != null && compareTo.get(Calendar.DAY_OF_YEAR) == createdAgain.get(Calendar.DAY_OF_YEAR) && compareTo.get(Calendar.YEAR) == createdAgain.get(Calendar.YEAR);

        if (isToday) {
            return todayLabel;
        } else if (days > 0 && days < 8) {
            // Steps the current DAY_OF_WEEK (Sunday is 1) back by days. On a Wednesday (4) with
            // days 1, (4 - 1 - 1) % 7 + 1 is 3, Tuesday. The weekday is set on a fresh calendar
            // only to read its localized long name.
            int normalizedDay = ((compareTo.get(Calendar.DAY_OF_WEEK) - 1 - days) % 7) + 1;

            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.DAY_OF_WEEK, normalizedDay);
            return calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault());
        } else {
            return DateFormat.getDateInstance().format(transaction.getCreatedCalendar().getTime());
        }
    }

    /**
     * Scans forward from startingIndex, including it, for the first header row. Returns null when
     * none remains or the index is already past the end.
     */
    public final TransactionRow findNextHeader(int startingIndex) {
        int index = startingIndex;
        while (index < items.size() && !items.get(index).isFake) {
            index++;
        }

        if (index < items.size()) {
            return items.get(index);
        } else {
            return null;
        }
    }

    /**
     * Subtracts ListView header views to get an item index, then finds the first header at or
     * after it; item 0 is used while the list's own header views are at the top. That index is
     * mapped back to a child of the list, for example one header view, first visible position 3
     * and next header at item 4 give child 4 - 3 + 1 = 2. Returns null when that child is off
     * screen or no header follows.
     */
    public final View findHeaderView(AbsListView listView, int firstVisibleItem) {
        int normalizedFirstItem = firstVisibleItem - getHeaderCount(listView);

        int index;
        if (normalizedFirstItem >= 0) {
            int candidate = normalizedFirstItem;
            while (candidate < items.size() && !items.get(candidate).isFake) {
                candidate++;
            }

            index = candidate < items.size() ? candidate : -1;
        } else {
            index = 0;
        }

        int childIndex = (index - firstVisibleItem) + getHeaderCount(listView);

        View view = index != -1 && childIndex >= 0 && childIndex < listView.getChildCount() ? listView.getChildAt(childIndex) : null;

        return view;
    }

    @Override
    public int getItemViewType(int position) {
        // Headers report type 1 and transactions type 0; these numbers must match the types built
        // in createTypeMap.
        return items.get(position).isFake ? 1 : 0;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Skipped when there is no listener or no rows, but the scrim update below still runs
        // either way.
        if (headerListener != null && items != null && !items.isEmpty()) {
            int normalizedHeaderIndex = Math.max(0, firstVisibleItem - getHeaderCount(view));

            View headerView = findHeaderView(view, firstVisibleItem);

            float headerYPosition = headerView != null ? headerView.getY() : Float.NaN;

            TransactionRow currentHeader;

            // With no header on screen, or the nearest one still below the top edge, the section
            // at the top began at an earlier header. Otherwise that header has reached the top and
            // becomes current. Falling back to item 0 covers a first section with no header above
            // it.
            if (Float.isNaN(headerYPosition) || headerYPosition > 0) {
                // the nearest header above the first visible item is the current one
                int search = normalizedHeaderIndex - 1;
                while (search >= 0 && !items.get(search).isFake) {
                    search--;
                }

                currentHeader = search >= 0 ? items.get(search) : items.get(0);
            } else {
                currentHeader = findNextHeader(normalizedHeaderIndex);
            }

            if (headerView != null) {
                // The in-list header row is hidden once it reaches the top, leaving the pinned
                // header to show its text, and shown again when it moves back down. Visibility is
                // only set when it differs.
                if (Float.isNaN(headerYPosition) || headerYPosition > 0) {
                    if (headerView.getVisibility() != View.VISIBLE) {
                        headerView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headerView.getVisibility() != View.INVISIBLE) {
                        headerView.setVisibility(View.INVISIBLE);
                    }
                }
            }

            TransactionRow topHeader = findNextHeader(normalizedHeaderIndex);
            TransactionRow firstHeader = findNextHeader(0);
            // True when the header at or after the first visible item is the list's first header,
            // compared by reference.
            boolean isTop = topHeader == firstHeader;

            boolean isNewHeader = stickyHeader == null || (currentHeader != stickyHeader);
            if (isNewHeader) {
                stickyHeader = currentHeader;
                headerListener.onHeaderChanged(formatDate(currentHeader));
            }

            // Called on every scroll event with that header row's y, or NaN when no header row is
            // on screen.
            headerListener.onHeaderScrolled(isTop, headerYPosition);
        }

        // Any exception in the scrim update, such as no child at index 0, ends it without touching
        // the progress.
        try {
            // Runs only when the list holds more rows than fit on screen.
            if (scrimBackground != null && totalItemCount > 0 && totalItemCount > visibleItemCount) {
                // Records the current height of the first visible child under its position, so the
                // sum below can reuse heights measured earlier.
                int lastHeight = itemHeights.get(firstVisibleItem);
                int currentHeight = view.getChildAt(0).getHeight();

                if (lastHeight != currentHeight) {
                    itemHeights.put(firstVisibleItem, currentHeight);
                }

                int listMeasuredHeight = 0;

                // Adds the cached heights of positions 0 up to firstVisibleItem - 1. Missing
                // positions count as 0.
                for (int i = 0; i < firstVisibleItem; i++) {
                    if (i >= firstVisibleItem) {
                        break;
                    }

                    listMeasuredHeight += itemHeights.get(i);
                }

                // Divider space between the rows above is added as well: 5 rows above with a 2 px
                // divider adds 10 px.
                int dividerHeight = view instanceof ListView ? ((ListView) view).getDividerHeight() : 0;

                listMeasuredHeight += firstVisibleItem * dividerHeight;

                // Progress is 1 - offset / (maxHeight - list height), clamped to 0..1. The floor
                // of 1 avoids dividing by zero or a negative when the list is at least maxHeight
                // tall. For example, a cached sum of 900 px, first child y -100 and a range of
                // 9000 px give 1000 / 9000, about 0.11, so progress is about 0.89.
                float maxScrollableSpace = Math.max(maxHeight - view.getHeight(), 1);
                float topY = view.getChildAt(0).getY();
                float relativeScroll = (listMeasuredHeight - topY) / maxScrollableSpace;

                scrimBackground.setYProgress(Math.min(Math.max(0, 1 - relativeScroll), 1));
            }
        } catch (Exception exception) {
        }
    }

    /**
     * Only a ListView has header views; any other AbsListView counts 0.
     */
    public final int getHeaderCount(AbsListView view) {
        return view instanceof ListView ? ((ListView) view).getHeaderViewsCount() : 0;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // The list's own adapter is read so that the count and getLastVisiblePosition use the same
        // positions, which on a ListView include its header and footer views.
        ListAdapter adapter = view.getAdapter();

        // Fires on each scroll state change while the last position is visible, so one reach of
        // the end can call loadMoreCallback more than once. Nothing happens for an empty adapter.
        if (adapter.getCount() > 0 && ((view.getLastVisiblePosition() >= adapter.getCount() - 1))) {
            if (loadMoreCallback != null) {
                loadMoreCallback.call();
            }
        }
    }

    /**
     * Receives the pinned date header updates. The pinned header is hidden while the first
     * section header is still below the top, and is moved up as the next header approaches.
     */
    public interface HeaderScrollListener {
        /**
         * Receives formatDate's text for the new current header.
         */
        void onHeaderChanged(String headerText);

        /**
         * isFirstHeader is true while the header at or after the first visible row is the list's
         * first header. headerY is that header row's y in the list, or NaN when it is off screen.
         */
        void onHeaderScrolled(boolean isFirstHeader, float headerY);
    }
}
