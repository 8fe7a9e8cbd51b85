/*
 * Shows a promotional-code entry field above two tabbed lists, with active codes on tab 0 and
 * expired codes on tab 1, and loads those lists page by page through the activity's request queue.
 * Each list object is handed to the pager adapter, and every later change is made in place (clear,
 * addAll) followed by notifyAdapterChanged. Load and lookup flags keep requests from overlapping,
 * and the static helpers take the fragment as owner to apply results and clear those flags.
 * setupViews must run first, because it creates the counters, lists and views that every other
 * method uses.
 */
package app.screens;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

import api.request.ApiRequests;
import app.model.ActionBarConfig;
import app.model.PromotionalCode;
import app.net.ApiRequest;
import app.ui.PromoCodesPagerAdapter;
import app.ui.PromotionalCodeAdapter;
import app.util.DimensionUtils;
import app.util.LoadMoreListener;
import app.util.AttemptCounter;
import app.util.ColorUtils;
import app.widget.ArcSpinnerDrawable;
import pl.elnezo.tapon.mobile.R;
import pl.elnezo.tapon.mobile.views.actionbar.MyActionBar;

public class PromotionalCodesFragment2 extends BaseLocationFragment {

    /**
     * Starting value for both page counters whenever none is restored from saved state.
     */
    public static final int DEFAULT_PAGE_INDEX = 0;

    public EditText promoCodeInput;
    public TextView errorText;
    public View progressBar;
    public ImageView confirmButton;
    public View errorContainer;
    public View underlineView;
    public ViewPager viewPager;

    public PromoCodesPagerAdapter pagerAdapter;

    /**
     * Set on the first onUserVisible and never cleared in this class; until then inputWatcher only
     * resets the underline and the error and skips any list reloading.
     */
    public boolean isResumed;
    public boolean isActiveSortReversed;
    public boolean isExpiredSortReversed;
    /**
     * Set just before a list request is issued and cleared by the matching static
     * on...LoadFinished helper. Load-more, refresh, page selection and supportsActionBar read
     * these flags so a second request for the same list is not started while one is pending.
     */
    public boolean isActiveListLoading;
    public boolean isExpiredListLoading;

    /**
     * True when a code was handed in through the arguments or restored from saved state. In this
     * mode the confirm button shows the clear icon and clears the input, and reloadIfEmpty
     * resubmits the code instead of loading lists.
     */
    public boolean codesWithoutOwner;
    public AttemptCounter activePageCounter;
    public AttemptCounter expiredPageCounter;

    public int grayColor;
    public int redColor;
    public int aquamarineColor;
    /**
     * True when the restored request code is 1; it lets the next reloadIfEmpty reload even after
     * the active counter has retried, and reloadIfEmpty always clears it.
     */
    public boolean skipNextLoad;
    public ArcSpinnerDrawable progressDrawable;
    /**
     * Guards against a second lookup: set by submitCode and cleared only by onCodeRequestFinished.
     */
    public boolean isCodeRequestRunning;

    /**
     * These are the same list objects the adapter shows, so they must be mutated and never
     * reassigned after setupViews.
     */
    public ArrayList<PromotionalCode> activeCodes;
    public ArrayList<PromotionalCode> expiredCodes;

    /**
     * Undoes the busy state set by submitCode. The icon is chosen by mode, the spinner is stopped,
     * the progress bar is hidden, and the error container visibility is recomputed from the new
     * state.
     */
    public final void resetSubmitState() {
        confirmButton.setImageResource(
                codesWithoutOwner ? R.drawable.ic_clear_white_36dp : R.drawable.ic_done_white_36dp);
        progressDrawable.stop();
        progressBar.setVisibility(View.GONE);
        updateErrorContainer();
    }

    /**
     * Returns false when the input view is not yet bound, so callers treat a missing view as
     * non-empty input and skip reloads.
     */
    public final boolean isInputEmpty() {
        return promoCodeInput != null && TextUtils.isEmpty(promoCodeInput.getText());
    }

