/*
 * Shows a company's gift card header (logo, name, balance, donate and pay buttons) above a paged
 * list of gift card transactions grouped by day. reloadHistory clears the paging state and the
 * item list, then sends a company request to a CompanyRefreshCallback. requestHistory asks for the
 * paginator's current page of history and hands the reply to a GiftCardHistoryCallback.
 * appendTransactions turns a JSON page into rows and advances or exhausts the paginator. These
 * calls share the loading flag, paginator, items and lastDate, all of which setupViews must create
 * before any load can start.
 */
package app.screens;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;

import api.request.ApiRequests;
import app.camera.SdkHolder;
import com.squareup.picasso.RequestCreator;
import app.model.ActionBarConfig;
import app.model.Company;
import app.model.Currency;
import app.model.TransactionRow;
import app.model.OperationType;
import app.model.Transaction;
import app.model.UserProfile;
import app.net.ApiClient;
import app.net.ApiRequest;
import app.net.Settings;
import app.ui.GiftCardHistoryAdapter;
import app.ui.ActivityHistoryAdapter;
import app.util.DimensionUtils;
import app.util.LoadMoreListener;
import app.util.NumberFormatter;
import app.util.AttemptCounter;
import app.widget.ConfettiDrawable;
import pl.elnezo.tapon.mobile.MainActivity;
import pl.elnezo.tapon.mobile.R;
import pl.elnezo.tapon.mobile.views.actionbar.MyActionBar;
import pl.elnezo.tapon.mobile.views.widgets.CollapsingProgressBar;

public class GiftCardHistoryFragment extends BaseLocationFragment {

    public static final int NONE = 0;

    public View progressBar;
    public ListView listView;
    public View emptyListContainer;
    public View giftCardInfoContainer;
    public View showGiftCardInfoButton;
    public TextView dateView;
    public View transactionDataContainer;
    public SwipeRefreshLayout swipeRefreshLayout;

    // header views
    public ImageView logoView;
    public TextView nameView;
    public TextView cardValueView;
    public LinearLayout buttonsContainer;
    public View donateButton;
    public View payButton;

    public Company company;
    public CollapsingProgressBar footerProgressBar;
    /**
     * Page counter: attempts is sent as currentPage, limit as the page size, and exhausted is set
     * once a page comes back with no usable transactions.
     */
    public AttemptCounter paginator;
    /**
     * Set when a company or history request is sent and cleared by finishLoading; load-more,
     * pull-to-refresh and stopRefreshing all check it.
     */
    public boolean loading;
    /**
     * Transaction types sent as indexed parameters transactionTypes[0] to transactionTypes[3] with
     * every history request.
     */
    public ArrayList<OperationType> operationTypes;
    /**
     * Backing list shared with the adapter; it mixes date header rows and transaction rows in
     * display order.
     */
    public ArrayList<TransactionRow> items;
    public GiftCardHistoryAdapter adapter;
    /**
     * Height of the pinned date view, measured once in setupViews and used to work out how far the
     * next section header pushes it up.
     */
    public int headerHeight;

    /**
     * Day of the last date header appended; it persists across pages and is reset to null on
     * reload, so grouping starts again with a fresh list.
     */
    public Calendar lastDate;
    /**
     * Chooses freshness 4 instead of 5 in requestHistory; reloadHistory always sets it back to
     * false.
     */
    public boolean useShortRequest;

    /**
     * Called by the adapter while scrolling; fetches the next page only when no request is
     * running, pages remain, and the fragment is still attached to an activity.
     */
    public LoadMoreListener loadMoreListener = new LoadMoreListener() {
        @Override
        public void call() {
            if (!loading && !paginator.exhausted && getMainActivity() != null) {
                requestHistory(GiftCardHistoryFragment.this, false);
            }
        }
    };

