/*
 * Runs the employee PIN step of a gift card payment. It reads the company, amount, customer PIN
 * and shop from the fragment arguments and shows a summary. When the employee confirms a PIN of at
 * least four characters, it sends the payment request. While the shop is unknown, loadShop fetches
 * it each time the screen is shown or hidden, with the PIN input locked. Callbacks receive this
 * window and unlock it through enablePinInput or enableControls, and the shop is kept in the saved
 * state across recreation.
 */
package app.screens;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import java.util.HashMap;

import api.request.ApiRequests;
import app.model.ActionBarConfig;
import app.model.Company;
import app.model.Currency;
import app.model.CurrencyDto;
import app.model.Place;
import app.net.ApiRequest;
import app.util.ColorUtils;
import app.util.NumberFormatter;
import pl.elnezo.tapon.mobile.R;
import pl.elnezo.tapon.mobile.views.actionbar.MyActionBar;
import pl.elnezo.tapon.mobile.views.widgets.DotPinView;

public class GiftCardPinWindow extends BaseLocationFragment {

  public DotPinView pinView;

  public TextView cashView;
  public TextView errorView;
  public View progressBar;
  public View confirmButton;

  public TextView shopNameView;
  public TextView shopAddressView;

  public View detailsView;
  public View summaryDetailsView;

  public double value;
  /**
   * The customer's PIN from the "userPin" argument; it is sent as "pin" alongside the employee's
   * PIN.
   */
  public String userPin;
  public Company company;

  public static final int PIN_STEP;

  static {
    PIN_STEP = 0;
  }

  public long shopId;
  /**
   * Null until set from the arguments, the saved state or a fetch; while null, the action bar is
   * not supported and the summary shows a dash.
   */
  public Place shop;
  public int numberOfSteps;

  public GiftCardPinWindow() {
    ActionBarConfig.Builder builder = new ActionBarConfig.Builder();
    builder.showBackButton = true;
    builder.showTitle = true;
    builder.showSearch = true;
    builder.showMenu = true;
    builder.showLogo = true;
    builder.setDefaultTextStyle();
    builder.setDefaultColors();
    ActionBarConfig.Style options = builder.style;
    options.type = MyActionBar.LeftButtonAction.BACK;
    options.titleResId = R.string.window_gift_card_employee_pin_title;
    // The back action and the title are set on the builder's own style object before build, so the
    // built config carries them.
    layoutFlags = builder.build();
  }

  @Override
  public boolean supportsActionBar() {
    return shop != null;
  }

  @Override
  public int getLayoutResId() {
    return R.layout.window_gift_card_employee_pin;
  }

  @Override
  public void bindViews(View root, Bundle savedInstanceState) {

  }

