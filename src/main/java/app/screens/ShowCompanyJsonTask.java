/*
 * Runnable that opens the gift card PIN screen. When run, it packs the action type and message
 * given at construction together with the company, login and value read from the source window at
 * that moment, then shows the screen through the stored activity.
 */
package app.screens;

import android.os.Bundle;

import pl.elnezo.tapon.mobile.MainActivity;

public class ShowCompanyJsonTask implements Runnable {

    public final GiftCardMessageWindow source;

    public final String actionType;

    public final String message;

    public final MainActivity activity;

    @Override
    public void run() {
        GiftCardPinFragment fragment = new GiftCardPinFragment();

        Bundle bundle = new Bundle();
        bundle.putString("actionType", actionType);
        // The company goes into the bundle serialized under "jsonCompany", read from the source
        // window at run time rather than at construction.
        BundleUtils.putSerializedValue(source.company, bundle, "jsonCompany");
        bundle.putString("login", source.login);
        bundle.putDouble("value", source.value);
        bundle.putString("message", message);

        fragment.setArguments(bundle);

        activity.showWindow(fragment, true);
    }

    public ShowCompanyJsonTask(GiftCardMessageWindow source, String actionType, String message,
                               MainActivity activity) {
        this.source = source;
        this.actionType = actionType;
        this.message = message;
        this.activity = activity;
    }

}
