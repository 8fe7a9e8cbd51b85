/*
 * Runs a multi-step pager that creates a new user budget or edits an existing one. Every page
 * works on one shared UserBudget, and the fragment hands the adapter its listener fields so pages
 * can report scrolling, validation changes, page changes and invitation cancellations back here.
 * The fragment moves the animated header, blends the info panel between pages, and sets the
 * confirm button's label and enabled state from the current page. The confirm button validates the
 * page and then advances, or sends a create or save request; static helpers that take the fragment
 * as a parameter reset loading state or apply JSON results. Across recreation, the budget, the
 * selected folder ids, the pager index and each page's state bundle go through the saved instance
 * state.
 */
package app.screens;

import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import api.request.ApiRequests;
import app.camera.ContactsPermissionHelper;
import app.data.EnumTables;
import app.model.ActionBarConfig;
import app.model.UserBudget;
import app.model.BudgetCost;
import app.model.BudgetUser;
import app.model.Currency;
import app.model.FolderSummary;
import app.model.Folder;
import app.model.LabeledItem;
import app.model.Reminder;
import app.model.UserProfile;
import app.net.ApiClient;
import app.net.ApiRequest;
import app.ui.TabPagerAdapter;
import app.util.ColorUtils;
import app.util.DimensionUtils;
import app.widget.PickerCallback;
import pl.elnezo.tapon.mobile.MainActivity;
import pl.elnezo.tapon.mobile.R;
import pl.elnezo.tapon.mobile.views.actionbar.MyActionBar;
import pl.elnezo.tapon.mobile.views.widgets.BlobView;
import pl.elnezo.tapon.mobile.views.widgets.IndicatorView;
import pl.elnezo.tapon.mobile.views.widgets.MaterialProgressBar;
import pl.elnezo.tapon.mobile.views.widgets.ScrollDirection;

/**
 * Picked contacts arrive through onResult from permissionHelper, which setupViews initialises with
 * this fragment as its listener.
 */
public class BudgetCreatorFragment extends BaseLocationFragment implements ContactsPermissionHelper.ContactsResultListener {

    /**
     * Initialised in setupViews, given permission results in onRequestPermissionsResult, and
     * cancelled in releaseViews.
     */
    public final ContactsPermissionHelper permissionHelper = new ContactsPermissionHelper();
    /**
     * Id taken from request-code-1 result data; applyFoldersJson selects the matching folder once
     * the list arrives and resets this to 0, so 0 means nothing is pending.
     */
    public long createdFolderId;
    public MaterialProgressBar progressBar;
    public View menuButton;
    public View infoContainer;
    public ImageView infoIconView;
    public TextView infoTitleView;
    public TextView infoDescriptionView;
    public Button infoButton;
    public View infoProgressContainer;
    public IndicatorView indicatorView;
    public BlobView blobView;
    public ViewPager pager;
    public TextView confirmButton;
    /**
     * True while the costs page is in remove mode; only toggleEditMode flips it, and both back and
     * a page change leave the mode first.
     */
    public boolean editing;
    public ValueAnimator progressAnimator;
    /**
     * The adapter holds this same object as sharedData; id 0 marks a budget not yet created, and
     * changed marks unsaved edits, which together choose between create, save and plain exit.
     */
    public UserBudget budget;
    /**
     * The adapter holds this same instance as tabList, so applyFoldersJson refills it with clear
     * and addAll rather than replacing it.
     */
    public ArrayList<Folder> folders;
    /**
     * The adapter holds this instance as filters; onResult refills it from picked contacts.
     */
    public ArrayList<BudgetUser> invitations;
    public TabPagerAdapter pagerAdapter;
    /**
     * Set by onPageSelected and reset after jumping to startPage; togglePanel steps back a page
     * only once this is set or when no start page was given.
     */
    public boolean pagerScrolled;
    /**
     * Last position and fraction reported by onPageScrolled, used with pagerOffset to redraw the
     * info panel outside scroll events.
     */
    public int pagerIndex;
    public float pagerOffset;
    /**
     * -1 when the arguments name no start page.
     */
    public int startPage;
    /**
     * Set when the budget came from arguments rather than from saved state or a blank placeholder,
     * or when a result added invitations; onUserVisible then reloads an existing budget.
     */
    public boolean needsReload;
    /**
     * Blocks a second create or save request while one is running; the failure helpers and
     * onResult clear it.
     */
    public boolean loading;
    public View smallProgressBar;
    /**
     * Ids of selected folders, captured before the folder list is cleared or state is saved and
     * reapplied to isSelected in applyFoldersJson.
     */
    public ArrayList<Long> selectedFolderIds;

    /**
     * Sets up the action bar before any view exists; the left button of the base style starts as
     * BACK, which toggleEditMode swaps for CANCEL while costs are being removed.
     */
    public BudgetCreatorFragment() {
        ActionBarConfig.Builder builder = new ActionBarConfig.Builder();
        builder.showBackButton = true;
        builder.showTitle = true;
        builder.showSearch = true;
        builder.showMenu = true;
        builder.showLogo = true;
        builder.setDefaultTextStyle();
        builder.setDefaultColors();
        ActionBarConfig.Style baseConfig = builder.style;
        baseConfig.type = MyActionBar.LeftButtonAction.BACK;
        baseConfig.titleResId = R.string.window_receipts_budget_creator_title;
        layoutFlags = builder.build();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.window_receipts_budget_creator;
    }

    @Override
    public void bindViews(View view, Bundle savedInstanceState) {
        // Adds a spinner on the right of the action bar, 48dp less 12dp, so 36dp square, with 8dp
        // margins; showProgress and hideProgress toggle it. The menu button is kept so
        // updateRemoveCostVisibility can show it on the costs page only.
        int color = ColorUtils.getColor(getMainActivity(), R.color.white);
        int size = DimensionUtils.dpToPx(48);
        int margin = DimensionUtils.dpToPx(8);
        int progressBarSize = DimensionUtils.dpToPx(12);
        progressBar = new MaterialProgressBar(getMainActivity(), null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size - progressBarSize, size - progressBarSize);
        params.setMargins(margin, margin, margin, margin);
        progressBar.setLayoutParams(params);
        progressBar.setBorderSize(DimensionUtils.dpToPx(2));
        progressBar.setColor(color);
        getActionBar().addRightView(progressBar);
        menuButton = getActionBar().getMenuButton();
    }

    /**
     * Handles back, in a fixed order: leave remove mode, then step back one page, then ask before
     * discarding unsaved changes; only when none applies does the base class handle it.
     */
    @Override
    public boolean togglePanel(boolean forward) {
        // Back while in remove mode only leaves that mode, so the user stays on the costs page.
        if (editing) {
            toggleEditMode();
            updateRemoveCostVisibility();
            return true;
        }
        if (pager != null && budget != null) {
            if (forward) {
                // Stepping back applies once the user has moved through the pager or when no start
                // page was given; opened straight at a page, back goes to the exit checks instead.
                if (startPage == -1 || pagerScrolled) {
                    if (pager.getCurrentItem() > 0) {
                        pager.setCurrentItem(pager.getCurrentItem() - 1, true);
                        return true;
                    }
                }
                // A new budget (id 0) with edits gets the create-specific question; an existing
                // budget with edits gets the plain exit question.
                if (budget.id == 0 && budget.changed) {
                    showExitCreateDialog();
                    return true;
                }
                if (budget.changed) {
                    showExitDialog();
                    return true;
                }
            } else {
                if (budget.id == 0 && budget.changed) {
                    showExitCreateDialog();
                    return true;
                }
                if (budget.changed) {
                    showExitDialog();
                    return true;
                }
            }
        }
        return super.togglePanel(forward);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Adds the remove-cost item with id 1, handled in onOptionsItemSelected, only on page 2
        // when costs are itemised, at least one active cost exists and remove mode is off.
        if (budget != null && pager != null && pagerAdapter != null) {
            if (pager.getCurrentItem() == 2) {
                FixedCostsFragment costsFragment = pagerAdapter.getPollFragment();
                if (costsFragment != null && !costsFragment.removeMode) {
                    if (budget.hasCosts && !budget.getActiveCosts().isEmpty()) {
                        menu.add(0, 1, 0, R.string.window_receipts_budget_creator_remove_cost);
                    }
                }
            }
        }
    }

