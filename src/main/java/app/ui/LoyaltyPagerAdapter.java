/*
 * Feeds a tabbed pager with three loyalty pages identified by the page types 0, 1 and 2 in
 * pageTypes: the cards list, the QR card and a LoyaltyCardsFragment. getItem builds a new fragment
 * for each type, and instantiateItem re-applies saved state, listeners and cards to whatever
 * instance getFragment returns, so the public listener and cards fields must be set before pages
 * are requested. destroyItem saves a fragment's state into savedStates under its page type, and
 * both creation paths pass it back through the "savedInstanceState" argument. getItemPosition
 * returns POSITION_NONE, so every notifyDataSetChanged runs all pages through this cycle again.
 */
package app.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import app.model.LoyaltyCard;
import app.screens.LoyaltyCardQrFragment;
import app.screens.LoyaltyCardsFragment;
import app.screens.LoyaltyCardsListFragment;
import pl.elnezo.tapon.mobile.R;

public class LoyaltyPagerAdapter extends TabFragmentAdapter<Fragment>
{
    /**
     * Page type at each pager position, filled with 0, 1, 2 by the constructor; findPageIndex maps
     * a type back to a position.
     */
    public ArrayList<Integer> pageTypes = new ArrayList<>();
    public ArrayList<LoyaltyCard> cards;
    public LoyaltyCardsAdapter.ItemClickCallback cardsListener;
    public SwipeRefreshLayout.OnRefreshListener refreshListener;
    public LoyaltyCardsFragment.LoyaltyListener fmcgListener;
    public LoyaltyCardsListFragment.CardActionListener cardsCallback;

    public String cardsTitle;
    public String mobileCardTitle;
    public String fmcgTitle;

