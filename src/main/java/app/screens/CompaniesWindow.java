/*
 * Lists companies fetched from the "Account/Companies/getAll" endpoint and plays a fly-away
 * animation when a company's like is confirmed. requestCompanies shows a spinner, sets loading and
 * sends the request with a CompaniesLoadCallback. The static hideProgress and showCompanies take
 * the window as an argument and refill the companies list that the adapter shares. pendingLikes
 * links a company id to its pressed button: likeListener consumes an entry to animate a filled
 * copy, and resetLikeButton restores the button and drops the entry.
 */
package app.screens;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

import app.model.ActionBarConfig;
import app.model.Company;
import app.net.ApiClient;
import app.net.ApiRequest;
import app.net.OwnedResponseHandler;
import app.net.Settings;
import app.ui.CompaniesAdapter;
import app.widget.ConfettiDrawable;
import pl.elnezo.tapon.mobile.R;
import pl.elnezo.tapon.mobile.views.actionbar.MyActionBar;
import pl.elnezo.tapon.mobile.views.widgets.LikeButton;
import pl.elnezo.tapon.mobile.views.widgets.ShapeProgressDrawable;
import androidx.core.view.ViewCompat;

public class CompaniesWindow extends BaseLocationFragment {
    public static final int DEFAULT_POSITION = 0;

    public CompaniesAdapter adapter;
    public ArrayList<Company> companies;
    public ListView companiesList;
    public View progressBar;
    public View footerProgressBar;
    public View emptyContainer;
    /**
     * Set by requestCompanies and cleared only by hideProgress; supportsActionBar reads it, so the
     * action bar stays available while a request runs on an empty list.
     */
    public boolean loading;
    public ViewGroup rootLayout;

    /**
     * Keyed by company id, so there is at most one pending like per company; both likeListener and
     * resetLikeButton remove the entry.
     */
    public HashMap<Long, PendingLike> pendingLikes = new HashMap<>();

    /**
     * Keeps the pressed button so the animation can start from its window position, size, padding
     * and color.
     */
    public class PendingLike {
        public Company company;
        public LikeButton likeButton;

        public PendingLike(Company company, LikeButton likeButton) { this.company = company; this.likeButton = likeButton; }
    }

    /**
     * Action bar with title, search, menu, logo, back button and messages button; the left button
     * acts as back.
     */
    public CompaniesWindow() {
        ActionBarConfig.Builder builder = new ActionBarConfig.Builder();
        builder.showTitle = true;
        builder.showSearch = true;
        builder.showMenu = true;
        builder.showLogo = true;
        builder.showBackButton = true;
        builder.setDefaultTextStyle();
        builder.setDefaultColors();
        ActionBarConfig.Style style = builder.style;
        style.type = MyActionBar.LeftButtonAction.BACK;
        style.titleResId = R.string.window_companies_title;
        style.showMessagesButton = true;
        this.layoutFlags = builder.build();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.window_companies;
    }

    @Override
    public void setupViews(View view, Bundle savedInstanceState) {
        rootLayout = (ViewGroup) view;
        companiesList = (ListView) view.findViewById(R.id.companiesListView);
        progressBar = view.findViewById(R.id.windowProgressBar);
        emptyContainer = view.findViewById(R.id.emptyListContainer);
        ViewGroup footer = (ViewGroup) LayoutInflater.from(getMainActivity()).inflate(R.layout.list_progress_footer_white, companiesList, false);
        footerProgressBar = footer.findViewById(R.id.listProgressBar);
        // The adapter holds this same list object, so later updates must change it in place rather
        // than replace it.
        companies = savedInstanceState != null ? ((ArrayList<Company>) savedInstanceState.getSerializable("LARGE_DATA_companies")) : new ArrayList<>();
        adapter = new CompaniesAdapter(getMainActivity(), companies);
        adapter.clickListener = adapterListener;
        adapter.removeListener = likeListener;
        // Added before setAdapter, which older ListView versions require for footer views.
        companiesList.addFooterView(footer);
        companiesList.setAdapter(adapter);
        companiesList.setOnScrollListener(adapter);
        ViewCompat.setBackground(companiesList, new ConfettiDrawable(20, -1069833710L, 0.2F));
        progressBar.setVisibility(View.GONE);
        footerProgressBar.setVisibility(View.GONE);
        emptyContainer.setVisibility(View.GONE);

        if (savedInstanceState != null) {
            savedInstanceState.setClassLoader(CompaniesWindow.class.getClassLoader());
            final Parcelable parcelable = savedInstanceState.getParcelable("list");
            if (parcelable != null) {
                companiesList.onRestoreInstanceState(parcelable);
            }
            // A missing key reads as 0, so the list falls back to the first row with no offset.
            int index = savedInstanceState.getInt("listIndex");
            int yOffset = savedInstanceState.getInt("listYOffset");
            companiesList.setSelectionFromTop(index, yOffset);
            if (!companies.isEmpty()) {
                hideEmptyView();
            }
        }
    }

