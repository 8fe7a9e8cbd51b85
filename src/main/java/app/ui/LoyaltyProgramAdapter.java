/*
 * Renders the rows that describe a company's loyalty program. The position passed to
 * bindViewHolder is an encoded key, not a plain index: bits 0x200 and 0x400 select a product group
 * row or a value range row, whose low byte indexes company.loyaltyProgram.groups or rebates.
 * Single-flag values select fixed rows such as shopping bonus, join bonus, check-in, card payment,
 * poll, promotion search and fan page like. Each row shows a name, a value and an optional
 * description, and every row is left disabled. Label and unit strings are read once in the
 * constructor and reused by every bind.
 */
package app.ui;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import app.model.Company;
import app.model.LoyaltyGroup;
import app.model.LoyaltyProgramOptions;
import app.model.ValueRange;
import app.screens.NumberFormatter;
import app.util.DimensionUtils;
import pl.elnezo.tapon.mobile.R;

public class LoyaltyProgramAdapter extends BaseListAdapter {
    public Company company;
    /**
     * Short labels resolved from resources in the constructor, so binding does not look them up
     * again for each row.
     */
    public String onShort;
    public String fromLabel;
    public String toLabel;
    public String pointsShort;

    @Override
    public Object createViewHolder(View view) {
        return new LoyaltyHolder(view);
    }

    public static class LoyaltyHolder {
        public TextView nameView;
        public TextView descriptionView;
        public TextView valueView;
        public View view;

        public LoyaltyHolder(View view) {
            this.view = view;
            this.nameView = view.findViewById(R.id.nameView);
            this.descriptionView = view.findViewById(R.id.descriptionView);
            this.valueView = view.findViewById(R.id.valueView);
        }
    }

    public LoyaltyProgramAdapter(Context context, Company company) {
        // No item list is passed; bindViewHolder ignores its item argument and builds each row
        // from the company data through the encoded position.
        super(context, R.layout.company_profile_loyalty_program_item, null);
        this.company = company;
        this.onShort = context.getResources().getString(R.string.on_short);
        this.fromLabel = context.getResources().getString(R.string.from);
        this.toLabel = context.getResources().getString(R.string.to);
        this.pointsShort = context.getResources().getString(R.string.points_short);
    }

    @Override
    public long getItemId(int position) {
        // Item ids are not distinct; every row reports 0.
        return 0;
    }

