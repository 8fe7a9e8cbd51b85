/*
 * Shows the user's marketing-consent settings in three parts: a header with the account-wide
 * marketing offers checkbox, a list of companies with per-channel checkboxes, and a footer with
 * four channel checkboxes for the system item. When the window becomes visible or hidden, or on
 * pull-to-refresh, it clears the list and fetches account information. It then requests
 * Account/Filters/getAll, and showFilters splits that payload into the company list and the system
 * item. Every toggle sends an enable or disable request and sets the shared loading flag with
 * controls locked, and further clicks are ignored until a callback clears the flag.
 * ignoreCheckChange lets code set the consent checkbox without sending a request.
 */
package app.screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

import app.json.RetryableError;
import app.model.ActionBarConfig;
import app.model.CompanyChannels;
import app.model.UserProfile;
import app.net.ApiRequest;
import app.net.ApiResult;
import app.net.Settings;
import app.net.OwnedResponseHandler;
import app.ui.FilterListAdapter;
import app.util.ClickableLinkSpan;
import app.util.ColorUtils;
import app.widget.ConfettiDrawable;
import pl.elnezo.tapon.mobile.R;
import pl.elnezo.tapon.mobile.views.actionbar.MyActionBar;

public class FiltersWindow extends BaseLocationFragment {

    /**
     * Offers header states. filterState stays NONE until updateToggles first picks a state from
     * the profile. After that, only the link's taps and revealOffersHeader change it, so the
     * choice survives reloads.
     */
    private static final int FILTER_STATE_NONE = 0;
    private static final int FILTER_STATE_EXPANDED = 2;
    private static final int FILTER_STATE_COLLAPSED = 1;

    public SwipeRefreshLayout refreshLayout;
    public View progressBar;
    public TextView offersLinkView;
    public CheckBox offersCheckBox;
    public TextView offersTextView;
    public View offersContainer;
    public ListView listView;
    public CheckBox smsCheckBox;
    public CheckBox emailCheckBox;
    public CheckBox mintCheckBox;
    public CheckBox pushCheckBox;
    public View emptyListView;
    public View systemContainer;
    /**
     * Company rows shown by the adapter; the system item, which has a negative company id, is kept
     * apart in specialItem.
     */
    public ArrayList<CompanyChannels> items;
    public FilterListAdapter adapter;
    public CompanyChannels specialItem;
    /**
     * True while a request started here is pending; row clicks and pull-to-refresh are refused
     * while it is set.
     */
    public boolean loading;
    public int redColor;
    public int cyanColor;
    /**
     * When true, the next offersCheckBox change sends no request; the change listener resets it to
     * false after every change.
     */
    public boolean ignoreCheckChange;
    public int grayColor;
    public int filterState;

    { // initializer
        // Action bar with back button, search, menu, logo, title and messages button, built into
        // layoutFlags.
        final ActionBarConfig.Builder builder = new ActionBarConfig.Builder();
        builder.showBackButton = true;
        builder.showSearch = true;
        builder.showMenu = true;
        builder.showLogo = true;
        builder.showTitle = true;
        builder.setDefaultTextStyle();
        builder.setDefaultColors();
        final ActionBarConfig.Style options = builder.style;
        options.type = MyActionBar.LeftButtonAction.BACK;
        options.titleResId = R.string.window_filters_title;
        options.showMessagesButton = true;
        layoutFlags = builder.build();
    }

