/*
 * Lists header views first, then archived expense rows, then footer views, in one RecyclerView,
 * and binds each row's file name, dates, value, warranty notice, icon and archiver. An adapter
 * position maps to the `items` list by subtracting the header count, and the view type encodes
 * which section a position falls in and its index there. Row click handlers are created once per
 * holder and look up the row under the clicked view only at click time, so recycled holders act on
 * the row they currently show. Selection state lives in each row's `flagged` field, and selection
 * and action events reach the archive fragment through the listener fields.
 */
package app.ui;

import android.content.Context;
import android.graphics.PorterDuff;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import pl.elnezo.tapon.mobile.MainActivity;
import pl.elnezo.tapon.mobile.R;
import pl.elnezo.tapon.mobile.views.widgets.RippleLinearLayout;

import app.data.EnumTables;
import app.model.Currency;
import app.model.ArchivedExpenseRow;
import app.model.StorageItem;
import app.screens.BudgetCreatorFragment;
import app.screens.CalendarUtils;
import app.screens.ExpensesFragment;
import app.screens.ReceiptDetailsFragment;
import app.screens.ReceiptsArchiveFragment;
import app.screens.ReceiptsArchiveFragment.ActionCallback;
import app.screens.ReceiptsArchiveFragment.SelectionCallback;
import app.util.ColorUtils;
import app.util.DimensionUtils;
import app.util.NumberFormatter;

/**
 * Owns no copy of the rows: `items`, `headerViews` and `footerViews` are read live on every count,
 * type and bind call, so any change to them needs a matching notify call.
 */
