/*
 * Shows the user's loyalty cards in a reorderable list with an empty state, full-screen and footer
 * progress, pull-to-refresh and an add button that opens an anchored menu of ways to add a card.
 * The cards list and its listeners are supplied from outside and may arrive before or after
 * onCreateView, so setCards and the show and hide helpers check views for null. The dataLoaded and
 * emptyShown flags and the list position are saved in onSaveInstanceState and restored in
 * onCreateView. A bundle nested in the arguments under "savedInstanceState" takes precedence over
 * the framework's one.
 */
package app.screens;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;

import app.dialog.OverlayDialog;
import app.model.LoyaltyCard;
import app.ui.LoyaltyCardsAdapter;
import app.util.ColorUtils;
import app.widget.ConfettiDrawable;
import app.widget.MorphingCrossDrawable;
import pl.elnezo.tapon.mobile.MainActivity;
import pl.elnezo.tapon.mobile.R;
import pl.elnezo.tapon.mobile.views.widgets.AnimatedButton;
import pl.elnezo.tapon.mobile.views.widgets.CollapsingProgressBar;
import pl.elnezo.tapon.mobile.views.widgets.ReorderListView;

public class LoyaltyCardsListFragment extends Fragment implements OverlayCallbacks {
  /**
   * The adapter holds the same reference; setCards swaps it in both places.
   */
  public ArrayList<LoyaltyCard> cards;
  /**
   * Saved and restored under the key "emptyShowed".
   */
  public boolean emptyShown;
  public ReorderListView cardsList;
  public LoyaltyCardsAdapter adapter;
  public boolean dataLoaded;
  public SwipeRefreshLayout refreshLayout;
  public SwipeRefreshLayout.OnRefreshListener refreshListener;
  public View progressBar;
  public CollapsingProgressBar footerProgress;
  /**
   * An index of -1 means there is no position to restore; otherwise onActivityCreated and setCards
   * apply the index and pixel offset.
   */
  public int savedListIndex = -1, savedListOffset = 0;
  public int backgroundColor;
  public View rootView;
  public View emptyContainer;
  public AnimatedButton addButton;

  public interface CardActionListener {
  }
  /**
   * Created with the fragment and handed to the adapter in onCreateView.
   */
  public LoyaltyCardsAdapter.ScrollPositionListener reorderListener = new ScrollCallback(this);

  /**
   * Both listeners are read in onCreateView and on add-button clicks, so they should be assigned
   * before the view is created.
   */
  public LoyaltyCardsAdapter.ItemClickCallback itemListener;
  public CardActionListener cardActionListener;

  @Override
  public void onShow() {
    // The flag is set before the early-exit checks, so the empty state is remembered even if the
    // view does not exist yet.
    emptyShown = true;
    if (emptyContainer != null) {
      emptyContainer.setVisibility(View.VISIBLE);
    }
    updateBackground();
    if (addButton != null && emptyShown) {
      addButton.animateToOpen();
    }
  }

  @Override
  public void onHide() {
    // Only the swipe spinner is stopped; progress bars and the empty state stay as they are.
    if (refreshLayout != null) {
      refreshLayout.setRefreshing(false);
    }
  }

