/*
 * Shows receipt and expense files in a RecyclerView as month groups that can be opened and closed,
 * with optional header views before them and footer views after them. Every position is mapped by
 * walking the groups list. Each group takes one row, plus one row per file while its isOpen flag
 * is set. Item count, view types, ids and item lookups all come from the same groups, headerViews
 * and footerViews state, so the adapter must be notified whenever those change. Selection is kept
 * in each file's isShared flag, which taps and long presses change and which is reported to the
 * fragment behind the listener fields. The nested decoration, layout manager and item animator add
 * spacing, predictive layout, and animated background, corner and arrow changes for the rows this
 * adapter binds.
 */
package pl.elnezo.tapon.mobile.views.adapters;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.RequestCreator;

import androidx.collection.ArrayMap;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import pl.elnezo.tapon.mobile.MainActivity;
import pl.elnezo.tapon.mobile.R;
import pl.elnezo.tapon.mobile.views.widgets.RippleLinearLayout;

import app.screens.BaseLocationFragment;
import app.screens.BudgetCreatorFragment;
import app.screens.ReceiptDetailsFragment;
import app.screens.ReceiptPointsFragment;
import app.screens.ReceiptsFolderDetailsFragment;
import app.screens.ReceiptsFolderDetailsFragment.FolderItemClickListener;
import app.screens.ReceiptsFolderDetailsFragment.FolderSelectionListener;

import app.camera.SdkHolder;

import app.model.DateRecord;
import app.model.StorageFile;
import app.model.Currency;

import app.data.EnumTables;

import app.util.ColorEvaluators;
import app.util.ColorUtils;
import app.util.DimensionUtils;
import app.util.NumberFormatter;

import app.ui.FadeMoveItemAnimator;
import app.ui.ItemProvider;

/**
 * The constructor needs a context that is a MainActivity. Both listener fields, when set, are cast
 * to the folder-details listener classes, so other implementations fail with ClassCastException
 * once they are used.
 */
