/*
 * Shows a promotion's bonuses as rows of icon, value and name, each colored by bonus kind. Colors
 * and labels are resolved once in the constructor. bindViewHolder then picks a presentation from
 * the bonus type's zero-based index. It formats the value from the field that kind uses: the
 * rebate percent, the price or value in the adapter's currency, or the point quantity.
 */
package app.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import app.data.EnumTables;
import app.model.Currency;
import app.model.PromotionBonus;
import app.util.ColorUtils;
import app.util.DimensionUtils;
import app.util.NumberFormatter;
import pl.elnezo.tapon.mobile.MainActivity;
import pl.elnezo.tapon.mobile.R;

public class PromotionBonusAdapter extends BaseListAdapter {

    public int dullCyanColor;
    public int redColor;
    public int purpleColor;
    public int caribbeanGreenColor;

    public String pointsShortText;
    public String rebateText;
    public String freeProductText;
    public String prepaidText;

    /**
     * Currency used to format prepaid prices and value rebates.
     */
    public Currency currency;


    public PromotionBonusAdapter(MainActivity context, ArrayList<PromotionBonus> data, Currency currency) {
        super(context, R.layout.promotion_bonus_item, data);
        this.currency = currency;
        dullCyanColor = ColorUtils.getColor(getContext(), R.color.dull_cyan);
        redColor = ColorUtils.getColor(getContext(), R.color.red_light);
        purpleColor = ColorUtils.getColor(getContext(), R.color.purple);
        caribbeanGreenColor = ColorUtils.getColor(getContext(), R.color.caribbean_green);

        pointsShortText = getContext().getString(R.string.points_short);
        rebateText = getContext().getString(R.string.window_promotion_bonus_adapter_rebate);
        freeProductText = getContext().getString(R.string.window_promotion_bonus_adapter_free_product);
        prepaidText = getContext().getString(R.string.window_promotion_bonus_adapter_prepaid);
    }

    @Override
    public Object createViewHolder(View view) {
        return new PromotionBonusHolder(view);
    }

    @Override
    public void bindViewHolder(int position, Object item, Object holder, final ViewGroup parent) {
        PromotionBonus bonus = (PromotionBonus) item;
        PromotionBonusHolder bonusHolder = (PromotionBonusHolder) holder;

        // Indices outside 0 to 4 bind nothing, so the row keeps whatever its views already show.
        switch (EnumTables.toZeroBased(bonus.type)) {
            case 1: { // rebate
                bonusHolder.iconView.setImageResource(R.drawable.ic_rebate_black_32dp);
                // SRC_IN tints the black icon shape with the color of this bonus kind.
                bonusHolder.iconView.setColorFilter(this.redColor, android.graphics.PorterDuff.Mode.SRC_IN);

                // The shared number format's output gets a percent sign appended, e.g. a rebate of
                // 15 becomes "15%".
                String rebate = DimensionUtils.getNumberFormat().format(bonus.rebate) + "%";
                bonusHolder.valueView.setText(rebate);
                bonusHolder.valueView.setTextColor(this.redColor);

                bonusHolder.nameView.setText(rebateText);
                bonusHolder.nameView.setTextColor(this.redColor);
                break;
            }
            case 3: { // free product
                bonusHolder.iconView.setImageResource(R.drawable.ic_prize_black_32dp);
                bonusHolder.iconView.setColorFilter(this.dullCyanColor, android.graphics.PorterDuff.Mode.SRC_IN);

                // Free products carry no amount, so only the icon and the name are shown.
                bonusHolder.valueView.setVisibility(View.GONE);

                bonusHolder.nameView.setText(this.freeProductText);
                bonusHolder.nameView.setTextColor(this.dullCyanColor);
                break;
            }
            case 2: { // prepaid
                bonusHolder.iconView.setImageResource(R.drawable.ic_gift_card_black_32dp);
                bonusHolder.iconView.setColorFilter(this.caribbeanGreenColor, android.graphics.PorterDuff.Mode.SRC_IN);

                // Prepaid bonuses show the price formatted in the adapter's currency.
                CharSequence prepaid = NumberFormatter.formatNumber(this.currency, bonus.price, false);
                bonusHolder.valueView.setText(prepaid);
                bonusHolder.valueView.setTextColor(this.caribbeanGreenColor);

                bonusHolder.nameView.setText(this.prepaidText);
                bonusHolder.nameView.setTextColor(this.caribbeanGreenColor);
                break;
            }
            case 4: { // value rebate
                // Value rebates show the amount and the rebate label in red, without an icon.
                bonusHolder.iconView.setVisibility(View.GONE);

                CharSequence value = NumberFormatter.formatNumber(this.currency, bonus.value, false);
                bonusHolder.valueView.setText(value);
                bonusHolder.valueView.setTextColor(this.redColor);

                bonusHolder.nameView.setText(this.rebateText);
                bonusHolder.nameView.setTextColor(this.redColor);
                break;
            }
            case 0: { // points
                bonusHolder.iconView.setVisibility(View.GONE);
                StringBuilder builder = new StringBuilder();
                // The quantity is formatted into the builder and the short points label appended,
                // e.g. 250 followed by that label; the name row is hidden.
                app.screens.NumberFormatter.appendFormatted(DimensionUtils.getNumberFormat(), bonus.quantity, builder, "");
                String value = builder.append(pointsShortText).toString();
                bonusHolder.valueView.setText(value);
                bonusHolder.valueView.setTextColor(this.purpleColor);

                bonusHolder.nameView.setVisibility(View.GONE);
                break;
            }
        }

    }

    /**
     * Holds the three row views looked up once per inflated row.
     */
    public static class PromotionBonusHolder {
        public ImageView iconView;
        public TextView valueView;
        public TextView nameView;

        public PromotionBonusHolder(View view) {
            this.iconView = (ImageView)view.findViewById(R.id.iconView);
            this.valueView = (TextView)view.findViewById(R.id.valueView);
            this.nameView = (TextView)view.findViewById(R.id.nameView);
        }
    }
}
