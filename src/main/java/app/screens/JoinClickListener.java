/*
 * Decides what joining means for the company shown in a CompanyInformationFragment. With a loyalty
 * program it opens a DataHarvesterWindow. Otherwise, if the company has hasPermissionToReadPesel
 * set, it dials a phone number found in one of the company's messages. In the remaining case it
 * opens either EnterPeselWindow or PhoneConfirmFragment, depending on whether the user's phone is
 * confirmed.
 */
package app.screens;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import app.model.UserProfile;
import app.util.DimensionUtils;

/**
 * On join button clicked listener
 */
public class JoinClickListener implements View.OnClickListener {
    public final CompanyInformationFragment fragment;

    public JoinClickListener(CompanyInformationFragment f) {
        this.fragment = f;
    }

    @Override
    public void onClick(View v) {
        // Clicks made before the company is set do nothing.
        if (fragment.company == null) {
            return;
        }

        if (fragment.company.isLoyaltyProgramAvailable()) {
            // do not allow multiple invocation
            fragment.joinContainer.setEnabled(false);

            DataHarvesterWindow w = new DataHarvesterWindow();
            Bundle b = new Bundle();
            b.putString("jsonCompany", fragment.company.toJson().toString());
            b.putString("formType", "companyJoinFormType");
            w.setArguments(b);
            fragment.getMainActivity().showWindow(w, true);
        }
        // otherwise, open the dialer with the company's phone number
        else if (fragment.company.hasPermissionToReadPesel) {
            // The number is pulled from the beforeIdentityConfirmation message text; the join
            // container stays enabled on this path, so the button can be pressed again.
            String phone = DimensionUtils.findPhoneNumber(fragment.getMainActivity(),
                    fragment.company.messages.beforeIdentityConfirmation);

            // Both null and empty results skip the dialer, leaving the click without effect.
            if (!TextUtils.isEmpty(phone)) {
                try {
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse(phone));
                    // If startActivity throws, for example when no app handles ACTION_DIAL, the
                    // exception is caught and ignored.
                    fragment.startActivity(intent);
                } catch (Exception e) {
                }
            }
        }

        // check if user has current phone confirmed
        else {
            // prevent multiple joins
            fragment.joinContainer.setEnabled(false);

            // if so, skip phone confirmation
            UserProfile profile = fragment.getMainActivity().session.getUserProfile();
            // With no profile, the phone is an empty string and the user counts as unconfirmed, so
            // PhoneConfirmFragment opens.
            String currentUserPhone = profile != null ? profile.telephone : "";
            boolean confirmed = profile != null && profile.hasConfirmedTelephone;

            // The phone number is forwarded only when confirmation is still needed;
            // EnterPeselWindow gets just the company JSON.
            if (confirmed) {
                EnterPeselWindow w = new EnterPeselWindow();
                Bundle b = new Bundle();
                b.putString("jsonCompany", fragment.company.toJson().toString());
                w.setArguments(b);
                fragment.getMainActivity().showWindow(w, true);
            } else {
                PhoneConfirmFragment w = new PhoneConfirmFragment();
                Bundle b = new Bundle();
                b.putString("action", "actionJoinProgram");
                b.putString("currentUserPhone", currentUserPhone);
                // Here the company JSON goes under "company", not under the "jsonCompany" key that
                // the other windows receive.
                b.putString("company", fragment.company.toJson().toString());
                w.setArguments(b);
                fragment.getMainActivity().showWindow(w, true);
            }
        }
    }
}
