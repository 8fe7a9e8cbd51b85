/*
 * Supplies a two-page tab pager: the regulations page at position 0 and the privacy policy page at
 * every other position, with titles from resources. The rulesListener field is pushed into the
 * regulations fragment when getItem builds it. It is pushed again each time instantiateItem runs
 * for position 0, whether the page is newly built or reused. rulesListener must be set before the
 * pages are instantiated, or they receive null.
 */
package app.ui;

import android.content.Context;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import pl.elnezo.tapon.mobile.R;

import app.screens.PrivacyPolicyFragment;
import app.screens.RegulationsFragment;

public class RulesPagerAdapter extends TabFragmentAdapter<Fragment> {
    public String regulationsTitle;
    public String privacyPolicyTitle;

    public RulesPolicyAdapter.RulesListener rulesListener;

    public RulesPagerAdapter(FragmentManager fm, Context context) {
        super(fm);

        regulationsTitle = context.getResources().getString(R.string.window_rules_and_policy_regulations);
        privacyPolicyTitle = context.getResources().getString(R.string.window_rules_and_policy_privacy_policy);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object page = super.instantiateItem(container, position);

        // The page is looked up again through getRegulationsFragment, which casts getFragment(0).
        if (position == 0) {
            RegulationsFragment regulationsFragment = getRegulationsFragment();
            regulationsFragment.pageListener = rulesListener;
            // The fragment's rules adapter may not exist yet, so the listener is copied into it
            // only when the adapter is present.
            if(regulationsFragment.rulesAdapter != null) {
                regulationsFragment.rulesAdapter.listener = rulesListener;
            }
        }

        return page;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Any position other than 0 gets the privacy policy title.
        return position == 0 ? regulationsTitle : privacyPolicyTitle;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0: {
                RegulationsFragment regulationsFragment = new RegulationsFragment();
                regulationsFragment.pageListener = rulesListener;
                if(regulationsFragment.rulesAdapter != null) {
                   regulationsFragment.rulesAdapter.listener = rulesListener;
                }
                return regulationsFragment;
            }
            default: {
                return new PrivacyPolicyFragment();
            }
        }
    }

    public PrivacyPolicyFragment getPrivacyPolicyFragment() {
        // Casts the fragment at index 1; this relies on getItem having put a PrivacyPolicyFragment
        // at that position.
        return (PrivacyPolicyFragment) getFragment(1);
    }

    public RegulationsFragment getRegulationsFragment() {
        return (RegulationsFragment) getFragment(0);
    }
}
