/*
 * Backs a two-tab pager of promo code lists. Position 0 shows active codes, using the left
 * listeners and leftItems; position 1 shows expired codes, using the right listeners and
 * rightItems. Listeners and lists are public fields that the owner assigns, and each page fragment
 * receives them both in getItem and again in instantiateItem. Page state lives in savedStates:
 * destroyItem stores a page's state there, and both other methods hand it back through the
 * "savedInstanceState" argument.
 */
package app.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.AbsListView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;

import app.model.PromotionalCode;
import app.screens.PromoCodeListFragment;
import app.util.Callback;
import pl.elnezo.tapon.mobile.R;

public class PromoCodesPagerAdapter extends TabFragmentAdapter<Fragment> {

    public String activeTitle;
    public String expiredTitle;

    /**
     * Keys are the positions as strings, "0" and "1". A missing key yields null, which is passed
     * on as no saved state.
     */
    public HashMap<String, Bundle> savedStates;

    public PromotionalCodeAdapter.ActionListener scrollListener;

    public AbsListView.OnScrollListener leftScrollListener;
    public AbsListView.OnScrollListener rightScrollListener;

    public Callback leftRefreshListener;
    public Callback rightRefreshListener;

    public SwipeRefreshLayout.OnRefreshListener leftRefreshLayout;
    public SwipeRefreshLayout.OnRefreshListener rightRefreshLayout;

    public ArrayList<PromotionalCode> leftItems;
    public ArrayList<PromotionalCode> rightItems;

    public PromoCodesPagerAdapter(FragmentManager fm, Context context) {
        super(fm);

        this.activeTitle = context.getResources().getString(R.string.window_promotional_codes_adapter_active_codes);
        this.expiredTitle = context.getResources().getString(R.string.window_promotional_codes_adapter_expired_codes);;

        this.savedStates = new HashMap<String, Bundle>();
    }

    @Override
    public int getCount() {
        // The pager always has exactly two tabs.
        return 2;
    }

    // pages are recreated whenever the data set changes
    @Override
    public int getItemPosition(Object object) {
        // As a result, notifyDataSetChanged runs destroyItem and instantiateItem for both pages.
        // State is saved and the current listeners and items are applied again.
        return POSITION_NONE;

    }

    @Override
    public Fragment getItem(int position) {

        Fragment fragment;
        ArrayList<PromotionalCode> items = null;

        switch (position) {
            case 0:
            // Case 0 and default share one branch, so any position other than 1 builds the
            // active-codes page.
            default: fragment = new PromoCodeListFragment();
                    // A fresh Bundle is set first because the lines below write into
                    // getArguments().
                    fragment.setArguments(new Bundle());
                    ((PromoCodeListFragment) fragment).getArguments().putParcelable("savedInstanceState", this.savedStates.get(String.valueOf(0)));
                    ((PromoCodeListFragment) fragment).getArguments().putBoolean("useSimpleEmptyInfo", false);
                    ((PromoCodeListFragment) fragment).setListener(this.leftRefreshListener);
                    ((PromoCodeListFragment) fragment).setRefreshListener(this.leftRefreshLayout);
                    ((PromoCodeListFragment) fragment).setAdapterListener(this.scrollListener);
                    ((PromoCodeListFragment) fragment).scrollListener = leftScrollListener;

                    // leftItems may still be null if the owner has not assigned it; setCodes
                    // receives it as it is.
                    items = this.leftItems;
                    break;
            case 1: fragment = new PromoCodeListFragment();
                    fragment.setArguments(new Bundle());
                    ((PromoCodeListFragment) fragment).getArguments().putParcelable("savedInstanceState", this.savedStates.get(String.valueOf(1)));
                    ((PromoCodeListFragment) fragment).getArguments().putBoolean("useSimpleEmptyInfo", true);
                    ((PromoCodeListFragment) fragment).setListener(this.rightRefreshListener);
                    ((PromoCodeListFragment) fragment).setRefreshListener(this.rightRefreshLayout);
                    ((PromoCodeListFragment) fragment).setAdapterListener(this.scrollListener);
                    ((PromoCodeListFragment) fragment).scrollListener = rightScrollListener;

                    items = this.rightItems;
                    break;
        }

        ((PromoCodeListFragment) fragment).setCodes(items);

        return  fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0: return this.activeTitle;
            case 1: return this.expiredTitle;
            // Positions outside 0 and 1 get an empty title.
            default: return "";
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, @NonNull Object object) {

        try {

            // If fragments has no usable entry for this position, the exception is caught and
            // ignored, and super.destroyItem still runs.
            Fragment fragment = fragments.get(position);

            if (fragment != null) {
                // An existing bundle for this position is reused, and the fragment then writes its
                // current state into it directly.
                Bundle savedInstance = this.savedStates.get(String.valueOf(position));

                if (savedInstance == null) {
                    savedInstance = new Bundle();
                }

                fragment.onSaveInstanceState(savedInstance);

                this.savedStates.put(String.valueOf(position), savedInstance);

            }


        } catch (Exception e) {

        }

        // Saving happens before the base class destroys the page, while the fragment still holds
        // its state.
        super.destroyItem(container, position, object);


    }

    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {

        // Whatever fragment the base class returns, the state bundle, listeners and items are
        // applied to it again below.
        Object object = super.instantiateItem(container, position);

        switch (position) {

            case 0:

                PromoCodeListFragment leftFragment = null;

                try {
                    // If the lookup fails or returns another type, leftFragment stays null; the
                    // calls in the next block then throw, and that exception is caught and
                    // printed.
                    leftFragment = (PromoCodeListFragment) getFragment(0);
                } catch (Exception e) {}

                try {

                        // This only updates the arguments map; it does not by itself restore state
                        // into an already created fragment.
                        leftFragment.getArguments().putParcelable("savedInstanceState", this.savedStates.get(String.valueOf(0)));
                        leftFragment.getArguments().putBoolean("useSimpleEmptyInfo", false);
                        leftFragment.setListener(this.leftRefreshListener);
                        leftFragment.setRefreshListener(this.leftRefreshLayout);
                        leftFragment.setAdapterListener(this.scrollListener);
                        leftFragment.scrollListener = leftScrollListener;

                    leftFragment.setCodes(this.leftItems);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;

            case 1:

                PromoCodeListFragment rightFragment = null;

                try {
                    // This works the same way as position 0, but with the expired page's flag,
                    // listeners and items.
                    rightFragment = (PromoCodeListFragment) getFragment(1);
                } catch (Exception e) {}

                try {

                        rightFragment.getArguments().putParcelable("savedInstanceState", this.savedStates.get(String.valueOf(1)));
                        rightFragment.getArguments().putBoolean("useSimpleEmptyInfo", true);
                        rightFragment.setListener(this.rightRefreshListener);
                        rightFragment.setRefreshListener(this.rightRefreshLayout);
                        rightFragment.setAdapterListener(this.scrollListener);
                        rightFragment.scrollListener = rightScrollListener;

                    rightFragment.setCodes(this.rightItems);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;


        }

        // super's object is returned unchanged, so the pager keeps tracking the same page object.
        return object;

    }

}
