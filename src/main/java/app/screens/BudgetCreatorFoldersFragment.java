/*
 * Drives the folder step of the budget creator: it lists the user's folders in a grid, lets the
 * user filter them with a search query and pick several, and writes the picked folders back into
 * the budget. It keeps two lists: folders holds every folder, and visibleFolders holds the ones
 * matching the query. The adapter is handed visibleFolders, and filterFolders and setFolders
 * refill that list in place before notifying the adapter. Selection changes in the adapter reach
 * updateBudgetFolders through selectionChangeListener; it replaces budget.folders and notifies the
 * listeners only when the set of folder ids has changed. The step also answers the creator's
 * queries for title, description, scroll offset and progress.
 */
package app.screens;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Iterator;

import app.model.UserBudget;
import app.model.Folder;
import app.model.FolderSummary;
import app.model.PurchaseCategory;
import app.util.ColorUtils;
import app.util.DimensionUtils;
import app.widget.PressCircleDrawable;
import pl.elnezo.tapon.mobile.MainActivity;
import pl.elnezo.tapon.mobile.R;
import pl.elnezo.tapon.mobile.views.adapters.ReceiptsFoldersRecyclerAdapter;
import pl.elnezo.tapon.mobile.views.widgets.RippleLinearLayout;
import androidx.core.view.ViewCompat;

