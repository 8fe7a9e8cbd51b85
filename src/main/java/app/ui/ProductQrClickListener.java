/*
 * Opens a full-window QR code screen for a reward product when it is tapped. It goes through the
 * main activity of the company profile that owns the adapter's callback.
 */
package app.ui;

import android.os.Bundle;
import android.view.View;

import app.model.Reward;
import app.screens.CompanyProfileFragment;
import app.screens.QrCodeFragment;

public class ProductQrClickListener implements View.OnClickListener {

    public final Reward item;
    public final ProductsAdapter host;

    public ProductQrClickListener(ProductsAdapter host, Reward item) {
        this.host = host;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        // Does nothing without a callback; a set callback must be a
        // CompanyProfileFragment.ProductHandler, or the cast throws.
        if(host.callback!=null) {
            CompanyProfileFragment.ProductHandler cb = (CompanyProfileFragment.ProductHandler) host.callback;
            Reward item = this.item;

            QrCodeFragment qrCodeFragment = new QrCodeFragment();
            // The QR fragment receives a fixed product type and the reward's QR code URL as
            // arguments; item.qrCode must be non-null, or this line throws.
            Bundle args = new Bundle();
            args.putString("qrCodeType", "typeProduct");
            args.putString("qrCodeUrl", item.qrCode.url);
            qrCodeFragment.setArguments(args);
            cb.owner.getMainActivity().showWindow(qrCodeFragment, true);
        }
    }
}
