/*
 * Shows the user's loyalty cards in a tabbed pager whose tab strip lives in the action bar, and
 * routes card, company and photo actions to other windows. setupViews builds the pager adapter and
 * hands it one shared cards list and the listeners. On restore it also reads back the cards,
 * location, expected company and per-page states that onSaveInstanceState writes. Loading is
 * asynchronous: requestCards sets loading and sends a request with a callback built from this
 * window. The static applyCards, finishCardsLoading and hideLoading take the window to update the
 * list fragment and clear that flag. Photos saved through ImagePicker open a receipt or add-card
 * window, and are held back until onResume while the activity is paused.
 */
package app.screens;

import android.animation.Animator;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import app.camera.ImagePicker;
import app.dialog.OverlayDialog;
import app.json.ToolbarIconsUpdater;
import app.model.ActionBarConfig;
import app.model.Company;
import app.model.LoyaltyCard;
import app.net.ApiClient;
import app.net.ApiRequest;
import app.net.Settings;
import app.ui.LoyaltyCardsAdapter;
import app.ui.LoyaltyPagerAdapter;
import app.util.ColorUtils;
import app.util.DimensionUtils;
import app.widget.ItemAnimationStarter;
import app.widget.ListSnapshotAnimator;
import pl.elnezo.tapon.mobile.MainActivity;
import pl.elnezo.tapon.mobile.R;
import pl.elnezo.tapon.mobile.views.actionbar.MyActionBar;
import pl.elnezo.tapon.mobile.views.widgets.ReorderListView;

public class LoyaltyCardsWindow extends BaseLocationFragment {
    /**
     * Created in setupViews with photoListener as its save callback; activity results and
     * permission results reach it through the forwarding overrides below.
     */
    public ImagePicker photoPicker;
    public ViewPager cardsPager;
    public TabLayout tabLayout;
    public ImageView searchButton;
    public ImageView messagesButton;

    /**
     * The same list instance is given to pagerAdapter.cards, and applyCards clears and refills it
     * in place, so the adapter always reads the current contents; a non-empty list keeps
     * supportsActionBar true.
     */
    public ArrayList<LoyaltyCard> cards;

    /**
     * Both start as NaN on a fresh start until onLocationChanged stores a fix; they are saved with
     * the state and passed on to AddReceiptWindow.
     */
    public double longitude;
    public double latitude;

    public LoyaltyPagerAdapter pagerAdapter;
    //for case when user selected photo in gallery, but we didn't have time to edit photo because fragment was paused
    public File pendingFile;
    /**
     * Company handed to AddReceiptWindow when a photo arrives with forGetCard false; onResume
     * clears it after replaying a pending file.
     */
    public Company expectedCompany;
    /**
     * Chooses where a saved photo goes: true opens AddLoyaltyCardWindow, false opens
     * AddReceiptWindow with expectedCompany.
     */
    public boolean forGetCard;
    /**
     * Set by requestCards and cleared by finishCardsLoading or hideLoading; while set,
     * pull-to-refresh does not start a new request and supportsActionBar stays true.
     */
    public boolean loading;

    public static final int DEFAULT_FLAG = 0;

    {
        // Runs once per instance, before setup. The messages button is shown, and onUserVisible later
        // adds the tab strip to the action bar.
        ActionBarConfig.Builder builder = new ActionBarConfig.Builder();

        builder.showBackButton = true;
        builder.showTitle = true;
        builder.showSearch = true;
        builder.showMenu = true;
        builder.showLogo = true;
        builder.showSubtitle = true;
        builder.setDefaultTextStyle();
        builder.setDefaultColors();
        ActionBarConfig.Style options = builder.style;
        options.type = MyActionBar.LeftButtonAction.BACK;
        options.titleResId = R.string.window_loyalty_cards_title;
        options.showMessagesButton = true;

        layoutFlags = builder.build();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.window_loyalty_cards;
    }