    @Override
    public void bindViews(View view, Bundle savedInstanceState) {

    }

    @Override
    public boolean supportsActionBar() {
        // True while a load runs or once there are companies to show.
        if (loading || !companies.isEmpty()) {
            return true;
        }
        return false;
    }

    @Override
    public void onViewPrepared(View view) {
        if (companiesList != null) {
            companiesList.smoothScrollToPosition(0);
        }
    }

    @Override
    public void onUserVisible() {
        // Whether or not companies are already listed, the empty view is hidden and the list is
        // fetched again on each show.
        if (!companies.isEmpty()) {
            emptyContainer.setVisibility(View.GONE);
            requestCompanies();
        } else {
            emptyContainer.setVisibility(View.GONE);
            requestCompanies();
        }
    }

    @Override
    public void onUserHidden() {
        emptyContainer.setVisibility(View.GONE);
        requestCompanies();
    }

    /**
     * The full-window spinner is used only for the first load; with rows already listed, the
     * footer spinner is used so the rows stay visible.
     */
    public final void requestCompanies() {
        (companies.isEmpty() ? progressBar : footerProgressBar).setVisibility(View.VISIBLE);
        loading = true;
        final ApiClient client = getMainActivity().requestQueue;
        HashMap<String, String> map = new HashMap<>();
        // Always asks for page 1, and showCompanies replaces the whole list rather than appending
        // to it.
        map.put("currentPage", String.valueOf(1));
        Settings settings = new Settings(5, 1209600000L, false, true);
        final OwnedResponseHandler callback = new CompaniesLoadCallback(this, this);
        client.executeAsync(new ApiRequest("Account/Companies/getAll", map, settings, null), callback);
    }

    public final void hideEmptyView() {
        emptyContainer.setVisibility(View.GONE);
    }

    @Override
    public void onSaveInstanceState(final Bundle savedInstanceState) {
        savedInstanceState.putSerializable("LARGE_DATA_companies", companies);
        // The list's own state plus the first visible index and its pixel offset are saved;
        // setupViews restores both, applying setSelectionFromTop last.
        savedInstanceState.putParcelable("list", companiesList.onSaveInstanceState());
        int index = companiesList.getFirstVisiblePosition();
        View child = companiesList.getChildAt(0);
        // The first visible child's top is negative when it is partly scrolled off. For example,
        // index 3 with 40 px hidden saves 3 and -40, and setSelectionFromTop(3, -40) restores that
        // exact position; with no children the offset is 0.
        savedInstanceState.putInt("listYOffset", child != null ? child.getTop() : 0);
        savedInstanceState.putInt("listIndex", index);
        super.onSaveInstanceState(savedInstanceState);
    }

    public CompaniesAdapter.CompanyClickListener adapterListener = new CompanyHandler(this);

