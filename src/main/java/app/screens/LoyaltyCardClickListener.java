/*
 * Opens a QR code screen when a loyalty card is tapped. The screen receives the code formatted for
 * the full screen width, plus the raw card value flagged as EAN for codes whose type is not 31.
 */
package app.screens;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import app.model.LoyaltyCard;
import app.model.LoyaltyCardCode;

public class LoyaltyCardClickListener implements View.OnClickListener {

    public final LoyaltyCardDetailsFragment fragment;

    public final LoyaltyCard loyaltyCard;

    @Override
    public void onClick(View source) {
        // Formatting at the card image width only checks that a code exists; an empty result means
        // the tap does nothing.
        String code = loyaltyCard.formatCode(fragment.cardImageSize.x);
        if (!TextUtils.isEmpty(code)) {
            QrCodeFragment qrCodeFragment = new QrCodeFragment();
            Bundle bundle = new Bundle();
            bundle.putString("qrCodeUrl", loyaltyCard.formatCode(fragment.getMainActivity().screenInfo.width));
            bundle.putString("qrCodeType", "typeLoyaltyCardCode");
            LoyaltyCardCode cardCode = loyaltyCard.code;
            // type 31 codes are not passed on as EAN values
            if (cardCode.typeId != 31) {
                bundle.putString("codeValue", cardCode.value);
                bundle.putBoolean("isEan", true);
            }
            qrCodeFragment.setArguments(bundle);
            fragment.getMainActivity().showWindow(qrCodeFragment, true);
        }
    }

    public LoyaltyCardClickListener(LoyaltyCardDetailsFragment fragment, LoyaltyCard loyaltyCard) {
        this.fragment = fragment;
        this.loyaltyCard = loyaltyCard;
    }

}
