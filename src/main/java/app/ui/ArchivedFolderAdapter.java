/*
 * A RecyclerView adapter for archived receipt folders. getItemViewType and getItemId map each
 * position into the header, folder or footer section. onCreateViewHolder wraps header and footer
 * views in FrameLayouts and wires folder-row clicks through ItemResolver, so each handler looks up
 * its row by its current adapter position. Folder rows bind their selection, restore and remove
 * icons from selectionMode and allowSelectAll, and date rows take their label from formatDate.
 * Selection lives on each row's isSelected flag, and actions reach the archive fragment by casting
 * the listener fields.
 */
package app.ui;

import android.content.Context;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import pl.elnezo.tapon.mobile.MainActivity;
import pl.elnezo.tapon.mobile.R;
import pl.elnezo.tapon.mobile.views.widgets.RippleLinearLayout;

import app.model.Budget;
import app.model.Currency;
import app.model.ArchivedFolderRow;
import app.camera.SdkHolder;
import com.squareup.picasso.RequestCreator;
import app.screens.FoldersFragment;
import app.screens.BudgetCreatorFragment;
import app.screens.CalendarUtils;
import app.screens.ReceiptDetailsFragment;
import app.screens.ReceiptsArchiveFragment;
import app.util.ColorUtils;
import app.util.DimensionUtils;
import app.util.NumberFormatter;

/**
 * Adapter over one flat position range: headers first, then folder rows, then footers. A row
 * flagged isFake is shown as a date separator row. Every other row is shown as a folder card.
 */
