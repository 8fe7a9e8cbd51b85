/*
 * Tab pager for spotlight search results, with one SpotlightFragment page per result type.
 * itemKeys lists the type keys in page order, and itemsByKey holds each type's TabState.
 * refreshState rebuilds itemKeys from the TabStates' page indices, so the page count only follows
 * itemsByKey after it runs. Destroyed pages save their state into savedStates by type. That bundle
 * is handed back as an argument when the page is created or reattached, together with the
 * adapter's shared listeners and the current search query.
 */
package app.ui;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import pl.elnezo.tapon.mobile.R;

import app.data.EnumTables;
import app.model.SpotlightItem;
import app.screens.SpotlightFragment;
import app.screens.SpotlightSearchFragment;
import androidx.fragment.app.FragmentManager;

public class SearchPagerAdapter extends TabFragmentAdapter<Fragment>{
    /**
     * Localized page titles, loaded once in the constructor from string resources.
     */
    public String allTypeTitle;
    public String receiptTypeTitle;
    public String folderTypeTitle;
    public String companyTypeTitle;
    public String shopTypeTitle;
    public String promotionTypeTitle;
    public String prizeTypeTitle;
    public String newslettersTypeTitle;
    public String newsletterPageTypeTitle;
    public String adTypeTitle;

    /**
     * Listeners and callbacks copied onto every SpotlightFragment page when it is created or
     * reattached.
     */
    public SpotlightListAdapter.SpotlightListener optionsListener;
    public SpotlightFragment.PageCallback listener;
    public SpotlightFragment.RefreshCallback callback;
    /**
     * Page state bundles keyed by type key; destroyItem fills them and refreshState prunes them.
     */
    public HashMap<String, Bundle> savedStates;
    public ArrayList<String> itemKeys;

    /**
     * Results and paging state for each type key; getItem needs an entry for every key in
     * itemKeys.
     */
    public HashMap<String, SpotlightSearchFragment.TabState> itemsByKey;
    public String searchQuery;

