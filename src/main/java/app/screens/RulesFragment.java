/*
 * Shows a two-page rules and privacy-policy screen. Its tab strip is placed in the action bar
 * instead of the page layout. bindViews inflates that tab strip, and setupViews then links it to
 * the ViewPager, so bindViews must run first. Each time the screen becomes visible or hidden it
 * reloads rules and policy through async requests, and the update methods push results into the
 * page fragments. Those page fragments come from the pager adapter, and every helper null-checks
 * them and their views first.
 */
package app.screens;

import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

import org.json.JSONArray;

import pl.elnezo.tapon.mobile.R;
import pl.elnezo.tapon.mobile.views.actionbar.MyActionBar;

import api.request.ApiRequests;
import app.data.EnumTables;
import app.model.ActionBarConfig;
import app.model.ReleaseNotes;
import app.net.ApiClient;
import app.net.ApiRequest;
import app.net.Settings;
import app.ui.RulesPagerAdapter;
import app.ui.RulesPolicyAdapter;
import app.util.ColorUtils;
import app.util.ListTagHandler;

public class RulesFragment extends BaseLocationFragment {
    
    public static final int PAGE_UNUSED = 0;


    /**
     * This field is inflated in bindViews, not found in rootView, and is only added to the action
     * bar in onUserVisible.
     */
    public TabLayout tabLayout;
    public ViewPager pager;
    /**
     * The adapter owns the child page fragments, and its getters can return null before a page
     * exists.
     */
    public RulesPagerAdapter pagerAdapter;

    // Data store
    public ArrayList<ReleaseNotes> rules;

    // Async loading states
    public boolean rulesLoaded;
    /**
     * supportsActionBar returns true only when both this flag and rulesLoaded are true.
     */
    public boolean policyLoaded;
    /**
     * This is the page shown when no saved state exists, limited to 0 or 1 in setupViews.
     */
    public int startPage;

    // Callbacks from Pager Item Fragments
    public RulesPolicyAdapter.RulesListener pagerListener = new Listener(this);

    /**
     * The action bar configuration is built once here and stored in layoutFlags. The style shows
     * the messages button, with a back button and the rules title.
     */
    public RulesFragment() {
        ActionBarConfig.Builder builder = new ActionBarConfig.Builder();
        builder.showBackButton = true;
        builder.showTitle = true;
        builder.showSearch = true;
        builder.showMenu = true;
        builder.showLogo = true;
        builder.setDefaultTextStyle();
        builder.setDefaultColors();
        ActionBarConfig.Style style = builder.style;
        // The left button action and title are set on the style after the builder's default text
        // style and colors are applied.
        style.type = MyActionBar.LeftButtonAction.BACK;
        style.titleResId = R.string.window_rules_and_policy_title;
        style.showMessagesButton = true;
        layoutFlags = builder.build();
    }

    /**
     * Hides both the full-window loader and the list loader on the regulations page, checking each
     * view for null separately.
     */
    public static void hideRulesProgress(RulesFragment window) {
        RegulationsFragment f = window.pagerAdapter.getRegulationsFragment();
        if (f != null) {
            if (f.windowProgressBar != null)
                f.windowProgressBar.setVisibility(View.GONE);
            if (f.listProgressBar != null)
                f.listProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Each array element becomes one ReleaseNotes. A null array gives an empty list, and an
     * element that throws is dropped rather than failing the whole parse, so for three elements
     * where the second fails, the list holds two.
     */
    public static ArrayList<ReleaseNotes> parseRules(RulesFragment window, JSONArray array) {
        ArrayList<ReleaseNotes> list = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                try {
                    list.add(new ReleaseNotes(array.getJSONObject(i)));
                } catch (Exception e) {
                    // Skip entries that cannot be parsed
                }
            }
        }
        return list;
    }

    /**
     * Hides the policy page loader if the page and its progress bar exist.
     */
    public static void hidePolicyProgress(RulesFragment window) {
        PrivacyPolicyFragment f = window.pagerAdapter.getPrivacyPolicyFragment();
        if (f != null && f.progressBar != null)
            f.progressBar.setVisibility(View.GONE);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.window_rules_and_policy;
    }

