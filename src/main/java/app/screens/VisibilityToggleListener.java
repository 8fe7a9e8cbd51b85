/*
 * Each click flips the toggled flag and sets the grid lines and the first horizontal line fully
 * opaque or fully transparent to match.
 */
package app.screens;

import android.view.View;

public class VisibilityToggleListener implements View.OnClickListener {

    public final AddReceiptWindow owner;
    public boolean toggled;

    public VisibilityToggleListener(AddReceiptWindow owner) {
        this.owner = owner;
        // Starts true, so the first click hides the lines.
        toggled = true;
    }

    @Override
    public void onClick(View v) {
        toggled = !toggled;
        // Changing only alpha keeps both views in the layout.
        owner.imageGridLinesView.setAlpha(toggled ? 1.0f : 0.0f);
        owner.horizontalLine1.setAlpha(toggled ? 1.0f : 0.0f);
    }

}
