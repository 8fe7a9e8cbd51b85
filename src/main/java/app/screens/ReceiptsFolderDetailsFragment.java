package app.screens;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.io.File;
import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONObject;

import app.camera.GuardedListCallback;
import app.camera.ImagePicker;
import app.camera.ReceiptFiles;
import app.camera.SdkHolder;
import app.camera.UserSession;
import app.dialog.FilterConfig;
import app.dialog.OverlayDialog;
import app.json.JsonUtils;
import app.model.UserBudget;
import app.model.Currency;
import app.model.DateRecord;
import app.model.Folder;
import app.model.PurchaseCategory;
import app.model.StorageFile;
import app.model.ActionBarConfig;
import app.net.FileDownloadClient;
import app.net.ApiRequest;
import app.net.RequestData;
import app.net.Response;
import app.net.Settings;
import app.util.AnimatedNumberText;
import app.util.ColorUtils;
import app.util.DimensionUtils;
import app.util.NumberFormatter;
import app.widget.MorphingCrossDrawable;
import api.request.ApiRequests;

import pl.elnezo.tapon.mobile.MainActivity;
import pl.elnezo.tapon.mobile.R;
import pl.elnezo.tapon.mobile.views.actionbar.MyActionBar;
import pl.elnezo.tapon.mobile.views.adapters.ReceiptsFilesRecyclerAdapter;
import pl.elnezo.tapon.mobile.views.widgets.AnimatedButton;
import androidx.core.content.ContextCompat;
import androidx.transition.TransitionManager;
import com.squareup.picasso.RequestCreator;

/**
 * Extends BaseLocationFragment; location updates arrive in onLocationChanged and fill latitude and
 * longitude, which are passed on to the new-receipt screens.
 */