  @Override
  public void setupViews(View root, Bundle savedInstanceState) {

    errorView = root.findViewById(R.id.errorInfoView);
    progressBar = root.findViewById(R.id.smallProgressBar);
    pinView = root.findViewById(R.id.dotPinInputView);

    confirmButton = root.findViewById(R.id.payByCardConfirmButton);

    cashView = root.findViewById(R.id.cashValueView);

    shopNameView = root.findViewById(R.id.shopNameView);
    shopAddressView = root.findViewById(R.id.shopAddressView);
    View summaryHeaderView = root.findViewById(R.id.summaryHeaderView);
    summaryDetailsView = root.findViewById(R.id.summaryDetailsView);
    detailsView = root.findViewById(R.id.detailsView);

    pinView.setDotsColor(ColorUtils.getColor(getMainActivity(), R.color.white));

    confirmButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // validate employee pin
        String pin = pinView.getPin();

        boolean invalid;
        // Null, empty or shorter than four characters fails. For example, "123" marks the dots as
        // wrong and sends nothing, while "1234" passes.
        if (TextUtils.isEmpty(pin) || (pin.length() < 4)) {
          pinView.setError(true);
          invalid = true;
        } else {
          invalid = false;
        }

        if (!invalid) {
          // Input and the button stay locked until enablePinInput or enableControls undoes this,
          // so a second tap cannot send a second payment request.
          pinView.setEnabled(false);
          pinView.setAlpha(0.4f);
          confirmButton.setEnabled(false);
          errorView.setVisibility(View.INVISIBLE);
          progressBar.setVisibility(View.VISIBLE);
          HashMap<String, String> params = new HashMap<>();
          params.put("shopId", String.valueOf(shopId));
          params.put("value", String.valueOf(value));
          params.put("pin", userPin);
          params.put("employeePin", pin);
          getMainActivity().requestQueue.executeAsync(
                  new ApiRequest("Account/Payment/make", params, null, null), new GiftCardPinCallback(GiftCardPinWindow.this, GiftCardPinWindow.this));
        }
      }
    });

    pinView.setOnPinChangeListener(new DotPinView.OnPinChangeListener() {

      @Override
      public void onPinChanged(String pin) {
        // Any edit to the PIN clears a shown error.
        showError(null);
      }

      @Override
      public void onPinCompleted(String pin) {
      }
    });

    // handle data
    Bundle args = getArguments();
    if (args != null) {
      company = Company.parse(args.getString("jsonCompany"));
      value = args.getDouble("value");
      userPin = args.getString("userPin");
      shopId = args.getLong("shopId");
      shop = Place.fromJsonString(args.getString("jsonShop"));
      numberOfSteps = args.getInt("numberOfSteps");
    }

    TextUtils.isEmpty(userPin);

    // A shop stored by onSaveInstanceState replaces the one parsed from the arguments. If the key
    // is absent, shop becomes null and loadShop fetches it again.
    if (savedInstanceState != null) {
      shop = (Place) savedInstanceState.getSerializable("LARGE_DATA_shop");
    }

    summaryHeaderView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Each tap swaps the two panels, so exactly one of them is visible afterwards.
        if (summaryDetailsView.getVisibility() == View.VISIBLE) {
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
    summaryDetailsView.setVisibility(View.GONE);
    detailsView.setVisibility(View.VISIBLE);
    // Reads company.currency directly, so the arguments must have supplied the company.
    showSummary(company.currency, value, shop);
  }

  public final void showSummary(CurrencyDto currency, double value, Place shop) {
    CharSequence valueText = NumberFormatter.formatNumber(new Currency(currency), value, false);
    cashView.setText(valueText);

    if (shop != null) {
      shopNameView.setText(shop.name);
      // Builds "address, city"; for example, "Main 5" in "Springfield" gives "Main 5,
      // Springfield".
      String shopAddress = shop.address + ", " + shop.city.name;
      shopAddressView.setText(shopAddress);
    } else {
      shopNameView.setText("-");
      shopAddressView.setText(null);
    }
  }

  @Override
  public void onSaveInstanceState(final Bundle outState) {
    outState.putSerializable("LARGE_DATA_shop", shop);
    super.onSaveInstanceState(outState);
  }


  public final void hideProgress() {
    progressBar.setVisibility(View.INVISIBLE);
  }

  public final void showError(String error) {

    // A null message hides the view and, through setText(null), also empties it; any other message
    // is shown.
    if (error == null) {
      errorView.setVisibility(View.INVISIBLE);
    } else {
      errorView.setVisibility(View.VISIBLE);
    }
    errorView.setText(error);
  }

  public final void loadShop() {
    // Does nothing once a shop is known. Otherwise it locks the PIN input the same way a payment
    // does, and LoadCallback handles the fetched shop.
    if (shop != null) {
      return;
    }
    errorView.setVisibility(View.INVISIBLE);
    progressBar.setVisibility(View.VISIBLE);
    pinView.setEnabled(false);
    pinView.setAlpha(0.4f);
    confirmButton.setEnabled(false);

    getMainActivity().requestQueue.executeAsync(ApiRequests.getShop(shopId), new LoadCallback(this, this));
  }

  /**
   * Fully undoes the lock set by a payment or by loadShop, including hiding the progress bar.
   */
  public static void enablePinInput(GiftCardPinWindow owner) {
    owner.hideProgress();
    owner.pinView.setEnabled(true);
    owner.pinView.setAlpha(1f);
    owner.confirmButton.setEnabled(true);
  }

  // re-enables the input while leaving the progress indicator as it is
  public static void enableControls(GiftCardPinWindow owner) {
    owner.pinView.setEnabled(true);
    owner.pinView.setAlpha(1f);
    owner.confirmButton.setEnabled(true);
  }

  @Override
  public void onUserVisible() {
    // Showing and hiding the screen both call loadShop, which does nothing once the shop is
    // present.
    loadShop();
  }

  @Override
  public void onUserHidden() {
    loadShop();
  }
}
