/*
 * Lets the user pick one destination folder for copying, moving or restoring files passed in the
 * fragment arguments. setupViews reads the mode and file lists from the arguments, builds the
 * folder grid with an add-folder footer, and labels the confirm button for the mode. onUserVisible
 * then calls reloadFolders, whose asynchronous result goes to a SelectFoldersLoadCallback; the
 * static helpers below change the fragment they are given. The isRequestPending flag is shared by
 * loading, pull-to-refresh and the three save requests, so a pull-to-refresh is refused while any
 * of them is outstanding.
 */
package app.screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import api.request.ApiRequests;
import app.model.ActionBarConfig;
import app.model.Folder;
import app.model.StorageFile;
import app.model.StorageItem;
import app.net.ApiClient;
import app.net.ApiRequest;
import app.util.DimensionUtils;
import app.util.ColorUtils;
import pl.elnezo.tapon.mobile.R;
import pl.elnezo.tapon.mobile.views.actionbar.MyActionBar;
import pl.elnezo.tapon.mobile.views.adapters.ReceiptsFoldersRecyclerAdapter;
import pl.elnezo.tapon.mobile.views.widgets.RippleLinearLayout;
import androidx.core.view.ViewCompat;

public class ReceiptsSelectFolderWindow extends BaseLocationFragment {
    /**
     * Index of the single folder taken from the adapter's selection when confirming.
     */
    public static final int ZERO_INDEX = 0;

    /**
     * Read from the "mode" argument: 1 copies, 2 moves, 3 restores archived items; any other
     * value, including 0 when there are no arguments, hides the confirm button, and a confirm
     * click then does nothing.
     */
    public int mode;
    public View progressBar;
    public SwipeRefreshLayout refreshLayout;
    public TextView confirmButton;

    /**
     * Source items for modes 1 and 2 (files) and mode 3 (archiveFiles); both stay null when the
     * fragment has no arguments.
     */
    public ArrayList<StorageFile> files;
    public ArrayList<Folder> folders;
    public ArrayList<StorageItem> archiveFiles;

    /**
     * Set to true by reloadFolders and by each save request, and cleared by
     * hideProgressAfterFailure and stopRefreshing; the refresh listener and stopRefreshingIfIdle
     * read it.
     */
    public boolean isRequestPending;
    /**
     * Id of a folder to select after the next load; 0 means none. It is taken from restored data
     * when the restored request code is 1, and applyFoldersResponse resets it to 0 after one use.
     */
    public long preselectFolderId;
    /**
     * Column count computed once in setupViews; gridSpanCallback returns it.
     */
    public int spanCount;
    public ReceiptsFoldersRecyclerAdapter foldersAdapter;
    /**
     * Shared by the layout manager and the item decoration so both see the same column count and
     * view types; it reads foldersAdapter when called, so it must not be queried before setupViews
     * assigns the adapter.
     */
    public ReceiptsFoldersRecyclerAdapter.GridInfo gridSpanCallback = new ReceiptsFoldersRecyclerAdapter.GridInfo() {
        @Override
        public int getSpanCount() {
            return spanCount;
        }

        @Override
        public int getItemViewType(int position) {
            return foldersAdapter.getItemViewType(position);
        }

        @Override
        public boolean hasFullSpanItems() {
            return true;
        }
    };

    /**
     * Builds the action bar layout (back button, title, search, menu, logo, default style) and
     * stores it in layoutFlags.
     */
    public ReceiptsSelectFolderWindow() {
        ActionBarConfig.Builder configBuilder = new ActionBarConfig.Builder();
        configBuilder.showBackButton = true;
        configBuilder.showTitle = true;
        configBuilder.showSearch = true;
        configBuilder.showMenu = true;
        configBuilder.showLogo = true;
        configBuilder.setDefaultTextStyle();
        configBuilder.setDefaultColors();
        configBuilder.style.type = MyActionBar.LeftButtonAction.BACK;
        this.layoutFlags = configBuilder.build();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.window_receipts_select_folder;
    }