public class ReceiptsFilesRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    /**
     * Header ids start at Long.MAX_VALUE - 99 and footer ids at Long.MAX_VALUE - 198, each plus
     * its index. With at most 99 of each (indexes 0 to 98), headers reach Long.MAX_VALUE - 1 and
     * footers stop at Long.MAX_VALUE - 100, so the two ranges never overlap.
     */
    private static final long FOOTER_ID_OFFSET = Long.MAX_VALUE - 198;
    private static final long HEADER_ID_OFFSET = Long.MAX_VALUE - 99;

    /**
     * Group and file rows use the small types 0 and 1, while headers and footers use 100 and up or
     * 200 and up. This keeps the four kinds of row apart in onCreateViewHolder.
     */
    private static final int VIEW_TYPE_GROUP = 1;
    private static final int VIEW_TYPE_FILE = 0;

    /**
     * A header's view type is 100 plus its index. onCreateViewHolder accepts 100 to 198 because
     * its upper bound, HEADER_OFFSET + HEADER_MAX, is exclusive.
     */
    private static final int HEADER_OFFSET = 100;
    private static final int HEADER_MAX = 99;

    /**
     * A footer's view type is 200 plus its index, and onCreateViewHolder accepts 200 to 298.
     * Because each header or footer has a type of its own, its holder only ever shows that one
     * view.
     */
    private static final int FOOTER_OFFSET = 200;
    private static final int FOOTER_MAX = 99;

    /**
     * Each view in these lists is placed into a FrameLayout holder when the holder is created. The
     * counts are read from the lists on every call, so adding or removing views needs a matching
     * notify call.
     */
    public ArrayList<View> headerViews;
    public ArrayList<View> footerViews;

    /**
     * The list passed to the constructor is kept as it is. The selection methods write isShared on
     * its files directly, and the row mapping reads each group's isOpen and files on every call.
     */
    public ArrayList<DateRecord> groups;
    public Context context;

    /**
     * When this is set, notifySelectionChanged casts it to FolderSelectionListener and asks its
     * fragment to refresh its title and action buttons.
     */
    public OnSelectionChangedListener selectionListener = null;

    /**
     * In selection mode a tap toggles selection instead of opening the item, and selection icons
     * are shown.
     */
    public boolean selectionMode = false;
    /**
     * With this flag a tap first clears every selection, which makes the list single-select.
     * Selection icons are then drawn only on selected rows.
     */
    public boolean alwaysShowSelection = false;
    /**
     * When this is false, the collect-points button stays hidden on every file row.
     */
    public boolean showCollectPoints = true;
    /**
     * When this is false, the folder category icon is hidden even for files that have a folder.
     */
    public boolean showFolderIcons = true;

    /**
     * Each use casts this to FolderItemClickListener. Group taps are forwarded to its onItemClick,
     * and file taps read its fragment to open detail windows.
     */
    public OnItemClickListener itemClickListener = null;

    /**
     * Colors are resolved once in the constructor, so binding a row does no resource lookups.
     */
    public int dullCyanColor;
    public int gray100Color;
    public int gray400Color;
    public int secondaryTextColor;
    public int gray600Color;
    public int gray800Color;
    public int redColor;
    public int orangeColor;
    public int whiteColor;

    /**
     * Labels are loaded once in the constructor. processingText is also upper-cased there using
     * the default locale.
     */
    public String processingText;
    public String emptyValueText;
    public String collectPointsText;
    public String copyPendingText;
    public String warrantyExpiredText;
    public String warrantyValidToText;
    public String warrantyExpiresInText;
    public String warrantyExpiresTodayText;
    public String otherDaysText;
    public String twoToFourDaysText;

    /**
     * Pixel sizes: folderIconSize is 32dp and is passed to getCategoryName, cornerRadius is 5dp
     * for row corners, and itemSpacing is the left, right and group-top gap used by
     * SpacingItemDecoration.
     */
    public int folderIconSize;
    public int cornerRadius;
    public int itemSpacing;

    /**
     * Used by NumberFormatter for both file values and group totals. It is read once from the
     * budget creator settings.
     */
    public Currency currencyFormat = null;

    /**
     * Holds a FrameLayout that receives its footer view when onCreateViewHolder creates it.
     * onBindViewHolder leaves it untouched.
     */
    public static class FooterViewHolder extends RecyclerView.ViewHolder
    {
        public FooterViewHolder(FrameLayout itemView)
        {
            super(itemView);
        }
    }

    /**
     * Holds a FrameLayout that receives its header view when onCreateViewHolder creates it.
     * Binding never changes it.
     */
    public static class HeaderViewHolder extends RecyclerView.ViewHolder
    {
        public HeaderViewHolder(FrameLayout itemView)
        {
            super(itemView);
        }
    }

    /**
     * This interface declares no methods. notifySelectionChanged only works with instances it can
     * cast to FolderSelectionListener.
     */
    public interface OnSelectionChangedListener
    {
    }

    /**
     * This interface declares no methods. The click handlers cast instances to
     * FolderItemClickListener before calling onItemClick or reading fragment.
     */
    public interface OnItemClickListener
    {
    }

    /**
     * Caches the views of item_receipts_files_group so binding needs no findViewById calls. Its
     * itemView field points to the same view as the base class field.
     */
    public static class GroupViewHolder extends RecyclerView.ViewHolder
    {
        public View itemView;
        public RippleLinearLayout itemBox;
        public TextView nameView;
        public TextView valueView;
        public ImageView selectionIcon;
        public View expandView;

        public GroupViewHolder(View v)
        {
            super(v);
            this.itemView = v;
            itemBox = (RippleLinearLayout) v.findViewById(R.id.itemBoxView);
            nameView = (TextView) v.findViewById(R.id.groupName);
            valueView = (TextView) v.findViewById(R.id.groupValue);
            expandView = v.findViewById(R.id.groupExpandView);
            selectionIcon = (ImageView) v.findViewById(R.id.groupSelectionIcon);
        }
    }

    /**
     * Caches the views of item_receipts_files. The item animator also reads itemBox to capture
     * background and corner state before and after layout.
     */
    public static class FileViewHolder extends RecyclerView.ViewHolder
    {
        public View itemView;
        public RippleLinearLayout itemBox;
        public TextView nameView;
        public TextView dateView;
        public TextView valueView;
        public ImageView fileIconView;
        public ImageView folderIconView;
        public ImageView selectionIcon;
        public ImageView addedByIconView;
        public TextView collectPointsButton;
        public TextView warrantyInfoView;

        public FileViewHolder(View v)
        {
            super(v);
            this.itemView = v;
            itemBox = (RippleLinearLayout) v.findViewById(R.id.itemBoxView);
            nameView = (TextView) v.findViewById(R.id.fileName);
            dateView = (TextView) v.findViewById(R.id.fileDate);
            valueView = (TextView) v.findViewById(R.id.fileValue);
            fileIconView = (ImageView) v.findViewById(R.id.fileIcon);
            folderIconView = (ImageView) v.findViewById(R.id.folderCategoryIcon);
            selectionIcon = (ImageView) v.findViewById(R.id.fileSelectionIcon);
            addedByIconView = (ImageView) v.findViewById(R.id.fileAddedByIconView);
            collectPointsButton = (TextView) v.findViewById(R.id.collectPointsButton);
            warrantyInfoView = (TextView) v.findViewById(R.id.fileWarrantyInfoView);
        }
    }

    /**
     * Reads all colors, strings and sizes once. currencyFormat is fetched through a cast to
     * MainActivity, so passing any other context throws ClassCastException.
     */
    public ReceiptsFilesRecyclerAdapter(Context context, ArrayList<DateRecord> groups, boolean selectionMode, boolean alwaysShowSelection, boolean showCollectPoints, boolean showFolderIcons)
    {
        this.context = context;
        this.groups = groups;
        headerViews = new ArrayList<>();
        footerViews = new ArrayList<>();

        this.selectionMode = selectionMode;
        this.alwaysShowSelection = alwaysShowSelection;
        this.showCollectPoints = showCollectPoints;
        this.showFolderIcons = showFolderIcons;

        dullCyanColor = ColorUtils.getColor(this.context, R.color.dull_cyan);
        gray100Color = ColorUtils.getColor(this.context, R.color.gray_100);
        gray400Color = ColorUtils.getColor(this.context, R.color.gray_400);
        secondaryTextColor = ColorUtils.getColor(this.context, R.color.gray_500);
        gray600Color = ColorUtils.getColor(this.context, R.color.gray_600);
        gray800Color = ColorUtils.getColor(this.context, R.color.gray_800);
        redColor = ColorUtils.getColor(this.context, R.color.red_light);
        orangeColor = ColorUtils.getColor(this.context, R.color.orange);
        whiteColor = ColorUtils.getColor(this.context, R.color.white);

        processingText = context.getString(R.string.window_receipts_folder_details_adapter_file_value_processing);
        emptyValueText = context.getString(R.string.window_receipts_folder_details_adapter_file_value_empty);
        collectPointsText = context.getString(R.string.window_receipts_folder_details_adapter_collect_points);
        copyPendingText = this.context.getString(R.string.window_receipts_folder_details_copy_pending);
        warrantyExpiredText = this.context.getString(R.string.window_receipts_folder_details_adapter_warranty_has_expired);
        warrantyValidToText = this.context.getString(R.string.window_receipts_folder_details_adapter_warranty_valid_to);
        warrantyExpiresInText = this.context.getString(R.string.window_receipts_folder_details_adapter_warranty_expire_in);
        warrantyExpiresTodayText = this.context.getString(R.string.window_receipts_folder_details_adapter_warranty_expire_today);
        twoToFourDaysText = this.context.getString(R.string.two_four_days);
        otherDaysText = this.context.getString(R.string.other_days);

        // Upper-cased with the default locale, so the case rules follow the device language.
        processingText = processingText.toUpperCase(Locale.getDefault());

        cornerRadius = DimensionUtils.dpToPx(5);
        folderIconSize = DimensionUtils.dpToPx(32);
        itemSpacing = this.context.getResources().getDimensionPixelSize(R.dimen.spacing_tiny);

        // The cast ties this adapter to MainActivity. The returned settings decide how every value
        // is formatted.
        currencyFormat = BudgetCreatorFragment.getBudgetCreatorSettings((MainActivity) this.context);
    }

    /**
     * Positions are laid out as headers, then group blocks, then footers. For example, with 2
     * headers, an open group of 3 files, a closed group and an open group of 1 file, positions 0
     * and 1 are headers with types 100 and 101. Positions 2, 6 and 7 are groups (type 1),
     * positions 3 to 5 and 8 are files (type 0), and position 9 and later are footers with types
     * 200 and up.
     */
    @Override
    public int getItemViewType(int position)
    {
        if ( getHeaderCount() > 0 && position < getHeaderCount()) return position + HEADER_OFFSET;
        // The footer type subtracts the header and row counts. In the example above, position 9
        // gives 9 - 2 - 7 + 200 = 200.
        if ( getFooterCount() > 0 && position >= getHeaderCount() + getGroupedRowCount()) { return position - getHeaderCount() - getGroupedRowCount() + FOOTER_OFFSET; }
        // Any row in the middle range that getGroupAtPosition does not resolve is treated as a
        // file row.
        if ( getGroupAtPosition(position) == null ) return VIEW_TYPE_FILE;
        return VIEW_TYPE_GROUP;
    }

    /**
     * Gives the index into footerViews, or -1 when the position is outside the footer range. In
     * the example above, position 10 gives 10 - 2 - 7 = 1. SpacingItemDecoration passes
     * NO_POSITION (-1) here, which always gets -1 back.
     */
    public final int getFooterIndex(int position)
    {
        int rowCount = getGroupedRowCount();
        if ( getFooterCount() > 0 && position >= getHeaderCount() + rowCount && position < getHeaderCount() + rowCount + getFooterCount() )
        {
            return position - getHeaderCount() - rowCount;
        }

        return -1;
    }

    public final int getFooterCount()
    {
        return footerViews.size();
    }

    public int getHeaderCount()
    {
        return headerViews.size();
    }

    /**
     * Ids come from the same layout as getItemViewType. Headers and footers get ids from their
     * fixed ranges near Long.MAX_VALUE, groups use their own id, files use storageId, and 0 is
     * returned when no row matches.
     */
    @Override
    public long getItemId(int position)
    {
        int groupedRowCount = getGroupedRowCount();

        if ( getHeaderCount() > 0 )
        {
            if ( position >= 0 && position < getHeaderCount())
            {
                // For example, header 3 gets Long.MAX_VALUE - 96.
                return HEADER_ID_OFFSET + position;
            }
        }
        if ( getFooterCount() > 0)
        {
            if (position >= getHeaderCount() + groupedRowCount)
            {
                // For example, footer 0 gets Long.MAX_VALUE - 198.
                return FOOTER_ID_OFFSET + (position - (getHeaderCount() + groupedRowCount));
            }
        }

        DateRecord group = getGroupAtPosition(position);
        if (group != null) return group.id;

        StorageFile file = getFileAtPosition(position);
        if ( file != null )
        {
            // Link files count downward from the footer base, so a link and a plain file with the
            // same storageId still get different ids. For example, storageId 5 gives
            // Long.MAX_VALUE - 203 for the link and 5 for the plain file.
            if ( file.isLinkFile )
                return (Long.MAX_VALUE - 198) - file.storageId;
            else
                return file.storageId;
        }

        return 0;
    }

    /**
     * Counts one row per group plus the files of every open group. Headers and footers are not
     * included. In the overview example, 3 groups plus 3 and 1 open files give 7.
     */
    public final int getGroupedRowCount()
    {
        int rows = groups.size();

        for (int i = 0; i < groups.size(); i++)
        {
            DateRecord group = groups.get(i);
            if (group.isOpen)
            {
                rows += group.files.size();
            }
        }

        return rows;
    }

    //return null when position is not group
    public final DateRecord getGroupAtPosition(int position)
    {
        // Returns null outside the group range and for file rows. The loop moves currentIndex over
        // each block of one group row plus its open files. For example, with 2 headers and a first
        // open group of 3 files, the second group is found at position 2 + 3 + 1 = 6.
        if ( position >= getHeaderCount() && position < getHeaderCount() + getGroupedRowCount() )
        {
            int currentIndex = getHeaderCount();
            for (int i = 0; i < groups.size(); i++)
            {
                if (position == currentIndex)
                {
                    return groups.get(i);
                }

                if (groups.get(i).isOpen)
                    currentIndex += groups.get(i).files.size();

                currentIndex++;
            }
        }

        return null;
    }

    /**
     * Returns null for headers, footers and group rows. The loop stops as soon as currentIndex
     * equals the position, which is a group row. Otherwise, a position inside a block maps to file
     * index position - currentIndex - 1. For example, position 4 with the first group starting at
     * 2 gives files.get(1).
     */
    public final StorageFile getFileAtPosition(int position)
    {
        if ( position >= getHeaderCount() && position < getHeaderCount() + getGroupedRowCount() )
        {
            int currentIndex = getHeaderCount();
            for (int i = 0; i < groups.size() && position != currentIndex; i++)
            {
                // Closed groups contribute no file rows, so their files can never be returned.
                int journalRows = groups.get(i).isOpen ? groups.get(i).files.size() : 0;
                if (position >= currentIndex + 1 && position < currentIndex + journalRows + 1) return groups.get(i).files.get(position - currentIndex - 1);

                currentIndex += journalRows + 1;
            }
        }

        return null;
    }

    /**
     * Collects files whose isShared flag is set, walking all groups in order. storageId values
     * already seen are skipped, so a file that appears in several groups is returned once, as its
     * first occurrence.
     */
    public ArrayList<StorageFile> getSelectedFiles()
    {
        HashSet<Long> ids = new HashSet<>();
        ArrayList<StorageFile> selectedFiles = new ArrayList<>();
        for (int i = 0; i < groups.size(); i++)
        {
            ArrayList<StorageFile> files = groups.get(i).files;
            for (int j = 0; j < files.size(); j++)
            {
                if ( files.get(j).isShared && !ids.contains(files.get(j).storageId) )
                {
                    selectedFiles.add(files.get(j));
                    ids.add(files.get(j).storageId);
                }
            }
        }

        return selectedFiles;
    }

    /**
     * Both arguments are ignored. When a listener is set, its fragment is asked to update its
     * action buttons and then its title.
     */
    public final void notifySelectionChanged(int changedCount, boolean isSelected)
    {
        if ( selectionListener != null )
        {
            ((FolderSelectionListener)selectionListener).fragment.updateActionButtons();
            ((FolderSelectionListener)selectionListener).fragment.updateTitle();
        }
    }

    /**
     * Sets isShared on every file in every group that has this storageId. Copies of the same file
     * in other groups therefore stay in step.
     */
    public void setFileSelected(boolean isSelected, long id)
    {
        for (int i = 0; i < groups.size(); i++)
        {
            ArrayList<StorageFile> files = groups.get(i).files;
            for (int j = 0; j < files.size(); j++)
            {
                if ( files.get(j).storageId == id )
                    files.get(j).isShared = isSelected;
            }
        }
    }

    /**
     * First gathers the group's storageIds, then applies the flag to every matching file in all
     * groups. Shared files in other groups change too. An empty group changes nothing.
     */
    public void setGroupSelected(boolean isSelected, DateRecord selectedGroup)
    {
        HashSet<Long> ids = new HashSet<>();
        for (StorageFile file : selectedGroup.files)
        {
            ids.add(file.storageId);
        }

        for (int i = 0; i < groups.size(); i++)
        {
            ArrayList<StorageFile> files = groups.get(i).files;
            for (int j = 0; j < files.size(); j++)
            {
                if (ids.contains(files.get(j).storageId))
                    files.get(j).isShared = isSelected;
            }
        }
    }

    /**
     * Returns how many flags actually changed. A file that appears in two groups is counted once
     * for each occurrence. Callers in this class ignore the count.
     */
    public final int setAllFilesSelected(boolean isSelected)
    {
        int changedCount = 0;
        for (int i = 0; i < groups.size(); i++)
        {
            ArrayList<StorageFile> files = groups.get(i).files;
            for (int j = 0; j < files.size(); j++)
            {
                if (files.get(j).isShared != isSelected)
                    changedCount++;
                files.get(j).isShared = isSelected;
            }
        }

        return changedCount;
    }

    /**
     * Turning the mode off clears every selection and notifies the listener before redrawing, so
     * the fragment never sees stale selection state. Turning it on only redraws, which keeps any
     * selection made just before, such as the one made by a long press.
     */
    public void setSelectionMode(boolean enabled)
    {
        selectionMode = enabled;
        if ( !enabled )
        {
            setAllFilesSelected(false);
            notifySelectionChanged(-1, false);
            notifyDataSetChanged();
        }
        else
        {
            notifyDataSetChanged();
        }
    }

    /**
     * Header and footer types build bare FrameLayouts. Type 1 inflates a group row and anything
     * else inflates a file row. Listeners are attached here once per holder, and each one resolves
     * its item at click time through a ViewItemResolver. That way a recycled holder always acts on
     * the row it currently shows.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        if (viewType >= FOOTER_OFFSET && viewType < FOOTER_OFFSET + FOOTER_MAX )
        {
            FrameLayout frameLayout = new FrameLayout(parent.getContext());
            frameLayout.setClipToPadding(false);
            frameLayout.setClipChildren(false);
            // The host takes the RecyclerView's inner width. The FrameLayout does not clip, so
            // header and footer content can draw past its bounds.
            int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
            frameLayout.setLayoutParams(new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));

            int footerIndex = viewType - FOOTER_OFFSET;
            if ( footerIndex >= 0 && footerIndex < footerViews.size() )
            {
                View child = footerViews.get(footerIndex);
                // A view can have only one parent, and addView throws if it already has one. The
                // view is therefore detached from the holder that hosted it before, for example
                // after the holder was dropped and recreated.
                if ( child.getParent() instanceof ViewGroup )
                {
                    ((ViewGroup)child.getParent()).removeAllViews();
                }

                frameLayout.addView(child);
            }
            return new FooterViewHolder(frameLayout);
        }

        if (viewType >= HEADER_OFFSET && viewType < HEADER_OFFSET + HEADER_MAX )
        {
            FrameLayout frameLayout = new FrameLayout(parent.getContext());
            frameLayout.setClipToPadding(false);
            frameLayout.setClipChildren(false);
            int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
            frameLayout.setLayoutParams(new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));

            int headerIndex = viewType - HEADER_OFFSET;
            if ( headerIndex >= 0 && headerIndex < headerViews.size() )
            {
                View child = headerViews.get(headerIndex);
                if ( child.getParent() instanceof ViewGroup )
                {
                    ((ViewGroup)child.getParent()).removeAllViews();
                }

                frameLayout.addView(child);
            }
            return new HeaderViewHolder(frameLayout);
        }

        // The literal 1 is VIEW_TYPE_GROUP.
        if ( viewType == 1)
        {
            View itemLayoutView = LayoutInflater.from(context).inflate(R.layout.item_receipts_files_group, parent, false);
            GroupViewHolder holder = new GroupViewHolder(itemLayoutView);

            // Resolves the group from the holder's current adapter position when a click happens,
            // and gives null for rows that are no longer in the adapter.
            final ViewItemResolver<DateRecord> itemResolver = new ViewItemResolver<DateRecord>(new ItemProvider()
            {
                @Override
                public Object getItem(int position)
                {
                    return getGroupAtPosition(position);
                }
            }, (RecyclerView)parent, holder.itemView);

            holder.itemBox.setOnClickListener(new ClickHandler<DateRecord>(itemResolver)
            {
                @Override
                public void onItemClick(View v, DateRecord group)
                {
                    if ( selectionMode )
                    {
                        // The group counts as checked when allFilesDone() is true. This is read
                        // before any clearing, so a checked group is unchecked even in
                        // single-select mode.
                        boolean isChecked = group.allFilesDone();

                        // In single-select mode all selections are dropped first, so only this
                        // group's files end up selected.
                        if ( alwaysShowSelection )
                        {
                            setAllFilesSelected(false);
                        }

                        if ( isChecked )
                        {
                            setGroupSelected(false, group);
                            notifySelectionChanged(-1, false);
                        }
                        else
                        {
                            setGroupSelected(true, group);
                            notifySelectionChanged(-1, true);
                        }

                        // Redraws every row, because setGroupSelected can change files in other
                        // groups and the group icons that depend on them.
                        notifyDataSetChanged();
                    }
                    else if (itemClickListener != null)
                    {
                        ((FolderItemClickListener)itemClickListener).onItemClick(v, group);
                    }
                }
            });

            // The expand arrow always forwards to the item listener, even in selection mode, so
            // groups can still be opened and closed while selecting.
            holder.expandView.setOnClickListener(new ClickHandler<DateRecord>(itemResolver)
            {
                @Override
                public void onItemClick(View v, DateRecord group)
                {
                    if (itemClickListener != null)
                        ((FolderItemClickListener)itemClickListener).onItemClick(v, group);
                }
            });

            holder.itemBox.setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View v, MotionEvent e)
                {
                    // On press the box shrinks to 98% over 100 ms, pivoting on its bottom edge. On
                    // release or cancel it grows back to full size over 300 ms with an overshoot.
                    // The earlier animation is cancelled first so the two never fight.
                    if ( e.getAction() == MotionEvent.ACTION_DOWN )
                    {
                        v.setPivotY(v.getHeight());
                        v.animate().cancel();
                        v.animate().scaleX(0.98f).scaleY(0.98f).setInterpolator(null).setDuration(100).start();
                    }
                    else if (e.getAction() == MotionEvent.ACTION_UP || e.getAction() == MotionEvent.ACTION_CANCEL )
                    {
                        v.animate().cancel();
                        v.animate().scaleX(1f).scaleY(1f).setInterpolator(new OvershootInterpolator()).setDuration(300).start();
                    }

                    // Returning false leaves the event to the click listener and the ripple.
                    return false;
                }
            });

            return holder;
        }

        View itemLayoutView = LayoutInflater.from(context).inflate(R.layout.item_receipts_files, parent, false);
        final FileViewHolder holder = new FileViewHolder(itemLayoutView);

        // Resolves the file at click time. It gives null for group, header or footer positions and
        // for rows that are no longer in the adapter.
        final ViewItemResolver<StorageFile> itemResolver = new ViewItemResolver<StorageFile>(new ItemProvider()
        {
            @Override
            public Object getItem(int position)
            {
                return getFileAtPosition(position);
            }
        }, (RecyclerView)parent, holder.itemView);

        holder.itemBox.setOnClickListener(new ClickHandler<StorageFile>(itemResolver)
        {
            @Override
            public void onItemClick(View v, StorageFile file)
            {
                if ( selectionMode )
                {
                    // isShared serves as the selection flag. It is read before clearing so that
                    // tapping the only selected file in single-select mode unselects it.
                    boolean isChecked = file.isShared;

                    if ( alwaysShowSelection )
                    {
                        setAllFilesSelected(false);
                    }

                    if ( isChecked )
                    {
                        setFileSelected(false, file.storageId);
                        notifySelectionChanged(-1, false);
                    }
                    else
                    {
                        setFileSelected(true, file.storageId);
                        notifySelectionChanged(-1, true);
                    }

                    // Redraws every row, since the storageId match may have changed the same file
                    // in several groups.
                    notifyDataSetChanged();
                }
                else if ( itemClickListener != null )
                {
                    // Outside selection mode, a tap opens the receipt details. This assumes the
                    // listener's fragment is a ReceiptsFolderDetailsFragment, and nothing opens
                    // when that fragment has no folder.
                    BaseLocationFragment baseWindow = ((FolderItemClickListener)itemClickListener).fragment;
                    ReceiptsFolderDetailsFragment detailsFragment = (ReceiptsFolderDetailsFragment) baseWindow;
                    if (!(detailsFragment.folder == null))
                    {
                        // The file is given the fragment's folder before it is serialized into the
                        // "file" argument, so the details window gets it. disableFolderLink is set
                        // to true in the same bundle.
                        file.folder = detailsFragment.folder;
                        ReceiptDetailsFragment windowFragment = new ReceiptDetailsFragment();
                        Bundle arguments = new Bundle();
                        arguments.putSerializable("file", file);
                        arguments.putBoolean("disableFolderLink", true);
                        windowFragment.setArguments(arguments);
                        baseWindow.getMainActivity().showWindow(windowFragment, true);
                    }
                }
            }
        });

        // A long press toggles selection mode. When the mode is on, it turns it off and clears
        // everything. When it is off, it selects the pressed file and then turns the mode on, so
        // the redraw done by setSelectionMode already shows that file as checked.
        holder.itemBox.setOnLongClickListener(new ClickHandler<StorageFile>(itemResolver)
        {
            @Override
            public boolean onItemLongClick(View v, StorageFile file)
            {
                if (itemClickListener != null)
                {
                    ReceiptsFolderDetailsFragment detailsFragment = ((FolderItemClickListener)itemClickListener).fragment;
                    if ( detailsFragment.filesAdapter.selectionMode )
                    {
                        //clear selection
                        detailsFragment.setSelectionMode(false);
                    }
                    else
                    {
                        detailsFragment.filesAdapter.setFileSelected(true, file.storageId);
                        //show selection
                        ((FolderItemClickListener)itemClickListener).fragment.setSelectionMode(true);
                    }

                    // Returning true consumes the long press, so the normal click handler does not
                    // run as well.
                    return true;
                }

                // Without an item listener the long press is not consumed.
                return false;
            }
        });

        holder.collectPointsButton.setOnClickListener(new ClickHandler<StorageFile>(itemResolver)
        {
            @Override
            public void onItemClick(View v, StorageFile file)
            {
                // The points window opens only outside selection mode and only for files that have
                // a receipt.
                if ( !selectionMode && itemClickListener != null )
                {
                    BaseLocationFragment baseWindow = ((FolderItemClickListener)itemClickListener).fragment;
                    if ( file.receipt != null )
                    {
                        ReceiptPointsFragment windowFragment = new ReceiptPointsFragment();
                        Bundle arguments = new Bundle();
                        arguments.putSerializable("file", file);
                        windowFragment.setArguments(arguments);
                        baseWindow.getMainActivity().showWindow(windowFragment, true);
                    }
                }
            }
        });

        return holder;
    }

    /**
     * Only file and group holders are bound, because header and footer holders got their views at
     * creation. Every visual property is set on both branches of each condition, so a recycled
     * holder never keeps state from the row it showed before.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        if (holder instanceof FileViewHolder)
        {
            StorageFile file = getFileAtPosition(position);
            if ( file != null )
            {
                FileViewHolder fileHolder = (FileViewHolder) holder;

                //selectable
                if ( selectionMode )
                {
                    // In multi-select mode the icon is always visible: cyan when selected and
                    // gray100 when not. In single-select mode it is always cyan but shown only on
                    // the selected row.
                    if ( !alwaysShowSelection )
                    {
                        fileHolder.selectionIcon.setVisibility(View.VISIBLE);
                        fileHolder.selectionIcon.setColorFilter(file.isShared ? dullCyanColor : gray100Color, PorterDuff.Mode.SRC_IN);
                    }
                    else
                    {
                        fileHolder.selectionIcon.setColorFilter(dullCyanColor, PorterDuff.Mode.SRC_IN);
                        if (file.isShared)
                            fileHolder.selectionIcon.setVisibility(View.VISIBLE);
                        else
                            fileHolder.selectionIcon.setVisibility(View.GONE);
                    }
                }
                else
                {
                    fileHolder.selectionIcon.setVisibility(View.GONE);
                }
                // This is set again further down according to whether the file is archived.
                // Setting it here gives a default before the corner logic runs.
                fileHolder.itemBox.setBaseBackgroundColor(whiteColor);

                // Finds which group's block, meaning its group row plus any open file rows,
                // contains this position. The loop stops at the first match.
                int groupIndex = -1;
                int currentIndex = getHeaderCount();
                for (int i = 0; i < groups.size() && groupIndex == -1; i++)
                {
                    int journalRows = groups.get(i).isOpen ? groups.get(i).files.size() : 0;
                    if (position >= currentIndex && position < currentIndex + 1 + journalRows)
                    {
                        groupIndex = i;
                    }

                    currentIndex += 1 + journalRows;
                }

                boolean lastInGroup = false;
                if ( groupIndex != -1 )
                {
                    // Looks the file up again because the variable was reused. lastInGroup
                    // compares indexOf, which uses equals, against the last index of the group's
                    // files.
                    file = getFileAtPosition(position);
                    if ( file != null )
                        lastInGroup = (groups.get(groupIndex).files.indexOf(file) == groups.get(groupIndex).files.size() - 1);
                }

                // Only the last file of a group gets rounded corners, and only the last two corner
                // arguments. An open group row rounds the first two, so together the group row and
                // its files form one card.
                if ( lastInGroup )
                {
                    fileHolder.itemBox.setCorners(0, 0, (float) cornerRadius, (float) cornerRadius);
                }
                else
                {
                    fileHolder.itemBox.setCorners(0, 0, 0, 0);
                }

                fileHolder.nameView.setText(file.fileName);
                // The creation date is formatted in the default locale's date style.
                fileHolder.dateView.setText(DateFormat.getDateInstance().format(file.getCreatedCalendar().getTime()));
                // A missing value (NaN) shows processingText when state is 1 and emptyValueText
                // otherwise. Any other value is formatted with currencyFormat.
                fileHolder.valueView.setText(Double.isNaN(file.value) ? (file.state == 1 ? new SpannableString(processingText) : new SpannableString(emptyValueText)) : NumberFormatter.formatNumber(currencyFormat, file.value, true));
                fileHolder.valueView.setTextColor(Double.isNaN(file.value) ? secondaryTextColor : gray800Color);
                // The warranty line is cleared and hidden on every bind. It is shown again only
                // when the file has a warranty with a known end date.
                fileHolder.warrantyInfoView.setText(null);
                fileHolder.warrantyInfoView.setVisibility(View.GONE);

                //draw warranty info
                if ( file.isWarranty )
                {
                    // Three outcomes are possible. After the end date, the line shows the expired
                    // text in gray600. Within the next 7 days, it shows a day count in red. Later
                    // than that, it shows the valid-to date in orange.
                    Calendar warrantyEndCalendar = file.getWarrantyEndCalendar();
                    if ( warrantyEndCalendar != null )
                    {
                        String warrantyMessage = "";
                        int color = redColor;

                        Calendar now = Calendar.getInstance();
                        if ( now.after(warrantyEndCalendar) )
                        {
                            warrantyMessage = new StringBuilder().append(warrantyMessage).append(warrantyExpiredText).toString();
                            color = gray600Color;
                        }
                        else
                        {
                            // Moves now forward a week to test whether the end date falls within
                            // the next 7 days.
                            now.add(Calendar.DAY_OF_YEAR, 7);
                            if ( now.after(warrantyEndCalendar) )
                            {
                                // Moves back the week just added, so the day count starts from the
                                // current moment.
                                now.add(Calendar.DAY_OF_YEAR, -7);
                                Date warrantyStart = now.getTime();
                                Date warrantyEnd = warrantyEndCalendar.getTime();

                                int days = -1;
                                int months = -1;
                                Calendar calendarStart = Calendar.getInstance();
                                calendarStart.setTime(warrantyStart);
                                // Both calendars are cut to midnight, so the count depends only on
                                // calendar dates and not on the time of day.
                                calendarStart.set(Calendar.HOUR_OF_DAY, 0);
                                calendarStart.set(Calendar.MINUTE, 0);
                                calendarStart.set(Calendar.SECOND, 0);
                                calendarStart.set(Calendar.MILLISECOND, 0);
                                Calendar calendarEnd = Calendar.getInstance();
                                calendarEnd.setTime(warrantyEnd);
                                calendarEnd.set(Calendar.HOUR_OF_DAY, 0);
                                calendarEnd.set(Calendar.MINUTE, 0);
                                calendarEnd.set(Calendar.SECOND, 0);
                                calendarEnd.set(Calendar.MILLISECOND, 0);

                                // This branch covers a start after the end and gives a count of 0.
                                if (calendarStart.after(calendarEnd))
                                {
                                    days = 0;
                                    months = 0;
                                }
                                else
                                {
                                    // The difference is first taken field by field, as
                                    // day-of-month and month deltas.
                                    days = calendarEnd.get(Calendar.DAY_OF_MONTH) - calendarStart.get(Calendar.DAY_OF_MONTH);
                                    months = calendarEnd.get(Calendar.MONTH) - calendarStart.get(Calendar.MONTH);

                                    // A negative day delta borrows a month: the days left in the
                                    // start month plus the end's day of month. For example, from
                                    // March 28 to April 2, the delta is 2 - 28 = -26, the month
                                    // delta goes from 1 to 0, and days become 31 - 28 + 2 = 5.
                                    if ( days < 0 )
                                    {
                                        months--;
                                        int daysInMonth = calendarStart.getActualMaximum(Calendar.DAY_OF_MONTH);
                                        days = daysInMonth - calendarStart.get(Calendar.DAY_OF_MONTH) + calendarEnd.get(Calendar.DAY_OF_MONTH);
                                    }

                                    // Whole years are added as 12 months each, which handles a
                                    // span across the end of a year.
                                    months = months + (calendarEnd.get(Calendar.YEAR) - calendarStart.get(Calendar.YEAR)) * 12;
                                    // When the end falls in the same month span, the count
                                    // includes today. Continuing the example, 5 becomes 6, and a
                                    // warranty ending today gives 1 instead of 0.
                                    if (months == 0)
                                        days++;
                                }

                                // The plural form of days picks the text. Index 1 shows the
                                // expires-today text, index 2 shows the count followed by
                                // twoToFourDaysText, and any other index shows the count followed
                                // by otherDaysText.
                                int formatPos = EnumTables.toZeroBased(DimensionUtils.pluralForm(days));
                                warrantyMessage = new StringBuilder().append(warrantyMessage)
                                        .append((formatPos != 1 ? (formatPos != 2 ? warrantyExpiresInText + " " + days + " " + otherDaysText : warrantyExpiresInText + " " + days + " " + twoToFourDaysText) : warrantyExpiresTodayText)).toString();
                                color = redColor;
                            }
                            else
                            {
                                // Uses the default locale's date style, the same as the date
                                // column.
                                java.text.DateFormat format = DateFormat.getDateInstance();
                                warrantyMessage = new StringBuilder().append(warrantyMessage).append(warrantyValidToText).append(" ").append(format.format(warrantyEndCalendar.getTime())).toString();
                                color = orangeColor;
                            }
                        }

                        // Color and text are set at this point, but an archived file changes the
                        // color to gray400 further down.
                        fileHolder.warrantyInfoView.setTextColor(color);
                        fileHolder.warrantyInfoView.setText(warrantyMessage);
                        fileHolder.warrantyInfoView.setVisibility(View.VISIBLE);
                    }
                }

                // Cancels any image request still aimed at this recycled icon view, so an image
                // loading for the row shown here before cannot arrive late.
                SdkHolder.getInstance(context).cancelRequest(fileHolder.folderIconView);

                // Archived rows get a gray100 background, a disabled item view, a gray file icon
                // and gray400 text, including the warranty line. Non-archived rows get every one
                // of these back.
                if ( file.isArchived )
                {
                    fileHolder.itemBox.setBaseBackgroundColor(gray100Color);
                    fileHolder.itemView.setEnabled(false);
                    fileHolder.fileIconView.setColorFilter(secondaryTextColor, PorterDuff.Mode.SRC_IN);
                    fileHolder.nameView.setTextColor(gray400Color);
                    fileHolder.dateView.setTextColor(gray400Color);
                    fileHolder.valueView.setTextColor(gray400Color);
                    fileHolder.warrantyInfoView.setTextColor(gray400Color);
                }
                else
                {
                    fileHolder.itemBox.setBaseBackgroundColor(whiteColor);
                    fileHolder.itemView.setEnabled(true);
                    fileHolder.fileIconView.setColorFilter(null); //remove icon color filter
                    fileHolder.nameView.setTextColor(gray600Color);
                    fileHolder.dateView.setTextColor(gray400Color);
                    fileHolder.valueView.setTextColor(Double.isNaN(file.value) ? secondaryTextColor : gray800Color);
                    // A visible warranty line keeps the color chosen above. The orange here is
                    // only applied to the hidden view.
                    if ( fileHolder.warrantyInfoView.getVisibility() != View.VISIBLE )
                        fileHolder.warrantyInfoView.setTextColor(orangeColor);
                }

                //show icon of folder the file belongs to
                if ( showFolderIcons && file.folder != null )
                {
                    fileHolder.folderIconView.setVisibility(View.VISIBLE);

                    // An empty category value shows the bundled folder icon. Otherwise the image
                    // is loaded, fitted to the view, with an empty placeholder and the same folder
                    // icon on error.
                    String categoryUrl = file.folder.getCategoryName(folderIconSize);
                    if ( TextUtils.isEmpty(categoryUrl) )
                    {
                        fileHolder.folderIconView.setImageResource(R.drawable.ic_folders_cyan_48dp);
                    }
                    else
                    {
                        RequestCreator imageRequest = SdkHolder.getInstance(context).load(categoryUrl);
                        imageRequest.fit();
                        imageRequest.placeholder(R.drawable.empty_drawable);
                        imageRequest.error(R.drawable.ic_folders_cyan_48dp);
                        imageRequest.into(fileHolder.folderIconView, null);
                    }
                }
                else
                {
                    fileHolder.folderIconView.setVisibility(View.GONE);
                }

                //person icon
                if ( file.hasNoOwner() || TextUtils.isEmpty(file.ownerName) )
                {
                    // Files without an owner, or with an empty owner name, hide the person icon
                    // and clear its tint and filter so no old color is left.
                    ColorUtils.setBackgroundTint(fileHolder.addedByIconView, Color.TRANSPARENT);
                    fileHolder.addedByIconView.setColorFilter(null);
                    fileHolder.addedByIconView.setVisibility(View.GONE);
                }
                else
                {
                    fileHolder.addedByIconView.setVisibility(View.VISIBLE);

                    // Archived files get a gray 32dp person icon with no tint. Other files get a
                    // white 24dp icon on a background color taken from the owner's name, so each
                    // owner keeps one color.
                    if ( file.isArchived )
                    {
                        ColorUtils.setBackgroundTint(fileHolder.addedByIconView, Color.TRANSPARENT);
                        fileHolder.addedByIconView.setColorFilter(secondaryTextColor, PorterDuff.Mode.SRC_IN);
                        fileHolder.addedByIconView.setImageResource(R.drawable.ic_person_32dp);
                    }
                    else
                    {
                        int color = ReceiptDetailsFragment.folderColorFor(file.ownerName);
                        ColorUtils.setBackgroundTint(fileHolder.addedByIconView, color);
                        fileHolder.addedByIconView.setColorFilter(whiteColor, PorterDuff.Mode.SRC_IN);
                        fileHolder.addedByIconView.setImageResource(R.drawable.ic_person_24dp);
                    }
                }

                //file type icon
                if ( !file.hasNoPreview() )
                {
                    // Files with a preview get a receipt icon chosen by warranty state. Files
                    // without one get the expense icon.
                    if ( file.isWarranty )
                    {
                        fileHolder.fileIconView.setImageResource(file.isWarrantyExpired() ? R.drawable.ic_receipt_warranty_expired_36dp : R.drawable.ic_receipt_warranty_36dp);
                    }
                    else
                    {
                        fileHolder.fileIconView.setImageResource(R.drawable.ic_receipt_no_warranty_36dp);
                    }
                }
                else
                {
                    fileHolder.fileIconView.setImageResource(R.drawable.ic_expense_36dp);
                }

                //collect points button
                if ( showCollectPoints && file.receipt != null && file.hasNoOwner() )
                {
                    // This branch is reached only for files that have a receipt and no owner.
                    // Earning points takes priority over the pending-copy state.
                    boolean canCollectPoints = false;

                    if ( file.receipt != null )
                        canCollectPoints = file.receipt.isPossibleToEarnPoints;

                    // Shows an enabled, all-caps, cyan button whose tap opens the points window.
                    if ( canCollectPoints )
                    {
                        fileHolder.collectPointsButton.setVisibility(View.VISIBLE);
                        fileHolder.collectPointsButton.setEnabled(true);
                        fileHolder.collectPointsButton.setText(collectPointsText);
                        fileHolder.collectPointsButton.setTextColor(dullCyanColor);
                        fileHolder.collectPointsButton.setAllCaps(true);
                    }
                    else
                    {
                        boolean hasPendingPointsCopy = false;

                        if ( file.receipt != null )
                            hasPendingPointsCopy = file.receipt.isInQuarantine;

                        // A file in quarantine shows a disabled gray label with normal casing.
                        if ( hasPendingPointsCopy )
                        {
                            fileHolder.collectPointsButton.setVisibility(View.VISIBLE);
                            fileHolder.collectPointsButton.setEnabled(false);
                            fileHolder.collectPointsButton.setText(copyPendingText);
                            fileHolder.collectPointsButton.setTextColor(gray600Color);
                            fileHolder.collectPointsButton.setAllCaps(false);
                        }
                        else
                        {
                            // In the remaining cases the button is emptied, disabled and removed
                            // from layout.
                            fileHolder.collectPointsButton.setEnabled(false);
                            fileHolder.collectPointsButton.setText(null);
                            fileHolder.collectPointsButton.setVisibility(View.GONE);
                        }
                    }
                }
                else
                {
                    fileHolder.collectPointsButton.setEnabled(false);
                    fileHolder.collectPointsButton.setText(null);
                    fileHolder.collectPointsButton.setVisibility(View.GONE);
                }
            }
        }
        else if ( holder instanceof GroupViewHolder)
        {
            // Group rows show a selection state, an enabled state, a month or name title, a total,
            // and corner and arrow state that depends on isOpen.
            DateRecord group = getGroupAtPosition(position);
            if ( group != null )
            {
                GroupViewHolder groupHolder = (GroupViewHolder) holder;

                //selectable
                if ( selectionMode )
                {
                    // The icon follows allFilesDone(). It is always visible in multi-select mode
                    // and visible only when checked in single-select mode.
                    if ( !alwaysShowSelection )
                    {
                        groupHolder.selectionIcon.setVisibility(View.VISIBLE);
                        groupHolder.selectionIcon.setColorFilter(group.allFilesDone() ? dullCyanColor : gray100Color, PorterDuff.Mode.SRC_IN);
                    }
                    else
                    {
                        groupHolder.selectionIcon.setColorFilter(dullCyanColor, PorterDuff.Mode.SRC_IN);
                        if (group.allFilesDone())
                            groupHolder.selectionIcon.setVisibility(View.VISIBLE);
                        else
                            groupHolder.selectionIcon.setVisibility(View.GONE);
                    }
                }
                else
                {
                    groupHolder.selectionIcon.setVisibility(View.GONE);
                }

                // A disabled group can still be tapped in selection mode. Its arrow becomes
                // INVISIBLE rather than GONE, so the row layout keeps its width.
                groupHolder.itemBox.setEnabled(group.isEnabled || selectionMode);
                groupHolder.expandView.setVisibility(group.isEnabled ? View.VISIBLE : View.INVISIBLE);

                String dateText = "";
                if ( !TextUtils.isEmpty(group.date) )
                {
                    // "LLLL yyyy" gives the stand-alone month name and the year. Because some
                    // locales write that month name in lower case, the first letter is upper-cased
                    // with the default locale. A group without a date falls back to its name, or
                    // to an empty title.
                    SimpleDateFormat groupDateFormat = new SimpleDateFormat("LLLL yyyy", Locale.getDefault());
                    dateText = groupDateFormat.format(group.getCalendar().getTime());
                    if (dateText.length() > 1)
                        dateText = dateText.substring(0, 1).toUpperCase() + dateText.substring(1);
                }
                else if ( !TextUtils.isEmpty(group.name) )
                {
                    dateText = group.name;
                }

                groupHolder.nameView.setText(dateText);
                // A NaN total hides the value view and leaves a formatted zero in it.
                if ( Double.isNaN(group.value) )
                {
                    groupHolder.valueView.setVisibility(View.GONE);
                    groupHolder.valueView.setText(NumberFormatter.formatNumber(currencyFormat, 0, true));
                }
                else
                {
                    groupHolder.valueView.setVisibility(View.VISIBLE);
                    groupHolder.valueView.setText(NumberFormatter.formatNumber(currencyFormat, group.value, true));
                }

                groupHolder.itemBox.setBaseBackgroundColor(whiteColor);
                // An open group with files rounds only its first two corners and turns the arrow
                // by 180 degrees. Any other group is fully rounded with no rotation. The item
                // animator captures these two states and animates between them.
                if ( group.isOpen && !group.files.isEmpty() )
                {
                    groupHolder.itemBox.setCorners((float)cornerRadius, (float)cornerRadius, 0, 0);
                    groupHolder.expandView.setRotation(180);
                }
                else
                {
                    groupHolder.itemBox.setCorners((float)cornerRadius, (float)cornerRadius, (float)cornerRadius, (float)cornerRadius);
                    groupHolder.expandView.setRotation(0);
                }
            }
        }
    }

    /**
     * Kept in step with the position layout: headers, then group rows with open file rows, then
     * footers.
     */
    @Override
    public int getItemCount()
    {
        return getGroupedRowCount() + getHeaderCount() + getFooterCount();
    }

    /**
     * Adds itemSpacing on the left and right of group and file rows, and above group rows only.
     * File rows get no top gap, so they sit directly against the group row above them. Headers and
     * footers get no offsets.
     */
    public static class SpacingItemDecoration extends RecyclerView.ItemDecoration
    {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
        {
            // The position is read again for each side. Views without a position, such as rows
            // being removed, still get side spacing.
            int closePos = parent.getChildAdapterPosition(view);

            int left = 0;

            if ( parent.getAdapter() instanceof ReceiptsFilesRecyclerAdapter )
            {
                ReceiptsFilesRecyclerAdapter adapter = (ReceiptsFilesRecyclerAdapter) parent.getAdapter();
                int headerIndex = -1;
                if ( closePos != RecyclerView.NO_POSITION && adapter.getHeaderCount() > 0 && closePos >= 0 && closePos < adapter.getHeaderCount() )
                {
                    headerIndex = closePos;
                }

                int footerIndex = adapter.getFooterIndex(closePos);

                // Side spacing applies to views without a position and to any row that is neither
                // a header nor a footer.
                if ( (closePos == RecyclerView.NO_POSITION) || ( headerIndex == -1 && footerIndex == -1) )
                    left = adapter.itemSpacing;
            }

            closePos = parent.getChildAdapterPosition(view);

            int top = 0;

            // Top spacing needs a valid position, and only group rows receive it.
            if ( closePos != RecyclerView.NO_POSITION && parent.getAdapter() instanceof ReceiptsFilesRecyclerAdapter )
            {
                ReceiptsFilesRecyclerAdapter adapter = (ReceiptsFilesRecyclerAdapter) parent.getAdapter();
                if ( adapter.getHeaderCount() > 0 && closePos < adapter.getHeaderCount() )
                {
                    //no top spacing for headers
                }
                else if ( adapter.getFooterCount() > 0 && closePos >= adapter.getHeaderCount() + adapter.getGroupedRowCount() )
                {
                    //no need to draw top spacing for footer
                }
                else if (adapter.getGroupAtPosition(closePos) != null)
                {
                    top = adapter.itemSpacing;
                }
            }

            closePos = parent.getChildAdapterPosition(view);

            int right = 0;

            if ( parent.getAdapter() instanceof ReceiptsFilesRecyclerAdapter)
            {
                ReceiptsFilesRecyclerAdapter adapter = (ReceiptsFilesRecyclerAdapter) parent.getAdapter();
                int headerIndex = -1;
                if ( closePos != RecyclerView.NO_POSITION && adapter.getHeaderCount() > 0 && closePos >= 0 && closePos < adapter.getHeaderCount() )
                {
                    headerIndex = closePos;
                }

                int footerIndex = adapter.getFooterIndex(closePos);

                if ( (closePos == RecyclerView.NO_POSITION) || (headerIndex == -1 && footerIndex == -1) )
                    right = adapter.itemSpacing;
            }

            // No row gets a bottom offset, so every vertical gap comes from the top offset of the
            // next group.
            int bottom = 0;
            outRect.set(left, top, right, bottom);
        }
    }

    //used for record pre layout/post layout info in old view holder
    public static class AnimationInfo extends RecyclerView.ItemAnimator.ItemHolderInfo
    {
        /**
         * Stores the base background color, corner radii and arrow rotation next to the bounds
         * from the base class, so animateChange can compare the state before and after layout.
         */
        public int backgroundColor;
        public float rotation;
        public RectF corners = new RectF();
    }

    /**
     * A vertical, non-reversed list manager that reports support for predictive animations.
     */
    public static class PredictiveLinearLayoutManager extends LinearLayoutManager
    {
        public PredictiveLinearLayoutManager(Context context)
        {
            super(context, LinearLayoutManager.VERTICAL, false);
        }

        /**
         * Returning true makes RecyclerView run a pre-layout pass. The item animator can then see
         * rows that appear or disappear, such as the files of a group being opened.
         */
        @Override
        public boolean supportsPredictiveItemAnimations()
        {
            return true;
        }
    }

    /**
     * Adds a staggered scale-in for added rows and animated background, corner and arrow changes
     * for rows that stay put. The fade and move behavior comes from FadeMoveItemAnimator.
     */
    public static class FadeScaleItemAnimator extends FadeMoveItemAnimator
    {
        /**
         * Shared by every instance. They only compute timing, so they hold no per-view state.
         */
        public static final OvershootInterpolator overshootInterpolator = new OvershootInterpolator(0.9f);
        public static final AccelerateDecelerateInterpolator accelerateInterpolator = new AccelerateDecelerateInterpolator();

        /**
         * Maps each holder to its running change AnimatorSet, so endAnimation can cancel it.
         * Entries are removed when the set ends.
         */
        public ArrayMap<RecyclerView.ViewHolder, Animator> activeAnimators = new ArrayMap<>();

        /**
         * Interpolates each edge linearly. Halfway from a radius of 0 to 15, for example, an edge
         * is 7.5. The same RectF instance is returned on every call, so the value must be copied
         * before it is kept.
         */
        public static final TypeEvaluator rectEvaluator = new TypeEvaluator()
        {
            private RectF result = new RectF();
            @Override
            public Object evaluate(float fraction, Object startValue, Object endValue)
            {
                RectF startRect = (RectF) startValue;
                RectF endRect = (RectF) endValue;

                result.set(interpolate(startRect.left, endRect.left, fraction),
                        interpolate(startRect.top, endRect.top, fraction),
                        interpolate(startRect.right, endRect.right, fraction),
                        interpolate(startRect.bottom, endRect.bottom, fraction));
                return result;
            }

            private float interpolate(float from, float to, float fraction)
            {
                return from + fraction * (to - from);
            }
        };

        //values of a running change animation between pre and post layout state
        public static class AnimationChange
        {
            /**
             * Start and end values for one change animation, built by buildChangeData and used by
             * createAnimators.
             */
            public RecyclerView.ViewHolder holder;
            public int fromColor;
            public int  toColor;
            public RectF fromCorners;
            public RectF  toCorners;
            public float fromRotation;
            public float toRotation;
        }

        /**
         * Starts an added row at 80% scale and zero alpha, pivoting on its top edge. The scale-up
         * is delayed by a quarter of the add duration for each position between this row and
         * savedPosition. For example, with a 120 ms add duration, a row 3 positions away waits 3 *
         * 120 / 4 = 90 ms.
         */
        @Override
        public void prepareAddAnimation(RecyclerView.ViewHolder holder, int savedPosition)
        {
            View itemView = holder.itemView;
            ViewPropertyAnimator animator = itemView.animate();
            animator.setInterpolator(overshootInterpolator);
            itemView.setScaleX(0.8f);
            itemView.setScaleY(0.8f);
            itemView.setAlpha(0);
            itemView.setPivotY(0);
            long delay = Math.abs((holder.getAdapterPosition() - savedPosition) * getAddDuration() / 4);
            animator.scaleX(1).scaleY(1).setStartDelay(delay);
        }

        /**
         * Resets the pivot to the top, switches to the accelerate-decelerate interpolator with no
         * delay, and targets 80% scale on the view's single animator.
         */
        @Override
        public void onAddStarting(RecyclerView.ViewHolder holder)
        {
            View itemView = holder.itemView;
            ViewPropertyAnimator animator = itemView.animate();
            itemView.setPivotY(0);
            animator.setInterpolator(accelerateInterpolator);
            animator.scaleX(0.8f).scaleY(0.8f).setStartDelay(0);
        }

        /**
         * Restores full scale and a mid-height pivot, so a row caught mid-press or mid-add starts
         * its change at its normal size.
         */
        @Override
        public void onChangeStarting(RecyclerView.ViewHolder holder)
        {
            View itemView = holder.itemView;
            itemView.setScaleX(1);
            itemView.setScaleY(1);
            int height = itemView.getHeight()/2;
            itemView.setPivotY(height);
        }

        /**
         * Each view has only one ViewPropertyAnimator, so the start delay left over from the add
         * stagger is cleared here before the row moves.
         */
        @Override
        public void onMoveStarting(RecyclerView.ViewHolder holder)
        {
            ViewPropertyAnimator animator = holder.itemView.animate();
            animator.setInterpolator(overshootInterpolator).setStartDelay(0);
        }

        /**
         * Restores a mid-height pivot and full scale before the removal runs.
         */
        @Override
        public void onRemoveStarting(RecyclerView.ViewHolder holder)
        {
            View itemView = holder.itemView;
            int height = itemView.getHeight()/2;
            itemView.setPivotY(height);
            itemView.setScaleX(1);
            itemView.setScaleY(1);
        }

        /**
         * Cancelling an AnimatorSet fires its end listener, which removes the entry from
         * activeAnimators. Walking the map from the end keeps the remaining indexes valid while
         * that happens.
         */
        @Override
        public void endAnimation(RecyclerView.ViewHolder holder)
        {
            if (!activeAnimators.isEmpty())
            {
                for (int i = activeAnimators.size() - 1; i >= 0; --i)
                {
                    if (holder == activeAnimators.keyAt(i))
                    activeAnimators.valueAt(i).cancel();
                }
            }

            super.endAnimation(holder);
        }

        /**
         * Cancels every change set and then clears whatever entries are left before the base class
         * ends its own animations.
         */
        @Override
        public void endAnimations()
        {
            if ( !activeAnimators.isEmpty() )
            {
                for (int i = activeAnimators.size() - 1; i >= 0; i--)
                {
                    activeAnimators.valueAt(i).cancel();
                }

                // This clears entries whose end listener has not removed them.
                activeAnimators.clear();
            }

            super.endAnimations();
        }

        /**
         * File holders get their color and corners captured, and group holders also get their
         * arrow rotation. The casts to AnimationInfo depend on obtainHolderInfo supplying the info
         * objects. Header and footer holders keep the plain base info.
         */
        @Override
        public ItemHolderInfo recordPreLayoutInformation(RecyclerView.State state, RecyclerView.ViewHolder viewHolder, int changeFlags, List<Object> payloads)
        {
            if ( viewHolder instanceof FileViewHolder )
            {
                AnimationInfo info = (AnimationInfo) super.recordPreLayoutInformation(state, viewHolder, changeFlags, payloads);
                FileViewHolder holder = (FileViewHolder) viewHolder;
                info.backgroundColor = holder.itemBox.getBaseBackgroundColor();
                info.corners.set(holder.itemBox.getRoundCorners());
                return info;
            }
            else
            {
                boolean groupHolder = viewHolder instanceof GroupViewHolder;
                ItemHolderInfo result = super.recordPreLayoutInformation(state, viewHolder, changeFlags, payloads);
                if ( groupHolder )
                {
                    result = fillGroupInfo((GroupViewHolder) viewHolder, (AnimationInfo)result);
                }

                return result;
            }
        }

        /**
         * Captures the same fields as recordPreLayoutInformation, after layout, so animateChange
         * can compare the two states.
         */
        @Override
        public ItemHolderInfo recordPostLayoutInformation(RecyclerView.State state, RecyclerView.ViewHolder viewHolder)
        {
            if ( viewHolder instanceof FileViewHolder )
            {
                AnimationInfo info = (AnimationInfo) super.recordPostLayoutInformation(state, viewHolder);
                FileViewHolder holder = (FileViewHolder) viewHolder;
                info.backgroundColor = holder.itemBox.getBaseBackgroundColor();
                info.corners.set(holder.itemBox.getRoundCorners());
                return info;
            }
            else
            {
                boolean groupHolder = viewHolder instanceof GroupViewHolder;
                ItemHolderInfo result = super.recordPostLayoutInformation(state, viewHolder);
                if ( groupHolder )
                {
                    result = fillGroupInfo((GroupViewHolder) viewHolder, (AnimationInfo)result);
                }

                return result;
            }
        }

        /**
         * Keeping the same holder for group and file changes is what makes newHolder == oldHolder
         * in animateChange. The custom color and corner animation runs only in that case.
         */
        @Override
        public boolean canReuseUpdatedViewHolder(RecyclerView.ViewHolder viewHolder)
        {
            return (viewHolder instanceof GroupViewHolder) || (viewHolder instanceof FileViewHolder) || super.canReuseUpdatedViewHolder(viewHolder);
        }

        /**
         * Every info object is an AnimationInfo, so the extra fields are always there to fill.
         */
        @Override
        public ItemHolderInfo obtainHolderInfo()
        {
            return new AnimationInfo();
        }

        /**
         * For file-to-file and group-to-group changes, the base animation runs first. Then, when
         * the same holder is reused, a set animating background, corners and, for groups, arrow
         * rotation is started and tracked. Any other pair goes to the base class alone.
         */
        @Override
        public boolean animateChange(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder, ItemHolderInfo preLayoutInfo, ItemHolderInfo postLayoutInfo)
        {
            if ( newHolder instanceof FileViewHolder && oldHolder instanceof FileViewHolder )
            {
                boolean result = super.animateChange(oldHolder, newHolder, preLayoutInfo, postLayoutInfo);

                AnimationInfo postInfo = (AnimationInfo) postLayoutInfo;
                AnimationInfo preInfo = (AnimationInfo) preLayoutInfo;

                // Only a reused holder has both states on one set of views. A separate old holder
                // is left to the base class.
                if ( newHolder == oldHolder )
                {
                    AnimationChange change = buildChangeData(oldHolder, preInfo, postInfo);
                    if ( change != null )
                    {
                        AnimatorSet animation = createAnimators(change);
                        if ( animation != null )
                        {
                            activeAnimators.put(oldHolder, animation);
                            animation.start();
                        }
                    }
                }

                return result;
            }
            else if ( newHolder instanceof GroupViewHolder && oldHolder instanceof GroupViewHolder)
            {
                boolean result = super.animateChange(oldHolder, newHolder, preLayoutInfo, postLayoutInfo);

                AnimationInfo postInfo = (AnimationInfo)postLayoutInfo;
                AnimationInfo preInfo = (AnimationInfo)preLayoutInfo;

                if ( newHolder == oldHolder )
                {
                    AnimationChange change = buildChangeData(oldHolder, preInfo, postInfo);
                    if ( change != null )
                    {
                        AnimatorSet animation = createAnimators(change);
                        if ( animation != null )
                        {
                            activeAnimators.put(oldHolder, animation);
                            animation.start();
                        }
                    }
                }

                return result;
            }
            else
            {
                // Header and footer changes, or changes between different kinds of row, get the
                // base behavior only.
                return super.animateChange(oldHolder, newHolder, preLayoutInfo, postLayoutInfo);
            }
        }

        /**
         * Returns null when neither background color nor corners changed. A change of rotation
         * alone starts nothing, but binding changes group corners whenever the arrow turns.
         */
        public final AnimationChange buildChangeData(RecyclerView.ViewHolder holder, AnimationInfo preInfo, AnimationInfo postInfo)
        {
            if ( preInfo.backgroundColor != postInfo.backgroundColor || preInfo.corners.equals(postInfo.corners) == false)
            {
                AnimationChange change = new AnimationChange();
                change.holder = holder;
                change.fromColor = preInfo.backgroundColor;
                change.toColor = postInfo.backgroundColor;
                change.fromCorners = new RectF(preInfo.corners);
                change.toCorners = new RectF(postInfo.corners);
                change.fromRotation = preInfo.rotation;
                change.toRotation = postInfo.rotation;
                return change;
            }

            return null;
        }

        /**
         * Returns null for holders that are neither group nor file rows. The start values are
         * applied right away, so the row does not show its final state during the start delay. The
         * set is delayed by the remove duration when adds are pending.
         */
        public final AnimatorSet createAnimators(final AnimationChange change)
        {
            View rotationView = null;
            RippleLinearLayout itemBoxView = null;
            RecyclerView.ViewHolder holder = change.holder;
            if (holder instanceof GroupViewHolder)
            {
                GroupViewHolder groupHolder = (GroupViewHolder) holder;
                rotationView = groupHolder.expandView;
                itemBoxView = groupHolder.itemBox;
            }
            else if ( holder instanceof FileViewHolder )
            {
                itemBoxView = ((FileViewHolder)holder).itemBox;
            }
            else
            {
                return null;
            }

            final int fromColor = change.fromColor;
            final int toColor = change.toColor;
            final RectF fromCorners = change.fromCorners;
            final RectF toCorners = change.toCorners;
            final float fromRotation = change.fromRotation;
            final float toRotation = change.toRotation;
            long delay = hasPendingAdds() ? getRemoveDuration() : 0;
            // The corners are set to the start value before the animation begins.
            itemBoxView.setBaseBackgroundColor(fromColor);
            itemBoxView.setRoundCorners(fromCorners);
            ArrayList<Animator> animatorList = new ArrayList<>();

            ObjectAnimator animatorBackground = ObjectAnimator.ofInt(itemBoxView, RippleLinearLayout.baseBackgroundColorProperty, fromColor, toColor);
            animatorBackground.setEvaluator(ColorEvaluators.EVALUATOR);
            animatorList.add(animatorBackground);
            // Copies of the start and end rectangles are handed to the animator, so the stored
            // change values stay unchanged.
            ObjectAnimator animatorCorners = ObjectAnimator.ofObject(itemBoxView, RippleLinearLayout.roundCornersProperty, rectEvaluator, new RectF(fromCorners), new RectF(toCorners));
            animatorList.add(animatorCorners);

            // The arrow is animated only on group rows, and only when its rotation actually
            // changes.
            if ( rotationView != null && fromRotation != toRotation )
            {
                ObjectAnimator animatorRotation = ObjectAnimator.ofFloat(rotationView, View.ROTATION, fromRotation, toRotation);
                animatorList.add(animatorRotation);
                final View finalRotationView = rotationView;
                animatorRotation.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Leaves the arrow at its exact end angle, including after a cancel.
                        finalRotationView.setRotation(toRotation);
                    }
                });
            }

            final RippleLinearLayout finalItemBoxView = itemBoxView;
            AnimatorSet set = new AnimatorSet();
            set.playTogether(animatorList);

            // Color, corners and rotation share one duration and delay.
            set.setDuration(getChangeDuration());
            set.setStartDelay(delay);
            set.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Sets the final color and corners whether the set finishes or is cancelled,
                    // and stops tracking the holder.
                    finalItemBoxView.setBaseBackgroundColor(toColor);
                    finalItemBoxView.setRoundCorners(toCorners);
                    activeAnimators.remove(change.holder);
                }
            });

            return set;
        }

        /**
         * Copies the group row's background color, corners and arrow rotation into info and
         * returns it.
         */
        public final RecyclerView.ItemAnimator.ItemHolderInfo fillGroupInfo(GroupViewHolder holder, AnimationInfo info)
        {
            info.backgroundColor = holder.itemBox.getBaseBackgroundColor();
            info.corners.set(holder.itemBox.getRoundCorners());
            info.rotation = holder.expandView.getRotation();
            return info;
        }
    }

    /**
     * Ties a row view to a position lookup, so listeners attached once per holder always act on
     * the item the holder currently shows.
     */
    public static class ViewItemResolver<T>
    {
        public ItemProvider<T> provider;
        public RecyclerView recyclerView;
        public View itemView;

        public ViewItemResolver(ItemProvider<T> provider, RecyclerView recyclerView, View itemView)
        {
            this.provider = provider;
            this.recyclerView = recyclerView;
            this.itemView = itemView;
        }

        /**
         * Returns null while the view has no adapter position, for example during removal.
         * Otherwise it returns whatever the provider gives for that position, which may itself be
         * null.
         */
        public T resolveItem()
        {
            int position = recyclerView.getChildAdapterPosition(itemView);
            if ( position != RecyclerView.NO_POSITION )
            {
               return provider.getItem(position);
            }

            return null;
        }
    }

    /**
     * Click and long-press callbacks receive the resolved item and are skipped when it is null.
     * Subclasses override only the callback they need.
     */
    public static class ClickHandler<T> implements View.OnClickListener, View.OnLongClickListener
    {
        public ViewItemResolver<T> resolver;

        public ClickHandler(ViewItemResolver<T> resolver)
        {
            this.resolver = resolver;
        }

        /**
         * The default tap handler does nothing.
         */
        public void onItemClick(View v, T item) {}
        @Override
        public void onClick(View v)
        {
            T item = resolver.resolveItem();
            if ( item != null )
                onItemClick(v, item);
        }

        /**
         * The default long-press handler does not consume the event, and an unresolved item is not
         * consumed either.
         */
        public boolean onItemLongClick(View v, T item) { return false; }
        @Override
        public boolean onLongClick(View v)
        {
            T item = resolver.resolveItem();
            if ( item != null )
                return onItemLongClick(v, item);

            return false;
        }
    }
}