    @Override
    public void bindViews(View v, Bundle b) {
        final MainActivity activity = getMainActivity();
        int actionBarTint = ColorUtils.getColor(activity, R.color.white);

        searchButton = MyActionBar.createIconView(activity, R.drawable.ic_search_black_24dp, actionBarTint);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.showWindow(new SpotlightSearchFragment(), true);
            }
        });
        getActionBar().addRightView(searchButton);
        messagesButton = getActionBar().getMessagesButton();

        // attachToRoot is false, so the action bar only supplies layout params here and the strip
        // is not yet added to it.
        tabLayout = (TabLayout) LayoutInflater.from(getMainActivity()).inflate(R.layout.tab_layout_cyan, getActionBar(), false);
        tabLayout.setBackgroundColor(ColorUtils.getColor(getMainActivity(), R.color.dull_cyan));
        // Provisional settings; setupViews replaces the mode and gravity after measuring the tabs.
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayout.setTabGravity(TabLayout.GRAVITY_CENTER);
        // Scrolls the cards list to the top. Only a LoyaltyCardsListFragment page has a list, so
        // other pages are ignored.
        TabLayout.OnTabSelectedListener tabListener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                int index = tab.getPosition();
                Fragment f = pagerAdapter.getFragment(index);
                if (f instanceof LoyaltyCardsListFragment) {
                    ListView list = ((LoyaltyCardsListFragment) f).cardsList;
                    if (list != null) {
                        list.smoothScrollToPosition(0);
                    }
                }
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }
        };
        tabLayout.addOnTabSelectedListener(tabListener);
    }

    @Override
    public void setupViews(View v, Bundle b) {
        cardsPager = v.findViewById(R.id.cardsPager);
        photoPicker = new ImagePicker();
        photoPicker.attach(getMainActivity(), this, photoListener);
        pagerAdapter = new LoyaltyPagerAdapter(getChildFragmentManager(), getMainActivity());

        if (b != null) {
            // The bundle holds serialized app classes such as LoyaltyCard and Company, so it needs
            // this class loader to read them back.
            b.setClassLoader(LoyaltyCardsWindow.class.getClassLoader());
            photoPicker.restoreState(b);

            // Per-page saved bundles keyed by page type, as written by onSaveInstanceState; they
            // are handed to the adapter before it is attached to the pager.
            HashMap<String, Bundle> adapterData = (HashMap<String, Bundle>) b.getSerializable("adapter");
            if (adapterData != null) {
                pagerAdapter.savedStates = adapterData;
            }

            cards = (ArrayList<LoyaltyCard>) b.getSerializable("LARGE_DATA_companies");

            expectedCompany = (Company) b.getSerializable("LARGE_DATA_expectedCompany");

            longitude = b.getDouble("longitude");
            latitude = b.getDouble("latitude");
            forGetCard = b.getBoolean("forGetCard");
        } else {
            cards = new ArrayList<>();

            longitude = Double.NaN;
            latitude = Double.NaN;
        }

        // Only a reference is assigned, so the adapter and this window share one cards list.
        pagerAdapter.cardsListener = cardClickListener;
        pagerAdapter.fmcgListener = companyListener;
        pagerAdapter.refreshListener = refreshListener;
        pagerAdapter.cardsCallback = listListener;
        pagerAdapter.cards = cards;
        cardsPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(cardsPager);
        // Measures the tabs at their natural width with UNSPECIFIED specs. For example, a 500 px
        // strip on a 360 px content width stays scrollable, while a 300 px strip becomes fixed and
        // fills the width.
        View tabStrip = tabLayout.getChildAt(0);
        if (tabStrip != null) {
            int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            tabLayout.measure(w, h);
            if (tabStrip.getMeasuredWidth() > getMainActivity().screenInfo.contentWidth) {
                tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
            } else {
                tabLayout.setTabMode(TabLayout.MODE_FIXED);
            }
            tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        }
        // A CompanyProductsFragment position reported in onPageSelected triggers a visible reload only when
        // supportsActionBar is false, meaning there are no cards and nothing is loading.
        cardsPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                Fragment f = pagerAdapter.fragments.get(position);
                if (f instanceof CompanyProductsFragment) {
                    if (!supportsActionBar()) {
                        reloadCards(false);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        if (b != null) {
            b.setClassLoader(LoyaltyCardsWindow.class.getClassLoader());
            // getInt yields 0 when the key is absent, so only a negative stored index skips this.
            int pagerIndex = b.getInt("pagerIndex");
            if (pagerIndex >= 0) {
                cardsPager.setCurrentItem(pagerIndex);
            }
        }
        // Hidden here and shown by onUserVisible.
        cardsPager.setVisibility(View.INVISIBLE);
    }

    /**
     * openScanner passes the on-screen bounds it receives to QrScannerFragment2, with forGetCard
     * false and this window's id as the window to return to.
     */
    public LoyaltyCardsListFragment.CardActionListener listListener = new AddCardHandler(this) {
        @Override
        public void openMenu(Company company, View v) {
            showPhotoMenu(LoyaltyCardsWindow.this, company, v);
        }

        @Override
        public void openScanner(int translateX, int translateY, int width, int height) {
            QrScannerFragment2 fragment = new QrScannerFragment2();
            Bundle bundle = new Bundle();
            bundle.putInt(ParamKeys.KEY_TRANSLATE_X, translateX);
            bundle.putInt(ParamKeys.KEY_TRANSLATE_Y, translateY);
            bundle.putInt(ParamKeys.KEY_WIDTH, width);
            bundle.putInt(ParamKeys.KEY_HEIGHT, height);
            bundle.putBoolean("forGetCard", false);
            bundle.putInt(ParamKeys.KEY_BACK_TO_WINDOW, getWindowId());
            fragment.setArguments(bundle);
            getMainActivity().showWindow(fragment, true);
        }
    };

    /**
     * Item ids 1 and 2 mark the camera and gallery entries. The choice goes to a
     * CardPhotoSourceListener bound to the given company.
     */
    public static void showPhotoMenu(LoyaltyCardsWindow parent, Company company, View v) {
        OverlayDialog dialog = new OverlayDialog(parent.getMainActivity());
        dialog.attachAnchor(v);
        dialog.addItem(parent.loadDrawable(R.drawable.ic_camera_cyan_32dp), 1, parent.getString(R.string.camera));
        dialog.addItem(parent.loadDrawable(R.drawable.ic_gallery_cyan_32dp), 2, parent.getString(R.string.gallery));
        dialog.itemListener = new CardPhotoSourceListener(parent, company);
        dialog.show();
    }

    /**
     * A type-2 card whose company is null is ignored; every other type opens the card details.
     */
    public LoyaltyCardsAdapter.ItemClickCallback cardClickListener = new CompanyListener(this) {
        @Override
        public void onItemClick(View v, LoyaltyCard card) {
            int type = card.type;

            // type 2 is a card bound to a company profile
            if (type == 2) {
                Company company = card.company;
                if (company != null) {
                    openCompanyProfile(company);
                }
            } else {
                openCardDetails(card);
            }
        }
    };

    /**
     * addPoints goes through the same photo menu as the card list. addPointsByCode builds the
     * scanner like openScanner, but takes the bounds from the tapped view (left and top relative
     * to its parent) and adds the company id and JSON.
     */
    public LoyaltyCardsFragment.LoyaltyListener companyListener = new LoyaltyControllerListener(this) {
        @Override
        public void addPoints(Company company, View v) {
            showPhotoMenu(LoyaltyCardsWindow.this, company, v);
        }

        @Override
        public void addPointsByCode(Company company, View v) {
            QrScannerFragment2 fragment = new QrScannerFragment2();
            Bundle bundle = new Bundle();
            bundle.putInt(ParamKeys.KEY_TRANSLATE_X, v.getLeft());
            bundle.putInt(ParamKeys.KEY_TRANSLATE_Y, v.getTop());
            bundle.putInt(ParamKeys.KEY_WIDTH, v.getWidth());
            bundle.putInt(ParamKeys.KEY_HEIGHT, v.getHeight());
            bundle.putBoolean("forGetCard", false);
            bundle.putInt(ParamKeys.KEY_BACK_TO_WINDOW, getWindowId());
            bundle.putLong("companyId", company.id);
            bundle.putString("baseCompany", company.toJson().toString());
            fragment.setArguments(bundle);
            getMainActivity().showWindow(fragment, true);
        }

        @Override
        public void openCompany(Company company, View v) {
            openCompanyProfile(company);
        }

        @Override
        public void openOptions(Company company, View v) {
            CompanyProfileFragment fragment = new CompanyProfileFragment();
            Bundle bundle = new Bundle();
            bundle.putLong("companyId", company.id);
            bundle.putSerializable("baseCompany", company.toJson().toString());
            fragment.setArguments(bundle);
            getMainActivity().showWindow(fragment, true);
        }

        @Override
        public void openProducts(Company company) {
            openCompanyProfile(company);
        }
    };

    /**
     * reloadCards(true) is the silent path, so a pull refresh shows no list footer.
     */
    public SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            //blocking refresh if loading
            if (loading) {
                LoyaltyCardsListFragment f = getCardsFragment();
                if (f != null) {
                    f.onHide();
                }
            } else {
                reloadCards(true);
            }
        }
    };

    /**
     * When the activity is missing or paused, the file is parked in pendingFile for onResume;
     * otherwise forGetCard picks the target window right away.
     */
    public ImagePicker.OnFileSavedListener photoListener = new ImagePicker.OnFileSavedListener() {
        @Override
        public void onFileSaved(File photoFile) {
            if (getMainActivity() == null || getMainActivity().paused) {
                pendingFile = photoFile;
            } else {
                if (forGetCard) {
                    openCardFragment(photoFile, false);
                } else {
                    openCompanyFragment(expectedCompany, photoFile);
                }
            }
        }
    };

    @Override
    public void onSaveInstanceState(Bundle b) {
        if (photoPicker != null) {
            b.putParcelable("cameraImageUri", photoPicker.photoUri);
        }

        b.putSerializable("LARGE_DATA_companies", cards);

        int pagerIndex = cardsPager.getCurrentItem();
        b.putInt("pagerIndex", pagerIndex);

        if (pagerAdapter != null) {
            for (int i = 0; i < pagerAdapter.pageTypes.size(); i++) {
                Fragment f = pagerAdapter.getFragment(i);
                if (f != null) {
                    String key = String.valueOf(pagerAdapter.pageTypes.get(i));
                    Bundle bundle = pagerAdapter.savedStates.get(key);
                    if (bundle == null) {
                        bundle = new Bundle();
                    }
                    f.onSaveInstanceState(bundle);
                    pagerAdapter.savedStates.put(key, bundle);
                }
            }
        }
        b.putSerializable("adapter", pagerAdapter != null ? pagerAdapter.savedStates : null);
        b.putDouble("longitude", longitude);
        b.putDouble("latitude", latitude);
        b.putSerializable("LARGE_DATA_expectedCompany", expectedCompany);
        b.putBoolean("forGetCard", forGetCard);

        super.onSaveInstanceState(b);
    }

    @Override
    public boolean supportsActionBar() {
        return loading || !cards.isEmpty();
    }

    @Override
    public void onUserVisible() {
        addViewToActionBar(tabLayout, true);
        cardsPager.setVisibility(View.VISIBLE);

        if (cards.isEmpty()) {
            reloadCards(false);
        } else {
            refreshCards();
        }
    }

    @Override
    public void onUserHidden() {
        reloadCards(false);
    }

    /**
     * Hides the empty state first, so it does not stay up during the request; silently only
     * controls whether the footer appears.
     */
    public final void reloadCards(boolean silently) {
        LoyaltyCardsListFragment cardsFragment = getCardsFragment();
        if (cardsFragment != null) {
            cardsFragment.hideEmptyState();
        }

        requestCards(silently);
    }

    /**
     * Always asks for page 1. The response goes to UpdateRequestCallback, which receives this
     * window in both of its arguments.
     */
    public final void requestCards(boolean silently) {
        if (!silently) {
            LoyaltyCardsListFragment f = getCardsFragment();
            if (f != null) {
                f.showFooter();
            }
        }
        loading = true;

        ApiClient requestQueue = getMainActivity().requestQueue;
        HashMap<String, String> params = new HashMap<>();
        params.put("currentPage", String.valueOf(1));
        Settings settings = new Settings(5, -2L, false, true);
        ApiRequest request = new ApiRequest("Account/Loyalty/Cards/getAll", params, settings, null);
        requestQueue.executeAsync(request, new UpdateRequestCallback(this, this));
    }

    /**
     * Looks the fragment up again before each call because the pager page may be gone; loading is
     * cleared even when no fragment exists.
     */
    public static void finishCardsLoading(LoyaltyCardsWindow window) {
        LoyaltyCardsListFragment f = window.getCardsFragment();
        if (f != null) {
            f.hideProgress();
        }

        f = window.getCardsFragment();
        if (f != null) {
            f.onHide();
        }

        window.loading = false;
    }

    /**
     * Like reloadCards(true), but also calls onHide on the list before the silent request.
     */
    public final void refreshCards() {
        LoyaltyCardsListFragment f = getCardsFragment();
        if (f != null) {
            f.hideEmptyState();
        }

        f = getCardsFragment();
        if (f != null) {
            f.onHide();
        }

        requestCards(true);
    }

    /**
     * Parses each JSON item into a LoyaltyCard, dropping type-3 cards and any item whose parsing
     * throws; a null array empties the list. Then it replaces the shared list between two
     * snapshots of the list's item ids so the reorder animator can animate the change. Toolbar
     * icons are updated 300 ms later.
     */
    public static void applyCards(LoyaltyCardsWindow window, JSONArray array) {
        ArrayList<LoyaltyCard> newCards = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                try {
                    LoyaltyCard card = new LoyaltyCard(array.getJSONObject(i));
                    if (card.type != 3) {
                        newCards.add(card);
                    }
                } catch (Exception ignored) {
                }
            }
        }

        boolean animated = false;

        // snapshot the rows shown before the data changes
        LoyaltyCardsListFragment f = window.getCardsFragment();
        if (f != null) {
            ReorderListView list = f.cardsList;
            if (list != null) {
                ListSnapshotAnimator animator = list.reorderController;
                if (animator != null) {
                    Animator running = animator.animator;
                    if (running != null && running.isRunning()) {
                        // A running reorder animation is cancelled and the list scroll is stopped,
                        // so the captured snapshots match settled row positions.
                        animator.animator.cancel();
                    }
                    animator.listView.smoothScrollBy(0, 0);
                    animator.collectItemIds(animator.previousItemIds);
                    animator.captureSnapshots(animator.snapshots, false);
                }
            }
        }

        window.cards.clear();
        window.cards.addAll(newCards);

        f = window.getCardsFragment();
        if (f != null) {
            f.showDataLoaded();
        }

        // onShow is called only when no cards remain after the update.
        if (window.cards.isEmpty()) {
            f = window.getCardsFragment();
            if (f != null) {
                f.onShow();
            }
        }

        f = window.getCardsFragment();
        if (f != null) {
            ReorderListView list = f.cardsList;
            if (list != null) {
                ListSnapshotAnimator animator = list.reorderController;
                if (animator != null) {
                    animator.collectItemIds(animator.currentItemIds);
                    // Changed ids animate. If rows were removed, their heights are summed: for
                    // example, removed rows of 120 and 80 px set a preferred size of 200. The
                    // animation starts in a pre-draw listener, once the new rows are laid out.
                    // Unchanged ids just refresh and reset the animator.
                    if (!animator.currentItemIds.equals(animator.previousItemIds)) {
                        // keep the list height while removed rows animate away
                        if (animator.controller != null && animator.currentItemIds.size() < animator.previousItemIds.size()) {
                            int removedHeight = 0;
                            for (Map.Entry<Long, ListSnapshotAnimator.SnapshotEntry> entry : animator.snapshots.entrySet()) {
                                if (!animator.currentItemIds.contains(entry.getKey())) {
                                    removedHeight += entry.getValue().endBounds.height();
                                }
                            }
                            if (removedHeight > 0) {
                                animator.controller.setPreferredSize(removedHeight);
                                animator.controller.update();
                            }
                        }
                        animator.adapter.notifyDataSetChanged();
                        ViewTreeObserver observer = animator.listView.getViewTreeObserver();
                        observer.addOnPreDrawListener(new ItemAnimationStarter(animator, observer));
                    } else {
                        animator.adapter.notifyDataSetChanged();
                        animator.reset();
                    }
                }
            }

            f.updateBackground();
            // Set whenever the fragment exists, even without a list or animator, so the
            // refreshAdapter fallback runs only when no fragment was found at this point.
            animated = true;
        }

        if (!animated) {
            f = window.getCardsFragment();
            if (f != null) {
                f.refreshAdapter();
            }
        }

        MainActivity activity = window.getMainActivity();
        activity.handler.postDelayed(new ToolbarIconsUpdater(activity, window), 300);
    }

    /**
     * The card travels to the details window as a JSON string under jsonCard.
     */
    private void openCardDetails(LoyaltyCard card) {
        LoyaltyCardDetailsFragment fragment = new LoyaltyCardDetailsFragment();
        Bundle bundle = new Bundle();
        JSONObject json = card.toJson();

        bundle.putString("jsonCard", json.toString());
        fragment.setArguments(bundle);
        getMainActivity().showWindow(fragment, true);
    }

    private void openCompanyProfile(Company company) {
        CompanyProfileFragment fragment = new CompanyProfileFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("companyId", company.id);
        bundle.putString("baseCompany", company.toJson().toString());
        fragment.setArguments(bundle);
        getMainActivity().showWindow(fragment, true);
    }

    public final void openCardFragment(File photoFile, boolean animated) {
        AddLoyaltyCardWindow fragment = new AddLoyaltyCardWindow();
        Bundle bundle = new Bundle();
        bundle.putSerializable("file", photoFile);
        fragment.setArguments(bundle);
        getMainActivity().showWindow(fragment, animated);
    }

    /**
     * Latitude and longitude may still be NaN; the company is added only when non-null, and the
     * window opens without animation.
     */
    public final void openCompanyFragment(Company company, File photoFile) {
        AddReceiptWindow fragment = new AddReceiptWindow();
        Bundle bundle = new Bundle();
        bundle.putSerializable("file", photoFile);
        bundle.putDouble("longitude", longitude);
        bundle.putDouble("latitude", latitude);
        if (company != null) {
            BundleUtils.putSerializedValue(company, bundle, "jsonCompany");
        }

        fragment.setArguments(bundle);
        getMainActivity().showWindow(fragment, false);
    }

    /**
     * Finds the page of type 0. Any exception, including a failed cast when that page is not a
     * LoyaltyCardsListFragment, becomes null, and every caller null-checks the result.
     */
    public final LoyaltyCardsListFragment getCardsFragment() {
        if (pagerAdapter != null) {
            try {
                int index = pagerAdapter.findPageIndex(0);
                return (LoyaltyCardsListFragment) pagerAdapter.getFragment(index);
            } catch (Exception ignored) {
            }
        }
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (photoPicker != null) {
            photoPicker.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        super.onLocationChanged(location);

        longitude = location.getLongitude();
        latitude = location.getLatitude();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (photoPicker != null) {
            photoPicker.onRequestPermissionsResult(requestCode);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (pendingFile != null) {
            if (forGetCard) {
                openCardFragment(pendingFile, false);
            } else {
                openCompanyFragment(expectedCompany, pendingFile);
            }
            pendingFile = null;
            expectedCompany = null;
        }
    }

    /**
     * Same as finishCardsLoading without hideProgress.
     */
    public static void hideLoading(LoyaltyCardsWindow window) {
        LoyaltyCardsListFragment f = window.getCardsFragment();
        if (f != null) {
            f.onHide();
        }

        window.loading = false;
    }

    /**
     * Works only while the first pager page is current. The card index is turned into a visible
     * child index: with 1 header, first visible position 3 and card index 5, the child is 5 - (3 -
     * 1) = 3. An off-screen row yields no child, and then the pager or null is returned, depending
     * on parentIfFailed.
     */
    public View findCardView(int id, boolean parentIfFailed) {
        if (cardsPager == null || cardsPager.getCurrentItem() != 0) {
            return null;
        }

        int position = findCardPosition(id);
        if (position != -1) {
            LoyaltyCardsListFragment f = getCardsFragment();
            View listItem = null;
            if (f != null && f.cardsList != null && position != -1) {
                int firstPosition = f.cardsList.getHeaderViewsCount();
                position -= f.cardsList.getFirstVisiblePosition() - firstPosition;
                listItem = f.cardsList.getChildAt(position);
            }

            View v = listItem != null ? listItem.findViewById(id) : null;
            if (v != null) {
                return v;
            } else {
                return parentIfFailed ? cardsPager : null;
            }
        } else {
            return null;
        }
    }

    /**
     * Maps a view id to the index of the first type-2 card with a company that meets that id's
     * condition; unknown ids or no match give -1.
     */
    public final int findCardPosition(int viewId) {
        switch (viewId) {
            case R.id.userPointsContainer: {
                if (!cards.isEmpty()) {
                    for (int i = 0; i < cards.size(); i++) {
                        if (cards.get(i).type == 2 && cards.get(i).company != null) {
                            return i;
                        }
                    }
                }
                break;
            }
            case R.id.collectPointsButton: {
                if (!cards.isEmpty()) {
                    for (int i = 0; i < cards.size(); i++) {
                        if (cards.get(i).type == 2 && cards.get(i).company != null && cards.get(i).company.isLoyaltyProgramPromoted()) {
                            return i;
                        }
                    }
                }
                break;
            }
            case R.id.companyLogoView: {
                if (!cards.isEmpty()) {
                    for (int i = 0; i < cards.size(); i++) {
                        if (cards.get(i).type == 2 && cards.get(i).company != null) {
                            return i;
                        }
                    }
                }
                break;
            }
            case R.id.optionsView: {
                if (!cards.isEmpty()) {
                    for (int i = 0; i < cards.size(); i++) {
                        if (cards.get(i).type == 2 && cards.get(i).company != null && !cards.get(i).company.hasTransactions && cards.get(i).company.hasFavouriteShops) {
                            return i;
                        }
                    }
                }
                break;
            }
            case R.id.userGiftCardsContainer: {
                if (!cards.isEmpty()) {
                    for (int i = 0; i < cards.size(); i++) {
                        if (cards.get(i).type == 2 && cards.get(i).company != null && cards.get(i).company.isTapOnPaymentEnabled) {
                            return i;
                        }
                    }
                }
                break;
            }
        }
        return -1;
    }

    /**
     * Adds the header count to turn the card index into a list position, then scrolls that row to
     * the top over 300 ms.
     */
    public void scrollToCard(int id) {
        int position = findCardPosition(id);
        if (position != -1) {
            LoyaltyCardsListFragment f = getCardsFragment();
            if (f != null && f.cardsList != null) {
                position += f.cardsList.getHeaderViewsCount();
                f.cardsList.smoothScrollToPositionFromTop(position, DimensionUtils.dpToPx(0), 300);
            }
        }
    }

    /**
     * The abstract listener bases only store the window reference; the anonymous subclasses above
     * reach the window through the outer instance instead.
     */
    public abstract static class CompanyListener implements LoyaltyCardsAdapter.ItemClickCallback {
        public final LoyaltyCardsWindow fragment;

        public CompanyListener(LoyaltyCardsWindow fragment) {
            this.fragment = fragment;
        }

        public abstract void onItemClick(View v, LoyaltyCard card);
    }

    public abstract static class AddCardHandler implements LoyaltyCardsListFragment.CardActionListener {
        public final LoyaltyCardsWindow window;

        public AddCardHandler(LoyaltyCardsWindow window) {
            this.window = window;
        }

        public abstract void openMenu(Company company, View v);

        public abstract void openScanner(int translateX, int translateY, int width, int height);
    }

    public abstract static class LoyaltyControllerListener implements LoyaltyCardsFragment.LoyaltyListener {
        public final LoyaltyCardsWindow window;

        public LoyaltyControllerListener(LoyaltyCardsWindow window) {
            this.window = window;
        }

        public abstract void addPoints(Company company, View v);

        public abstract void addPointsByCode(Company company, View v);

        public abstract void openCompany(Company company, View v);

        public abstract void openOptions(Company company, View v);

        public abstract void openProducts(Company company);
    }
}