    /**
     * When a load is already running, the swipe spinner is stopped at once instead of starting a
     * second reload; otherwise the reload skips the full-screen progress bar.
     */
    public SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            if (!loading) {
                reloadHistory(true);
            } else {
                swipeRefreshLayout.setRefreshing(false);
            }
        }
    };

    /**
     * Configures the action bar with a back button, the gift card history title, search, menu,
     * logo and a messages button, and stores the result in layoutFlags.
     */
    public GiftCardHistoryFragment() {
        ActionBarConfig.Builder builder = new ActionBarConfig.Builder();
        builder.showBackButton = true;
        builder.showTitle = true;
        builder.showSearch = true;
        builder.showMenu = true;
        builder.showLogo = true;
        builder.setDefaultTextStyle();
        builder.setDefaultColors();
        MyActionBar.LeftButtonAction backButtonType = MyActionBar.LeftButtonAction.BACK;
        ActionBarConfig.Style barSettings = builder.style;
        barSettings.type = backButtonType;
        barSettings.titleResId = R.string.window_gift_card_history_title;
        barSettings.showMessagesButton = true;
        layoutFlags = builder.build();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.window_gift_card_history;
    }

    @Override
    public boolean supportsActionBar() {
        // Evaluates as (company present and paginator.hasRetried()) or loading, because && binds
        // tighter than ||.
        return company != null && paginator.hasRetried() || loading;
    }

    @Override
    public void onViewPrepared(View view) {
        // Guarded because listView stays null until setupViews has run.
        if (listView != null) {
            listView.smoothScrollToPosition(0);
        }
    }

    @Override
    public void onUserVisible() {
        // Each time the screen becomes visible, the list is rebuilt from the first page with the
        // full-screen progress bar.
        reloadHistory(false);
    }

    @Override
    public void onUserHidden() {
        reloadHistory(false);
    }

    /**
     * Builds the header, footer, adapter and listeners, then binds the company parsed from the
     * jsonCompany argument; bindCompany reads company fields, so that argument has to be present.
     */
    @Override
    public void setupViews(View view, Bundle savedInstanceState) {
        // init views
        listView = (ListView) view.findViewById(R.id.cardHistoryListView);
        emptyListContainer = view.findViewById(R.id.emptyListInfoContainer);
        progressBar = view.findViewById(R.id.windowProgressBar);
        transactionDataContainer = view.findViewById(R.id.transactionDataContainer);
        dateView = (TextView) transactionDataContainer.findViewById(R.id.dateView);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.companyGiftCardsSwipeRefreshLayout);
        showGiftCardInfoButton = view.findViewById(R.id.showGiftCardInfoButton);
        giftCardInfoContainer = view.findViewById(R.id.giftCardInfoContainer);
        final TextView shopLinkView = (TextView) view.findViewById(R.id.giftCardShopLinkView);
        final TextView transferLinkView = (TextView) view.findViewById(R.id.giftCardTransferLinkView);

        View.OnClickListener shopLinkListener = null;
        View.OnClickListener transferLinkListener = null;

        // Inflated against listView without attaching, so it gets list layout params and is
        // attached only by addHeaderView.
        View header = LayoutInflater.from(getMainActivity()).inflate(R.layout.gift_card_history_header, listView, false);
        logoView = (ImageView) header.findViewById(R.id.logoView);
        nameView = (TextView) header.findViewById(R.id.nameView);
        cardValueView = (TextView) header.findViewById(R.id.cardValueView);
        buttonsContainer = (LinearLayout) header.findViewById(R.id.buttonsContainer);
        donateButton = header.findViewById(R.id.donateButton);
        payButton = header.findViewById(R.id.payButton);

        footerProgressBar = (CollapsingProgressBar) LayoutInflater.from(getMainActivity())
                .inflate(R.layout.list_progress_footer_white_ex, listView, false);

        // A new paginator and a cleared flag mean every setup starts from the first page with no
        // request pending.
        paginator = new AttemptCounter(0);
        loading = false;

        operationTypes = new ArrayList<OperationType>();
        operationTypes.add(OperationType.GIFT_CARD_DONATION);
        operationTypes.add(OperationType.GIFT_CARD_PURCHASE);
        operationTypes.add(OperationType.GIFT_CARD_INCOMING);
        operationTypes.add(OperationType.GIFT_CARD_OUTGOING);

        items = new ArrayList<TransactionRow>();

        // The adapter holds this same items list, so later changes need only notifyDataSetChanged.
        adapter = new GiftCardHistoryAdapter(getMainActivity(), items);

        Bundle args = getArguments();
        if (args != null) {
            company = Company.parse(args.getString("jsonCompany"));
        }
        bindCompany(company);
        emptyListContainer.setPadding(0,DimensionUtils.dpToPx(80),0,0);
        showGiftCardInfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                giftCardInfoContainer.setVisibility(View.VISIBLE);
                showGiftCardInfoButton.setVisibility(View.GONE);
            }
        });

        // controls
        listView.addHeaderView(header);
        listView.addFooterView(footerProgressBar);
        listView.setAdapter(adapter);
        // The adapter also acts as scroll listener, which is how it drives loadMoreCallback and
        // headerListener.
        listView.setOnScrollListener(adapter);

        // decorative list background
        listView.setBackground(new ConfettiDrawable(20, 201706173L, 0.2f));
        adapter.loadMoreCallback = loadMoreListener;
        swipeRefreshLayout.setOnRefreshListener(refreshListener);
        swipeRefreshLayout.setColorSchemeResources(R.color.dull_cyan, R.color.tree_poppy);

        // measure date view
        int width = View.MeasureSpec.makeMeasureSpec(getMainActivity().screenInfo.width, View.MeasureSpec.EXACTLY);
        int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        dateView.measure(width, height);
        headerHeight = dateView.getMeasuredHeight();

        // The adapter reports the current section's date text and the position of the nearest
        // section header as the list scrolls.
        adapter.headerListener = new GiftCardHistoryAdapter.HeaderScrollListener() {
            @Override
            public void onHeaderChanged(String headerText) {
                dateView.setText(headerText);
            }

            @Override
            public void onHeaderScrolled(boolean isFirstHeader, float headerY) {
                // The pinned header is hidden while the first section header is still below the
                // top, and the next header pushes it up by the overlap, e.g. headerHeight 40 and
                // headerY 30 give translationY -10.
                boolean hidden = isFirstHeader && !Float.isNaN(headerY) && headerY > 0;
                int visibility = hidden ? View.GONE : View.VISIBLE;
                // Visibility is set only when it changes, since this runs on every scroll event.
                if (visibility != transactionDataContainer.getVisibility()) {
                    transactionDataContainer.setVisibility(visibility);
                }
                // Defaults to 0 so the pinned header snaps back once no section header overlaps
                // it; NaN means no header position is known.
                float translation = 0f;
                if (!isFirstHeader && !Float.isNaN(headerY) && headerY < headerHeight && headerY > 0) {
                    translation = headerY - headerHeight;
                }
                transactionDataContainer.setTranslationY(translation);
            }
        };

        // Opens the user's own QR code window; a missing profile or an empty QR URL leaves the
        // click with no effect.
        shopLinkListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserProfile userProfile = getMainActivity().session.getUserProfile();
                String qrCode = userProfile != null? userProfile.qrCode.url : null;
                if (!TextUtils.isEmpty(qrCode)) {
                    QrCodeFragment qrCodeFragment = new QrCodeFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("qrCodeType", "typeUser");
                    bundle.putString("qrCodeUrl", qrCode);
                    qrCodeFragment.setArguments(bundle);
                    getMainActivity().showWindow(qrCodeFragment, true);
                }
            }
        };

        // Without a company, the transfer link opens the loyalty cards window; with one, it opens
        // the company's profile starting on its prizes.
        if (company == null) {
            transferLinkView.setText(R.string.window_gift_cards_transfer_info);
            transferLinkListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BaseLocationFragment fragment = new LoyaltyCardsWindow();
                    getMainActivity().showWindow(fragment, true);
                }
            };
        } else {
            transferLinkView.setText(R.string.window_gift_cards_transfer_company_info);
            transferLinkListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (company != null) {
                        CompanyProfileFragment companyProfileFragment = new CompanyProfileFragment();
                        Bundle companyProfileFragmentArgs = new Bundle();
                        companyProfileFragmentArgs.putLong("companyId", company.id);
                        companyProfileFragmentArgs.putBoolean("startOnPrizes", true);
                        companyProfileFragment.setArguments(companyProfileFragmentArgs);
                        getMainActivity().showWindow(companyProfileFragment, true);
                    }
                }
            };
        }

        shopLinkView.setOnClickListener(shopLinkListener);
        transferLinkView.setOnClickListener(transferLinkListener);

        // update UI
        progressBar.setVisibility(View.GONE);
        showEmptyInfo();
        footerProgressBar.hideProgress();
        transactionDataContainer.setVisibility(View.GONE);
    }

    @Override
    public void bindViews(View view, Bundle savedInstanceState) {

    }

    /**
     * The list is cleared and the adapter notified before the request is sent, so old rows vanish
     * at once; keepListContent only skips the full-screen progress bar. Requires company to be
     * non-null, since company.id is read.
     */
    public final void reloadHistory(boolean keepListContent) {
        useShortRequest = false;
        paginator.reset();
        items.clear();
        adapter.notifyDataSetChanged();
        lastDate = null;
        if (!keepListContent) {
            showProgress();
        }
        showEmptyInfo();
        loading = true;

        MainActivity activity = getMainActivity();
        activity.requestQueue.executeAsync(ApiRequests.getCompany(company.id, 5),
                new CompanyRefreshCallback(this, this, keepListContent));
    }

    /**
     * Hides the empty-list and info containers and shows the info button; the empty-list container
     * is made visible only by appendTransactions when a load ends with no rows.
     */
    public final void showEmptyInfo() {
        emptyListContainer.setVisibility(View.GONE);
        giftCardInfoContainer.setVisibility(View.GONE);
        showGiftCardInfoButton.setVisibility(View.VISIBLE);
    }

    /**
     * Builds the history request. companyId is left out when it is 0, limit is sent only when
     * positive, and currentPage is the paginator's attempts, e.g. attempts 2 and limit 20 send
     * currentPage "2" and limit "20".
     */
    public static void requestHistory(GiftCardHistoryFragment self, boolean keepListContent) {
        if (!keepListContent) {
            self.showProgress();
        }
        self.showEmptyInfo();
        self.loading = true;
        int freshness = self.useShortRequest? 4 : 5;
        ApiClient apiClient = self.getMainActivity().requestQueue;
        long companyId = self.company.id;
        ArrayList<OperationType> operationTypes = self.operationTypes;
        AttemptCounter paginator = self.paginator;
        int limit = paginator.limit;
        int currentPage = paginator.attempts;
        HashMap<String, String> params = new HashMap<>();
        if (companyId != 0L) {
            params.put("companyId", String.valueOf(companyId));
        }
        if (operationTypes != null) {
            for (int i = 0; i < operationTypes.size(); i++) {
                params.put("transactionTypes[" + i + "]", operationTypes.get(i).code);
            }
        }
        if (limit > 0) {
            params.put("limit", String.valueOf(limit));
        }
        params.put("currentPage", String.valueOf(currentPage));
        // The request is sent with freshness 4 when useShortRequest is set, otherwise 5.
        Settings policy = new Settings(freshness, -2L, false, true);
        apiClient.executeAsync(new ApiRequest("Account/History/getAll", params, policy, null),
                new GiftCardHistoryCallback(self, self));
    }

    /**
     * The first page shows the full-screen bar because the list is empty; later pages show the
     * footer spinner under the rows already loaded.
     */
    public final void showProgress() {
        if (items.isEmpty()) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            footerProgressBar.showProgress();
        }
    }

    /**
     * Unlike hideProgress below, this also clears loading, which lets load-more, refresh and
     * stopRefreshing act again.
     */
    public static void finishLoading(GiftCardHistoryFragment self) {
        self.loading = false;
        self.progressBar.setVisibility(View.GONE);
        self.footerProgressBar.hideProgress();
    }

    public static void hideProgress(GiftCardHistoryFragment self) {
        self.progressBar.setVisibility(View.GONE);
        self.footerProgressBar.hideProgress();
    }

    /**
     * Stops the swipe spinner only when loading has been cleared, so it has effect only after
     * finishLoading.
     */
    public static void stopRefreshing(GiftCardHistoryFragment self) {
        if (!self.loading) {
            self.swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Fills the header from the company. The logo is loaded through Picasso, fitted to the view
     * with the company's placeholder and an empty drawable on error; an empty URL shows a fixed
     * placeholder logo instead.
     */
    public final void bindCompany(Company company) {
        String imageUrl = company.logo.url;
        if (!TextUtils.isEmpty(imageUrl)) {
            RequestCreator request = SdkHolder.getInstance(getMainActivity()).load(imageUrl);
            request.fit();
            request.error(R.drawable.empty_drawable);
            request.placeholder(company.logoPlaceholder);
            request.into(logoView, null);
        } else {
            logoView.setImageResource(R.drawable.placeholder_logo_1);
        }
        logoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity.openCompanyScreen(getMainActivity(), company);
            }
        });
        nameView.setText(company.name);

        CharSequence sum = NumberFormatter.formatWithUnit(new Currency(company.currency), company.deposit, true);
        cardValueView.setText(sum);

        // The donate button needs a positive deposit; the pay button also needs payment by mobile
        // device enabled and at least one shop.
        boolean hasGiftCard = company.deposit > 0;
        boolean isPayViaMobileDeviceEnabled = company.isLoyaltyProgramPromoted() && company.isTapOnPaymentViaMobileDeviceEnabled;
        boolean hasShops = company.hasShops();
        // A company with exactly one shop passes that shop's id to the pay flow; otherwise 0 means
        // the user picks a shop.
        long shopIdForSingleShopCompany = company.shopsCount == 1 ? company.firstShopId : 0;
        boolean isLoyaltyProgramActive = company.isLoyaltyProgramAvailable();

        donateButton.setVisibility(hasGiftCard ? View.VISIBLE : View.GONE);
        payButton.setVisibility(hasGiftCard && isPayViaMobileDeviceEnabled && hasShops ? View.VISIBLE : View.GONE);
        // Both buttons go side by side when half the usable width is at least 160dp, capped at
        // 200dp, and are stacked at 160dp otherwise. E.g. a 1080 px screen, 16 px spacing and
        // density 2.75 give (1080 - 64) / 2 = 508 px, about 184dp, so each button gets 508 px in a
        // horizontal row.
        if (hasGiftCard && isPayViaMobileDeviceEnabled && !isLoyaltyProgramActive) {
            int width = getMainActivity().screenInfo.width -
                    getMainActivity().getResources().getDimensionPixelSize(R.dimen.spacing_small) * 4;
            width /= 2;
            float density = Resources.getSystem().getDisplayMetrics().density;
            int widthDP = (int) (width / density);
            if (widthDP >= 160) {
                if (widthDP > 200) {
                    donateButton.getLayoutParams().width = DimensionUtils.dpToPx(200);
                    payButton.getLayoutParams().width = DimensionUtils.dpToPx(200);
                } else {
                    donateButton.getLayoutParams().width = width;
                    payButton.getLayoutParams().width = width;
                }
                buttonsContainer.setOrientation(LinearLayout.HORIZONTAL);
            } else {
                donateButton.getLayoutParams().width = DimensionUtils.dpToPx(160);
                payButton.getLayoutParams().width = DimensionUtils.dpToPx(160);
                buttonsContainer.setOrientation(LinearLayout.VERTICAL);
            }
        } else {
            // In every other case the buttons are stacked at a fixed 200dp.
            donateButton.getLayoutParams().width = DimensionUtils.dpToPx(200);
            payButton.getLayoutParams().width = DimensionUtils.dpToPx(200);
            buttonsContainer.setOrientation(LinearLayout.VERTICAL);
        }

        // Users with a PIN go to the gift card transfer window with the company JSON; users
        // without one are first sent to set a PIN for the transfer action.
        donateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean isUserPin = false;
                UserProfile userProfile = getMainActivity().session.getUserProfile();
                Bundle args;
                BaseLocationFragment fragmentToShow;
                if (userProfile != null && userProfile.hasPin) {
                    isUserPin = true;
                }
                if (isUserPin) {
                    fragmentToShow = new GiftCardUserWindow();
                    args = new Bundle();
                    args.putString("jsonCompany", company.toJson().toString());
                } else {
                    fragmentToShow = new SetUserPinInfoWindow();
                    args = new Bundle();
                    args.putString("actionType", "transferAction");
                }
                fragmentToShow.setArguments(args);
                getMainActivity().showWindow(fragmentToShow, true);
            }
        });

        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean isUserPin = false;
                UserProfile userProfile = getMainActivity().session.getUserProfile();
                if (userProfile != null && userProfile.hasPin) {
                    isUserPin = true;
                }
                Bundle args;
                BaseLocationFragment fragmentToShow;
                if (isUserPin) {
                    fragmentToShow = new GiftCardValueWindow();
                    args = new Bundle();
                    args.putString("jsonCompany", company.toJson().toString());
                    args.putString("actionType", "payByCardAction");
                    // The pay flow has 3 steps, or 2 when the single shop is already known and
                    // passed as shopId; it always starts at step 1.
                    int stepsNumber = 3;
                    if (shopIdForSingleShopCompany != 0) {
                        stepsNumber = 2;
                        args.putLong("shopId", shopIdForSingleShopCompany);
                    }
                    args.putInt("stepsNumber", stepsNumber);
                    args.putInt("activeStep", 1);
                } else {
                    fragmentToShow = new SetUserPinInfoWindow();
                    args = new Bundle();
                    args.putString("actionType", "payByGiftCardAction");
                }
                fragmentToShow.setArguments(args);
                getMainActivity().showWindow(fragmentToShow, true);
            }
        });
    }

    /**
     * Parses one page of transactions, skipping any entry that fails to parse, so a page of only
     * malformed entries counts as empty. An empty page marks the paginator exhausted and collapses
     * the footer; otherwise attempts is incremented so the next requestHistory asks for the
     * following page.
     */
    public static void appendTransactions(GiftCardHistoryFragment self, JSONArray transactionsArray) {
        ArrayList<Transaction> transactions = new ArrayList<Transaction>();
        if (transactionsArray != null) {
            for (int i = 0; i < transactionsArray.length(); i++) {
                try {
                    transactions.add(new Transaction(transactionsArray.getJSONObject(i)));
                } catch (Exception e) {
                    // Ignore invalid transaction format
                }
            }
        }

        if (transactions.isEmpty()) {
            self.paginator.exhausted = true;
            self.footerProgressBar.collapse();
        } else {
            self.paginator.incrementAttempts();
        }

        ArrayList<TransactionRow> appendItems = new ArrayList<TransactionRow>();
        for (int i = 0; i < transactions.size(); i++) {
            Transaction transaction = transactions.get(i);

            // a date header row is inserted whenever the day changes
            TransactionRow transactionSummary;
            // E.g. transactions on 3 May 10:00, 3 May 09:00 and 2 May give header(3 May), row,
            // row, header(2 May), row; a day that carries over onto the next page gets no second
            // header because lastDate persists.
            if (ActivityHistoryAdapter.isSameDay(self.lastDate, transaction.getCreatedCalendar())) {
                transactionSummary = new TransactionRow(transaction, false);
            } else {
                self.lastDate = transaction.getCreatedCalendar();
                appendItems.add(new TransactionRow(transaction, true));
                transactionSummary = new TransactionRow(transaction, false);
            }
            appendItems.add(transactionSummary);
        }
        self.items.addAll(appendItems);
        // The empty-list container is shown only when the whole list, not just this page, has no
        // rows.
        if (!self.items.isEmpty()) {
            self.adapter.notifyDataSetChanged();
        } else {
            self.emptyListContainer.setVisibility(View.VISIBLE);
            self.giftCardInfoContainer.setVisibility(View.GONE);
            self.showGiftCardInfoButton.setVisibility(View.VISIBLE);
        }
    }
}
