/*
 * Handles a tap on a shop row by reading the action type of the adapter's screen and opening the
 * matching next window, with a Bundle of that screen's data plus the tapped shop's id and JSON.
 * Any other action type pops the current window instead. Nothing happens while the adapter has no
 * listener.
 */
package app.ui;

import android.os.Bundle;
import android.view.View;

import app.model.Place;
import app.screens.BaseLocationFragment;
import app.screens.BundleUtils;
import app.screens.GiftCardPinWindow;
import app.screens.PromoCodePinFragment;
import app.screens.ReceivePrizeEmployeePinWindow;
import app.screens.SelectShopCallback;
import app.screens.PromotionalCodeFragment;

public class ActionClickListener implements View.OnClickListener {

    public final ShopSelectAdapter owner;
    public final Place shop;

    public ActionClickListener(ShopSelectAdapter owner, Place shop) {
        this.owner = owner;
        this.shop = shop;
    }

    @Override
    public void onClick(View v) {
        if (owner.listener != null) {
            // The listener must be a SelectShopCallback; the screen it wraps supplies every value
            // passed on below.
            PromotionalCodeFragment screen = ((SelectShopCallback) owner.listener).outer;
            String actionType = screen.actionType;
            BaseLocationFragment nextWindow;
            Bundle arguments;
            if ("payByCardAction".equals(actionType)) {
                nextWindow = new GiftCardPinWindow();
                arguments = new Bundle();
                BundleUtils.putSerializedValue(screen.company, arguments, "jsonCompany");
                arguments.putDouble("value", screen.prizeValue);
                arguments.putString("userPin", screen.userPin);
                arguments.putLong("shopId", shop.getId());
                arguments.putString("jsonShop", this.shop.toJson().toString());
                // This branch stores the step count under numberOfSteps, while the prize branch
                // uses stepsNumber; each key must match what its target window reads.
                arguments.putInt("numberOfSteps", screen.stepsNumber);
                nextWindow.setArguments(arguments);
            } else if ("receivePrizeAction".equals(actionType)) {
                nextWindow = new ReceivePrizeEmployeePinWindow();
                arguments = new Bundle();
                arguments.putString("userPin", screen.userPin);
                BundleUtils.putSerializedValue(screen.company, arguments, "jsonCompany");
                arguments.putString("jsonPrize", screen.prize.toJson().toString());
                arguments.putLong("shopId", shop.getId());
                arguments.putString("jsonShop", this.shop.toJson().toString());
                arguments.putInt("stepsNumber", screen.stepsNumber);
                nextWindow.setArguments(arguments);
            } else {
                if ("usePromotionalCodeAction".equals(actionType)) {
                    nextWindow = new PromoCodePinFragment();
                    arguments = new Bundle();
                    arguments.putString("userPin", screen.userPin);
                    arguments.putLong("shopId", shop.getId());
                    arguments.putString("jsonShop", this.shop.toJson().toString());
                    arguments.putString("jsonCode", screen.code.toJson().toString());
                    // The promo code branch passes the screen's backToWindow instead of the
                    // company and step count.
                    arguments.putInt("backToWindow", screen.backToWindow);
                    nextWindow.setArguments(arguments);
                } else {
                    screen.getMainActivity().popWindow();
                    // Returning here skips showWindow, since no next window was built.
                    return;
                }
            }
            screen.getMainActivity().showWindow(nextWindow, true);
        }
    }

}