    public ItemClickCallback filterListener = new ItemClickCallback() {
        @Override
        public void onChannelClicked(View checkBox, CompanyChannels.Channel channel) {
            // Ignored while another request is pending, so a second toggle cannot overlap the
            // first.
            if (getMainActivity() != null && !loading) {
                // enabled channels other than mint (3) and push (4) require marketing offers consent
                if (!offersCheckBox.isChecked() && channel.isEnabled && channel.getServiceType() != 4 && channel.getServiceType() != 3) {
                    // The click is undone and the consent header is shown instead of sending a
                    // request. For example, enabling email (2) with consent unchecked ends here,
                    // while push (4) goes through.
                    if (checkBox instanceof CompoundButton)
                        ((CompoundButton) checkBox).setChecked(false);
                    revealOffersHeader(FiltersWindow.this);
                    return;
                }
                // The box stays disabled until CheckboxCallback handles the response; a
                // WeakReference holds it so the pending request does not keep the view alive.
                checkBox.setEnabled(false);
                final WeakReference<View> reference = new WeakReference<>(checkBox);
                final HashMap<String, String> params = new HashMap<>();
                params.put("id", String.valueOf(channel.id));
                // The endpoint follows channel.isEnabled as handed over by the adapter: true calls
                // Account/Filter/enable and false calls Account/Filter/disable.
                if (channel.isEnabled) {
                    getMainActivity().requestQueue.executeAsync(new ApiRequest("Account/Filter/enable", params, null, null), new CheckboxCallback(FiltersWindow.this, FiltersWindow.this, reference, channel));
                } else {
                    getMainActivity().requestQueue.executeAsync(new ApiRequest("Account/Filter/disable", params, null, null), new CheckboxCallback(FiltersWindow.this, FiltersWindow.this, reference, channel));
                }
            }
        }

        @Override
        public void onCompanyClicked(CompanyChannels item) {
            if (getMainActivity() != null && !loading) {
                // Turning a company on needs consent. With the checkbox unchecked and no channel
                // enabled, only the header is revealed; a company with an enabled channel can
                // still be turned off.
                if (!offersCheckBox.isChecked() && !item.hasEnabledChannel()) {
                    revealOffersHeader(FiltersWindow.this);
                    return;
                }
                // The whole window locks during a company-wide change, shown by the refresh
                // spinner instead of the progress bar.
                refreshLayout.setRefreshing(true);
                loading = true;
                setControlsEnabled(false);
                final HashMap<String, String> params = new HashMap<>();
                params.put("id", String.valueOf(item.companyId));
                // Toggles the company as a whole: with no channel enabled, all its marketing
                // offers are enabled; otherwise all are disabled. The callback gets true or false
                // to match.
                if (!item.hasEnabledChannel()) {
                    getMainActivity().requestQueue.executeAsync(new ApiRequest("Company/enableMarketingOffers", params, null, null), new BulkUpdateRequestCallback(FiltersWindow.this, FiltersWindow.this, item, true));
                } else {
                    getMainActivity().requestQueue.executeAsync(new ApiRequest("Company/disableMarketingOffers", params, null, null), new BulkUpdateRequestCallback(FiltersWindow.this, FiltersWindow.this, item, false));
                }
            }
        }
    };

    /**
     * Draws attention to the consent header when an action needs it. The link turns red only if
     * the header was hidden, and the explanatory text always turns red. The list then scrolls to
     * the top, where the header sits. The red colours stay until the checkbox next changes.
     */
    public static void revealOffersHeader(FiltersWindow window) {
        if (window.offersContainer.getVisibility() != View.VISIBLE) {
            window.offersLinkView.setTextColor(window.redColor);
        }
        window.offersContainer.setVisibility(View.VISIBLE);
        window.filterState = FILTER_STATE_EXPANDED;

        window.offersTextView.setTextColor(window.redColor);
        window.listView.smoothScrollToPosition(0);
    }