    /**
     * Runs when the adapter reports a changed company; only companies with a pending like get the
     * animation, and the original button stays in place while a filled copy flies away.
     */
    public CompaniesAdapter.CompanyChangeListener likeListener = new CompaniesListener(this) {
        @Override
        public void onCompanyChanged(final Company company) {
            // Does nothing when getMainActivity() returns null, since the copy needs the activity
            // both as its context and for the screen size.
            if (getMainActivity() == null) return;
            final PendingLike pendingLike = pendingLikes.get(company.id);
            if (pendingLike == null) return;

            // Window coordinates of the pressed button. rootLayout's padding is subtracted below to
            // place the copy.
            int[] location = new int[2];
            pendingLike.likeButton.getLocationInWindow(location);

            RectF rectFrom = new RectF(
                    location[0],
                    location[1],
                    location[0] + pendingLike.likeButton.getWidth(),
                    location[1] + pendingLike.likeButton.getHeight());

            // The copy gets the original's padding and size so that its shape lines up exactly
            // over it.
            Rect padding = new Rect(
                    pendingLike.likeButton.getPaddingLeft(),
                    pendingLike.likeButton.getPaddingTop(),
                    pendingLike.likeButton.getPaddingRight(),
                    pendingLike.likeButton.getPaddingBottom());

            int initialColor = pendingLike.likeButton.getColor();

            // Position a filled copy of the button over the original one
            LikeButton likeButton = new LikeButton(getMainActivity(), null);
            likeButton.setState(ShapeProgressDrawable.IndicatorState.FILL);
            likeButton.setColor(initialColor);
            likeButton.setPadding(padding.left, padding.top, padding.right, padding.bottom);
            likeButton.setLayoutParams(new ViewGroup.LayoutParams((int) rectFrom.width(), (int) rectFrom.height()));
            rootLayout.addView(likeButton);
            likeButton.setX(rectFrom.left - rootLayout.getPaddingLeft());
            likeButton.setY(rectFrom.top - rootLayout.getPaddingTop());

            // calculate button target location
            float midX = getMainActivity().screenInfo.width * 0.1F - rectFrom.width() / 2;
            // The horizontal target is 10% of the screen width minus half the button width; a 1080
            // px screen and a 100 px button give 108 - 50 = 58. The vertical target moves the copy
            // down by a whole screen height.
            float endY = getMainActivity().screenInfo.height;

            // X decelerates sharply while Y keeps the default interpolator, so the copy traces a
            // curve; it also turns once counterclockwise and grows to 1.2x with an overshoot.
            DecelerateInterpolator decelerate = new DecelerateInterpolator(3F);
            OvershootInterpolator overshoot = new OvershootInterpolator();

            ObjectAnimator xAnim = ObjectAnimator.ofFloat(likeButton, View.TRANSLATION_X, midX);
            xAnim.setInterpolator(decelerate);
            ObjectAnimator yAnim = ObjectAnimator.ofFloat(likeButton, View.TRANSLATION_Y, endY);
            ObjectAnimator rotAnim = ObjectAnimator.ofFloat(likeButton, View.ROTATION, -360F);
            ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(likeButton, View.SCALE_X, 1.2F);
            scaleXAnim.setInterpolator(overshoot);
            ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(likeButton, View.SCALE_Y, 1.2F);
            scaleYAnim.setInterpolator(overshoot);

            AnimatorSet animatorSet = new AnimatorSet();
            // The set's duration applies to all five animators, so they start and end together.
            animatorSet.setDuration(1000);
            animatorSet.playTogether(xAnim, yAnim, rotAnim, scaleXAnim, scaleYAnim);
            animatorSet.addListener(new LikeButtonAnimationListener(CompaniesWindow.this, likeButton));
            // The entry is removed right after the start, so a repeated change event for the same
            // company does nothing until a new like is pending.
            animatorSet.start();

            // remove from hashmap
            pendingLikes.remove(pendingLike.company.id);
        }
    };

    public static void hideProgress(CompaniesWindow window) { window.progressBar.setVisibility(View.GONE); window.footerProgressBar.setVisibility(View.GONE); window.loading = false; }
    /**
     * Elements that fail to parse are skipped silently, and a null array yields an empty list.
     */
    public static void showCompanies(CompaniesWindow window, JSONArray jsonArray) {
        ArrayList<Company> parsedCompanies = new ArrayList<>();
        int i;
        if (jsonArray != null) {
            for (i = 0 ; i < jsonArray.length() ; i++) {
                try {
                    parsedCompanies.add(new Company(jsonArray.getJSONObject(i)));
                } catch (Exception ignored) {
                }
            }
        }

        ArrayList<Company> filteredCompanies = new ArrayList<>();
        i = 0;
        while (i < parsedCompanies.size()) {
            Company company = parsedCompanies.get(i);
            // Keeps only companies with no transactions and no favourite shops for which
            // hasShops() is true.
            if ((!company.hasTransactions) && (!company.hasFavouriteShops) && (company.hasShops())) {
                filteredCompanies.add(company);
            }
            i++;
        }
        window.companies.clear();
        window.companies.addAll(filteredCompanies);
        // The empty container appears only when nothing passes the filter, including a null or
        // empty array.
        if (window.companies.isEmpty()) {
            window.emptyContainer.setVisibility(View.VISIBLE);
        } else {
            window.hideEmptyView();
        }
        window.adapter.notifyDataSetChanged();
    }

    /**
     * Undoes a pending like: the button is re-enabled and returned to the STROKE state, and its
     * company leaves pendingLikes.
     */
    public static void resetLikeButton(final CompaniesWindow window, final PendingLike pendingLike)
    {
        // Clearing transient state lets the ListView recycle this row view again.
        ViewCompat.setHasTransientState(pendingLike.likeButton, false);
        window.pendingLikes.remove(pendingLike.company.id);
        pendingLike.likeButton.setEnabled(true);
        pendingLike.likeButton.progressDrawable.changeState(ShapeProgressDrawable.IndicatorState.STROKE);
    }

    public static class CompanyHandler implements CompaniesAdapter.CompanyClickListener {
        public final CompaniesWindow owner;

        public CompanyHandler(CompaniesWindow owner) {
            this.owner = owner;
        }
    }

    public abstract static class CompaniesListener implements CompaniesAdapter.CompanyChangeListener {
        public final CompaniesWindow window;

        public CompaniesListener(CompaniesWindow window) {
            this.window = window;
        }

        public abstract void onCompanyChanged(Company company);
    }
}
