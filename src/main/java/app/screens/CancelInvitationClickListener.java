/*
 * Confirms cancelling a budget-sharing invitation from a dialog. It marks the
 * BudgetCreatorFragment as loading, shows its progress indicators and redraws its info panel. It
 * then queues an asynchronous cancel request with the invitation's id, which
 * InvitationCancelCallback handles. The dialog is dismissed once the request is queued, without
 * waiting for the reply.
 */
package app.screens;

import android.content.DialogInterface;
import android.view.View;

import java.util.HashMap;

import app.model.BudgetUser;
import app.net.ApiClient;
import app.net.ApiRequest;

public class CancelInvitationClickListener implements DialogInterface.OnClickListener {
  public final BudgetCreatorFragment host;
  public final BudgetUser invitation;

  public CancelInvitationClickListener(BudgetCreatorFragment host, BudgetUser invitation) {

    this.host = host;
    this.invitation = invitation;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    final BudgetUser contact = invitation;
    BudgetCreatorFragment fragment = host;
    fragment.loading = true;
    BudgetCreatorSharingFragment f = fragment.getSharingPage();
    // The sharing page, or its progress view, may not exist yet, so both are checked before the
    // view is shown.
    if (f != null && f.progressContainer != null) {
      f.progressContainer.setVisibility(View.VISIBLE);
    }
    fragment.smallProgressBar.setVisibility(View.VISIBLE);

    // The info panel is redrawn at the current pager index and offset after the loading flag is
    // set.
    fragment.updateInfoPanel(fragment.pagerIndex, fragment.pagerOffset);

    ApiClient client = fragment.getMainActivity().requestQueue;
    long contactId = contact.id;
    HashMap<String, String> params = new HashMap<>();
    params.put("id", String.valueOf(contactId));
    client.executeAsync(new ApiRequest("Account/ExtendedBudget/Invitation/cancel", params, null, null),
            new InvitationCancelCallback(fragment, fragment,
                contact));
    dialog.dismiss();
  }
}
