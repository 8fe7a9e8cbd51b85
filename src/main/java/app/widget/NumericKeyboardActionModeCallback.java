/*
 * Action mode callback whose hooks all decline or do nothing, so no text selection action mode can
 * be started through it.
 */
package app.widget;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import pl.elnezo.tapon.mobile.views.widgets.NumericKeyboard;

/**
 * Keeps the copy/paste selection mode from opening on a field driven by the numeric keyboard.
 */
public class NumericKeyboardActionModeCallback implements ActionMode.Callback {
    public NumericKeyboardActionModeCallback(NumericKeyboard keyboard) {
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Returning false here makes Android abort the action mode before any menu is shown, so
        // the later hooks are not reached for it.
        return false;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
    }
}