public class ArchivedFolderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Maps a row view back to its item at click time. It returns null when the view has no adapter
     * position or the provider has no item there.
     */
    public static class ItemResolver<T> {
        public ItemProvider<T> provider;
        public RecyclerView recyclerView;
        public View itemView;

        public ItemResolver(ItemProvider<T> provider, RecyclerView recyclerView, View itemView) {
            this.provider = provider;
            this.recyclerView = recyclerView;
            this.itemView = itemView;
        }

        public T resolveItem() {
            T item = null;
            int position = recyclerView.getChildAdapterPosition(itemView);
            if (position != RecyclerView.NO_POSITION) {
                item = provider.getItem(position);
            }
            return item;
        }
    }

    /**
     * Subclasses override onItemClick or onItemLongClick, which run only for a resolved item. An
     * unresolved long click returns false, so it is not consumed.
     */
    public static class ItemClickListener<T> implements View.OnClickListener, View.OnLongClickListener {

        public ItemResolver<T> helper;

        public ItemClickListener(ItemResolver<T> helper) {
            this.helper = helper;
        }

        @Override
        public void onClick(View v) {
            T item = helper.resolveItem();
            if (item != null) {
                onItemClick(v, item);
            }
        }

        public void onItemClick(View v, T item) {
        }

        @Override
        public boolean onLongClick(View v) {
            T item = helper.resolveItem();
            if (item != null) {
                return onItemLongClick(v, item);
            }
            return false;
        }

        public boolean onItemLongClick(View v, T item) {
            return false;
        }
    }

    public static class FolderViewHolder extends RecyclerView.ViewHolder {

        public View rootView;
        public View itemBoxView;
        public TextView folderNameText;
        public TextView folderValueText;
        public ImageView folderIcon;
        public ImageView restoreIcon;
        public ImageView selectionIcon;
        public ImageView removeIcon;
        public TextView timeText;

        public View userIconView;
        public TextView userNameText;

        public RippleLinearLayout infoContainer;
        public RippleLinearLayout timeContainer;
        public View userContainer;

        public FolderViewHolder(@NonNull View v) {
            super(v);
            rootView = v;
            itemBoxView = v.findViewById(R.id.itemBoxView);
            folderNameText = (TextView) v.findViewById(R.id.folderName);
            timeText = (TextView) v.findViewById(R.id.dateView);
            folderValueText = (TextView) v.findViewById(R.id.folderValue);
            folderIcon = (ImageView) v.findViewById(R.id.folderIcon);
            restoreIcon = (ImageView) v.findViewById(R.id.folderRestoreIcon);
            selectionIcon = (ImageView) v.findViewById(R.id.folderSelectionIcon);
            removeIcon = (ImageView) v.findViewById(R.id.folderRemoveIconView);
            // This second assignment replaces the dateView lookup above, so timeText refers to
            // timeView.
            timeText = (TextView) v.findViewById(R.id.timeView);

            userIconView = v.findViewById(R.id.userIconView);
            userNameText = (TextView) v.findViewById(R.id.userNameView);

            infoContainer = (RippleLinearLayout) v.findViewById(R.id.infoContainer);
            timeContainer = (RippleLinearLayout) v.findViewById(R.id.timeContainer);
            userContainer = v.findViewById(R.id.userContainer);
        }
    }

    public static class DateViewHolder extends RecyclerView.ViewHolder {

        public View itemView;
        public TextView dateText;

        public DateViewHolder(@NonNull View v) {
            super(v);
            itemView = v;
            dateText = (TextView) v.findViewById(R.id.dateView);
        }
    }

    /**
     * Header and footer holders wrap the FrameLayout that onCreateViewHolder fills with the
     * supplied view.
     */
    public static class HeaderViewHolder extends RecyclerView.ViewHolder {

        public HeaderViewHolder(FrameLayout v) {
            super(v);
        }
    }

    public static class FooterViewHolder extends RecyclerView.ViewHolder {

        public FooterViewHolder(FrameLayout v) {
            super(v);
        }
    }

    /**
     * The click handlers below cast any instance set here to ReceiptsArchiveFragment.ItemCallback
     * to reach its fragment.
     */
    public interface ItemListener {
    }

    /**
     * notifySelectionChanged casts any instance set here to
     * ReceiptsArchiveFragment.SelectionCallback.
     */
    public interface SelectionListener {
    }
    
    public String todayLabel;

    public Context context;
    public ArrayList<ArchivedFolderRow> folders;
    public ItemListener itemListener;
    public SelectionListener selectionListener;

    public int whiteColor;
    public int grayColor100, grayColor250, grayColor400;
    public int selectedColor;

    /**
     * Used when formatting each folder's value for display.
     */
    public Currency formatter;

    public boolean selectionMode;
    /**
     * With allowSelectAll, a tap clears all rows before toggling, so at most one row stays
     * selected, and only that row shows the icon.
     */
    public boolean allowSelectAll;

    /**
     * Holds the current day of the week, from Calendar.SUNDAY = 1 to SATURDAY = 7. formatDate
     * refreshes it from today on each call and counts back from it.
     */
    public int firstDayOfWeek;

    /**
     * 5 dp card corner radius. contentPadding, 32 dp, is used as the requested icon image size.
     */
    public int cornerRadius;
    public int contentPadding;

    /**
     * Read only outside selection mode.
     */
    public boolean showRestoreIcon;
    public boolean showRemoveIcon;

    // Headers and footers.
    public ArrayList<View> headers;
    public ArrayList<View> footers;

    public final int getFolderCount() {
        return folders.size();
    }

    public final int getFooterCount() {
        return footers.size();
    }

    public int getHeaderCount() {
        return headers.size();
    }

    /**
     * The folders list is held, not copied, so changes to it appear after a notify call.
     */
    public ArchivedFolderAdapter(Context context, ArrayList<ArchivedFolderRow> folders, boolean selectionMode, boolean allowSelectAll) {
        this.context = context;
        this.folders = folders;
        this.selectionMode = selectionMode;
        this.allowSelectAll = allowSelectAll;
        this.headers = new ArrayList<>();
        this.footers = new ArrayList<>();

        // The context must also be a MainActivity, because of the cast at the end of this
        // constructor.
        todayLabel = context.getResources().getString(R.string.today);

        selectedColor = ColorUtils.getColor(this.context, R.color.medium_aquamarine);
        whiteColor = ColorUtils.getColor(this.context, R.color.white);
        grayColor100 = ColorUtils.getColor(this.context, R.color.gray_100);
        grayColor250 = ColorUtils.getColor(this.context, R.color.gray_250);
        grayColor400 = ColorUtils.getColor(this.context, R.color.gray_400);

        Calendar calendar = Calendar.getInstance();
        firstDayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);

        cornerRadius = DimensionUtils.dpToPx(5);
        contentPadding = DimensionUtils.dpToPx(32);

        formatter = BudgetCreatorFragment.getBudgetCreatorSettings((MainActivity) this.context);
    }

    @Override
    public long getItemId(int position) {
        long id;
        int folderCount = getFolderCount();
        // Header ids start at Long.MAX_VALUE - 99 and footer ids at Long.MAX_VALUE - 198, so they
        // stay distinct while there are fewer than 99 footers. With 2 headers and 5 folders,
        // position 7 is footer 0, with id Long.MAX_VALUE - 198.
        if (getHeaderCount() > 0 && position >= 0 && position < getHeaderCount()) {
            // Calculate offset for header IDs.
            id = Long.MAX_VALUE - 99 + position;
        } else if (getFooterCount() > 0 && position >= getHeaderCount() + folderCount) {
            // Calculate offset for footer IDs.
            id = Long.MAX_VALUE - 198 + position - (getHeaderCount() + folderCount);
        } else {
            // It is a folder.
            ArchivedFolderRow folder = getFolder(position);
            // A folder slot that does not resolve gets ID 0.
            id = folder != null ? folder.budgetId : 0;
        }
        return id;
    }

    @Override
    public int getItemViewType(int position) {
        // View types are 100 + header index, 200 + footer index, 1 for date rows and 0 for folder
        // rows. For example, with 2 headers and 5 folders, position 8 is footer 1 and gets type
        // 201. Giving each header and footer its own type keeps each one's view in its own holder.
        if (getHeaderCount() > 0 && position < getHeaderCount()) {
            return 100 + position;
        } else if (getFooterCount() > 0 && position >= getHeaderCount() + getFolderCount()) {
            return 200 + position - getHeaderCount() - getFolderCount();
        }
        ArchivedFolderRow budget = getFolder(position);
        if (budget != null && budget.isFake) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FolderViewHolder) {
            Budget budget = getFolder(position);
            if (budget != null) {
                FolderViewHolder viewHolder = (FolderViewHolder) holder;
                // With allowSelectAll, the icon appears only on selected rows, in the selected
                // colour. Without it, the icon is always visible: selected colour when chosen,
                // gray 250 otherwise.
                if (selectionMode) {
                    viewHolder.restoreIcon.setVisibility(View.GONE);
                    viewHolder.removeIcon.setVisibility(View.GONE);
                    if (allowSelectAll) {
                        viewHolder.selectionIcon.setImageResource(R.drawable.ic_check_circle_invert_medium_black_48dp);
                        viewHolder.selectionIcon.setColorFilter(selectedColor, PorterDuff.Mode.SRC_IN);
                        if (budget.isSelected) {
                            viewHolder.selectionIcon.setVisibility(View.VISIBLE);
                        } else {
                            viewHolder.selectionIcon.setVisibility(View.GONE);
                        }
                    } else {
                        viewHolder.selectionIcon.setVisibility(View.VISIBLE);
                        if (budget.isSelected) {
                            viewHolder.selectionIcon.setImageResource(R.drawable.ic_check_circle_invert_medium_black_48dp);
                            viewHolder.selectionIcon.setColorFilter(selectedColor, PorterDuff.Mode.SRC_IN);
                        } else {
                            viewHolder.selectionIcon.setImageResource(R.drawable.ic_check_circle_invert_medium_black_48dp);
                            viewHolder.selectionIcon.setColorFilter(grayColor250, PorterDuff.Mode.SRC_IN);
                        }
                    }
                } else {
                    viewHolder.selectionIcon.setVisibility(View.GONE);
                    viewHolder.removeIcon.setVisibility(showRemoveIcon ? View.VISIBLE : View.GONE);
                    viewHolder.restoreIcon.setVisibility(showRestoreIcon ? View.VISIBLE : View.GONE);
                }

                // Rounding only the top corners of the info part and the bottom corners of the
                // time part makes the two read as one card.
                viewHolder.infoContainer.setBaseBackgroundColor(grayColor100);
                viewHolder.infoContainer.setCorners(cornerRadius, cornerRadius, 0, 0);
                viewHolder.infoContainer.setRippleEnabled(false);

                viewHolder.timeContainer.setBaseBackgroundColor(whiteColor);
                viewHolder.timeContainer.setCorners(0, 0, cornerRadius, cornerRadius);
                viewHolder.timeContainer.setRippleEnabled(false);

                // Business logic.
                SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());

                String time = timeFormat.format(budget.getArchivingCalendar().getTime());
                viewHolder.timeText.setText(time);

                viewHolder.folderNameText.setText(budget.name);
                // A NaN value is shown as 0.
                CharSequence valueText = NumberFormatter.formatNumber(formatter, Double.isNaN(budget.value) ? 0 : budget.value, true);
                viewHolder.folderValueText.setText(valueText);

                viewHolder.folderIcon.setColorFilter(grayColor400, PorterDuff.Mode.SRC_IN);

                String iconUrl = null;
                if (budget.purchaseCategory != null && budget.purchaseCategory.archivedFolderIcon != null) {
                    iconUrl = budget.purchaseCategory.archivedFolderIcon.getShowUrlWithSize(contentPadding, contentPadding);
                }

                // Any pending image load on this recycled ImageView is cancelled first, so an
                // earlier row's icon cannot arrive after this bind.
                SdkHolder.getInstance(context).cancelRequest(viewHolder.folderIcon);
                if (TextUtils.isEmpty(iconUrl)) {
                    // With no icon URL, the default folder drawable is shown; a failed load falls
                    // back to the same drawable.
                    viewHolder.folderIcon.setImageResource(R.drawable.ic_folders_48dp);
                } else {
                    RequestCreator request = SdkHolder.getInstance(context).load(iconUrl);
                    request.fit();
                    request.placeholder(R.drawable.empty_drawable);
                    request.error(R.drawable.ic_folders_48dp);
                    request.into(viewHolder.folderIcon, null);
                }

                // User
                if (TextUtils.isEmpty(budget.archiver)) {
                    // The name is cleared as well, so a recycled holder does not keep the previous
                    // row's archiver.
                    viewHolder.userContainer.setVisibility(View.GONE);
                    viewHolder.userNameText.setText(null);
                } else {
                    viewHolder.userContainer.setVisibility(View.VISIBLE);
                    viewHolder.userNameText.setText(budget.archiver);
                    ColorUtils.setBackgroundTint(viewHolder.userIconView, ReceiptDetailsFragment.folderColorFor(budget.archiver));
                }
            }
        } else if (holder instanceof DateViewHolder) {
            ArchivedFolderRow budget = getFolder(position);
            if (budget != null) {
                DateViewHolder dateHolder = (DateViewHolder) holder;

                String dText = formatDate(budget);
                dateHolder.dateText.setText(dText);

                dateHolder.itemView.setVisibility(View.VISIBLE);
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Footer view types run from 200 up and header types from 100 up, matching
        // getItemViewType. An index outside the list leaves the FrameLayout empty.
        if ((viewType >= 200) && (viewType < 299)) {
            FrameLayout frameLayout = new FrameLayout(parent.getContext());
            frameLayout.setClipToPadding(false);
            frameLayout.setClipChildren(false);
            // The width is the parent's content width at the moment this holder is created.
            int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
            frameLayout.setLayoutParams(new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
            int index = viewType - 200;
            if (index >= 0 && index < footers.size()) {
                View child = footers.get(index);
                // A header or footer view may still sit in an earlier holder's FrameLayout.
                // Emptying that parent first avoids addView's exception for a child that already
                // has a parent.
                if (child.getParent() instanceof ViewGroup) {
                    ((ViewGroup) child.getParent()).removeAllViews();
                }
                frameLayout.addView(child);
            }
            return new FooterViewHolder(frameLayout);
        } else if ((viewType >= 100) && (viewType < 199)) {
            FrameLayout frameLayout = new FrameLayout(parent.getContext());
            frameLayout.setClipToPadding(false);
            frameLayout.setClipChildren(false);
            int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
            frameLayout.setLayoutParams(new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
            int index = viewType - 100;
            if (index >= 0 && index < headers.size()) {
                View child = headers.get(index);
                if (child.getParent() instanceof ViewGroup) {
                    ((ViewGroup) child.getParent()).removeAllViews();
                }
                frameLayout.addView(child);
            }
            return new HeaderViewHolder(frameLayout);
        } else if (viewType == 1) {
            View view = LayoutInflater.from(context).inflate(R.layout.history_date_white_item, parent, false);
            return new DateViewHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.item_archive_receipts_folders, parent, false);
            FolderViewHolder viewHolder = new FolderViewHolder(view);
            // Positions that getFolder does not cover resolve to null, so these listeners ignore
            // them.
            ItemResolver<ArchivedFolderRow> folderResolver = new ItemResolver<>(position -> getFolder(position), (RecyclerView) parent, viewHolder.rootView);
            viewHolder.itemBoxView.setOnClickListener(new ItemClickListener<ArchivedFolderRow>(folderResolver) {
                @Override
                public void onItemClick(View v, ArchivedFolderRow item) {
                    // Taps change selection only in selection mode. With allowSelectAll, the old
                    // state is read before clearing: tapping unselected B while A is selected
                    // clears A and selects B, and tapping selected B leaves nothing selected.
                    if (selectionMode) {
                        boolean selected = item.isSelected;
                        if (allowSelectAll) {
                            clearSelection();
                        }
                        item.isSelected = !selected;
                        notifySelectionChanged(-1, item.isSelected);
                        notifyDataSetChanged();
                    }
                }
            });

            // Restore action
            viewHolder.restoreIcon.setOnClickListener(new ItemClickListener<ArchivedFolderRow>(folderResolver) {
                @Override
                public void onItemClick(View v, ArchivedFolderRow item) {
                    // Outside selection mode, a single row is restored by wrapping it in a
                    // one-item list.
                    if (!selectionMode && itemListener != null) {
                        ArrayList<ArchivedFolderRow> list = new ArrayList<>();
                        list.add(item);
                        ReceiptsArchiveFragment fragment = ((ReceiptsArchiveFragment.ItemCallback) itemListener).fragment;
                        fragment.restoreFolders(list);
                    }
                }
            });

            // Remove action
            viewHolder.removeIcon.setOnClickListener(new ItemClickListener<ArchivedFolderRow>(folderResolver) {
                @Override
                public void onItemClick(View v, ArchivedFolderRow item) {
                    if (!selectionMode && itemListener != null) {
                        ArrayList<ArchivedFolderRow> list = new ArrayList<>();
                        list.add(item);
                        ReceiptsArchiveFragment fragment = ((ReceiptsArchiveFragment.ItemCallback) itemListener).fragment;
                        fragment.confirmRemoveFolders(list);
                    }
                }
            });

            // Long click
            viewHolder.itemBoxView.setOnLongClickListener(new ItemClickListener<ArchivedFolderRow>(folderResolver) {
                @Override
                public boolean onItemLongClick(View v, ArchivedFolderRow item) {
                    // Consumed whenever itemListener is set, even if the fragment has no folders
                    // host. If the host is already in selection mode, this leaves it. Otherwise
                    // the pressed row is preselected, selection mode starts, and the pending
                    // remove and restore flags are cleared.
                    boolean processed = false;
                    if (itemListener != null) {
                        processed = true;
                        ReceiptsArchiveFragment fragment = ((ReceiptsArchiveFragment.ItemCallback) itemListener).fragment;
                        FoldersFragment host = fragment.getFoldersFragment();
                        if (host != null) {
                            if (host.isSelectionMode()) {
                                fragment.setFoldersSelectionMode(host, false);
                            } else {
                                item.isSelected = true;
                                fragment.setFoldersSelectionMode(host, true);
                                fragment.clearRemoveFlags();
                                fragment.clearRestoreFlags();
                            }
                        }
                    }
                    return processed;
                }
            });
            return viewHolder;
        }
    }

    /**
     * Returns "today", a weekday name for up to 7 days back, or a default-locale date otherwise.
     * This includes future dates, where daysBack is 0 or less.
     */
    public String formatDate(ArchivedFolderRow profile) {
        Calendar today = Calendar.getInstance();
        Calendar other = profile.getArchivingCalendar();

        int daysBack = 0;

        if (today != null && other != null) {
            long budgetTime = other.getTimeInMillis();
            Calendar date = CalendarUtils.createCalendar(Calendar.HOUR_OF_DAY, 0, Calendar.MINUTE, 0);
            date.set(Calendar.SECOND, 0);
            date.set(Calendar.MILLISECOND, 0);
            // Adds one day to the calendar from createCalendar, with hour, minute, second and
            // millisecond at 0, giving the end of today. For example, archived yesterday at 15:00
            // is 33 hours before that, so daysBack is 1.
            long todayStart = date.getTimeInMillis() + 86400000L;
            daysBack = (int) ((todayStart - budgetTime) / 86400000L);
        }

        String dText = null;
        Calendar budDate = profile.getArchivingCalendar();
        boolean isToday = today != null && budDate != null && today.get(Calendar.DAY_OF_YEAR) == budDate.get(Calendar.DAY_OF_YEAR) && today.get(Calendar.YEAR) == budDate.get(Calendar.YEAR);
        if (isToday) {
            dText = todayLabel;
        } else if (daysBack > 0 && daysBack < 8) {
            firstDayOfWeek = today.get(Calendar.DAY_OF_WEEK);
            // The weekday is derived by counting back from today's DAY_OF_WEEK. For example, on
            // Wednesday (4) with daysBack 1: 4 - 1 - 1 = 2, then 2 % 7 + 1 = 3, which is Tuesday.
            // The calendar is set to that weekday only to read its display name.
            int daysOffset = firstDayOfWeek - 1 - daysBack;
            int nextDayOfWeek = (daysOffset % 7) + 1;
            Calendar nextDate = Calendar.getInstance();
            nextDate.set(Calendar.DAY_OF_WEEK, nextDayOfWeek);
            dText = nextDate.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault());
        } else {
            dText = DateFormat.getDateInstance().format(profile.getArchivingCalendar().getTime());
        }

        return dText;
    }

    /**
     * Returns null for header and footer positions, which the click resolvers and binders rely on.
     */
    public final ArchivedFolderRow getFolder(int position) {
        ArchivedFolderRow folder = null;
        if (position >= getHeaderCount() && position < getHeaderCount() + getFolderCount()) {
            folder = folders.get(position - getHeaderCount());
        }
        return folder;
    }

    @Override
    public int getItemCount() {
        return getFolderCount() + getFooterCount() + getHeaderCount();
    }

    public final void notifySelectionChanged(int groupPosition, boolean selected) {
        if (selectionListener != null) {
            ReceiptsArchiveFragment fragment = ((ReceiptsArchiveFragment.SelectionCallback) selectionListener).fragment;
            // Every call in this adapter passes -1, so the action bar is always told a selection
            // change happened.
            boolean hasAnySelection = groupPosition == -1;
            fragment.updateActionBar(hasAnySelection, false);
        }
    }

    /**
     * Clears every folder and returns how many were selected before, which is 0 for an empty
     * list.
     */
    public final int clearSelection() {
        int count = 0;
        for (int i = 0; i < folders.size(); i++) {
            if (folders.get(i).isSelected) {
                count++;
            }
            this.folders.get(i).isSelected = false;
        }
        return count;
    }
}
