/*
 * Builds the two receipt archive tabs of a fragment pager, expenses at position 0 and folders at
 * 1, from listeners and lists that the caller stores in public fields. getItem creates each
 * fragment with an empty arguments Bundle. instantiateItem runs each time the pager shows a page;
 * it reattaches the current listeners and passes the current list through setItems. destroyItem
 * writes each fragment's state into savedStates, and that state returns as the
 * "savedInstanceState" argument when the page is built or shown again.
 */
package app.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;

import pl.elnezo.tapon.mobile.R;

import app.model.ArchivedExpenseRow;
import app.model.ArchivedFolderRow;
import app.screens.ExpensesFragment;
import app.screens.FoldersFragment;
import app.util.Callback;
import app.util.LoadMoreListener;

public class ReceiptsArchivePagerAdapter extends TabFragmentAdapter<Fragment> {

    public String expensesTitle;
    public String foldersTitle;

    /**
     * Expense tab wiring: the selection listener becomes expenseClickListener, the handler becomes
     * loadMoreListener, and the action listener becomes both expenseLongClickListener and the
     * adapter's actionListener.
     */
    public ReceiptFolderAdapter.SelectionListener expensesCallback;
    public LoadMoreListener expensesHandler;
    public SwipeRefreshLayout.OnRefreshListener expensesRefreshListener;
    public ReceiptFolderAdapter.ActionListener expensesListener;
    /**
     * Maps the position string "0" or "1" to the Bundle saved for that page; there is no entry
     * until the page is first destroyed.
     */
    public HashMap<String, Bundle> savedStates;

    /**
     * Folder tab wiring: the selection listener becomes itemClickListener, the handler becomes
     * loadMoreListener, and the item listener becomes both onLoadMoreTrigger and the adapter's
     * itemListener.
     */
    public ArchivedFolderAdapter.SelectionListener foldersCallback;
    public Callback foldersHandler;
    public SwipeRefreshLayout.OnRefreshListener foldersRefreshListener;
    public ArchivedFolderAdapter.ItemListener foldersListener;

    /**
     * Passed to the fragments through setItems on every getItem and instantiateItem, so after a
     * list is replaced, notifyDataSetChanged pushes it into the rebuilt pages.
     */
    public ArrayList<ArchivedExpenseRow> expenses;
    public ArrayList<ArchivedFolderRow> folders;

    public ReceiptsArchivePagerAdapter(FragmentManager fm, Context context) {
        super(fm);

        expensesTitle = context.getResources().getString(R.string.window_receipts_archive_adapter_expenses);
        foldersTitle = context.getResources().getString(R.string.window_receipts_archive_adapter_folders);

        savedStates = new HashMap<String, Bundle>();
    }

    @Override
    public int getCount() {
        return 2;
    }

