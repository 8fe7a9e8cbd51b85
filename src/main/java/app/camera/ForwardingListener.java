/*
 * Passes load events from a ContactsLoadTask to the owning helper's listener. Events are dropped
 * when the host fragment no longer has its main activity or no listener is set.
 */
package app.camera;

import java.util.ArrayList;

import app.model.LabeledItem;

public class ForwardingListener implements ContactsPermissionHelper.ContactsResultListener {
    public final ContactsPermissionHelper owner;

    public ForwardingListener(ContactsPermissionHelper owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(ArrayList<LabeledItem> resultSet) {
        // loadTask is cleared before delivery, so a later cancelLoad finds nothing to cancel.
        owner.loadTask = null;
        if (owner.host.getMainActivity() != null && owner.listener != null) {
            owner.listener.onResult(resultSet);
        }
    }

    @Override
    public void onLoadStarted() {
        if (owner.host.getMainActivity() != null && owner.listener != null) {
            owner.listener.onLoadStarted();
        }
    }
}
