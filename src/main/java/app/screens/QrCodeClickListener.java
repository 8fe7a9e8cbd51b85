/*
 * When a view is clicked, opens a QrCodeFragment for one promotion, passing the promotion's QR
 * code URL and a fixed promotion type in the arguments and showing it through the host activity.
 */
package app.screens;

import android.os.Bundle;
import android.view.View;

import app.model.Promotion;

public class QrCodeClickListener implements View.OnClickListener
{
    public final PromotionDetailsFragment fragment;
    public final Promotion promotion;

    public QrCodeClickListener(PromotionDetailsFragment fragment, Promotion promotion)
    {
        this.fragment = fragment;
        this.promotion = promotion;
    }

    @Override
    public void onClick(View v)
    {
        QrCodeFragment qrCodeFragment = new QrCodeFragment();
        // pass qr code url to the QR Code fragment
        Bundle args = new Bundle();
        args.putString("qrCodeType", "typePromotion");
        // The URL is read at click time from the promotion given to the constructor.
        args.putString("qrCodeUrl", promotion.qrCode.url);

        qrCodeFragment.setArguments(args);

        fragment.getMainActivity().showWindow(qrCodeFragment, true);
    }
}
