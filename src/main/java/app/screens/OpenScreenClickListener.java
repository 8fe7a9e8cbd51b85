package app.screens;

import android.view.View;

/**
 * Each click opens a new PromotionalCodesWindow instance through the host activity.
 */
public class OpenScreenClickListener implements View.OnClickListener {

    public final CompanyFragment owner;

    public OpenScreenClickListener(CompanyFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        final PromotionalCodesWindow window = new PromotionalCodesWindow();
        owner.getHostActivity().showWindow(window, true);
    }
}
