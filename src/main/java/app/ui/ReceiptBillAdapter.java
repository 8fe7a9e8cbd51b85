/*
 * Binds one receipt row per Bill: the company name, the cashback points with a count-dependent
 * suffix, the company logo, and a checkbox that is checked when the bill's company id is a key in
 * companies. Rows whose company has transactions or a joined loyalty program are locked; other
 * rows get rules and policy buttons plus selection and click listeners. Rows with an available
 * program also show a join form. Row actions go to listener objects built from the adapter and the
 * bill.
 */
package app.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import app.camera.SdkHolder;
import app.data.EnumTables;
import com.squareup.picasso.RequestCreator;
import app.model.Bill;
import app.model.Company;
import app.screens.NumberFormatter;
import app.util.DimensionUtils;
import pl.elnezo.tapon.mobile.R;

public class ReceiptBillAdapter extends BaseListAdapter
{
    /**
     * Company ids whose rows show a checked checkbox; the map values are not read in this file.
     */
    public HashMap<Long, Company> companies;

    /**
     * Suffixes for the points text and the rules notice, resolved once in the constructor rather
     * than on every bind.
     */
    public String onePointText;
    public String twoFourPointsText;
    public String otherPointsText;
    public String rulesInfoText;
    public String rulesAndPolicyText;
    public BillActionListener listener;

    public ReceiptBillAdapter(Context context, ArrayList<Bill> purchases, HashMap<Long, Company> companies)
    {
        super(context, R.layout.receipt_bill_item, purchases);
        this.companies = companies;
        this.onePointText = getContext().getString(R.string.one_point);
        this.twoFourPointsText = getContext().getString(R.string.two_four_points);
        this.otherPointsText = getContext().getString(R.string.other_points);
        this.rulesInfoText = getContext().getString(R.string.window_add_company_receipt_rules_info);
        this.rulesAndPolicyText = getContext().getString(R.string.window_add_company_receipt_rules_and_policy_info);
    }

    @Override
    public Object createViewHolder(View view)
    {
        return new ViewHolder(view);
    }

