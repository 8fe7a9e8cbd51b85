/*
 * Click handler bound to one company entry; a click hands that company and the add-receipt window
 * to the static loadRulesDialog helper.
 */
package app.screens;

import android.view.View;

import app.model.Company;

public class SelectItemClickListener implements View.OnClickListener {
    public final AddReceiptWindow fragment;
    public final Company item;

    public SelectItemClickListener(final AddReceiptWindow fragment, final Company item) {
        this.fragment = fragment;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        AddReceiptWindow.loadRulesDialog(fragment, item);
    }

}
