/*
 * Handles the server response to the PIN confirmation for a prize order. Every callback first
 * hides the progress and re-enables the confirm button, so the user can act again whatever the
 * outcome. A true result opens a success window whose extra text ends with the prize name in bold,
 * and a false one shows an invalid-bill error. Failures go through shouldRetry, which decides by
 * error code whether to show the message.
 */
package app.screens;

import android.os.Bundle;

import app.data.EnumTables;
import app.json.NearbyPlacesCallback;
import app.model.Order;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;
import pl.elnezo.tapon.mobile.R;

public class ReceivePrizePinCallback extends OwnedResponseHandler {

    public final ReceivePrizePinFragment fragment;
    public final Order request;

    public ReceivePrizePinCallback(final ReceivePrizePinFragment fragment, final BaseLocationFragment target, final Order request) {
        super(target);
        this.fragment = fragment;
        this.request = request;
    }

    @Override
    public void onProgress(final int bytes) {
        ReceivePrizePinFragment.hideProgress(this.fragment);
        ReceivePrizePinFragment.enableConfirm(this.fragment);
    }

    @Override
    public boolean shouldRetry(final Exception ex) {
        ReceivePrizePinFragment.hideProgress(this.fragment);
        ReceivePrizePinFragment.enableConfirm(this.fragment);

        // The code is converted by toZeroBased before the switch. Codes 20 and 170 only show the
        // message, and 114 also marks the PIN field as wrong; both paths return true. Code 113
        // returns false and shows no message.
        final int errorCode = EnumTables.toZeroBased(this.getErrorCode(ex));

        switch (errorCode) {
            case 20:
            case 170:
                break;

            case 113:
                return false;

            case 114:
                this.fragment.pinView.setError(true);
                break;

            default:
                return (Object) this instanceof NearbyPlacesCallback;
        }

        this.fragment.showError(ex.getMessage());
        return true;
    }

    @Override
    public void onFinished(final ApiResult result) {
        ReceivePrizePinFragment.hideProgress(this.fragment);
        ReceivePrizePinFragment.enableConfirm(this.fragment);

        if (result.getBoolean()) {
            // The extra text is built as HTML markup, with two line breaks between the two texts
            // and the prize name in bold after a further break.
            StringBuilder sb = new StringBuilder();
            sb.append(this.fragment.getString(R.string.window_receive_ordered_prize_employee_pin_success_extra1));
            sb.append("<br/><br/>");
            sb.append(this.fragment.getString(R.string.window_receive_ordered_prize_employee_pin_success_extra2));
            sb.append("<br/><b>");
            sb.append(this.request.prize.name);
            sb.append("</b>");

            SuccessFragment f = new SuccessFragment();
            Bundle args = new Bundle();
            args.putString("action", "receiveOrderedPrice");
            args.putString("desc", this.fragment.getString(R.string.window_receive_ordered_prize_employee_pin_success));
            args.putString("extraDesc", sb.toString());
            f.setArguments(args);

            // Windows are popped only if the success window was shown. The target is stepCount
            // plus two; for example, a stepCount of 3 pops to 5.
            if ((this.fragment.getMainActivity().showWindow(f, true))) {
                this.fragment.getMainActivity().popWindowsTo(this.fragment.stepCount + 1 + 1, true, true);
            }
        } else {
            this.fragment.showError(this.fragment.getString(R.string.window_receive_ordered_prize_employee_pin_invalid_bill));
        }
    }
}