public class BudgetCreatorFoldersFragment extends Fragment implements
        BudgetCreatorFragment.PageInfo,
        BudgetCreatorFragment.Scrollable,
        BudgetCreatorFragment.VisibilityAware,
        BudgetCreatorFragment.Refreshable,
        BudgetCreatorFragment.StepValidator {

    public static final int DEFAULT_INDEX = 0;

    /**
     * Told through onChanged by refresh and whenever updateBudgetFolders detects a changed
     * selection; null skips the call.
     */
    public BudgetCreatorFragment.StepValidator refreshListener;

    /**
     * Receives this fragment from updateBudgetFolders after a selection change; null skips the
     * call.
     */
    public BudgetCreatorFragment.FragmentChangeListener selectionListener;

    /**
     * Set in onCreateView and read at call time by spanSizeProvider as the grid's span count.
     */
    public int columnCount;

    /**
     * When false, getTitle and getDescription return null.
     */
    public boolean showTitle;

    /**
     * Footer progress bar; onCreateView hides it and the header's infoProgressContainer, and
     * isProgressVisible reads only the header one.
     */
    public View listProgressBar;
    public View infoProgressContainer;

    public View searchContainer;
    public EditText searchView;
    public ImageView searchIconView;
    public TextView infoTitleView;

    public TextView infoView;

    /**
     * Set to a fixed height while the page is shown and collapsed to zero when it is hidden.
     */
    public View keyboardPaddingView;

    public RecyclerView recyclerView;

    public ReceiptsFoldersRecyclerAdapter.PredictiveGridLayoutManager layoutManager;

    public ReceiptsFoldersRecyclerAdapter adapter;

    /**
     * The budget being edited: markSelectedFolders reads its folders and updateBudgetFolders
     * rewrites them; while it is null both do nothing.
     */
    public UserBudget budget;

    // all folders of the user
    public ArrayList<Folder> folders;
    // folders matching the current search query
    public ArrayList<Folder> visibleFolders;

    /**
     * Given the current scroll offset on every scroll and once after the page is hidden; may be
     * null.
     */
    public BudgetCreatorFragment.PageScrollListener scrollListener;

    /**
     * Each text change swaps the icon first, then refilters. onCreateView attaches it only after
     * the restored query has been set.
     */
    public TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) { }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            BudgetCreatorFoldersFragment.this.updateSearchIcon();
            BudgetCreatorFoldersFragment.this.filterFolders();
        }

        @Override
        public void afterTextChanged(Editable editable) { }
    };

    /**
     * Reads columnCount and adapter when called rather than when created, so both must be assigned
     * before the layout manager or the decoration query it.
     */
    public ReceiptsFoldersRecyclerAdapter.GridInfo spanSizeProvider = new ReceiptsFoldersRecyclerAdapter.GridInfo() {
        @Override
        public int getSpanCount() {
            return BudgetCreatorFoldersFragment.this.columnCount;
        }

        @Override
        public int getItemViewType(int position) {
            return BudgetCreatorFoldersFragment.this.adapter.getItemViewType(position);
        }

        @Override
        public boolean hasFullSpanItems() {
            return true;
        }
    };

    /**
     * In selection mode a long press acts on everything: on a selected folder it clears the whole
     * selection, and on an unselected one it selects every folder. It returns true to consume the
     * press; outside selection mode it returns false so the press is not consumed. Plain clicks
     * and select clicks are ignored.
     */
    public ReceiptsFoldersRecyclerAdapter.FolderItemListener folderClickListener = new ReceiptsFoldersRecyclerAdapter.FolderItemListener() {
        @Override
        public boolean onItemLongClick(View v, Folder folder) {
            ReceiptsFoldersRecyclerAdapter adapter = BudgetCreatorFoldersFragment.this.adapter;
            if (adapter.selectionMode) {
                if (folder.isSelected) {
                    adapter.clearSelection();
                } else {
                    adapter.setAllSelected(true);

                    // The change is reported with position -1 rather than one folder's index, and
                    // then every cell is redrawn.
                    adapter.notifySelectionChanged(-1, true);
                    adapter.notifyDataSetChanged();
                }

                return true;
            }

            return false;
        }

        @Override
        public void onItemClick(View view, Folder folder) { }

        @Override
        public void onItemSelectClick(View view, Folder folder) { }
    };

    /**
     * Ignores the position and flag it receives and rebuilds budget.folders from the adapter's
     * whole selection.
     */
    public ReceiptsFoldersRecyclerAdapter.SelectionListener selectionChangeListener = new ReceiptsFoldersRecyclerAdapter.SelectionListener() {
        @Override
        public void onSelectionChanged(int position, boolean selected) {
            BudgetCreatorFoldersFragment.this.updateBudgetFolders();
        }
    };

    /**
     * Forwards to refreshListener; this screen's own onChanged does nothing.
     */
    @Override
    public void refresh() {
        if (this.refreshListener != null) {
            this.refreshListener.onChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_receipts_budget_creator_folders, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.receiptsFoldersRecyclerView);

        keyboardPaddingView = view.findViewById(R.id.keyboardPaddingView);
        // The lists may already exist if setFolders ran before the view was created; they are kept
        // so that data survives.
        if (folders == null) {
            folders = new ArrayList<>();
        }
        if (visibleFolders == null) {
            visibleFolders = new ArrayList<>();
        }

        // columnCount must be set here, before the layout manager is built, because
        // spanSizeProvider reports it as the span count.
        this.columnCount = ReceiptsFoldersFragment.computeColumnCount(106, this.getMainActivity().screenInfo.width, recyclerView);
        // The adapter is given visibleFolders, the same list that filterFolders refills in place.
        adapter = new ReceiptsFoldersRecyclerAdapter(this.getMainActivity(), visibleFolders, true, false, true);

        adapter.itemListener = folderClickListener;
        adapter.selectionListener = selectionChangeListener;

        // Stable ids let RecyclerView match cells across notifyDataSetChanged calls, which
        // filtering issues on every keystroke.
        adapter.setHasStableIds(true);
        layoutManager = new ReceiptsFoldersRecyclerAdapter.PredictiveGridLayoutManager(getMainActivity(), spanSizeProvider);
        layoutManager.setItemPrefetchEnabled(false);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new ReceiptsFoldersRecyclerAdapter.FolderItemAnimator());

        recyclerView.addItemDecoration(new ReceiptsFoldersRecyclerAdapter.FolderItemDecoration(spanSizeProvider));
        recyclerView.setAdapter(adapter);

        // The header holds the search bar and the info texts. It is inflated with recyclerView
        // only for layout params and is not attached; the adapter adds it as a header row below.
        View header = inflater.inflate(R.layout.header_budget_creator_folders, recyclerView, false);
        searchContainer = header.findViewById(R.id.budgetCreatorSearchFoldersContainer);

        searchView = (EditText) header.findViewById(R.id.budgetCreatorSearchFolderView);
        searchIconView = (ImageView) header.findViewById(R.id.budgetCreatorSearchIconView);
        infoTitleView = (TextView) header.findViewById(R.id.budgetCreatorInfoTitleView);
        infoView = (TextView) header.findViewById(R.id.budgetCreatorFoldersInfoView);
        infoProgressContainer = header.findViewById(R.id.budgetCreatorInfoProgressContainer);

        View footer = LayoutInflater.from(getMainActivity()).inflate(R.layout.footer_add_folder, recyclerView, false);

        RippleLinearLayout addFolderContainer = (RippleLinearLayout) footer.findViewById(R.id.addFolderContainer);

        View progressFooter = inflater.inflate(R.layout.list_progress_footer, recyclerView, false);
        listProgressBar = progressFooter.findViewById(R.id.listProgressBar);

        int white = ColorUtils.getColor(getMainActivity(), R.color.white);
        int gray200 = ColorUtils.getColor(getMainActivity(), R.color.gray_200);

        // A Bundle stored in the arguments under savedInstanceState takes priority over the
        // framework's saved state when the query and scroll index are restored.
        Bundle savedInstance = null;
        if (getArguments() != null) {
            savedInstance = (Bundle) getArguments().getParcelable("savedInstanceState");
        }

        // restore state
        if (savedInstance != null) {
            // The text is restored before searchWatcher is attached, so this does not trigger
            // filtering; filterFolders is called explicitly further down.
            searchView.setText(savedInstance.getString("input"));
        } else if (savedInstanceState != null) {
            searchView.setText(savedInstanceState.getString("input"));
        }

        // The header and both footers are added only while the adapter holds fewer than 99 of each
        // kind. The add-folder footer is added before the progress footer.
        if (adapter.getHeaderCount() < 99) {
            adapter.headerViews.add(header);
        }

        if (adapter.getFooterCount() < 99) {
            adapter.footerViews.add(footer);
        }

        if (adapter.getFooterCount() < 99) {
            adapter.footerViews.add(progressFooter);
        }

        addFolderContainer.setBorderColor(gray200);
        addFolderContainer.setBaseBackgroundColor(white);
        addFolderContainer.setBorderSize(DimensionUtils.dpToPx(1));
        ViewCompat.setElevation(addFolderContainer, 0.0F);

        // Opens the add-folder window and passes it the names of all folders, not only the visible
        // ones, under existingFoldersNamesArray.
        addFolderContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BudgetCreatorFoldersFragment fragment = BudgetCreatorFoldersFragment.this;
                AddReceiptFolderFragment addFolderFragment = new AddReceiptFolderFragment();

                Bundle args = new Bundle();
                args.putStringArrayList("existingFoldersNamesArray",
                        AddReceiptFolderFragment.extractFolderNames(fragment.folders));
                addFolderFragment.setArguments(args);

                fragment.getMainActivity().showWindow(addFolderFragment, true);
            }
        });

        // Every scroll passes getScrollOffset and the constant 4 to scrollListener, if one is set.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                BudgetCreatorFragment.PageScrollListener listener = BudgetCreatorFoldersFragment.this.scrollListener;
                if (listener != null) {
                    listener.onScroll(BudgetCreatorFoldersFragment.this.getScrollOffset(), 4);
                }
            }
        });

        searchView.addTextChangedListener(this.searchWatcher); // filter folders on change
        searchIconView.setBackground(new PressCircleDrawable(869059788, true));

        // The icon works as a clear button only when a query is present; with empty text a click
        // does nothing. Clearing the text fires searchWatcher, which resets the icon and shows
        // every folder again.
        searchIconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditText searchView = BudgetCreatorFoldersFragment.this.searchView;
                if (searchView != null && !TextUtils.isEmpty(searchView.getText())) {
                    BudgetCreatorFoldersFragment.this.searchView.setText("");
                    BudgetCreatorFoldersFragment.this.searchView.clearFocus();

                    if (BudgetCreatorFoldersFragment.this.getMainActivity() != null) {
                        DimensionUtils.hideKeyboard(
                                BudgetCreatorFoldersFragment.this.getMainActivity(),
                                BudgetCreatorFoldersFragment.this.searchView
                        );
                    }
                }
            }
        });

        // Order matters: search bar visibility and selection flags come first, then filtering
        // fills visibleFolders, and then the icon and info texts reflect the restored query and
        // folder count.
        this.updateSearchVisibility();
        this.markSelectedFolders();
        this.filterFolders();
        this.updateSearchIcon();
        this.updateInfo();

        if (listProgressBar != null) {
            listProgressBar.setVisibility(View.GONE);
        }

        if (infoProgressContainer != null) {
            infoProgressContainer.setVisibility(View.GONE);
        }

        // The scroll index is restored after filtering, so it applies to the list as filtered by
        // the restored query.
        if (savedInstance != null) {
            layoutManager.scrollToPosition(savedInstance.getInt("itemIndex"));
        } else if (savedInstanceState != null) {
            layoutManager.scrollToPosition(savedInstanceState.getInt("itemIndex"));
        }

        return view;
    }

    @Override
    public int getScrollOffset() {
        // When findFirstVisibleItemPosition() is 0, the offset is the negated top of child 0: a top of -40 px yields 40.
        // Without that child the offset is 0.
        if (this.layoutManager.findFirstVisibleItemPosition() == 0) {
            View view = this.layoutManager.findViewByPosition(0);
            if (view != null) {
                return -view.getTop();
            }
            return 0;
        }
        // For any other first position, RecyclerView's own estimate of the scrolled distance is
        // returned.
        return this.recyclerView.computeVerticalScrollOffset();
    }

    /**
     * Rebuilds visibleFolders from folders for the current query and redraws the grid. It does
     * nothing until folders, visibleFolders and searchView all exist.
     */
    public final void filterFolders() {
        if (this.folders != null && this.visibleFolders != null) {
            EditText searchView = this.searchView;
            if (searchView != null) {
                // The query is lowercased with the default locale and is not trimmed, so a
                // trailing space must match as well.
                String query = searchView.getText().toString().toLowerCase();
                this.visibleFolders.clear();
                if (TextUtils.isEmpty(query)) {
                    this.visibleFolders.addAll(this.folders);
                } else {
                    // A folder with an empty or null name is always kept. Example with query
                    // "foo": name "Food" matches by name, name "Bar" with category "Foodstuff"
                    // matches by category, and name "Bar" with no category is skipped.
                    for (Folder folder : this.folders) {
                        String name = folder.name;
                        String categoryName = null;
                        PurchaseCategory category = folder.purchaseCategory;
                        if (category != null) {
                            categoryName = category.name;
                        }
                        // folders matching neither by name nor by category are skipped
                        if (!TextUtils.isEmpty(name) && !name.toLowerCase().contains(query)
                                && (TextUtils.isEmpty(categoryName) || !categoryName.toLowerCase().contains(query))) {
                            continue;
                        }
                        this.visibleFolders.add(folder);
                    }
                }

                if (this.adapter != null) {
                    this.adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Sets isSelected on each folder whose id appears in budget.folders. It never resets a flag to
     * false. With duplicate ids only the first matching folder is marked.
     */
    public final void markSelectedFolders() {
        if (this.budget != null && this.folders != null) {
            Iterator summaryIterator = this.budget.folders.iterator();

            while (summaryIterator.hasNext()) {
                FolderSummary folderSummary = (FolderSummary) summaryIterator.next();
                // The inner scan restarts for every summary, so the work grows with the number of
                // summaries times the number of folders.
                Iterator folderIterator = this.folders.iterator();

                while (folderIterator.hasNext()) {
                    Folder itemFolder = (Folder) folderIterator.next();
                    if (folderSummary.folder.id == itemFolder.id) {
                        itemFolder.isSelected = true;
                        break;
                    }
                }
            }

            // Redraws the grid so the new isSelected flags show.
            if (this.adapter != null) {
                this.adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Shows every folder: the current query is not reapplied, but search bar visibility is
     * recomputed. The same visibleFolders list is handed to the adapter.
     */
    public void setFolders(ArrayList<Folder> folders) {
        this.folders = folders;

        if (this.visibleFolders == null) {
            this.visibleFolders = new ArrayList<>();
        }

        if (this.folders != null) {
            this.visibleFolders.clear();
            this.visibleFolders.addAll(this.folders);
        }

        if (this.adapter != null) {
            // Points the adapter at visibleFolders again, so the grid and filterFolders keep
            // sharing one list.
            this.adapter.items = this.visibleFolders;
            this.adapter.notifyDataSetChanged();
        }

        // Runs after the lists are filled, so newly passed folders get their isSelected flags from
        // the budget.
        this.markSelectedFolders();
        this.updateInfo();
        this.updateSearchVisibility();
    }

    // stores the folders selected in the adapter in the budget
    public final void updateBudgetFolders() {
        if (this.budget != null) {
            ReceiptsFoldersRecyclerAdapter adapter = this.adapter;
            if (adapter != null) {
                // The summaries follow the order in which getSelectedItems returns the folders.
                ArrayList<Folder> selectedFolders = adapter.getSelectedItems();
                ArrayList<FolderSummary> summaries = new ArrayList<>();

                for (Folder folder : selectedFolders) {
                    summaries.add(new FolderSummary(folder));
                }

                // unchanged becomes true only when the sizes match and every id already in the
                // budget is found among the new summaries. Example: budget ids 1,2 with selection
                // 2,1 count as unchanged, while budget ids 1,2 with selection 1,3 count as
                // changed.
                boolean unchanged = false;
                if (this.budget.folders.size() == summaries.size()) {
                    unchanged = true;
                    for (FolderSummary existing : this.budget.folders) {
                        boolean found = false;
                        for (FolderSummary summary : summaries) {
                            if (existing.folder.id == summary.folder.id) {
                                found = true;
                                break;
                            }
                        }

                        if (!found) {
                            unchanged = false;
                            break;
                        }
                    }
                }

                boolean changed = !unchanged;
                // budget.folders is replaced even when nothing changed, so its order follows the
                // latest selection, but in that case no listener runs.
                this.budget.folders.clear();
                this.budget.folders.addAll(summaries);
                if (changed) {
                    // On a change the budget is flagged first, then refreshListener and then
                    // selectionListener are told.
                    this.budget.changed = true;
                    if (this.refreshListener != null) {
                        this.refreshListener.onChanged();
                    }

                    if (this.selectionListener != null) {
                        this.selectionListener.onFragmentChanged(this);
                    }
                }
            }
        }
    }

    @Override
    public String getDescription() {
        // Returns the info text only while there are no folders, showTitle is set and the host is
        // a MainActivity; otherwise it returns null.
        return getMainActivity() != null && (this.folders == null || this.folders.isEmpty()) && this.showTitle ? this.getString(R.string.window_receipts_budget_creator_folders_info) : null;
    }

    @Override
    public void onChanged() { }

    /**
     * This step never blocks the creator, whatever is selected; showErrors is not used.
     */
    @Override
    public boolean canProceed(boolean showErrors) {
        return true;
    }

    @Override
    public boolean isActive() {
        return true;
    }

    /**
     * Returns the same value as getScrollOffset.
     */
    @Override
    public int getScrollPosition() {
        return this.getScrollOffset();
    }

    @Override
    public String getTitle() {
        // Picks the add title when folders exist and the create title otherwise, the same pair
        // updateInfo puts in the header. It returns null without a MainActivity or when showTitle
        // is false.
        return this.getMainActivity() != null && this.showTitle ? this.getString(this.folders != null && !this.folders.isEmpty() ? R.string.window_receipts_budget_creator_folders_add_title : R.string.window_receipts_budget_creator_folders_create_title) : null;
    }

    @Override
    public int getIconRes() {
        return R.drawable.ic_folders_cyan_48dp;
    }

    @Override
    public void onPageShown() {
        if (keyboardPaddingView != null) {
            // Sets the padding to 200 dp and resizes only when the height differs, so repeated
            // calls cause no extra layout pass.
            int keyboardHeight = DimensionUtils.dpToPx(200);
            if (keyboardPaddingView.getLayoutParams().height != keyboardHeight) {
                keyboardPaddingView.getLayoutParams().height = keyboardHeight;
                keyboardPaddingView.requestLayout();
            }
        }
    }

    @Override
    public boolean isProgressVisible() {
        // True only while the header's progress container is visible; onCreateView hides it.
        return this.infoProgressContainer != null && this.infoProgressContainer.getVisibility() == View.VISIBLE;
    }

    @Override
    public boolean isButtonVisible() {
        return false;
    }

    @Override
    public void onPageHidden() {
        // Collapses the padding, then reports the scroll offset only after the next global layout,
        // when the collapse has been applied. The listener removes itself first, so it runs once.
        if (keyboardPaddingView != null) {
            keyboardPaddingView.getLayoutParams().height = 0;
            keyboardPaddingView.requestLayout();

            final ViewTreeObserver observer = keyboardPaddingView.getViewTreeObserver();
            observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    ColorUtils.removeOnGlobalLayoutListener(observer, this);

                    if (BudgetCreatorFoldersFragment.this.scrollListener != null) {
                        BudgetCreatorFoldersFragment.this.scrollListener.onScroll(BudgetCreatorFoldersFragment.this.getScrollOffset(), 4);
                    }
                }
            });
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the query and the first visible position under the keys onCreateView reads back.
        outState.putString("input", searchView.getText().toString());
        outState.putInt("itemIndex", layoutManager.findFirstVisibleItemPosition());

        super.onSaveInstanceState(outState);
    }

    public MainActivity getMainActivity() {
        // Returns null when there is no host or the host is not a MainActivity.
        return getActivity() instanceof MainActivity ? (MainActivity) this.getActivity() : null;
    }

    /**
     * With folders present, the info text is cleared and hidden under the add title. With null or
     * empty folders, the info text is shown under the create title.
     */
    public final void updateInfo() {
        if (this.infoView != null && this.infoTitleView != null) {
            if (this.folders != null && !this.folders.isEmpty()) {
                infoView.setText(null);
                infoView.setVisibility(View.GONE);

                infoTitleView.setText(R.string.window_receipts_budget_creator_folders_add_title);
            } else {
                infoView.setText(R.string.window_receipts_budget_creator_folders_info);
                infoView.setVisibility(View.VISIBLE);

                infoTitleView.setText(R.string.window_receipts_budget_creator_folders_create_title);
            }
        }
    }

    // the search bar is shown only for more than three folders
    public final void updateSearchVisibility() {
        int visibility;
        // Called from onCreateView and setFolders, so the bar follows the current folder count.
        if (this.searchContainer != null && this.folders != null) {
            // For example, four folders show the bar and three hide it.
            if (this.folders.size() > 3) {
                visibility = View.VISIBLE;
            } else {
                visibility = View.GONE;
            }

            this.searchContainer.setVisibility(visibility);
        }
    }

    /**
     * Shows the search icon while the query is empty and the clear icon otherwise, matching the
     * state in which the icon's click handler clears the text.
     */
    public final void updateSearchIcon() {
        if (this.searchView != null && this.searchIconView != null) {
            int iconRes = R.drawable.ic_search_black_24dp;
            if (!TextUtils.isEmpty(this.searchView.getText())) {
                iconRes = R.drawable.ic_clear_black_24dp;
            }

            this.searchIconView.setImageResource(iconRes);
        }
    }
}
