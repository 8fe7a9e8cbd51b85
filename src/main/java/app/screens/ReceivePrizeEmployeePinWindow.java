/*
 * Lets a shop employee confirm a prize exchange in a shop with their own PIN. setupViews binds the
 * views, reads the prize, the user's PIN, the shop id and the shop from the arguments, lets saved
 * state replace the shop, and fills in the details. The confirm button checks the entered PIN and
 * posts the exchange with both PINs. If the shop is still unknown when the screen becomes visible
 * or hidden, it is fetched by id while the PIN controls are disabled.
 */
package app.screens;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import java.util.HashMap;

import app.model.ActionBarConfig;
import app.model.Company;
import app.model.Place;
import app.model.Prize;
import app.net.ApiRequest;
import api.request.ApiRequests;
import app.util.ColorUtils;
import app.util.DimensionUtils;
import pl.elnezo.tapon.mobile.R;
import pl.elnezo.tapon.mobile.views.actionbar.MyActionBar;
import pl.elnezo.tapon.mobile.views.widgets.DotPinView;

public class ReceivePrizeEmployeePinWindow extends BaseLocationFragment {

	public static final int NO_ERROR = 0;
	
	
	/**
	 * Sets up the action bar with back button, title, search, menu and logo, the back action on
	 * the left button and this screen's title, and stores the result in layoutFlags.
	 */
	public ReceivePrizeEmployeePinWindow() {

		ActionBarConfig.Builder builder = new ActionBarConfig.Builder();
		builder.showBackButton = true;
		builder.showTitle = true;
		builder.showSearch = true;
		builder.showMenu = true;
		builder.showLogo = true;
		builder.setDefaultTextStyle();
		builder.setDefaultColors();
		ActionBarConfig.Style style = builder.style;
		style.type = MyActionBar.LeftButtonAction.BACK;
		style.titleResId = R.string.window_receive_prize_employee_pin_title;
		layoutFlags = builder.build();
	}




	public Prize prize;
	
	/**
	 * The user's PIN from the arguments; it is sent as the pin parameter next to the employee's
	 * PIN.
	 */
	public String userPin;
	/**
	 * Used in the exchange request, and to fetch the shop when shop is null.
	 */
	public long shopId;
	public Place shop;
	public int stepsNumber;

	public TextView prizeNameView;
	public TextView prizeDescriptionView;
	public TextView pointsView;
	
	public TextView shopNameView;
	public TextView shopAddressView;
	
	public View summaryDetailsView;
	public View detailsView;
	
	
	public TextView errorView;
	public View progressBar;
	
	public DotPinView pinView;
	public View confirmButton;
	
	
	
	
	@Override
	public int getLayoutResId() {
		
		return R.layout.window_receive_prize_employee_pin;
	}

