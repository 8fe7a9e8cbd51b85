package app.screens;

import android.view.View;

/**
 * Each click opens a new PromotionalCodesFragment2 instance through the host activity.
 */
public class OpenScreenClickListener implements View.OnClickListener {

    public final CompanyInformationFragment owner;

    public OpenScreenClickListener(CompanyInformationFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        final PromotionalCodesFragment2 window = new PromotionalCodesFragment2();
        owner.getMainActivity().showWindow(window, true);
    }
}
