/*
 * Opens the detail of one promotional code when its row is tapped. It reaches the codes window
 * through the adapter's action listener, and that window's isCodeRequestRunning flag decides
 * whether anything opens.
 */
package app.ui;

import android.view.View;

import app.model.PromotionalCode;
import app.screens.PromotionalCodesFragment2;

public class PromotionalCodeClickListener implements View.OnClickListener {
    public final PromotionalCodeAdapter owner;
    public final PromotionalCode item;

    public PromotionalCodeClickListener(PromotionalCodeAdapter owner, PromotionalCode item) {
        this.owner = owner;
        this.item = item;
    }

    /**
     * Ignored while a code request is running, so a detail cannot open over a pending request.
     * actionListener must be a PromotionalCodesFragment2.ListListener.
     */
    @Override
    public void onClick(View view) {
        // The listener is read at click time, so one set after the row was bound still receives
        // the tap; when it is null, nothing happens.
        PromotionalCodeAdapter.ActionListener actionListener = owner.actionListener;
        PromotionalCode code = item;
        if (actionListener != null) {
            PromotionalCodesFragment2.ListListener listListener = (PromotionalCodesFragment2.ListListener) actionListener;
            PromotionalCodesFragment2 codesWindow = listListener.window;
            if (!codesWindow.isCodeRequestRunning) {
                codesWindow.openCodeDetail(code);
            }
        }
    }
}