	@Override
	public void setupViews(View view, Bundle savedInstanceState) {


		errorView = (TextView)view.findViewById(R.id.errorInfoView);
		progressBar = view.findViewById(R.id.smallProgressBar);
		
		pinView = (DotPinView)view.findViewById(R.id.dotPinInputView);
		confirmButton = view.findViewById(R.id.receivePrizeConfirmButton); 
		
		
		prizeNameView = (TextView)view.findViewById(R.id.prizeNameView);
		prizeDescriptionView = (TextView)view.findViewById(R.id.prizeDescriptionView);
		pointsView = (TextView)view.findViewById(R.id.prizePointsView);

		
		shopNameView = (TextView)view.findViewById(R.id.shopNameView);
		shopAddressView = (TextView)view.findViewById(R.id.shopAddressView);
		
		
		View summaryHeaderView = view.findViewById(R.id.summaryHeaderView);
		summaryDetailsView = view.findViewById(R.id.summaryDetailsView);
		detailsView = view.findViewById(R.id.detailsView);
		
		pinView.setDotsColor(ColorUtils.getColor(getMainActivity(), R.color.white));
		
		confirmButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				
				String pin = pinView.getPin();
				
				boolean pinError = false;
		
				
				// A null, empty or under-four-character PIN only marks the PIN view as erroneous;
				// for example, 123 sends no request.
				if(TextUtils.isEmpty(pin) || pin.length()<4) {
					pinError = true;
					pinView.setError(true);
				}
		
				
				if(!pinError){									
					
					// Locks the PIN and the button at reduced opacity so the PIN cannot be edited
					// or sent again while the request is pending.
					pinView.setEnabled(false);
					pinView.setAlpha(0.4f);
					
					confirmButton.setEnabled(false);
					
					errorView.setVisibility(View.INVISIBLE);
					progressBar.setVisibility(View.VISIBLE);
					
					HashMap<String, String> params = new HashMap<>();
					params.put("shopId", String.valueOf(shopId));
					params.put("id", String.valueOf(prize.id));
					params.put("pin", String.valueOf(userPin));
					params.put("employeePin", String.valueOf(pin));
					// Posts shop id, prize id and both PINs; ReceivePrizeCallback gets this screen
					// as window and owner, plus the prize.
					ApiRequest request = new ApiRequest("Account/Prize/exchangeLocallyInShop", params, null, null);
					getMainActivity().requestQueue.executeAsync(request, new ReceivePrizeCallback(ReceivePrizeEmployeePinWindow.this, ReceivePrizeEmployeePinWindow.this, prize));
				}
				
				
				
				
			}
		});
		
		
		
		pinView.setOnPinChangeListener(new DotPinView.OnPinChangeListener() {
			
			@Override
			public void onPinCompleted(String complete) {
			}
			
			@Override
			public void onPinChanged(String incomplete) {
				// Any edit of the PIN hides the error message.
				showError(null);
			}
		});
		
		
		Bundle args = getArguments();
		if(args!=null){
			
			Company.parse(args.getString("jsonCompany"));
			prize = Prize.fromJson(args.getString("jsonPrize"));
			
			userPin = args.getString("userPin");
			shopId = args.getLong("shopId");
			shop = Place.fromJsonString(args.getString("jsonShop"));
			stepsNumber = args.getInt("stepsNumber");
		}	
		
		
		if(TextUtils.isEmpty(userPin)){
			
		}
		
		
		
		// A shop kept in saved state replaces the one parsed from the arguments.
		if(savedInstanceState!=null){
			shop = (Place)savedInstanceState.getSerializable(SAVE_LARGE_DATA_shop);
		}
		
		
		
		// toggles between the summary and the full details
		summaryHeaderView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
				if(summaryDetailsView.getVisibility() == View.VISIBLE) {
					
					summaryDetailsView.setVisibility(View.GONE);
					detailsView.setVisibility(View.VISIBLE);
				} else {
					
					summaryDetailsView.setVisibility(View.VISIBLE);
					detailsView.setVisibility(View.GONE);
				}
				
			}
		});
		
		showError(null);
		hideProgress();
		
		
		// The screen opens on the full details, with the summary hidden.
		summaryDetailsView.setVisibility(View.GONE);
		detailsView.setVisibility(View.VISIBLE);
		showPrizeDetails(prize, shop);
		
	}



	
	
	/**
	 * Points use the shared number format. With a shop, the address line is the address, a comma,
	 * and the city name: Main 1 and Springfield give Main 1, Springfield, so shop.city must be
	 * set. Without a shop, the name shows a dash and the address is cleared.
	 */
	public final void showPrizeDetails(Prize prize, Place shop){
		
		String scoreText = DimensionUtils.getNumberFormat().format(prize.points);
		pointsView.setText(scoreText);

		prizeNameView.setText(prize.name);
		prizeDescriptionView.setText(prize.description);
		
		
		if(shop!=null){
			
			shopNameView.setText(shop.name);
			
			StringBuilder shopAddress = new StringBuilder();
			shopAddress.append(shop.address);
			shopAddress.append(", ");
			shopAddress.append(shop.city.name);
			shopAddressView.setText(shopAddress.toString());
			
		}else{
			shopNameView.setText("-");
			shopAddressView.setText(null);
		}
		
	
	}

	
	@Override
	public void bindViews(View view, Bundle savedInstanceState) {}

	
	@Override
	public boolean supportsActionBar() {
		// The action bar is offered only once the shop is known.
		return shop!=null;
	}

	
	/**
	 * Both visibility changes retry the shop load, which does nothing once the shop is set.
	 */
	@Override
	public void onUserVisible() {
		loadShopIfMissing();
	}
	
	@Override
	public void onUserHidden() {
		loadShopIfMissing();
	}
	
	public final void loadShopIfMissing(){
		
		// Shows progress and locks the PIN controls while the shop is fetched by shopId;
		// PrizeShopCallback gets this screen twice.
		if(shop==null){
			
			errorView.setVisibility(View.INVISIBLE);
			progressBar.setVisibility(View.VISIBLE);
			
			pinView.setEnabled(false);
			pinView.setAlpha(0.4f);
			
			confirmButton.setEnabled(false);
			
			ApiRequest request = ApiRequests.getShop(shopId);
			getMainActivity().requestQueue.executeAsync(request, new PrizeShopCallback(this, ReceivePrizeEmployeePinWindow.this));	
		}
		
	}
		
	
	
	
	/**
	 * Re-enables the PIN view and button at full opacity without touching the progress bar;
	 * restoreAfterFailure does the same and also hides the progress bar.
	 */
	public static void enablePinControls(ReceivePrizeEmployeePinWindow window){
		
		window.pinView.setEnabled(true);
		window.pinView.setAlpha(1f);
		
		window.confirmButton.setEnabled(true);
		
	}
	
	public static void restoreAfterFailure(ReceivePrizeEmployeePinWindow window){
		
		window.hideProgress();
		
		window.pinView.setEnabled(true);
		window.pinView.setAlpha(1f);
		
		window.confirmButton.setEnabled(true);
		
	}
	
	
	public final void showError(String message){
		
		// A null message hides the error view; a non-null one shows it.
		errorView.setVisibility(message!=null? View.VISIBLE : View.INVISIBLE);
		errorView.setText(message);
	}
	
	
	public final void hideProgress() {
		progressBar.setVisibility(View.INVISIBLE);
	}
	
	

	
	private static final String SAVE_LARGE_DATA_shop = "LARGE_DATA_shop";
	
	/**
	 * The shop goes into the bundle as a Serializable under SAVE_LARGE_DATA_shop and is read back
	 * in setupViews.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		
		outState.putSerializable(SAVE_LARGE_DATA_shop, shop);
		
		super.onSaveInstanceState(outState);
	}
	
}
