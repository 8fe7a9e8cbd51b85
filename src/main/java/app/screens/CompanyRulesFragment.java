/*
 * Builds a list of rule rows for a company's loyalty program inside a container view. When the
 * view is created, the loyalty program type decides which row type codes are requested from a
 * LoyaltyProgramAdapter. Optional rows follow when paymax is enabled, when the discount is
 * positive and when there is a fan page. Every row goes through addRow, which puts a thin gray
 * divider before each row except the first.
 */
package app.screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import app.data.EnumTables;
import app.model.Company;
import app.ui.LoyaltyProgramAdapter;
import app.util.ColorUtils;
import app.util.DimensionUtils;
import pl.elnezo.tapon.mobile.MainActivity;
import pl.elnezo.tapon.mobile.R;

/**
 * Displays company program rules such as loyalty program
 */
public class CompanyRulesFragment extends Fragment
{
    public ViewGroup loyaltyContainer;
    /**
     * Must be set before the view is created; if it or its loyalty program is null, the container
     * is left as inflated and no rows are added.
     */
    public Company company;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_company_program_rules, container, false);

        loyaltyContainer = view.findViewById(R.id.loyaltyProgramContainer);

        if (company != null && company.loyaltyProgram != null) {
            loyaltyContainer.removeAllViews();
            LoyaltyProgramAdapter adapter = new LoyaltyProgramAdapter(activity(), company);

            // A type with no matching case adds no type-specific rows, but the optional rows below
            // are still checked.
            switch (EnumTables.toZeroBased(company.loyaltyProgram.type)) {
                case 0:
                    addRow(adapter, 256);
                    for (int i = 0; i < company.loyaltyProgram.rebates.size(); i++) {
                        // Rebate rows use codes counting up from 1024 by index, so three rebates
                        // request 1024, 1025 and 1026; the group rows below count up from 512 the
                        // same way.
                        addRow(adapter, i + 1024);
                    }
                    break;
                case 1:
                case 2:
                    addRow(adapter, 1);
                    break;
                case 3:
                    addRow(adapter, 128);
                    break;
                case 4:
                    for (int i = 0; i < company.loyaltyProgram.groups.size(); i++) {
                        addRow(adapter, i + 512);
                    }
                    break;
            }

            if (company.paymax.enabled) {
                addRow(adapter, 2);
            }

            if (company.loyaltyProgram.discount > 0.0) {
                addRow(adapter, 8);
            }

            if (company.social.hasFanPage) {
                addRow(adapter, 64);
            }
        }

        return view;
    }

    /**
     * Adds a row into container
     *
     * @param adapter current adapter
     * @param type    type of the row to inflate
     */
    public final void addRow(LoyaltyProgramAdapter adapter, int type)
    {
        // A divider goes in only when a row already exists, so rows are separated without a
        // leading line; the divider is 1 dp tall with 5 dp side margins.
        if (loyaltyContainer.getChildCount() > 0) {
            ViewGroup container = loyaltyContainer;
            // add divider
            View divider = new View(activity());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    DimensionUtils.dpToPx(1));
            params.setMargins(DimensionUtils.dpToPx(5), 0, DimensionUtils.dpToPx(5), 0);
            divider.setLayoutParams(params);
            divider.setBackgroundColor(ColorUtils.getColor(activity(), R.color.gray_300));

            container.addView(divider);
        }
        View view = adapter.getView(type, null, loyaltyContainer);
        loyaltyContainer.addView(view);
    }

    public MainActivity activity()
    {
        // Returns null when the fragment is detached or its host is not a MainActivity.
        return getActivity() instanceof MainActivity ? (MainActivity) getActivity() : null;
    }
}
