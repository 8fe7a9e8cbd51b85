/*
 * Binds ShoppingList entries into list rows, showing each list's name, expected amount, a
 * completed/total counter, a progress bar and how long ago it was last used. Rows whose items are
 * all complete are drawn greyed out. The adapter is also the list's scroll listener and forwards
 * both scroll callbacks to an optional scrollListener. It estimates the scroll offset from cached
 * row heights to drive a ConfettiDrawable background. It calls loadMoreCallback when the last row
 * is visible. Each list's archived flag serves as its selection mark.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PorterDuff;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import app.data.EnumTables;
import app.model.Currency;
import app.model.ShoppingList;
import app.util.Callback;
import app.util.ColorUtils;
import app.util.DimensionUtils;
import app.util.NumberFormatter;
import app.widget.ConfettiDrawable;

import pl.elnezo.tapon.mobile.R;
import pl.elnezo.tapon.mobile.views.widgets.LogoImageView;

public class ShoppingListAdapter extends BaseListAdapter<ShoppingList, Object> implements AbsListView.OnScrollListener {

    /**
     * Receives check changes forwarded by notifyItemChecked.
     */
    public interface ItemCheckListener {
        void onItemChecked(int position, boolean checked);
    }

    public interface SelectionTracker {
    }

    public static class ShoppingListViewHolder {

        public View itemBox;
        public LogoImageView logoView;
        public TextView nameView;
        public TextView valueView;
        public TextView infoView;
        public TextView numberView;
        public ImageView selectionIcon;
        public ProgressBar progressBar;
        public View shareIcon;

        public ShoppingListViewHolder(View view) {
            itemBox = view.findViewById(R.id.itemBoxView);
            logoView = (LogoImageView)view.findViewById(R.id.logoView);
            nameView = (TextView)view.findViewById(R.id.nameView);
            valueView = (TextView)view.findViewById(R.id.valueView);
            infoView = (TextView)view.findViewById(R.id.infoView);
            numberView = (TextView)view.findViewById(R.id.numberView);
            selectionIcon = (ImageView)view.findViewById(R.id.selectionIconView);
            progressBar = (ProgressBar)view.findViewById(R.id.progressBar);
            shareIcon = view.findViewById(R.id.shareIconView);
        }

    }

    /**
     * Taken from the parent's background on the first bind. It stays null, and onScroll skips its
     * work, until a row is bound inside a parent whose background is a ConfettiDrawable.
     */
    public ConfettiDrawable headerBackground;
    /**
     * Last measured height of each adapter position, recorded from the first visible row during
     * scrolling. Positions never seen return 0.
     */
    public SparseIntArray heights = new SparseIntArray();
    /**
     * Scroll distance in pixels over which the background progress falls from 1 to 0, after
     * subtracting the list's own height.
     */
    public int scrollThreshold;
    public AbsListView.OnScrollListener scrollListener;

    /**
     * Called when the scroll state changes while the last row is visible.
     */
    public Callback loadMoreCallback;
    public boolean selectable;
    public boolean singleSelection;
    public int selectedColor;
    public int unselectedColor;
    public int secondaryColor;
    public int primaryTextColor;

    public ItemCheckListener checkListener;
    @SuppressWarnings("unused")
    public SelectionTracker selectionTracker;

    @Override
    public Object createViewHolder(View view) {
        return new ShoppingListViewHolder(view);
    }

    @Override
    @SuppressWarnings("deprecation")
    @SuppressLint("SetTextI18n")
    public void bindViewHolder(final int position, final ShoppingList item, final Object holder, final ViewGroup parent) {
        final ShoppingList shoppingList = item;
        ShoppingListViewHolder viewHolder = (ShoppingListViewHolder)holder;

        // Reads the parent's background once, then keeps the drawable for all later scroll
        // updates.
        if (headerBackground == null && parent.getBackground() instanceof ConfettiDrawable) {
            headerBackground = (ConfettiDrawable)parent.getBackground();
        }

        // Every view is reset to hidden or blank first, because row views are reused. Later code
        // then shows only what applies to this list.
        viewHolder.logoView.setImageResource(R.drawable.empty_drawable);
        viewHolder.logoView.setBorderSize(0f);
        viewHolder.selectionIcon.setVisibility(View.GONE);
        viewHolder.shareIcon.setVisibility(View.GONE);
        viewHolder.progressBar.setVisibility(View.GONE);
        viewHolder.infoView.setVisibility(View.GONE);
        viewHolder.valueView.setVisibility(View.GONE);

        if (selectable) {
            // In multi-select mode the check icon is always shown and its tint marks the state. In
            // single-select mode it is shown only on the marked list.
            if (!singleSelection) {
                viewHolder.selectionIcon.setVisibility(View.VISIBLE);

                if (shoppingList.archived) {
                    viewHolder.selectionIcon.setImageResource(R.drawable.ic_check_circle_invert_medium_black_48dp);
                    viewHolder.selectionIcon.setColorFilter(selectedColor, PorterDuff.Mode.SRC_IN);
                } else {
                    viewHolder.selectionIcon.setImageResource(R.drawable.ic_check_circle_invert_medium_black_48dp);
                    viewHolder.selectionIcon.setColorFilter(unselectedColor, PorterDuff.Mode.SRC_IN);
                }
            } else {
                viewHolder.selectionIcon.setImageResource(R.drawable.ic_check_circle_invert_medium_black_48dp);
                viewHolder.selectionIcon.setColorFilter(selectedColor, PorterDuff.Mode.SRC_IN);

                if (shoppingList.archived) {
                    viewHolder.selectionIcon.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.selectionIcon.setVisibility(View.GONE);
                }
            }
        } else {
            viewHolder.selectionIcon.setVisibility(View.GONE);
        }

        int listSize = shoppingList.items.size();
        int itemsDone = shoppingList.countCompletedItems();

        // A list with no items is never counted as done, so it keeps the progress bar and the
        // normal name colour.
        boolean done = itemsDone >= listSize && listSize != 0;

        viewHolder.nameView.setText(shoppingList.name);

        // Passing null clears the text when there is no positive expected amount.
        viewHolder.valueView.setText(shoppingList.expectedTotalPurchaseAmount > 0 ? NumberFormatter.formatNumber(Currency.PLN, shoppingList.expectedTotalPurchaseAmount, true) : null);

        viewHolder.progressBar.setMax(shoppingList.items.size());
        viewHolder.progressBar.setProgress(shoppingList.countCompletedItems());

        String totalNumber = String.valueOf(shoppingList.items.size());
        String completedNumber = String.valueOf(shoppingList.countCompletedItems());
        String numberText = completedNumber + "/" + totalNumber;

        SpannableString sb = new SpannableString(numberText);
        // An empty list counts as fully complete here: 0/0 is drawn entirely in the secondary
        // colour.
        if (shoppingList.countCompletedItems() >= shoppingList.items.size()) {
            sb.setSpan(new ForegroundColorSpan(secondaryColor), 0, numberText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            // For example, "3/5" draws "3" in the primary colour and "/5" in the secondary colour.
            sb.setSpan(new ForegroundColorSpan(primaryTextColor), 0, completedNumber.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            sb.setSpan(new ForegroundColorSpan(secondaryColor), completedNumber.length(), numberText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        viewHolder.numberView.setText(sb);

        String infoText = null;
        // Last-used text is worked out only for lists with no pending items. It is shown only when
        // the list is done, and is otherwise left null.
        if (!shoppingList.hasPendingItems()) {
            Calendar calendar = null;
            if (!TextUtils.isEmpty(shoppingList.updateDate)) {
                // An empty or unparsable updateDate leaves calendar null, so no info text is set.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                try {
                    calendar = Calendar.getInstance();
                    calendar.setTime(dateFormat.parse(shoppingList.updateDate));
                } catch (Exception e) {
                    calendar = null;
                }
            }

            if (calendar != null) {
                long timeNow = Calendar.getInstance().getTimeInMillis();
                long timeAssignment = calendar.getTimeInMillis();

                calendar.set(Calendar.HOUR_OF_DAY, 23);
                calendar.set(Calendar.MINUTE, 59);
                calendar.set(Calendar.SECOND, 59);
                long timeAssignmentEnd = calendar.getTimeInMillis();

                int daysAgoInt = 0;
                // The count stays 0 until the end of the update's day has passed. After that, the
                // elapsed time is rounded up to whole days. For example, an update at 22:00 and a
                // time 34 hours later gives ceil(1.42) = 2.
                if (timeNow >= timeAssignmentEnd) {
                    long timeDelta = timeNow - timeAssignment;
                    // 8.64E07 ms is one day
                    double daysAgo = ((double)timeDelta) / 8.64E07;

                    daysAgoInt = (int)Math.ceil(daysAgo);
                }

                int daysAgoGroup = 0;
                // The wording group comes from DimensionUtils.pluralForm, made zero-based. Group 0
                // uses the "today" text, group 1 the one-day text, and any other group puts the
                // count into the format string.
                switch (EnumTables.toZeroBased(DimensionUtils.pluralForm(daysAgoInt))) {
                    case 0:
                        daysAgoGroup = 0;
                        break;
                    case 1:
                        daysAgoGroup = 1;
                        break;
                    default:
                        daysAgoGroup = 2;
                        break;
                }

                switch (daysAgoGroup) {
                    case 0:
                        infoText = getContext().getString(R.string.window_shopping_lists_adapter_used_today);
                        break;
                    case 1:
                        infoText = getContext().getString(R.string.window_shopping_lists_adapter_used_one_day);
                        break;
                    default:
                        infoText = getContext().getString(R.string.window_shopping_lists_adapter_used_other_days_format, String.valueOf(daysAgoInt));
                        break;
                }
            }
        }

        viewHolder.infoView.setText(infoText);

        // Unfinished lists show progress, the amount when it is positive, and the share icon when
        // any active share exists. Done lists instead show the grey name and the last-used text.
        if (!done) {
            viewHolder.nameView.setTextColor(primaryTextColor);
            viewHolder.infoView.setVisibility(View.GONE);
            viewHolder.progressBar.setVisibility(View.VISIBLE);
            viewHolder.valueView.setVisibility(shoppingList.expectedTotalPurchaseAmount > 0 ? View.VISIBLE : View.GONE);
            viewHolder.shareIcon.setVisibility(shoppingList.listActiveShares().isEmpty() ? View.GONE : View.VISIBLE);
        } else {
            viewHolder.nameView.setTextColor(secondaryColor);
            viewHolder.infoView.setVisibility(View.VISIBLE);
            viewHolder.progressBar.setVisibility(View.GONE);
            viewHolder.valueView.setVisibility(View.GONE);
            viewHolder.shareIcon.setVisibility(View.GONE);
        }

        viewHolder.logoView.setBorderSize(0f);
        viewHolder.logoView.setBackgroundResource(0);
        viewHolder.logoView.setImageResource(R.drawable.ic_shopping_lists_cyan_50dp);

        // New listeners are made on each bind so that a reused row always points at the current
        // position and list.
        View.OnClickListener onClickListener = new ListItemClickListener(this, parent, position, shoppingList);

        viewHolder.itemBox.setOnClickListener(onClickListener);
        viewHolder.itemBox.setOnLongClickListener(new ShoppingListLongClickListener(this, parent, shoppingList));
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public ShoppingListAdapter(final Context context, final ArrayList<ShoppingList> items, boolean selectable, boolean singleSelection) {
        super(context, R.layout.item_shopping_list, items);

        this.selectable = selectable;
        this.singleSelection = singleSelection;

        selectedColor = ColorUtils.getColor(getContext(), R.color.medium_aquamarine);
        unselectedColor = ColorUtils.getColor(getContext(), R.color.gray_250);
        secondaryColor = ColorUtils.getColor(getContext(), R.color.gray_350);
        primaryTextColor = ColorUtils.getColor(getContext(), R.color.gray_800);
        // Converts 4000dp to pixels for the current screen density.
        scrollThreshold = DimensionUtils.dpToPx(4000);
    }

    /**
     * Counts the marked lists and also clears the mark on every list. A second call therefore
     * returns 0 unless lists are marked again in between.
     */
    public final int countSelected() {
        int count = 0;
        for (int i = 0; i < getCount(); i++) {
            if (getItem(i).archived) {
                count++;
            }
            getItem(i).archived = false;
        }
        return count;
    }

    public final void notifyItemChecked(int position, boolean checked) {
        if (checkListener != null) {
            checkListener.onItemChecked(position, checked);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }

        if (headerBackground != null) {
            // Skips the update when the list is empty or all rows fit on screen, leaving the
            // background where it is.
            if (totalItemCount <= 0 || totalItemCount <= visibleItemCount) {
                return;
            }

            try {
                // Stores the first visible child's current height under its adapter position. This
                // builds up the height cache one row at a time as the user scrolls.
                int previousHeight = heights.get(firstVisibleItem);

                View firstVisibleView = view.getChildAt(0);
                int newHeight = firstVisibleView.getHeight();
                if (previousHeight != newHeight) {
                    heights.put(firstVisibleItem, newHeight);
                }

                // Adds up the cached heights of all rows above the first visible one. Rows never
                // seen count as 0, so the estimate runs low after a jump.
                int itemsHeight = 0;
                for (int i = 0; i < firstVisibleItem; i++) {
                    if (i >= firstVisibleItem) {
                        break;
                    }
                    itemsHeight += heights.get(i);
                }

                int dividerHeight = (view instanceof ListView) ? ((ListView)view).getDividerHeight() : 0;
                // The offset is the height above plus one divider per earlier row, minus the
                // child's y (zero or negative while partly scrolled off). It is divided by the
                // threshold minus the view height, with at least 1 to avoid zero. For example, an
                // offset of 5000 px with a threshold of 12000 and a height of 2000 gives t = 0.5.
                float t = ((float)(itemsHeight + (dividerHeight * firstVisibleItem)) - firstVisibleView.getY())
                        / Math.max(((float)scrollThreshold - (float)view.getHeight()), 1.0f);

                // Inverted and clamped so the progress is 1 at the top and reaches 0 once the full
                // distance has been scrolled.
                t = Math.max(0.0f, 1.0f - t);
                t = Math.min(t, 1.0f);

                headerBackground.setYProgress(t);
            } catch (Exception e) {
                // errors here are ignored
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }

        // Fires on every state change, including when scrolling starts, while the last row is
        // visible. One fling can therefore call loadMoreCallback more than once.
        ListAdapter adapter = view.getAdapter();
        if (adapter.getCount() > 0) {
            if (view.getLastVisiblePosition() >= adapter.getCount() - 1) {
                if (loadMoreCallback != null) {
                    loadMoreCallback.call();
                }
            }
        }
    }
}
