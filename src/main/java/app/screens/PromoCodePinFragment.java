/*
 * Provides a screen where a PIN is entered to redeem a promotional code at a shop. setupViews
 * reads the code, the user PIN, the shop id and the shop from the arguments, wires the controls
 * and fills in a summary. If no shop is known, loadShopIfMissing locks the PIN input and requests
 * the shop. The confirm button checks the PIN length, locks the controls and sends
 * usePromotionalCode to PromoCodeRequestCallback. The static helpers resetPinState and
 * enablePinControls unlock the controls again, and the shop survives recreation under
 * "LARGE_DATA_shop".
 */
package app.screens;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import api.request.ApiRequests;
import app.model.ActionBarConfig;
import app.model.Company;
import app.model.Place;
import app.model.PromotionalCode;
import app.util.ColorUtils;
import pl.elnezo.tapon.mobile.R;
import pl.elnezo.tapon.mobile.views.actionbar.MyActionBar;
import pl.elnezo.tapon.mobile.views.widgets.DotPinView;

public class PromoCodePinFragment extends BaseLocationFragment {
	
	public static final int DEFAULT_INDEX = 0;

	public PromotionalCode promoCode;
	public String userPin;
	public long shopId;
	public Place shop;
	public int backToWindow;
	
	public TextView errorView;
	
	/**
	 * The action bar setup is built once at construction, so layoutFlags is ready before any view
	 * exists; its title comes from the PIN title resource.
	 */
	public PromoCodePinFragment() {
		super();
		ActionBarConfig.Builder builder = new ActionBarConfig.Builder();
		builder.showBackButton = true;
		builder.showTitle = true;
		builder.showSearch = true;
		builder.showMenu = true;
		builder.showLogo = true;
		builder.setDefaultTextStyle();
		builder.setDefaultColors();
		builder.style.type = MyActionBar.LeftButtonAction.BACK;
		builder.style.titleResId = R.string.window_promotional_code_employee_pin_title;
		layoutFlags = builder.build();
	}
	
	public DotPinView pinView;
	public View confirmButton;
	
	public TextView codeValueView;
	public TextView promoNameView;
	public TextView promoDescriptionView;
	public TextView shopNameView;
	public TextView shopAddressView;
	public View summaryDetailsView;
	public View detailsView;
	public View progressView;
	
