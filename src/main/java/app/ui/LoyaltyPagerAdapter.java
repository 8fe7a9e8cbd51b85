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
import app.screens.LoyaltyCardsFragment2;
import pl.elnezo.tapon.mobile.R;

public class LoyaltyPagerAdapter extends TabFragmentAdapter<Fragment>
{
    public ArrayList<Integer> pageTypes = new ArrayList<>();
    public ArrayList<LoyaltyCard> cards;
    public LoyaltyCardsAdapter.ItemClickCallback cardsListener;
    public SwipeRefreshLayout.OnRefreshListener refreshListener;
    public LoyaltyCardsFragment.LoyaltyListener fmcgListener;
    public LoyaltyCardsFragment2.CardActionListener cardsCallback;

    public String cardsTitle;
    public String mobileCardTitle;
    public String fmcgTitle;

    public HashMap<String, Bundle> savedStates;

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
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
        Object obj = super.instantiateItem(container, position);

        try
        {
            int pageType = pageTypes.get(position);

            switch (pageType)
            {
                case 0:
                    LoyaltyCardsFragment2 fr1 = null;

                    try
                    {
                        fr1 = (LoyaltyCardsFragment2) getFragment(findPageIndex(0));
                    }
                    catch (Exception ignored)
                    {
                    }

                    try
                    {
                        fr1.getArguments().putParcelable("savedInstanceState", savedStates.get(String.valueOf(0)));
                        fr1.itemListener = cardsListener;
                        if (fr1.adapter != null)
                        {
                            fr1.adapter.itemClickCallback = cardsListener;
                        }
                        fr1.refreshListener = refreshListener;
                        if (fr1.refreshLayout != null)
                        {
                            fr1.refreshLayout.setOnRefreshListener(refreshListener);
                        }
                        fr1.cardActionListener = cardsCallback;
                        fr1.setCards(cards);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    break;
                case 1:
                    LoyaltyCardQrFragment fr2 = null;

                    try
                    {
                        fr2 = (LoyaltyCardQrFragment) getFragment(findPageIndex(1));
                    }
                    catch (Exception ignored)
                    {
                    }

                    try
                    {
                        fr2.getArguments().putParcelable("savedInstanceState", savedStates.get(String.valueOf(1)));
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    break;
                case 2:
                    LoyaltyCardsFragment fr3 = null;

                    try
                    {
                        fr3 = (LoyaltyCardsFragment) getFragment(findPageIndex(2));
                    }
                    catch (Exception ignored)
                    {
                    }

                    try
                    {
                        fr3.getArguments().putParcelable("savedInstanceState", savedStates.get(String.valueOf(2)));
                        fr3.listener = fmcgListener;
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

        return obj;
    }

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
            default:
                LoyaltyCardsFragment2 fr = new LoyaltyCardsFragment2();
                fr.setArguments(new Bundle());
                fr.getArguments().putParcelable("savedInstanceState", savedStates.get(String.valueOf(0)));
                fr.refreshListener = refreshListener;
                if (fr.refreshLayout != null)
                {
                    fr.refreshLayout.setOnRefreshListener(refreshListener);
                }
                fr.itemListener = cardsListener;
                if (fr.adapter != null)
                {
                    fr.adapter.itemClickCallback = cardsListener;
                }
                fr.cardActionListener = cardsCallback;
                fr.setCards(cards);
                fragment = fr;
                break;
            case 1:
                LoyaltyCardQrFragment fr2 = new LoyaltyCardQrFragment();
                fr2.setArguments(new Bundle());
                fr2.getArguments().putParcelable("savedInstanceState", savedStates.get(String.valueOf(1)));
                fragment = fr2;
                break;
            case 2:
                LoyaltyCardsFragment fr3 = new LoyaltyCardsFragment();
                fr3.setArguments(new Bundle());
                fr3.getArguments().putParcelable("savedInstanceState", savedStates.get(String.valueOf(2)));
                fr3.listener = fmcgListener;
                fragment = fr3;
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
        return PagerAdapter.POSITION_NONE;
    }
}
