/*
 * Serves the six pages of a budget creator flow through a fragment pager, one page for each entry
 * of positions, where each entry is a page type from 0 to 5. getItem creates a new fragment for a
 * type and gives it the shared UserBudget, the listener fields and any state saved for that type.
 * instantiateItem repeats the same assignments on whatever fragment the base class returns.
 * destroyItem saves a leaving fragment's state into savedStates under its page type, and that
 * Bundle comes back as the "savedInstanceState" argument when the page is built again. The public
 * data and listener fields must be set before pages are instantiated, because they reach fragments
 * only then.
 */
package app.ui;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import app.model.UserBudget;
import app.model.BudgetUser;
import app.model.Folder;
import app.screens.BudgetCreatorFoldersFragment;
import app.screens.BudgetCreatorFragment;
import app.screens.BudgetCreatorSavingsFragment;
import app.screens.BudgetCreatorSharingFragment;
import app.screens.BudgetValueFragment;
import app.screens.FixedCostsFragment;
import app.screens.ReceiptsBudgetDateWindow;

/**
 * Six-step pager. Each page has one page type and receives the shared UserBudget and the listeners.
 * Some types also receive tabList, filters or showHeader.
 */
public class TabPagerAdapter extends TabFragmentAdapter<Fragment> {

    /**
     * Each listener field is passed to the pages under page-specific field names; fourthListener
     * and fifthListener reach only the sharing page, type 5.
     */
    public BudgetCreatorSharingFragment.CancelListener   fifthListener;
    public BudgetCreatorFragment.PageScrollListener       firstListener;

    public BudgetCreatorFragment.StepValidator   secondListener;

    public BudgetCreatorFragment.FragmentChangeListener  thirdListener;
    public BudgetCreatorFragment.PageSwipeListener        fourthListener;

    /**
     * Users passed to the sharing page through setUsers.
     */
    public ArrayList<BudgetUser> filters;

    /**
     * One UserBudget object passed by reference to every page, so changes a page makes to it are
     * seen by the others.
     */
    public UserBudget sharedData;
    /**
     * Folders passed to the folders page, type 4, together with showHeader as its showTitle.
     */
    public ArrayList<Folder> tabList;
    public boolean showHeader;

    /**
     * Page type shown at each pager position. The constructor fills it with 0..5, so each position
     * currently equals its type.
     */
    public ArrayList<Integer> positions = new ArrayList<>();
    /**
     * Saved fragment state per page type, keyed by the type as a decimal string, for example "3"
     * for the savings page.
     */
    public HashMap<String, Bundle> savedStates = new HashMap<>();