    public SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // A pull during loading is refused and its spinner stopped at once; otherwise the list
            // reloads without the full-screen progress bar.
            if (!loading) {
                reloadFilters(true);
            } else {
                refreshLayout.setRefreshing(false);
            }
        }
    };

    @Override
    public void bindViews(View fragmentView, Bundle savedInstanceState) {

    }

    @Override
    public void setupViews(View fragmentView, Bundle savedInstanceState) {
        listView = (ListView) fragmentView.findViewById(R.id.filtersListView);
        refreshLayout = (SwipeRefreshLayout) fragmentView.findViewById(R.id.filtersSwipeRefreshLayout);
        progressBar = fragmentView.findViewById(R.id.windowProgressBar);

        // The header and footers are inflated against listView for its layout params but not
        // attached. They are all added before setAdapter, which older ListView versions require.
        final View headerView = LayoutInflater.from(getMainActivity()).inflate(R.layout.header_filters, listView, false);
        offersLinkView = (TextView) headerView.findViewById(R.id.filtersOffersLinkView);
        offersCheckBox = (CheckBox) headerView.findViewById(R.id.filtersOffersCheckBox);
        offersTextView = (TextView) headerView.findViewById(R.id.filtersOffersTextView);
        offersContainer = headerView.findViewById(R.id.filtersOffersContainer);

        final View emptyFooterView = LayoutInflater.from(getMainActivity()).inflate(R.layout.footer_filters_empty_list, listView, false);
        emptyListView = emptyFooterView.findViewById(R.id.filtersEmptyListInfoView);
        final View showAllProgramsButton = emptyFooterView.findViewById(R.id.filtersShowAllProgramsButton);

        final View systemFooterView = LayoutInflater.from(getMainActivity()).inflate(R.layout.footer_filters_system_item, listView, false);
        smsCheckBox = (CheckBox) systemFooterView.findViewById(R.id.filtersSystemSmsCheckBoxView);
        emailCheckBox = (CheckBox) systemFooterView.findViewById(R.id.filtersSystemEmailCheckBoxView);
        mintCheckBox = (CheckBox) systemFooterView.findViewById(R.id.filtersSystemMintCheckBoxView);
        pushCheckBox = (CheckBox) systemFooterView.findViewById(R.id.filtersSystemPushCheckBoxView);

        systemContainer = systemFooterView.findViewById(R.id.filtersSystemContainer);
        final View systemItemView = systemFooterView.findViewById(R.id.filtersSystemItemView);

        // Red marks the warning state of the consent header; cyan and gray are its normal link and
        // text colours.
        redColor = ColorUtils.getColor(getMainActivity(), R.color.red);
        cyanColor = ColorUtils.getColor(getMainActivity(), R.color.dull_cyan);
        grayColor = ColorUtils.getColor(getMainActivity(), R.color.gray_600);
        items = new ArrayList<>();
        adapter = new FilterListAdapter(getMainActivity(), items);
        adapter.listener = filterListener;
        // List order: consent header, company rows, the empty-list footer, then the system item
        // footer.
        listView.addHeaderView(headerView);
        listView.addFooterView(emptyFooterView);
        listView.addFooterView(systemFooterView);
        listView.setAdapter(adapter);

        ViewCompat.setBackground(listView, new ConfettiDrawable(20, 252780165L, 0.2f));

        refreshLayout.setOnRefreshListener(refreshListener);
        refreshLayout.setColorSchemeResources(R.color.dull_cyan, R.color.tree_poppy);

        showAllProgramsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getMainActivity().showWindow(new CompaniesWindow(), true);
            }
        });
        // The system row acts like a company row, so tapping it toggles every channel of
        // specialItem. Nothing happens until filters have loaded one.
        systemItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (specialItem != null) {
                    filterListener.onCompanyClicked(specialItem);
                }
            }
        });
        // Tapping the link collapses or expands the explanation and records the choice, so later
        // updateToggles calls keep it.
        offersLinkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (offersContainer.getVisibility() == View.VISIBLE) {
                    offersContainer.setVisibility(View.GONE);
                    filterState = FILTER_STATE_COLLAPSED;
                } else {
                    offersContainer.setVisibility(View.VISIBLE);
                    filterState = FILTER_STATE_EXPANDED;
                }
            }
        });
        // Tapping the text flips the checkbox, which runs the change listener below and sends the
        // request.
        offersTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final boolean checked = offersCheckBox.isChecked();
                offersCheckBox.setChecked(!checked);
            }
        });
        final String linkWord = getString(R.string.window_filters_policy_word);
        final String anotherText = getString(R.string.window_filters_marketing_offers);
        offersTextView.setText(anotherText);

        ClickableLinkSpan.setClickableText(offersTextView, linkWord, cyanColor, false, new ClickableLinkSpan.SpanClickAction() {
            @Override
            public void onSpanClicked() {
                // Opening the rules page must not change consent, so the next checkbox change is
                // muted; RulesFragment receives startPageIndex 1.
                ignoreCheckChange = true;
                final RulesFragment fragment = new RulesFragment();
                final Bundle bundle = new Bundle();
                bundle.putInt("startPageIndex", 1);
                fragment.setArguments(bundle);
                getMainActivity().showWindow(fragment, true);
            }
        });
        // Starts cleared so the first user change sends a request.
        ignoreCheckChange = false;
        offersCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Any change clears the red warning colours set by revealOffersHeader.
                offersLinkView.setTextColor(cyanColor);
                offersTextView.setTextColor(grayColor);
                if (!ignoreCheckChange) {
                    loading = true;
                    setControlsEnabled(false);
                    if (isChecked) {
                        getMainActivity().requestQueue.executeAsync(new ApiRequest("Account/enableMarketingOffers", new HashMap<String, String>(), null, null), new MarketingOffersCallback(FiltersWindow.this, FiltersWindow.this));
                    } else {
                        getMainActivity().requestQueue.executeAsync(new ApiRequest("Account/disableMarketingOffers", new HashMap<String, String>(), null, null), new MarketingOffersCallback(FiltersWindow.this, FiltersWindow.this));
                    }
                }
                // Cleared after every change, so a mute set by the span or by updateToggles covers
                // one change only.
                ignoreCheckChange = false;
            }
        });
        // service types: 1 sms, 2 email, 3 mint, 4 push
        smsCheckBox.setOnClickListener(new CheckBoxClickListener(this, 1, smsCheckBox));
        emailCheckBox.setOnClickListener(new CheckBoxClickListener(this, 2, emailCheckBox));
        mintCheckBox.setOnClickListener(new CheckBoxClickListener(this, 3, mintCheckBox));
        pushCheckBox.setOnClickListener(new CheckBoxClickListener(this, 4, pushCheckBox));

        // Initial state before data arrives: everything is hidden and the system boxes are
        // disabled. They are disabled after setControlsEnabled(true) because that call enables
        // them. Later, refreshSystemOffers enables only the boxes whose channel exists.
        progressBar.setVisibility(View.GONE);
        setControlsEnabled(true);
        emptyListView.setVisibility(View.GONE);
        offersContainer.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        systemContainer.setVisibility(View.GONE);
        smsCheckBox.setEnabled(false);
        emailCheckBox.setEnabled(false);
        mintCheckBox.setEnabled(false);
        pushCheckBox.setEnabled(false);
        updateToggles();
    }

    /**
     * Locks or unlocks every control; disabled ones are faded to 40% opacity.
     */
    public final void setControlsEnabled(boolean enabled) {
        offersLinkView.setEnabled(enabled);
        offersTextView.setEnabled(enabled);
        offersCheckBox.setEnabled(enabled);
        smsCheckBox.setEnabled(enabled);
        emailCheckBox.setEnabled(enabled);
        mintCheckBox.setEnabled(enabled);
        pushCheckBox.setEnabled(enabled);
        final float alpha = enabled ? 1 : 0.4f;
        offersLinkView.setAlpha(alpha);
        offersContainer.setAlpha(alpha);
        smsCheckBox.setAlpha(alpha);
        emailCheckBox.setAlpha(alpha);
        mintCheckBox.setAlpha(alpha);
        pushCheckBox.setAlpha(alpha);

        // The adapter keeps the flag, and rows already on screen are updated directly by walking
        // the list's children. Header and footer views carry no FilterViewHolder tag, so the loop
        // skips them.
        adapter.enabled = enabled;
        for (int i = 0; i < listView.getChildCount(); i++) {
            final View child = listView.getChildAt(i);
            if (child != null && child.getTag() instanceof FilterListAdapter.FilterViewHolder) {
                final FilterListAdapter.FilterViewHolder holder = (FilterListAdapter.FilterViewHolder) child.getTag();
                holder.emailCheck.setEnabled(enabled);
                holder.smsCheck.setEnabled(enabled);
                holder.mintCheck.setEnabled(enabled);
                holder.pushCheck.setEnabled(enabled);
            }
        }
    }

    @Override
    public boolean supportsActionBar() {
        // The action bar is shown while loading or once any company or the system item is present;
        // it is false only for an empty, idle window.
        return (loading || specialItem != null || (items != null && !items.isEmpty()));
    }

    @Override
    public int getLayoutResId() {
        return R.layout.window_filters;
    }


    @Override
    public void onViewPrepared(View fragmentView) {
        if (listView != null) {
            listView.smoothScrollToPosition(0);
        }
    }

    /**
     * Syncs the consent checkbox with the profile. The box is checked only when both SMS and email
     * marketing offers are enabled, and unchecked when there is no profile.
     */
    public final void updateToggles() {
        final UserProfile profile = getMainActivity().session.getUserProfile();
        final boolean offers = profile != null && (profile.hasMarketingOffersViaSmsEnabled && profile.hasMarketingOffersViaEmailEnabled);
        // Setting the box from code must not send a request, so the change listener is muted
        // around the call.
        ignoreCheckChange = true;
        offersCheckBox.setChecked(offers);
        ignoreCheckChange = false;
        // First call only: given consent collapses the explanation, and missing consent expands
        // it.
        if (filterState == FILTER_STATE_NONE) {
            filterState = offers ? FILTER_STATE_COLLAPSED : FILTER_STATE_EXPANDED;
        }
        offersContainer.setVisibility(filterState == FILTER_STATE_COLLAPSED ? View.GONE : View.VISIBLE);
    }

    /**
     * Rebuilds the system footer from specialItem. Each of the four boxes is enabled and set only
     * when the item has a channel of that service type; for example, an item with only email (2)
     * and push (4) leaves SMS and mint disabled. These boxes use click listeners, so setChecked
     * here sends no request.
     */
    public final void refreshSystemOffers() {
        smsCheckBox.setEnabled(false);
        emailCheckBox.setEnabled(false);
        mintCheckBox.setEnabled(false);
        pushCheckBox.setEnabled(false);
        if (specialItem != null) {
            systemContainer.setVisibility(View.VISIBLE);
            CompanyChannels.Channel channel = specialItem.findChannel(1);
            if (channel != null) {
                smsCheckBox.setEnabled(true);
                smsCheckBox.setChecked(channel.isEnabled);
            }
            channel = specialItem.findChannel(2);
            if (channel != null) {
                emailCheckBox.setEnabled(true);
                emailCheckBox.setChecked(channel.isEnabled);
            }
            channel = specialItem.findChannel(3);
            if (channel != null) {
                mintCheckBox.setEnabled(true);
                mintCheckBox.setChecked(channel.isEnabled);
            }
            channel = specialItem.findChannel(4);
            if (channel != null) {
                pushCheckBox.setEnabled(true);
                pushCheckBox.setChecked(channel.isEnabled);
            }
        } else {
            // Without a system item, the footer is hidden and its boxes stay disabled.
            systemContainer.setVisibility(View.GONE);
        }
        // Ends by resyncing the consent header with the profile.
        updateToggles();
    }

    /**
     * Ends a company-wide update: it clears loading and unlocks the controls. Because loading was
     * just cleared, the refresh spinner is then stopped.
     */
    public static void finishRefresh(FiltersWindow window) {
        window.loading = false;
        window.setControlsEnabled(true);
        if (!window.loading) {
            window.refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Ends a step started by loadFilters: it hides the full-screen progress bar and unlocks the
     * controls, leaving the refresh spinner to stopRefreshIfIdle.
     */
    public static void finishLoading(FiltersWindow window) {
        window.loading = false;
        window.progressBar.setVisibility(View.GONE);
        window.setControlsEnabled(true);
    }

    /**
     * Filters reload both when the window is shown and when it is hidden.
     */
    @Override
    public void onUserVisible() {
        reloadFilters(false);
    }

    @Override
    public void onUserHidden() {
        reloadFilters(false);
    }

    /**
     * Empties the list and hides it, with its empty footer, so stale rows never show during
     * loading. refresh is true when the pull spinner is already showing.
     */
    public final void reloadFilters(boolean refresh) {
        items.clear();
        adapter.notifyDataSetChanged();
        emptyListView.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        loadFilters(refresh);
    }

    /**
     * Loads in two steps: account information first, then the filter list. The progress bar is
     * shown only for non-refresh loads, because a pull already shows the refresh spinner.
     */
    public final void loadFilters(final boolean refresh) {
        if (!refresh) {
            progressBar.setVisibility(View.VISIBLE);
        }

        loading = true;
        setControlsEnabled(false);

        getMainActivity().fetchAccountInformation(new OwnedResponseHandler(this) {

            // onProgress and shouldRetry stop here without requesting filters, but still rebuild
            // the system footer from whatever specialItem holds.
            @Override
            public void onProgress(int percent) {
                finishLoading(FiltersWindow.this);
                stopRefreshIfIdle(FiltersWindow.this);
                refreshSystemOffers();
            }

            @Override
            public void onFinished(ApiResult result) {
                // Account information arrived: the first step's lock is released and a new one is
                // taken for the filters request, which StatusRequestCallback handles.
                finishLoading(FiltersWindow.this);

                if (!refresh) {
                    progressBar.setVisibility(View.VISIBLE);
                }

                loading = true;
                setControlsEnabled(false);
                final Settings cachePolicy = new Settings(5, 1209600000L, false, false);
                getMainActivity().requestQueue.executeAsync(new ApiRequest("Account/Filters/getAll", null, cachePolicy, null), new StatusRequestCallback(FiltersWindow.this, FiltersWindow.this));
            }

            @Override
            public boolean shouldRetry(Exception e) {
                finishLoading(FiltersWindow.this);
                stopRefreshIfIdle(FiltersWindow.this);
                refreshSystemOffers();
                return ((Object) this) instanceof RetryableError;
            }
        });
    }

    /**
     * Stops the pull spinner unless a request is still pending.
     */
    public static void stopRefreshIfIdle(FiltersWindow window) {
        if (!window.loading) {
            window.refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Rebuilds the list from the filters payload, turning each object into a CompanyChannels. An
     * entry with a negative companyId becomes specialItem, and if there are several, the last one
     * wins. The rest go into the list in payload order, and entries that fail to parse are
     * skipped. A null payload leaves an empty list and clears specialItem.
     */
    public static void showFilters(FiltersWindow window, JSONArray payload) {
        window.specialItem = null;
        final ArrayList<CompanyChannels> allItems = new ArrayList<>();
        if (payload != null) {
            for (int i = 0; i < payload.length(); i++) {
                try {
                    final CompanyChannels next = new CompanyChannels(payload.getJSONObject(i), true);
                    if (next.companyId < 0) {
                        window.specialItem = next;
                    } else {
                        allItems.add(next);
                    }
                } catch (Exception e) {
                    // ignore
                }
            }
        }
        // Items are replaced in place because the adapter was built on this same list.
        window.items.clear();
        window.items.addAll(allItems);
        window.listView.setVisibility(View.VISIBLE);
        // The empty footer appears only when no company rows remain; refreshSystemOffers handles
        // the system footer separately.
        if (window.items.isEmpty()) {
            window.emptyListView.setVisibility(View.VISIBLE);
        }

        window.adapter.notifyDataSetChanged();
        window.refreshSystemOffers();
    }

}
