/*
 * Shows the user's receipt folders in a RecyclerView, with a header above them that holds a budget
 * chart, shortcut buttons and an invitation badge, and two footers below them: an add-folder
 * button and a list spinner. setupViews builds the views and restores saved state. onUserVisible,
 * onUserHidden and pull-to-refresh each call loadBudget. applyBudgetResponse stores the budget,
 * redraws the header and then calls loadFolders. handleFoldersResponse marks which folders are in
 * the budget, sorts them, animates the list through DiffUtil and then requests invitations. The
 * shared isLoading flag suppresses the options menu and further loads, and the adapter's selection
 * mode drives the action bar buttons, the title and the menu items.
 */
package app.screens;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListUpdateCallback;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import app.camera.ImagePicker;
import app.camera.LastModifiedComparator;
import app.camera.ReceiptFiles;
import app.dialog.FilterConfig;
import app.dialog.InfoWithImageDialog;
import app.dialog.OverlayDialog;
import app.widget.PressCircleDrawable;
import app.model.ActionBarConfig;
import app.model.UserBudget;
import app.model.FolderSummary;
import app.model.Currency;
import app.model.Folder;
import app.model.Invite;
import app.net.ApiClient;
import app.net.ApiRequest;
import app.util.NumberFormatter;
import app.util.ColorUtils;
import androidx.transition.TransitionManager;
import app.util.DimensionUtils;
import api.request.ApiRequests;

import pl.elnezo.tapon.mobile.R;
import pl.elnezo.tapon.mobile.views.actionbar.MyActionBar;
import pl.elnezo.tapon.mobile.views.adapters.ReceiptsFoldersRecyclerAdapter;
import pl.elnezo.tapon.mobile.views.widgets.BlobView;
import pl.elnezo.tapon.mobile.views.widgets.BudgetChartView;
import pl.elnezo.tapon.mobile.views.widgets.RippleLinearLayout;

/**
 * Extends BaseLocationFragment; the location fixes it delivers arrive in onLocationChanged, which
 * copies them into latitude and longitude.
 */
public class ReceiptsFoldersFragment extends BaseLocationFragment {

    /**
     * Shared by every header button's entry animation in showBudgetSection, so each button scales
     * past full size and then settles back to 1.
     */
    public static final OvershootInterpolator BOUNCE_INTERPOLATOR = new OvershootInterpolator();
    public RecyclerView foldersRecyclerView;
    /**
     * The list handed to the adapter when it is built. Every later change refills this same list
     * with clear and addAll, or sorts it in place, and never assigns a new list.
     */
    public ArrayList<Folder> folders;
    /**
     * Archived folders from the last folders response, kept whether or not they are shown. When
     * hidden folders are off, the "show archived" menu item appears only if this list is
     * non-empty.
     */
    public ArrayList<Folder> archivedFolders;
    /**
     * Pending budget invitations. Its size drives the badge in updateInvitationsCount.
     */
    public ArrayList<Invite> budgetInvitations;
    public ReceiptsFoldersRecyclerAdapter.PredictiveGridLayoutManager layoutManager;
    public ImagePicker cameraHelper;
    /**
     * NaN until the first location fix arrives, and NaN again after a fresh start. The values are
     * forwarded to AddReceiptFragment with each new receipt.
     */
    public double latitude, longitude;
    public BlobView blobView;
    /**
     * The blob coefficient used by the last onScrolled call. When the coefficient changes, for
     * example from 0.2 to 0.5 once the budget loads, applyPosition receives true as its second
     * argument.
     */
    public float lastBlobPosition = 0f;
    public SwipeRefreshLayout swipeRefreshLayout;
    public int backgroundColor;
    public int borderColor;
    public int textColor;
    public int secondaryTextColor;
    public ImageView menuButton;
    public ImageView searchButton;
    public ImageView messagesButton;
    public ImageView deleteButton;
    /**
     * A photo that was saved while the activity was missing or paused. onResume opens it and
     * clears it, and while it is set onUserVisible skips loading and cache cleanup.
     */
    public File pendingCameraFile;
    /**
     * The folder passed together with a captured photo to openFolderDetails. It survives
     * recreation through the saved-state keys and is cleared once onResume opens the photo.
     */
    public Folder pendingFolder;
    public TextView addReceiptButton;
    public View headerProgressBar;
    public ViewGroup buttonsContainer;
    public ViewGroup budgetInvitationsContainer;
    public TextView budgetInvitationsCountView;
    public ViewGroup shareBudgetContainer;
    public ViewGroup shoppingGoalsContainer;
    public ViewGroup statisticsContainer;
    public ViewGroup activityContainer;
    public ViewGroup extraIncomesContainer;
    public View noBudgetContainer;
    public View budgetChartContainer;
    public View progressContainer;
    public BudgetChartView budgetChartView;
    /**
     * True while a budget, folders, invitations or folder-change request is in flight. It blocks
     * pull-to-refresh, empties the options menu and ignores the show and hide archived actions.
     */
    public boolean isLoading;
    /**
     * Set by the first folders response. It decides whether setupViews restores the header at once
     * or shows the spinner, and it lowers the blob coefficient to 0.2 until it is set.
     */
    public boolean isWindowInitialized;
    /**
     * Becomes true after the first budget response. Budget menu items, and the add to or remove
     * from budget actions in selection mode, appear only after that.
     */
    public boolean isBudgetLoaded;
    /**
     * Values 1 to 4 match the ids of the sort popup's items and the cases in sortFolders and
     * updateSortLabel. The default is 1, which sorts names A to Z.
     */
    public int sortOrderType = 1;
    public TextView sortFoldersView;
    public ImageView changeFoldersLayoutView;
    public RippleLinearLayout addFolderContainer;
    public View listProgressBar;
    /**
     * The pixel size of spacing_tiny. showBudgetSection subtracts it twice from the slide distance
     * before it splits the width among the header buttons.
     */
    public int itemSpacing;
    /**
     * Computed once in setupViews and handed to the layout manager and the item decoration through
     * gridSpanProvider.
     */
    public int columnCount;
    /**
     * Comes from the arguments or from saved state. onUserVisible opens the camera once when it is
     * set and then clears it so the camera does not open again.
     */
    public boolean scanOnStart;
    /**
     * Saved under "folderGridModeEnabled" in the "PrefsFile" preferences. It is read before the
     * adapter is built and written on every toggle.
     */
    public boolean gridModeEnabled;
    /**
     * When true, handleFoldersResponse puts archived folders into the visible list together with
     * the active ones.
     */
    public boolean showHiddenFolders = false;
    /**
     * Null means the user has no budget. This switches the header between the chart and the
     * no-budget prompt and picks which budget menu items appear.
     */
    public UserBudget userBudget;
    public ReceiptsFoldersRecyclerAdapter adapter;

    /**
     * Sets up the action bar for this window: a back button, the folders title, search, a logo, a
     * subtitle, and the messages and menu buttons. The built flags go into the inherited
     * layoutFlags.
     */
    public ReceiptsFoldersFragment() {
        ActionBarConfig.Builder builder = new ActionBarConfig.Builder();
        builder.showBackButton = true;
        builder.showTitle = true;
        builder.showSearch = true;
        builder.showMenu = true;
        builder.showLogo = true;
        builder.showSubtitle = true;
        builder.setDefaultTextStyle();
        builder.setDefaultColors();
        MyActionBar.LeftButtonAction buttonType = MyActionBar.LeftButtonAction.BACK;
        ActionBarConfig.Style buttonOptions = builder.style;
        buttonOptions.type = buttonType;
        buttonOptions.titleResId = R.string.window_receipts_folders_title;
        buttonOptions.showMessagesButton = true;
        buttonOptions.showMenuButton = true;
        layoutFlags = builder.build();
    }

    /**
     * Runs with the inflated layout. Saved state is read in two passes: first the lists and flags
     * the adapter needs, then the camera, location, budget and sort values once the header exists.
     * It then wires every listener and leaves the header either restored or showing its spinner.
     */
    @Override
    public void setupViews(View v, Bundle savedInstanceState) {
        foldersRecyclerView = (RecyclerView) v.findViewById(R.id.receiptsFoldersRecyclerView);
        swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.receiptsFoldersSwipeRefreshLayout);
        blobView = (BlobView) v.findViewById(R.id.receiptsFoldersBlobView);

        // Grid mode is read before the adapter is constructed, because the constructor receives
        // it.
        SharedPreferences settingsPrefs = getMainActivity().getSharedPreferences("PrefsFile", Context.MODE_PRIVATE);
        gridModeEnabled = settingsPrefs.getBoolean("folderGridModeEnabled", false);

        // The folder lists and flags are restored before the null checks below, so restored lists
        // are kept and empty ones are created only when nothing was saved.
        if (savedInstanceState != null) {
            savedInstanceState.setClassLoader(ReceiptsFoldersFragment.class.getClassLoader());
            folders = (ArrayList<Folder>) savedInstanceState.getSerializable("LARGE_DATA_folders");
            archivedFolders = (ArrayList<Folder>) savedInstanceState.getSerializable("LARGE_DATA_archivedFolders");
            showHiddenFolders = savedInstanceState.getBoolean("showHiddenFolders");
            isBudgetLoaded = savedInstanceState.getBoolean("isBudgetLoaded");
        }

