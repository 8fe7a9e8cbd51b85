/*
 * Handles the use button of PromoCodeDetailsFragment. A code that needs employee authorization, or
 * whose source is an employee, needs a user PIN first. Without a PIN, SetUserPinInfoWindow opens
 * for usePromotionalCodeAction. With one, PromotionalCodePinWindow opens with the code's JSON and
 * step data. Any other code is sent to the server at once, and PromoCodeCallback takes the reply.
 */
package app.screens;

import android.os.Bundle;
import android.view.View;

import api.request.ApiRequests;
import app.model.Company;
import app.model.PromotionalCode;
import app.model.UserProfile;
import app.net.ApiRequest;

public class PromoCodeUseClickListener implements View.OnClickListener {
    public final PromoCodeDetailsFragment owner;

    public PromoCodeUseClickListener(PromoCodeDetailsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        PromoCodeDetailsFragment owner = this.owner;

        PromotionalCode code = owner.promoCode;
        BaseLocationFragment window = null;
        Bundle args = null;

        if (code.isEmployeeAuthorizationRequired) {
            // Employee authorization needs the code's company, so without one an error is shown
            // and nothing opens.
            if (code.company == null) {
                owner.showError("Code is not related with company!");
                return;
            }

            UserProfile profile = owner.getMainActivity().session.getUserProfile();
            // A missing profile is treated the same as a profile without a PIN.
            if (profile == null || !profile.hasPin) {
                window = new SetUserPinInfoWindow();
                args = new Bundle();
                args.putString("actionType", "usePromotionalCodeAction");
            } else {

                window = new PromotionalCodePinWindow();
                args = new Bundle();
                args.putString("jsonCode", code.toJson().toString());
                // This branch gets two steps and a backToWindow (ParamKeys.KEY_BACK_TO_WINDOW) of
                // 4. The employee-sourced branch below gets one step and 2.
                args.putInt("stepsNumber", 2);
                args.putInt("activeStep", 1);
                args.putInt("backToWindow", 4);
            }
        } else if (!code.isSourceEmployee()) {
            String promoCode = code.value;
            Company company = code.company;
            // A code without a company is sent with companyId 0, shopId 0, and null pin and employee
            // PIN.
            long companyId = company == null ? 0L : company.id;
            long shopId = 0L;
            String employeePin = null;
            String pin = null;

            // Progress is shown, any old error is cleared and the buttons are disabled before the
            // request, so they can't be pressed again while it runs.
            owner.progressBar.setVisibility(View.VISIBLE);
            owner.showError(null);
            owner.setButtonsEnabled(false);

            ApiRequest request = ApiRequests.usePromotionalCode(companyId, promoCode, pin, shopId, employeePin);
            owner.getMainActivity().requestQueue.executeAsync(request, new PromoCodeCallback(owner, owner));
            // No window opens in this branch, so it returns before the shared showWindow call.
            return;
        } else {
            UserProfile profile = owner.getMainActivity().session.getUserProfile();
            if (profile == null || !profile.hasPin) {
                window = new SetUserPinInfoWindow();
                args = new Bundle();
                args.putString("actionType", "usePromotionalCodeAction");
            } else {

                window = new PromotionalCodePinWindow();
                args = new Bundle();
                args.putString("jsonCode", code.toJson().toString());
                args.putInt("stepsNumber", 1);
                args.putInt("activeStep", 1);
                args.putInt("backToWindow", 2);
            }
        }

        // Every branch that reaches this point has set both window and args, because the other
        // paths return early.
        window.setArguments(args);
        owner.getMainActivity().showWindow(window, true);
    }
}
