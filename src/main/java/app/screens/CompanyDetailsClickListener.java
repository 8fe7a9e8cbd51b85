package app.screens;

import android.os.Bundle;
import android.view.View;

/**
 * Listener used to open the {@link GiftCardHistoryFragment} for the company shown in {@link CompanyInformationFragment}
 */
public class CompanyDetailsClickListener implements View.OnClickListener
{
    public final CompanyInformationFragment fragment;

    public CompanyDetailsClickListener(CompanyInformationFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view)
    {
        // open History fragment
        GiftCardHistoryFragment historyFragment = new GiftCardHistoryFragment();

        Bundle args = new Bundle();
        // pass the company object to the new fragment
        args.putString("jsonCompany", fragment.company.toJson().toString());
        historyFragment.setArguments(args);

        fragment.getMainActivity().showWindow(historyFragment, true);
    }
}