        // Later code calls clear, size and addAll on these lists without null checks, so they must
        // exist from here on.
        if(folders == null) folders = new ArrayList<>();
        if(archivedFolders == null) archivedFolders = new ArrayList<>();
        if(budgetInvitations == null) budgetInvitations = new ArrayList<>();

        // Integer division rounds down. If DimensionUtils.dpToPx(106) were 318, a 1080 px list with no
        // padding would get 3 columns.
        columnCount = computeColumnCount(106, getSlideDistance(), foldersRecyclerView);

        // The adapter receives the same folders list that the fragment mutates, and uses the two
        // listeners below to report clicks and selection changes.
        adapter = new ReceiptsFoldersRecyclerAdapter(getMainActivity(), folders, false, false, gridModeEnabled);
        adapter.itemListener = itemClickListener;
        adapter.selectionListener = selectionChangeListener;

        adapter.setHasStableIds(true);

        // Span counts and full-span decisions come from gridSpanProvider, which reads columnCount,
        // gridModeEnabled and the adapter's view types.
        layoutManager = new ReceiptsFoldersRecyclerAdapter.PredictiveGridLayoutManager(getMainActivity(), gridSpanProvider);
        layoutManager.predictiveEnabled = false;
        foldersRecyclerView.setLayoutManager(layoutManager);
        foldersRecyclerView.setItemAnimator(new ReceiptsFoldersRecyclerAdapter.FolderItemAnimator());
        foldersRecyclerView.addItemDecoration(new ReceiptsFoldersRecyclerAdapter.FolderItemDecoration(gridSpanProvider));
        foldersRecyclerView.setAdapter(adapter);

        // Inflated against the RecyclerView but not attached to it, so the view gets RecyclerView
        // layout params; it is added to the adapter as a header further down.
        View headerLayout = LayoutInflater.from(getMainActivity()).inflate(R.layout.header_receipts_folders, foldersRecyclerView, false);
        addReceiptButton = headerLayout.findViewById(R.id.addNewReceiptButton);
        buttonsContainer = headerLayout.findViewById(R.id.buttonsContainer);

        budgetInvitationsContainer = headerLayout.findViewById(R.id.budgetInvitationsContainer);
        budgetInvitationsCountView = headerLayout.findViewById(R.id.budgetInvitationsCountView);
        shareBudgetContainer = headerLayout.findViewById(R.id.shareBudgetContainer);
        shoppingGoalsContainer = headerLayout.findViewById(R.id.shoppingGoalsContainer);
        statisticsContainer = headerLayout.findViewById(R.id.statisticsContainer);
        activityContainer = headerLayout.findViewById(R.id.activityContainer);
        extraIncomesContainer = headerLayout.findViewById(R.id.extraIncomesContainer);
        noBudgetContainer = headerLayout.findViewById(R.id.noBudgetContainer);
        budgetChartContainer = headerLayout.findViewById(R.id.budgetChartContainer);
        View noBudgetCloseBtn = headerLayout.findViewById(R.id.noBudgetCloseButton);
        View noBudgetCreateBtn = headerLayout.findViewById(R.id.noBudgetCreateButton);
        budgetChartView = headerLayout.findViewById(R.id.budgetChartView);
        progressContainer = headerLayout.findViewById(R.id.progressContainer);
        headerProgressBar = headerLayout.findViewById(R.id.headerProgressBar);
        sortFoldersView = headerLayout.findViewById(R.id.sortFoldersView);
        changeFoldersLayoutView = headerLayout.findViewById(R.id.changeFoldersLayoutView);

        View leftArrowView = headerLayout.findViewById(R.id.budgetChartLeftArrowView);
        View rightArrowView = headerLayout.findViewById(R.id.budgetChartRightArrowView);

        //Footer & footer progress
        View addFolderFooter = LayoutInflater.from(getMainActivity()).inflate(R.layout.footer_add_folder, foldersRecyclerView, false);
        addFolderContainer = addFolderFooter.findViewById(R.id.addFolderContainer);
        View listProgressFooter = LayoutInflater.from(getMainActivity()).inflate(R.layout.list_progress_footer, foldersRecyclerView, false);
        listProgressBar = listProgressFooter.findViewById(R.id.listProgressBar);

        // The picker reports saved photos through cameraListener. Its activity and permission
        // results are forwarded from onActivityResult and onRequestPermissionsResult.
        cameraHelper = new ImagePicker();
        cameraHelper.attach(getMainActivity(), this, cameraListener);

        itemSpacing = getResources().getDimensionPixelSize(R.dimen.spacing_tiny);

        // Saved state read below takes precedence over the argument, so a recreated window does
        // not reopen the camera after it has already been opened.
        Bundle args = getArguments();
        if (args != null)
        {
            scanOnStart = args.getBoolean("scanOnStart");
        }

        if (savedInstanceState != null)
        {
            // The class loader is set again so that the serialized budget and pending folder
            // deserialize with this app's classes.
            savedInstanceState.setClassLoader(ReceiptsFoldersFragment.class.getClassLoader());
            cameraHelper.restoreState(savedInstanceState);
            longitude = savedInstanceState.getDouble("longitude");
            latitude = savedInstanceState.getDouble("latitude");
            scanOnStart = savedInstanceState.getBoolean("scanOnStart");

            isWindowInitialized = savedInstanceState.getBoolean("isWindowInitialized");
            userBudget = (UserBudget) savedInstanceState.getSerializable("LARGE_DATA_userBudget");
            sortOrderType = savedInstanceState.getInt("sortOrderType");

            pendingFolder = (Folder) savedInstanceState.getSerializable("LARGE_DATA_pendingFolder");

        } else
        {
            // NaN marks that no location fix exists yet; onLocationChanged replaces it.
            longitude = Double.NaN;
            latitude = Double.NaN;
        }

        blobView.setDebug(false);
        blobView.setGap(0.10f);
        blobView.setOffset(0.10f);
        blobView.setPosition(0.25f);
        // The header has to sit at adapter position 0, because showBudgetSection rebinds position
        // 0 and dispatchUpdates shifts folder positions by the header count.
        if (adapter.getHeaderCount() < 99) adapter.headerViews.add(headerLayout);
        if (adapter.getFooterCount() < 99) adapter.footerViews.add(addFolderFooter);
        if (adapter.getFooterCount() < 99) adapter.footerViews.add(listProgressFooter);

        // These colours are filled in by bindViews; the same values are used again for tinting
        // later in this method.
        addFolderContainer.setBorderColor(borderColor);
        addFolderContainer.setBaseBackgroundColor(backgroundColor);

