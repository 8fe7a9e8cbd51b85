/*
 * Screen where an employee enters a PIN to confirm that an ordered prize was handed over. It reads
 * the order, the user's PIN and a step count from its arguments, then shows the prize and shop
 * details with a summary toggle. On confirm it locks the input and sends the order id, the user
 * PIN and the employee PIN to the mark-as-received endpoint with a ReceivePrizePinCallback. The
 * static hideProgress and enableConfirm helpers undo the lock.
 */
package app.screens;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import java.util.HashMap;

import app.model.ActionBarConfig;
import app.model.Order;
import app.net.ApiClient;
import app.net.ApiRequest;
import app.util.DimensionUtils;
import app.util.ColorUtils;
import pl.elnezo.tapon.mobile.R;
import pl.elnezo.tapon.mobile.views.actionbar.MyActionBar;
import pl.elnezo.tapon.mobile.views.widgets.DotPinView;

public class ReceivePrizePinFragment extends BaseLocationFragment {
    public static final int ZERO_INDEX = 0;

    public TextView errorView;
    public View smallProgress;
    public View confirmButton;
    public DotPinView pinView;

    public TextView prizeNameView;
    public TextView prizeDescriptionView;
    public TextView pointsView;

    public TextView shopNameView;
    public TextView shopAddressView;
    public View summaryDetails;
    public View detailsView;

    /**
     * PIN passed in from the previous screen and sent as pin; the PIN typed here is sent as
     * employeePin.
     */
    public String userPin;
    public int stepCount;
    /**
     * Parsed from the jsonOrder argument. setupViews reads its prize and address fields without
     * checks, so the screen needs that argument.
     */
    public Order order;

    public ReceivePrizePinFragment() {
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
        builder.style.titleResId = R.string.window_receive_ordered_prize_employee_pin_title;

        layoutFlags = builder.build();
    }

    /**
     * Looks up the views, attaches listeners, reads the arguments, then fills in the order
     * details.
     */
    @Override
    public void setupViews(View view, Bundle savedInstanceState) {
        errorView = (TextView) view.findViewById(R.id.errorInfoView);
        smallProgress = view.findViewById(R.id.smallProgressBar);
        pinView = (DotPinView) view.findViewById(R.id.dotPinInputView);
        confirmButton = view.findViewById(R.id.receivePrizeConfirmButton);
        prizeNameView = (TextView) view.findViewById(R.id.prizeNameView);
        prizeDescriptionView = (TextView) view.findViewById(R.id.prizeDescriptionView);
        pointsView = (TextView) view.findViewById(R.id.prizePointsView);
        shopNameView = (TextView) view.findViewById(R.id.shopNameView);
        shopAddressView = (TextView) view.findViewById(R.id.shopAddressView);
        View summaryHeaderView = view.findViewById(R.id.summaryHeaderView);
        summaryDetails = view.findViewById(R.id.summaryDetailsView);
        detailsView = view.findViewById(R.id.detailsView);

        pinView.setDotsColor(ColorUtils.getColor(getMainActivity(), R.color.white));
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String pin = pinView.getPin();
                // A PIN is valid when it is non-empty and at least 4 characters long; for example,
                // "123" only puts the dot view into its error state and sends nothing.
                final boolean valid = !TextUtils.isEmpty(pin) && pin.length() >= 4;

                if (!valid) {
                    pinView.setError(true);
                }

                if (valid) {
                    // The input and the button are disabled and dimmed to 0.4 alpha while the
                    // request runs; enableConfirm restores alpha 1.0 and re-enables them.
                    pinView.setEnabled(false);
                    pinView.setAlpha(0.4f);
                    confirmButton.setEnabled(false);
                    errorView.setVisibility(View.INVISIBLE);
                    smallProgress.setVisibility(View.VISIBLE);

                    final ApiClient client = getMainActivity().requestQueue;
                    final long id = order.orderId;
                    final String pinCode = userPin;
                    final String empPin = pin;

                    final HashMap<String, String> params = new HashMap<>();
                    params.put("id", String.valueOf(id));
                    // String.valueOf sends the text "null" when no userPin argument was given.
                    params.put("pin", String.valueOf(pinCode));
                    params.put("employeePin", String.valueOf(empPin));
                    final ApiRequest request = new ApiRequest("Account/Order/markAsReceived", params, null, null);
                    client.executeAsync(request, new ReceivePrizePinCallback(ReceivePrizePinFragment.this, ReceivePrizePinFragment.this, order));
                }
            }
        });

        pinView.setOnPinChangeListener(new DotPinView.OnPinChangeListener() {
            @Override
            public void onPinChanged(final String pin) {
                // Any change to the PIN hides the error text. A completed PIN does not submit by
                // itself; only the button does.
                showError(null);
            }

            @Override
            public void onPinCompleted(final String pin) {
            }
        });

        final Bundle args = getArguments();
        if (args != null) {
            order = Order.parse(args.getString("jsonOrder"));
            userPin = args.getString("userPin");
            stepCount = args.getInt("stepsNumber");
        }

        final boolean hasUserPin = !TextUtils.isEmpty(userPin);

        summaryHeaderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The header toggles between the summary and the details panel; after each tap
                // exactly one of them is visible, and the screen starts with details shown.
                if (summaryDetails.getVisibility() == View.VISIBLE) {
                    summaryDetails.setVisibility(View.GONE);
                    detailsView.setVisibility(View.VISIBLE);
                } else {
                    summaryDetails.setVisibility(View.VISIBLE);
                    detailsView.setVisibility(View.GONE);
                }
            }
        });

        showError(null);
        smallProgress.setVisibility(View.INVISIBLE);

        summaryDetails.setVisibility(View.GONE);
        detailsView.setVisibility(View.VISIBLE);

        final Order order = this.order;

        // Points are formatted through DimensionUtils.getNumberFormat rather than plain integer
        // text.
        String points = DimensionUtils.getNumberFormat().format(order.prize.points);
        pointsView.setText(points);

        prizeNameView.setText(order.prize.name);
        prizeDescriptionView.setText(order.prize.description);

        final String shopName;
        final String shopAddress;

        // Without a shop, the name shows "-" and the address is cleared. With one, the address
        // reads street then city, for example "Main 1, Springfield".
        if (order.deliveryAddress.shop != null) {
            shopName = order.deliveryAddress.shop.name;
            shopAddress = order.deliveryAddress.shop.address + ", " + order.deliveryAddress.shop.city.name;
        } else {
            shopName = "-";
            shopAddress = null;
        }

        shopNameView.setText(shopName);
        shopAddressView.setText(shopAddress);
    }

    @Override
    public void bindViews(View view, Bundle savedInstanceState) {
    }

    @Override
    public int getLayoutResId() {
        return R.layout.window_receive_ordered_prize_employee_pin;
    }

    @SuppressWarnings("SameParameterValue")
    public final void showError(final String message) {
        // A null message hides the text but keeps its space (INVISIBLE), so the layout does not
        // shift; any other message is shown.
        errorView.setVisibility(message == null ? View.INVISIBLE : View.VISIBLE);
        errorView.setText(message);
    }

    @Override
    public void onUserVisible() {

    }

    /**
     * Only hides the small spinner; the input stays locked until enableConfirm is called.
     */
    public static void hideProgress(final ReceivePrizePinFragment fragment) {
        fragment.smallProgress.setVisibility(View.INVISIBLE);
    }

    public static void enableConfirm(final ReceivePrizePinFragment fragment) {
        fragment.pinView.setEnabled(true);
        fragment.pinView.setAlpha(1.0f);
        fragment.confirmButton.setEnabled(true);
    }
}
