/*
 * Link action that only works inside a MainActivity. It dismisses the dialog with its animation
 * and opens a RulesFragment as a new window, with startPageIndex set to 1 in its arguments. In any
 * other activity the click does nothing.
 */
package app.camera;

import android.os.Bundle;

import pl.elnezo.tapon.mobile.MainActivity;

import app.screens.RulesFragment;

import app.dialog.InfoWithImageDialog;
import app.util.ClickableLinkSpan;

public class StartPageOpener implements ClickableLinkSpan.SpanClickAction {
    public final ContactsPermissionHelper helper;
    public final InfoWithImageDialog dialog;

    @Override
    public void onSpanClicked() {
        // The cast in the last statement relies on this check.
        if(this.helper.activity instanceof MainActivity) {
            this.dialog.animateDismiss();

            Bundle bundle = new Bundle();
            bundle.putInt("startPageIndex", 1);

            RulesFragment f = new RulesFragment();
            f.setArguments(bundle);

            ((MainActivity)this.helper.activity).showWindow(f, true);
        }
    }

    public StartPageOpener(ContactsPermissionHelper contactsPermissionHelper, InfoWithImageDialog dialog) {
        this.helper = contactsPermissionHelper;
        this.dialog = dialog;
    }
}
