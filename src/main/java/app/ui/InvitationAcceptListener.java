/*
 * Handles a tap on an invitation row's accept control by building and showing an info dialog with
 * an icon, a title, a description and two buttons. The accept button is tied to a listener made
 * from the owning fragment and the tapped row, and the cancel button has none. Nothing is shown
 * when the adapter has no listener or while the fragment's loading flag is set.
 */
package app.ui;

import android.view.View;
import android.widget.TextView;

import pl.elnezo.tapon.mobile.R;

import app.dialog.InfoWithImageDialog;
import app.model.InviteRow;
import app.screens.InvitationAcceptClickListener;
import app.screens.BudgetInvitationsFragment;

public class InvitationAcceptListener implements View.OnClickListener {
    public final InvitationListAdapter owner;
    public final InviteRow item;

    public InvitationAcceptListener(InvitationListAdapter owner, InviteRow item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        if (owner.actionListener != null) {
            // The cast expects a BudgetInvitationsFragment.InvitationListener; any other listener
            // type throws ClassCastException.
            BudgetInvitationsFragment window = ((BudgetInvitationsFragment.InvitationListener) owner.actionListener).fragment;
            if (!window.loading) {
                InfoWithImageDialog dialog = new InfoWithImageDialog(window.getMainActivity());
                dialog.setIconResId(R.drawable.ic_invitation_info_176dp);
                dialog.setTitleText(window.getString(R.string.window_receipts_budget_invitations_confirm_title));
                dialog.setDescriptionWithLink(window.getString(R.string.window_receipts_budget_invitations_confirm_description), null, null);
                String acceptText = window.getString(R.string.window_receipts_budget_invitations_adapter_accept);
                InvitationAcceptClickListener acceptListener = new InvitationAcceptClickListener(window, item);
                // The config is stored on the dialog and also kept locally. If the button view
                // already exists it is bound at once; if the view is null, only the stored config
                // remains on the dialog.
                InfoWithImageDialog.ButtonConfig acceptButton = dialog.confirmButton = new InfoWithImageDialog.ButtonConfig(
                        acceptText, window.highlightColor, window.smallTextSize, true, 0, acceptListener);
                TextView positiveView = dialog.confirmButtonView;
                if (positiveView != null) {
                    dialog.bindButton(positiveView, acceptButton);
                }
                String cancelText = window.getString(R.string.cancel);
                // The cancel config passes null as its listener, so this button has no action of
                // its own.
                InfoWithImageDialog.ButtonConfig cancelButton = dialog.cancelButton = new InfoWithImageDialog.ButtonConfig(
                        cancelText, window.highlightColor, window.smallTextSize, true, 0, null);
                TextView negativeView = dialog.cancelButtonView;
                if (negativeView != null) {
                    dialog.bindButton(negativeView, cancelButton);
                }
                // The tapped view is set as the dialog's anchor before show() is called.
                dialog.anchorView = v;
                dialog.show();
            }
        }
    }
}
