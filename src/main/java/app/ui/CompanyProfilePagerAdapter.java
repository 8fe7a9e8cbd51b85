/*
 * Builds the tabs of a company profile pager from a Company and supplies one fragment for each
 * tab. updateTabs turns the company's flags and external page list into tabTypes, an ordered list
 * of tab type codes. The other methods map between positions and type codes through that list:
 * getPageTitle gives a title, getItem builds a new fragment, and instantiateItem re-applies the
 * adapter's current listeners, data and company to whatever fragment super hands back. destroyItem
 * stores each page's state in savedStates under its type code, and getItem and instantiateItem
 * pass that Bundle back in the fragment arguments. A page's state therefore follows its type even
 * when its position changes.
 */
package app.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;

import pl.elnezo.tapon.mobile.R;

import app.model.Company;
import app.model.Prize;
import app.model.Promotion;
import app.model.Reward;
import app.screens.CompanyInformationFragment;
import app.screens.CompanyProductsFragment;
import app.screens.CompanyRulesFragment;
import app.screens.CompanyCustomRulesFragment;
import app.screens.CompanyWebFragment;
import app.screens.PolicyFragment;
import app.screens.PrizesFragment;
import app.screens.PromotionsFragment;
import app.util.Callback;

public class CompanyProfilePagerAdapter extends TabFragmentAdapter<Fragment> {

    // Tab types: 0 information, 1 products, 2 prizes, 3 promotions, 4 program rules,
    // 5 custom rules, 6 custom policy, 7 and above the company's external pages
    public ArrayList<Integer> tabTypes = new ArrayList<>();

    // Tab types as they were before the running updateTabs call, used while old pages are destroyed
    private ArrayList<Integer> previousTabTypes;

    /**
     * Page titles are read from string resources once in the constructor, and getPageTitle returns
     * them by tab type.
     */
    public String infoTitle;
    public String productsTitle;
    public String prizesTitle;
    public String promotionsTitle;
    public String rulesTitle;
    public String customRulesTitle;
    public String policyTitle;
    public Company company;
    /**
     * Saved page state per tab, keyed by the tab type as a decimal string, not by position. For
     * example, when the prizes tab disappears from [0, 1, 2, 3, 4], promotions moves from position
     * 3 to position 2 but keeps key "3".
     */
    public HashMap<String, Bundle> savedStates;

    /**
     * Each refresh listener is handed to its list fragment's field. When that fragment already has
     * its refresh layout, the listener is also set on the layout directly, so a fragment with a
     * live view picks up the new listener at once.
     */
    public SwipeRefreshLayout.OnRefreshListener productRefreshListener;
    public SwipeRefreshLayout.OnRefreshListener promotionRefreshListener;
    public SwipeRefreshLayout.OnRefreshListener prizeRefreshListener;

    /**
     * These item callbacks are set only by getItem, on new products, prizes and promotions
     * fragments; instantiateItem does not re-apply them.
     */
    public ProductsAdapter.ProductsCallback productListener;
    public PrizesAdapter.Callback prizeListener;
    public PromotionListAdapter.PromotionClickListenerInterface promotionListener;
    /**
     * Both getItem and instantiateItem set these on the information fragment.
     */
    public CompanyInformationFragment.CompanyListener infoListener;
    public CompanyInformationFragment.CompanyCallback infoSelectListener;

    /**
     * Load-more callbacks. The products one goes into the fragment's productsFilter field and its
     * adapter's loadMoreListener, the prizes one into both endReachedListener fields, and the
     * promotions one into both loadMoreListener fields.
     */
    public Callback productLoader;
    public Callback promotionLoader;
    public Callback prizeLoader;

    /**
     * getItem hands this list data to new list fragments. It also shows a fragment's empty-info
     * view when its list is present but empty and the fragment reports dataLoaded.
     */
    public ArrayList<Reward> rewards;
    public ArrayList<Promotion> promotions;
    public ArrayList<Prize> prizes;
    /**
     * These texts reach the custom rules and policy fragments through setRules and setPolicy.
     */
    public String rulesText;
    public String policyText;