    @Override
    public void bindViewHolder(int pos, Object item, Object holder, ViewGroup parent) {
        LoyaltyHolder h = (LoyaltyHolder) holder;
        String name = null;
        String description = null;
        String value = null;
        // 0x200 marks a product group row, 0x400 a value range row; the low byte is then the list index
        boolean group = (pos & 0x200) > 0;
        // If both bits are set, the group branch wins because it is tested first.
        boolean range = (pos & 0x400) > 0;

        if (group) {
            Resources res = getContext().getResources();
            // Keeps only the low byte, so only indexes 0 to 255 are reachable; for example, key
            // 0x203 becomes group index 3.
            pos &= 0xFF;
            ArrayList<LoyaltyGroup> groups = company.loyaltyProgram.groups;
            // An index outside the list leaves name null, and the row falls through to the
            // placeholder rendering at the end.
            if (pos >= 0 && pos < groups.size()) {
                LoyaltyGroup loyaltyGroup = groups.get(pos);
                name = getContext().getString(R.string.window_company_profile_loyalty_program_products_group) + " " + loyaltyGroup.name;
                description = res.getString(R.string.window_company_profile_loyalty_program_shopping_bonus);

                double basicMonteraryAmount = loyaltyGroup.minimalTransactionValue;
                double pointsForBasicMontetaryUnit = loyaltyGroup.pointsForBasicMonetaryUnit;
                // When both the minimum amount and the per-unit rate are positive, the value shows
                // the points earned for that minimum; for example, minimum 20 and rate 0.5 give
                // "20 [symbol] = 10 [points label]".
                if (basicMonteraryAmount > 0d && pointsForBasicMontetaryUnit > 0d) {
                    value = DimensionUtils.getNumberFormat().format(basicMonteraryAmount) + " " + company.currency.symbol + " = "
                            + DimensionUtils.getNumberFormat().format(basicMonteraryAmount * pointsForBasicMontetaryUnit) + " " + this.pointsShort;
                } else if (loyaltyGroup.pointsForBasicMonetaryUnit > 0d) {
                    // Without a positive minimum, the rate is shown per single currency unit; if
                    // the rate is not positive either, value stays null and the value view is
                    // cleared.
                    value = "1 " + company.currency.symbol + " = " + DimensionUtils.getNumberFormat().format(loyaltyGroup.pointsForBasicMonetaryUnit) + " " + this.pointsShort;
                }
            }
        } else if (range) {
            // Same low-byte index decoding as for groups, here into the rebate ranges.
            pos &= 0xFF;
            ArrayList<ValueRange> ranges = company.loyaltyProgram.rebates;
            if (pos >= 0 && pos < ranges.size()) {
                ValueRange valueRange = ranges.get(pos);

                // A NaN amountMax is printed as an empty string, so the name then has no upper
                // number between the to label and the currency symbol.
                name = this.fromLabel + " " + DimensionUtils.getNumberFormat().format(valueRange.amountMin) + " " + company.currency.symbol + " " +
                        this.toLabel + " " + (Double.isNaN(valueRange.amountMax) ? "" : DimensionUtils.getNumberFormat().format(valueRange.amountMax)) + " " + company.currency.symbol;
                // The rebate value is shown as a percentage through the shared number format.
                value = DimensionUtils.getNumberFormat().format(valueRange.value) + "%";
            }
        } else {
            Resources res = getContext().getResources();
            // Plain positions are single-flag codes (1, 2, 4, 8, 16, 32, 64, 128, 256); any other
            // value, such as 0 or a sum of flags like 3, leaves name null.
            if (pos == 1) {
                name = res.getString(R.string.window_company_profile_loyalty_program_shopping_bonus);
                LoyaltyProgramOptions settings = company.loyaltyProgram.options;

                // Unlike the group branch, only the minimum has to be positive here; a zero rate
                // then prints 0 points for that amount.
                if (settings.minimalTransactionValue > 0d) {
                    double basicMonteraryAmount = settings.minimalTransactionValue;
                    double pointsForBasicMontetaryUnit = settings.pointsForBasicMonetaryUnit;
                    value = DimensionUtils.getNumberFormat().format(basicMonteraryAmount) + " " + company.currency.symbol + " = " + DimensionUtils.getNumberFormat().format(basicMonteraryAmount * pointsForBasicMontetaryUnit) + " " + this.pointsShort;
                } else {
                    value = "1 " + company.currency.symbol + " = " + DimensionUtils.getNumberFormat().format(settings.pointsForBasicMonetaryUnit) + " " + this.pointsShort;
                }
            } else if (pos == 128) {
                name = res.getString(R.string.window_company_profile_loyalty_program_shopping);
                description = res.getString(R.string.window_company_profile_loyalty_program_shopping_products_info);
            } else if (pos == 256) {
                name = res.getString(R.string.window_company_profile_loyalty_program_shopping);
                description = res.getString(R.string.window_company_profile_loyalty_program_shopping_rebate_info);
            } else if (pos == 8) {
                name = res.getString(R.string.window_company_profile_loyalty_program_join_bonus);

                StringBuilder valueBuilder = new StringBuilder();
                valueBuilder.append("");
                // Rebate-based programs show the join bonus as a currency amount, and other
                // programs show it as points; both read the same userJoinPointsAmount field.
                if (company.loyaltyProgram.isBasedOnRebate) {
                    description = res.getString(R.string.window_company_profile_loyalty_program_join_to_cash);
                    valueBuilder.append(DimensionUtils.getNumberFormat().format(company.loyaltyProgram.options.userJoinPointsAmount));
                    valueBuilder.append(" ");
                    valueBuilder.append(company.currency.symbol);
                } else {
                    description = res.getString(R.string.window_company_profile_loyalty_program_join_to_points);
                    valueBuilder.append(DimensionUtils.getNumberFormat().format(company.loyaltyProgram.options.userJoinPointsAmount));
                    valueBuilder.append(" ");
                    valueBuilder.append(this.pointsShort);
                }
                value = valueBuilder.toString();
            } else if (pos == 4) {
                name = res.getString(R.string.window_company_profile_loyalty_program_checkin);

                StringBuilder valueBuilder = new StringBuilder();
                valueBuilder.append("");

                // The points label is appended directly after whatever appendFormatted writes; no
                // separator is added at this point.
                NumberFormatter.appendFormatted(DimensionUtils.getNumberFormat(), company.loyaltyProgram.pointsForCheckIn, valueBuilder, "");
                valueBuilder.append(this.pointsShort);
                value = valueBuilder.toString();
            } else if (pos == 2) {
                name = res.getString(R.string.window_company_profile_loyalty_program_card_payment);

                StringBuilder valueBuilder = new StringBuilder();
                valueBuilder.append("+ ");
                // The extra percent is appended with StringBuilder's default conversion rather
                // than the shared number format.
                valueBuilder.append(company.paymax.cardPaymentExtraPercent);
                valueBuilder.append("% ");
                valueBuilder.append(this.pointsShort);
                value = valueBuilder.toString();
            } else if (pos == 32) {
                name = res.getString(R.string.window_company_profile_loyalty_program_poll);
                // The poll and promotion search rows show only the "on" label as their value.
                value = this.onShort;
            } else if (pos == 16) {
                name = res.getString(R.string.window_company_profile_loyalty_program_promotions_search);
                value = this.onShort;
            } else if (pos == 64) {
                name = res.getString(R.string.window_company_profile_loyalty_program_fanpage_like);

                StringBuilder valueBuilder = new StringBuilder();
                valueBuilder.append("");
                valueBuilder.append(DimensionUtils.getNumberFormat().format(company.social.pointsForLikeFanPage));
                valueBuilder.append(" ");
                valueBuilder.append(this.pointsShort);
                value = valueBuilder.toString();
            }
        }

        // Unmatched keys render as a placeholder showing the position number and a dash; the
        // number is taken after masking, so an out-of-range group key 0x205 shows "5".
        if (name == null) {
            h.view.setEnabled(false);
            h.nameView.setText(String.valueOf(pos));
            h.valueView.setText("-");
            h.descriptionView.setText(null);
            h.descriptionView.setVisibility(View.GONE);
            return;
        }

        h.view.setEnabled(false);
        h.nameView.setText(name);
        h.valueView.setText(value);
        h.descriptionView.setText(description);
        // Visibility follows whether the chosen branch set a description, so a recycled view does
        // not keep the previous row's description.
        h.descriptionView.setVisibility(description != null ? View.VISIBLE : View.GONE);
    }
}
