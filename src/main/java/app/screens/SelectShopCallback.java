/*
 * Implements ShopSelectAdapter.ShopItemListener and keeps the PromotionalCodeFragment it belongs
 * to, declaring no methods of its own.
 */
package app.screens;

import app.ui.ShopSelectAdapter;

public class SelectShopCallback implements ShopSelectAdapter.ShopItemListener {
    public final PromotionalCodeFragment outer;

    public SelectShopCallback(PromotionalCodeFragment outer) {
        this.outer = outer;
    }
}
