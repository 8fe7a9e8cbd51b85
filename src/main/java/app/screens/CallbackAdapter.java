/*
 * Holds a PromotionalCouponsFragment reference as a coupon filter listener and declares no methods
 * beyond its constructor.
 */
package app.screens;

import app.dialog.CouponFilterDialog;

public class CallbackAdapter implements CouponFilterDialog.CouponFilterListener {

	public final PromotionalCouponsFragment owner;

	public CallbackAdapter(PromotionalCouponsFragment owner) {
		this.owner = owner;
	}
}