    /**
     * Saved fragment state keyed by page type as a String, filled in destroyItem; a type with no
     * entry yet passes null into the fragment's arguments.
     */
    public HashMap<String, Bundle> savedStates;

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        // Saving is best effort: any exception in the lookup or in onSaveInstanceState is
        // swallowed, so super.destroyItem still runs. An existing Bundle for the type is reused,
        // so keys written earlier that are not overwritten remain.
        try
        {
            Fragment fragment = fragments.get(position);

            if (fragment != null)
            {
                int pageType = pageTypes.get(position);
                Bundle outState = savedStates.get(String.valueOf(pageType));

                if (outState == null)
                {
                    outState = new Bundle();
                }

                fragment.onSaveInstanceState(outState);
                savedStates.put(String.valueOf(pageType), outState);
            }
        }
        catch (Exception ignored)
        {
        }
        super.destroyItem(container, position, object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        // The base class supplies the page first. The switch then finds the fragment by page type
        // and updates it, and every failure there, such as a null fragment, is only printed, so
        // the page is still returned.
        Object page = super.instantiateItem(container, position);

        try
        {
            int pageType = pageTypes.get(position);

            switch (pageType)
            {
                case 0:
                    LoyaltyCardsListFragment cardsFragment = null;

                    try
                    {
                        // A failed lookup leaves cardsFragment null; the next block then throws
                        // and prints instead of wiring anything.
                        cardsFragment = (LoyaltyCardsListFragment) getFragment(findPageIndex(0));
                    }
                    catch (Exception ignored)
                    {
                    }

                    try
                    {
                        // Listeners are set on the fragment fields and also on its adapter and
                        // refresh layout when those already exist, so a fragment that already has
                        // views picks up the current ones.
                        cardsFragment.getArguments().putParcelable("savedInstanceState", savedStates.get(String.valueOf(0)));
                        cardsFragment.itemListener = cardsListener;
                        if (cardsFragment.adapter != null)
                        {
                            cardsFragment.adapter.itemClickCallback = cardsListener;
                        }
                        cardsFragment.refreshListener = refreshListener;
                        if (cardsFragment.refreshLayout != null)
                        {
                            cardsFragment.refreshLayout.setOnRefreshListener(refreshListener);
                        }
                        cardsFragment.cardActionListener = cardsCallback;
                        cardsFragment.setCards(cards);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    break;
                case 1:
                    LoyaltyCardQrFragment mobileCardFragment = null;

                    try
                    {
                        mobileCardFragment = (LoyaltyCardQrFragment) getFragment(findPageIndex(1));
                    }
                    catch (Exception ignored)
                    {
                    }

                    try
                    {
                        mobileCardFragment.getArguments().putParcelable("savedInstanceState", savedStates.get(String.valueOf(1)));
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    break;
                case 2:
                    LoyaltyCardsFragment fmcgFragment = null;

                    try
                    {
                        fmcgFragment = (LoyaltyCardsFragment) getFragment(findPageIndex(2));
                    }
                    catch (Exception ignored)
                    {
                    }

                    try
                    {
                        fmcgFragment.getArguments().putParcelable("savedInstanceState", savedStates.get(String.valueOf(2)));
                        fmcgFragment.listener = fmcgListener;
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    break;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return page;
    }

    /**
     * Returns the first position holding pageType, or -1. Integer elements are unboxed, so values
     * are compared, and instantiateItem passes a -1 unchanged to getFragment.
     */
    public int findPageIndex(int pageType)
    {
        if (pageTypes != null)
        {
            for (int i = 0; i < pageTypes.size(); i++)
            {
                if (pageTypes.get(i) == pageType)
                {
                    return i;
                }
            }
        }

        return -1;
    }

    public LoyaltyPagerAdapter(FragmentManager fm, Context context)
    {
        super(fm);
        this.cardsTitle = context.getResources().getString(R.string.window_loyalty_cards_adapter_cards);
        this.mobileCardTitle = context.getResources().getString(R.string.window_loyalty_cards_adapter_mobile_card);
        this.fmcgTitle = context.getResources().getString(R.string.window_loyalty_cards_adapter_fmcg);
        // pageTypes is cleared and refilled with 0, 1, 2, then notifyDataSetChanged reports the
        // new page count.
        this.savedStates = new HashMap<>();

        ArrayList<Integer> pages = new ArrayList<>();

        pages.add(0);
        pages.add(1);
        pages.add(2);

        this.pageTypes.clear();
        this.pageTypes.addAll(pages);

        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position)
    {
        Fragment fragment;
        int pageType = pageTypes.get(position);

        switch (pageType)
        {
            // default covers type 0 and any unknown type, so every position gets a fragment. The
            // null checks on refreshLayout and adapter cover a fragment whose views do not exist
            // yet.
            default:
                LoyaltyCardsListFragment cardsFragment = new LoyaltyCardsListFragment();
                cardsFragment.setArguments(new Bundle());
                // Until a page of this type has been destroyed, savedStates holds nothing for it,
                // so the first creation stores null under the key.
                cardsFragment.getArguments().putParcelable("savedInstanceState", savedStates.get(String.valueOf(0)));
                cardsFragment.refreshListener = refreshListener;
                if (cardsFragment.refreshLayout != null)
                {
                    cardsFragment.refreshLayout.setOnRefreshListener(refreshListener);
                }
                cardsFragment.itemListener = cardsListener;
                if (cardsFragment.adapter != null)
                {
                    cardsFragment.adapter.itemClickCallback = cardsListener;
                }
                cardsFragment.cardActionListener = cardsCallback;
                cardsFragment.setCards(cards);
                fragment = cardsFragment;
                break;
            case 1:
                LoyaltyCardQrFragment mobileCardFragment = new LoyaltyCardQrFragment();
                mobileCardFragment.setArguments(new Bundle());
                mobileCardFragment.getArguments().putParcelable("savedInstanceState", savedStates.get(String.valueOf(1)));
                fragment = mobileCardFragment;
                break;
            case 2:
                LoyaltyCardsFragment fmcgFragment = new LoyaltyCardsFragment();
                fmcgFragment.setArguments(new Bundle());
                fmcgFragment.getArguments().putParcelable("savedInstanceState", savedStates.get(String.valueOf(2)));
                fmcgFragment.listener = fmcgListener;
                fragment = fmcgFragment;
                break;
        }

        return fragment;
    }

    @Override
    public int getCount()
    {
        return pageTypes.size();
    }

    @Override
    public CharSequence getPageTitle(int position)
    {
        int pageType = pageTypes.get(position);
        // Unknown page types get an empty title.
        String title = "";

        switch (pageType)
        {
            case 0:
                title = cardsTitle;
                break;
            case 1:
                title = mobileCardTitle;
                break;
            case 2:
                title = fmcgTitle;
                break;
        }

        return title;
    }

    @Override
    public int getItemPosition(Object object)
    {
        // POSITION_NONE makes the ViewPager treat every existing page as removed on
        // notifyDataSetChanged, so each page is destroyed, saving its state in destroyItem, and
        // instantiated again.
        return PagerAdapter.POSITION_NONE;
    }
}