  @Override
  public void onActivityCreated(Bundle savedState) {
    super.onActivityCreated(savedState);
    // onCreateView runs before this callback, so the list exists and the restored position can be
    // applied.
    if (savedListIndex != -1 && cardsList != null) {
      cardsList.setSelectionFromTop(
          savedListIndex, savedListOffset);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater,
      ViewGroup container, Bundle savedInstanceState) {
    // The adapter is built with whatever list was set so far, which may still be null.
    ArrayList<LoyaltyCard> cards = this.cards;
    rootView = inflater.inflate(R.layout.fragment_loyalty_cards_list,
        container, false);
    cardsList = (ReorderListView) rootView.findViewById(R.id.cardsListView);
    progressBar = rootView.findViewById(R.id.windowProgressBar);
    emptyContainer = rootView.findViewById(R.id.emptyListContainer);
    refreshLayout =
        (SwipeRefreshLayout) rootView.findViewById(R.id.cardsSwipeRefreshLayout);
    addButton = (AnimatedButton)
        rootView.findViewById(R.id.addProgramButton);
    // Inflated against cardsList for its layout params but not attached, then added as a footer
    // below.
    footerProgress = (CollapsingProgressBar) LayoutInflater.from(getMainActivity()).inflate(
        R.layout.list_progress_footer_white_ex, cardsList, false);
    backgroundColor = ColorUtils.getColor(getMainActivity(),
        R.color.white);
    cardsList.addFooterView(footerProgress);

    // If refreshListener has not been assigned yet, pulling the list triggers no load.
    refreshLayout.setOnRefreshListener(refreshListener);
    refreshLayout.setColorSchemeResources(R.color.dull_cyan, R.color.tree_poppy);
    progressBar.setVisibility(View.GONE);
    footerProgress.hideProgress();
    int width = getMainActivity().screenInfo.width;
    int listHeight = getMainActivity().screenInfo.contentWidth;
    int itemHeight = getMainActivity().screenInfo.contentHeight;
    adapter = new LoyaltyCardsAdapter(getMainActivity(), cards,
        width, listHeight, itemHeight);
    adapter.itemClickCallback = itemListener;
    adapter.scrollListener = reorderListener;
    cardsList.setAdapter(adapter);
    cardsList.setOnScrollListener(adapter);
    ViewCompat.setBackground(cardsList, new ConfettiDrawable(20, 12195301L, 0.2f));

    Bundle args = getArguments();
    // For example, if the arguments carry a "savedInstanceState" bundle, the framework's
    // savedInstanceState is ignored even when it is present.
    Bundle savedState = args != null ?
        (Bundle) args.getParcelable("savedInstanceState") : null;
    if (savedState != null) {
      dataLoaded = savedState.getBoolean("dataLoaded");
      emptyShown = savedState.getBoolean("emptyShowed");
      savedListIndex = savedState.getInt("listIndex");
      savedListOffset = savedState.getInt("listYOffset");
    } else if (savedInstanceState != null) {
      dataLoaded = savedInstanceState.getBoolean("dataLoaded");
      emptyShown = savedInstanceState.getBoolean("emptyShowed");
      savedListIndex = savedInstanceState.getInt("listIndex");
      savedListOffset = savedInstanceState.getInt("listYOffset");
    }
    // After a load the add button shows and the footer collapses; before one, the button is
    // invisible and the footer spinner is hidden.
    if (dataLoaded) {
      addButton.setVisibility(View.VISIBLE);
      footerProgress.collapse();
    } else {
      addButton.setVisibility(View.INVISIBLE);
      footerProgress.hideProgress();
    }
    // A restored empty state is shown again, and the add button is animated open.
    if (emptyShown) {
      onShow();
      addButton.animateToOpen();
    }

    updateBackground();
    if (addButton != null) {
      addButton.setVisibility(dataLoaded ? View.VISIBLE : View.INVISIBLE);
    }

    // The plus shape is scaled by an inner ratio of 0.6 and tinted with SRC_IN, so only its own
    // pixels turn white.
    MorphingCrossDrawable drawable =
        new MorphingCrossDrawable(ResourcesCompat.getDrawable(getResources(),
            R.drawable.empty_drawable_24dp, null));
    drawable.setInnerRatio(0.6f);
    int color = ColorUtils.getColor(getMainActivity(),
        R.color.white);
    drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    addButton.setDrawable(drawable);
    addButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        CardActionListener listener = cardActionListener;
        // With no listener the click does nothing. A listener that is not a
        // LoyaltyCardsWindow.AddCardHandler makes the cast throw.
        if (listener != null) {
          // The listener is the cards window's handler; show its add-card menu anchored to the button.
          LoyaltyCardsWindow window = ((LoyaltyCardsWindow.AddCardHandler) listener).window;
          OverlayDialog dialog = new OverlayDialog(window.getMainActivity());
          dialog.attachAnchor(view);
          // Each entry carries an id that the ActionListener receives: 3 for the list, 4 for
          // manual, 2 for gallery and 1 for camera. The entry with no icon, id 0 and no text sits
          // between the first option and the rest.
          dialog.addItem(window.loadDrawable(R.drawable.ic_all_programs_cyan_32dp), 3,
              window.getString(R.string.window_loyalty_cards_add_card_from_list));
          dialog.addItem(null, 0, null);
          dialog.addItem(window.loadDrawable(R.drawable.ic_manual_cyan_32dp), 4,
              window.getString(R.string.window_loyalty_cards_add_card_manually));
          dialog.addItem(window.loadDrawable(R.drawable.ic_gallery_cyan_32dp), 2,
              window.getString(R.string.window_loyalty_cards_add_card_from_gallery));
          dialog.addItem(window.loadDrawable(R.drawable.ic_camera_cyan_32dp), 1,
              window.getString(R.string.window_loyalty_cards_add_card_from_camera));
          dialog.itemListener = new ActionListener(window);
          dialog.show();
        }
      }
    });
    return rootView;
  }

  /**
   * Returns null outside MainActivity. onCreateView uses the result directly, so this fragment
   * must be hosted there.
   */
  public MainActivity getMainActivity() {
    if (getActivity() instanceof MainActivity) {
      return ((MainActivity) getActivity());
    }
    return null;
  }

  /**
   * May run before the view exists; the adapter is then updated when it is created. No notify is
   * sent here, and refreshAdapter does that.
   */
  public void setCards(ArrayList<LoyaltyCard> cards) {
    this.cards = cards;
    if (adapter != null) {
      adapter.items = cards;
    }
    if (savedListIndex != -1 && cardsList != null) {
      cardsList.setSelectionFromTop(
          savedListIndex, savedListOffset);
    }
    if (emptyContainer != null) {
      // The empty notice is shown only for a non-null, empty list once data has loaded;
      // hideEmptyState hides it again.
      if (this.cards != null && this.cards.isEmpty() && dataLoaded) {
        emptyContainer.setVisibility(View.VISIBLE);
      }
    }
    updateBackground();
  }

  public void hideEmptyState() {
    emptyShown = false;
    if (emptyContainer != null) {
      emptyContainer.setVisibility(View.GONE);
    }
  }

  public void showDataLoaded() {
    if (footerProgress != null) {
      footerProgress.collapse();
    }
    if (addButton != null) {
      addButton.setVisibility(View.VISIBLE);
    }
    // The flag is set after the views change, so it is recorded even when the fragment has no view
    // yet.
    dataLoaded = true;
  }

  public void hideProgress() {
    if (progressBar != null) {
      progressBar.setVisibility(View.GONE);
    }
    if (footerProgress != null) {
      footerProgress.hideProgress();
    }
  }

  /**
   * With cards already on screen, progress appears in the footer so the items stay visible; with
   * none, the full-screen progress bar is used.
   */
  public void showFooter() {
    if (cards != null && !cards.isEmpty()) {
      if (footerProgress != null) {
        footerProgress.showProgress();
      }
    } else if (progressBar != null) {
      progressBar.setVisibility(View.VISIBLE);
    }
  }

  public void refreshAdapter() {
    if (adapter != null) {
      adapter.notifyDataSetChanged();
    }
    updateBackground();
  }

  public void updateBackground() {
    if (rootView != null && cardsList != null) {
      // A null or empty list hides the list and shows a plain white root; otherwise the list
      // becomes visible over the list background drawable.
      boolean isEmpty = this.cards == null || this.cards.isEmpty();
      if (isEmpty) {
        rootView.setBackgroundColor(backgroundColor);
        cardsList.setVisibility(View.INVISIBLE);
      } else {
        cardsList.setVisibility(View.VISIBLE);
        rootView.setBackgroundResource(R.drawable.list_background);
      }
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    outState.putBoolean("dataLoaded", dataLoaded);
    outState.putBoolean("emptyShowed", emptyShown);
    // The first visible index and its top offset let setSelectionFromTop restore the exact scroll,
    // so item 5 scrolled 40 px up is saved as 5 and -40. An empty list has no child, so the offset
    // saved is 0.
    int index = cardsList.getFirstVisiblePosition();
    View v = cardsList.getChildAt(0);
    int offY = (v == null ? 0 : v.getTop());
    outState.putInt("listYOffset", offY);
    outState.putInt("listIndex", index);
    super.onSaveInstanceState(outState);
  }

  /**
   * Holds only the fragment reference and declares no methods of its own.
   */
  public static class ScrollCallback implements LoyaltyCardsAdapter.ScrollPositionListener {
    public final LoyaltyCardsListFragment outer;

    public ScrollCallback(LoyaltyCardsListFragment outer) {
      this.outer = outer;
    }
  }
}