public class ReceiptsFolderDetailsFragment extends BaseLocationFragment {
    public static final int defaultFlags = 0;
    public RecyclerView recyclerView;
    public View emptyListView;
    public TextView folderValueView;
    public TextView archiveValueView;
    public TextView archiveValueInfo;
    public AnimatedButton addReceiptButton;
    public FileDownloadClient syncTaskHelper;
    public View progressView;
    public Folder folder;
    public long folderId;
    public ViewGroup infoContainer;
    /**
     * Archived files from the latest parse, kept even while they are hidden from the list so that
     * onPrepareOptionsMenu can decide whether to offer the show-archived item.
     */
    public ArrayList<StorageFile> archivedFiles;
    /**
     * The same list instance that setupViews hands to the adapter; callers clear and refill it
     * instead of assigning a new list, otherwise the adapter would keep showing stale groups.
     */
    public ArrayList<DateRecord> filesGroups;
    public ArrayList<String> folderNames;
    public ReceiptsFilesRecyclerAdapter filesAdapter;
    public ReceiptsFilesRecyclerAdapter.PredictiveLinearLayoutManager layoutManager;
    public AnimatedNumberText totalCounter;
    public AnimatedNumberText archivedCounter;
    /**
     * Used only to post the delayed new-receipt runnable and to remove it again in
     * cancelPendingNewReceipt.
     */
    public Handler handler = new Handler();
    /**
     * Holds the most recently posted delayed runnable so that it can be removed; the field is not
     * cleared after removal.
     */
    public Runnable newReceiptRunnable;
    public int addButtonSize;
    /**
     * Set when a request starts and cleared by the static success and failure handlers;
     * pull-to-refresh and the show/hide archived items do nothing while it is true.
     */
    public boolean loading;
    public boolean newReceiptAdded = false;
    /**
     * Synthetic group titled "select all" whose files are all visible files; it is put at index 0
     * of filesGroups only while selection mode is on and removed when it ends or the fragment is
     * hidden.
     */
    public DateRecord selectAllItem;
    /**
     * True when no folder came in the arguments, so the folder fetched by id is written to the
     * saved state and not fetched again after recreation.
     */
    public boolean keepFolderState;
    public Currency currency;
    /**
     * Latitude and longitude start as NaN in setupViews when there is no saved state and stay so
     * until a location arrives.
     */
    public double latitude;
    public double longitude;
    /**
     * Photo saved while the activity was paused; onResume opens the editor with it, and
     * onUserVisible skips reloading while it is set.
     */
    public File cameraImageFile;
    /**
     * False until the first files response is handled; that response opens the first two groups,
     * while later responses keep the user's open state instead.
     */
    public boolean groupsLoaded;
    public boolean showHiddenExpenses = false;
    public boolean budgetLoaded = false;
    public boolean budgetExist = false;
    /**
     * totalSum includes archived files, archivedSum only archived ones; both are computed in
     * parseFiles and animated in updateFilesList.
     */
    public double totalSum = 0.0;
    public double archivedSum = 0.0;
    public boolean hasArchived = false;
    /**
     * Category restored from a child screen (request code 1); onUserVisible sends it to the server
     * once and then clears it.
     */
    public PurchaseCategory purchaseCategory;
    public ProgressDialog progressDialog;
    public SwipeRefreshLayout swipeRefresh;
    public ImagePicker cameraHelper;
    public int iconColor;
    public ImageView searchButton;
    public ImageView menuButton;
    public ImageView deleteButton;
    public ImageView categoryIcon;
    public View budgetContainer;
    public View dividerView;
    /**
     * Pull-to-refresh: while a request runs the spinner is just stopped, without a folder the full
     * load chain is restarted with its own progress view, otherwise the files are reloaded
     * silently.
     */
    public SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Returning here avoids starting a second request that would race with the one in
            // progress.
            if (loading) {
                swipeRefresh.setRefreshing(false);
                return;
            }
            if (folder == null) {
                swipeRefresh.setRefreshing(false);
                loadData();
            } else refreshData(true);
        }
    };

    public ReceiptsFilesRecyclerAdapter.OnItemClickListener itemClickListener = new FolderItemClickListener(this) {
        // Toggles a group open or closed and tells the adapter exactly which rows appear or
        // vanish. The group's row is found by walking the groups before it: each counts one row
        // for itself plus its files when open. Example: A open with 3 files, B closed, C searched:
        // A gives 1+3, B gives 1, so C sits at 5, plus the header count. Toggling the target first
        // does not matter because the loop stops before counting it.
        public void onItemClick(View view, DateRecord record) {
            boolean pos = !record.isOpen;
            record.isOpen = pos;
            int position = -1;
            ArrayList<DateRecord> groups = filesGroups;
            for (int i = 0, currentPos = 0, n = groups.size(); i < n; i++) {
                if (groups.get(i).id == record.id) {
                    position = currentPos;
                    break;
                }
                if (groups.get(i).isOpen) currentPos += groups.get(i).files.size();
                ++currentPos;
            }
            // The group row itself is redrawn, and its file rows are inserted or removed directly
            // below it; if the group was not found, the whole list is refreshed instead.
            if (position != -1) {
                int offset = filesAdapter.getHeaderCount();
                int itemCount = record.files.size();
                filesAdapter.notifyItemRangeChanged(position + offset, 1);
                if (pos) {
                    filesAdapter.notifyItemRangeInserted(position + offset + 1, itemCount);
                } else {
                    filesAdapter.notifyItemRangeRemoved(position + offset + 1, itemCount);
                }
            } else {
                filesAdapter.notifyDataSetChanged();
            }

        }
    };

    /**
     * Starting a selection switches the fragment into selection mode; every later change recounts
     * the title and shows or hides the delete and menu buttons.
     */
    public ReceiptsFilesRecyclerAdapter.OnSelectionChangedListener selectionListener = new FolderSelectionListener(this) {
        @Override
        public void onSelectionStarted() {
            setSelectionMode(true);
        }

        @Override
        public void onSelectionChanged() {
            updateTitle();
            updateActionButtons();
        }
    };

    /**
     * The photo editor is opened only when the activity is active; otherwise the file is kept and
     * onResume opens it.
     */
    public ImagePicker.OnFileSavedListener cameraListener = new ImagePicker.OnFileSavedListener() {
        @Override
        public void onFileSaved(File file) {
            if (getMainActivity() != null && !getMainActivity().paused) {
                openReceiptEditor(file);
            } else {
                cameraImageFile = file;
            }
        }
    };

    /**
     * Builds the action bar setup with back button, title, subtitle, search, menu and messages
     * button; the result is stored in layoutFlags for the base class.
     */
    public ReceiptsFolderDetailsFragment() {
        ActionBarConfig.Builder builder = new ActionBarConfig.Builder();
        builder.showBackButton = true;
        builder.showTitle = true;
        builder.showSearch = true;
        builder.showMenu = true;
        builder.showSubtitle = true;
        builder.showLogo = true;
        builder.setDefaultTextStyle();
        builder.setDefaultColors();
        ActionBarConfig.Style actionBar = builder.style;
        actionBar.type = MyActionBar.LeftButtonAction.BACK;
        actionBar.titleResId = R.string.window_receipts_folder_details_title;
        actionBar.showMessagesButton = true;
        actionBar.showMenuButton = true;
        layoutFlags = builder.build();
    }

    /**
     * Requests the folder's files; a full progress view is shown only for non-silent loads. The
     * folder id falls back to 0 when no folder is known. The response is handled by
     * FolderFilesCallback, and loading stays true until a handler clears it.
     */
    public final void fetchFiles(boolean silentProcess) {
        if (!silentProcess) showProgress();
        long id = folder != null ? folder.id : 0L;
        loading = true;
        getMainActivity().requestQueue.executeAsync(ApiRequests.listFolders(id, true, 5), new FolderFilesCallback(this, this));
    }

    /**
     * Refills the shared list in place and updates counters, archive row and empty view from the
     * values parseFiles stored.
     */
    public final void updateFilesList(ArrayList<DateRecord> groups) {
        filesGroups.clear();
        filesGroups.addAll(groups);
        // The empty view is decided before the select-all group is added, so an empty folder still
        // shows it in selection mode.
        if (!filesGroups.isEmpty()) {
            emptyListView.setVisibility(View.GONE);
        } else {
            emptyListView.setVisibility(View.VISIBLE);
        }
        // The fresh groups from parseFiles lack the select-all group, so it is put back at the top
        // while selection mode is on.
        if (filesAdapter.selectionMode) {
            filesGroups.add(0, selectAllItem);
        }
        totalCounter.animateTo(this.totalSum, 300);
        archivedCounter.animateTo(this.archivedSum, 300);
        setArchiveVisibility(hasArchived);
        filesAdapter.notifyDataSetChanged();

    }

    /**
     * Sums file values the same way as parseFiles does per group: each value is rounded to the
     * currency's digit count with HALF_EVEN before adding, and NaN counts as 0. Example with 2
     * digits: 0.125 becomes 0.12 and 0.375 becomes 0.38, giving 0.50.
     */
    public final double sumAmounts(ArrayList<StorageFile> files) {
        BigDecimal sum = new BigDecimal(0).setScale(currency.digits, RoundingMode.HALF_EVEN);
        for (StorageFile file : files) {
            BigDecimal bigDecimal = new BigDecimal(Double.isNaN(file.value) ? 0.0 : file.value);
            sum = sum.add(bigDecimal.setScale(currency.digits, RoundingMode.HALF_EVEN));
        }
        return sum.doubleValue();
    }

    /**
     * When the first group of the new list did not exist in the current list, it is opened;
     * nothing happens if either list is empty.
     */
    public final void keepNewGroupSelected(ArrayList<DateRecord> groups) {
        if (!filesGroups.isEmpty() && !groups.isEmpty()) {
            DateRecord oldTargetGroup = findGroupById(filesGroups, groups.get(0).id);
            if (oldTargetGroup == null) {
                DateRecord newTargetGroup = groups.get(0);
                newTargetGroup.isOpen = true;
            }
        }
    }

    /**
     * Carries the open state of each group (matched by id) and the selection flag isShared of each
     * file (matched by itemId) from the old list to the new one, so a refresh neither collapses
     * groups nor drops the current selection. For each new file every old group is scanned and the
     * first match wins; files with no old match keep the flag they were parsed with.
     */
    public final void copySelections(ArrayList<DateRecord> oldGroups, ArrayList<DateRecord> newGroups) {
        for (DateRecord newGroup : newGroups) {
            DateRecord oldGroup = findGroupById(oldGroups, newGroup.id);
            if (oldGroup != null) {
                newGroup.isOpen = oldGroup.isOpen;
            }
            for (StorageFile newFile : newGroup.files) {
                long fileId = newFile.itemId;
                StorageFile oldFile = null;
                outer:
                for (DateRecord g : oldGroups) {
                    for (StorageFile f : g.files) {
                        if (f.itemId == fileId) {
                            oldFile = f;
                            break outer;
                        }
                    }
                }
                if (oldFile != null) {
                    newFile.isShared = oldFile.isShared;
                }
            }
        }
    }

    /**
     * Linear search returning the first group with the given id, or null when none matches.
     */
    public final DateRecord findGroupById(ArrayList<DateRecord> groups, long id) {
        for (DateRecord group : groups) {
            if (group.id == id) return group;
        }
        return null;
    }

    /**
     * Turns the files response into display groups and, as side effects, updates currency,
     * archivedSum, totalSum, hasArchived, archivedFiles and the select-all group. A null response
     * or a missing "files" array yields no files; entries that fail to parse are skipped one by
     * one.
     */
    public final ArrayList<DateRecord> parseFiles(JSONObject request) {
        final ArrayList<StorageFile> files = new ArrayList<>();
        if (request != null) {
            JSONArray filesArray = request.optJSONArray("files");
            if (filesArray != null) {
                for (int i = 0; i < filesArray.length(); ++i) {
                    try {
                        files.add(new StorageFile(filesArray.getJSONObject(i)));
                    } catch (Exception ignore) {
                    }
                }
            }
        }
        final ArrayList<StorageFile> archivedFiles = new ArrayList<>();
        final ArrayList<StorageFile> notArchivedFiles = new ArrayList<>();
        final ArrayList<DateRecord> groups = new ArrayList<>();
        // Currency is read again on every parse so the rounding digits and formatting follow the
        // current budget settings.
        currency = BudgetCreatorFragment.getBudgetCreatorSettings(getMainActivity());
        // Newest creation date first; month grouping below relies on this order.
        Collections.sort(files, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                StorageFile file1 = (StorageFile) o1;
                StorageFile file2 = (StorageFile) o2;
                return file2.getCreatedCalendar().compareTo(file1.getCreatedCalendar());
            }
        });
        for (int i = 0; i < files.size(); i++) {
            if (files.get(i).isArchived) archivedFiles.add(files.get(i));
            else notArchivedFiles.add(files.get(i));

        }
        // The total covers all files, archived or not, while the list shows archived ones only
        // when showHiddenExpenses is on.
        archivedSum = sumAmounts(archivedFiles);
        totalSum = sumAmounts(files);
        hasArchived = !archivedFiles.isEmpty();
        this.archivedFiles.clear();
        this.archivedFiles.addAll(archivedFiles);
        // visibleFiles is the same list object as files or notArchivedFiles, not a copy.
        ArrayList<StorageFile> visibleFiles = showHiddenExpenses ? files : notArchivedFiles;
        // The select-all group gets its own copy of the references, so the re-sort further down
        // does not change its order.
        selectAllItem.files.clear();
        selectAllItem.files.addAll(visibleFiles);
        Calendar currentCalendar = null;
        DateRecord currentGroup = null;

        // Because files are sorted newest first, files of one month are contiguous and a single
        // pass is enough. Example: files from 12 May, 3 May and 28 April give a May group with two
        // files and an April group with one.
        for (StorageFile file : visibleFiles) {
            final Calendar fileCalendar = file.getCreatedCalendar();

            // a new group starts with every new month
            if (currentCalendar == null || currentCalendar.get(Calendar.YEAR) != fileCalendar.get(Calendar.YEAR) || currentCalendar.get(Calendar.MONTH) != fileCalendar.get(Calendar.MONTH)) {
                // The group is labelled with the date of its newest file, using the custom date
                // when it is set and not empty.
                currentGroup = new DateRecord(file.customCreatedDate != null && !file.customCreatedDate.isEmpty() ? file.customCreatedDate : file.createdDate, new ArrayList<StorageFile>(), null, Double.NaN, true);
                groups.add(currentGroup);
                currentCalendar = fileCalendar;
            }
            currentGroup.files.add(file);
        }

        // Each group's value is its files' sum, rounded per file exactly as in sumAmounts.
        for (int i = groups.size() - 1; i >= 0; i--) {
            final ArrayList<StorageFile> groupFiles = groups.get(i).files;
            BigDecimal sum = new BigDecimal(0).setScale(currency.digits, RoundingMode.HALF_EVEN);
            for (StorageFile file : groupFiles) {
                BigDecimal bigDecimal = new BigDecimal(Double.isNaN(file.value) ? 0.0 : file.value);
                sum = sum.add(bigDecimal.setScale(currency.digits, RoundingMode.HALF_EVEN));
            }
            groups.get(i).value = sum.doubleValue();
        }

        // Only when at least one file is visible is the "last added" group built; it is sorted by
        // upload date, which may differ from the creation date used for the month groups.
        if (!groups.isEmpty()) {
            Collections.sort(visibleFiles, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    StorageFile file1 = (StorageFile) o1;
                    StorageFile file2 = (StorageFile) o2;
                    return file2.getUploadedCalendar().compareTo(file1.getUploadedCalendar());
                }
            });

            final ArrayList<StorageFile> lastFiles = new ArrayList<>();

            for (int i = 0; i < 3 && i < visibleFiles.size(); i++) {
                // Each entry is a copy rebuilt from JSON and marked as a link, so flags set on it
                // stay apart from the same file in its month group.
                StorageFile file = new StorageFile(visibleFiles.get(i).toJson());
                file.isLinkFile = true;
                lastFiles.add(file);
            }
            // The special group has no date, a fixed title and NaN as value, is always open, and
            // goes to index 0 ahead of the month groups.
            DateRecord currentSpecialGroup = new DateRecord(null, lastFiles, getString(R.string.window_receipts_folder_details_last_added_expenses), Double.NaN, false);
            currentSpecialGroup.isOpen = true;
            groups.add(0, currentSpecialGroup);
        }
        return groups;
    }

    /**
     * Saves camera state, location, the new-receipt flag, folder names, groups, scroll position
     * and flags; the folder itself is saved only when it was fetched by id rather than passed in.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (cameraHelper != null)
            outState.putParcelable("cameraImageUri", cameraHelper.photoUri);
        outState.putDouble("longitude", longitude);
        outState.putDouble("latitude", latitude);
        outState.putBoolean("newReceipt", newReceiptAdded);
        outState.putStringArrayList("LARGE_DATA_foldersNamesArray", folderNames);
        outState.putSerializable("LARGE_DATA_filesGroups", filesGroups);
        outState.putParcelable("listState", layoutManager.onSaveInstanceState());
        if (keepFolderState) outState.putSerializable("LARGE_DATA_folder", folder);
        outState.putBoolean("archiveVisibility", archiveValueInfo.getVisibility() == View.VISIBLE);
        outState.putBoolean("showHiddenExpenses", showHiddenExpenses);
        outState.putBoolean("budgetLoaded", budgetLoaded);
        outState.putBoolean("budgetExist", budgetExist);
        super.onSaveInstanceState(outState);
    }

    /**
     * Adds search and delete icons to the action bar, all hidden at first; updateActionButtons
     * decides later which of them are shown.
     */
    @Override
    public void bindViews(View rootView, Bundle savedInstanceState) {
        iconColor = ColorUtils.getColor(getMainActivity(), R.color.white);
        searchButton = MyActionBar.createIconView(getMainActivity(), R.drawable.ic_search_black_24dp, iconColor);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Search opens only once a folder is known.
                if (folder != null)
                    getMainActivity().showWindow(new SpotlightSearchFragment(), true);
            }
        });
        deleteButton = MyActionBar.createIconView(getMainActivity(), R.drawable.ic_delete_black_24dp, iconColor);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deleting asks for confirmation and does nothing when no file is selected.
                final ArrayList<StorageFile> toDelete = filesAdapter.getSelectedFiles();
                if (!toDelete.isEmpty()) {
                    DimensionUtils.showConfirmDialog(getMainActivity(), getString(R.string.window_receipts_folder_details_remove), getString(R.string.window_receipts_folder_details_remove_question), getString(R.string.window_receipts_folder_details_remove_confirm), new RemoveFilesClickListener(ReceiptsFolderDetailsFragment.this, toDelete), getString(R.string.window_receipts_folder_details_remove_cancel), new FilesRemoveCancelClickListener(ReceiptsFolderDetailsFragment.this));
                }

            }
        });
        menuButton = getActionBar().getMenuButton();
        getActionBar().addRightView(searchButton);
        getActionBar().addRightView(deleteButton);
        menuButton.setVisibility(View.GONE);
        searchButton.setVisibility(View.GONE);
        deleteButton.setVisibility(View.GONE);
    }

    /**
     * Shows the folder's category icon, or an empty image when there is no folder yet. An empty
     * string from getCategoryName falls back to the default folder icon; otherwise the image is
     * loaded into the view, with an empty placeholder while loading and the default icon on error.
     */
    public final void updateCategoryIcon(boolean isEmpty){
        if (isEmpty){
            categoryIcon.setImageResource(R.drawable.empty_drawable);
            return;
        }
        String categoryIconUrl = folder.getCategoryName(addButtonSize);
        if (TextUtils.isEmpty(categoryIconUrl)) {
            categoryIcon.setImageResource(R.drawable.ic_folders_cyan_48dp);
        } else {
            RequestCreator request = SdkHolder.getInstance(getMainActivity()).load(categoryIconUrl);
            request.fit();
            request.placeholder(R.drawable.empty_drawable);
            request.error(R.drawable.ic_folders_cyan_48dp);
            request.into(categoryIcon, null);
        }
    }

    /**
     * In selection mode the title shows how many distinct storage ids are selected across all
     * adapter groups, including the select-all group; otherwise it shows the folder name or the
     * default title.
     */
    public final void updateTitle() {
        String title;
        if (filesAdapter != null && filesAdapter.selectionMode) {
            // files may appear in several groups, so count each one once
            HashSet<Object> selectedIds = new HashSet<>();
            for (int i = 0; i < filesAdapter.groups.size(); i++) {
                ArrayList<StorageFile> groupFiles = filesAdapter.groups.get(i).files;
                for (int j = 0; j < groupFiles.size(); j++) {
                    if (groupFiles.get(j).isShared) {
                        selectedIds.add(groupFiles.get(j).storageId);
                    }
                }
            }
            title = getString(R.string.selected) + ": " + selectedIds.size();
        } else {
            title = folder != null ? folder.name : getString(R.string.window_receipts_folder_details_title);
        }
        if (getActionBar() != null) getActionBar().setTitle(title);
    }

    /**
     * Selection mode hides search and shows menu and delete only while at least one file is
     * selected; normal mode shows search and menu. Delete is hidden in every other case.
     */
    public final void updateActionButtons() {
        if (filesAdapter.selectionMode) {
            searchButton.setVisibility(View.GONE);
            boolean hasSelected = false;
            outer:
            for (int i = 0; i < filesAdapter.groups.size(); i++) {
                ArrayList<StorageFile> groupFiles = filesAdapter.groups.get(i).files;
                for (int j = 0; j < groupFiles.size(); j++) {
                    if (groupFiles.get(j).isShared) {
                        hasSelected = true;
                        break outer;
                    }
                }
            }
            if (hasSelected) {
                menuButton.setVisibility(View.VISIBLE);
                deleteButton.setVisibility(View.VISIBLE);
                return;
            }
            menuButton.setVisibility(View.GONE);
        } else {
            searchButton.setVisibility(View.VISIBLE);
            menuButton.setVisibility(View.VISIBLE);
        }
        deleteButton.setVisibility(View.GONE);
    }

    /**
     * Handles the item ids added in onPrepareOptionsMenu. Without adapter, folder or activity it
     * returns false; after that it returns true for any id, also unknown ones.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (filesAdapter == null || folder == null || getMainActivity() == null) return false;
        switch (item.getItemId()) {
            // Leaving selection mode first, so the edit-name dialog opens over the normal list.
            case 10: {
                setSelectionMode(false);
                FilterConfig filterConfig = new FilterConfig(getMainActivity(), folder);
                filterConfig.positiveListener = new ItemLoadListener(this);
                filterConfig.nameFilter = new NotInListFilter(this);
                filterConfig.show();
                break;
            }
            case 11: {
                setSelectionMode(false);
                CategoryPickerFragment folderIconChooserWindow = new CategoryPickerFragment();
                getMainActivity().showWindow(folderIconChooserWindow, true);
                break;
            }
            case 12: {
                setSelectionMode(false);
                DimensionUtils.showConfirmDialog(getMainActivity(), getString(R.string.window_receipts_folder_details_remove_single_folder), getString(R.string.window_receipts_folder_details_remove_single_folder_question), getString(R.string.window_receipts_folder_details_remove_confirm), new FolderRemoveClickListener(ReceiptsFolderDetailsFragment.this, folder), getString(R.string.window_receipts_folder_details_remove_cancel), new DismissDialogListener(ReceiptsFolderDetailsFragment.this));
                break;
            }
            // The selection is read before selection mode is turned off; the folder window gets
            // the files, mode 1 for copy and the current folder as parent.
            case 21: {
                final ArrayList<StorageFile> toCopy = filesAdapter.getSelectedFiles();
                setSelectionMode(false);
                final Folder parent = folder;
                if (parent == null) break;
                final ReceiptsSelectFolderWindow window = new ReceiptsSelectFolderWindow();
                Bundle args = new Bundle();
                args.putSerializable("filesArray", toCopy);
                args.putInt("mode", 1);
                args.putSerializable("parentFolder", parent);
                window.setArguments(args);
                getMainActivity().showWindow(window, true);
                break;
            }
            // Same as copy but with mode 2 for move.
            case 22: {
                final ArrayList<StorageFile> toMove = filesAdapter.getSelectedFiles();
                setSelectionMode(false);
                final Folder parent = folder;
                if (parent == null) break;
                ReceiptsSelectFolderWindow window = new ReceiptsSelectFolderWindow();
                Bundle args = new Bundle();
                args.putSerializable("filesArray", toMove);
                args.putInt("mode", 2);
                args.putSerializable("parentFolder", parent);
                window.setArguments(args);
                getMainActivity().showWindow(window, true);
                break;
            }
            // Shares selected files with a preview, downloading any that have no local copy first.
            case 23: {
                // Collects selected files that have a preview, once per storage id, because a
                // file can also appear in the "last added" group.
                HashSet<Object> sharedIds = new HashSet<>();
                final ArrayList<StorageFile> filesToShare = new ArrayList<>();
                for (int i = 0; i < filesAdapter.groups.size(); i++) {
                    ArrayList<StorageFile> groupFiles = filesAdapter.groups.get(i).files;
                    for (int j = 0; j < groupFiles.size(); j++) {
                        StorageFile groupFile = groupFiles.get(j);
                        if (groupFile.isShared && !groupFile.hasNoPreview() && !sharedIds.contains(groupFile.storageId)) {
                            filesToShare.add(groupFile);
                            sharedIds.add(groupFile.storageId);
                        }
                    }
                }
                setSelectionMode(false);
                // When the URI list does not match the files one to one, all files are downloaded;
                // otherwise only those whose URI is null.
                ArrayList<Uri> uris = ReceiptFiles.getReceiptUris(getMainActivity(), filesToShare, true);
                final ArrayList<StorageFile> filesToDownload = new ArrayList<>();
                if (uris.size() != filesToShare.size()) filesToDownload.addAll(filesToShare);
                else {
                    for (int i = 0; i < filesToShare.size(); i++) {
                        if (uris.get(i) == null) {
                            filesToDownload.add(filesToShare.get(i));
                        }
                    }
                }
                if (filesToDownload.isEmpty()) {
                    shareFiles(uris);
                } else {
                    // The spinner can only be closed through its cancel button, whose listener
                    // gets the fragment, and the dismiss listener handles cleanup.
                    progressDialog = new ProgressDialog(getMainActivity());
                    progressDialog.setMessage(getString(R.string.window_receipts_folder_details_sync_in_progress));
                    progressDialog.setIndeterminate(false);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDialog.setCancelable(false);
                    progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.window_receipts_folder_details_sync_cancel), new SyncCancelClickListener(ReceiptsFolderDetailsFragment.this));
                    progressDialog.setOnDismissListener(new DismissCleanupListener(ReceiptsFolderDetailsFragment.this));
                    progressDialog.show();
                    MainActivity activity = getMainActivity();
                    UploadCallback uploadCallback = new UploadCallback(this, this, filesToShare);
                    ArrayList<RequestData> downloads = new ArrayList<>();
                    // Files with a null or empty url are left out of the downloads.
                    for (StorageFile file : filesToDownload) {
                        String url = file.url;
                        if (url != null && url.length() > 0) {
                            File localFile = ReceiptFiles.getReceiptFile(activity, file);
                            downloads.add(new RequestData(url, null, localFile));
                        }
                    }
                    FileDownloadClient client = new FileDownloadClient(activity, null);
                    GuardedListCallback callback = new GuardedListCallback(null, uploadCallback);
                    // The access token is added as a "sessionId" parameter to each download; with
                    // no token the downloads go out without it.
                    String sessionId = UserSession.getInstance(client.context).getAccessToken();
                    if (sessionId != null) {
                        for (int i = 0; i < downloads.size(); i++) {
                            RequestData download = downloads.get(i);
                            if (download.params == null) {
                                download.params = new HashMap<>();
                            }
                            download.params.put("sessionId", sessionId);
                        }
                    }
                    // All downloads run as one task tagged "multi"; the client is kept in
                    // syncTaskHelper so that it stays reachable after this method returns.
                    FileDownloadClient.RequestTask task = new FileDownloadClient.RequestTask(downloads, callback, client);
                    client.tasks.add(task);
                    task.execute(new String[]{"multi"});
                    syncTaskHelper = client;
                }
                break;
            }
            // Archives selected files; the request is sent only when at least one selected file is
            // not archived yet.
            case 24: {
                ArrayList<StorageFile> filesToMove = filesAdapter != null ? filesAdapter.getSelectedFiles() : null;
                if (filesToMove == null) break;
                final ArrayList<StorageFile> filesToArchive = new ArrayList<>();
                for (int i = 0; i < filesToMove.size(); i++) {
                    if (!filesToMove.get(i).isArchived) filesToArchive.add(filesToMove.get(i));
                }
                if (!filesToArchive.isEmpty()) {
                    setSelectionMode(false);
                    loading = true;
                    swipeRefresh.setRefreshing(true);
                    HashMap<String, String> params = new HashMap<>();
                    // The ids of all selected files are sent, archived ones included, as ids[0],
                    // ids[1] and so on.
                    for (int i = 0; i < filesToMove.size(); i++) {
                        params.put("ids[" + i + "]", String.valueOf(filesToMove.get(i).storageId));
                    }
                    ApiRequest request = new ApiRequest("Account/Storage/Folder/Files/markAsArchived", params, null, null);
                    getMainActivity().requestQueue.executeAsync(request, new SubmitCallback(ReceiptsFolderDetailsFragment.this, this));
                }
                break;
            }
            // Restores selected files from the archive; sent only when at least one selected file
            // is archived, but again with the ids of all selected files.
            case 25: {
                ArrayList<StorageFile> filesToUnArchive = filesAdapter != null ? filesAdapter.getSelectedFiles() : null;
                if (filesToUnArchive == null) break;
                final ArrayList<StorageFile> archivedSelected = new ArrayList<>();
                for (int i = 0; i < filesToUnArchive.size(); i++) {
                    if (filesToUnArchive.get(i).isArchived) archivedSelected.add(filesToUnArchive.get(i));
                }
                if (!archivedSelected.isEmpty()) {
                    setSelectionMode(false);
                    loading = true;
                    swipeRefresh.setRefreshing(true);
                    HashMap<String, String> params = new HashMap<>();
                    for (int i = 0; i < filesToUnArchive.size(); i++) {
                        params.put("ids[" + i + "]", String.valueOf(filesToUnArchive.get(i).storageId));
                    }
                    ApiRequest request = new ApiRequest("Account/Storage/Folder/Files/markAsUnarchived", params, null, null);
                    getMainActivity().requestQueue.executeAsync(request, new UnarchiveFilesCallback(ReceiptsFolderDetailsFragment.this, this));
                }
                break;
            }
            // Adds the folder to the extended budget; the refresh spinner runs and loading stays
            // set until the callback clears it.
            case 26:
                if (folder != null){
                    ArrayList<Folder> folders = new ArrayList<>();
                    folders.add(folder);
                    loading = true;
                    swipeRefresh.setRefreshing(true);
                    ApiRequest request = ApiRequests.addFolders(folders);
                    getMainActivity().requestQueue.executeAsync(request, new BudgetFolderAddCallback(ReceiptsFolderDetailsFragment.this, this));
                }
                break;
            // Removes the folder from the extended budget, the counterpart of the previous item.
            case 27:
                if (folder != null){
                    ArrayList<Folder> folders = new ArrayList<>();
                    folders.add(folder);
                    loading = true;
                    swipeRefresh.setRefreshing(true);
                    ApiRequest request = ApiRequests.removeFolders(folders);
                    getMainActivity().requestQueue.executeAsync(request, new RemoveFromBudgetCallback(ReceiptsFolderDetailsFragment.this, this));
                }
                break;
            // Shows archived files and reloads with the full progress view; ignored while another
            // request runs.
            case 28:
                if (!loading){
                    showHiddenExpenses = true;
                    fetchFiles(false);
                }
                return true;
            // Hides archived files again and reloads; ignored while another request runs.
            case 29:
                if (!loading){
                    showHiddenExpenses = false;
                    fetchFiles(false);
                }
                return true;
            default:
                break;
        }
        return true;
    }

    @Override
    public boolean togglePanel(boolean show) {
        if (getMainActivity() != null) {
            if (filesAdapter.selectionMode) {
                setSelectionMode(false);
                return true;
            }
            return super.togglePanel(show);
        }
        return false;
    }

    /**
     * Builds the menu to match the current state: selection items only when something is selected,
     * folder items otherwise. Nothing is added before a folder is known.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        if (filesAdapter == null || folder == null) return;
        if (filesAdapter.selectionMode) {
            final ArrayList<StorageFile> selectedItems = filesAdapter.getSelectedFiles();
            if (selectedItems.isEmpty()) return;
            menu.add(Menu.NONE, 21, Menu.NONE, R.string.window_receipts_folder_details_copy);
            menu.add(Menu.NONE, 22, Menu.NONE, R.string.window_receipts_folder_details_move);
            HashSet<Object> sharedIds = new HashSet<>();
            final ArrayList<StorageFile> sharedFiles = new ArrayList<>();
            for (int i = 0; i < filesAdapter.groups.size(); i++) {
                ArrayList<StorageFile> groupFiles = filesAdapter.groups.get(i).files;
                for (int j = 0; j < groupFiles.size(); j++) {
                    StorageFile groupFile = groupFiles.get(j);
                    if (groupFile.isShared && groupFile.hasNoPreview() && !sharedIds.contains(groupFile.storageId)) {
                        sharedFiles.add(groupFile);
                        sharedIds.add(groupFile.storageId);
                    }
                }
            }
            // Share is offered only when every selected file has a preview.
            if (sharedFiles.isEmpty()) {
                menu.add(Menu.NONE, 23, Menu.NONE, R.string.window_receipts_folder_details_share);
            }
            // Archive and restore are offered independently, so a mixed selection shows both.
            final ArrayList<StorageFile> foldersToArchive = new ArrayList<>();
            final ArrayList<StorageFile> foldersToUnArchive = new ArrayList<>();
            for (int i = 0; i < selectedItems.size(); i++) {
                if (selectedItems.get(i).isArchived) foldersToUnArchive.add(selectedItems.get(i));
                else foldersToArchive.add(selectedItems.get(i));
            }
            if (foldersToArchive.size() > 0) {
                menu.add(Menu.NONE, 24, Menu.NONE, R.string.window_receipts_folder_details_move_to_archive);
            }
            if (foldersToUnArchive.size() > 0) {
                menu.add(Menu.NONE, 25, Menu.NONE, R.string.window_receipts_folder_details_restore_from_archive);
            }
        } else {
            // The budget item appears only once the budget is loaded and exists, and it offers
            // removal or adding depending on whether the folder is already in it.
            if (budgetLoaded && budgetExist){
                int label = folder.isInExtendedBudget ? R.string.window_receipts_folder_details_remove_from_budget : R.string.window_receipts_folder_details_add_to_budget;
                int id = folder.isInExtendedBudget ? 27 : 26;
                menu.add(Menu.NONE, id, Menu.NONE, label);
            }
            menu.add(Menu.NONE, 10, Menu.NONE, R.string.window_receipts_folder_details_edit_name);
            menu.add(Menu.NONE, 11, Menu.NONE, R.string.window_receipts_folder_details_edit_category);
            menu.add(Menu.NONE, 12, Menu.NONE, R.string.window_receipts_folder_details_delete_folder);
            // Hide-archived is offered while archived files are shown; show-archived only while
            // there are archived files to show.
            if (showHiddenExpenses) {
                menu.add(Menu.NONE, 29, Menu.NONE, R.string.window_receipts_folder_details_hide_archived);
            } else {
                if (archivedFiles != null && !archivedFiles.isEmpty()) {
                    menu.add(Menu.NONE, 28, Menu.NONE, R.string.window_receipts_folder_details_show_archived);
                }
            }
        }
    }

    /**
     * Opens the receipt editor for a photo file with the folder and the last known location;
     * nothing happens without a folder.
     */
    public final void openReceiptEditor(File file) {
        if (folder == null) return;
        AddReceiptFragment fragment = new AddReceiptFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable("folder", folder);
        arguments.putSerializable("file", file);
        arguments.putDouble("longitude", longitude);
        arguments.putDouble("latitude", latitude);
        fragment.setArguments(arguments);
        getMainActivity().showWindow(fragment, false);
    }

    /**
     * Wires views, restores state and builds the list. Groups and archived files are restored
     * before the adapter is created, because the adapter is given the filesGroups instance.
     * Arguments are read first and saved state then overrides the new-receipt flag, folder names,
     * budget flags and a missing folder.
     */
    @Override
    public void setupViews(View view, Bundle savedInstanceState) {
        recyclerView = view.findViewById(R.id.receiptsFilesRecyclerView);
        progressView = view.findViewById(R.id.windowProgressBar);
        swipeRefresh = view.findViewById(R.id.receiptsFolderDetailsSwipeRefreshLayout);
        emptyListView = view.findViewById(R.id.filesEmptyListInfo);
        if (savedInstanceState != null) {
            savedInstanceState.setClassLoader(ReceiptDetailsFragment.class.getClassLoader());
            filesGroups = (ArrayList<DateRecord>) savedInstanceState.getSerializable("LARGE_DATA_filesGroups");
            archivedFiles = (ArrayList<StorageFile>) savedInstanceState.getSerializable("LARGE_DATA_archivedFiles");
            showHiddenExpenses = savedInstanceState.getBoolean("showHiddenExpenses");
        }
        // The select-all group is rebuilt on every setup, so any old one saved inside the groups
        // is a different object and setSelectionMode would not remove it.
        selectAllItem = new DateRecord(null, new ArrayList<StorageFile>(), getString(R.string.window_receipts_folder_details_select_all), Double.NaN, false);
        if (filesGroups == null) filesGroups = new ArrayList<>();
        if (archivedFiles == null) archivedFiles = new ArrayList<>();
        // Restored groups count as already loaded, so the next response keeps their open state
        // instead of opening the first two groups.
        groupsLoaded = !filesGroups.isEmpty();
        filesAdapter = new ReceiptsFilesRecyclerAdapter(getMainActivity(), filesGroups, false, false, true, false);
        filesAdapter.itemClickListener = itemClickListener;
        filesAdapter.selectionListener = selectionListener;
        // Stable ids let the adapter match rows across the notify calls in the item click
        // listener.
        filesAdapter.setHasStableIds(true);
        layoutManager = new ReceiptsFilesRecyclerAdapter.PredictiveLinearLayoutManager(getMainActivity());
        layoutManager.setItemPrefetchEnabled(false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new ReceiptsFilesRecyclerAdapter.FadeScaleItemAnimator());
        recyclerView.addItemDecoration(new ReceiptsFilesRecyclerAdapter.SpacingItemDecoration());
        recyclerView.setAdapter(filesAdapter);
        View headerView = LayoutInflater.from(getMainActivity()).inflate(R.layout.receipts_files_list_header, recyclerView, false);
        folderValueView = headerView.findViewById(R.id.folderValueView);
        addReceiptButton = view.findViewById(R.id.addNewReceiptButton);
        categoryIcon = headerView.findViewById(R.id.folderCategoryIcon);
        budgetContainer = headerView.findViewById(R.id.folderBudgetContainer);
        dividerView = headerView.findViewById(R.id.dividerView);
        archiveValueView = headerView.findViewById(R.id.folderArchiveValueView);
        archiveValueInfo = headerView.findViewById(R.id.folderArchiveValueInfo);
        infoContainer = headerView.findViewById(R.id.folderInfoContainer);
        cameraHelper = new ImagePicker();
        cameraHelper.attach(getMainActivity(), this, cameraListener);
        addButtonSize = DimensionUtils.dpToPx(48);
        // Read here as well as in parseFiles so the counters can format values before the first
        // response arrives.
        currency = BudgetCreatorFragment.getBudgetCreatorSettings(getMainActivity());
        boolean archivedVisible;
        if (savedInstanceState != null) {
            cameraHelper.restoreState(savedInstanceState);
            longitude = savedInstanceState.getDouble("longitude");
            latitude = savedInstanceState.getDouble("latitude");
            archivedVisible = savedInstanceState.getBoolean("archiveVisibility");
        } else {
            longitude = Double.NaN;
            latitude = Double.NaN;
            archivedVisible = false;
        }
        Bundle arguments = getArguments();
        if (arguments != null) {
            folder = (Folder) arguments.getSerializable("folder");
            folderId = arguments.getLong("folderId");
            folderNames = arguments.getStringArrayList("existingFoldersNamesArray");
            newReceiptAdded = arguments.getBoolean("newReceiptAdded");
            budgetExist = arguments.getBoolean("userBudgetExist");
            budgetLoaded = arguments.getBoolean("userBudgetLoaded");
        }
        // No folder in the arguments means it will be fetched by id, and the fetched folder must
        // survive recreation.
        if (folder == null) keepFolderState = true;
        if (savedInstanceState != null) {
            newReceiptAdded = savedInstanceState.getBoolean("newReceipt");
            folderNames = savedInstanceState.getStringArrayList("LARGE_DATA_foldersNamesArray");
            if (folder == null) {
                folder = (Folder) savedInstanceState.getSerializable("LARGE_DATA_folder");
            }
            budgetLoaded = savedInstanceState.getBoolean("budgetLoaded");
            budgetExist = savedInstanceState.getBoolean("budgetExist");
        }
        // Request code 1 means a child screen returned a result, which counts as a new receipt
        // having been added.
        if (getRestoredRequestCode() == 1) {
            newReceiptAdded = true;
        }
        if (filesAdapter.getHeaderCount() < 99)
            filesAdapter.headerViews.add(headerView);
        swipeRefresh.setOnRefreshListener(refreshListener);
        swipeRefresh.setColorSchemeResources(R.color.dull_cyan, R.color.tree_poppy);
        recyclerView.setOnTouchListener(getMainActivity().touchListener);
        // Collapses the add button when the last visible row reaches the bottom 80 dp of the list
        // and expands it otherwise. Example: list height 1600 px, 80 dp = 160 px at density 2; a
        // last row ending at 1500 px is past 1440 px, so the button closes.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The button counts as expanded only when its animation fraction is exactly 1.
                boolean expanded = addReceiptButton.helper.fraction == 1.0F;
                View last = layoutManager.getChildAt(layoutManager.getChildCount() - 1);
                if (last != null) {
                    if (last.getBottom() > layoutManager.getHeight() - DimensionUtils.dpToPx(80)) {
                        if (expanded) addReceiptButton.animateToClosed();
                    } else {
                        if (!expanded) addReceiptButton.animateToOpen();
                    }
                }
            }
        });
        // Both counters show an empty string until a folder and a currency are known.
        totalCounter = new AnimatedNumberText(folderValueView, 0.0, new AnimatedNumberText.ValueFormatter() {
            @Override
            public CharSequence format(double value) {
                if (folder != null && currency != null) {
                    return NumberFormatter.formatNumber(currency, value, true);
                }
                return "";
            }
        });
        archivedCounter = new AnimatedNumberText(archiveValueView, 0.0, new AnimatedNumberText.ValueFormatter() {
            @Override
            public CharSequence format(double value) {
                if (folder != null && currency != null) {
                    return NumberFormatter.formatNumber(currency, value, true);
                }
                return "";
            }
        });
        final MorphingCrossDrawable drawable = new MorphingCrossDrawable(ContextCompat.getDrawable(getMainActivity(), R.drawable.ic_receipt_36dp));
        drawable.setDirection(1.0F, -1.0F);
        drawable.explicitSize = DimensionUtils.dpToPx(24);
        drawable.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
        drawable.endAngle = -135.0F;
        addReceiptButton.setDrawable(drawable);
        addReceiptButton.setDrawableGravity(1);
        addReceiptButton.setFraction(1.0F);
        addReceiptButton.animateToOpen();
        addReceiptButton.setOnStateChangeListener(new AnimatedButtonCallback(drawable) {
            @Override
            public void onStart(boolean visible) {
            }

            @Override
            public void onEnd(boolean visible) {
            }
        });
        addReceiptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View anchor) {
                final OverlayDialog overlayDialog = new OverlayDialog(getMainActivity());
                overlayDialog.attachAnchor(anchor);
                overlayDialog.addItem(loadDrawable(R.drawable.ic_camera_cyan_32dp), 1, getString(R.string.window_receipts_folder_details_add_expense_from_camera));
                overlayDialog.addItem(loadDrawable(R.drawable.ic_manual_cyan_32dp), 3, getString(R.string.window_receipts_folder_details_add_expense_manually));
                overlayDialog.addItem(loadDrawable(R.drawable.ic_gallery_cyan_32dp), 2, getString(R.string.window_receipts_folder_details_add_expense_from_gallery));
                // Item ids come from the addItem calls above: 1 camera, 2 gallery, 3 manual entry;
                // the manual screen needs a folder.
                overlayDialog.itemListener = new OverlayDialog.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        if (getMainActivity() == null) return;
                        switch (position) {
                            case 1:
                                cameraHelper.openCamera();
                                break;
                            case 2:
                                cameraHelper.openGallery();
                                break;
                            case 3:
                                if (folder != null) {
                                    AddReceiptExpenseFragment fragment = new AddReceiptExpenseFragment();
                                    Bundle arguments = new Bundle();
                                    arguments.putSerializable("folder", folder);
                                    arguments.putBoolean("showFolderDetails", false);
                                    arguments.putDouble("latitude", latitude);
                                    arguments.putDouble("longitude", longitude);
                                    fragment.setArguments(arguments);
                                    getMainActivity().showWindow(fragment, true);
                                }
                                break;
                        }
                    }
                };
                overlayDialog.show();
            }
        });
        budgetContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // Starts with empty view and progress hidden and with the add button scaled to zero;
        // showAddButton brings it in once loading begins.
        emptyListView.setVisibility(View.GONE);
        hideProgress();
        addReceiptButton.setScaleX(0.0F);
        addReceiptButton.setScaleY(0.0F);
        addReceiptButton.setVisibility(View.GONE);
        setArchiveVisibility(archivedVisible);
        updateActionButtons();
        if (savedInstanceState != null) {
            Parcelable listState = savedInstanceState.getParcelable("listState");
            if (listState != null) {
                layoutManager.onRestoreInstanceState(listState);
            }
        }
        // Selection flags restored from saved state are cleared because selection mode always
        // starts off here.
        for (int i = 0; i < filesGroups.size(); i++) {
            DateRecord record = filesGroups.get(i);
            for (int j = 0; j < record.files.size(); j++) {
                record.files.get(j).isShared = false;
            }
        }
        filesAdapter.setSelectionMode(false);
        filesAdapter.notifyDataSetChanged();
        if (folder != null) {
            setHeaderText(folder.name);
            updateCategoryIcon(false);
            setBudgetVisibility(folder.isInExtendedBudget);
        } else {
            updateCategoryIcon(true);
            setBudgetVisibility(false);
        }
        // A category chosen on the restored child screen is kept and sent to the server in
        // onUserVisible.
        if (getRestoredRequestCode() == 1){
            Serializable data = getRestoredData().getSerializable("category");
            if (data instanceof PurchaseCategory) {
                purchaseCategory = (PurchaseCategory) data;
            }
        }
    }

    /**
     * Each time the view is prepared the list jumps back to the top.
     */
    @Override
    public void onViewPrepared(View rootView) {
        if (recyclerView != null)
            recyclerView.scrollToPosition(0);
    }

    /**
     * Reloads the files. A pending new-receipt runnable is cancelled first; when the list already
     * has content a non-silent load uses the pull spinner instead of the full progress view.
     * Counters are reset to 0 so they animate up to the new sums.
     */
    public final void refreshData(boolean silentProcess) {
        cancelPendingNewReceipt();
        if (!silentProcess && !filesGroups.isEmpty()) {
            swipeRefresh.setRefreshing(true);
            silentProcess = true;
        }
        emptyListView.setVisibility(View.GONE);
        totalCounter.setValue(0.0, true);
        archivedCounter.setValue(0.0, true);
        fetchFiles(silentProcess);
    }

    /**
     * Starts loading whenever the screen becomes visible, unless a camera photo is waiting for
     * onResume to open the editor.
     */
    @Override
    public void onUserVisible() {
        if (cameraImageFile == null) {
            loadData();
            PurchaseCategory selected = purchaseCategory;
            if (selected != null) {
                // A category with id 0 is treated as no category and leads to the unset request;
                // otherwise the folder's category is set. The category is cleared after sending so
                // it is applied only once.
                long folderId = 0L;
                if (selected.categoryId == 0L){
                    selected = null;
                }
                loading = true;
                swipeRefresh.setRefreshing(true);
                Folder target = folder;
                if (target != null) {
                    folderId = target.id;
                }
                if (selected == null){
                    HashMap<String, String> params = new HashMap<>();
                    params.put("id", String.valueOf(folderId));
                    ApiRequest request = new ApiRequest("Account/Storage/Folder/unsetPurchaseCategory", params, null, null);
                    getMainActivity().requestQueue.executeAsync(request, new ApplySettingsCallback(ReceiptsFolderDetailsFragment.this, this, null));
                } else {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("id", String.valueOf(folderId));
                    params.put("purchaseCategoryId", String.valueOf(selected.categoryId));
                    ApiRequest request = new ApiRequest("Account/Storage/Folder/setPurchaseCategory", params, null, null);
                    getMainActivity().requestQueue.executeAsync(request, new ApplySettingsCallback(ReceiptsFolderDetailsFragment.this, this, selected));
                }
                purchaseCategory = null;
            }
        }
    }

    /**
     * A budget counts as existing when the response parses to a non-null budget; loadData then
     * runs again and moves past the budget step because budgetLoaded is now true.
     */
    public static void handleBudgetResponse(ReceiptsFolderDetailsFragment fragment, JSONObject object) {
        UserBudget budget = UserBudget.fromJson(object);
        fragment.budgetLoaded = true;
        fragment.budgetExist = budget != null;
        fragment.loadData();
    }

    /**
     * Failure handlers clear loading and the progress view so refresh and the menu become usable
     * again.
     */
    public static void onBudgetFailed(ReceiptsFolderDetailsFragment fragment) {
        fragment.loading = false;
        fragment.swipeRefresh.setRefreshing(false);
        fragment.hideProgress();
    }

    /**
     * The spinner stops only when no other request has set loading in the meantime.
     */
    public static void stopRefreshing(ReceiptsFolderDetailsFragment fragment) {
        if (!fragment.loading) fragment.swipeRefresh.setRefreshing(false);
    }

    public static void onFirstLoadDone(ReceiptsFolderDetailsFragment fragment) {
        fragment.loading = false;
        fragment.hideProgress();
    }

    public static void onFolderLoadFailed(ReceiptsFolderDetailsFragment fragment) {
        fragment.loading = false;
        fragment.hideProgress();
    }

    public static void onArchivedFailed(ReceiptsFolderDetailsFragment fragment) {
        fragment.loading = false;
        fragment.hideProgress();
    }

    /**
     * Applies a files response. The first response opens the first two groups, which with any
     * visible files are the last-added group and the newest month; later ones open a new leading
     * group and copy open and selection state from the current list before it is replaced.
     */
    public static void handleFilesResponse(ReceiptsFolderDetailsFragment fragment, JSONObject object) {
        ArrayList<DateRecord> groups = fragment.parseFiles(object);
        if (!fragment.groupsLoaded) {
            fragment.groupsLoaded = true;
            if (groups.size() > 0) groups.get(0).isOpen = true;
            if (groups.size() > 1) groups.get(1).isOpen = true;
        } else {
            fragment.keepNewGroupSelected(groups);
            fragment.copySelections(fragment.filesGroups, groups);
        }
        fragment.updateFilesList(groups);
        // A new receipt schedules a delayed runnable once, 5000 ms later; the flag is cleared and
        // any earlier runnable removed, so only one is pending.
        if (fragment.newReceiptAdded) {
            fragment.newReceiptAdded = false;
            fragment.cancelPendingNewReceipt();
            DeferredRunnable runnable = new DeferredRunnable(fragment);
            fragment.newReceiptRunnable = runnable;
            fragment.handler.postDelayed(runnable, 5000);
        }
    }

    /**
     * Parses the folders list, skipping entries that fail, and stores their names in folderNames;
     * a null response or missing array gives names for an empty list.
     */
    public static void handleFoldersResponse(ReceiptsFolderDetailsFragment fragment, JSONObject object) {
        ArrayList<Folder> folders = new ArrayList<>();
        if (object != null) {
            JSONArray foldersArray = object.optJSONArray("folders");
            if (foldersArray != null) {
                for (int i = 0; i < foldersArray.length(); ++i) {
                    try {
                        folders.add(new Folder(foldersArray.getJSONObject(i)));
                    } catch (Exception ignore) {
                    }
                }
            }
        }
        fragment.folderNames = AddReceiptFolderFragment.extractFolderNames(folders);
    }

    /**
     * Applies a fetched folder and continues the load chain; an empty response shows an error and
     * pops the window stack to 1.
     */
    public static void handleFolderResponse(ReceiptsFolderDetailsFragment fragment, JSONObject object) {
        Folder newFolder = null;
        if (!JsonUtils.isEmptyObject(object)) {
            newFolder = new Folder(object);
        }
        if (newFolder != null) {
            fragment.folder = newFolder;
            fragment.setHeaderText(newFolder.name);
            fragment.updateCategoryIcon(false);
            fragment.setBudgetVisibility(fragment.folder.isInExtendedBudget);
            fragment.setArchiveVisibility(fragment.folder.isArchived);
            // loadData runs again with the folder now set, so it goes on to load the files.
            fragment.getMainActivity().setWindowOverlay(true);
            fragment.loadData();
        } else {
            fragment.getMainActivity().showUnexpectedError();
            fragment.getMainActivity().popWindowsTo(1, true, true);
        }
    }

    /**
     * Each call performs the next missing step: budget first, then the folder by id, then files.
     * The first two steps return after their request, and their handlers call loadData again. With
     * a folder known the files are refreshed, the add button is shown and folder names are fetched
     * once if missing.
     */
    public final void loadData() {
        if (!budgetLoaded){
            showProgress();
            loading = true;
            ApiRequest request = ApiRequests.getExtendedBudget(5);
            getMainActivity().requestQueue.executeAsync(request, new ReceiptsRequestCallback(ReceiptsFolderDetailsFragment.this, this));
            return;
        }
        if (folder == null) {
            showProgress();
            loading = true;
            HashMap<String, String> params = new HashMap<>();
            params.put("id", String.valueOf(folderId));
            Settings settings = new Settings(5, -2L, false, false);
            ApiRequest request = new ApiRequest("Account/Storage/Folder/get", params, settings, null);
            getMainActivity().requestQueue.executeAsync(request, new FolderLoadCallback(ReceiptsFolderDetailsFragment.this, this));
        } else {
            refreshData(false);
            showAddButton();
            if (folderNames == null) {
                getMainActivity().requestQueue.executeAsync(ApiRequests.listFolders(0L, true, 5), new FolderNamesCallback(ReceiptsFolderDetailsFragment.this, this));
            }
        }
    }

    /**
     * Clears the new-receipt flag and requests the folder list again for the current folder, or
     * for id 0 without one.
     */
    public static void loadFolderHistory(ReceiptsFolderDetailsFragment fragment) {
        fragment.newReceiptAdded = false;
        long mostRecentFolderId = fragment.folder != null ? fragment.folder.id : 0L;
        fragment.getMainActivity().requestQueue.executeAsync(ApiRequests.listFolders(mostRecentFolderId, true, 5), new FolderHistoryCallback(fragment, fragment));
    }

    public final void cancelPendingNewReceipt() {
        if (newReceiptRunnable != null) {
            handler.removeCallbacks(newReceiptRunnable);
        }
    }

    public final void showProgress() {
        progressView.setVisibility(View.VISIBLE);
    }

    public final void hideProgress() {
        progressView.setVisibility(View.GONE);
    }

    /**
     * The button stays disabled for the whole grow animation (500 ms delay, 300 ms duration) so
     * that it cannot be tapped halfway.
     */
    public final void showAddButton() {
        addReceiptButton.setEnabled(false);
        addReceiptButton.setVisibility(View.VISIBLE);
        addReceiptButton.animate().scaleX(1.0F).scaleY(1.0F).setDuration(300L).setStartDelay(500L).setInterpolator(new OvershootInterpolator()).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                addReceiptButton.setEnabled(true);
            }
        }).start();
    }

    /**
     * The button shrinks over 300 ms and is hidden at the end; it is enabled again then so that
     * the next show starts from a clickable state.
     */
    public final void hideAddButton() {
        addReceiptButton.setEnabled(false);
        addReceiptButton.animate().scaleX(0.0F).scaleY(0.0F).setDuration(300L).setStartDelay(0L).setInterpolator(new AccelerateInterpolator()).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                addReceiptButton.setEnabled(true);
                addReceiptButton.setVisibility(View.GONE);
            }
        }).start();
    }

    /**
     * Does nothing when the mode is unchanged. Entering puts the select-all group at the top,
     * turns the left button into cancel and hides the add button; leaving does the reverse.
     * Buttons and title are updated in both cases.
     */
    public final void setSelectionMode(boolean value) {
        final boolean previousValue = filesAdapter.selectionMode;
        if (value != previousValue) {
            if (previousValue) {
                filesGroups.remove(selectAllItem);
                filesAdapter.setSelectionMode(false);
                if (getActionBar() != null) {
                    getActionBar().setBaseLeftButtonActionWithAnim(MyActionBar.LeftButtonAction.BACK);
                }
                showAddButton();
            } else {
                filesGroups.add(0, selectAllItem);
                filesAdapter.setSelectionMode(true);
                if (getActionBar() != null) {
                    getActionBar().setBaseLeftButtonActionWithAnim(MyActionBar.LeftButtonAction.CANCEL);
                }
                hideAddButton();
            }
            updateActionButtons();
            updateTitle();
        }
    }

    /**
     * The container change is animated, and the archived label and value always share one
     * visibility.
     */
    public final void setArchiveVisibility(boolean value) {
        TransitionManager.beginDelayedTransition(infoContainer, null);
        archiveValueInfo.setVisibility(value ? View.VISIBLE : View.GONE);
        archiveValueView.setVisibility(value ? View.VISIBLE : View.GONE);
    }

    /**
     * The budget container and its divider are always shown or hidden together.
     */
    public final void setBudgetVisibility(boolean value) {
        budgetContainer.setVisibility(value ? View.VISIBLE : View.GONE);
        dividerView.setVisibility(value ? View.VISIBLE : View.GONE);
    }

    /**
     * Offers the files to other apps as images; any failure while starting the chooser is shown as
     * a message.
     */
    public final void shareFiles(ArrayList<Uri> files) {
        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
            shareIntent.setType("image/*");
            startActivity(Intent.createChooser(shareIntent, getString(R.string.window_receipts_folder_details_share_by)));
        } catch (Exception e) {
            getMainActivity().showMessage(e.getMessage(), 8194, true);
            e.printStackTrace();
        }
    }

    /**
     * Results are passed on to the image picker, which then reports saved files through
     * cameraListener.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (cameraHelper != null) cameraHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (cameraHelper != null) cameraHelper.onRequestPermissionsResult(requestCode);
    }

    /**
     * Opens the editor for a photo saved while paused, then clears it so it is opened only once.
     */
    @Override
    public void onResume() {
        super.onResume();
        File file = cameraImageFile;
        if (file != null) {
            openReceiptEditor(file);
            cameraImageFile = null;
        }
    }

    /**
     * The add button is kept when a photo is waiting; the delayed runnable is cancelled and the
     * select-all group removed from the groups.
     */
    @Override
    public void onUserHidden() {
        if (cameraImageFile == null) hideAddButton();
        cancelPendingNewReceipt();
        if (filesGroups != null && selectAllItem != null) {
            filesGroups.remove(selectAllItem);
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.window_receipts_folder_details;
    }

    /**
     * Keeps the latest coordinates for the next receipt screen.
     */
    @Override
    public void onLocationChanged(Location location) {
        super.onLocationChanged(location);
        longitude = location.getLongitude();
        latitude = location.getLatitude();
    }

    /**
     * Base for the item click listener, holding a reference to the fragment that owns the list.
     */
    public abstract static class FolderItemClickListener implements ReceiptsFilesRecyclerAdapter.OnItemClickListener {
        public final ReceiptsFolderDetailsFragment fragment;

        public FolderItemClickListener(ReceiptsFolderDetailsFragment fragment) {
            this.fragment = fragment;
        }

        public abstract void onItemClick(View view, DateRecord record);
    }

    /**
     * Base for the selection listener, holding a reference to the fragment whose selection mode it
     * drives.
     */
    public abstract static class FolderSelectionListener implements ReceiptsFilesRecyclerAdapter.OnSelectionChangedListener {
        public final ReceiptsFolderDetailsFragment fragment;

        public FolderSelectionListener(ReceiptsFolderDetailsFragment fragment) {
            this.fragment = fragment;
        }

        public abstract void onSelectionStarted();

        public abstract void onSelectionChanged();
    }
}