        swipeRefreshLayout.setOnRefreshListener(onRefreshListener);
        swipeRefreshLayout.setColorSchemeResources(R.color.dull_cyan, R.color.tree_poppy);
        // Every scroll event moves and slides the blob behind the header through onScrolled.
        foldersRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy)
            {
                ReceiptsFoldersFragment.this.onScrolled();
            }
        });

        noBudgetCloseBtn.setBackground(new PressCircleDrawable(0x33CCCCCC, true));
        // Hides the no-budget prompt with a delayed transition and then explains the budget in a
        // dialog. The prompt comes back whenever showBudgetSection runs with no budget.
        noBudgetCloseBtn.setOnClickListener(v1 ->
        {
            TransitionManager.beginDelayedTransition(foldersRecyclerView, null);
            noBudgetContainer.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
            InfoWithImageDialog dialog = new InfoWithImageDialog(this.getMainActivity());
            dialog.setTitleText(getString(R.string.window_receipts_folders_your_budget));
            dialog.setDescriptionWithLink(getString(R.string.window_receipts_folders_your_budget_info), null, null);
            dialog.setIconResId(R.drawable.ic_budget_info_176dp);
            dialog.show();
            updateActionButtons();
        });

        noBudgetCreateBtn.setOnClickListener(v12 ->
        {
            if (this.getMainActivity() != null)
            {
                openBudgetDialog();
            }
        });

        budgetInvitationsContainer.setOnClickListener(view ->
        {
            if (this.getMainActivity() != null)
            {
                BudgetInvitationsFragment window = new BudgetInvitationsFragment();
                this.getMainActivity().showWindow(window, true);
            }
        });

        // Opens the budget creator on the existing budget, passed as JSON. Nothing happens while
        // there is no budget.
        shareBudgetContainer.setOnClickListener(view ->
        {
            if (this.getMainActivity() != null && userBudget != null)
            {
                BudgetCreatorFragment creator = new BudgetCreatorFragment();
                Bundle windowArgs = new Bundle();
                windowArgs.putString("jsonBudget", userBudget.toJson().toString());
                windowArgs.putInt("startPage", 5);
                creator.setArguments(windowArgs);
                this.getMainActivity().showWindow(creator, true);
            }
        });

        shoppingGoalsContainer.setOnClickListener(view ->
        {
            if (this.getMainActivity() != null)
            {
                ShoppingGoalsFragment2 dialog = new ShoppingGoalsFragment2();
                this.getMainActivity().showWindow(dialog, true);
            }
        });

        statisticsContainer.setOnClickListener(view ->
        {
            if (this.getMainActivity() != null)
            {
                ReceiptsStatisticsFragment forecast = new ReceiptsStatisticsFragment();
                this.getMainActivity().showWindow(forecast, true);
            }
        });

        activityContainer.setOnClickListener(view ->
        {
            if (this.getMainActivity() != null)
            {
                ReceiptsFragment window = new ReceiptsFragment();
                this.getMainActivity().showWindow(window, true);
            }
        });

        // The budget itself is passed to the extra-income window, so the tap does nothing until a
        // budget exists.
        extraIncomesContainer.setOnClickListener(view ->
        {
            if (this.getMainActivity() != null && userBudget != null)
            {
                ExtraIncomeWindow window = new ExtraIncomeWindow();
                Bundle windowArgs = new Bundle();
                windowArgs.putSerializable("userBudget", userBudget);
                window.setArguments(windowArgs);
                this.getMainActivity().showWindow(window, true);
            }
        });

        // Leaves selection mode before it opens the add-folder window, and passes the current
        // folder names along.
        addFolderContainer.setOnClickListener(view ->
        {
            if (this.getMainActivity() != null)
            {
                setSelectionMode(false);
                AddReceiptFolderFragment window = new AddReceiptFolderFragment();
                Bundle windowArgs = new Bundle();
                windowArgs.putStringArrayList("existingFoldersNamesArray", AddReceiptFolderFragment.extractFolderNames(folders));
                window.setArguments(windowArgs);
                this.getMainActivity().showWindow(window, true);
            }
        });

        // Steps the chart backwards through ALL, BUDGET and SAVINGS. From ALL or any other mode it
        // goes to BUDGET; from BUDGET it goes to SAVINGS only if desired savings are above 0,
        // otherwise to ALL; from SAVINGS it goes to ALL.
        leftArrowView.setOnClickListener(view ->
        {
            BudgetChartView.ChartMode newMode = BudgetChartView.ChartMode.ALL_VALUE;
            if (userBudget != null && budgetChartView != null)
            {
                switch (budgetChartView.getMode())
                {
                    case BUDGET_VALUE:
                        if (userBudget.desirableSavingsIncomes > 0)
                        {
                            newMode = BudgetChartView.ChartMode.SAVINGS_VALUE;
                        }
                        break;
                    case SAVINGS_VALUE:
                        break;
                    default:
                        newMode = BudgetChartView.ChartMode.BUDGET_VALUE;
                        break;
                }

                budgetChartView.setMode(newMode);
            }
        });
        // The reverse of the left arrow. BUDGET goes to ALL, SAVINGS goes back to BUDGET, and ALL
        // goes to SAVINGS when desired savings are above 0, otherwise to BUDGET. With zero savings
        // the two arrows simply toggle between ALL and BUDGET.
        rightArrowView.setOnClickListener(view ->
        {
            BudgetChartView.ChartMode newMode = BudgetChartView.ChartMode.BUDGET_VALUE;
            if (userBudget != null && budgetChartView != null)
            {
                switch (budgetChartView.getMode())
                {
                    case BUDGET_VALUE:
                        newMode = BudgetChartView.ChartMode.ALL_VALUE;
                        break;
                    case SAVINGS_VALUE:
                        break;
                    default:
                        if (userBudget.desirableSavingsIncomes > 0)
                        {
                            newMode = BudgetChartView.ChartMode.SAVINGS_VALUE;
                        }
                        break;
                }

                budgetChartView.setMode(newMode);
            }
        });
        // Shrinks the arrow and tilts the chart 2 degrees towards the left while the finger is
        // down, and restores both on up or cancel. Returning false lets the click listener above
        // still receive the tap.
        leftArrowView.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    v.animate().cancel();
                    v.animate().scaleX(0.95f).scaleY(0.95f).start();
                    budgetChartContainer.animate().cancel();
                    budgetChartContainer.animate().rotationY(-2).start();
                    return false;
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP)
                {
                    v.animate().cancel();
                    v.animate().scaleX(1f).scaleY(1f).start();
                    budgetChartContainer.animate().cancel();
                    budgetChartContainer.animate().rotationY(0).start();
                    return false;
                }

                return false;
            }
        });
        // Same press feedback as the left arrow, but the chart tilts in the opposite direction.
        rightArrowView.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    v.animate().cancel();
                    v.animate().scaleX(0.95f).scaleY(0.95f).start();
                    budgetChartContainer.animate().cancel();
                    budgetChartContainer.animate().rotationY(2).start();
                    return false;
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP)
                {
                    v.animate().cancel();
                    v.animate().scaleX(1f).scaleY(1f).start();
                    budgetChartContainer.animate().cancel();
                    budgetChartContainer.animate().rotationY(0).start();
                    return false;
                }

                return false;
            }
        });
        leftArrowView.setBackground(new PressCircleDrawable(0x33CCCCCC, true));
        rightArrowView.setBackground(new PressCircleDrawable(0x33CCCCCC, true));

        Drawable iconDrawable = ColorUtils.getTintedDrawable(getResources(), R.drawable.ic_add_receipt_24dp, backgroundColor);
        addReceiptButton.setCompoundDrawablesWithIntrinsicBounds(iconDrawable, null, null, null);
        // A null folder means the chosen add-expense action is not tied to any particular folder.
        addReceiptButton.setOnClickListener(view -> showFolderActions(this, view, null));

        budgetChartView.setOnCostsIconClickListener(view ->
        {
            if (this.getMainActivity() != null)
            {
                InfoWithImageDialog dialog = new InfoWithImageDialog(this.getMainActivity());
                dialog.setTitleText(getString(R.string.window_receipts_folders_your_costs));
                dialog.setDescriptionWithLink(getString(R.string.window_receipts_folders_your_costs_info), null, null);
                dialog.setIconResId(R.drawable.ic_costs_info_176dp);
                dialog.anchorView = view;
                dialog.show();
            }
        });

        // Explains the savings figure. When it is zero or more, the dialog states the surplus and
        // the target. When it is negative, it states the shortfall as a positive amount, using a
        // different set of strings.
        budgetChartView.setOnSavingsIconClickListener(view ->
        {
            if (this.getMainActivity() != null && userBudget != null)
            {
                Currency currency = BudgetCreatorFragment.getBudgetCreatorSettings(this.getMainActivity());
                InfoWithImageDialog dialog = new InfoWithImageDialog(this.getMainActivity());
                dialog.setTitleText(getString(R.string.window_receipts_folders_your_savings));

                // Income minus costs minus folder spending minus desired savings. For example 5000
                // - 2000 - 1500 - 1000 = 500 takes the surplus branch, while folder spending of
                // 2800 gives -800, which is shown as 800 in the shortfall branch.
                double savings = this.userBudget.getTotalIncome(currency) - this.userBudget.getTotalCosts(currency) - (userBudget.getFoldersTotal(currency)) - userBudget.desirableSavingsIncomes;
                if (savings >= 0)
                {
                    CharSequence descriptionStringBuilder = TextUtils.concat(
                            getString(R.string.window_receipts_folders_your_savings_info1) + " ",
                            NumberFormatter.formatStyled(currency, savings, false, false, secondaryTextColor),
                            ",",
                            "\n" + getString(R.string.window_receipts_folders_your_savings_info2) + " ",
                            NumberFormatter.formatStyled(currency, this.userBudget.desirableSavingsIncomes, false, false, secondaryTextColor),
                            "\n\n" + getString(R.string.window_receipts_folders_your_savings_info3));
                    dialog.setDescriptionWithLink(descriptionStringBuilder, null, null);
                } else
                {
                    CharSequence descriptionStringBuilder = TextUtils.concat(
                            getString(R.string.window_receipts_folders_your_savings_info4) + " ",
                            NumberFormatter.formatStyled(currency, Math.abs(savings), false, false, secondaryTextColor),
                            "\n" + getString(R.string.window_receipts_folders_your_savings_info5) + " ",
                            NumberFormatter.formatStyled(currency, this.userBudget.desirableSavingsIncomes, false, false, secondaryTextColor),
                            " " + getString(R.string.window_receipts_folders_your_savings_info6),
                            "\n\n" + getString(R.string.window_receipts_folders_your_savings_info3));
                    dialog.setDescriptionWithLink(descriptionStringBuilder, null, null);
                }
                dialog.setIconResId(R.drawable.ic_budget_info_176dp);
                dialog.anchorView = view;
                dialog.show();
            }
        });

        budgetChartView.setOnValueClickListener(view ->
        {
            if (this.getMainActivity() != null && userBudget != null)
            {
                openBudgetDialog();
            }
        });

        // Flips grid mode, saves it synchronously with commit, and then restyles the footer and
        // rebinds the folder rows.
        changeFoldersLayoutView.setOnClickListener(view -> {
            gridModeEnabled = !gridModeEnabled;

            SharedPreferences prefs = getMainActivity().getSharedPreferences("PrefsFile", Context.MODE_PRIVATE);
            SharedPreferences.Editor e = prefs.edit();
            e.putBoolean("folderGridModeEnabled", gridModeEnabled);
            e.commit();

            updateLayoutMode();
        });
        // The popup item ids 1 to 4 double as sortOrderType values. Picking one re-sorts the list
        // with a diff animation and relabels the sort view.
        sortFoldersView.setOnClickListener(view ->
        {
            PopupMenu popup = new PopupMenu(this.getMainActivity(), view);
            popup.getMenu().add(0, 1, 0, R.string.window_receipts_folders_sort_az_name);
            popup.getMenu().add(0, 2, 0, R.string.window_receipts_folders_sort_za_name);
            popup.getMenu().add(0, 3, 0, R.string.window_receipts_folders_sort_date_name);
            popup.getMenu().add(0, 4, 0, R.string.window_receipts_folders_sort_category_name);

            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
            {
                @Override
                public boolean onMenuItemClick(MenuItem item)
                {
                    sortOrderType = item.getItemId();
                    sortFolders(true);

                    updateSortLabel();
                    return true;
                }
            });
            popup.show();
        });

        updateSortLabel();

        headerProgressBar.setVisibility(View.GONE);
        listProgressBar.setVisibility(View.GONE);

        // INVISIBLE rather than GONE, so the header keeps its height until showBudgetSection
        // decides which buttons to show.
        statisticsContainer.setVisibility(View.INVISIBLE);
        budgetInvitationsContainer.setVisibility(View.INVISIBLE);
        shareBudgetContainer.setVisibility(View.INVISIBLE);
        shoppingGoalsContainer.setVisibility(View.INVISIBLE);
        extraIncomesContainer.setVisibility(View.INVISIBLE);
        activityContainer.setVisibility(View.INVISIBLE);

        // An initialized window restores the header without an entry animation. Otherwise the
        // spinner shows and every button is scaled to 0, so the animated entry on the first budget
        // response grows them in.
        if (isWindowInitialized)
        {
            showBudgetSection(false, false);
        } else
        {
            progressContainer.setVisibility(View.VISIBLE);
            budgetChartContainer.setVisibility(View.GONE);
            noBudgetContainer.setVisibility(View.GONE);

            for (int i = 0; i < buttonsContainer.getChildCount(); i++)
            {
                View buttonContainerView = buttonsContainer.getChildAt(i);
                if (buttonContainerView != null)
                {
                    buttonContainerView.setScaleX(0f);
                    buttonContainerView.setScaleY(0f);
                }
            }
        }

        foldersRecyclerView.setOnTouchListener(getMainActivity().touchListener);

        Drawable arrowDrawable = ColorUtils.getTintedDrawable(getResources(), R.drawable.ic_arrow_drop_down_grey600_24dp, textColor);
        sortFoldersView.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDrawable, null);

        changeFoldersLayoutView.setBackground(new PressCircleDrawable(0x33CCCCCC, true));

        // Called only after the footer, the adapter and the folders list all exist, since it
        // touches all three.
        updateLayoutMode();

        // The scroll position is restored after the adapter and the layout manager are attached,
        // so that it applies to the laid-out list.
        if(savedInstanceState != null) {
            Parcelable layoutState = savedInstanceState.getParcelable("listState");
            if(layoutState != null) {
                layoutManager.onRestoreInstanceState(layoutState);
            }
        }

        // Folders restored from saved state may still carry isSelected, so all flags are cleared
        // before the adapter leaves selection mode.
        for(int i=0; i<folders.size(); i++) {
            folders.get(i).isSelected = false;
        }

        adapter.setSelectionMode(false);
    }

    /**
     * Moves the blob with the list. The offset is the header's scrolled-off height while position
     * 0 is visible, and the layout manager's scrollOffset otherwise. With a height of 800,
     * maxOffset is 100: an offset of 60 shifts the blob position by 0.075 with no slide, while an
     * offset of 300 caps the shift at 0.125 and translates the blob up by 200.
     */
    private void onScrolled() {
        int position = layoutManager.findFirstVisibleItemPosition();
        int offset = 0;

        if(position == 0) {
            View firstView = layoutManager.findViewByPosition(position);
            if(firstView != null) {
                offset = -firstView.getTop();
            }
        } else {
            offset = layoutManager.scrollOffset;
        }

        int height = blobView.getHeight();
        // A height of 0 or 1 means the blob has not been laid out yet, and dividing by it would
        // give a meaningless position.
        if(height > 1) {
            float coeff = !isWindowInitialized ? 0.2f : (userBudget == null ? 0.45f : 0.5f);
            int maxOffset = height / 8;
            int move = Math.min(offset, maxOffset);
            int slide = Math.min(Math.max(0, offset - maxOffset), height);
            blobView.applyPosition(coeff - move / (float)height, lastBlobPosition != coeff);
            blobView.setTranslationY(-slide);
            lastBlobPosition = coeff;
        }
    }

    /**
     * Picks the colours used across the window and adds the search and delete icons to the action
     * bar. All of these icons start hidden until updateActionButtons shows them.
     */
    @Override
    public void bindViews(View v, Bundle savedInstanceState)
    {
        backgroundColor = ColorUtils.getColor(this.getMainActivity(), R.color.white);
        borderColor = ColorUtils.getColor(this.getMainActivity(), R.color.gray_200);
        textColor = ColorUtils.getColor(this.getMainActivity(), R.color.gray_800);
        secondaryTextColor = ColorUtils.getColor(this.getMainActivity(), R.color.cello);

        searchButton = MyActionBar.createIconView(this.getMainActivity(), R.drawable.ic_search_black_24dp, backgroundColor);
        searchButton.setOnClickListener(v1 -> {
            this.getMainActivity().showWindow(new SpotlightSearchFragment(), true);
        });

        deleteButton = MyActionBar.createIconView(this.getMainActivity(), R.drawable.ic_delete_black_24dp, backgroundColor);
        // A single selection gets a confirmation that names the folder in bold tags inside the
        // format string; several selections get a generic question. The confirm and cancel
        // listeners receive the selected list.
        deleteButton.setOnClickListener(v12 -> {
            final ArrayList<Folder> selectedFolders = adapter.getSelectedItems();
            if (!selectedFolders.isEmpty())
            {
                if (selectedFolders.size() == 1)
                {
                    Folder selectedFolder = selectedFolders.get(0);
                    DimensionUtils.showConfirmDialog(
                            getMainActivity(),
                            getString(R.string.window_receipts_folders_remove_single_folder),
                            getString(R.string.window_receipts_folders_remove_single_folder_question_format, "<b>" + selectedFolder.name + "</b>"),
                            getString(R.string.window_receipts_folders_remove_confirm),
                            new ConfirmSelectionListener(this, selectedFolders),
                            getString(R.string.window_receipts_folders_remove_cancel),
                            new FolderRemoveCancelListener(this));
                } else
                {
                    DimensionUtils.showConfirmDialog(
                            getMainActivity(),
                            getString(R.string.window_receipts_folders_remove_folders),
                            getString(R.string.window_receipts_folders_remove_folders_question),
                            getString(R.string.window_receipts_folders_remove_confirm),
                            new ConfirmClickListener(this, selectedFolders),
                            getString(R.string.window_receipts_folders_remove_cancel),
                            new FoldersRemoveCancelClickListener(this));
                }
            }
        });
        getActionBar().addRightView(searchButton);
        getActionBar().addRightView(deleteButton);

        messagesButton = getActionBar().getMessagesButton();
        menuButton = getActionBar().getMenuButton();

        searchButton.setVisibility(View.GONE);
        deleteButton.setVisibility(View.GONE);
        menuButton.setVisibility(View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (this.getMainActivity() != null)
        {
            // These ids match the ones added in onPrepareOptionsMenu. Each case checks the budget
            // state again before acting.
            switch (item.getItemId())
            {
                // Each budget case re-checks userBudget, so a stale menu item cannot create a
                // second budget, or leave or remove one that no longer exists.
                case 2:
                    if (userBudget == null)
                    {
                        openBudgetDialog();
                    }
                    return true;
                case 3:
                    if (userBudget != null)
                    {
                        DimensionUtils.showConfirmDialog(
                                getMainActivity(),
                                getString(R.string.window_receipts_folders_leave_budget),
                                getString(R.string.window_receipts_folders_leave_budget_question),
                                getString(R.string.window_receipts_folders_leave_budget_yes),
                                new LeaveBudgetClickListener(this),
                                getString(R.string.window_receipts_folders_leave_budget_no),
                                new LeaveBudgetCancelClickListener(this));
                    }
                    return true;
                case 4:
                    if (userBudget != null)
                    {
                        DimensionUtils.showConfirmDialog(
                                getMainActivity(),
                                getString(R.string.window_receipts_folders_remove_budget),
                                getString(R.string.window_receipts_folders_remove_budget_question),
                                getString(R.string.window_receipts_folders_remove_budget_confirm),
                                new LeaveAccountListener(this),
                                getString(R.string.window_receipts_folders_remove_budget_cancel),
                                new DismissClickListener(this));
                    }
                    return true;
                case 5:
                    if (userBudget != null)
                    {
                        openBudgetDialog();
                    }
                    return true;
                // Archives the selection only if at least one selected folder is not yet archived.
                // It leaves selection mode, starts the refresh spinner and sends the ids keyed
                // ids[0], ids[1] and so on, in selection order.
                case 6:
                    if (folders != null)
                    {
                        final ArrayList<Folder> selectedFolders = adapter.getSelectedItems();
                        ArrayList<Folder> folders = new ArrayList<>();
                        for (int i = 0; i < selectedFolders.size(); i++)
                        {
                            if (!selectedFolders.get(i)
                                    .isArchived)
                            {
                                folders.add(selectedFolders.get(i));
                            }
                        }
                        if (!folders.isEmpty())
                        {
                            setSelectionMode(false);

                            isLoading = true;
                            swipeRefreshLayout.setRefreshing(true);

                            ApiClient client = getMainActivity().requestQueue;
                            HashMap<String, String> params = new HashMap<>();
                            for (int i = 0; i < selectedFolders.size(); i++)
                            {
                                params.put("ids[" + i + "]", String.valueOf(selectedFolders.get(i).id));
                            }
                            client.executeAsync(new ApiRequest("Account/Storage/Folders/markAsArchived", params, null, null), new ReceiptsLoadCallback(this, this));
                        }
                    }
                    return true;
                // Restores from the archive when at least one selected folder is archived. The
                // request and its parameters are built the same way as in the archive case.
                case 7:
                    if (folders != null)
                    {
                        final ArrayList<Folder> selectedFolders = adapter.getSelectedItems();
                        ArrayList<Folder> folders = new ArrayList<>();
                        for (int i = 0; i < selectedFolders.size(); i++)
                        {
                            if (selectedFolders.get(i)
                                    .isArchived)
                            {
                                folders.add(selectedFolders.get(i));
                            }
                        }
                        if (!folders.isEmpty())
                        {
                            setSelectionMode(false);

                            isLoading = true;
                            swipeRefreshLayout.setRefreshing(true);

                            ApiClient client = getMainActivity().requestQueue;
                            HashMap<String, String> params = new HashMap<>();
                            for (int i = 0; i < selectedFolders.size(); i++)
                            {
                                params.put("ids[" + i + "]", String.valueOf(selectedFolders.get(i).id));
                            }
                            client.executeAsync(new ApiRequest("Account/Storage/Folders/markAsUnarchived", params, null, null), new FolderUnarchiveCallback(this, this));
                        }
                    }
                    return true;
                // Ignored while a request is running. Otherwise it reloads the folders without
                // refetching the budget, so handleFoldersResponse builds the visible list with
                // archived folders included.
                case 8:
                    if (!isLoading)
                    {
                        showHiddenFolders = true;
                        loadFolders(false);
                    }
                    return true;
                case 9:
                    if (!isLoading)
                    {
                        showHiddenFolders = false;
                        loadFolders(false);
                    }
                    return true;
                // Adds the selection to the budget when at least one selected folder is outside
                // it. The request comes from ApiRequests.addFolders.
                case 10:
                    if (folders != null)
                    {
                        final ArrayList<Folder> selectedFolders = adapter.getSelectedItems();
                        ArrayList<Folder> folders = new ArrayList<>();
                        for (int i = 0; i < selectedFolders.size(); i++)
                        {
                            if (!selectedFolders.get(i)
                                    .isInExtendedBudget)
                            {
                                folders.add(selectedFolders.get(i));
                            }
                        }
                        if (!folders.isEmpty())
                        {
                            setSelectionMode(false);

                            isLoading = true;
                            swipeRefreshLayout.setRefreshing(true);

                            ApiRequest request = ApiRequests.addFolders(selectedFolders);
                            getMainActivity().requestQueue.executeAsync(request, new RetryRequestCallback(this, this));
                        }
                    }
                    return true;
                // Removes the selection from the budget when at least one selected folder is in
                // it.
                case 11:
                    if (folders != null)
                    {
                        final ArrayList<Folder> selectedFolders = adapter.getSelectedItems();
                        ArrayList<Folder> folders = new ArrayList<>();
                        for (int i = 0; i < selectedFolders.size(); i++)
                        {
                            if (selectedFolders.get(i)
                                    .isInExtendedBudget)
                            {
                                folders.add(selectedFolders.get(i));
                            }
                        }
                        if (!folders.isEmpty())
                        {
                            setSelectionMode(false);

                            isLoading = true;
                            swipeRefreshLayout.setRefreshing(true);

                            ApiRequest request = ApiRequests.removeFolders(selectedFolders);
                            getMainActivity().requestQueue.executeAsync(request, new RemoveCallbackHandler(this, this));
                        }
                    }
                    return true;
                // Renames a folder, which needs exactly one selected. The filter dialog receives a
                // listener that refreshes the list on confirm and a name filter.
                case 1:
                {
                    if (adapter != null)
                    {
                        ArrayList<Folder> folders = adapter.getSelectedItems();
                        if (folders.size() == 1)
                        {
                            Folder selectedFolder = folders.get(0);
                            setSelectionMode(false);
                            FilterConfig folderFilterDialog = new FilterConfig(this.getMainActivity(), selectedFolder);
                            folderFilterDialog.positiveListener = new RefreshListener(this);
                            folderFilterDialog.nameFilter = new ReceiptsFilter(this);
                            folderFilterDialog.show();
                        }
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Back or close first ends selection mode and consumes the event, so a second press is needed
     * to leave the window.
     */
    @Override
    public boolean togglePanel(boolean fromCloseButton)
    {
        if (this.getMainActivity() != null)
        {
            if (adapter != null && adapter.selectionMode)
            {
                setSelectionMode(false);
                return true;
            }

            return super.togglePanel(fromCloseButton);
        }
        return false;
    }

    /**
     * The action bar is used once anything is loading, waiting or initialized, or when the window
     * was opened to scan at once.
     */
    @Override
    public boolean supportsActionBar()
    {
        return (this.isLoading || this.pendingCameraFile != null || this.isWindowInitialized || scanOnStart);
    }

    @Override
    public void onViewPrepared(View v)
    {
        if(foldersRecyclerView != null) {
            foldersRecyclerView.scrollToPosition(0);
        }
    }

    /**
     * The budget is reloaded whenever the window is hidden, as well as when it becomes visible.
     */
    @Override
    public void onUserHidden()
    {
        loadBudget(false);
    }

    /**
     * Builds the menu fresh each time and leaves it empty while loading. In selection mode it
     * offers rename for a single selection, then archive or restore depending on the mix; for
     * example, 2 archived and 1 active folder get both. Budget moves appear only once a budget is
     * loaded and exists.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        if (isLoading)
        {
            return;
        }

        if (adapter != null && adapter.selectionMode)
        {
            ArrayList<Folder> folders = adapter.getSelectedItems();
            if (folders.size() == 1)
            {
                menu.add(0, 1, 0, R.string.window_receipts_folders_rename);
            }

            ArrayList<Folder> archivedSelected = new ArrayList<>();
            ArrayList<Folder> notArchivedSelected = new ArrayList<>();

            for (int i = 0; i < folders.size(); i++)
            {
                Folder folder = folders.get(i);
                if (!folder.isArchived)
                {
                    notArchivedSelected.add(folders.get(i));
                } else
                {
                    archivedSelected.add(folders.get(i));
                }
            }

            if (notArchivedSelected.size() > 0)
            {
                menu.add(0, 6, 0, R.string.window_receipts_folders_move_to_archive);
            }
            if (archivedSelected.size() > 0)
            {
                menu.add(0, 7, 0, R.string.window_receipts_folders_restore_from_archive);
            }

            // The archive actions stay in the menu, but moves into or out of the budget need a
            // loaded, existing budget.
            if (userBudget == null || !isBudgetLoaded)
            {
                return;
            }

            ArrayList<Folder> notInBudgetSelected = new ArrayList<>();
            ArrayList<Folder> inBudgetSelected = new ArrayList<>();

            for (int i = 0; i < folders.size(); i++)
            {
                Folder folder = folders.get(i);
                if (!folder.isInExtendedBudget)
                {
                    notInBudgetSelected.add(folders.get(i));
                } else
                {
                    inBudgetSelected.add(folders.get(i));
                }
            }

            if (notInBudgetSelected.size() > 0)
            {
                menu.add(0, 10, 0, R.string.window_receipts_folders_add_to_budget);
            }
            if (inBudgetSelected.size() > 0)
            {
                menu.add(0, 11, 0, R.string.window_receipts_folders_remove_from_budget);
            }
        } else
        {
            // With a budget, edit is offered, and either remove it (no participants) or leave it
            // (shared). Without one, create is offered. Nothing budget-related appears before the
            // first budget response.
            if (isBudgetLoaded)
            {
                int budgetMenuId;
                int budgetMenuTitleId;

                if (userBudget != null)
                {
                    menu.add(0, 5, 0, R.string.window_receipts_folders_edit_budget);

                    if (userBudget.participants.isEmpty())
                    {
                        budgetMenuId = 4;
                        budgetMenuTitleId = R.string.window_receipts_folders_remove_budget;
                    } else
                    {
                        budgetMenuId = 3;
                        budgetMenuTitleId = R.string.window_receipts_folders_leave_budget;
                    }
                } else
                {
                    budgetMenuId = 2;
                    budgetMenuTitleId = R.string.window_receipts_folders_create_budget;
                }
                menu.add(0, budgetMenuId, 0, budgetMenuTitleId);
            }

            if (showHiddenFolders)
            {
                menu.add(0, 9, 0, R.string.window_receipts_folders_hide_archived);
            } else
            {
                // The "show archived" item is offered only when there is at least one archived
                // folder to show.
                if (archivedFolders == null || archivedFolders.isEmpty())
                {
                    return;
                }

                menu.add(0, 8, 0, R.string.window_receipts_folders_show_archived);
            }
        }
    }

    /**
     * Opens a photo that arrived while the activity was paused, then clears both pending fields so
     * it opens only once.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        if (pendingCameraFile != null)
        {
            openFolderDetails(pendingCameraFile, pendingFolder);
            pendingCameraFile = null;
            pendingFolder = null;
        }
    }

    /**
     * Every key here is read back in setupViews. The layout manager's state preserves the scroll
     * position, and super is called last.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        if (cameraHelper != null)
        {
            outState.putParcelable("cameraImageUri", cameraHelper.photoUri);
        }
        outState.putDouble("longitude", longitude);
        outState.putDouble("latitude", latitude);
        outState.putBoolean("scanOnStart", scanOnStart);
        outState.putBoolean("isWindowInitialized", isWindowInitialized);
        outState.putSerializable("LARGE_DATA_userBudget", userBudget);
        outState.putInt("sortOrderType", sortOrderType);
        outState.putSerializable("LARGE_DATA_pendingFolder", pendingFolder);
        outState.putSerializable("LARGE_DATA_folders", folders);
        outState.putSerializable("LARGE_DATA_archivedFolders", archivedFolders);
        outState.putParcelable("listState", layoutManager.onSaveInstanceState());
        outState.putBoolean("showHiddenFolders", showHiddenFolders);
        outState.putBoolean("isBudgetLoaded", isBudgetLoaded);
        super.onSaveInstanceState(outState);
    }

    /**
     * Runs whenever the window becomes visible. A pending photo suppresses both the load and the
     * cleanup. A requested scan opens the camera and returns early, which also skips the blob
     * animation.
     */
    @Override
    public void onUserVisible()
    {
        if (pendingCameraFile == null)
        {
            if (scanOnStart)
            {
                cameraHelper.openCamera();
                scanOnStart = false;
                return;
            }

            // Passing false shows the header progress bar as well as, on first load, the spinner.
            loadBudget(false);

            //Cleanup cache
            try
            {
                // Trims the receipt cache once it reaches 64 MiB. Files are deleted in
                // LastModifiedComparator order until the remainder drops below the limit. For
                // example, a 70 MiB directory deletes files until more than 6 MiB has gone. Failed
                // deletes are not counted, and any error ends the cleanup silently.
                File receiptDir = ReceiptFiles.getReceiptDir(this.getMainActivity());
                long receiptDirSize = ReceiptFiles.folderSize(receiptDir);
                if (receiptDirSize >= 64L * 1024 * 1024)
                {
                    File[] receiptFiles = receiptDir.listFiles();
                    if (receiptFiles != null)
                    {
                        try
                        {
                            Arrays.sort(receiptFiles, new LastModifiedComparator());
                            long amountDeleted = 0;
                            for (File f : receiptFiles)
                            {
                                long amount = f.length();
                                if (f.delete())
                                {
                                    amountDeleted += amount;
                                }
                                if (receiptDirSize - amountDeleted < 64L * 1024 * 1024)
                                {
                                    break;
                                }
                            }
                        } catch (Exception ignored)
                        {

                        }
                    }
                }
            } catch (Throwable ignored)
            {

            }
        }

        scanOnStart = false;
        blobView.startAnimation();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if (cameraHelper != null)
        {
            cameraHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (cameraHelper != null)
        {
            cameraHelper.onRequestPermissionsResult(requestCode);
        }
    }

    /**
     * Keeps the newest coordinates, which openFolderDetails forwards with each new receipt.
     */
    @Override
    public void onLocationChanged(Location location)
    {
        super.onLocationChanged(location);
        longitude = location.getLongitude();
        latitude = location.getLatitude();
    }

    public ImagePicker.OnFileSavedListener cameraListener = new ImagePicker.OnFileSavedListener()
    {
        @Override
        public void onFileSaved(File newFile)
        {
            // While the activity is missing or paused, the photo is parked for onResume instead of
            // opening a window.
            if (ReceiptsFoldersFragment.this.getMainActivity() == null || ReceiptsFoldersFragment.this.getMainActivity().paused)
            {
                pendingCameraFile = newFile;
                return;
            }
            openFolderDetails(newFile, pendingFolder);
        }
    };

    public SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener()
    {
        @Override
        public void onRefresh()
        {
            // A refresh that starts while a request is still running is cancelled at once.
            // Otherwise the budget is reloaded without the header progress bar, since the refresh
            // spinner already shows progress.
            if (!isLoading)
            {
                loadBudget(true);
            } else
            {
                swipeRefreshLayout.setRefreshing(false);
            }
        }
    };

    public ReceiptsFoldersRecyclerAdapter.FolderItemListener itemClickListener = new ReceiptsFoldersRecyclerAdapter.FolderItemListener()
    {
        @Override
        public void onItemSelectClick(View view, Folder folder)
        {
            showFolderActions(ReceiptsFoldersFragment.this, view, folder);
        }

        // Opens the folder's details and passes along the names of all folders. It reports the
        // budget as loaded and whether one exists.
        @Override
        public void onItemClick(View view, Folder folder)
        {
            ReceiptsFolderDetailsFragment fragment = new ReceiptsFolderDetailsFragment();
            Bundle args = new Bundle();
            args.putSerializable("folder", folder);
            args.putStringArrayList("existingFoldersNamesArray", AddReceiptFolderFragment.extractFolderNames(folders));
            args.putBoolean("userBudgetLoaded", true);
            args.putBoolean("userBudgetExist", userBudget != null);
            fragment.setArguments(args);
            ReceiptsFoldersFragment.this.getMainActivity().showWindow(fragment, true);
        }

        @Override
        public boolean onItemLongClick(View view, Folder folder)
        {
            // A long press toggles selection mode on or off.
            if(adapter.selectionMode) {
                setSelectionMode(false);
            } else {
                // Only the long-pressed folder gets isSelected set before selection mode turns on.
                // The field is reset to false for all folders at window creation.
                folder.isSelected = true;
                setSelectionMode(true);
            }

            return true;
        }
    };

    /**
     * Every selection change refreshes the action bar buttons and the selected count in the title.
     */
    public ReceiptsFoldersRecyclerAdapter.SelectionListener selectionChangeListener = new ReceiptsFoldersRecyclerAdapter.SelectionListener()
    {
        @Override
        public void onSelectionChanged(int position, boolean isSelected)
        {
            updateActionButtons();
            updateTitle();
        }
    };

    /**
     * Does nothing when the mode is already as requested. Otherwise it switches the adapter and
     * turns the left button into cancel on entering selection mode, or back on leaving it, then
     * refreshes the buttons and the title.
     */
    public final void setSelectionMode(boolean enabled) {
        boolean selectionMode = adapter.selectionMode;
        if (enabled != selectionMode)
        {
            if (selectionMode)
            {
                adapter.setSelectionMode(false);
                if (getActionBar() != null)
                {
                    getActionBar().setBaseLeftButtonActionWithAnim(MyActionBar.LeftButtonAction.BACK);
                }
            } else
            {
                adapter.setSelectionMode(true);
                if (getActionBar() != null)
                {
                    getActionBar().setBaseLeftButtonActionWithAnim(MyActionBar.LeftButtonAction.CANCEL);
                }
            }
            updateActionButtons();
            updateTitle();
        }
    }

    /**
     * In selection mode, search and messages are hidden, and the menu and delete buttons appear
     * only while at least one folder is selected. Outside selection mode, everything but delete is
     * shown.
     */
    public final void updateActionButtons() {
        if (adapter.selectionMode)
        {
            searchButton.setVisibility(View.GONE);
            messagesButton.setVisibility(View.GONE);

            ArrayList<Folder> selected = adapter.getSelectedItems();
            if(selected.isEmpty()) {
                menuButton.setVisibility(View.GONE);
                deleteButton.setVisibility(View.GONE);
                return;
            }

            menuButton.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.VISIBLE);
        } else
        {
            searchButton.setVisibility(View.VISIBLE);
            messagesButton.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.GONE);
            menuButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the selected count, such as 3 selected folders, while selecting, and the window title
     * otherwise.
     */
    public final void updateTitle() {
        String title;
        if (adapter != null && adapter.selectionMode)
        {
            int size = adapter.getSelectedItems().size();
            title = getString(R.string.selected) + ": " + size;
        } else
        {
            title = getString(R.string.window_receipts_folders_title);
        }
        if (getActionBar() != null)
        {
            getActionBar().setTitle(title);
        }
    }

    /**
     * The result can be 0 when the padded width is narrower than a single unit.
     */
    public static int computeColumnCount(int minWidth, int totalW, View v)
    {
        int unit = DimensionUtils.dpToPx(minWidth);
        return (totalW - (v.getPaddingLeft() + v.getPaddingRight())) / unit;
    }

    /**
     * Passed to the layout manager and to the item decoration, so both read the live columnCount
     * and grid flag on every call instead of a copy.
     */
    public ReceiptsFoldersRecyclerAdapter.GridInfo gridSpanProvider = new ReceiptsFoldersRecyclerAdapter.GridInfo()
    {
        @Override
        public int getSpanCount() {
            return columnCount;
        }

        @Override
        public boolean hasFullSpanItems() {
            return gridModeEnabled;
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }
    };

    /**
     * Shows the shortcut buttons that apply, with budget-only buttons hidden when there is no
     * budget. Then it sizes the visible buttons, optionally animates them in and switches between
     * the chart and the no-budget prompt.
     */
    public final void showBudgetSection(boolean animateIn, boolean disableAnimations) {
        budgetInvitationsContainer.setVisibility(View.VISIBLE);
        shoppingGoalsContainer.setVisibility(View.VISIBLE);
        statisticsContainer.setVisibility(View.VISIBLE);

        if(userBudget != null) {
            shareBudgetContainer.setVisibility(View.VISIBLE);
            extraIncomesContainer.setVisibility(View.VISIBLE);
            activityContainer.setVisibility(View.VISIBLE);
        } else {
            shareBudgetContainer.setVisibility(View.GONE);
            extraIncomesContainer.setVisibility(View.GONE);
            activityContainer.setVisibility(View.GONE);
        }

        int visibleCount = 0;
        for (int i = 0; i < buttonsContainer.getChildCount(); i++)
        {
            View buttonContainerView = buttonsContainer.getChildAt(i);
            if(buttonContainerView != null && buttonContainerView.getVisibility() == View.VISIBLE) {
                visibleCount++;
            }
        }

        updateInvitationsCount();

        // Splits the width evenly but never below 90 dp. For example, a slide distance of 1080
        // with spacing 8 gives 1064; with 6 visible buttons that is 177 each, which becomes 270 if
        // dpToPx(90) is 270.
        int min = 90;
        int size = getSlideDistance() - itemSpacing*2;
        if(visibleCount > 0) size = Math.max(size / visibleCount, DimensionUtils.dpToPx(min));

        for (int i = 0; i < buttonsContainer.getChildCount(); i++)
        {
            View buttonContainerView = buttonsContainer.getChildAt(i);
            if (buttonContainerView != null && buttonContainerView.getVisibility() == View.VISIBLE)
            {
                buttonContainerView.getLayoutParams().width = size;
            }
        }
        buttonsContainer.requestLayout();

        // Visible buttons start at scale 0.1 and alpha 0 and grow in turn, 100 ms apart. Hidden
        // ones are reset to full scale so they look normal when they become visible later.
        if (animateIn)
        {
            int currentIndex = 0;
            for (int i = 0; i < buttonsContainer.getChildCount(); i++)
            {
                View buttonContainerView = buttonsContainer.getChildAt(i);
                if (buttonContainerView != null)
                {
                    buttonContainerView.animate().cancel();
                    buttonContainerView.setScaleX(1f);
                    buttonContainerView.setScaleY(1f);
                    if(buttonContainerView.getVisibility() == View.VISIBLE) {
                        buttonContainerView.setScaleX(0.1f);
                        buttonContainerView.setScaleY(0.1f);
                        buttonContainerView.setAlpha(0f);
                        buttonContainerView.animate().alpha(1f).scaleX(1f).scaleY(1f).setDuration(300).setStartDelay(currentIndex * 100).setInterpolator(BOUNCE_INTERPOLATOR).start();
                        currentIndex++;
                    }
                }
            }
        }

        // Rebinds only the header at position 0, and falls back to a full refresh if the partial
        // notification throws.
        try {
            adapter.notifyItemRangeChanged(0, 1, null);
        } catch (Exception e) {
            adapter.notifyDataSetChanged();
        }

        if (userBudget != null)
        {
            noBudgetContainer.setVisibility(View.GONE);
            budgetChartContainer.setVisibility(View.VISIBLE);

            final Currency currency = BudgetCreatorFragment.getBudgetCreatorSettings(getMainActivity());
            budgetChartView.setValues(userBudget.getFoldersTotal(currency), userBudget.getTotalIncome(currency), userBudget.getTotalCosts(currency), userBudget.desirableSavingsIncomes, currency, disableAnimations);
        } else
        {
            noBudgetContainer.setVisibility(View.VISIBLE);
            budgetChartContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Deletes the given folders on the server and shows the refresh spinner until the request's
     * callback runs.
     */
    public final void removeFolders(ArrayList<Folder> folders) {
        isLoading = true;
        swipeRefreshLayout.setRefreshing(true);

        ApiClient client = getMainActivity().requestQueue;
        HashMap<String, String> params = new HashMap<>();
        for (int i = 0; i < folders.size(); i++)
        {
            params.put("ids[" + i + "]=", String.valueOf(folders.get(i).id));
        }
        client.executeAsync(new ApiRequest("Account/Storage/Folders/remove", params, null, null), new FolderRequestCallback(this, this));
    }

    /**
     * The full spinner replaces the chart only before the first load. A pull-to-refresh passes
     * true, which skips the header progress bar.
     */
    public final void loadBudget(boolean showNotification) {
        if (!isWindowInitialized)
        {
            progressContainer.setVisibility(View.VISIBLE);
            budgetChartContainer.setVisibility(View.GONE);
            noBudgetContainer.setVisibility(View.GONE);
        }

        if (!showNotification)
        {
            headerProgressBar.setVisibility(View.VISIBLE);
        }

        isLoading = true;

        // The callback receives this fragment, and the loading chain continues from there.
        ApiRequest request = ApiRequests.getExtendedBudget(5);
        getMainActivity().requestQueue.executeAsync(request, new BudgetLoadCallback(this, this));
    }

    /**
     * Refreshes the action buttons, shows the list footer spinner unless asked not to and requests
     * the folder list.
     */
    public final void loadFolders(boolean showNotification) {
        updateActionButtons();

        if (!showNotification)
        {
            listProgressBar.setVisibility(View.VISIBLE);
        }

        isLoading = true;

        ApiRequest request = ApiRequests.listFolders(0L, true, 5);
        getMainActivity().requestQueue.executeAsync(request, new RegulationCallback(this, this));
    }

    /**
     * Called when the folders request ends; clears isLoading and hides the footer spinner.
     */
    public static void hideProgressBar(ReceiptsFoldersFragment base) {
        base.isLoading = false;
        base.listProgressBar.setVisibility(View.GONE);
    }

    /**
     * Stops the refresh spinner only if no other request has set isLoading again.
     */
    public static void hideRefreshIndicator(ReceiptsFoldersFragment base) {
        if (!base.isLoading) {
            base.swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Applies a folders response. A null body or missing array yields an empty list, and entries
     * that fail to parse are skipped. Each folder is marked as in the budget when its id matches a
     * folder summary in the current budget.
     */
    public static void handleFoldersResponse(ReceiptsFoldersFragment base, JSONObject body) {
        base.isWindowInitialized = true;

        ArrayList<Folder> httpFolders = new ArrayList<>();

        if(body != null) {
            JSONArray foldersArr = body.optJSONArray("folders");
            if(foldersArr != null) {
                for(int i=0; i<foldersArr.length(); i++) {
                    try {
                        Folder folder = new Folder(foldersArr.getJSONObject(i));
                        httpFolders.add(folder);
                    } catch (Exception e) {
                    }
                }
            }
        }

        final UserBudget budget = base.userBudget;
        for(Folder folder : httpFolders) {
            boolean inBudget = false;
            if (budget != null) {
                for (FolderSummary budgetFolder : budget.folders) {
                    if (budgetFolder.folder.id == folder.id) {
                        inBudget = true;
                        break;
                    }
                }
            }
            folder.isInExtendedBudget = inBudget;
        }

        ArrayList<Folder> unarchivedFolders = new ArrayList<>();
        ArrayList<Folder> archivedFolders = new ArrayList<>();

        // The archived list is always refreshed, even when hidden folders are shown, so the menu
        // can still tell whether any archived folders exist.
        for(Folder folder : httpFolders) {
            if(folder.isArchived) {
                archivedFolders.add(folder);
            } else {
                unarchivedFolders.add(folder);
            }
        }

        ArrayList<Folder> requiredFolders = new ArrayList<>();
        if(base.showHiddenFolders) {
            requiredFolders.addAll(httpFolders);
        } else {
            requiredFolders.addAll(unarchivedFolders);
        }

        base.archivedFolders.clear();
        base.archivedFolders.addAll(archivedFolders);

        // A snapshot of the old list is taken before the refill, so the diff below can compare old
        // and new by id.
        ArrayList<Folder> previousFolders = new ArrayList<>(base.folders);
        base.folders.clear();
        base.folders.addAll(requiredFolders);

        // Sorted without its own diff, since the diff against the snapshot already covers both the
        // reload and the new order.
        base.sortFolders(false);
        base.adapter.notifyDataSetChanged();
        base.dispatchUpdates(base.calculateDiff(previousFolders, base.folders));

        // isLoading stays true through the invitations request, which starts right after the
        // folders are applied.
        base.isLoading = true;
        ApiRequest invitationsRequest = ApiRequests.getExtendedBudgetInvitations(5);
        base.getMainActivity().requestQueue.executeAsync(invitationsRequest, new ReceiptsFoldersRequestCallback(base, base));
    }

    /**
     * Replaces the invitations with the parsed array, skipping entries that fail to parse; a null
     * array clears them. The badge is then refreshed.
     */
    public static void applyInvitations(ReceiptsFoldersFragment base, JSONArray invitesArray) {
        ArrayList<Invite> invitations = new ArrayList<>();
        if(invitesArray != null) {
            for (int i = 0; i < invitesArray.length(); i++) {
                try {
                    invitations.add(new Invite(invitesArray.getJSONObject(i)));
                } catch (Exception t) {
                }
            }
        }

        base.budgetInvitations.clear();
        base.budgetInvitations.addAll(invitations);
        base.updateInvitationsCount();
    }

    /**
     * Called when the budget request ends; clears isLoading and hides the header progress bar.
     */
    public static void hideHeaderProgress(ReceiptsFoldersFragment base) {
        base.isLoading = false;
        base.headerProgressBar.setVisibility(View.GONE);
    }

    /**
     * Stores the budget and redraws the header. The buttons animate in when a budget appears or
     * disappears, or before the first folders response; for example, a user who had a budget and
     * now gets none sees the animation.
     */
    public static void applyBudgetResponse(ReceiptsFoldersFragment base, JSONObject body) {
        UserBudget budget = UserBudget.fromJson(body);

        boolean animateIn = (base.userBudget == null && budget != null) || (base.userBudget != null && budget == null) || !base.isWindowInitialized;
        base.userBudget = budget;
        base.isBudgetLoaded = true;
        base.showBudgetSection(animateIn, true);

        base.progressContainer.setVisibility(View.GONE);

        // Folders are fetched only after the budget arrives. handleFoldersResponse marks
        // isInExtendedBudget against base.userBudget, so it needs the fresh budget.
        base.loadFolders(false);
    }

    /**
     * When a request ends, loading stops and the spinner is dismissed. Progress bars already shown
     * stay as they are.
     */
    public static void finishLoading(ReceiptsFoldersFragment folders) {
        folders.isLoading = false;
        folders.swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Has the same effect as finishLoading.
     */
    public static void resetLoadingState(ReceiptsFoldersFragment folders) {
        folders.isLoading = false;
        folders.swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Ends selection mode and opens an overlay anchored at the tapped view, offering camera (id
     * 1), manual entry (id 3) and gallery (id 2) in that order. The chosen id is handled by
     * FolderActionListener together with the folder, which may be null.
     */
    public static void showFolderActions(ReceiptsFoldersFragment fragment, View v, final Folder folder) {
        fragment.setSelectionMode(false);

        final OverlayDialog dialog = new OverlayDialog(fragment.getMainActivity());
        dialog.setSourceView(v);
        dialog.addItem(fragment.loadDrawable(R.drawable.ic_camera_cyan_32dp), 1, fragment.getString(R.string.window_receipts_folders_add_expense_from_camera));
        dialog.addItem(fragment.loadDrawable(R.drawable.ic_manual_cyan_32dp), 3, fragment.getString(R.string.window_receipts_folders_add_expense_manually));
        dialog.addItem(fragment.loadDrawable(R.drawable.ic_gallery_cyan_32dp), 2, fragment.getString(R.string.window_receipts_folders_add_expense_from_gallery));
        dialog.itemListener = new FolderActionListener(fragment, folder);
        dialog.show();
    }

    /**
     * Without a budget the creator starts empty. With one, it receives the budget as JSON to edit.
     */
    public final void openBudgetDialog() {
        BudgetCreatorFragment creator = new BudgetCreatorFragment();
        if (userBudget != null)
        {
            Bundle args = new Bundle();
            args.putString("jsonBudget", userBudget.toJson().toString());
            creator.setArguments(args);
        }
        this.getMainActivity().showWindow(creator, true);
    }

    /**
     * Ends selection mode and opens the new-receipt window with the photo, the target folder and
     * the last known coordinates.
     */
    public final void openFolderDetails(File cameraFile, Folder folder)
    {
        setSelectionMode(false);

        AddReceiptFragment fragment = new AddReceiptFragment();
        Bundle args = new Bundle();
        args.putSerializable("file", cameraFile);
        args.putSerializable("folder", folder);
        args.putBoolean("showFolderDetails", true);
        args.putDouble("longitude", longitude);
        args.putDouble("latitude", latitude);
        fragment.setArguments(args);
        this.getMainActivity().showWindow(fragment, false);
    }

    /**
     * An unknown sortOrderType leaves the suffix null, so only the base label is shown. Otherwise
     * the suffix is appended in textColor, such as the label followed by the A to Z text.
     */
    public final void updateSortLabel()
    {
        String suffix = null;
        switch (sortOrderType)
        {
            case 1:
                suffix = getString(R.string.window_receipts_folders_sort_az);
                break;
            case 2:
                suffix = getString(R.string.window_receipts_folders_sort_za);
                break;
            case 3:
                suffix = getString(R.string.window_receipts_folders_sort_date);
                break;
            case 4:
                suffix = getString(R.string.window_receipts_folders_sort_category);
                break;
        }

        CharSequence text = getString(R.string.window_receipts_folders_sort);
        if (!TextUtils.isEmpty(suffix))
        {
            SpannableString span = new SpannableString(suffix);
            span.setSpan(new ForegroundColorSpan(textColor), 0, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            text = TextUtils.concat(text, " ", span);
        }
        sortFoldersView.setText(text);
    }

    /**
     * Shows the exact number of invitations for up to 9 and "!" above that, so 12 invitations show
     * "!". With none, the badge is hidden.
     */
    public final void updateInvitationsCount() {
        if(!budgetInvitations.isEmpty()) {
            budgetInvitationsCountView.setVisibility(View.VISIBLE);

            int invitationsCount = budgetInvitations.size();
            String value = invitationsCount > 9 ? "!" : String.valueOf(invitationsCount);
            budgetInvitationsCountView.setText(value);
        } else {
            budgetInvitationsCountView.setVisibility(View.GONE);
        }
    }

    /**
     * Sorts folders in place. Case 4 relies on Collections.sort being stable: sorting by name
     * first and then by category leaves folders grouped by category with names ordered inside each
     * group. Other values leave the order unchanged, which produces an empty diff.
     */
    public final void sortFolders(boolean updateAdapter) {
        ArrayList<Folder> oldFolders = new ArrayList<>(folders);
        switch (sortOrderType) {
            case 1:
                Collections.sort(folders, new FolderNameComparator(this));
                break;
            case 2:
                Collections.sort(folders, new FolderNameDescendingComparator(this));
                break;
            case 3:
                Collections.sort(folders, new FolderIdComparator(this));
                break;
            case 4:
                Collections.sort(folders, new FolderNameComparator(this));
                Collections.sort(folders, new CategoryNameComparator(this));
                break;
        }

        if(updateAdapter) {
            dispatchUpdates(calculateDiff(oldFolders, folders));
        }
    }

    /**
     * Folders match by id alone, and their contents always count as unchanged, so the diff yields
     * only inserts, removes and moves and never rebinds a row because its content changed.
     */
    public final DiffUtil.DiffResult calculateDiff(ArrayList<Folder> oldFolders, ArrayList<Folder> folders) {
        DiffUtil.Callback diffCallback = new DiffUtil.Callback() {

            @Override
            public int getOldListSize() {
                return oldFolders.size();
            }

            @Override
            public int getNewListSize() {
                return folders.size();
            }

            @Override
            public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                Folder oldFolder = oldFolders.get(oldItemPosition);
                Folder newFolder = folders.get(newItemPosition);

                return (oldFolder.id == newFolder.id);
            }

            @Override
            public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                return true;
            }

        };

        return DiffUtil.calculateDiff(diffCallback);
    }

    // Positions from the diff are shifted by the adapter's header count
    public final void dispatchUpdates(DiffUtil.DiffResult diffResult)
    {
        // The diff counts positions in the folders list, while the adapter counts its header rows
        // first. With one header, a folder inserted at 0 is reported at adapter position 1.
        int offset = adapter.getHeaderCount();
        ListUpdateCallback listUpdateCallback = new ListUpdateCallback()
        {
            @Override
            public void onInserted(int position, int count) {
                adapter.notifyItemRangeInserted(position + offset, count);
            }

            @Override
            public void onRemoved(int position, int count) {
                adapter.notifyItemRangeRemoved(position + offset, count);
            }

            @Override
            public void onMoved(int fromPosition, int toPosition) {
                adapter.notifyItemMoved(fromPosition + offset, toPosition + offset);
            }

            @Override
            public void onChanged(int position, int count, Object payload) {
                adapter.notifyItemRangeChanged(position + offset, count, payload);
            }
        };

        diffResult.dispatchUpdatesTo(listUpdateCallback);
    }

    /**
     * Grid mode gives the add-folder footer square corners, a 1 dp border and no elevation. List
     * mode gives it 5 dp corners, no border and 3 dp elevation. Then every folder row after the
     * headers is rebound in the new mode.
     */
    public final void updateLayoutMode() {
        if(gridModeEnabled) {
            changeFoldersLayoutView.setImageResource(R.drawable.ic_list_bold_black_24dp);
            addFolderContainer.setCorners(0, 0, 0, 0);
            addFolderContainer.setBorderSize(DimensionUtils.dpToPx(1));
            ViewCompat.setElevation(addFolderContainer, 0);
        } else {
            changeFoldersLayoutView.setImageResource(R.drawable.ic_grid_black_24dp);
            float cornerRadius = DimensionUtils.dpToPx(5);
            addFolderContainer.setCorners(cornerRadius, cornerRadius, cornerRadius, cornerRadius);
            addFolderContainer.setBorderSize(DimensionUtils.dpToPx(0));
            ViewCompat.setElevation(addFolderContainer, DimensionUtils.dpToPx(3));
        }

        adapter.gridLayout = gridModeEnabled;
        int replacePosition = adapter.getHeaderCount();
        adapter.notifyItemRangeChanged(replacePosition, folders.size());
    }

    /**
     * The layout that setupViews and bindViews receive.
     */
    @Override
    public int getLayoutResId() {
        return R.layout.window_receipts_folders;
    }
}
