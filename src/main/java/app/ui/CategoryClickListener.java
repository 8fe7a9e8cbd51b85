/*
 * On click, hands the tapped purchase category back to the screen: a Bundle holding the category
 * is stored under result code 1 on the listener's outer screen, then the current window is popped.
 * Nothing happens without a listener or when that screen has no main activity.
 */
package app.ui;

import android.os.Bundle;
import android.view.View;

import app.model.PurchaseCategory;
import app.ui.FolderIconSelectionListener;

public class CategoryClickListener implements View.OnClickListener {
    public final FolderIconAdapter owner;
    public final PurchaseCategory category;

    public CategoryClickListener(FolderIconAdapter owner, PurchaseCategory category) {
        this.owner = owner;
        this.category = category;
    }

    @Override
    public void onClick(View v) {
        if (this.owner.listener != null) {
            PurchaseCategory category = this.category;
            FolderIconSelectionListener listener = (FolderIconSelectionListener)this.owner.listener;
            if (listener.outer.getMainActivity() != null) {
                Bundle arguments = new Bundle();
                arguments.putSerializable("category", category);
                listener.outer.setPendingResult(1, arguments);
                listener.outer.getMainActivity().popWindow();
            }
        }
    }
}
