/*
 * When the country popup is dismissed, sets the owner's countryPopup field to null.
 */
package app.screens;

import android.widget.PopupWindow;

public class EditUserDataPopupDismissListener implements PopupWindow.OnDismissListener {

    public final EditUserDataWindow owner;

    public EditUserDataPopupDismissListener(EditUserDataWindow owner) {
        this.owner = owner;
    }

    @Override
    public void onDismiss() {
        owner.countryPopup = null;
    }
}