    @Override
    public void setupViews(View rootView, Bundle savedInstanceState) {
        RecyclerView foldersRecyclerView = rootView.findViewById(R.id.receiptsFoldersRecyclerView);
        progressBar = rootView.findViewById(R.id.windowProgressBar);
        refreshLayout = rootView.findViewById(R.id.receiptsSelectFolderSwipeRefreshLayout);
        confirmButton = rootView.findViewById(R.id.receiptsSelectFolderConfirmButton);
        folders = new ArrayList<>();
        // Column count comes from ReceiptsFoldersFragment.computeColumnCount, given the constant
        // 106, the slide distance and the recycler view itself.
        spanCount = ReceiptsFoldersFragment.computeColumnCount(106, getSlideDistance(), foldersRecyclerView);
        // The adapter receives the same folders list that reloadFolders and applyFoldersResponse
        // change before calling notifyDataSetChanged.
        foldersAdapter = new ReceiptsFoldersRecyclerAdapter(getMainActivity(), folders, true, true, true);
        foldersAdapter.selectionListener = onFolderSelectedListener;
        foldersAdapter.setHasStableIds(true);
        RecyclerView.LayoutManager recyclerViewLayoutManger
                = new ReceiptsFoldersRecyclerAdapter.PredictiveGridLayoutManager(getMainActivity(), gridSpanCallback);
        // Item prefetch is turned off on the custom grid layout manager.
        recyclerViewLayoutManger.setItemPrefetchEnabled(false);
        foldersRecyclerView.setLayoutManager(recyclerViewLayoutManger);
        foldersRecyclerView.setItemAnimator(new ReceiptsFoldersRecyclerAdapter.FolderItemAnimator());
        foldersRecyclerView.addItemDecoration(new ReceiptsFoldersRecyclerAdapter.FolderItemDecoration(gridSpanCallback));
        foldersRecyclerView.setAdapter(foldersAdapter);
        // The footer is inflated with attachToRoot false; it reaches the grid only through the
        // adapter's footerViews list below.
        View addFolderFooter = LayoutInflater.from(getMainActivity()).inflate(R.layout.footer_add_folder, foldersRecyclerView, false);
        RippleLinearLayout addFolderButton = addFolderFooter.findViewById(R.id.addFolderContainer);

        int backgroundColor = ColorUtils.getColor(getMainActivity(), R.color.white);
        int strokeColor = ColorUtils.getColor(getMainActivity(), R.color.gray_200);

        // With no arguments, mode stays 0 and files and archiveFiles stay null.
        Bundle extras = getArguments();
        Folder parentFolder;
        if (extras != null) {
            mode = extras.getInt("mode");
            files = (ArrayList<StorageFile>) extras.getSerializable("filesArray");
            archiveFiles = (ArrayList<StorageItem>) extras.getSerializable("archiveFilesArray");
            parentFolder = (Folder) extras.getSerializable("parentFolder");
        }
        // Request code 1 in the restored data carries "createdFolderId", which is then selected
        // once the folder list arrives.
        if (getRestoredRequestCode() == 1) {
            preselectFolderId = getRestoredData().getLong("createdFolderId");
        }

        if (foldersAdapter.getFooterCount() < 99) {
            foldersAdapter.footerViews.add(addFolderFooter);
        }

        // Gives the add-folder button a 1 dp border on a white background with no elevation.
        addFolderButton.setBorderColor(strokeColor);
        addFolderButton.setBaseBackgroundColor(backgroundColor);
        addFolderButton.setBorderSize(DimensionUtils.dpToPx(1));
        ViewCompat.setElevation(addFolderButton, 0.0F);
        refreshLayout.setOnRefreshListener(onRefreshListener);
        refreshLayout.setColorSchemeResources(R.color.dull_cyan, R.color.tree_poppy);

        foldersRecyclerView.setOnTouchListener(getMainActivity().touchListener);

        // Opens AddReceiptFolderFragment and passes the names of the folders loaded so far as
        // "existingFoldersNamesArray".
        addFolderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AddReceiptFolderFragment addReceiptFolderFragment = new AddReceiptFolderFragment();
                Bundle args = new Bundle();
                args.putStringArrayList("existingFoldersNamesArray",
                        AddReceiptFolderFragment.extractFolderNames(folders));
                addReceiptFolderFragment.setArguments(args);
                getMainActivity().showWindow(addReceiptFolderFragment, true);
            }
        });

        // Sets the header and confirm label for the mode; for any other mode the header is left
        // unchanged.
        if (mode == 1) {
            confirmButton.setVisibility(View.VISIBLE);

            setHeaderText(getString(R.string.window_receipts_select_folder_copy_title));
            confirmButton.setText(R.string.window_receipts_select_folder_copy);
        } else if (mode == 2) {
            confirmButton.setVisibility(View.VISIBLE);

            setHeaderText(getString(R.string.window_receipts_select_folder_move_title));
            confirmButton.setText(R.string.window_receipts_select_folder_move);
        } else if (mode == 3) {
            confirmButton.setVisibility(View.VISIBLE);

            setHeaderText(getString(R.string.window_receipts_select_folder_restore_title));
            confirmButton.setText(R.string.window_receipts_select_folder_restore);
        } else {
            confirmButton.setVisibility(View.GONE);
        }
        // Acts only when exactly one folder is selected, dispatching on mode; with any other count
        // it shows the mode's "empty" toast instead.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArrayList<Folder> selectedFolders = foldersAdapter.getSelectedItems();
                if (selectedFolders.size() == 1) {
                    if (mode == 1) {
                        copyFilesToFolder(selectedFolders.get(ZERO_INDEX), files);
                    } else if (mode == 2) {
                        moveFilesToFolder(selectedFolders.get(ZERO_INDEX), files);
                    } else if (mode == 3) {
                        moveArchivedFilesToFolder(selectedFolders.get(ZERO_INDEX), archiveFiles);
                    }
                } else {
                    if (mode == 1) {
                        Toast.makeText(getMainActivity(), R.string.window_receipts_select_folder_copy_empty_info,
                                Toast.LENGTH_SHORT).show();
                    } else if (mode == 2) {
                        Toast.makeText(getMainActivity(), R.string.window_receipts_select_folder_move_empty_info,
                                Toast.LENGTH_SHORT).show();
                    } else if (mode == 3) {
                        Toast.makeText(getMainActivity(), R.string.window_receipts_select_folder_restore_empty_info,
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        // Sets the initial enabled state before any folders load; the progress bar is hidden here
        // and shown again by reloadFolders(false) in onUserVisible.
        updateConfirmButton();
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void bindViews(View rootView, Bundle savedInstanceState) {

    }

    @Override
    public void onUserVisible() {
        // Reloads every time the window becomes visible, showing the full-screen progress bar
        // because the argument is false.
        reloadFolders(false);
    }

    /**
     * Recomputes the confirm button state on every selection change reported by the adapter.
     */
    public ReceiptsFoldersRecyclerAdapter.SelectionListener onFolderSelectedListener
            = new ReceiptsFoldersRecyclerAdapter.SelectionListener() {
        @Override
        public void onSelectionChanged(int selectedPosition, boolean isSelected) {
            updateConfirmButton();
        }
    };

    /**
     * Enables the confirm button only when the adapter reports at least one selected folder; alpha
     * is reset to fully opaque in both cases.
     */
    public final void updateConfirmButton() {
        boolean hasSelection = !foldersAdapter.getSelectedItems().isEmpty();
        confirmButton.setEnabled(hasSelection);
        confirmButton.setAlpha(1f);
    }

    /**
     * Pull-to-refresh starts a reload only when no request is pending; otherwise it stops the
     * spinner at once so that no second request overlaps.
     */
    public SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            if (!isRequestPending) {
                reloadFolders(true);
            } else {
                refreshLayout.setRefreshing(false);
            }
        }
    };

    /**
     * The argument only decides whether the progress bar is shown; pull-to-refresh passes true
     * because its own spinner is already visible. Selection after the reload is decided in
     * applyFoldersResponse.
     */
    public final void reloadFolders(boolean keepSelection) {
        // Empties the grid right away so stale folders are not shown while the request runs.
        folders.clear();
        foldersAdapter.notifyDataSetChanged();
        if (!keepSelection) {
            progressBar.setVisibility(View.VISIBLE);
        }
        isRequestPending = true;

        // API call
        getMainActivity().requestQueue.executeAsync(
                ApiRequests.listFolders(0L, false, 5),
                new SelectFoldersLoadCallback(this, this)
        );
    }

    /**
     * Rebuilds the folder list from the "folders" array of the response. Null data or a missing
     * array gives an empty list, and an entry whose Folder construction throws is skipped alone.
     * Example: with preselectFolderId 42 and loaded ids [7, 42, 9], position 1 is selected and the
     * id is reset to 0. If the id is not found, it is still reset and nothing is selected. With no
     * preselect id, any selection is cleared. isRequestPending and the progress bar are not
     * touched here.
     */
    public static void applyFoldersResponse(ReceiptsSelectFolderWindow fragment, JSONObject data) {
        ArrayList<Folder> newFolders = new ArrayList<>();
        if (data != null) {
            JSONArray items = data.optJSONArray("folders");
            if (items != null) {
                for (int i = 0; i < items.length(); i++) {
                    try {
                        newFolders.add(new Folder(items.getJSONObject(i)));
                    } catch (Exception e) {
                        // ignore item
                    }
                }
            }
        }

        fragment.folders.clear();
        fragment.folders.addAll(newFolders);
        fragment.foldersAdapter.notifyDataSetChanged();

        if (fragment.preselectFolderId != 0) {
            for (int i = 0; i < fragment.folders.size(); i++) {
                Folder candidate = fragment.folders.get(i);
                if (candidate.id == fragment.preselectFolderId) {
                    fragment.foldersAdapter.selectItem(i);
                    break;
                }
            }
            fragment.preselectFolderId = 0;
        } else {
            fragment.foldersAdapter.clearSelection();
        }
    }

    /**
     * Clears the pending flag and hides the progress bar; the refresh spinner is left as it is.
     */
    public static void hideProgressAfterFailure(ReceiptsSelectFolderWindow fragment) {
        fragment.isRequestPending = false;
        fragment.progressBar.setVisibility(View.GONE);
    }

    /**
     * Stops the spinner only when no request is pending.
     */
    public static void stopRefreshingIfIdle(ReceiptsSelectFolderWindow fragment) {
        if (!fragment.isRequestPending) {
            fragment.refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Clears the pending flag and stops the spinner unconditionally.
     */
    public static void stopRefreshing(ReceiptsSelectFolderWindow fragment) {
        fragment.isRequestPending = false;
        fragment.refreshLayout.setRefreshing(false);
    }

    /**
     * Shows the refresh spinner and marks a request pending, then posts folderId and one entry per
     * file to the copy endpoint. Each key is built from the current index, e.g. "ids[0]=" for the
     * first file. The value returned by ParamMaps.putLongParam becomes the next index, so the loop
     * ends only if that call advances it.
     */
    private void copyFilesToFolder(final Folder folder, final ArrayList<StorageFile> files) {
        refreshLayout.setRefreshing(true);
        isRequestPending = true;
        ApiClient apiClient = getMainActivity().requestQueue;
        HashMap<String, String> params = new HashMap<>();
        params.put("folderId", String.valueOf(folder.id));
        int i = 0;
        while (i < files.size()) {
            String key = "ids[" + i + "]=";
            i = ParamMaps.putLongParam(files.get(i).storageId, params, key, i, 1);
        }
        apiClient.executeAsync(
                new ApiRequest("Account/Storage/Folder/Files/copy", params, null, null),
                new FolderSaveCallback(this, this, folder)
        );
    }

    /**
     * Same request shape as copyFilesToFolder, sent to the move endpoint.
     */
    private void moveFilesToFolder(final Folder folder, final ArrayList<StorageFile> files) {
        refreshLayout.setRefreshing(true);
        isRequestPending = true;
        ApiClient apiClient = getMainActivity().requestQueue;
        HashMap<String, String> params = new HashMap<>();
        params.put("folderId", String.valueOf(folder.id));
        int i = 0;
        while (i < files.size()) {
            String key = "ids[" + i + "]=";
            i = ParamMaps.putLongParam(files.get(i).storageId, params, key, i, 1);
        }
        apiClient.executeAsync(
                new ApiRequest("Account/Storage/Folder/Files/move", params, null, null),
                new FolderSaveCallback(this, this, folder)
        );
    }

    /**
     * The request is built only from archiveFiles by ApiRequests.markFilesAsUnarchived; the chosen
     * folder is handed only to FolderSaveCallback.
     */
    private void moveArchivedFilesToFolder(final Folder folder, final ArrayList<StorageItem> archiveFiles) {
        refreshLayout.setRefreshing(true);
        isRequestPending = true;
        getMainActivity().requestQueue.executeAsync(
                ApiRequests.markFilesAsUnarchived(archiveFiles),
                new FolderSaveCallback(this, this, folder)
        );
    }
}
