/*
 * Maps the numeric action id picked in an overlay dialog to a step on the loyalty cards window:
 * taking a photo with the camera or from the gallery, opening the companies window, or opening an
 * empty card form.
 */
package app.screens;

import app.dialog.OverlayDialog;

public class ActionListener implements OverlayDialog.OnItemClickListener {

    public final LoyaltyCardsWindow owner;

    public ActionListener(LoyaltyCardsWindow owner) {
        this.owner = owner;
    }

// --------------------- Interface OnItemClickListener ---------------------

    @Override
    public void onItemClick(int actionId) {
        // Nothing runs once the owner has no main activity, and ids other than 1 to 4 are ignored.
        if (owner.getMainActivity() == null) {
            return;
        }
        switch (actionId) {
            case 1: {
                // Both picker cases set forGetCard on the owner before the picker opens.
                owner.forGetCard = true;
                owner.photoPicker.openCamera();
                break;
            }
            case 2: {
                owner.forGetCard = true;
                owner.photoPicker.openGallery();
                break;
            }
            case 3: {
                BaseLocationFragment fragment = new CompaniesWindow();
                owner.getMainActivity().showWindow(fragment, true);
                break;
            }
            case 4: {
                owner.openCardFragment(null, true);
                break;
            }
        }
    }
}
