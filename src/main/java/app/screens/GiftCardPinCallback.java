/*
 * Handles the response to a gift-card PIN submitted from GiftCardPinWindow. Each of the three
 * stages first hides progress and re-enables the window's controls, so the form is usable again
 * whatever the outcome. Errors are mapped by zero-based code to a shown message, a marked PIN
 * field, or a silent false. A successful result builds a SuccessFragment describing the paid
 * amount and, if that window opens, pops the window stack.
 */
package app.screens;

import android.os.Bundle;

import pl.elnezo.tapon.mobile.R;
import app.data.EnumTables;
import app.json.RetryableError;
import app.model.Currency;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;
import app.util.NumberFormatter;

public class GiftCardPinCallback extends OwnedResponseHandler {
    public final GiftCardPinWindow owner;

    public GiftCardPinCallback(GiftCardPinWindow owner, BaseLocationFragment root) {
        super(root);
        this.owner = owner;
    }

    @Override
    public void onProgress(int progress) {
        owner.hideProgress();
        GiftCardPinWindow.enableControls(owner);
    }

    @Override
    public boolean shouldRetry(Exception e) {
        owner.hideProgress();
        GiftCardPinWindow.enableControls(owner);

        // Codes 11, 16, 20, 53, 132 and 228 show the message and return true; 113 returns false
        // silently; 114 also marks the PIN field. Others depend on RetryableError.
        int code = EnumTables.toZeroBased(getErrorCode(e));
        switch (code) {

            case 11:
            case 16:
            case 20:
            case 53:
            case 132:
            case 228:
                owner.showError(e.getMessage());
                return true;

            case 113:
                return false;

            case 114:
                owner.pinView.setError(true);
                owner.showError(e.getMessage());
                return true;


            default:
                // Any code not listed above returns true only when this instance implements
                // RetryableError.
                return this instanceof RetryableError;
        }
    }


    @Override
    public void onFinished(ApiResult result) 
    {
        owner.hideProgress();
        GiftCardPinWindow.enableControls(owner);

        // A result without success is reported as an invalid bill here, not through shouldRetry.
        if (result.success) {
            String desc;
            String extraDesc;
            Currency currency = new Currency(owner.company.currency);
            // The amount is owner.value formatted with the unit of the company's currency; it is
            // inserted into the HTML below.
            String value = NumberFormatter.formatWithUnit(currency, owner.value, false).toString();

                desc = owner.getString(R.string.window_gift_card_employee_pin_success);
                // extraDesc is HTML text: the first string, the amount as an h3 heading, then the
                // second string in small type.
                extraDesc = owner.getString(R.string.window_gift_card_employee_pin_success_extra1) + "<h3> " + value + "</h3>" + "<small>" + owner.getString(R.string.window_gift_card_employee_pin_success_extra2) + "</small>";

                SuccessFragment f = new SuccessFragment();
                Bundle b = new Bundle();

                b.putString("action", "payByGiftCard");
                b.putString("desc", desc);
                b.putString("extraDesc", extraDesc);
                f.setArguments(b);
                // Windows are popped only if showWindow reports that the success window was shown;
                // the target is numberOfSteps + 1, e.g. 3 when numberOfSteps is 2.
                if (owner.getMainActivity().showWindow(f, true)) {
                    owner.getMainActivity().popWindowsTo(owner.numberOfSteps + 1, true, true);
                }
        } else {
            owner.showError(owner.getString(R.string.window_gift_card_employee_pin_invalid_bill));
        }
    }

}