    @Override
    public void setupViews(View rootView, Bundle savedInstanceState) {
        // Pager view
        pager = (ViewPager) rootView.findViewById(R.id.pager);

        // Adapter data stores
        rules = new ArrayList<>();

        // Fragment pager and its adapter and setup
        pagerAdapter = new RulesPagerAdapter(getChildFragmentManager(), getMainActivity());
        pagerAdapter.rulesListener = pagerListener;
        pager.setAdapter(pagerAdapter);
        // Page swipes update the selected tab, and the tab listener below moves the pager back,
        // keeping the two in step.
        pager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        // TabLayout setup
        tabLayout.setupWithViewPager(pager);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                pager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // ignore
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                // Reselecting the current tab scrolls that page back to its top.
                Fragment f = pagerAdapter.getFragment(position);
                if (f instanceof RegulationsFragment) {
                    final RegulationsFragment rulesFragment = (RegulationsFragment) f;
                    if (rulesFragment.rulesListView != null)
                        rulesFragment.scrollToPositionFromTop(rulesFragment.rulesListView, 0, 400);
                } else if (f instanceof PrivacyPolicyFragment) {
                    final PrivacyPolicyFragment policyFragment = (PrivacyPolicyFragment) f;
                    if (policyFragment.scrollView != null)
                        policyFragment.scrollView.smoothScrollTo(0, 0);
                }
            }
        });

        // Start page
        Bundle args = getArguments();
        if (args != null) {
            // getInt falls back to 0 when the key is missing.
            startPage = args.getInt("startPageIndex", 0);
        }
        // Any index other than 0 or 1 is reset to the first page, so 5 or -1 both become 0.
        if (startPage != 0 && startPage != 1) {
            startPage = 0;
        }

        // restore old position
        if (savedInstanceState != null) {
            // A saved index wins over the start argument, so recreating the screen keeps the tab
            // the user last viewed.
            int pagerIndex = savedInstanceState.getInt("pagerIndex");
            pager.setCurrentItem(pagerIndex);
        } else {
            pager.setCurrentItem(startPage);
        }
    }

    @Override
    public void bindViews(View rootView, Bundle savedInstanceState) {
        LayoutInflater inflater = LayoutInflater.from(getMainActivity());
        // Inflating with attachToRoot false gives the tab strip layout params from the action bar
        // container without adding it yet.
        tabLayout = (TabLayout) inflater.inflate(
                R.layout.tab_layout_cyan,
                getActionBar().actionBarContainer,
                false
        );
        tabLayout.setBackgroundColor(ColorUtils.getColor(getMainActivity(), R.color.dull_cyan));
    }

    @Override
    public boolean supportsActionBar() {
        return rulesLoaded && policyLoaded;
    }

    @Override
    public void onUserVisible() {
        // The tab strip is added before both loads start, so the tabs show while data is still
        // loading.
        addViewToActionBar(tabLayout, true);
        loadRules();
        loadPolicy();
    }


    @Override
    public void onUserHidden() {

        // Clear rules and text
        rules.clear();
        // The shared rules list is emptied and pushed to the page, and both texts are cleared, so
        // old content is not shown while the reloads run.
        showRules(rules);
        showRulesText(null);
        showPolicyText(null);

        // Reload
        loadRules();
        loadPolicy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Save pager index
        outState.putInt("pagerIndex", pager.getCurrentItem());
        // The pager index is stored before the super call, and setupViews reads it back.
        super.onSaveInstanceState(outState);
    }

    /*
     * Executable API methods
     */

    public final void loadPolicy() {
        PrivacyPolicyFragment f = pagerAdapter.getPrivacyPolicyFragment();
        if (f != null && f.progressBar != null)
            f.progressBar.setVisibility(View.VISIBLE);
        // The policy loader is shown before the request, and ChangeCallback gets this fragment as
        // both arguments.
        ApiRequest request = ApiRequests.getCommonPrivacyPolicy(5);
        getMainActivity().requestQueue.executeAsync(request, new ChangeCallback(this, this));
    }

    public final void loadRules() {
        // This picks the right loader before the request, based on whether the page already holds
        // rules.
        updateEmptyState();
        ApiClient client = getMainActivity().requestQueue;
        Settings settings = new Settings(5, -2L, false, false);
        client.executeAsync(new ApiRequest("Rules/getAll", null, settings, null), new RulesLoadCallback(this, this));
    }

    /*
     * Updaters
     */

    public final void showPolicyText(String text) {
        PrivacyPolicyFragment f = pagerAdapter.getPrivacyPolicyFragment();
        if (f != null && f.policyView != null && f.frameView != null) {
            // A null text hides the frame and clears the view. Otherwise the HTML is parsed with
            // ListTagHandler as the tag handler for tags Html.fromHtml does not render itself.
            if (text != null) {
                f.frameView.setVisibility(View.VISIBLE);
                Spanned spanned = Html.fromHtml(text, null, new ListTagHandler());
                f.policyView.setText(spanned);
            } else {
                f.frameView.setVisibility(View.GONE);
                f.policyView.setText(null);
            }
        }
    }

    public final void showRulesText(String text) {
        RegulationsFragment f = pagerAdapter.getRegulationsFragment();
        if (f != null) {
            if (f.rulesContainer != null && f.rulesView != null) {
                if (text != null) {
                    f.rulesContainer.setVisibility(View.VISIBLE);
                    Spanned spanned = Html.fromHtml(text, null, new ListTagHandler());
                    f.rulesView.setText(spanned);
                } else {
                    f.rulesContainer.setVisibility(View.GONE);
                    f.rulesView.setText(null);
                }
            }
            // Scroll to bottom if adapter has data
            if (f.rulesListView != null && f.rules != null)
                f.scrollToPositionFromTop(f.rulesListView, f.rules.size(), 200);
        }
    }

    public final void showRules(ArrayList<ReleaseNotes> items) {
        RegulationsFragment f = pagerAdapter.getRegulationsFragment();
        if (f != null) {
            // The adapter is built once and bound to the list given on the first call. Later calls
            // only notify it, so later updates must change that same list, and a different list
            // passed later is ignored.
            if (f.rulesAdapter == null) {
                f.rules = items;
                f.rulesAdapter = new RulesPolicyAdapter(f.getMainActivity(), f.rules);
                f.rulesAdapter.listener = f.pageListener;

                f.rulesListView.setAdapter(f.rulesAdapter);
                f.rulesListView.setVisibility(View.VISIBLE);

            }
            f.rulesAdapter.notifyDataSetChanged();
        }
    }

    public final void updateEmptyState() {
        RegulationsFragment f = pagerAdapter.getRegulationsFragment();
        if (f != null) {
            // With no rules yet, the full-window loader shows. With rules already present, only
            // the list loader shows and the rules text is hidden.
            if (f.rules == null || f.rules.isEmpty()) {
                // Show loader
                if (f.windowProgressBar != null)
                    f.windowProgressBar.setVisibility(View.VISIBLE);
            } else {
                // Show list loader and hide text
                if (f.listProgressBar != null)
                    f.listProgressBar.setVisibility(View.VISIBLE);
                if (f.rulesContainer != null && f.rulesView != null) {
                    f.rulesContainer.setVisibility(View.GONE);
                    f.rulesView.setText(null);
                }
            }
        }
    }

    public static class ErrorCodeMap {

        /**
         * The array length matches the number of values from serverErrorCodeValues, one slot per
         * code.
         */
        public static final int[] codes = new int[EnumTables.serverErrorCodeValues().length];
    }

    /**
     * This is set as the pager adapter's rulesListener and keeps a reference back to the owning
     * fragment.
     */
    public static class Listener implements RulesPolicyAdapter.RulesListener {
        public final RulesFragment fragment;

        public Listener(RulesFragment fragment) {
            this.fragment = fragment;
        }
    }
}
