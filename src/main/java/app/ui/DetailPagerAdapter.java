/*
 * Pages through a list of cover pages, one NewsletterPageFragment per entry, each titled
 * "position/count". Saved fragment state is kept in savedStates, keyed by each cover page's url.
 * destroyItem writes that state, and getItem and instantiateItem put it back into the fragment's
 * arguments under "savedInstanceState". Because getItemPosition answers POSITION_NONE, a data-set
 * change makes the pager rebuild every page. Since state follows the url and not the position, a
 * page that moves still finds its bundle.
 */
package app.ui;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.HashMap;

import app.model.CoverPage;
import app.screens.NewsletterPageFragment;

public class DetailPagerAdapter extends TabFragmentAdapter<Fragment> {

    public ArrayList<CoverPage> items;
    public NewsletterPageFragment.NewsletterListener listener;
    /**
     * Holds fragment state per url. An entry stays after its page leaves items, and a url with no
     * entry yields null.
     */
    public HashMap<String, Bundle> savedStates;

    public DetailPagerAdapter(FragmentManager fm) {
        super(fm);
        this.savedStates = new HashMap<>();
        this.items = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Position is zero-based, so position 2 of 10 items gives the title "3/10".
        return (position + 1) + "/" + items.size();
    }

    @Override
    public Fragment getItem(int position) {
        CoverPage item = this.items.get(position);
        NewsletterPageFragment fragment = new NewsletterPageFragment();
        fragment.setArguments(new Bundle());
        // When no state was saved for this url, the argument is stored as null.
        fragment.getArguments().putParcelable("savedInstanceState", savedStates.get(item.url));
        fragment.listener = this.listener;
        CoverPage newsletter = this.items.get(position);
        // the page is shown right away only when the fragment had none before
        boolean firstBind = fragment.newsletter == null;
        fragment.newsletter = newsletter;
        if (firstBind) {
            fragment.loadImage(newsletter);
        }
        return fragment;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // This rebinding gives the fragment that the base class holds at this position the current
        // listener, cover page and saved state. Any failure, such as an index outside items or a
        // fragment of another type, only prints the stack trace, and the base result is still
        // returned.
        Object fragment = super.instantiateItem(container, position);
        try {
            CoverPage item = this.items.get(position);
            NewsletterPageFragment f = (NewsletterPageFragment) fragments.get(position);
            f.getArguments().putParcelable("savedInstanceState", savedStates.get(item.url));
            f.listener = this.listener;
            CoverPage newsletter = this.items.get(position);
            boolean firstBind = f.newsletter == null;
            f.newsletter = newsletter;
            if (firstBind) {
                f.loadImage(newsletter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // State is saved before super.destroyItem, under the url of the page's own cover page. If
        // the lookup throws, nothing is saved, and the page is still destroyed.
        try {
            Fragment fragment = fragments.get(position);
            if (fragment != null) {
                CoverPage cp = ((NewsletterPageFragment) fragment).newsletter;
                Bundle state = savedStates.get(cp.url);
                if (state == null) {
                    state = new Bundle();
                }
                fragment.onSaveInstanceState(state);
                savedStates.put(cp.url, state);
            }
        } catch (Exception e) {

        }
        super.destroyItem(container, position, object);
    }

}