    /**
     * POSITION_NONE makes notifyDataSetChanged rebuild both pages, and this rebuild is what sends
     * new lists and listeners in through instantiateItem.
     */
    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE: the pages are always recreated
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // hands the saved state, the listeners and the data to the fragment shown on this page
        Object object = super.instantiateItem(container, position);
        // Each case finds the fragment for its position and casts it. A failed lookup or cast
        // leaves the variable null, so the next block stops at its first call and only prints the
        // trace.
        switch (position) {
            case 0:
                ExpensesFragment expensesFragment = null;
                try {
                    expensesFragment = (ExpensesFragment) getFragment(0);
                } catch (Exception e) {
                }
                try {
                    expensesFragment.getArguments().putParcelable("savedInstanceState", savedStates.get(String.valueOf(0)));

                    expensesFragment.refreshListener = expensesRefreshListener;
                    // The refresh layout and adapter may not exist yet, so the listener is kept in
                    // the fragment field and is also set directly when the view is already built.
                    if (expensesFragment.swipeRefresh != null) {
                        expensesFragment.swipeRefresh.setOnRefreshListener(expensesRefreshListener);
                    }
                    expensesFragment.loadMoreListener = expensesHandler;
                    expensesFragment.expenseLongClickListener = expensesListener;
                    if (expensesFragment.adapter != null) {
                        expensesFragment.adapter.actionListener = expensesListener;
                    }
                    expensesFragment.expenseClickListener = expensesCallback;
                    expensesFragment.setItems(expenses);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 1:
                FoldersFragment foldersFragment = null;
                try {
                    foldersFragment = (FoldersFragment) getFragment(1);
                } catch (Exception e) {
                }
                try {
                    foldersFragment.getArguments().putParcelable("savedInstanceState", savedStates.get(String.valueOf(1)));

                    foldersFragment.refreshListener = foldersRefreshListener;
                    if (foldersFragment.refreshLayout != null) {
                        foldersFragment.refreshLayout.setOnRefreshListener(foldersRefreshListener);
                    }
                    foldersFragment.loadMoreListener = foldersHandler;
                    foldersFragment.onLoadMoreTrigger = foldersListener;
                    if (foldersFragment.adapter != null) {
                        foldersFragment.adapter.itemListener = foldersListener;
                    }
                    foldersFragment.itemClickListener = foldersCallback;
                    foldersFragment.setItems(folders);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }

        return object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object fragment) {
        // The state is captured before super.destroyItem removes the fragment. Exceptions are
        // ignored so the removal always goes ahead.
        try {
            Fragment f = fragments.get(position);
            if (f != null) {
                String key = String.valueOf(position);
                Bundle savedState = savedStates.get(key);
                // Reusing the Bundle keeps any keys from an earlier save that this save does not
                // overwrite.
                if (savedState == null) {
                    savedState = new Bundle();
                }
                f.onSaveInstanceState(savedState);
                savedStates.put(key, savedState);
            }
        } catch (Exception e) {
        }
        super.destroyItem(container, position, fragment);
    }

    @Override
    public Fragment getItem(int i) {
        Fragment fragment;
        switch (i) {
            // Falls through to case 0, so any position other than 1 builds the expenses fragment.
            default:
            case 0: {
                ExpensesFragment expensesFragment = new ExpensesFragment();
                // A plain Bundle is enough here; its only entry is the saved state, which is null
                // on first creation.
                expensesFragment.setArguments(new Bundle());
                expensesFragment.getArguments().putParcelable("savedInstanceState", savedStates.get(String.valueOf(0)));
                expensesFragment.refreshListener = expensesRefreshListener;
                if (expensesFragment.swipeRefresh != null) {
                    expensesFragment.swipeRefresh.setOnRefreshListener(expensesRefreshListener);
                }
                expensesFragment.loadMoreListener = expensesHandler;
                expensesFragment.expenseLongClickListener = expensesListener;
                if (expensesFragment.adapter != null) {
                    expensesFragment.adapter.actionListener = expensesListener;
                }
                expensesFragment.expenseClickListener = expensesCallback;
                expensesFragment.setItems(expenses);
                fragment = expensesFragment;
                break;
            }
            case 1: {
                FoldersFragment foldersFragment = new FoldersFragment();
                foldersFragment.setArguments(new Bundle());
                foldersFragment.getArguments().putParcelable("savedInstanceState", savedStates.get(String.valueOf(1)));
                foldersFragment.refreshListener = foldersRefreshListener;
                if (foldersFragment.refreshLayout != null) {
                    foldersFragment.refreshLayout.setOnRefreshListener(foldersRefreshListener);
                }
                foldersFragment.loadMoreListener = foldersHandler;
                foldersFragment.onLoadMoreTrigger = foldersListener;
                if (foldersFragment.adapter != null) {
                    foldersFragment.adapter.itemListener = foldersListener;
                }
                foldersFragment.itemClickListener = foldersCallback;
                foldersFragment.setItems(folders);
                fragment = foldersFragment;
                break;
            }
        }
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Unknown positions get an empty title.
        switch (position) {
            case 0:
                return expensesTitle;
            case 1:
                return foldersTitle;
            default:
                return "";
        }
    }
}