    public SearchPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        Resources r = context.getResources();
        allTypeTitle = r.getString(R.string.window_spotlight_search_type_all);
        receiptTypeTitle = r.getString(R.string.window_spotlight_search_type_receipt);
        folderTypeTitle = r.getString(R.string.window_spotlight_search_type_folder);
        companyTypeTitle = r.getString(R.string.window_spotlight_search_type_company);
        shopTypeTitle = r.getString(R.string.window_spotlight_search_type_shop);
        promotionTypeTitle = r.getString(R.string.window_spotlight_search_type_promotion);
        prizeTypeTitle = r.getString(R.string.window_spotlight_search_type_prize);
        newslettersTypeTitle = r.getString(R.string.window_spotlight_search_type_newsletters);
        newsletterPageTypeTitle = r.getString(R.string.window_spotlight_search_type_newsletter_page);
        adTypeTitle = r.getString(R.string.window_spotlight_search_type_ad);
        savedStates = new HashMap<>();
        itemKeys = new ArrayList<>();
        itemsByKey = new HashMap<>();
    }

    @Override
    public int getCount() { return itemKeys.size(); }

    /**
     * POSITION_NONE makes the pager treat every page as changed on each notifyDataSetChanged, so
     * all pages are rebuilt with the current keys and data.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        String key = itemKeys.get(position);
        // The key is parsed to a spotlight item type and turned into a zero-based index; indices 0
        // to 8 pick the matching localized title.
        int indexType = EnumTables.toZeroBased(EnumTables.parseSpotlightItemType(key));
        switch (indexType) {
            case 0:
                return receiptTypeTitle;
            case 1:
                return folderTypeTitle;
            case 2:
                return companyTypeTitle;
            case 3:
                return shopTypeTitle;
            case 4:
                return promotionTypeTitle;
            case 5:
                return prizeTypeTitle;
            case 6:
                return newslettersTypeTitle;
            case 7:
                return newsletterPageTypeTitle;
            case 8:
                return adTypeTitle;
            default:
                // "#ALL" gets the generic title; other unknown keys are shown through
                // SpotlightItem.formatName.
                if ("#ALL".equals(key))
                    return allTypeTitle;
                return SpotlightItem.formatName(key);
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // keep the page state so it can be restored when the page is recreated
        try {
            // Saving is skipped when there is no fragment at this position. Any exception while
            // saving is swallowed, so the page is still destroyed.
            Fragment fragment = fragments.get(position);
            if (fragment != null) {
                String key = itemKeys.get(position);
                // An existing bundle for the key is reused, so onSaveInstanceState writes into the
                // earlier state.
                Bundle state = savedStates.get(key);
                if (state == null)
                    state = new Bundle();
                fragment.onSaveInstanceState(state);
                savedStates.put(key, state);
            }
        }
        catch (Exception ex) {

        }
        super.destroyItem(container, position, object);
    }

    @Override
    public Fragment getItem(int position) {
        // Builds a new page for the key. The saved bundle, possibly null, is added to the
        // arguments after setArguments; this works because the fragment keeps the same Bundle
        // object.
        String key = itemKeys.get(position);
        SpotlightFragment spotlight = new SpotlightFragment();

        Bundle args = new Bundle();
        spotlight.setArguments(args);
        args.putParcelable("savedInstanceState", savedStates.get(key));

        spotlight.clickListener = optionsListener;
        // The fragment's adapter and refresh layout are null-checked, while the fragment's own
        // fields are always set.
        if (spotlight.adapter != null)
            spotlight.adapter.spotlightListener = optionsListener;
        spotlight.pageCallback = listener;
        if (spotlight.adapter != null)
            spotlight.adapter.loadMoreListener = spotlight.reloadListener;
        spotlight.refreshCallback = callback;
        if (spotlight.refreshLayout != null)
            spotlight.refreshLayout.setOnRefreshListener(spotlight.refreshListener);
        spotlight.setCategory(key);
        spotlight.tag = searchQuery;
        if (spotlight.adapter != null) {
            spotlight.adapter.searchText = searchQuery;
            spotlight.adapter.notifyDataSetChanged();
        }

        SpotlightSearchFragment.TabState state = itemsByKey.get(key);
        spotlight.setItems(state.results, state.paging.exhausted);
        return spotlight;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Re-applies the wiring from getItem to the fragment at this position, so a page built
        // earlier picks up the current listeners, query and results.
        Object fragment = super.instantiateItem(container, position);

        try {
            String key = itemKeys.get(position);
            // Any failure here, such as a fragment of another type or a missing TabState, is only
            // logged, and the fragment is still returned.
            SpotlightFragment spotlight = (SpotlightFragment) fragments.get(position);

            spotlight.getArguments().putParcelable("savedInstanceState", savedStates.get(key));

            spotlight.clickListener = optionsListener;
            if (spotlight.adapter != null)
                spotlight.adapter.spotlightListener = optionsListener;
            spotlight.pageCallback = listener;
            if (spotlight.adapter != null)
                spotlight.adapter.loadMoreListener = spotlight.reloadListener;
            spotlight.refreshCallback = callback;
            if (spotlight.refreshLayout != null)
                spotlight.refreshLayout.setOnRefreshListener(spotlight.refreshListener);
            spotlight.setCategory(key);
            spotlight.tag = searchQuery;
            if (spotlight.adapter != null) {
                spotlight.adapter.searchText = searchQuery;
                spotlight.adapter.notifyDataSetChanged();
            }

            SpotlightSearchFragment.TabState state = itemsByKey.get(key);
            spotlight.setItems(state.results, state.paging.exhausted);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        return fragment;
    }

    /**
     * Rebuilds the page order from itemsByKey and prunes saved page states; with currentPageOnly,
     * every saved state is dropped.
     */
    public void refreshState(boolean currentPageOnly) {
        ArrayList<String> keys = new ArrayList<>();
        try {
            int maxKeys = itemsByKey.size();
            keys.ensureCapacity(maxKeys);
            // The list is padded with nulls to one slot per TabState, so each type can be set at
            // its pageIndex. For example, type A at pageIndex 1 and type B at pageIndex 0 give [B,
            // A].
            while(keys.size() < maxKeys) { keys.add(null); }
            for(Map.Entry<String, SpotlightSearchFragment.TabState> e : itemsByKey.entrySet()) {
                SpotlightSearchFragment.TabState ts = e.getValue();
                keys.set(ts.pageIndex, ts.type);
            }
        }
        catch(Exception ex) {

        }
        // If a pageIndex falls outside the list, the exception is swallowed and itemKeys still
        // receives the partly filled list, nulls included.
        itemKeys.clear();
        itemKeys.addAll(keys);

        if (currentPageOnly)
            // delete all
            savedStates.clear();
        else {
            // keep saved states only for keys that are still present
            HashMap<String, Bundle> states = new HashMap<>();
            for (Map.Entry<String, Bundle> entry : savedStates.entrySet()) {
                if (keys.contains(entry.getKey()))
                    states.put(entry.getKey(), entry.getValue());
            }
            savedStates.clear();
            savedStates.putAll(states);
        }
    }
}
