/*
 * Click handler that assigns a promotional code. It reads the code value and company from the
 * details fragment, then puts the fragment into a busy state with progress shown, error cleared
 * and buttons disabled. It then queues the assign request with a PromotionalCodeAssignCallback
 * owned by that fragment.
 */
package app.screens;

import android.view.View;

import app.model.Company;
import app.model.PromotionalCode;
import app.net.ApiClient;
import app.net.ApiRequest;

import java.util.HashMap;

public class PromoCodeAssignListener implements View.OnClickListener {

    public final PromoCodeDetailsFragment window;

    public PromoCodeAssignListener(PromoCodeDetailsFragment window) {
        this.window = window;
    }

    @Override
    public void onClick(View v) {
        PromoCodeDetailsFragment window = this.window;
        PromotionalCode promoCode = window.promoCode;
        String code = promoCode.value;
        Company company = promoCode.company;
        // A code with no company is sent with companyId 0.
        long companyId = company != null ? company.id : 0L;

        window.progressBar.setVisibility(View.VISIBLE);
        window.showError(null);
        window.setButtonsEnabled(false);
        ApiClient apiClient = window.getMainActivity().requestQueue;
        HashMap<String, String> params = new HashMap<>();
        params.put("companyId", String.valueOf(companyId));
        params.put("value", String.valueOf(code));
        apiClient.executeAsync(
                new ApiRequest("Account/Promotional/Code/assign", params, null, null),
                new PromotionalCodeAssignCallback(window, window));
    }

}