public class ReceiptFolderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Header at index i is shown at adapter position i, and its view type is 100 + i.
     */
    public ArrayList<View> headerViews;
    /**
     * Footer at index i follows the last expense row, and its view type is 200 + i.
     */
    public ArrayList<View> footerViews;

    public Context context;

    /**
     * Expense rows in display order; rows with `isFake` set are drawn as date separators rather
     * than files.
     */
    public ArrayList<ArchivedExpenseRow> items;
    /**
     * Only assigned from outside; notifySelectionChanged casts it to SelectionCallback, so any
     * other implementation throws ClassCastException there.
     */
    public SelectionListener selectionListener;
    /**
     * Cast to ActionCallback by the restore, remove and long-click handlers, so it must be that
     * type whenever it is non-null.
     */
    public ActionListener actionListener;
    /**
     * When true, a tap on a row toggles its selection, and the restore and remove icons are hidden
     * and ignored.
     */
    public boolean selectionMode;
    /**
     * With selection mode on, a tap clears every other row's flag first, so at most one row stays
     * flagged.
     */
    public boolean singleSelectMode;

    /**
     * Read only outside selection mode, on each bind.
     */
    public boolean showRemoveIcon;
    public boolean showRestoreIcon;

    /**
     * Number formatting settings passed to NumberFormatter for a row's value.
     */
    public Currency valueFormatter;

    /**
     * Texts are resolved once here so binding does not look up resources for every row.
     */
    public String todayLabel;
    public String processingText;
    public String emptyValueText;
    public String warrantyExpiredText;
    public String warrantyValidToText;
    public String warrantyExpireInText;
    public String warrantyExpireTodayText;
    public String twoFourDaysText;
    public String otherDaysText;

    /**
     * Resolved colour ints, not resource ids, ready for setColorFilter and background calls.
     */
    public int aquamarineColor;
    public int whiteColor;
    public int gray100Color;
    public int gray250Color;
    public int gray500Color;

    /**
     * Holds the weekday of the moment the adapter was built, not the locale's first weekday.
     */
    public int firstDayOfWeek;
    /**
     * Five density-independent pixels converted to pixels, used for the rounded corners of both
     * row containers.
     */
    public int cornerRadius;

    /**
     * Empty marker type; the adapter reaches the fragment only by casting an instance to
     * ActionCallback.
     */
    public interface ActionListener {
    }

    /**
     * Empty marker type; the adapter reaches the fragment only by casting an instance to
     * SelectionCallback.
     */
    public interface SelectionListener {

    }

    /**
     * The context must be a MainActivity, because the formatter lookup below casts it; any other
     * context throws ClassCastException during construction.
     */
    public ReceiptFolderAdapter(Context context, ArrayList<ArchivedExpenseRow> items, boolean selectionMode, boolean singleSelectMode) {
        this.context = context;
        this.items = items;
        this.selectionMode = selectionMode;
        this.singleSelectMode = singleSelectMode;
        this.headerViews = new ArrayList<View>();
        this.footerViews = new ArrayList<View>();

        todayLabel = context.getResources().getString(R.string.today);
        processingText = context.getString(R.string.window_receipts_folder_details_adapter_file_value_processing);
        emptyValueText = context.getString(R.string.window_receipts_folder_details_adapter_file_value_empty);
        warrantyExpiredText = this.context.getString(R.string.window_receipts_folder_details_adapter_warranty_has_expired);
        warrantyValidToText = this.context.getString(R.string.window_receipts_folder_details_adapter_warranty_valid_to);
        warrantyExpireInText = this.context.getString(R.string.window_receipts_folder_details_adapter_warranty_expire_in);
        warrantyExpireTodayText = this.context.getString(R.string.window_receipts_folder_details_adapter_warranty_expire_today);

        twoFourDaysText = this.context.getString(R.string.two_four_days);
        otherDaysText = this.context.getString(R.string.other_days);

        aquamarineColor = ColorUtils.getColor(this.context, R.color.medium_aquamarine);
        whiteColor = ColorUtils.getColor(this.context, R.color.white);
        gray100Color = ColorUtils.getColor(this.context, R.color.gray_100);
        gray250Color = ColorUtils.getColor(this.context, R.color.gray_250);
        gray500Color = ColorUtils.getColor(this.context, R.color.gray_500);

        firstDayOfWeek = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        cornerRadius = DimensionUtils.dpToPx(5);

        // Loads the formatting settings once, so later changes to them show only in a newly
        // created adapter.
        valueFormatter = BudgetCreatorFragment.getBudgetCreatorSettings((MainActivity)this.context);
    }

    /**
     * Unflags every row and returns how many were flagged before, so flags false, true, true give
     * 2; an empty list returns 0.
     */
    public final int clearSelection() {
        int count = 0;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).flagged) {
                count++;
            }
            items.get(i).flagged = false;
        }
        return count;
    }

    /**
     * Listener base that forwards a click or long click only when the clicked view still maps to a
     * row; subclasses override onItemClick or onItemLongClick.
     */
    public static class ItemClickHandler<T> implements View.OnClickListener, View.OnLongClickListener {
        public ItemResolver<T> resolver;

        public ItemClickHandler(ItemResolver<T> resolver) {
            this.resolver = resolver;
        }

        @Override
        public void onClick(View v) {
            // The row is resolved at event time rather than captured at bind time, because one
            // holder serves many rows as it is recycled.
            T item = resolver.getCurrentItem();
            // A null item, for example while the view is being removed and has no adapter
            // position, drops the click.
            if (item != null) {
                onItemClick(v, item);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            T item = resolver.getCurrentItem();
            if (item != null) {
                return onItemLongClick(v, item);
            } else {
                // Returning false leaves the long press unconsumed, so the view's normal handling
                // continues.
                return false;
            }
        }

        public void onItemClick(View v, T item) {

        }

        public boolean onItemLongClick(View v, T item) {
            return false;
        }
    }

    /**
     * Maps a view inside the RecyclerView to its data by asking the RecyclerView for the view's
     * adapter position.
     */
    public static class ItemResolver<T> {
        public ItemProvider<T> itemProvider;
        public RecyclerView recyclerView;
        /**
         * Must be the holder's root item view, since getChildAdapterPosition only knows direct
         * children of the RecyclerView.
         */
        public View anchorView;

        public ItemResolver(ItemProvider<T> itemProvider, RecyclerView recyclerView, View anchorView) {
            this.itemProvider = itemProvider;
            this.recyclerView = recyclerView;
            this.anchorView = anchorView;
        }

        public T getCurrentItem() {
            // The position counts headers too, so the provider must accept full adapter positions;
            // here it is getItemAt, which subtracts the header count.
            int position = this.recyclerView.getChildAdapterPosition(anchorView);
            if (position != RecyclerView.NO_POSITION) {
                return itemProvider.getItem(position);
            } else {
                return null;
            }
        }
    }

    /**
     * Turns an adapter position into a row, returning null for header and footer positions; with 2
     * headers and 5 rows, position 2 gives items[0], position 6 gives items[4] and position 7
     * gives null.
     */
    public final ArchivedExpenseRow getItemAt(int position) {
        if (position >= getHeaderCount() && position < (getHeaderCount() + getItemListSize())) {
            return items.get(position - getHeaderCount());
        }
        return null;
    }

    /**
     * Neither argument is used; the fragment is told to refresh its action bar, and it reads the
     * selection state itself.
     */
    public final void notifySelectionChanged(int position, boolean state) {
        if (this.selectionListener != null) {
            // The cast requires the listener to be a SelectionCallback.
            ReceiptsArchiveFragment fragment = ((SelectionCallback) this.selectionListener).fragment;
            fragment.updateActionBar(false, false);
        }
    }

    public final int getItemListSize() {
        return items.size();
    }

    public final int getFooterCount() {
        return footerViews.size();
    }

    public int getHeaderCount() {
        return headerViews.size();
    }

    /**
     * Total rows RecyclerView sees: headers, expense rows and footers.
     */
    @Override
    public int getItemCount() {
        return getHeaderCount() + getItemListSize() + getFooterCount();
    }

    /**
     * Gives headers and footers ids from two large fixed bases plus their index, so they stay
     * apart from expense row ids; with 2 headers, 3 rows and 1 footer, position 5 returns the
     * footer base plus 0.
     */
    @Override
    public long getItemId(int position) {
        int count = getItemListSize();
        if (getHeaderCount() > 0 && position >= 0 && position < getHeaderCount()) {
            return 9223372036854775708l + position;
        }
        // Everything from the end of the expense rows onward counts as a footer.
        if (getFooterCount() > 0 && (position >= (getHeaderCount() + count))) {
            return 9223372036854775609l + (position - (getHeaderCount() + count));
        }

        // Expense rows use their stored id; 0 is the fallback when no row maps to the position.
        ArchivedExpenseRow item = getItemAt(position);
        return (item != null ? item.id : 0);
    }

    /**
     * Type 100 + i marks header i, 200 + i footer i, 1 a date separator row and 0 a file row;
     * onCreateViewHolder decodes these same ranges.
     */
    @Override
    public int getItemViewType(int position) {
        if (getHeaderCount() > 0 && position < getHeaderCount()) {
            return 100 + position;
        }
        if (getFooterCount() > 0 && (position >= (getHeaderCount() + getItemListSize()))) {
            return 200 + (position - getHeaderCount() - getItemListSize());
        }

        ArchivedExpenseRow item = getItemAt(position);

        // Fake rows carry a date instead of a file and get the separator layout.
        if (item != null && item.isFake) {
            return 1;
        }

        return 0;
    }

    /**
     * Header types are matched only in 100 to 198 and footer types in 200 to 298, so a header
     * index must stay below 99 for its type to reach the header branch.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Footers are wrapped in a fresh FrameLayout that does not clip, so content drawn outside
        // its bounds stays visible.
        if (viewType >= 200 && viewType < 299) {
            FrameLayout view = new FrameLayout(parent.getContext());
            view.setClipToPadding(false);
            view.setClipChildren(false);
            // The wrapper takes the parent's inner width as it is when the holder is created.
            int horizontalPadding = parent.getPaddingLeft() + parent.getPaddingRight();
            view.setLayoutParams(new ViewGroup.LayoutParams(parent.getWidth() - horizontalPadding, ViewGroup.LayoutParams.WRAP_CONTENT));

            // Recovers the footer's index from its view type; an index outside the list yields an
            // empty wrapper.
            int pos = viewType - 200;
            if (pos >= 0 && pos < footerViews.size()) {
                View footer = footerViews.get(pos);
                // A view can have only one parent, so a footer still inside a wrapper from an
                // earlier holder is detached before it is added here; addView would throw
                // otherwise.
                if (footer.getParent() instanceof ViewGroup) {
                    ((ViewGroup)footer.getParent()).removeAllViews();
                }
                view.addView(footer);
            }

            // Header and footer holders need no binding, since their content is the stored view
            // itself.
            return new FooterHolder(view);
        }

        // Same wrapping as for footers, with the header index taken from the type minus 100.
        if (viewType >= 100 && viewType < 199) {
            FrameLayout view = new FrameLayout(parent.getContext());
            view.setClipToPadding(false);
            view.setClipChildren(false);
            int horizontalPadding = parent.getPaddingLeft() + parent.getPaddingRight();
            view.setLayoutParams(new ViewGroup.LayoutParams(parent.getWidth() - horizontalPadding, ViewGroup.LayoutParams.WRAP_CONTENT));

            int pos = viewType - 100;
            if (pos >= 0 && pos < headerViews.size()) {
                View header = headerViews.get(pos);
                if (header.getParent() instanceof ViewGroup) {
                    ((ViewGroup)header.getParent()).removeAllViews();
                }
                view.addView(header);
            }

            return new HeaderHolder(view);
        }

        // Separator rows use a plain layout whose text is set in onBindViewHolder.
        if (viewType == 1) {
            int layoutId = R.layout.history_date_white_item;
            View view = LayoutInflater.from(this.context).inflate(layoutId, parent, false);
            return new DateHolder(view);
        }

        // Each remaining type, 0 included, builds a file row holder with its click handlers.
        int layoutId = R.layout.item_archive_receipts_files;
        View view = LayoutInflater.from(this.context).inflate(layoutId, parent, false);
        final ItemHolder holder = new ItemHolder(view);

        // One resolver is shared by all four handlers; the parent passed to this method is the
        // RecyclerView, so the cast holds.
        final ItemResolver<ArchivedExpenseRow> itemResolver = new ItemResolver<ArchivedExpenseRow>(new ItemProvider<ArchivedExpenseRow>() {
            @Override
            public ArchivedExpenseRow getItem(int position) {
                return getItemAt(position);
            }
        }, (RecyclerView)parent, holder.rootView);

        // A tap toggles selection only in selection mode; outside it the tap does nothing here.
        holder.boxView.setOnClickListener(new ItemClickHandler<ArchivedExpenseRow>(itemResolver) {
            @Override public void onItemClick(View v, ArchivedExpenseRow item) {
                if (ReceiptFolderAdapter.this.selectionMode) {
                    // The old state is saved before clearSelection so tapping the flagged row in
                    // single-select mode unflags it: with A flagged, tapping B leaves only B
                    // flagged, and tapping B again leaves none.
                    boolean oldState = item.flagged;
                    if (ReceiptFolderAdapter.this.singleSelectMode) {
                        ReceiptFolderAdapter.this.clearSelection();
                    }
                    item.flagged = !oldState;
                    // Tells the fragment before rebinding, then every row is rebound because
                    // clearSelection may have changed rows besides this one.
                    ReceiptFolderAdapter.this.notifySelectionChanged(-1, item.flagged);
                    ReceiptFolderAdapter.this.notifyDataSetChanged();
                }
            }
        });

        // Restores just this row by passing it as a one-element list to the fragment's bulk
        // restore.
        holder.restoreIconView.setOnClickListener(new ItemClickHandler<ArchivedExpenseRow>(itemResolver) {
            @Override public void onItemClick(View v, ArchivedExpenseRow item) {
                if (!ReceiptFolderAdapter.this.selectionMode && ReceiptFolderAdapter.this.actionListener != null) {
                    ArrayList<ArchivedExpenseRow> items = new ArrayList<ArchivedExpenseRow>();
                    items.add(item);

                    ((ActionCallback)ReceiptFolderAdapter.this.actionListener).fragment.restoreExpenses(items);
                }
            }
        });

        // Passes this row as a one-element list to the fragment, whose confirmRemoveExpenses
        // method receives it.
        holder.removeIconView.setOnClickListener(new ItemClickHandler<ArchivedExpenseRow>(itemResolver) {
            @Override public void onItemClick(View v, ArchivedExpenseRow item) {
                if (!ReceiptFolderAdapter.this.selectionMode && ReceiptFolderAdapter.this.actionListener != null) {
                    ArrayList<ArchivedExpenseRow> items = new ArrayList<ArchivedExpenseRow>();
                    items.add(item);

                    ((ActionCallback)ReceiptFolderAdapter.this.actionListener).fragment.confirmRemoveExpenses(items);
                }
            }
        });

        // A long press switches the expenses screen in or out of selection mode and flags the
        // pressed row when entering it.
        holder.boxView.setOnLongClickListener(new ItemClickHandler<ArchivedExpenseRow>(itemResolver) {
            @Override
            public boolean onItemLongClick(View v, ArchivedExpenseRow item) {
                if (ReceiptFolderAdapter.this.actionListener != null) {
                    ReceiptsArchiveFragment fragment = ((ActionCallback)ReceiptFolderAdapter.this.actionListener).fragment;

                    ExpensesFragment expenseFragment = fragment.getExpensesFragment();
                    if (expenseFragment != null) {
                        // Already in selection mode: a long press leaves it without changing any
                        // row's flag.
                        if (expenseFragment.isSelectionMode()) {
                            fragment.setExpensesSelectionMode(expenseFragment, false);
                        } else {
                            // Flags the pressed row before the mode switch, so it is already
                            // selected when selection starts; the remove and restore flags are
                            // then cleared on the fragment.
                            item.flagged = !false;
                            fragment.setExpensesSelectionMode(expenseFragment, true);
                            fragment.clearRemoveFlags();
                            fragment.clearRestoreFlags();
                        }
                    }
                    // The press is consumed, so no click follows it, even when no expenses
                    // fragment exists.
                    return true;
                }
                return false;
            }
        });

        return holder;
    }

    /**
     * Returns the label for a separator row: the today label, a weekday name for the 7 days before
     * today, or a formatted date for anything older or in the future.
     */
    public String getDateLabel(StorageItem item) {
        // Stays 0 when no archiving date exists, which leads to the date branch below.
        int ago = 0;
        Calendar today = Calendar.getInstance();
        Calendar itemDate = item.getArchivingCalendar();
        if (today != null && itemDate != null) {
            long itemTime = itemDate.getTimeInMillis();
            // Midnight is built from CalendarUtils with hour and minute 0, then seconds and
            // milliseconds are cleared so day counting starts on the exact boundary.
            Calendar midnight = CalendarUtils.createCalendar(Calendar.HOUR_OF_DAY, 0, Calendar.MINUTE, 0);
            midnight.set(Calendar.SECOND, 0);
            midnight.set(Calendar.MILLISECOND, 0);
            // Measures from the next midnight so whole days truncate cleanly: if midnight is
            // today's start, an item archived yesterday at 15:00 lies 33 hours back and gives ago
            // = 1.
            long diff = (midnight.getTimeInMillis() + (24 * 60 * 60 * 1000)) - itemTime;
            ago = (int)(diff / (24 * 60 * 60 * 1000));
        }
        itemDate = item.getArchivingCalendar();
        boolean isToday;
        // Today means the same day of year in the same year, whatever the time of day; a missing
        // archiving date is never today.
        if (today == null || itemDate == null || (today.get(Calendar.DAY_OF_YEAR) != itemDate.get(Calendar.DAY_OF_YEAR)) || 
            (today.get(Calendar.YEAR) != itemDate.get(Calendar.YEAR))) {
            isToday = false;
        } else {
            isToday = true;
        }
        Calendar cal;
        if (isToday) {
            return todayLabel;
        } else if (ago > 0 && ago < 8) {
            // ago is the number of days before today; from 8 days on the date is shown instead of the weekday name
            int firstDayOfWeek = (today.get(Calendar.DAY_OF_WEEK) - 1 - ago) % 7 + 1;
            // Works back from today's weekday by ago days: on a Friday (6) with ago 2, (6 - 1 - 2)
            // % 7 + 1 = 4, which is Wednesday.
            cal = Calendar.getInstance();
            // Only the weekday field is used, so the returned name depends on that field and the
            // default locale.
            cal.set(Calendar.DAY_OF_WEEK, firstDayOfWeek);
            return cal.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault());
        } else {
            // Older and future dates use the default locale's medium date style.
            DateFormat dateFormat = DateFormat.getDateInstance();
            return dateFormat.format(item.getArchivingCalendar().getTime());
        }
    }

    /**
     * File rows are rebound in full, and every view that depends on the row is reset, since a
     * holder may still show a previous row.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Header and footer holders fall through both branches with nothing to bind.
        if (holder instanceof ItemHolder) {
            ArchivedExpenseRow item = getItemAt(position);
            if (item != null) {
                ItemHolder itemHolder = (ItemHolder)holder;

                // Show file actions, depending on selection mode state
              if (this.selectionMode) {
                  // In selection mode the row actions are hidden; each branch sets all three
                  // icons' visibility so none keeps a previous row's state.
                  itemHolder.restoreIconView.setVisibility(View.GONE);
                  itemHolder.removeIconView.setVisibility(View.GONE);
                  // Single-select shows the aquamarine check only on the flagged row.
                  if (this.singleSelectMode) {
                      itemHolder.selectionIconView.setImageResource(R.drawable.ic_check_circle_invert_medium_black_48dp);
                      itemHolder.selectionIconView.setColorFilter(aquamarineColor, PorterDuff.Mode.SRC_IN);

                      if (item.flagged) {
                          itemHolder.selectionIconView.setVisibility(View.VISIBLE);
                      } else {
                          itemHolder.selectionIconView.setVisibility(View.GONE);
                      }
                  } else {
                      // Multi-select shows a check on every row, aquamarine when flagged and light
                      // gray when not.
                      itemHolder.selectionIconView.setVisibility(View.VISIBLE);
                      if (item.flagged) {
                          itemHolder.selectionIconView.setImageResource(R.drawable.ic_check_circle_invert_medium_black_48dp);
                          itemHolder.selectionIconView.setColorFilter(aquamarineColor, PorterDuff.Mode.SRC_IN);
                      } else {
                          itemHolder.selectionIconView.setImageResource(R.drawable.ic_check_circle_invert_medium_black_48dp);
                          itemHolder.selectionIconView.setColorFilter(gray250Color, PorterDuff.Mode.SRC_IN);
                      }
                  }
              } else {
                  // Outside selection mode the check is hidden and each action icon follows its
                  // own adapter flag.
                  itemHolder.selectionIconView.setVisibility(View.GONE);
                  itemHolder.removeIconView.setVisibility(this.showRemoveIcon ? View.VISIBLE : View.GONE);
                  itemHolder.restoreIconView.setVisibility(this.showRestoreIcon ? View.VISIBLE : View.GONE);
              }

                // The info block gets rounded top corners and the time block rounded bottom
                // corners, so together they draw one rounded card.
                itemHolder.infoContainer.setBaseBackgroundColor(gray100Color);
                itemHolder.infoContainer.setCorners(cornerRadius, cornerRadius, 0, 0);
                itemHolder.infoContainer.setRippleEnabled(false);

                itemHolder.timeContainer.setBaseBackgroundColor(whiteColor);
                itemHolder.timeContainer.setCorners(0, 0, cornerRadius, cornerRadius);
                itemHolder.timeContainer.setRippleEnabled(false);

                itemHolder.fileNameView.setText(item.fileName);
                {
                    // Starts from the current time, so if the date text cannot be parsed the row
                    // shows today's date.
                    Calendar c = Calendar.getInstance();
                    try {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                        // A non-empty custom created date takes priority over the stored created
                        // date; both are expected as year-month-day hour:minute:second text.
                        String dateToParse = (item.customCreatedDate != null && !item.customCreatedDate.isEmpty()) ? item.customCreatedDate : item.createdDate;
                        // Any parse failure, a null created date included, is swallowed and leaves
                        // the calendar at now.
                        c.setTime(sdf.parse(dateToParse));
                    } catch (Exception e) {}
                    itemHolder.fileDateView.setText(DateFormat.getDateInstance().format(c.getTime()));
                }
                // A NaN value means no amount: state 1 shows the processing text, any other state
                // shows the empty text; otherwise the value is formatted with the adapter's
                // settings.
                itemHolder.fileValueView.setText(Double.isNaN(item.value) ? (item.state == 1 ? new SpannableString(processingText) : new SpannableString(emptyValueText)) : NumberFormatter.formatNumber(valueFormatter, item.value, true));
                // Shows the archiving time as 24-hour hours and minutes in the default locale.
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
                itemHolder.timeView.setText(sdf.format(item.getArchivingCalendar().getTime()));

                // Cleared and hidden first, so rows without a warranty or without an end date show
                // no notice.
                itemHolder.warrantyInfoView.setText(null);
                itemHolder.warrantyInfoView.setVisibility(View.GONE);

                // Picks one of four notices: expired, ends within 7 days, ends today, or valid
                // until a formatted date.
                if (item.warranty) {
                    Calendar warrantyEndCalendar = item.getWarrantyEndCalendar();
                    if (warrantyEndCalendar != null) {
                        String text = null;
                        Calendar today = Calendar.getInstance();
                        // Past the end moment means expired, even if the end lies earlier on the
                        // same day.
                        if (today.after(warrantyEndCalendar)) {
                            text = new StringBuilder().append("").append(this.warrantyExpiredText).toString();
                        } else {
                            // Moving today forward 7 days tests whether the end falls within the
                            // next week; the shift is undone before days are counted.
                            today.add(Calendar.DAY_OF_YEAR, 7);
                            if (today.after(warrantyEndCalendar)) {
                                today.add(Calendar.DAY_OF_YEAR, -7);
                                {
                                    Date earlierDate = today.getTime();
                                    Date laterDate = warrantyEndCalendar.getTime();
                                    long dayDifference = 0;

                                    {
                                        // Both ends are cut to midnight so only calendar days
                                        // count, not the hours between them.
                                        Calendar earlierCalendar = Calendar.getInstance();
                                        earlierCalendar.setTime(earlierDate);
                                        earlierCalendar.set(Calendar.HOUR_OF_DAY, 0);
                                        earlierCalendar.set(Calendar.MINUTE, 0);
                                        earlierCalendar.set(Calendar.SECOND, 0);
                                        earlierCalendar.set(Calendar.MILLISECOND, 0);
                                        Calendar laterCalendar = Calendar.getInstance();
                                        laterCalendar.setTime(laterDate);
                                        laterCalendar.set(Calendar.HOUR_OF_DAY, 0);
                                        laterCalendar.set(Calendar.MINUTE, 0);
                                        laterCalendar.set(Calendar.SECOND, 0);
                                        laterCalendar.set(Calendar.MILLISECOND, 0);
                                        // An earlier day after the later one gives 0 days.
                                        if (earlierCalendar.after(laterCalendar)) {
                                            dayDifference = 0;
                                        }
                                        else {
                                            // Counts days as a day-of-month difference, borrowing
                                            // a month when it goes negative.
                                            int days = laterCalendar.get(Calendar.DAY_OF_MONTH) - earlierCalendar.get(Calendar.DAY_OF_MONTH);
                                            int months = laterCalendar.get(Calendar.MONTH) - earlierCalendar.get(Calendar.MONTH);
                                            if (days < 0) {
                                                months--;
                                                // Borrowing adds the days left in today's month:
                                                // from January 29 to February 2, days becomes 2 +
                                                // (31 - 29) = 4 and months drops to 0, so one more
                                                // is added below, giving 5.
                                                days = laterCalendar.get(Calendar.DAY_OF_MONTH) + (earlierCalendar.getActualMaximum(Calendar.DAY_OF_MONTH) - earlierCalendar.get(Calendar.DAY_OF_MONTH));
                                            }
                                            // Years fold into the month check, so December 30 to
                                            // January 2 gives 12 - 12 = 0 months and 3 + 1 = 4
                                            // days.
                                            int years = laterCalendar.get(Calendar.YEAR) - earlierCalendar.get(Calendar.YEAR);
                                            // within the same month count both ends of the range
                                            if (years * 12 + months == 0) {
                                                days += 1;
                                            }
                                            dayDifference = days;
                                        }
                                    }
                                    // The switch picks the wording from the category index
                                    // returned by pluralForm for this count after the toZeroBased
                                    // shift: index 1 uses the ends-today text, index 2 the
                                    // two-to-four-days word, any other the other-days word.
                                    int dayLabel = EnumTables.toZeroBased(DimensionUtils.pluralForm((int)dayDifference));
                                    switch (dayLabel) {
                                        case 2:
                                            text = new StringBuilder().append("").append(this.warrantyExpireInText).append(" ").append(dayDifference).append(" ").append(this.twoFourDaysText).toString();
                                            break;
                                        default:
                                            text = new StringBuilder().append("").append(this.warrantyExpireInText).append(" ").append(dayDifference).append(" ").append(this.otherDaysText).toString();
                                            break;
                                        case 1:
                                            text = new StringBuilder().append("").append(this.warrantyExpireTodayText).toString();
                                            break;
                                    }
                                }
                            } else {
                                // Ends more than 7 days from now: shows the end date in the
                                // default medium date style.
                                DateFormat df = DateFormat.getDateInstance();
                                text = new StringBuilder().append("").append(this.warrantyValidToText).append(" ").append(df.format(warrantyEndCalendar.getTime())).toString();
                            }
                        }
                        itemHolder.warrantyInfoView.setText(text);
                        itemHolder.warrantyInfoView.setVisibility(View.VISIBLE);
                    }
                }

                // The icon tint is set on every bind, before the image is chosen.
                itemHolder.fileIconView.setColorFilter(gray500Color, PorterDuff.Mode.SRC_IN);

                // Type 1 rows show the expense icon; all other types show a receipt icon chosen by
                // warranty state.
                boolean isExpense = item.type == 1;
                if (isExpense) {
                    itemHolder.fileIconView.setImageResource(R.drawable.ic_expense_36dp);
                } else {
                    if (item.warranty) {
                        Calendar warrantyEndCalendar = item.getWarrantyEndCalendar();
                        // A warranty without an end date counts as not expired and gets the
                        // valid-warranty icon.
                        boolean warrantyExpired = warrantyEndCalendar != null && Calendar.getInstance().after(warrantyEndCalendar);
                        if (warrantyExpired) {
                            itemHolder.fileIconView.setImageResource(R.drawable.ic_receipt_warranty_expired_36dp);
                        } else {
                            itemHolder.fileIconView.setImageResource(R.drawable.ic_receipt_warranty_36dp);
                        }
                    } else {
                        itemHolder.fileIconView.setImageResource(R.drawable.ic_receipt_no_warranty_36dp);
                    }
                }

                // The archiver block appears only when a name is present; a null or empty name
                // hides it and clears the text.
                if (TextUtils.isEmpty(item.archiver)) {
                    itemHolder.userContainer.setVisibility(View.GONE);
                    itemHolder.userNameView.setText(null);
                } else {
                    itemHolder.userContainer.setVisibility(View.VISIBLE);
                    itemHolder.userNameView.setText(item.archiver);
                    // Tints the user icon with the colour that folderColorFor returns for the
                    // archiver name.
                    ColorUtils.setBackgroundTint(itemHolder.userIconView, ReceiptDetailsFragment.folderColorFor(item.archiver));
                }

            }
        } else if (holder instanceof DateHolder) {
            // Separator rows show only their date label and are set visible each time they are
            // bound.
            ArchivedExpenseRow item = getItemAt(position);
            if (item != null) {
                DateHolder dateHolder = (DateHolder)holder;
                String dateLabel = getDateLabel(item);
                dateHolder.dateView.setText(dateLabel);
                dateHolder.rootView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Finds every row view once per holder; each cast requires the layout to use the matching view
     * class for that id.
     */
    public static class ItemHolder extends RecyclerView.ViewHolder {
        public View rootView;

        public TextView fileNameView;
        public TextView fileDateView;
        public TextView fileValueView;
        public TextView timeView;
        public TextView warrantyInfoView;
        public ImageView fileIconView;
        public ImageView selectionIconView;
        public ImageView restoreIconView;
        public ImageView removeIconView;

        public TextView userNameView;
        public View userIconView;

        public RippleLinearLayout infoContainer;
        public RippleLinearLayout timeContainer;
        public View userContainer;

        public View boxView;

        public ItemHolder(View view) {
            super(view);

            this.rootView = view;

            // The box view receives the tap and long-press handlers, while the root view is the
            // one whose adapter position is resolved.
            this.boxView = view.findViewById(R.id.itemBoxView);

            this.fileNameView = (TextView)view.findViewById(R.id.fileName);
            this.fileDateView = (TextView)view.findViewById(R.id.fileDate);
            TextView dateView = (TextView)view.findViewById(R.id.dateView);
            this.fileValueView = (TextView)view.findViewById(R.id.fileValue);
            this.fileIconView = (ImageView)view.findViewById(R.id.fileIcon);
            this.restoreIconView = (ImageView)view.findViewById(R.id.fileRestoreIcon);
            this.selectionIconView = (ImageView)view.findViewById(R.id.fileSelectionIcon);
            this.removeIconView = (ImageView)view.findViewById(R.id.fileRemoveIconView);
            this.warrantyInfoView = (TextView)view.findViewById(R.id.fileWarrantyInfoView);
            this.timeView = (TextView)view.findViewById(R.id.timeView);
            this.userIconView = view.findViewById(R.id.userIconView);
            this.userNameView = (TextView)view.findViewById(R.id.userNameView);

            // These two ids must be RippleLinearLayout, since binding sets their background,
            // corners and ripple.
            this.infoContainer = (RippleLinearLayout)view.findViewById(R.id.infoContainer);
            this.timeContainer = (RippleLinearLayout)view.findViewById(R.id.timeContainer);
            this.userContainer = view.findViewById(R.id.userContainer);
        }
    }

    /**
     * Holder for separator rows; binding sets only the date text and visibility.
     */
    public static class DateHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public TextView dateView;

        public DateHolder(View view) {
            super(view);
            this.rootView = view;
            this.dateView = (TextView)view.findViewById(R.id.dateView);
        }
    }

    /**
     * Holds only the FrameLayout wrapper around a header view; it needs no binding.
     */
    public static class HeaderHolder extends RecyclerView.ViewHolder {
        public HeaderHolder(FrameLayout view) {
            super(view);
        }
    }

    /**
     * Holds only the FrameLayout wrapper around a footer view; it needs no binding.
     */
    public static class FooterHolder extends RecyclerView.ViewHolder {
        public FooterHolder(FrameLayout view) {
            super(view);
        }
    }

}