    @Override
    public void bindViewHolder(int position, Object item, Object holder, ViewGroup parent)
    {
        final ViewHolder vh = (ViewHolder) holder;
        final Bill bill = (Bill) item;
        final Company company = bill.company;

        vh.name.setText(company != null ? company.name : "");

        int cashbackPoints = bill.getSummaryCount();
        // category picks the suffix: 1 uses onePointText, 2 uses twoFourPointsText, and any other
        // value uses otherPointsText. Every branch writes "+ ", then the count formatted with
        // DimensionUtils.getNumberFormat(), then the suffix.
        int category = EnumTables.toZeroBased(DimensionUtils.pluralForm(cashbackPoints));
        StringBuilder builder;
        String pointsString;

        switch (category)
        {
            case 1:
                builder = new StringBuilder().append("+ ");
                NumberFormatter.appendFormatted(DimensionUtils.getNumberFormat(), cashbackPoints, builder, "");
                pointsString = builder.append(onePointText).toString();
                break;
            case 2:
                builder = new StringBuilder().append("+ ");
                NumberFormatter.appendFormatted(DimensionUtils.getNumberFormat(), cashbackPoints, builder, "");
                pointsString = builder.append(twoFourPointsText).toString();
                break;
            default:
                builder = new StringBuilder().append("+ ");
                NumberFormatter.appendFormatted(DimensionUtils.getNumberFormat(), cashbackPoints, builder, "");
                pointsString = builder.append(otherPointsText).toString();
                break;
        }

        vh.points.setText(pointsString);

        // A null company gives no logo id and therefore the default placeholder below.
        final String logo = company != null ? company.logo.id : null;

        // The row's ImageView may still have a load pending from a bill it showed before being
        // reused, so that request is cancelled before a new load starts or the placeholder is set.
        SdkHolder.getInstance(getContext()).cancelRequest(vh.logo);
        if (!TextUtils.isEmpty(logo))
        {
            RequestCreator request = SdkHolder.getInstance(getContext()).load(logo);
            // fit() scales the image to the view's bounds; the company placeholder shows while
            // loading and an empty drawable on failure.
            request.fit();
            request.error(R.drawable.empty_drawable);
            request.placeholder(company.logoPlaceholder);
            request.into(vh.logo, null);
        }
        else
        {
            vh.logo.setImageResource(R.drawable.placeholder_logo_1);
        }

        boolean isSelected = false;

        if (company != null && companies.containsKey(company.id))
        {
            isSelected = true;
        }

        vh.checkBox.setId(View.NO_ID);
        // The previous bind's listener is detached before setChecked, so restoring the checked
        // state does not report a change for the wrong company. A new listener is attached only in
        // the editable branch.
        vh.checkBox.setOnCheckedChangeListener(null);
        vh.checkBox.setChecked(isSelected);

        boolean hasCustomRules = company != null && company.hasCustomRules;
        boolean hasCustomPolicy = company != null && company.hasCustomPrivacyPolicy;
        boolean hasTransactions = company != null && company.hasTransactions;
        boolean hasProgramJoined = company != null && company.isLoyaltyProgramJoined();

        // Locked rows get a disabled checkbox, a hidden rules area and detached rule and policy
        // buttons. A null company makes all four flags false, so it takes the editable branch.
        if (hasTransactions || hasProgramJoined)
        {
            vh.checkBox.setEnabled(false);
            vh.rulesContainer.setVisibility(View.GONE);
            vh.rulesButton.setOnClickListener(null);
            vh.policyButton.setOnClickListener(null);
            vh.rulesInfo.setText(null);
        }
        else
        {
            vh.checkBox.setEnabled(true);
            if (hasCustomRules || hasCustomPolicy)
            {
                vh.rulesContainer.setVisibility(View.VISIBLE);
                // The notice uses the rules-and-policy text whenever a policy exists and the
                // rules-only text otherwise; each button below follows its own flag.
                vh.rulesInfo.setText(hasCustomPolicy ? rulesAndPolicyText : rulesInfoText);
            }
            else
            {
                vh.rulesContainer.setVisibility(View.GONE);
                vh.rulesInfo.setText(null);
            }

            if (hasCustomRules)
            {
                vh.rulesButton.setVisibility(View.VISIBLE);
                vh.rulesButton.setOnClickListener(new CompanyRulesClickListener(this, bill));
            }
            else
            {
                vh.rulesButton.setVisibility(View.GONE);
                vh.rulesButton.setOnClickListener(null);
            }

            if (hasCustomPolicy)
            {
                vh.policyButton.setVisibility(View.VISIBLE);
                vh.policyButton.setOnClickListener(new CompanyPolicyClickListener(this, bill));
            }
            else
            {
                vh.policyButton.setVisibility(View.GONE);
                vh.policyButton.setOnClickListener(null);
            }

            vh.checkBox.setOnCheckedChangeListener(new SelectionCheckListener(this, company, bill));
            vh.companyInfoContainer.setOnClickListener(new CheckToggleListener(this, vh));
        }

        // The join form does not depend on the locked state above, so a locked row with an
        // available program still shows it.
        boolean isProgramAvailable = company != null && company.isLoyaltyProgramAvailable();

        if (isProgramAvailable)
        {
            vh.joinFormContainer.setVisibility(View.VISIBLE);
            vh.joinFormConfirmButton.setOnClickListener(new JoinFormConfirmClickListener(this, bill));
        }
        else
        {
            vh.joinFormContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Receiver for row actions; each callback gets the Bill of the row it came from.
     */
    public interface BillActionListener
    {
        void onSelectionChanged(Bill bill, boolean isChecked);

        void onRulesClick(Bill bill);

        void onPolicyClick(Bill bill);

        void onJoinConfirmClick(Bill bill);
    }

    /**
     * Child views of one receipt row, looked up once per row view.
     */
    public static class ViewHolder
    {
        public ImageView logo;
        public TextView name;
        public TextView points;
        public CheckBox checkBox;
        public View rulesContainer;
        public TextView rulesInfo;
        public View rulesButton;
        public View policyButton;
        public View joinFormContainer;
        public View joinFormConfirmButton;
        public View companyInfoContainer;

        public ViewHolder(View view)
        {
            logo = (ImageView) view.findViewById(R.id.logoView);
            name = (TextView) view.findViewById(R.id.nameView);
            points = (TextView) view.findViewById(R.id.pointsView);
            checkBox = (CheckBox) view.findViewById(R.id.checkBoxView);
            rulesContainer = view.findViewById(R.id.rulesContainer);
            rulesInfo = (TextView) view.findViewById(R.id.rulesInfoView);
            rulesButton = view.findViewById(R.id.rulesButton);
            policyButton = view.findViewById(R.id.policyButton);
            joinFormContainer = view.findViewById(R.id.joinFormContainer);
            joinFormConfirmButton = view.findViewById(R.id.joinFormConfirmButton);
            companyInfoContainer = view.findViewById(R.id.companyInfoContainer);
        }
    }
}
