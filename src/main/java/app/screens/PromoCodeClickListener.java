/*
 * Click listener that opens a QR code window for a promotional code, showing it through the host
 * fragment's main activity.
 */
package app.screens;

import android.os.Bundle;
import android.view.View;

public class PromoCodeClickListener implements View.OnClickListener {

    public final PromoCodeDetailsFragment host;
    public final String qrCodeUrl;

    public PromoCodeClickListener(PromoCodeDetailsFragment host, String qrCodeUrl) {
        this.host = host;
        this.qrCodeUrl = qrCodeUrl;
    }

    @Override
    public void onClick(View v) {
        QrCodeFragment w = new QrCodeFragment();
        Bundle args = new Bundle();
        // The code type is a fixed string; the URL comes from the constructor.
        args.putString("qrCodeType", "typePromotionalCode");
        args.putString("qrCodeUrl", qrCodeUrl);

        w.setArguments(args);
        host.getMainActivity().showWindow(w, true);
    }
}