    /**
     * Runs both when the screen becomes visible and when it is hidden. Example: after a restore
     * with request code 1, skipNextLoad is true, so an empty input reloads both lists even though
     * the active counter has already retried.
     */
    public final void reloadIfEmpty() {
        if (codesWithoutOwner) {
            submitCode(false);
        } else if (isInputEmpty() && (!activePageCounter.hasRetried() || skipNextLoad)) {
            reloadAll();
        }
        skipNextLoad = false;
    }

    /**
     * Ends the lookup that submitCode started: the flag is cleared first, then the button icon is
     * restored and the input is unlocked.
     */
    public static void onCodeRequestFinished(PromotionalCodesFragment2 owner) {
        owner.isCodeRequestRunning = false;
        owner.resetSubmitState();
        owner.setInputEnabled(true);
    }

    /**
     * Clears the active loading flag so load-more and refresh can issue requests again, then hides
     * the list fragment's progress if the fragment exists.
     */
    public static void onActiveListLoadFinished(PromotionalCodesFragment2 owner) {
        owner.isActiveListLoading = false;
        PromoCodeListFragment fragment = owner.getActiveFragment();
        if (fragment != null) {
            fragment.hideProgress();
        }
    }

    /**
     * The passed fragment must be a PromoCodeListFragment, or the cast throws; a null fragment
     * does nothing.
     */
    public static void refreshPromoList(PromotionalCodesFragment2 owner, OverlayCallbacks fragment) {
        if (fragment != null) {
            ((PromoCodeListFragment) fragment).onHide();
        }
    }

    /**
     * An empty page marks the counter exhausted, which stops load-more and page selection from
     * requesting again; a non-empty page increments attempts, so the next request carries a higher
     * attempts value. Example: the first response parses to zero items with nothing loaded before,
     * so exhausted becomes true, markDataLoaded runs, the list is still empty so onShow runs, and
     * the adapter is notified.
     */
    public static void onActiveCodesLoaded(PromotionalCodesFragment2 owner, JSONArray codesJson) {
        ArrayList<PromotionalCode> prevActive = owner.activeCodes;
        ArrayList<PromotionalCode> receivedCodes = owner.parseCodes(codesJson);
        if (receivedCodes.isEmpty()) {
            owner.activePageCounter.exhausted = true;
            PromoCodeListFragment fragment = owner.getActiveFragment();
            if (fragment != null) {
                fragment.markDataLoaded();
            }
        } else {
            owner.activePageCounter.incrementAttempts();
        }
        // Appends to the adapter's own list, so already shown items stay in place and the new page
        // follows them.
        prevActive.addAll(receivedCodes);
        if (prevActive.isEmpty()) {
            PromoCodeListFragment fragment = owner.getActiveFragment();
            if (fragment != null) {
                fragment.onShow();
            }
        }
        PromoCodeListFragment fragment = owner.getActiveFragment();
        if (fragment != null) {
            fragment.notifyAdapterChanged();
        }
    }

    /**
     * Same as the active variant, for the expired tab.
     */
    public static void onExpiredListLoadFinished(PromotionalCodesFragment2 owner) {
        owner.isExpiredListLoading = false;
        PromoCodeListFragment fragment = owner.getExpiredFragment();
        if (fragment != null) {
            fragment.hideProgress();
        }
    }

    /**
     * Mirrors onActiveCodesLoaded for the expired list and its counter, with the same exhausted,
     * attempts and onShow rules.
     */
    public static void onExpiredCodesLoaded(PromotionalCodesFragment2 owner, JSONArray codesJson) {
        ArrayList<PromotionalCode> prevExpired = owner.expiredCodes;
        ArrayList<PromotionalCode> receivedCodes = owner.parseCodes(codesJson);
        if (receivedCodes.isEmpty()) {
            owner.expiredPageCounter.exhausted = true;
            PromoCodeListFragment fragment = owner.getExpiredFragment();
            if (fragment != null) {
                fragment.markDataLoaded();
            }
        } else {
            owner.expiredPageCounter.incrementAttempts();
        }
        prevExpired.addAll(receivedCodes);
        if (prevExpired.isEmpty()) {
            PromoCodeListFragment fragment = owner.getExpiredFragment();
            if (fragment != null) {
                fragment.onShow();
            }
        }
        PromoCodeListFragment fragment = owner.getExpiredFragment();
        if (fragment != null) {
            fragment.notifyAdapterChanged();
        }
    }