    @Override
    public void setupViews(View view, Bundle savedInstanceState) {
        // Finds views, wires the buttons, restores the budget from arguments or saved state, gives
        // the adapter the shared data and listeners, then sets the adapter and page; the pager
        // stays invisible until onUserVisible.
        pager = view.findViewById(R.id.budgetCreatorPager);
        blobView = view.findViewById(R.id.budgetCreatorBlobView);
        indicatorView = view.findViewById(R.id.indicatorView);
        infoContainer = view.findViewById(R.id.budgetCreatorInfoContainer);
        infoIconView = view.findViewById(R.id.budgetCreatorInfoIconView);
        infoTitleView = view.findViewById(R.id.budgetCreatorInfoTitleView);
        infoDescriptionView = view.findViewById(R.id.budgetCreatorInfoDescriptionView);
        infoButton = view.findViewById(R.id.budgetCreatorInfoButton);
        infoProgressContainer = view.findViewById(R.id.budgetCreatorInfoProgressContainer);
        smallProgressBar = view.findViewById(R.id.smallProgressBar);
        View cancelButton = view.findViewById(R.id.budgetCreatorCancelButton);
        confirmButton = view.findViewById(R.id.budgetCreatorConfirmButton);
        permissionHelper.init(getMainActivity(), this, this);
        // The indicator gets six dots; updateInfoPanel moves it by position plus offset.
        indicatorView.setIndicatorsCount(6);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new budget always asks before leaving, even when unedited; an existing one
                // asks only when changed and otherwise closes the window at once.
                if (getMainActivity() != null && budget != null) {
                    if (budget.id == 0) {
                        showExitCreateDialog();
                    } else if (budget.changed) {
                        showExitDialog();
                    } else {
                        getMainActivity().popWindow();
                    }
                }
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (budget != null) {
                    Fragment fragment = getCurrentFragment(BudgetCreatorFragment.this);
                    // Only pages that implement StepValidator can move the flow on; on any other
                    // page type the tap does nothing.
                    if (fragment instanceof StepValidator) {
                        // Pages are validated with force true here. onChanged passes false
                        // to decide whether the button is enabled.
                        if (((StepValidator) fragment).canProceed(true)) {
                            // On the sharing page the button finishes the flow: create when id is
                            // 0, save when edited, otherwise exit.
                            if (fragment instanceof BudgetCreatorSharingFragment) {
                                if (budget.id == 0) {
                                    // loading stops a second create request while the first one is
                                    // still in flight.
                                    if (getMainActivity() != null && budget != null && !loading) {
                                        double incomeValue = budget.incomeValue;
                                        int payday = budget.payday;
                                        // With itemised costs the lump sum is sent as 0 and the
                                        // cost list is copied; otherwise the list is empty and
                                        // only the lump sum counts.
                                        double fixedCosts = budget.hasCosts ? 0 : budget.fixedCosts;
                                        List<BudgetCost> costs = budget.hasCosts ? new ArrayList<>(budget.costs) : new ArrayList<BudgetCost>();
                                        double desirableSavingsIncomes = budget.desirableSavingsIncomes;
                                        ArrayList<FolderSummary> folders = budget.folders;
                                        ArrayList<BudgetUser> newInvitations = budget.newInvitations;
                                        boolean anyIncorrect = false;
                                        // Income must be positive; zero or a negative value shows
                                        // a toast and no request is sent.
                                        if (incomeValue <= 0) {
                                            Toast.makeText(getMainActivity(), getString(R.string.window_receipts_budget_creator_value_required), Toast.LENGTH_SHORT).show();
                                            anyIncorrect = true;
                                        }
                                        {
                                            boolean invalidInputs = false;
                                            if (budget.hasCosts) {
                                                for (BudgetCost cost : budget.getActiveCosts()) {
                                                    // A cost row counts as started when it has a name, a
                                                    // positive value or a server id, and fails if
                                                    // started but missing a name or a positive value.
                                                    // Example: name "Rent" with value 0 fails; a row
                                                    // with no name, value 0 and id 0 is skipped.
                                                    if ((!TextUtils.isEmpty(cost.name) || cost.value > 0 || cost.id != 0) &&
                                                        (TextUtils.isEmpty(cost.name) || cost.value <= 0)) {
                                                        invalidInputs = true;
                                                    }
                                                }
                                            }
                                            // Only the first problem is shown, so the income
                                            // message wins over the cost message.
                                            if (invalidInputs && !anyIncorrect) {
                                                Toast.makeText(getMainActivity(), getString(R.string.window_receipts_budget_creator_cost_fields_required), Toast.LENGTH_SHORT).show();
                                                anyIncorrect = true;
                                            }
                                        }
                                        if (!anyIncorrect) {
                                            loading = true;
                                            showProgress();
                                            ApiClient requestQueue = getMainActivity().requestQueue;
                                            HashMap<String, String> params = new HashMap<>();
                                            params.put("incomeValue", String.valueOf(incomeValue));
                                            params.put("payday", String.valueOf(payday));
                                            // fixedCosts is above zero only when costs are not
                                            // itemised, so the lump sum and the costs[i] keys are
                                            // never sent together.
                                            if (fixedCosts > 0) {
                                                params.put("fixedCosts", String.valueOf(fixedCosts));
                                            } else {
                                                // Keys use the index in the full list, so a skipped
                                                // row leaves a gap; rows valid, blank, valid are
                                                // sent as costs[0] and costs[2].
                                                for (int i = 0; i < costs.size(); i++) {
                                                    BudgetCost cost = costs.get(i);
                                                    // Blank new rows (id 0) are dropped, while a row
                                                    // that has an id is sent even when incomplete.
                                                    if (TextUtils.isEmpty(cost.name) || cost.value <= 0) {
                                                        if (cost.id == 0) {
                                                            continue;
                                                        }
                                                    }
                                                    params.put("costs[" + i + "][name]", String.valueOf(cost.name));
                                                    params.put("costs[" + i + "][value]", String.valueOf(cost.value));
                                                    Reminder reminder = cost.reminder;
                                                    if (reminder != null) {
                                                        params.put("costs[" + i + "][reminder][startTime]", String.valueOf(reminder.startTime));
                                                        // The interval type goes out as a name from
                                                        // EnumTables; intervalValue is added only when
                                                        // positive.
                                                        params.put("costs[" + i + "][reminder][intervalType]", EnumTables.dateRangeTypeName(reminder.intervalType));
                                                        if (reminder.intervalValue > 0) {
                                                            params.put("costs[" + i + "][reminder][intervalValue]", String.valueOf(reminder.intervalValue));
                                                        }
                                                    }
                                                }
                                            }
                                            // The savings target is sent only when positive, so 0
                                            // leaves the key out.
                                            if (desirableSavingsIncomes > 0) {
                                                params.put("desirableSavingsIncomes", String.valueOf(desirableSavingsIncomes));
                                            }
                                            // Each budget folder is sent by its folder id under
                                            // folders[i].
                                            for (int i = 0; i < folders.size(); i++) {
                                                FolderSummary folderSummary = folders.get(i);
                                                params.put("folders[" + i + "]", String.valueOf(folderSummary.folder.id));
                                            }
                                            // Each new invitation is sent by telephone when
                                            // present, else by email; one with neither adds no
                                            // keys and leaves a gap in the index.
                                            for (int i = 0; i < newInvitations.size(); i++) {
                                                BudgetUser invitation = newInvitations.get(i);
                                                if (!TextUtils.isEmpty(invitation.telephone)) {
                                                    params.put("invitations[" + i + "][telephone]", String.valueOf(invitation.telephone));
                                                } else if (!TextUtils.isEmpty(invitation.email)) {
                                                    params.put("invitations[" + i + "][email]", String.valueOf(invitation.email));
                                                }
                                            }
                                            // The request runs asynchronously; loading stays true
                                            // from here, blocking repeat taps, until a reset such
                                            // as onCreateFailed runs.
                                            requestQueue.executeAsync(new ApiRequest("Account/ExtendedBudget/create", params, null, null), new ErrorHandlingCallback(BudgetCreatorFragment.this, BudgetCreatorFragment.this));
                                        }
                                    }
                                } else if (budget.changed) {
                                    saveBudget();
                                } else {
                                    if (getMainActivity() != null) {
                                        getMainActivity().popWindow();
                                    }
                                }
                            } else if (budget.id != 0 && budget.changed) {
                                saveBudget();
                            } else {
                                // Otherwise the button moves one page forward with animation.
                                if (pager != null) {
                                    int index = pager.getCurrentItem();
                                    pager.setCurrentItem(index + 1, true);
                                }
                            }
                        }
                    }
                }
            }
        });
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The info button acts only on the sharing page, opening the user chooser with the
                // budget as JSON under jsonBudget, the same key setupViews reads from its own
                // arguments.
                Fragment fragment = getCurrentFragment(BudgetCreatorFragment.this);
                if (fragment instanceof BudgetCreatorSharingFragment) {
                    if (budget != null) {
                        if (getMainActivity() != null) {
                            BudgetUserChooserWindow window = new BudgetUserChooserWindow();
                            Bundle budgetBundle = new Bundle();
                            budgetBundle.putString("jsonBudget", budget.toJson().toString());
                            window.setArguments(budgetBundle);
                            getMainActivity().showWindow(window, true);
                        }
                    }
                }
            }
        });
        // Stays -1 unless the arguments supply a page.
        startPage = -1;
        Bundle budgetBundle = getArguments();
        if (budgetBundle != null) {
            String json = budgetBundle.getString("jsonBudget");
            budget = UserBudget.parse(json);
            startPage = budgetBundle.getInt("startPage", -1);
            if (budget != null) {
                // A budget just parsed from arguments starts unchanged, so closing without edits
                // asks nothing for an existing budget.
                budget.changed = false;
            }
        }
        folders = new ArrayList<>();
        invitations = new ArrayList<>();
        blobView.setDebug(false);
        blobView.setGap(0.10f);
        blobView.setOffset(0.1f);
        blobView.setPosition(0.25f);
        pagerAdapter = new TabPagerAdapter(getChildFragmentManager());
        // Saved state wins over the arguments: the budget and the selections come from the bundle,
        // and no reload is scheduled.
        if (savedInstanceState != null) {
            // The bundle holds app classes (UserBudget, nested bundles), so it needs the app class
            // loader to deserialize them.
            savedInstanceState.setClassLoader(BudgetCreatorFragment.class.getClassLoader());
            @SuppressWarnings("unchecked")
            HashMap<String, Bundle> map = (HashMap<String, Bundle>) savedInstanceState.getSerializable("adapter");
            if (map != null) {
                pagerAdapter.savedStates = map;
            }
            // Replaces the budget parsed from arguments with the saved one, so unsaved edits
            // survive recreation.
            budget = (UserBudget) savedInstanceState.getSerializable("LARGE_DATA_budget");
            selectedFolderIds = (ArrayList<Long>) savedInstanceState.getSerializable("LARGE_DATA_selectedFoldersIds");
            needsReload = false;
        } else {
            needsReload = true;
        }
        if (selectedFolderIds == null) {
            selectedFolderIds = new ArrayList<>();
        }
        // With neither arguments nor saved state, a budget is built from an empty JSON object and
        // nothing is reloaded.
        if (budget == null) {
            JSONObject json = new JSONObject();
            budget = new UserBudget(json);
            needsReload = false;
        }
        // Request code 1 brings back data from a window opened earlier: picked invitations are
        // appended and set needsReload, and a nonzero createdFolderId is kept for
        // applyFoldersJson.
        if (getRestoredRequestCode() == 1) {
            Bundle data = getRestoredData();
            if (data != null) {
                //noinspection unchecked
                Serializable serializable = data.getSerializable("invitations");
                if (serializable instanceof ArrayList<?>) {
                    ArrayList<BudgetUser> invitations = (ArrayList<BudgetUser>) serializable;
                    budget.invitations.addAll(invitations);
                    needsReload = true;
                }
                Long folderId = data.getLong("createdFolderId");
                if (folderId instanceof Long) {
                    long value = folderId;
                    if (value != 0) {
                        createdFolderId = value;
                    }
                }
            }
        }
        // The adapter gets the same budget and list instances this fragment edits, plus each
        // listener field defined below.
        pagerAdapter.sharedData = budget;
        pagerAdapter.tabList = folders;
        pagerAdapter.filters = invitations;
        pagerAdapter.firstListener = pageScrollListener;
        pagerAdapter.secondListener = stepValidator;
        pagerAdapter.thirdListener = fragmentChangeListener;
        pagerAdapter.fourthListener = pageSwipeListener;
        pagerAdapter.fifthListener = refreshListener;
        // The header and the folders title stay hidden until applyFoldersJson has a list to show.
        pagerAdapter.showHeader = false;
        BudgetCreatorFoldersFragment fragment = pagerAdapter.getFoldersFragment();
        if (fragment != null) {
            fragment.showTitle = false;
        }
        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float offset, int pixelsOffset) {
                // While swiping, the header follows a linear blend of both pages' scroll offsets;
                // offsets 100 and 300 at fraction 0.25 give (300 - 100) * 0.25 + 100 = 150.
                Fragment currentFragment = pagerAdapter.fragments.get(position);
                Fragment nextFragment = pagerAdapter.getFragment(position + 1);
                if (currentFragment instanceof Scrollable && nextFragment instanceof Scrollable) {
                    int offset1 = ((Scrollable) currentFragment).getScrollOffset();
                    int totalOffset = (int) ((((Scrollable) nextFragment).getScrollOffset() - offset1) * offset + offset1);
                    scrollHeaderTo(BudgetCreatorFragment.this, totalOffset, false);
                }
                // Stored so the info panel can be redrawn later with the same swipe state.
                pagerIndex = position;
                pagerOffset = offset;
                updateInfoPanel(position, offset);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                // Marks that the user has moved, which lets togglePanel step back a page.
                pagerScrolled = true;
                // Leaving the costs page ends remove mode so it is not left on for another page.
                if (editing) {
                    toggleEditMode();
                }
                Fragment fragment = pagerAdapter.fragments.get(position);
                if (fragment instanceof BudgetCreatorFoldersFragment) {
                    // Folders are fetched on selecting the folder page only while the list is
                    // still empty.
                    if (folders.isEmpty()) {
                        loadFolders();
                    }
                }
                if (fragment instanceof Refreshable) {
                    ((Refreshable) fragment).refresh();
                }
                if (fragment instanceof VisibilityAware) {
                    if (getMainActivity() != null) {
                        if (getMainActivity().isKeyboardShown()) {
                            ((VisibilityAware) fragment).onPageShown();
                        } else {
                            ((VisibilityAware) fragment).onPageHidden();
                        }
                    }
                }
                // The remove-cost button and the info panel depend on the page, so both are
                // updated after every selection.
                updateRemoveCostVisibility();
                updateInfoPanel(pagerIndex, pagerOffset);
            }
        });
        // The spinner starts hidden.
        hideProgress();
        // A restored pager index takes precedence over startPage.
        if (savedInstanceState != null) {
            savedInstanceState.setClassLoader(BudgetCreatorFragment.class.getClassLoader());
            int pageIndex = savedInstanceState.getInt("pagerIndex");
            if (pageIndex >= 0) {
                pagerIndex = pageIndex;
                pager.setCurrentItem(pageIndex);
            }
        } else {
            // Opening at startPage resets pagerScrolled, which setCurrentItem may have set through
            // onPageSelected, so back from the start page goes to the exit checks.
            if (startPage != -1) {
                pagerIndex = startPage;
                pager.setCurrentItem(pagerIndex);
                pagerScrolled = false;
            }
        }
        // Stays hidden until onUserVisible shows it and draws the info panel.
        pager.setVisibility(View.INVISIBLE);
    }

    @Override
    public void releaseViews() {
        // Stops any contact loading still running when the views go away.
        permissionHelper.cancelLoad();
    }

    // Cross-fades the info panel between the current page and the next one while swiping.
    public void updateInfoPanel(int position, float offset) {
        // Works from the page at position and the one after it, since the swipe fraction runs from
        // 0 at position to 1 at position plus one.
        Fragment currentFragment = pagerAdapter.fragments.get(position);
        Fragment nextFragment = pagerAdapter.getFragment(position + 1);
        if (currentFragment instanceof PageInfo) {
            PageInfo info1 = (PageInfo) currentFragment;
            int icon1 = info1.getIconRes();
            String title1 = info1.getTitle();
            String description1 = info1.getDescription();
            boolean buttonVisible1 = info1.isButtonVisible();
            boolean progressVisible1 = info1.isProgressVisible();
            boolean active1 = info1.isActive();
            // Each page's content is loaded into the container and measured at the panel width to
            // find its height; the container ends up showing whichever page's content is set last.
            infoIconView.setImageResource(icon1);
            infoTitleView.setText(title1);
            infoDescriptionView.setText(description1);
            infoDescriptionView.setVisibility(TextUtils.isEmpty(description1) ? View.GONE : View.VISIBLE);
            infoButton.setVisibility(buttonVisible1 ? View.VISIBLE : View.GONE);
            infoProgressContainer.setVisibility(progressVisible1 ? View.VISIBLE : View.GONE);
            infoContainer.setVisibility(View.VISIBLE);
            int margin = getResources().getDimensionPixelSize(R.dimen.spacing_normal);
            // The width is the slide distance less the normal spacing on each side.
            int width = getSlideDistance() - 2 * margin;
            infoContainer.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            int height1 = infoContainer.getMeasuredHeight();
            // An inactive page shows no icon: alpha is 1 when active and 0 otherwise.
            float iconAlpha = active1 ? 1 : 0;
            int offset1 = info1.getScrollPosition();
            boolean targetInfo = nextFragment instanceof PageInfo;
            int offset2 = 0;
            int height2 = 0;
            float targetAlpha = 0;
            if (targetInfo) {
                PageInfo info2 = (PageInfo) nextFragment;
                int icon2 = info2.getIconRes();
                String title2 = info2.getTitle();
                String description2 = info2.getDescription();
                boolean buttonVisible2 = info2.isButtonVisible();
                boolean progressVisible2 = info2.isProgressVisible();
                boolean active2 = info2.isActive();
                infoIconView.setImageResource(icon2);
                infoTitleView.setText(title2);
                infoDescriptionView.setText(description2);
                infoDescriptionView.setVisibility(TextUtils.isEmpty(description2) ? View.GONE : View.VISIBLE);
                infoButton.setVisibility(buttonVisible2 ? View.VISIBLE : View.GONE);
                infoProgressContainer.setVisibility(progressVisible2 ? View.VISIBLE : View.GONE);
                infoContainer.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                height2 = infoContainer.getMeasuredHeight();
                targetAlpha = active2 ? 1 : 0;
                offset2 = info2.getScrollPosition();
                // Up to halfway the first page's content is put back, so the text swaps at the
                // midpoint, where scale reaches 0.
                if (offset <= 0.5f) {
                    int icon = info1.getIconRes();
                    String title = info1.getTitle();
                    String description = info1.getDescription();
                    boolean buttonVisible = info1.isButtonVisible();
                    boolean progressVisible = info1.isProgressVisible();
                    infoIconView.setImageResource(icon);
                    infoTitleView.setText(title);
                    infoDescriptionView.setText(description);
                    infoDescriptionView.setVisibility(TextUtils.isEmpty(description) ? View.GONE : View.VISIBLE);
                    infoButton.setVisibility(buttonVisible ? View.VISIBLE : View.GONE);
                    infoProgressContainer.setVisibility(progressVisible ? View.VISIBLE : View.GONE);
                    infoContainer.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                }
            }
            // scale is 1 at fractions 0 and 1 and 0 at 0.5; fraction 0.25 gives |0.75 * 2 - 1| =
            // 0.5, and 0.75 gives |0.5 - 1| = 0.5.
            float scale = Math.abs((1 - offset) * 2 - 1);
            // When the two pages differ in active state the whole container fades through the
            // midpoint; otherwise only the text fades and the container keeps the current side's
            // alpha.
            boolean stateChanged = iconAlpha != targetAlpha;
            float containerAlpha;
            float textAlpha;
            if (targetInfo) {
                float fade;
                if (stateChanged) {
                    fade = scale;
                } else {
                    fade = 1;
                }
                // Past halfway the next page's active state decides the alpha; going from active
                // to inactive, fraction 0.25 gives 1 * 0.5 = 0.5 and 0.75 gives 0 * 0.5 = 0.
                if (offset > 0.5f) {
                    containerAlpha = targetAlpha * fade;
                } else {
                    containerAlpha = iconAlpha * fade;
                }
                if (stateChanged) {
                    textAlpha = containerAlpha;
                } else {
                    textAlpha = scale;
                }
                if (stateChanged) {
                    iconAlpha = containerAlpha;
                }
                // Height and upward shift are blended linearly, like the header; heights 100 and
                // 200 at fraction 0.4 give 140.
                infoContainer.getLayoutParams().height = (int) ((height2 - height1) * offset + height1);
                float translation = (offset2 - offset1) * offset + offset1;
                infoContainer.setTranslationY(-translation);
            } else {
                infoContainer.getLayoutParams().height = height1;
                infoContainer.setTranslationY(-offset1);
                textAlpha = iconAlpha;
                containerAlpha = textAlpha;
            }
            infoContainer.requestLayout();
            infoIconView.setScaleX(scale);
            infoIconView.setScaleY(scale);
            infoIconView.setAlpha(iconAlpha);
            infoTitleView.setAlpha(textAlpha);
            infoDescriptionView.setAlpha(textAlpha);
            infoContainer.setAlpha(containerAlpha);
            // A fully transparent container is also removed from layout.
            infoContainer.setVisibility(containerAlpha > 0 ? View.VISIBLE : View.GONE);
        } else {
            // A page without PageInfo clears and hides the panel and resets the alphas, so the
            // next draw starts clean.
            infoIconView.setImageResource(0);
            infoTitleView.setText(null);
            infoDescriptionView.setText(null);
            infoDescriptionView.setVisibility(View.GONE);
            infoButton.setVisibility(View.GONE);
            infoProgressContainer.setVisibility(View.GONE);
            infoContainer.setVisibility(View.GONE);
            infoContainer.setAlpha(0.0f);
            infoContainer.setTranslationY(0.0f);
            infoIconView.setAlpha(1.0f);
            infoTitleView.setAlpha(1.0f);
            infoDescriptionView.setAlpha(1.0f);
        }
        // Moves the indicator by fractions; position 1 at 0.5 sits halfway between the second and
        // third dots.
        indicatorView.setActiveIndicator(position + offset);
    }

    /**
     * Pages report their vertical scroll so the header can be blended between them during a swipe.
     */
    public interface Scrollable {
        int getScrollOffset();
    }

    /**
     * Flips remove mode on the costs page and shows it in the action bar (CANCEL while on, BACK
     * when off) and on the add button, which is hidden while removing. Callers follow with
     * updateRemoveCostVisibility, since the menu button depends on editing.
     */
    public final void toggleEditMode() {
        editing = !editing;
        if (editing) {
            if (getActionBar() != null) {
                getActionBar().setBaseLeftButtonActionWithAnim(MyActionBar.LeftButtonAction.CANCEL);
            }
        } else {
            if (getActionBar() != null) {
                getActionBar().setBaseLeftButtonActionWithAnim(MyActionBar.LeftButtonAction.BACK);
            }
        }
        if (pagerAdapter != null) {
            FixedCostsFragment costsFragment = pagerAdapter.getPollFragment();
            if (costsFragment != null) {
                costsFragment.removeMode = editing;
                costsFragment.beginCostsTransition();
                costsFragment.updateRowStates();
                View addCostButton = costsFragment.addButton;
                if (addCostButton != null) {
                    addCostButton.setVisibility(editing ? View.GONE : View.VISIBLE);
                }
            }
        }
    }

    /**
     * The menu button is shown only on page 2 when costs are itemised, at least one is active and
     * remove mode is off, the same conditions under which onPrepareOptionsMenu adds the item.
     */
    public final void updateRemoveCostVisibility() {
        if (menuButton != null) {
            if (pager != null) {
                boolean visible = false;
                if (pager.getCurrentItem() == 2) {
                    if (budget != null) {
                        if (!budget.getActiveCosts().isEmpty()) {
                            if (budget.hasCosts) {
                                if (!editing) {
                                    visible = true;
                                }
                            }
                        }
                    }
                }
                menuButton.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Item id 1 is the remove-cost entry from onPrepareOptionsMenu and only enters remove
        // mode; the method returns false in every case.
        if (item.getItemId() == 1) {
            if (!editing) {
                toggleEditMode();
                updateRemoveCostVisibility();
            }
        }
        return false;
    }

    @Override
    public void onKeyboardShown(boolean set) {
        // While the keyboard is up the current page is told it is hidden, and onKeyboardHidden
        // tells it that it is shown again.
        super.onKeyboardShown(set);
        if (pagerAdapter != null && pager != null) {
            Fragment fragment = pagerAdapter.getFragment(pager.getCurrentItem());
            if (fragment instanceof VisibilityAware) {
                ((VisibilityAware) fragment).onPageHidden();
            }
        }
    }

    @Override
    public void onKeyboardHidden(boolean set) {
        super.onKeyboardHidden(set);
        if (pagerAdapter != null && pager != null) {
            Fragment fragment = pagerAdapter.getFragment(pager.getCurrentItem());
            if (fragment instanceof VisibilityAware) {
                ((VisibilityAware) fragment).onPageShown();
            }
        }
    }

    public PageSwipeListener pageSwipeListener = new PageSwipeListener() {
        // Switching on adding people changes the sharing page's layout without a scroll event, so
        // the header is animated to the page's scroll offset once the page has settled.
        @Override
        public void onAddPersonEnabled() {
            // Passing true animates the header instead of jumping.
            BudgetCreatorSharingFragment page = getSharingPage();
            if (getMainActivity() != null && blobView != null && page != null) {
                scrollHeaderTo(BudgetCreatorFragment.this, page.getScrollOffset(), true);
            }
        }
    };

    public PageScrollListener pageScrollListener = new PageScrollListener() {
        // The adapter holds this as firstListener; pages report their own scroll offset and page
        // index here.
        public void onScroll(int offset, int pageIndex) {
            if (getMainActivity() == null) {
                return;
            }
            if (blobView == null) {
                return;
            }
            if (pager == null) {
                return;
            }
            // Scroll from any page but the current one is ignored, so pages off screen cannot move
            // the header.
            if (pager.getCurrentItem() != pageIndex) {
                return;
            }
            scrollHeaderTo(BudgetCreatorFragment.this, offset, false);
            if (infoContainer != null) {
                // The info panel moves up by the same offset as the page content.
                infoContainer.setTranslationY(-offset);
            }
        }
    };

    public BudgetCreatorSharingFragment.CancelListener refreshListener = new BudgetCreatorSharingFragment.CancelListener() {
        // Removing an invitation from the sharing page asks first; the confirm button cancels it on
        // the server.
        @Override
        public void onCancel(BudgetUser user) {
            if (getMainActivity() == null || user == null) {
                return;
            }
            // The invitee's recipient is the dialog message; confirm goes to
            // CancelInvitationClickListener with that user, and cancel to
            // InvitationRemoveCancelClickListener.
            DimensionUtils.showConfirmDialog(getMainActivity(), null, user.recipient, getString(R.string.window_receipts_folders_remove_confirm), new CancelInvitationClickListener(BudgetCreatorFragment.this, user), getString(R.string.window_receipts_budget_creator_cancel), new InvitationRemoveCancelClickListener(BudgetCreatorFragment.this));
        }
    };

    /**
     * The adapter holds this as secondListener; calling onChanged re-evaluates the confirm button,
     * and its own canProceed simply returns force.
     */
    public StepValidator stepValidator = new StepValidator() {

        @Override
        public boolean canProceed(boolean force) {
            return force;
        }

        @Override
        public void onChanged() {
            boolean enabled = false;
            if (budget != null) {
                Fragment fragment = getCurrentFragment(BudgetCreatorFragment.this);
                if (fragment instanceof StepValidator) {
                    if (fragment instanceof BudgetCreatorSharingFragment) {
                        if (budget.id == 0) {
                            // On the sharing page the label reads create for a new budget, exit
                            // when nothing changed, and save otherwise.
                            confirmButton.setText(R.string.window_receipts_budget_creator_create);
                        } else {
                            if (!budget.changed) {
                                confirmButton.setText(R.string.window_receipts_budget_creator_exit);
                            } else {
                                confirmButton.setText(R.string.window_receipts_budget_creator_save);
                            }
                        }
                    } else {
                        // On other pages the label reads next for a new or unchanged budget and
                        // save for an edited existing one, matching what the confirm tap does.
                        if (budget.id == 0 || !budget.changed) {
                            confirmButton.setText(R.string.window_receipts_budget_creator_next);
                        } else {
                            confirmButton.setText(R.string.window_receipts_budget_creator_save);
                        }
                    }
                    // Passing false asks the page without forcing, unlike the tap handler, which
                    // passes true.
                    enabled = ((StepValidator) fragment).canProceed(false);
                }
            }
            confirmButton.setEnabled(enabled);
            // A disabled button is dimmed to 40% alpha.
            confirmButton.setAlpha(enabled ? 1 : 0.4f);
            updateInfoPanel(pagerIndex, pagerOffset);
        }
    };

    public FragmentChangeListener fragmentChangeListener = new FragmentChangeListener() {
        // When a page reports a change, every other Refreshable page is refreshed to show the
        // shared budget's new state; the reporting page itself is skipped.
        public void onFragmentChanged(Fragment currentFragment) {
            if (getMainActivity() == null) {
                return;
            }
            if (pagerAdapter == null) {
                return;
            }
            int count = pagerAdapter.getCount();
            for (int i = 0; i < count; i++) {
                Fragment fragment = pagerAdapter.getFragment(i);
                if (fragment == null) {
                    continue;
                }
                if (fragment == currentFragment) {
                    continue;
                }
                if (!(fragment instanceof Refreshable)) {
                    continue;
                }
                ((Refreshable) fragment).refresh();
            }
            updateRemoveCostVisibility();
        }
    };

    /**
     * Sends edits to an existing budget with the same checks as the create path, and adds id, the
     * server ids and isDeleted flags of costs and reminders. When costs are not itemised, each
     * stored cost that has an id is marked deleted. Invitations are not part of this request.
     */
    public void saveBudget() {
        if (getMainActivity() != null && budget != null && !loading) {
            long budgetId = budget.id;
            double incomeValue = budget.incomeValue;
            int payday = budget.payday;
            double fixedCosts = budget.hasCosts ? 0 : budget.fixedCosts;
            // Unlike create, the full cost list is copied whatever hasCosts is, because stored
            // costs may have to be marked deleted.
            List<BudgetCost> costs = new ArrayList<>(budget.costs);
            double desirableSavingsIncomes = budget.desirableSavingsIncomes;
            ArrayList<FolderSummary> folders = budget.folders;
            boolean anyIncorrect = false;
            if (incomeValue <= 0) {
                Toast.makeText(getMainActivity(), getString(R.string.window_receipts_budget_creator_value_required), Toast.LENGTH_SHORT).show();
                anyIncorrect = true;
            }
            {
                boolean invalidInputs = false;
                if (budget.hasCosts) {
                    for (BudgetCost cost : budget.getActiveCosts()) {
                        if ((!TextUtils.isEmpty(cost.name) || cost.value > 0 || cost.id != 0) &&
                            (TextUtils.isEmpty(cost.name) || cost.value <= 0)) {
                            invalidInputs = true;
                        }
                    }
                }
                if (invalidInputs && !anyIncorrect) {
                    Toast.makeText(getMainActivity(), getString(R.string.window_receipts_budget_creator_cost_fields_required), Toast.LENGTH_SHORT).show();
                    anyIncorrect = true;
                }
            }
            if (!anyIncorrect) {
                loading = true;
                showProgress();
                ApiClient requestQueue = getMainActivity().requestQueue;
                HashMap<String, String> params = new HashMap<>();
                params.put("id", String.valueOf(budgetId));
                params.put("incomeValue", String.valueOf(incomeValue));
                params.put("payday", String.valueOf(payday));
                // Itemised mode: the lump sum is sent as 0 and the cost rows follow.
                if (budget.hasCosts) {
                    params.put("fixedCosts", String.valueOf(0));
                    for (int i = 0; i < costs.size(); i++) {
                        BudgetCost cost = costs.get(i);
                        if (TextUtils.isEmpty(cost.name) || cost.value <= 0) {
                            if (cost.id == 0) {
                                continue;
                            }
                        }
                        params.put("costs[" + i + "][name]", String.valueOf(cost.name));
                        params.put("costs[" + i + "][value]", String.valueOf(cost.value));
                        // Only costs already on the server (id above 0) carry id and isDeleted;
                        // new ones go without either.
                        if (cost.id > 0) {
                            params.put("costs[" + i + "][id]", String.valueOf(cost.id));
                            params.put("costs[" + i + "][isDeleted]", String.valueOf(cost.isDeleted));
                        }
                        Reminder reminder = cost.reminder;
                        if (reminder != null) {
                            params.put("costs[" + i + "][reminder][startTime]", String.valueOf(reminder.startTime));
                            params.put("costs[" + i + "][reminder][intervalType]", EnumTables.dateRangeTypeName(reminder.intervalType));
                            if (reminder.intervalValue > 0) {
                                params.put("costs[" + i + "][reminder][intervalValue]", String.valueOf(reminder.intervalValue));
                            }
                            // Reminders follow the same rule: id and isDeleted only for one that
                            // has a server id.
                            if (reminder.id > 0) {
                                params.put("costs[" + i + "][reminder][id]", String.valueOf(reminder.id));
                                params.put("costs[" + i + "][reminder][isDeleted]", String.valueOf(reminder.isDeleted));
                            }
                        }
                    }
                } else {
                    // Lump-sum mode: each stored cost with an id is sent as deleted; ids 7 and 0
                    // give costs[0][id]=7 with isDeleted=true and nothing for the second.
                    params.put("fixedCosts", String.valueOf(fixedCosts));
                    for (int i = 0; i < costs.size(); i++) {
                        BudgetCost cost = costs.get(i);
                        if (cost.id > 0) {
                            params.put("costs[" + i + "][id]", String.valueOf(cost.id));
                            params.put("costs[" + i + "][isDeleted]", String.valueOf(true));
                        }
                    }
                }
                if (desirableSavingsIncomes > 0) {
                    params.put("desirableSavingsIncomes", String.valueOf(desirableSavingsIncomes));
                }
                for (int i = 0; i < folders.size(); i++) {
                    FolderSummary folderSummary = folders.get(i);
                    params.put("folders[" + i + "]", String.valueOf(folderSummary.folder.id));
                }
                // The save result goes to ExtendedBudgetSaveCallback; loading stays set until a
                // reset such as onSaveFailed.
                requestQueue.executeAsync(new ApiRequest("Account/ExtendedBudget/save", params, null, null), new ExtendedBudgetSaveCallback(BudgetCreatorFragment.this, BudgetCreatorFragment.this));
            }
        }
    }

    /**
     * Clears loading and hides the spinner, which allows another create or save request.
     */
    public static void onSaveFailed(BudgetCreatorFragment fragment) {
        fragment.loading = false;
        fragment.hideProgress();
    }

    public static void applyBudgetJson(BudgetCreatorFragment fragment, JSONObject json) {
        // Copies income, payday and savings target from the parsed budget into the existing one
        // and replaces its participants and invitations. The comparisons set changed on any
        // difference, but the flag read at the start is written back at the end, so the call
        // leaves changed as it was. A null parse result changes nothing.
        UserBudget receivedBudget = UserBudget.fromJson(json);
        if (receivedBudget != null) {
            UserBudget targetBudget = fragment.budget;
            boolean incomeChanged = targetBudget.changed;
            double incomeValue = receivedBudget.incomeValue;
            if (targetBudget.incomeValue != incomeValue) {
                targetBudget.changed = true;
            }
            targetBudget.incomeValue = incomeValue;
            int payday = receivedBudget.payday;
            if (targetBudget.payday != payday) {
                targetBudget.changed = true;
            }
            targetBudget.payday = payday;
            double desirableSavingsIncomes = receivedBudget.desirableSavingsIncomes;
            if (targetBudget.desirableSavingsIncomes != desirableSavingsIncomes) {
                targetBudget.changed = true;
            }
            targetBudget.desirableSavingsIncomes = desirableSavingsIncomes;
            targetBudget.participants.clear();
            // The budget object the adapter holds stays the same; only its contents change before
            // the adapter is notified.
            fragment.budget.participants.addAll(receivedBudget.participants);
            fragment.budget.invitations.clear();
            fragment.budget.invitations.addAll(receivedBudget.invitations);
            fragment.budget.changed = incomeChanged;
            fragment.pagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Clears loading and hides the spinner.
     */
    public static void onCreateFailed(BudgetCreatorFragment fragment) {
        fragment.loading = false;
        fragment.hideProgress();
    }

    /**
     * Clears loading and hides the spinner.
     */
    public static void onFoldersSavedFailed(BudgetCreatorFragment fragment) {
        fragment.loading = false;
        fragment.hideProgress();
    }

    /**
     * Clears loading, hides the sharing page's progress area and the small spinner, then redraws
     * the info panel.
     */
    public static void onSubFragmentFailed(BudgetCreatorFragment fragment) {
        fragment.loading = false;
        BudgetCreatorSharingFragment sharingFragment = fragment.getSharingPage();
        if (sharingFragment != null) {
            if (sharingFragment.progressContainer != null) {
                sharingFragment.progressContainer.setVisibility(View.GONE);
            }
        }
        fragment.smallProgressBar.setVisibility(View.INVISIBLE);
        fragment.updateInfoPanel(fragment.pagerIndex, fragment.pagerOffset);
    }

    /**
     * Shows progress on the folder page and here, records the selected ids, clears the list, hides
     * the header and title, redraws the pages empty, then requests folders. saveSelectedFolderIds
     * must run before folders.clear(), or the selection would be lost.
     */
    public final void loadFolders() {
        loading = true;
        BudgetCreatorFoldersFragment fragment = getFoldersFragment();
        if (fragment != null) {
            if (fragment.listProgressBar != null) {
                fragment.listProgressBar.setVisibility(View.VISIBLE);
            }
            if (fragment.infoProgressContainer != null) {
                fragment.infoProgressContainer.setVisibility(View.VISIBLE);
            }
        }
        smallProgressBar.setVisibility(View.VISIBLE);
        updateInfoPanel(pagerIndex, pagerOffset);
        saveSelectedFolderIds();
        folders.clear();
        if (pagerAdapter != null) {
            pagerAdapter.showHeader = false;
            BudgetCreatorFoldersFragment foldersFragment = pagerAdapter.getFoldersFragment();
            if (foldersFragment != null) {
                foldersFragment.showTitle = false;
            }
        }
        refreshPages();
        // Needs an attached activity here, since getMainActivity() is used without a check.
        getMainActivity().requestQueue.executeAsync(ApiRequests.listFolders(0, true, 5), new StatusCallback(this, BudgetCreatorFragment.this));
    }

    @Override
    public void onUserVisible() {
        // Makes the pager visible, redraws the panel, reloads folders when on page 4, starts the
        // header animation, and reloads an existing budget when needsReload is set.
        pager.setVisibility(View.VISIBLE);
        updateInfoPanel(pagerIndex, pagerOffset);
        if (pager.getCurrentItem() == 4) {
            loadFolders();
        }
        blobView.startAnimation();
        // setupViews always leaves a budget in place, so budget is not null here; a budget with id
        // 0 is never reloaded.
        if (budget.id != 0) {
            if (needsReload) {
                loadExtendedBudget();
            }
        }
    }

    @Override
    public void onLoadStarted() {
        // Shows the spinner and blocks further create or save requests.
        showProgress();
        loading = true;
    }

    /**
     * Requests the full budget, with BudgetCreatorLoadCallback given this fragment; needs an
     * attached activity.
     */
    public final void loadExtendedBudget() {
        showProgress();
        loading = true;
        ApiRequest request = ApiRequests.getExtendedBudget(5);
        getMainActivity().requestQueue.executeAsync(request, new BudgetCreatorLoadCallback(BudgetCreatorFragment.this, BudgetCreatorFragment.this));
    }

    public static void onBudgetLoadFailed(BudgetCreatorFragment fragment) {
        // Clears loading, hides the folder page's progress views and the small spinner, then
        // redraws the info panel.
        fragment.loading = false;
        BudgetCreatorFoldersFragment foldersFragment = fragment.getFoldersFragment();
        if (foldersFragment != null) {
            if (foldersFragment.listProgressBar != null) {
                foldersFragment.listProgressBar.setVisibility(View.GONE);
            }
            if (foldersFragment.infoProgressContainer != null) {
                foldersFragment.infoProgressContainer.setVisibility(View.GONE);
            }
        }
        fragment.smallProgressBar.setVisibility(View.INVISIBLE);
        fragment.updateInfoPanel(fragment.pagerIndex, fragment.pagerOffset);
    }

    public static void applyFoldersJson(BudgetCreatorFragment fragment, JSONObject json) {
        // Parses the folders array, skipping any entry that fails to parse, and replaces the
        // contents of the shared list; null JSON or a missing array leaves the list empty.
        ArrayList<Folder> folders = new ArrayList<>();
        if (json != null) {
            JSONArray array = json.optJSONArray("folders");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    try {
                        Folder folder = new Folder(array.getJSONObject(i));
                        folders.add(folder);
                    } catch (Exception e) {
                        continue;
                    }
                }
            }
        }
        fragment.folders.clear();
        fragment.folders.addAll(folders);
        // Selection is kept in isSelected. It is restored here from the ids saved before the reload.
        for (Long selectedFolderId : fragment.selectedFolderIds) {
            for (Folder folder : fragment.folders) {
                // The saved Long is unboxed, so ids are compared as numbers.
                if (selectedFolderId == folder.id) {
                    folder.isSelected = true;
                    break;
                }
            }
        }
        if (fragment.pagerAdapter != null) {
            // With a list in place the header and the folders title are shown again, reversing
            // what loadFolders hid.
            fragment.pagerAdapter.showHeader = true;
            BudgetCreatorFoldersFragment foldersFragment = fragment.pagerAdapter.getFoldersFragment();
            if (foldersFragment != null) {
                foldersFragment.showTitle = true;
            }
        }
        fragment.refreshPages();
        // A folder created elsewhere (request code 1) is selected once it appears and the folder
        // page updates the budget's folders; the id is cleared even when not found, so it applies
        // once.
        if (fragment.createdFolderId != 0) {
            for (Folder folder : fragment.folders) {
                if (folder.id == fragment.createdFolderId) {
                    BudgetCreatorFoldersFragment foldersFragment = fragment.getFoldersFragment();
                    if (foldersFragment != null) {
                        folder.isSelected = true;
                        foldersFragment.updateBudgetFolders();
                    }
                    break;
                }
            }
            fragment.createdFolderId = 0;
        }
        fragment.updateInfoPanel(fragment.pagerIndex, fragment.pagerOffset);
    }

    public final BudgetCreatorFoldersFragment getFoldersFragment() {
        // Returns null until the adapter exists.
        if (pagerAdapter != null) {
            return pagerAdapter.getFoldersFragment();
        }
        return null;
    }

    public final BudgetCreatorSharingFragment getSharingPage() {
        // Looks up the page of type 5 and casts it; any exception from the lookup or the cast
        // yields null.
        if (pagerAdapter != null) {
            try {
                return (BudgetCreatorSharingFragment) pagerAdapter.getFragment(pagerAdapter.indexOfPageType(5));
            } catch (Exception e) {

            }
        }
        return null;
    }

    public final void refreshPages() {
        // Pushes the current folder data into the folder page: info, search state, list adapter
        // and filter. Does nothing if the page does not exist.
        BudgetCreatorFoldersFragment fragment = getFoldersFragment();
        if (fragment != null) {
            fragment.updateInfo();
            fragment.updateSearchVisibility();
            if (fragment.adapter != null) {
                fragment.adapter.notifyDataSetChanged();
            }
            fragment.updateSearchIcon();
            fragment.filterFolders();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Each existing page writes into a bundle under its position tag, reusing any bundle saved
        // earlier; the map goes out next to the pager index, budget and selected ids that
        // setupViews reads back.
        outState.putInt("pagerIndex", pager.getCurrentItem());
        if (pagerAdapter != null) {
            for (int i = 0; i < pagerAdapter.positions.size(); i++) {
                Fragment fragment = pagerAdapter.getFragment(i);

                if (fragment != null) {
                    String tag = String.valueOf(pagerAdapter.positions.get(i));
                    Bundle stateBundle = pagerAdapter.savedStates.get(tag);

                    if (stateBundle == null) {
                        stateBundle = new Bundle();
                    }

                    fragment.onSaveInstanceState(stateBundle);

                    pagerAdapter.savedStates.put(tag, stateBundle);
                }
            }
        }
        HashMap<String, Bundle> adapterStates = null;

        if (pagerAdapter != null) {
            adapterStates = pagerAdapter.savedStates;
        }

        outState.putSerializable("adapter", adapterStates);
        outState.putSerializable("LARGE_DATA_budget", budget);
        // While loading, the list may have been cleared by loadFolders, so the ids captured before
        // the load are kept rather than overwritten.
        if (!loading) {
            saveSelectedFolderIds();
        }
        outState.putSerializable("LARGE_DATA_selectedFoldersIds", selectedFolderIds);
        super.onSaveInstanceState(outState);
    }

    public final void saveSelectedFolderIds() {
        // Rebuilds the id list in place from isSelected flags; onSaveInstanceState stores this
        // same list instance.
        if (selectedFolderIds != null && folders != null) {
            selectedFolderIds.clear();
            for (Folder folder : folders) {
                if (folder.isSelected) {
                    selectedFolderIds.add(folder.id);
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Passes permission results to the helper, which may then deliver contacts through
        // onResult.
        permissionHelper.onPermissionResult(requestCode, grantResults);
    }

    @Override
    public void onResult(ArrayList<LabeledItem> contacts) {
        // Turns picked contacts into BudgetUsers in the shared invitations list, loading a bitmap
        // from extraData as a content URI when the item has no image; any failure there leaves the
        // image null. The sharing page gets the new list when it exists.
        hideProgress();
        loading = false;
        invitations.clear();
        Bitmap image;
        for (int i = 0; i < contacts.size(); i++) {
            LabeledItem c = contacts.get(i);
            // The item's name field is used as the phone.
            String phone = c.name;
            image = c.image;
            if (image == null) {
                if (c.extraData != null) {
                    try {
                        Uri uri = Uri.parse(c.extraData);
                        image = MediaStore.Images.Media.getBitmap(getMainActivity().getContentResolver(), uri);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
            BudgetUser contact = new BudgetUser(phone, c.primaryName, c.fallbackName, image);
            invitations.add(contact);
            // The bitmap now belongs to the BudgetUser, and the item drops its reference.
            c.image = null;
        }
        ArrayList<BudgetUser> contactList = invitations;
        BudgetCreatorSharingFragment page = getSharingPage();
        if (page != null) {
            page.setUsers(contactList);
        }
    }

    public final void showExitCreateDialog() {
        // Confirm closes the window and drops the new budget; cancel only dismisses the dialog.
        DimensionUtils.showConfirmDialog(getMainActivity(), null, getString(R.string.window_receipts_budget_creator_exit_create_question), getString(R.string.window_receipts_budget_creator_exit), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                if (getMainActivity() != null) {
                    getMainActivity().popWindow();
                }
            }
        }, getString(R.string.window_receipts_budget_creator_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
    }

    public final void showExitDialog() {
        // Confirm closes the window and drops the unsaved edits; cancel only dismisses the dialog.
        DimensionUtils.showConfirmDialog(getMainActivity(), null, getString(R.string.window_receipts_budget_creator_exit_question), getString(R.string.window_receipts_budget_creator_exit), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                if (getMainActivity() != null) {
                    getMainActivity().popWindow();
                }
            }
        }, getString(R.string.window_receipts_budget_creator_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
    }

    public final void showProgress() {
        // Toggles the action bar spinner added in bindViews, so it must not be called before
        // bindViews.
        progressBar.setVisibility(View.VISIBLE);
    }

    public final void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    public static void scrollHeaderTo(BudgetCreatorFragment fragment, int scrollOffset, boolean vertical) {
        // Maps a page scroll offset onto the header: the first quarter of the header height moves
        // the blob position from 0.25 to 0, and up to the next half shifts the header up. Height
        // 400 gives maxScroll 100; offset 150 gives position 0 and shift -50; offset 40 gives 0.25
        // * 0.6 = 0.15 and no shift.
        int height = fragment.blobView.getHeight();
        // A header of height 0 or 1, not yet laid out, is left alone.
        if (height > 1) {
            int maxScroll = height / 4;
            int firstScroll = Math.min(scrollOffset, maxScroll);
            int secondScroll = Math.max(0, scrollOffset - maxScroll);
            secondScroll = Math.min(secondScroll, 2 * maxScroll);
            float progress = 0.25f * (1 - (firstScroll / (float) maxScroll));
            // Any running position animation is cancelled first so two animators do not fight.
            if (fragment.progressAnimator != null) {
                fragment.progressAnimator.cancel();
            }
            // When vertical is true the position animates over 600 ms and the shift over 800 ms;
            // when false both are set at once, which keeps up with per-frame scroll events.
            if (vertical) {
                fragment.progressAnimator = ValueAnimator.ofFloat(fragment.blobView.getPosition(), progress);
                fragment.progressAnimator.addUpdateListener(new PositionUpdateListener(fragment));
                fragment.progressAnimator.setDuration(600);
                fragment.progressAnimator.start();
            } else {
                fragment.blobView.setPosition(progress);
            }
            fragment.blobView.animate().cancel();
            if (vertical) {
                // The shift animation starts only when the target differs from the current
                // translation.
                if (-secondScroll != fragment.blobView.getTranslationY()) {
                    fragment.blobView.animate().translationY(-secondScroll).setDuration(800).start();
                }
            } else {
                fragment.blobView.setTranslationY(-secondScroll);
            }
        }
    }

    public static Fragment getCurrentFragment(BudgetCreatorFragment fragment) {
        // Returns null until both the adapter and the pager exist.
        if (fragment.pagerAdapter != null && fragment.pager != null) {
            return fragment.pagerAdapter.getFragment(fragment.pager.getCurrentItem());
        }
        return null;
    }

    public static Currency getBudgetCreatorSettings(MainActivity mainActivity) {
        // Returns the profile's currency, or PLN when there is no activity or no profile.
        UserProfile profile = null;
        if (mainActivity != null) {
            profile = mainActivity.session.getUserProfile();
        }
        return (profile != null ? new Currency(profile.currency) : Currency.PLN);
    }

    /**
     * Every callback body is empty, so touch and scroll events are ignored.
     */
    public static class NoOpActionBarListener implements PickerCallback {

        @Override
        public void onTouchReleased(ScrollDirection dir) {

        }

        @Override
        public void onTouchDown() {

        }

        @Override
        public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {

        }
    }

    /**
     * The keyboard drives these calls: onPageHidden when it appears and onPageShown when it goes.
     */
    public interface VisibilityAware {
        void onPageShown();
        void onPageHidden();
    }

    /**
     * Supplies a page's info panel content; getScrollPosition shifts the panel up, and isActive
     * sets the icon and panel alpha to 1 or 0.
     */
    public interface PageInfo {
        String getTitle();
        String getDescription();
        int getScrollPosition();
        int getIconRes();
        boolean isButtonVisible();
        boolean isProgressVisible();
        boolean isActive();
    }

    /**
     * Pages report their scroll offset with their page index; only reports from the current page
     * move the header.
     */
    public interface PageScrollListener {
        void onScroll(int offset, int pageIndex);
    }

    /**
     * Called when adding people is switched on, so the header can animate to the sharing page's
     * scroll offset.
     */
    public interface PageSwipeListener {
        void onAddPersonEnabled();
    }

    /**
     * Called with the page that changed, so the other pages can be refreshed.
     */
    public interface FragmentChangeListener {
        void onFragmentChanged(Fragment currentFragment);
    }

    /**
     * Asked to redraw from the shared data when a page is selected or another page changes.
     */
    public interface Refreshable {
        void refresh();
    }

    /**
     * canProceed(true) is asked when confirm is tapped and canProceed(false) when deciding whether
     * the button is enabled; onChanged asks the host to re-evaluate.
     */
    public interface StepValidator {
        boolean canProceed(boolean force);

        void onChanged();
    }
}
