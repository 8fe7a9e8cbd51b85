/*
 * Handles a choice from an OverlayDialog list for ShoppingGoalCreatorWindow: position 1 opens the
 * camera and position 2 the gallery through the owner's imagePicker. Other positions do nothing,
 * and so does any choice while owner.getMainActivity() returns null.
 */
package app.screens;

import app.dialog.OverlayDialog;

public class StepCallbackListener implements OverlayDialog.OnItemClickListener {

    public final ShoppingGoalCreatorWindow owner;

    public StepCallbackListener(ShoppingGoalCreatorWindow owner) {
        this.owner = owner;
    }

    @Override
    public void onItemClick(int position) {
        if (owner.getMainActivity() == null)
            return;

        if (position == 1) {
            owner.imagePicker.openCamera();
        } else if (position == 2) {
            owner.imagePicker.openGallery();
        }
    }
}
