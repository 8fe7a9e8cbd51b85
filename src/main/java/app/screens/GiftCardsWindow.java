/*
 * Shows the user's gift cards fetched from "Account/Deposits/getAll", with pull-to-refresh, an
 * info panel that opens on request, a link to the user's QR code and a link to loyalty cards.
 * loadCards empties the list, resets the panels, sets refreshing and queues the request with a
 * ListRequestCallback. The static hideLoading, stopRefreshing, parseGiftCards and appendGiftCards
 * let that callback update the window. The refreshing and loaded flags are the state shared by
 * these steps, the refresh listener and supportsActionBar.
 */
package app.screens;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;

import org.json.JSONArray;

import app.model.ActionBarConfig;
import app.model.Company;
import app.model.UserProfile;
import app.net.ApiRequest;
import app.net.Settings;
import app.ui.GiftCardListAdapter;
import app.widget.ConfettiDrawable;
import pl.elnezo.tapon.mobile.R;
import pl.elnezo.tapon.mobile.views.actionbar.MyActionBar;

public class GiftCardsWindow extends BaseLocationFragment {
  public static final int defaultPosition = 0;

  public View emptyInfoContainer, infoContainer;
  public GiftCardListAdapter adapter;
  public ListView listView;
  public View progressBar;
  public SwipeRefreshLayout refreshLayout;
  public View showInfoButton;

  public GiftCardsWindow() {
    ActionBarConfig.Builder builder = new ActionBarConfig.Builder();
    builder.showBackButton = true;
    builder.showTitle = true;
    builder.showSearch = true;
    builder.showMenu = true;
    builder.showLogo = true;
    builder.setDefaultTextStyle();
    builder.setDefaultColors();
    ActionBarConfig.Style textStyle = builder.style;
    textStyle.type = MyActionBar.LeftButtonAction.BACK;
    textStyle.titleResId = R.string.window_gift_cards_title;
    textStyle.showMessagesButton = true;
    layoutFlags = builder.build();
  }
  public ArrayList<Company> giftCards;

