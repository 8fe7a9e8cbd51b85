/*
 * Confirms deletion of the shown receipt file. It blocks the details fragment with a busy flag,
 * progress display and disabled editing. Then it queues an asynchronous remove request for the
 * file and dismisses the dialog.
 */
package app.screens;

import android.content.DialogInterface;

import java.util.HashMap;

import app.net.ApiRequest;

public class RemoveConfirmListener implements DialogInterface.OnClickListener {
    private final ReceiptDetailsFragment owner;

    public RemoveConfirmListener(ReceiptDetailsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // The busy state is set before the request is queued, so the screen is blocked before any
        // response can arrive.
        owner.isBusy = true;
        owner.showProgress();
        owner.setEditingEnabled(false);
        HashMap<String, String> arguments = new HashMap<>();
        // The request arguments are a String map, so the numeric itemId is sent as its decimal
        // text.
        arguments.put("id", String.valueOf(owner.receiptFile.itemId));
        owner.getMainActivity().requestQueue.executeAsync(new ApiRequest("Account/Storage/Folder/File/remove", arguments, null, null),
                new FileDeleteCallback(owner, owner));
        dialogInterface.dismiss();
    }
}
