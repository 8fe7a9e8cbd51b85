/*
 * Click listener that asks the host CompanyInformationFragment's callback for a picture through
 * onPictureRequest, and does nothing when no callback is set.
 */
package app.screens;

import android.view.View;

public class SkipClickListener implements View.OnClickListener {

    public final CompanyInformationFragment host;

    public SkipClickListener(CompanyInformationFragment host) {
        this.host = host;
    }

    @Override
    public void onClick(View view) {
        if (host.callback != null) {
            host.callback.onPictureRequest();
        }
    }
}