  /**
   * Created with the window and handed to each new adapter in setupViews.
   */
  public GiftCardListAdapter.GiftCardListener adapterListener = new CompanyInfoCallback(this);
  @Override
  public void setupViews(View view, Bundle savedInstanceState) {
    listView = (ListView) view.findViewById(R.id.giftCardsListView);
    emptyInfoContainer = view.findViewById(R.id.emptyListInfoContainer);
    progressBar = view.findViewById(R.id.windowProgressBar);
    refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.giftCardsSwipeRefreshLayout);
    showInfoButton = view.findViewById(R.id.showGiftCardInfoButton);
    infoContainer = view.findViewById(R.id.giftCardInfoContainer);
    TextView shopLinkView = (TextView) view.findViewById(R.id.giftCardShopLinkView);
    TextView transferLinkView = (TextView) view.findViewById(R.id.giftCardTransferLinkView);
    giftCards = new ArrayList<>();
    // The adapter gets the same list instance that appendGiftCards fills, so adding items and
    // notifying updates the view.
    adapter = new GiftCardListAdapter(getMainActivity(), giftCards);
    adapter.giftCardListener = adapterListener;
    listView.setAdapter(adapter);
    // The adapter also serves as the list's scroll listener.
    listView.setOnScrollListener(adapter);
    ViewCompat.setBackground(listView, new ConfettiDrawable(20, -1041118531L, 0.2f));
    refreshLayout.setOnRefreshListener(refreshListener);
    refreshLayout.setColorSchemeResources(R.color.dull_cyan, R.color.tree_poppy);
    showInfoButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view) {
        infoContainer.setVisibility(View.VISIBLE);
        showInfoButton.setVisibility(View.GONE);
      }
    });
    shopLinkView.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view) {
        // The link stays null without a profile; TextUtils.isEmpty treats null and "" alike, so
        // nothing opens in either case.
        String link = null;
        UserProfile profile = getMainActivity().session.getUserProfile();
        if (profile != null) {
          link = profile.qrCode.url;
        }
        if (!TextUtils.isEmpty(link)) {
          QrCodeFragment qrCode = new QrCodeFragment();
          Bundle args = new Bundle();
          args.putString("qrCodeType", "typeUser");
          args.putString("qrCodeUrl", link);
          qrCode.setArguments(args);
          getMainActivity().showWindow(qrCode, true);
        }
      }
    });
    transferLinkView.setText(R.string.window_gift_cards_transfer_info);
    transferLinkView.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view) {
        LoyaltyCardsWindow loyaltyCards = new LoyaltyCardsWindow();
        getMainActivity().showWindow(loyaltyCards, true);
      }
    });
    // Starting state: no progress bar, no empty notice, info panel closed and its button shown.
    progressBar.setVisibility(View.GONE);
    emptyInfoContainer.setVisibility(View.GONE);
    infoContainer.setVisibility(View.GONE);
    showInfoButton.setVisibility(View.VISIBLE);
  }

  @Override
  public void bindViews(View view, Bundle savedInstanceState) {
  }

  @Override
  public int getLayoutResId() {
    return R.layout.window_gift_cards;
  }

  /**
   * A pull while a load is running does not start a second request; the spinner is dropped at once
   * instead.
   */
  public SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
    @Override
    public void onRefresh() {
      if (!refreshing) {
        // true keeps the full-screen progress bar hidden, since the swipe spinner is already
        // showing.
        loadCards(true);
      } else {
        refreshLayout.setRefreshing(false);
      }
    }
  };

  /**
   * refreshing is true from loadCards until hideLoading; loaded is cleared at the start of each
   * load.
   */
  public boolean loaded, refreshing;

  @Override
  public void onUserVisible() {
    // Both visibility changes start a fresh load with the full-screen progress bar.
    loadCards(false);
  }

  @Override
  public void onUserHidden() {
    loadCards(false);
  }

  @Override
  public boolean supportsActionBar() {
    // The action bar is supported while a load is running or once the data has been loaded.
    return loaded || refreshing;
  }

  @Override
  public void onViewPrepared(View view) {
    // listView is still null until setupViews has run.
    if (listView != null) {
      listView.smoothScrollToPosition(0);
    }
  }

  /**
   * Requires setupViews to have run, since it uses the list, the adapter and the views it creates.
   */
  public final void loadCards(boolean refresh) {
    loaded = false;
    // The old cards are cleared and the adapter notified before the request, so stale items never
    // stay visible during the load.
    giftCards.clear();
    adapter.notifyDataSetChanged();
    emptyInfoContainer.setVisibility(View.GONE);
    infoContainer.setVisibility(View.GONE);
    showInfoButton.setVisibility(View.VISIBLE);
    if (!refresh) {
      progressBar.setVisibility(View.VISIBLE);
    }
    refreshing = true;
    getMainActivity().requestQueue.executeAsync(new ApiRequest("Account/Deposits/getAll",
        null, new Settings(5, -2L, false, false), null),
        new ListRequestCallback(this, this));
  }

  /**
   * Must run before stopRefreshing, because that method only stops the spinner once refreshing is
   * false.
   */
  public static void hideLoading(GiftCardsWindow window) {
    window.refreshing = false;
    window.progressBar.setVisibility(View.GONE);
  }

  /**
   * While a load is still marked as running, the spinner is left spinning.
   */
  public static void stopRefreshing(GiftCardsWindow window) {
    if (!window.refreshing) {
      window.refreshLayout.setRefreshing(false);
    }
  }

  /**
   * Entries that fail to parse are skipped, so three array items with one bad entry give a list of
   * two. A null array gives an empty list.
   */
  public static ArrayList parseGiftCards(GiftCardsWindow window, JSONArray profiles) {
    ArrayList<Company> giftCards
        = new ArrayList<>();
    if (profiles != null) {
      for (int i = 0; i < profiles.length(); i++) {
        try {
          Company profile = new Company(profiles.getJSONObject(i));
          giftCards.add(profile);
        } catch (Exception ignored) {

        }
      }
    }
    return giftCards;
  }

  public static void appendGiftCards(GiftCardsWindow window, ArrayList cards) {
    window.giftCards.addAll(cards);
    // If the list is still empty after appending, the empty notice is shown and the info panel is
    // reset instead of the adapter being notified.
    if (!window.giftCards.isEmpty()) {
      window.adapter.notifyDataSetChanged();
    } else {
      window.emptyInfoContainer.setVisibility(View.VISIBLE);
      window.infoContainer.setVisibility(View.GONE);
      window.showInfoButton.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Holds only the window reference and declares no methods of its own.
   */
  public static class CompanyInfoCallback implements GiftCardListAdapter.GiftCardListener {
    public final GiftCardsWindow fragment;

    public CompanyInfoCallback(GiftCardsWindow fragment) {
      this.fragment = fragment;
    }
  }
}
