package app.screens;

import app.dialog.OverlayDialog;
import app.model.Company;

/**
 * Handles the photo source dialog for a loyalty card: option 1 takes a photo, option 2
 * picks from the gallery, and any other option does nothing.
 */
public class CardPhotoSourceListener implements OverlayDialog.OnItemClickListener {
    public final LoyaltyCardsWindow owner;
    public final Company item;

    @Override
    public void onItemClick(int option) {
        if (owner.getMainActivity() != null) {
            switch (option) {
                case 1:
                    // The company is stored before the picker opens because the picked photo
                    // arrives later.
                    owner.expectedCompany = item;
                    owner.forGetCard = false;
                    owner.photoPicker.openCamera();
                    break;

                case 2:
                    owner.expectedCompany = item;
                    owner.forGetCard = false;
                    owner.photoPicker.openGallery();
                    break;
            }
        }
    }

    public CardPhotoSourceListener(LoyaltyCardsWindow owner, Company item) {
        this.owner = owner;
        this.item = item;
    }
}