    public TabPagerAdapter(FragmentManager fm) {
        super(fm);

        // page types: 0 value, 1 date, 2 fixed costs, 3 savings, 4 folders, 5 sharing
        ArrayList<Integer> pagetypes = new ArrayList<>();
        pagetypes.add(0);
        pagetypes.add(1);
        pagetypes.add(2);
        pagetypes.add(3);
        pagetypes.add(4);
        pagetypes.add(5);

        // positions has to be filled before notifyDataSetChanged(), since getCount() and getItem() read
        // it.
        positions.clear();
        positions.addAll(pagetypes);

        notifyDataSetChanged();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object){
        try {
            Fragment currItem = fragments.get(position);
            if (currItem != null) {
                String key = String.valueOf(positions.get(position));
                Bundle bundle = savedStates.get(key);
                if (bundle == null) {
                    bundle = new Bundle();
                }
                currItem.onSaveInstanceState(bundle);
                savedStates.put(key, bundle);
            }
        } catch (Exception ex) {
        }
        super.destroyItem(container, position, object);
    }

    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // super can return a fragment that already exists instead of a new one from getItem. A
        // fragment restored by the FragmentManager keeps none of the plain fields set in getItem,
        // so data and listeners are assigned again here. If a lookup below fails, the variable
        // stays null and the first call on it throws. The outer catch prints that exception, and
        // page is still returned.
        Object page = super.instantiateItem(container, position);
        try {
            // Each branch looks up its fragment by the index of its page type rather than by
            // position; with positions holding 0..5, the two are equal.
            int pageType = positions.get(position);

            if (pageType == 0) {
                BudgetValueFragment budgetValueFragment = null;
                try {
                    budgetValueFragment = (BudgetValueFragment)getFragment(indexOfPageType(0));
                } catch (Exception ex){}

                // The saved state is put into the existing arguments Bundle again, so state saved
                // after the fragment was first created still reaches it.
                budgetValueFragment.getArguments().putParcelable("savedInstanceState", savedStates.get(String.valueOf(0)));

                // Each branch assigns the budget before its own refresh call and the listeners
                // after that call.
                budgetValueFragment.budget = sharedData;
                budgetValueFragment.bindBudget();

                budgetValueFragment.budgetListener = firstListener;
                budgetValueFragment.valueListener = secondListener;
                budgetValueFragment.changeListener = thirdListener;
            }else if (pageType == 1) {
                ReceiptsBudgetDateWindow budgetDateFragment = null;
                try {
                    budgetDateFragment = (ReceiptsBudgetDateWindow)getFragment(indexOfPageType(1));
                } catch (Exception ex){}

                budgetDateFragment.getArguments().putParcelable("savedInstanceState", savedStates.get(String.valueOf(1)));

                budgetDateFragment.budgetDate = sharedData;
                budgetDateFragment.updatePickerValue();

                budgetDateFragment.scrollListener = firstListener;
                budgetDateFragment.listener = secondListener;
                budgetDateFragment.callbacks = thirdListener;
            }else if (pageType == 2) {
                // Types 2 and 4 use the helper getters, which return null instead of throwing when
                // the lookup fails.
                FixedCostsFragment fixedFragment = getPollFragment();
                fixedFragment.getArguments().putParcelable("savedInstanceState", savedStates.get(String.valueOf(2)));

                fixedFragment.budget = sharedData;
                fixedFragment.rebuildRows();

                fixedFragment.updateListener = firstListener;
                fixedFragment.changeListener = secondListener;
                fixedFragment.saveListener = thirdListener;
            }else if (pageType == 3) {
                BudgetCreatorSavingsFragment budgetFragment = null;
                try {
                    budgetFragment = (BudgetCreatorSavingsFragment)getFragment(indexOfPageType(3));
                } catch (Exception ex){}

                budgetFragment.getArguments().putParcelable("savedInstanceState", savedStates.get(String.valueOf(3)));

                budgetFragment.budget = sharedData;
                // updateHints runs only when both a budget and an attached MainActivity are present.
                if (budgetFragment.budget != null && budgetFragment.getMainActivity() !=null)
                    budgetFragment.updateHints(false);

                budgetFragment.listener = firstListener;
                budgetFragment.changeListener = secondListener;
                budgetFragment.amountListener = thirdListener;
            }else if(pageType == 4){
                BudgetCreatorFoldersFragment folderFragment = getFoldersFragment();
                folderFragment.getArguments().putParcelable("savedInstanceState", savedStates.get(String.valueOf(4)));

                // showTitle and the folder list go only to this page; setFolders runs after
                // markSelectedFolders.
                folderFragment.showTitle = showHeader;

                folderFragment.budget = sharedData;
                folderFragment.markSelectedFolders();

                folderFragment.setFolders(tabList);

                folderFragment.scrollListener = firstListener;
                folderFragment.refreshListener = secondListener;
                folderFragment.selectionListener = thirdListener;
            }else if (pageType == 5) {
                BudgetCreatorSharingFragment sharingFragment = null;
                try {
                    sharingFragment = (BudgetCreatorSharingFragment)getFragment(indexOfPageType(5));
                } catch (Exception ex){}

                sharingFragment.getArguments().putParcelable("savedInstanceState", savedStates.get(String.valueOf(5)));

                sharingFragment.budget = sharedData;
                sharingFragment.refreshViews();

                // The sharing page takes fourthListener as focusCallback where the other pages
                // take thirdListener. It then receives its users and fifthListener as
                // cancelListener.
                sharingFragment.scrollListener = firstListener;
                sharingFragment.changeListener = secondListener;
                sharingFragment.focusCallback = fourthListener;

                sharingFragment.setUsers(filters);

                sharingFragment.cancelListener = fifthListener;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return page;
    }

    @Override
    public Fragment getItem(int position) {
        int pageType = positions.get(position);

        if (pageType == 0) {
            BudgetValueFragment budgetValueFragment = new BudgetValueFragment();
            budgetValueFragment.setArguments(new Bundle());
            budgetValueFragment.getArguments().putParcelable("savedInstanceState", savedStates.get(String.valueOf(0)));

            budgetValueFragment.budget = sharedData;
            budgetValueFragment.bindBudget();

            budgetValueFragment.budgetListener = firstListener;
            budgetValueFragment.valueListener = secondListener;
            budgetValueFragment.changeListener = thirdListener;

            return budgetValueFragment;
        }else if (pageType == 1) {
            ReceiptsBudgetDateWindow budgetDateFragment = new ReceiptsBudgetDateWindow();
            budgetDateFragment.setArguments(new Bundle());
            budgetDateFragment.getArguments().putParcelable("savedInstanceState", savedStates.get(String.valueOf(1)));

            budgetDateFragment.budgetDate = sharedData;
            budgetDateFragment.updatePickerValue();

            budgetDateFragment.scrollListener = firstListener;
            budgetDateFragment.listener = secondListener;
            budgetDateFragment.callbacks = thirdListener;

            return budgetDateFragment;
        }else if (pageType == 2) {
            FixedCostsFragment fixedFragment = new FixedCostsFragment();
            fixedFragment.setArguments(new Bundle());
            fixedFragment.getArguments().putParcelable("savedInstanceState", savedStates.get(String.valueOf(2)));

            fixedFragment.budget = sharedData;
            fixedFragment.rebuildRows();

            fixedFragment.updateListener = firstListener;
            fixedFragment.changeListener = secondListener;
            fixedFragment.saveListener = thirdListener;

            return fixedFragment;
        }else if (pageType == 3) {
            BudgetCreatorSavingsFragment budgetFragment = new BudgetCreatorSavingsFragment();
            budgetFragment.setArguments(new Bundle());
            budgetFragment.getArguments().putParcelable("savedInstanceState", savedStates.get(String.valueOf(3)));

            budgetFragment.budget = sharedData;
            if (budgetFragment.budget != null && budgetFragment.getMainActivity() !=null)
                budgetFragment.updateHints(false);

            budgetFragment.listener = firstListener;
            budgetFragment.changeListener = secondListener;
            budgetFragment.amountListener = thirdListener;

            return budgetFragment;
        }else if(pageType == 4){
            BudgetCreatorFoldersFragment folderFragment = new BudgetCreatorFoldersFragment();
            folderFragment.setArguments(new Bundle());
            folderFragment.getArguments().putParcelable("savedInstanceState", savedStates.get(String.valueOf(4)));

            folderFragment.showTitle = showHeader;

            folderFragment.budget = sharedData;
            folderFragment.markSelectedFolders();

            folderFragment.setFolders(tabList);

            folderFragment.scrollListener = firstListener;
            folderFragment.refreshListener = secondListener;
            folderFragment.selectionListener = thirdListener;

            return folderFragment;
        }else if (pageType == 5) {
            BudgetCreatorSharingFragment sharingFragment = new BudgetCreatorSharingFragment();
            sharingFragment.setArguments(new Bundle());
            sharingFragment.getArguments().putParcelable("savedInstanceState", savedStates.get(String.valueOf(5)));

            sharingFragment.budget = sharedData;
            sharingFragment.refreshViews();

            sharingFragment.scrollListener = firstListener;
            sharingFragment.changeListener = secondListener;
            sharingFragment.focusCallback = fourthListener;

            sharingFragment.setUsers(filters);

            sharingFragment.cancelListener = fifthListener;

            return sharingFragment;
        }else{
            return null;
        }
    }

    @Override
    public int getCount() {
        return positions.size();
    }

    /**
     * Returns the first position holding the given page type, or -1 when the type is absent or
     * positions is null; for example, type 4 gives 4.
     */
    public int indexOfPageType(int type){
        if (positions != null) {
            for (int i = 0; i < positions.size(); i++) {
                if (positions.get(i) == type)
                    return i;
            }
        }
        return -1;
    }

    /**
     * Returns the fragment at the position of page type 2, or null when the lookup or cast throws.
     */
    public FixedCostsFragment getPollFragment(){
        FixedCostsFragment fragment = null;
        try {
            fragment = (FixedCostsFragment)getFragment(indexOfPageType(2));
        } catch (Exception ex){}

        return fragment;
    }

    /**
     * Works like getPollFragment, for page type 4.
     */
    public BudgetCreatorFoldersFragment getFoldersFragment(){
        BudgetCreatorFoldersFragment fragment = null;
        try {
            fragment = (BudgetCreatorFoldersFragment)getFragment(indexOfPageType(4));
        } catch (Exception ex){}

        return fragment;
    }

    @Override
    public int getItemPosition(Object object) {
        return PagerAdapter.POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return "";
    }
}