	@Override
	public void setupViews(View layout, Bundle savedInstanceState) {
		
		errorView = (TextView) layout.findViewById(R.id.errorInfoView);
		progressView = layout.findViewById(R.id.smallProgressBar);
		
		pinView = (DotPinView) layout.findViewById(R.id.dotPinInputView);
		confirmButton = layout.findViewById(R.id.promotionalCodeConfirmButton);
		
		codeValueView = (TextView) layout.findViewById(R.id.codeValueView);
		promoNameView = (TextView) layout.findViewById(R.id.promotionalCodeNameView);
		promoDescriptionView = (TextView) layout.findViewById(R.id.promotionalCodeDescriptionView);
		shopNameView = (TextView) layout.findViewById(R.id.shopNameView);
		shopAddressView = (TextView) layout.findViewById(R.id.shopAddressView);
		View summaryHeaderView = layout.findViewById(R.id.summaryHeaderView);
		summaryDetailsView = layout.findViewById(R.id.summaryDetailsView);
		detailsView = layout.findViewById(R.id.detailsView);
		
		pinView.setDotsColor(ColorUtils.getColor(getMainActivity(), R.color.white));
		
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PromoCodePinFragment pinFragment = PromoCodePinFragment.this;
				String pin = pinView.getPin();
				Company company = pinFragment.promoCode.company;
				// A code without a company is sent with company id 0.
				long companyId = (company == null ? 0 : company.id);
				
				boolean error = false;
				// The PIN must have at least 4 characters; for "123" the pin view is marked as an
				// error and no request is sent. isEmpty also covers a null PIN.
				if (TextUtils.isEmpty(pin) || pin.length() < 4) {
					error = true;
					pinView.setError(true);
				}
				
				if (!error) {
					// The PIN input is disabled and dimmed to 40%, the confirm button is disabled,
					// the error is hidden and the progress is shown before the request, so a
					// second submit cannot start while one is pending.
					pinFragment.pinView.setEnabled(false);
					pinFragment.pinView.setAlpha(.4f);
					pinFragment.confirmButton.setEnabled(false);
					pinFragment.errorView.setVisibility(View.INVISIBLE);
					pinFragment.progressView.setVisibility(View.VISIBLE);
					// The request carries the company id, the code value, the user PIN from the
					// arguments, the shop id and the typed PIN; this fragment serves as both
					// screen and owner of the callback.
					pinFragment.getMainActivity().requestQueue.executeAsync(ApiRequests.usePromotionalCode(companyId, pinFragment.promoCode.value, pinFragment.userPin, pinFragment.shopId, pin), new PromoCodeRequestCallback(pinFragment, pinFragment));
				}
				
			}
		});

		pinView.setOnPinChangeListener(new DotPinView.OnPinChangeListener() {
			@Override
			public void onPinCompleted(String pin) {
			}
			@Override
			public void onPinChanged(String pin) {
				PromoCodePinFragment pinFragment = PromoCodePinFragment.this;
				// Any change to the PIN clears the shown error.
				pinFragment.showError(null);
			}
		});
		
		Bundle extras = getArguments();
		if (extras != null) {
			// The code and the shop arrive as JSON strings and are parsed here; without arguments
			// they stay unset.
			promoCode = PromotionalCode.fromJson(extras.getString("jsonCode"));
			userPin = extras.getString("userPin");
			shopId = extras.getLong("shopId");
			shop = Place.fromJsonString(extras.getString("jsonShop"));
			backToWindow = extras.getInt("backToWindow");
		}
		TextUtils.isEmpty(userPin);
		
		
		if (savedInstanceState != null) {
			// After recreation, the saved shop replaces the one parsed from the arguments, even
			// when the saved value is null.
			shop = (Place) savedInstanceState.getSerializable("LARGE_DATA_shop");
		}
		
		summaryHeaderView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PromoCodePinFragment pinFragment = PromoCodePinFragment.this;
				// Tapping the header switches which panel is visible, so exactly one of the
				// summary and the details is shown.
				if (pinFragment.summaryDetailsView.getVisibility() == View.VISIBLE) {
					pinFragment.summaryDetailsView.setVisibility(View.GONE);
					pinFragment.detailsView.setVisibility(View.VISIBLE);
				} else {
					pinFragment.summaryDetailsView.setVisibility(View.VISIBLE);
					pinFragment.detailsView.setVisibility(View.GONE);
				}
			}
		});
		
		showError(null);
		hideProgress();
		// The screen starts with the details visible and the summary hidden.
		summaryDetailsView.setVisibility(View.GONE);
		detailsView.setVisibility(View.VISIBLE);
		
		fillSummary(promoCode, shop);
	}
	
	public final void fillSummary(PromotionalCode promoCode, Place shop) {
		// promoCode must already be set, since its fields are read without a check.
		codeValueView.setText(promoCode.value);
		promoNameView.setText(promoCode.name);
		promoDescriptionView.setText(promoCode.description);
		if (shop != null) {
			shopNameView.setText(shop.name);
			// The address is joined with the city name, as in "Street 1, City".
			shopAddressView.setText(shop.address + ", " + shop.city.name);
		} else {
			// Without a shop, a dash stands in for the name and the address is cleared.
			shopNameView.setText("-");
			shopAddressView.setText(null);
		}
	}
	
	@Override
	public boolean supportsActionBar() {
		// The action bar is supported only once a shop is known.
		return shop != null;
	}
	
	@Override
	public void bindViews(View layout, Bundle savedInstanceState) {
	}
	
	@Override
	public int getLayoutResId() {
		return R.layout.window_promotional_code_employee_pin;
	}
	
	@Override
	public void onUserVisible() {
		// Both visibility callbacks trigger the shop load; once shop is set, neither does
		// anything.
		loadShopIfMissing();
	}

	@Override
	public void onUserHidden() {
		loadShopIfMissing();
	}
	
	public final void loadShopIfMissing() {
		if (shop == null) {
			errorView.setVisibility(View.INVISIBLE);
			progressView.setVisibility(View.VISIBLE);
			pinView.setEnabled(false);
			pinView.setAlpha(.4f);
			confirmButton.setEnabled(false);
			// The controls stay locked until the request's callback acts; AccountDetailCallback
			// gets this fragment as both screen and owner.
			getMainActivity().requestQueue.executeAsync(ApiRequests.getShop(shopId), new AccountDetailCallback(this, this));
		}
	}
	
	public static void resetPinState(PromoCodePinFragment pinFragment) {
		// Differs from enablePinControls only in also hiding the progress view.
		pinFragment.hideProgress();
		pinFragment.pinView.setEnabled(true);
		pinFragment.pinView.setAlpha(1f);
		pinFragment.confirmButton.setEnabled(true);
	}
	
	public static void enablePinControls(PromoCodePinFragment pinFragment) {
		pinFragment.pinView.setEnabled(true);
		pinFragment.pinView.setAlpha(1f);
		pinFragment.confirmButton.setEnabled(true);
	}
	
	public final void hideProgress() {
		progressView.setVisibility(View.INVISIBLE);
	}
	
	public final void showError(String message) {
		// A null message hides the error with INVISIBLE, so it keeps its space in the layout.
		errorView.setVisibility(message == null ? View.INVISIBLE : View.VISIBLE);
		errorView.setText(message);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putSerializable("LARGE_DATA_shop", shop);
		super.onSaveInstanceState(outState);
	}
	
}
