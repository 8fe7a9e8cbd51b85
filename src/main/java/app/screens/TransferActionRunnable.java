/*
 * Deferred step that opens GiftCardValueWindow for a gift-card transfer to the given login. Its
 * arguments carry the action type transferAction, the source window's company serialized under
 * jsonCompany, the login, and a three-step indicator with step 2 active. The window is then shown
 * through the captured MainActivity.
 */
package app.screens;

import android.os.Bundle;

import pl.elnezo.tapon.mobile.MainActivity;

public class TransferActionRunnable implements Runnable {
    public final String login;
    public final MainActivity activity;
    public final GiftCardUserWindow window;

    public TransferActionRunnable(GiftCardUserWindow window, String login, MainActivity activity) {
        this.window = window;
        this.login = login;
        this.activity = activity;
    }

    @Override
    public void run() {
        GiftCardValueWindow valueWindow = new GiftCardValueWindow();
        Bundle args = new Bundle();
        args.putString("actionType", "transferAction");
        BundleUtils.putSerializedValue(this.window.company, args, "jsonCompany");
        args.putString("login", this.login);
        args.putInt("stepsNumber", 3);
        args.putInt("activeStep", 2);
        valueWindow.setArguments(args);
        this.activity.showWindow(valueWindow, true);
    }
}
