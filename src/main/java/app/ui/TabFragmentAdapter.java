package app.ui;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

/**
 * {@link FragmentStatePagerAdapter} that represents each page as a {@link Fragment}.
 * With a SparseArray for each fragment, these fragments can be identified by their position in the list.
 */
public abstract class TabFragmentAdapter<T extends Fragment> extends FragmentStatePagerAdapter {

    /**
     * Holds only live pages. getFragment returns null for a position that is not instantiated or
     * has been destroyed.
     */
    public SparseArray<T> fragments = new SparseArray<>();

    public TabFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    public T getFragment(int pos) {
        return fragments.get(pos);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removed so getFragment never returns a fragment the pager has torn down.
        fragments.remove(position);
        super.destroyItem(container, position, object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment f = (Fragment) super.instantiateItem(container, position);
        // Recorded on every call, including when super hands back a restored fragment. This keeps
        // the map matched to what the pager shows.
        fragments.put(position, (T) f);
        return f;
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        // Any Throwable from the commit is swallowed and reported nowhere.
        try {
            super.finishUpdate(container);
        } catch (Throwable e) {
            // errors while committing the pending transaction are ignored
        }
    }

}