    /**
     * Reads all seven fixed titles from the context's resources up front, and the context itself
     * is not kept. tabTypes starts empty, so getCount is zero until updateTabs runs.
     */
    public CompanyProfilePagerAdapter(FragmentManager fm, Context context) {
        super(fm);

        infoTitle = context.getResources().getString(R.string.window_company_profile_information);
        productsTitle = context.getResources().getString(R.string.window_company_profile_products);
        prizesTitle = context.getResources().getString(R.string.window_company_profile_prizes);
        promotionsTitle = context.getResources().getString(R.string.window_company_profile_promotions);
        rulesTitle = context.getResources().getString(R.string.window_company_profile_program_rules);
        customRulesTitle = context.getResources().getString(R.string.window_company_profile_custom_rules);
        policyTitle = context.getResources().getString(R.string.window_company_profile_custom_policy);

        savedStates = new HashMap<>();
    }

    /**
     * Saves the page's state before super removes the page. The key is the tab type at this
     * position. While updateTabs is notifying, that type comes from previousTabTypes, because
     * positions then still refer to the old layout.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        try {
            Fragment f = fragments.get(position);
            if (f != null) {
                ArrayList<Integer> types = previousTabTypes != null ? previousTabTypes : tabTypes;
                String key = String.valueOf(types.get(position));

                // An existing Bundle for the key is reused and filled again by
                // onSaveInstanceState, so earlier entries that are not overwritten stay in it.
                Bundle saved = savedStates.get(key);
                if (saved == null) {
                    saved = new Bundle();
                }

                f.onSaveInstanceState(saved);
                savedStates.put(key, saved);
            }
        }
        catch (Exception ex) {
            /* No-op */
        }

        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        return tabTypes.size();
    }

    /**
     * POSITION_NONE for every object makes the pager treat each page as gone on
     * notifyDataSetChanged. All pages are then destroyed, with their state saved, and rebuilt from
     * the new tabTypes instead of being matched to old positions.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    /**
     * Fixed types 0 to 6 map to the resource titles.
     */
    @Override
    public CharSequence getPageTitle(int position) {
        switch (tabTypes.get(position)) {
            case 0: {
                return infoTitle;
            }
            case 1: {
                return productsTitle;
            }
            case 2: {
                return prizesTitle;
            }
            case 3: {
                return promotionsTitle;
            }
            case 4: {
                return rulesTitle;
            }
            case 5: {
                return customRulesTitle;
            }
            case 6: {
                return policyTitle;
            }
        }

        // Type 7 + k takes the name of company.externalPages at index k. With two pages, types 7
        // and 8 are named, and any other type falls through to an empty title.
        if (tabTypes.get(position) >= 7 && tabTypes.get(position) < 7 + company.externalPages.size()) {
            return company.externalPages.get(tabTypes.get(position) - 7).name;
        }

        return "";
    }

    /**
     * Rebuilds tabTypes in a fixed order. Information comes first, then products, prizes and
     * promotions when the loyalty program defines them, then program rules whenever a loyalty
     * program exists, then custom rules, custom policy, and one type 7 + k per external page. For
     * example, a program with products and promotions, plus custom rules and two external pages,
     * gives [0, 1, 3, 4, 5, 7, 8].
     */
    public void updateTabs(Company company) {
        this.company = company;
        ArrayList<Integer> newTabTypes = new ArrayList<>();
        newTabTypes.add(0);
        if (this.company.loyaltyProgram != null && this.company.loyaltyProgram.hasDefinedProducts) {
            newTabTypes.add(1);
        }
        if (this.company.loyaltyProgram != null && this.company.loyaltyProgram.hasDefinedPrizes) {
            newTabTypes.add(2);
        }
        if (this.company.loyaltyProgram != null && this.company.loyaltyProgram.hasDefinedPromotions) {
            newTabTypes.add(3);
        }
        if (this.company.loyaltyProgram != null) {
            newTabTypes.add(4);
        }
        if (this.company.hasCustomRules) {
            newTabTypes.add(5);
        }
        if (this.company.hasCustomPrivacyPolicy) {
            newTabTypes.add(6);
        }
        if (!this.company.externalPages.isEmpty()) {
            for (int i = 0; i < this.company.externalPages.size(); i++) {
                newTabTypes.add(i + 7);
            }
        }

        // The old list is copied before tabTypes is cleared in place, so destroyItem calls made
        // while notifying can still key each old page by its old type. The finally block drops the
        // copy even if notifying throws, so later destroyItem calls use the current list.
        previousTabTypes = new ArrayList<>(tabTypes);
        tabTypes.clear();
        tabTypes.addAll(newTabTypes);
        try {
            notifyDataSetChanged();
        }
        finally {
            previousTabTypes = null;
        }
    }

    /**
     * super may hand back a fragment that already exists instead of calling getItem. Each
     * branch re-applies the current saved state, listeners and company to it, so it matches the
     * adapter's current fields.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // super either builds a fragment through getItem or returns one it already holds. The
        // switch below then looks the fragment up again by the position of its tab type, using
        // getFragment and indexOfTab.
        Object o = super.instantiateItem(container, position);
        try {
            switch (tabTypes.get(position)) {
                case 6:
                    PolicyFragment policyFragment = null;
                    // If the lookup or cast throws, the variable stays null. The next line then
                    // throws, and the outer catch ends with o being returned.
                    try {
                        policyFragment = (PolicyFragment) getFragment(indexOfTab(6));
                    }
                    catch (Exception ex) {
                    }
                    policyFragment.getArguments().putParcelable("savedInstanceState", savedStates.get(String.valueOf(6)));
                    policyFragment.setPolicy(policyText);
                    break;
                case 5:
                    CompanyCustomRulesFragment rulesFragment2 = null;
                    try {
                        rulesFragment2 = (CompanyCustomRulesFragment) getFragment(indexOfTab(5));
                    }
                    catch (Exception ex) {
                    }
                    rulesFragment2.getArguments().putParcelable("savedInstanceState", savedStates.get(String.valueOf(5)));
                    rulesFragment2.setRules(rulesText);
                    break;
                case 4:
                    CompanyRulesFragment rulesFragment = null;
                    try {
                        rulesFragment = (CompanyRulesFragment) getFragment(indexOfTab(4));
                    }
                    catch (Exception ex) {
                    }
                    rulesFragment.getArguments().putParcelable("savedInstanceState", savedStates.get(String.valueOf(4)));
                    rulesFragment.company = company;
                    break;
                case 3:
                    PromotionsFragment promotionsFragment = null;
                    try {
                        promotionsFragment = (PromotionsFragment) getFragment(indexOfTab(3));
                    }
                    catch (Exception ex) {
                    }
                    // Only the refresh and load-more callbacks are re-applied here. The click
                    // listener and promotion list set in getItem are left as they are.
                    promotionsFragment.getArguments().putParcelable("savedInstanceState", savedStates.get(String.valueOf(3)));
                    promotionsFragment.refreshListener = promotionRefreshListener;
                    if (promotionsFragment.swipeRefreshLayout != null) {
                        promotionsFragment.swipeRefreshLayout.setOnRefreshListener(promotionRefreshListener);
                    }
                    promotionsFragment.loadMoreListener = promotionLoader;
                    if (promotionsFragment.promotionsAdapter != null) {
                        promotionsFragment.promotionsAdapter.loadMoreListener = promotionLoader;
                    }
                    break;
                case 2:
                    PrizesFragment prizesFragment = null;
                    try {
                        prizesFragment = (PrizesFragment) getFragment(indexOfTab(2));
                    }
                    catch (Exception ex) {
                    }
                    prizesFragment.getArguments().putParcelable("savedInstanceState", savedStates.get(String.valueOf(2)));
                    prizesFragment.refreshListener = prizeRefreshListener;
                    if (prizesFragment.swipeRefresh != null) {
                        prizesFragment.swipeRefresh.setOnRefreshListener(prizeRefreshListener);
                    }
                    prizesFragment.endReachedListener = prizeLoader;
                    if (prizesFragment.adapter != null) {
                        prizesFragment.adapter.endReachedListener = prizeLoader;
                    }
                    prizesFragment.company = company;
                    break;
                case 1:
                    CompanyProductsFragment productsFragment = null;
                    try {
                        productsFragment = (CompanyProductsFragment) getFragment(indexOfTab(1));
                    }
                    catch (Exception ex) {
                    }
                    productsFragment.getArguments().putParcelable("savedInstanceState", savedStates.get(String.valueOf(1)));
                    productsFragment.refreshListener = productRefreshListener;
                    if (productsFragment.refreshLayout != null) {
                        productsFragment.refreshLayout.setOnRefreshListener(productRefreshListener);
                    }
                    productsFragment.productsFilter = productLoader;
                    if (productsFragment.adapter != null) {
                        productsFragment.adapter.loadMoreListener = productLoader;
                    }
                    productsFragment.company = company;
                    break;
                case 0:
                    CompanyInformationFragment infoFragment = null;
                    try {
                        infoFragment = (CompanyInformationFragment) getFragment(indexOfTab(0));
                    }
                    catch (Exception ex) {
                    }
                    infoFragment.getArguments().putParcelable("savedInstanceState", savedStates.get(String.valueOf(0)));
                    infoFragment.listener = infoListener;
                    infoFragment.callback = infoSelectListener;
                    infoFragment.company = company;
                    break;
                default:
                    // An external page type gets fresh arguments and its URL loaded again, and the
                    // looked-up web fragment is returned in place of o. Any other type returns o
                    // untouched.
                    if (tabTypes.get(position) >= 7 && tabTypes.get(position) < 7 + company.externalPages.size()) {

                        CompanyWebFragment webFragment = null;
                        try {
                            webFragment = (CompanyWebFragment) getFragment(indexOfTab(tabTypes.get(position)));
                        }
                        catch (Exception ex) {
                        }
                        // setArguments replaces the whole Bundle, so afterwards it holds only the
                        // saved-state key.
                        webFragment.setArguments(new Bundle());
                        webFragment.getArguments().putParcelable("savedInstanceState", savedStates.get(String.valueOf(tabTypes.get(position))));
                        webFragment.loadUrl(company.externalPages.get(tabTypes.get(position) - 7).url);
                        return webFragment;
                    }
                    else {
                        return o;
                    }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        return o;
    }

    /**
     * Builds a new fragment for the tab type at position i and gives it a fresh arguments Bundle.
     * The Bundle holds that type's saved state under "savedInstanceState", which is null when no
     * state was saved for the type. Callbacks, company and list data come from the adapter's
     * current fields.
     */
    @Override
    public Fragment getItem(int i) {
        switch (tabTypes.get(i)) {
            case 0:
                CompanyInformationFragment infoFragment = new CompanyInformationFragment();
                infoFragment.setArguments(new Bundle());
                infoFragment.getArguments().putParcelable("savedInstanceState", savedStates.get(String.valueOf(0)));
                infoFragment.listener = infoListener;
                infoFragment.callback = infoSelectListener;
                infoFragment.company = company;
                return infoFragment;
            case 1:
                CompanyProductsFragment productsFragment = new CompanyProductsFragment();
                productsFragment.setArguments(new Bundle());
                productsFragment.getArguments().putParcelable("savedInstanceState", savedStates.get(String.valueOf(1)));
                productsFragment.refreshListener = productRefreshListener;
                // The fragment's views get the listeners only when they already exist; otherwise
                // the fragment fields alone carry them.
                if (productsFragment.refreshLayout != null) {
                    productsFragment.refreshLayout.setOnRefreshListener(productRefreshListener);
                }
                productsFragment.productsFilter = productLoader;
                if (productsFragment.adapter != null) {
                    productsFragment.adapter.loadMoreListener = productLoader;
                }
                productsFragment.productsListener = productListener;
                if (productsFragment.adapter != null) {
                    productsFragment.adapter.callback = productListener;
                }
                productsFragment.company = company;
                productsFragment.products = rewards;
                // The empty-info view is shown only when the view exists, the list is non-null and
                // empty, and dataLoaded is set. A null list leaves the view untouched.
                if (productsFragment.emptyInfo != null && rewards != null && rewards.isEmpty() && productsFragment.dataLoaded) {
                    productsFragment.emptyInfo.setVisibility(View.VISIBLE);
                }
                return productsFragment;
            case 2:
                PrizesFragment prizesFragment = new PrizesFragment();
                prizesFragment.setArguments(new Bundle());
                prizesFragment.getArguments().putParcelable("savedInstanceState", savedStates.get(String.valueOf(2)));
                prizesFragment.refreshListener = prizeRefreshListener;
                if (prizesFragment.swipeRefresh != null) {
                    prizesFragment.swipeRefresh.setOnRefreshListener(prizeRefreshListener);
                }
                prizesFragment.endReachedListener = prizeLoader;
                if (prizesFragment.adapter != null) {
                    prizesFragment.adapter.endReachedListener = prizeLoader;
                }
                prizesFragment.prizeListener = prizeListener;
                if (prizesFragment.adapter != null) {
                    prizesFragment.adapter.callback = prizeListener;
                }
                prizesFragment.company = company;
                prizesFragment.prizes = prizes;
                if (prizesFragment.emptyInfo != null && prizes != null && prizes.isEmpty() && prizesFragment.dataLoaded) {
                    prizesFragment.emptyInfo.setVisibility(View.VISIBLE);
                }
                return prizesFragment;
            case 3:
                PromotionsFragment promotionsFragment = new PromotionsFragment();
                promotionsFragment.setArguments(new Bundle());
                promotionsFragment.getArguments().putParcelable("savedInstanceState", savedStates.get(String.valueOf(3)));
                promotionsFragment.refreshListener = promotionRefreshListener;
                if (promotionsFragment.swipeRefreshLayout != null) {
                    promotionsFragment.swipeRefreshLayout.setOnRefreshListener(promotionRefreshListener);
                }
                promotionsFragment.loadMoreListener = promotionLoader;
                if (promotionsFragment.promotionsAdapter != null) {
                    promotionsFragment.promotionsAdapter.loadMoreListener = promotionLoader;
                }
                promotionsFragment.promotionClickListener = promotionListener;
                if (promotionsFragment.promotionsAdapter != null) {
                    promotionsFragment.promotionsAdapter.itemClickListener = promotionListener;
                }
                promotionsFragment.promotions = promotions;
                if (promotionsFragment.emptyListInfo != null && promotions != null && promotions.isEmpty() && promotionsFragment.dataLoaded) {
                    promotionsFragment.emptyListInfo.setVisibility(View.VISIBLE);
                }
                return promotionsFragment;
            case 4:
                CompanyRulesFragment rulesFragment = new CompanyRulesFragment();
                rulesFragment.setArguments(new Bundle());
                rulesFragment.getArguments().putParcelable("savedInstanceState", savedStates.get(String.valueOf(4)));
                rulesFragment.company = company;
                return rulesFragment;
            case 5:
                CompanyCustomRulesFragment rulesFragment2 = new CompanyCustomRulesFragment();
                rulesFragment2.setArguments(new Bundle());
                rulesFragment2.getArguments().putParcelable("savedInstanceState", savedStates.get(String.valueOf(5)));
                rulesFragment2.setRules(rulesText);
                return rulesFragment2;
            case 6:
                PolicyFragment policyFragment = new PolicyFragment();
                policyFragment.setArguments(new Bundle());
                policyFragment.getArguments().putParcelable("savedInstanceState", savedStates.get(String.valueOf(6)));
                policyFragment.setPolicy(policyText);
                return policyFragment;

            default:
                if (tabTypes.get(i) >= 7 && tabTypes.get(i) < 7 + company.externalPages.size()) {
                    CompanyWebFragment webFragment = new CompanyWebFragment();
                    webFragment.setArguments(new Bundle());
                    webFragment.getArguments().putParcelable("savedInstanceState", savedStates.get(String.valueOf(tabTypes.get(i))));
                    webFragment.loadUrl(company.externalPages.get(tabTypes.get(i) - 7).url);
                    return webFragment;
                }
                else {
                    // Types outside every known range still get an information page, which reuses
                    // the information tab's saved state under key "0".
                    CompanyInformationFragment infoFragment2 = new CompanyInformationFragment();
                    infoFragment2.setArguments(new Bundle());
                    infoFragment2.getArguments().putParcelable("savedInstanceState", savedStates.get(String.valueOf(0)));
                    infoFragment2.listener = infoListener;
                    infoFragment2.callback = infoSelectListener;
                    infoFragment2.company = company;
                    return infoFragment2;
                }
        }
    }

    /**
     * Returns the first position whose tab type equals tab, or -1 when that type is not shown. For
     * [0, 1, 3, 4], indexOfTab(3) is 2 and indexOfTab(2) is -1.
     */
    public int indexOfTab(int tab) {
        if (tabTypes != null) {
            for (int i = 0; i < tabTypes.size(); i++) {
                if (tabTypes.get(i) == tab) {
                    return i;
                }
            }
        }

        return -1;
    }
}
