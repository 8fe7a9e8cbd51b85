/*
 * Holds the fixed-costs fragment this confirm dialog button listener is bound to.
 */
package app.screens;

import app.dialog.ConfirmDialog;

public class BoundListener implements ConfirmDialog.ButtonListener {
    public final FixedCostsFragment owner;

    public BoundListener(final FixedCostsFragment owner) {
        this.owner = owner;
    }
}