    /**
     * Leaves scanned-code mode: the button goes back to the done icon, the active list fragment
     * gets useSimpleEmptyInfo false and the expired one gets true.
     */
    public static void switchToInputMode(PromotionalCodesFragment2 owner) {
        owner.codesWithoutOwner = false;
        owner.confirmButton.setImageResource(R.drawable.ic_done_white_36dp);
        PromoCodeListFragment activeFrag = owner.getActiveFragment();
        if (activeFrag != null) {
            activeFrag.useSimpleEmptyInfo = false;
        }
        PromoCodeListFragment expiredFrag = owner.getExpiredFragment();
        if (expiredFrag != null) {
            expiredFrag.useSimpleEmptyInfo = true;
        }
    }

    /**
     * Tab 0 holds the active list. Null is returned when the adapter is missing or getFragment
     * throws, which includes a failed cast, so every caller null-checks the result.
     */
    public final PromoCodeListFragment getActiveFragment() {
        if (pagerAdapter != null) {
            try {
                return (PromoCodeListFragment) pagerAdapter.getFragment(0);
            } catch (Exception ignored) {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Tab 1 holds the expired list, with the same null rules as getActiveFragment.
     */
    public final PromoCodeListFragment getExpiredFragment() {
        if (pagerAdapter != null) {
            try {
                return (PromoCodeListFragment) pagerAdapter.getFragment(1);
            } catch (Exception ignored) {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Builds the action bar settings (back button, title, search, menu, logo, messages button,
     * default text style and colours) and stores the result in layoutFlags before any view exists.
     */
    public PromotionalCodesFragment2() {
        ActionBarConfig.Builder builder = new ActionBarConfig.Builder();
        builder.showBackButton = true;
        builder.showTitle = true;
        builder.showSearch = true;
        builder.showMenu = true;
        builder.showLogo = true;
        builder.setDefaultTextStyle();
        builder.setDefaultColors();
        ActionBarConfig.Style options = builder.style;
        options.type = MyActionBar.LeftButtonAction.BACK;
        options.titleResId = R.string.window_promotional_codes_title;
        options.showMessagesButton = true;

        layoutFlags = builder.build();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.window_promotional_codes;
    }

    /**
     * Returns false only when no lookup or list load is running, neither counter has retried, and
     * the screen is in input mode.
     */
    @Override
    public boolean supportsActionBar() {
        return isCodeRequestRunning || activePageCounter.hasRetried() || expiredPageCounter.hasRetried() ||
                isActiveListLoading || isExpiredListLoading || codesWithoutOwner;
    }

    /**
     * Scrolls the list on the current tab back to the top; any tab index other than 0 or 1 leaves
     * both lists as they are.
     */
    @Override
    public void onViewPrepared(View fragmentMainView) {
        if (viewPager != null) {
            PromoCodeListFragment fragment = null;
            int index = viewPager.getCurrentItem();
            if (index == 0)
                fragment = getActiveFragment();
            else if (index == 1)
                fragment = getExpiredFragment();

            if (fragment != null) {
                ListView listView = fragment.listView;
                if (listView != null) {
                    listView.smoothScrollToPosition(0);
                }
            }
        }
    }

    @Override
    public void bindViews(View view, Bundle savedInstanceState) {
    }

    @Override
    public void setupViews(View view, Bundle savedInstanceState) {
        // Views, colours, the spinner and the adapter are created before the state is restored,
        // because the restore step writes into pagerAdapter.savedStates.
        viewPager = view.findViewById(R.id.pager);
        promoCodeInput = view.findViewById(R.id.promotionalCodesInputView);
        confirmButton = (ImageView) view.findViewById(R.id.promotionalCodesConfirmButton);
        TabLayout tabLayout = view.findViewById(R.id.promotionalCodesTabLayout);
        errorText = view.findViewById(R.id.errorInfoView);
        progressBar = view.findViewById(R.id.smallProgressBar);
        errorContainer = view.findViewById(R.id.promotionalCodesErrorInfoContainer);
        underlineView = view.findViewById(R.id.editTextUnderlineView);

        grayColor = ColorUtils.getColor(getMainActivity(), R.color.gray_200);
        redColor = ColorUtils.getColor(getMainActivity(), R.color.red);
        aquamarineColor = ColorUtils.getColor(getMainActivity(), R.color.medium_aquamarine);

        getArguments();

        // The spinner must exist before the resetSubmitState call at the end of this method, which
        // stops it.
        progressDrawable = new ArcSpinnerDrawable(ColorUtils.getColor(getMainActivity(), R.color.white), DimensionUtils.dpToPx(2));
        pagerAdapter = new PromoCodesPagerAdapter(getChildFragmentManager(), getMainActivity());

        // A code handed in (a scanned one) is looked up as a restored typed code is, once the
        // window shows.
        String prevCode = getArguments() != null ? getArguments().getString("code") : null;
        if (prevCode != null) {
            // A handed-in code puts the screen into scanned-code mode; its lookup starts from
            // reloadIfEmpty once the screen is shown.
            codesWithoutOwner = true;
        }
        // Saved state overrides both the argument code and the mode, so after a recreation the
        // text the user last had is used, not the original argument.
        if (savedInstanceState != null) {
            // The class loader is set so the Parcelable counters and the serialized code lists can
            // be unmarshalled.
            savedInstanceState.setClassLoader(PromotionalCodesFragment2.class.getClassLoader());
            codesWithoutOwner = savedInstanceState.getBoolean("codesWithoutOwner");
            prevCode = savedInstanceState.getString("code");
            @SuppressWarnings("unchecked")
            HashMap<String, Bundle> map = (HashMap<String, Bundle>) savedInstanceState.getSerializable("adapter");
            if (map != null) {
                pagerAdapter.savedStates = map;
            }
            activePageCounter = savedInstanceState.getParcelable("activePageCounter");
            expiredPageCounter = savedInstanceState.getParcelable("expiredPageCounter");
            activeCodes = (ArrayList<PromotionalCode>) savedInstanceState.getSerializable("LARGE_DATA_activeArray");
            expiredCodes = (ArrayList<PromotionalCode>) savedInstanceState.getSerializable("LARGE_DATA_expiredArray");
        }

        // Anything missing from saved state falls back to a fresh counter or an empty list, so
        // later code can assume these are never null.
        if (activePageCounter == null) {
            activePageCounter = new AttemptCounter(DEFAULT_PAGE_INDEX);
        }
        if (expiredPageCounter == null) {
            expiredPageCounter = new AttemptCounter(DEFAULT_PAGE_INDEX);
        }
        if (activeCodes == null) {
            activeCodes = new ArrayList<>();
        }
        if (expiredCodes == null) {
            expiredCodes = new ArrayList<>();
        }

        // The adapter receives the lists by reference; the clear and addAll calls elsewhere appear
        // in the tabs once notifyAdapterChanged runs.
        pagerAdapter.leftItems = activeCodes;
        pagerAdapter.rightItems = expiredCodes;
        pagerAdapter.leftRefreshListener = activeLoadMoreListener;
        pagerAdapter.rightRefreshListener = expiredLoadMoreListener;
        pagerAdapter.leftRefreshLayout = activeRefreshListener;
        pagerAdapter.rightRefreshLayout = expiredRefreshListener;
        pagerAdapter.scrollListener = pagerListener;
        pagerAdapter.rightScrollListener = pagerAdapter.leftScrollListener = listScrollListener;
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                // Only a list page with empty input reacts. A list that already has items or is
                // loading is left alone; one that is not exhausted is cleared and reloaded; an
                // exhausted one only gets onShow. Example: opening the expired tab after an empty
                // expired page was received calls onShow and sends no request.
                if (isInputEmpty()) {
                    if (pagerAdapter.fragments.get(i) instanceof PromoCodeListFragment) {
                        if (i == 0) {
                            if (!activeCodes.isEmpty() || isActiveListLoading) {
                                return;
                            }
                            if (!activePageCounter.exhausted) {
                                clearActiveCodes();
                                loadActiveCodes(false);
                            } else {
                                PromoCodeListFragment fragment = getActiveFragment();
                                if (fragment != null) {
                                    fragment.onShow();
                                }
                            }
                        } else if (i == 1) {
                            if (!expiredCodes.isEmpty() || isExpiredListLoading) {
                                return;
                            }
                            if (!expiredPageCounter.exhausted) {
                                clearExpiredCodes();
                                loadExpiredCodes(false);
                            } else {
                                PromoCodeListFragment fragment = getExpiredFragment();
                                if (fragment != null) {
                                    fragment.onShow();
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        // Must be set after the adapter and listeners are in place and before reloadIfEmpty runs
        // in onUserVisible.
        skipNextLoad = getRestoredRequestCode() == 1;

        if (savedInstanceState != null) {
            savedInstanceState.setClassLoader(PromotionalCodesFragment2.class.getClassLoader());
            int index = savedInstanceState.getInt("pagerIndex");
            // getInt returns 0 when the key is absent, so a missing index selects the first tab.
            if (index >= 0) {
                viewPager.setCurrentItem(index);
            }
        }

        // The watcher is detached while the restored code is written, so setText does not leave
        // scanned mode or clear the lists, and is reattached right after.
        promoCodeInput.removeTextChangedListener(inputWatcher);
        promoCodeInput.setText(prevCode);
        promoCodeInput.addTextChangedListener(inputWatcher);
        promoCodeInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Enter or IME Done submits the typed code unless a lookup is running or the
                // screen is in scanned mode; returning false leaves the event unconsumed.
                if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || actionId == EditorInfo.IME_ACTION_DONE) {
                    if (!isCodeRequestRunning && !codesWithoutOwner) {
                        submitCode(true);
                    }
                }
                return false;
            }
        });

        promoCodeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                PromotionalCodesFragment2.this.underlineView.setBackgroundColor(hasFocus ? aquamarineColor : grayColor);
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!PromotionalCodesFragment2.this.isCodeRequestRunning) {
                    // In scanned mode the button acts as clear. setText(null) then fires
                    // inputWatcher with empty text, and once the screen has been resumed that
                    // reloads both lists.
                    if (PromotionalCodesFragment2.this.codesWithoutOwner) {
                        switchToInputMode(PromotionalCodesFragment2.this);
                        PromotionalCodesFragment2.this.promoCodeInput.setText(null);
                    } else {
                        submitCode(true);
                    }
                }
            }
        });

        tabLayout.setupWithViewPager(viewPager);

        confirmButton.setImageResource(codesWithoutOwner ? R.drawable.ic_clear_white_36dp : R.drawable.ic_done_white_36dp);

        // Resets the button, the spinner, the error and the enabled state, so the screen starts
        // idle whatever state was restored.
        resetSubmitState();
        showError(null);
        setInputEnabled(true);
    }

    /**
     * Empty input only turns the underline red. Otherwise the keyboard is hidden and the input and
     * button are locked. The spinner then replaces the button icon until onCodeRequestFinished.
     * clicked is passed on to the callback unchanged.
     */
    public final void submitCode(boolean clicked) {
        String code = promoCodeInput.getText().toString();
        boolean inputEmpty = TextUtils.isEmpty(code);
        if (inputEmpty) {
            updateUnderline(true);
        }
        if (inputEmpty) {
            return;
        }
        DimensionUtils.hideKeyboard(getMainActivity(), promoCodeInput);
        promoCodeInput.clearFocus();
        isCodeRequestRunning = true;
        confirmButton.setImageDrawable(progressDrawable);
        progressDrawable.start();
        // The spinner sits inside the button, so the separate progress bar stays hidden and the
        // error container is recomputed before the old error is cleared.
        progressBar.setVisibility(View.GONE);
        updateErrorContainer();
        showError(null);
        setInputEnabled(false);

        HashMap<String, String> params = new HashMap<>();
        params.put("value", String.valueOf(code));
        // getLong returns 0 for an absent key, so a missing companyId and a zero one both leave
        // the parameter out.
        if (getArguments() != null && getArguments().getLong("companyId") != 0) {
            params.put("companyId", String.valueOf(getArguments().getLong("companyId")));
        }
        getMainActivity().requestQueue.executeAsync(
                new ApiRequest("Account/Promotional/Code/getInformation", params, null, null),
                new PromoCodeLookupCallback(PromotionalCodesFragment2.this, this, clicked)
        );
    }

    /**
     * Called when the active list asks for more. It loads only when no load or lookup is in
     * flight, the counter is not exhausted and the fragment is still attached to an activity.
     */
    public LoadMoreListener activeLoadMoreListener = new LoadMoreListener() {
        @Override
        public void call() {
            if (!isActiveListLoading && !activePageCounter.exhausted && !isCodeRequestRunning && getMainActivity() != null) {
                loadActiveCodes(false);
            }
        }
    };

    /**
     * Forced reloads skip the fragment's showProgress call, and every load hides the empty info
     * before the request. The request passes true for active codes, then the counter's limit and
     * attempts, then sort mode 4 when reversed and 5 otherwise.
     */
    public final void loadActiveCodes(boolean isForceReload) {
        if (!isForceReload) {
            PromoCodeListFragment fragment = getActiveFragment();
            if (fragment != null) {
                fragment.showProgress();
            }
        }
        PromoCodeListFragment fragment = getActiveFragment();
        if (fragment != null) {
            fragment.hideEmptyInfo();
        }
        isActiveListLoading = true;
        final int sortMode = this.isActiveSortReversed ? 4 : 5;
        getMainActivity().requestQueue.executeAsync(
                ApiRequests.getPromotionalCodes(0L, true, activePageCounter.limit, activePageCounter.attempts, sortMode),
                new ProfitRequestCallback(this, this)
        );
    }

    /**
     * Same as loadActiveCodes, with false for the expired list and its own counter, flag and
     * callback.
     */
    public final void loadExpiredCodes(boolean isForceReload) {
        if (!isForceReload) {
            PromoCodeListFragment fragment = getExpiredFragment();
            if (fragment != null) {
                fragment.showProgress();
            }
        }
        PromoCodeListFragment fragment = getExpiredFragment();
        if (fragment != null) {
            fragment.hideEmptyInfo();
        }
        isExpiredListLoading = true;
        final int sortMode = this.isExpiredSortReversed ? 4 : 5;
        getMainActivity().requestQueue.executeAsync(
                ApiRequests.getPromotionalCodes(0L, false, expiredPageCounter.limit, expiredPageCounter.attempts, sortMode),
                new PromotionRequestCallback(this, this)
        );
    }

    /**
     * Same gate as activeLoadMoreListener, applied to the expired list.
     */
    public LoadMoreListener expiredLoadMoreListener = new LoadMoreListener() {
        @Override
        public void call() {
            if (!isExpiredListLoading && !expiredPageCounter.exhausted && !isCodeRequestRunning && getMainActivity() != null) {
                loadExpiredCodes(false);
            }
        }
    };

    public TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Every change first resets the underline and clears the error; the list handling
            // below waits until the screen has been visible once.
            updateUnderline(false);
            showError(null);
            if (!isResumed) return;
            // Typing anything leaves scanned-code mode, so the button becomes a submit button
            // again.
            if (codesWithoutOwner) {
                switchToInputMode(PromotionalCodesFragment2.this);
            }
            // Empty text reloads both lists from the start. Non-empty text clears only the lists
            // that still hold items, which also resets their counters.
            if (TextUtils.isEmpty(s)) {
                reloadAll();
            } else {
                if (!activeCodes.isEmpty()) {
                    clearActiveCodes();
                }
                if (!expiredCodes.isEmpty()) {
                    clearExpiredCodes();
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Resets the sort flag and the counter, then empties the adapter's list in place. It must run
     * before a fresh load, because the load reads the counter's limit and attempts.
     */
    public final void clearActiveCodes() {
        isActiveSortReversed = false;
        activePageCounter.reset();
        activeCodes.clear();
        PromoCodeListFragment fragment = getActiveFragment();
        if (fragment != null) {
            fragment.notifyAdapterChanged();
        }
    }

    /**
     * Expired-list counterpart of clearActiveCodes.
     */
    public final void clearExpiredCodes() {
        isExpiredSortReversed = false;
        expiredPageCounter.reset();
        expiredCodes.clear();
        PromoCodeListFragment fragment = getExpiredFragment();
        if (fragment != null) {
            fragment.notifyAdapterChanged();
        }
    }

    /**
     * Passed to the adapter in setupViews; tapping a code opens its details.
     */
    public PromotionalCodeAdapter.ActionListener pagerListener = new ListListener(this) {
        @Override
        public void onItemClick(PromotionalCode item) {
            openCodeDetail(item);
        }
    };

    public AbsListView.OnScrollListener listScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // A touch-driven scroll removes focus from the code input and hides the keyboard.
            if (scrollState == SCROLL_STATE_TOUCH_SCROLL && promoCodeInput != null && promoCodeInput.hasFocus()) {
                promoCodeInput.clearFocus();
                DimensionUtils.hideKeyboard(getMainActivity(), promoCodeInput);
            }
        }
    };

    public SwipeRefreshLayout.OnRefreshListener activeRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // A refresh reloads both lists, not just the pulled one, but only when nothing is
            // loading, no lookup runs, the screen is in input mode and the input is empty;
            // otherwise the pulled list's fragment gets onHide.
            if (!isActiveListLoading && !isExpiredListLoading && !isCodeRequestRunning && !codesWithoutOwner && isInputEmpty()) {
                clearActiveCodes();
                loadActiveCodes(true);
                clearExpiredCodes();
                loadExpiredCodes(true);
            } else {
                PromoCodeListFragment fragment = PromotionalCodesFragment2.this.getActiveFragment();
                if (fragment != null) {
                    fragment.onHide();
                }
            }
        }
    };

    public SwipeRefreshLayout.OnRefreshListener expiredRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Same rule as activeRefreshListener, starting with the expired list.
            if (!isExpiredListLoading && !isActiveListLoading && !isCodeRequestRunning && !codesWithoutOwner && isInputEmpty()) {
                clearExpiredCodes();
                loadExpiredCodes(true);
                clearActiveCodes();
                loadActiveCodes(true);
            } else {
                PromoCodeListFragment fragment = PromotionalCodesFragment2.this.getExpiredFragment();
                if (fragment != null) {
                    fragment.onHide();
                }
            }
        }
    };

    /**
     * Each list is cleared before it is loaded, so its request starts from the reset counter.
     */
    public final void reloadAll() {
        clearActiveCodes();
        loadActiveCodes(false);
        clearExpiredCodes();
        loadExpiredCodes(false);
    }

    public final void setInputEnabled(boolean enabled) {
        promoCodeInput.setEnabled(enabled);
        confirmButton.setEnabled(enabled);
    }

    /**
     * A null array gives an empty list, and items whose parsing throws are skipped. Example: three
     * items with one bad one yield two codes, and that counts as a non-empty page for the
     * counters.
     */
    public final ArrayList<PromotionalCode> parseCodes(JSONArray itemsJson) {
        ArrayList<PromotionalCode> items = new ArrayList<>();
        if (itemsJson != null) {
            for (int i = 0; i < itemsJson.length(); i++) {
                try {
                    PromotionalCode code = new PromotionalCode(itemsJson.getJSONObject(i));
                    items.add(code);
                } catch (Exception ignored) {
                }
            }
        }
        return items;
    }

    /**
     * Null or empty text hides the message as INVISIBLE, so it keeps its space, and then the
     * container visibility is recomputed.
     */
    public final void showError(String error) {
        errorText.setText(error);
        errorText.setVisibility(TextUtils.isEmpty(error) ? View.INVISIBLE : View.VISIBLE);
        updateErrorContainer();
    }

    /**
     * An error turns the underline red; otherwise it is aquamarine when the input has focus and
     * gray when it does not.
     */
    public final void updateUnderline(boolean error) {
        (error ? underlineView : underlineView).setBackgroundColor(
                error ? redColor : promoCodeInput.hasFocus() ? aquamarineColor : grayColor);
    }

    /**
     * The details screen receives the code as a JSON string under "jsonCode".
     */
    public final void openCodeDetail(PromotionalCode code) {
        PromoCodeDetailsFragment fragment = new PromoCodeDetailsFragment();
        Bundle args = new Bundle();
        args.putString("jsonCode", code.toJson().toString());
        fragment.setArguments(args);
        getMainActivity().showWindow(fragment, true);
    }

    /**
     * The container stays visible while either the error text or the progress bar is visible, and
     * is GONE otherwise.
     */
    public final void updateErrorContainer() {
        errorContainer.setVisibility(errorText.getVisibility() == View.VISIBLE || progressBar.getVisibility() == View.VISIBLE ?
                View.VISIBLE : View.GONE);
    }

    @Override
    public void releaseViews() {
        if (getMainActivity() != null && promoCodeInput != null) {
            DimensionUtils.hideKeyboard(getMainActivity(), promoCodeInput);
        }
    }

    /**
     * Marks the screen as resumed before reloadIfEmpty, so text changes from then on also drive
     * list reloads.
     */
    @Override
    public void onUserVisible() {
        isResumed = true;

        reloadIfEmpty();
    }

    @Override
    public void onUserHidden() {
        reloadIfEmpty();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The tab index, counters, lists, input text and mode are saved under the same keys
        // setupViews reads back.
        outState.putInt("pagerIndex", viewPager.getCurrentItem());
        if (pagerAdapter != null) {
            // Each of the two tab fragments writes its state into the adapter's bundle for that
            // tab, keyed "0" or "1", reusing any existing bundle, before the whole map is
            // serialized.
            for (int i = 0; i < 2; i++) {
                Fragment fragment = pagerAdapter.getFragment(i);
                if (fragment != null) {
                    Bundle bundle = pagerAdapter.savedStates.get(String.valueOf(i));
                    if (bundle == null) {
                        bundle = new Bundle();
                    }
                    fragment.onSaveInstanceState(bundle);
                    pagerAdapter.savedStates.put(String.valueOf(i), bundle);
                }
            }
        }
        outState.putSerializable("adapter", pagerAdapter != null ? pagerAdapter.savedStates : null);
        outState.putParcelable("activePageCounter", activePageCounter);
        outState.putParcelable("expiredPageCounter", expiredPageCounter);
        outState.putSerializable("LARGE_DATA_activeArray", activeCodes);
        outState.putSerializable("LARGE_DATA_expiredArray", expiredCodes);
        outState.putString("code", promoCodeInput != null ? promoCodeInput.getText().toString() : null);
        outState.putBoolean("codesWithoutOwner", codesWithoutOwner);
        super.onSaveInstanceState(outState);
    }

    /**
     * Holds the owning screen for subclasses; each subclass decides what tapping a code does.
     */
    public abstract static class ListListener implements PromotionalCodeAdapter.ActionListener {
        public final PromotionalCodesFragment2 window;

        public ListListener(PromotionalCodesFragment2 window) {
            this.window = window;
        }

        public abstract void onItemClick(PromotionalCode item);
    }
}
