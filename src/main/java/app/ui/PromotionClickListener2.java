package app.ui;

import android.view.View;

import app.model.Promotion;

public class PromotionClickListener2 implements View.OnClickListener {
    public final PromotionListAdapter owner;
    public final Promotion promotion;

    public PromotionClickListener2(PromotionListAdapter owner, Promotion promotion) {
        this.owner = owner;
        this.promotion = promotion;
    }

    @Override
    public void onClick(View v) {
        if (owner.itemClickListener != null) {
            owner.itemClickListener.onItemClick(v, promotion);
        }
    }
}
