/*
 * Handles the reply to checking the PIN entered for a promotional code on
 * PromotionalCodePinWindow. Each callback first calls restoreInputAfterCancel on the host. On a
 * true result, a code that needs employee authorization opens PromotionalCodeFragment when shopId
 * is 0, or PromoCodePinFragment for a known shop. Both screens receive the code as JSON and the
 * PIN. Any other code is used at once, and PromotionCodeUseCallback handles that reply. A false
 * result marks the PIN input as wrong.
 */
package app.screens;

import android.os.Bundle;
import android.view.View;

import api.request.ApiRequests;
import app.json.RetryableError;
import app.model.Company;
import app.model.PromotionalCode;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;

public class PromoCodePinCheckCallback extends OwnedResponseHandler {
  public final PromotionalCodePinWindow host;
  public final String userPin;

  public PromoCodePinCheckCallback(PromotionalCodePinWindow host, BaseLocationFragment owner, String userPin) {
    super(owner);
    this.host = host;
    this.userPin = userPin;
  }

  @Override
  public void onFinished(ApiResult result) {
    PromotionalCodePinWindow.restoreInputAfterCancel(host);

    boolean done = result.getBoolean();

    if (done) {
      PromotionalCode code = host.promotionalCode;
      // Employee authorization moves the flow to another screen, and both branches return without
      // sending a request.
      if (code.isEmployeeAuthorizationRequired) {
        if (host.shopId == 0) {
          // Shop was not identified.
          BaseLocationFragment next = new PromotionalCodeFragment();
          Bundle args = new Bundle();
          args.putString("actionType", "usePromotionalCodeAction");
          // The company is stored in serialized form under "jsonCompany", next to the code under
          // "jsonCode", so the next screen can rebuild both.
          BundleUtils.putSerializedValue(host.promotionalCode.company, args, "jsonCompany");
          args.putString("jsonCode", host.promotionalCode.toJson().toString());
          args.putString("userPin", userPin);

          args.putInt("stepsNumber", host.stepsNumber);
          // This path counts as the next step, so step 1 of 3 becomes step 2 of 3. The known-shop
          // path passes no step counters.
          args.putInt("activeStep", host.activeStep + 1);
          // Both branches forward backToWindow so the later screens keep the same return target.
          args.putInt("backToWindow", host.backToWindow);
          next.setArguments(args);
          host.getMainActivity().showWindow(next, true);
          return;
        } else {
          BaseLocationFragment next = new PromoCodePinFragment();
          Bundle args = new Bundle();
          args.putString("jsonCode", host.promotionalCode.toJson().toString());
          args.putString("userPin", userPin);
          args.putLong("shopId", host.shopId);

          args.putInt("backToWindow", host.backToWindow);
          next.setArguments(args);
          host.getMainActivity().showWindow(next, true);
          return;
        }
      } else {
        String valueStr = code.value;
        // if employee authorization is not required, we can use the promotional code right away.
        Company company = code.company;
        // The shop id comes from the code's company, and is 0 when the code has no company.
        long shopId = company == null ? 0 : company.id;
        // The error line stays hidden and input disabled until PromotionCodeUseCallback handles the
        // reply.
        host.errorInfoView.setVisibility(View.INVISIBLE);
        host.smallProgressBar.setVisibility(View.VISIBLE);

        host.showError(null);

        host.setInputEnabled(false);

        host.getMainActivity().requestQueue
            .executeAsync(ApiRequests
                .usePromotionalCode(shopId, valueStr, userPin, 0L, null), new PromotionCodeUseCallback(host, host));
      }

    } else {
      // error
      host.pinInput.setError(true);
      // After a wrong PIN, the keyboard clears the input on the next key press, so the PIN is
      // typed again.
      host.getMainActivity().keyboard.setClearAfterPress(true);
    }
  }

  @Override
  public boolean shouldRetry(Exception error) {
    PromotionalCodePinWindow.restoreInputAfterCancel(host);

    getErrorCode(error);

    // Whether to retry rests only on whether this handler is itself a RetryableError.
    return ((Object) this) instanceof RetryableError;
  }

  @Override
  public void onProgress(int progress) {
    PromotionalCodePinWindow.restoreInputAfterCancel(host);
  }

}
