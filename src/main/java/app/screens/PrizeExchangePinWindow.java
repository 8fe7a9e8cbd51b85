/*
 * PIN entry screen for exchanging a prize, which submits on its own as soon as four digits are
 * typed. setupViews connects the app's numeric keyboard to the input and reads the prize, shop,
 * delivery mode and user details from the arguments. onPinComplete locks the input, shows a
 * spinner and posts to "Account/Prize/exchange", with parameters that depend on orderBy.
 * PrizeExchangeCallback gets the reply, and the static hideProgress and enableInput helpers return
 * the screen to its idle state. releaseViews undoes the keyboard wiring.
 */
package app.screens;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;

import app.model.ActionBarConfig;
import app.model.Company;
import app.model.Place;
import app.model.Prize;
import app.net.ApiRequest;
import pl.elnezo.tapon.mobile.R;
import pl.elnezo.tapon.mobile.views.actionbar.MyActionBar;
import pl.elnezo.tapon.mobile.views.widgets.NumericInput;

/**
 * PIN entry that sends a prize exchange request once four digits are typed.
 */
public class PrizeExchangePinWindow extends BaseLocationFragment
{
    /**
     * These three views are set in setupViews; the static helpers and setErrorInfo use them
     * without checks, so they need setupViews to have run.
     */
    public NumericInput numericInputView;
    public TextView errorInfoView;
    public View smallProgressBar;

    /**
     * Delivery mode from the "orderBy" argument. Only "toShop" and "toHome" send a request; any
     * other value, including null, only shows a toast.
     */
    public String orderBy;
	
	/**
	 * Which of these fields are sent depends on orderBy. "toShop" sends name, email and phone.
	 * "toHome" also sends address and postcode, and it sends hints only when they are not empty.
	 */
	public String userFullName;
	public String userAddress;
	public String userPostcode;
	public String userPhone;
	public String userEmail;
	public String userHints;
		
	/**
	 * Both are needed before a PIN is complete: prize.id is always sent, and shop.getId() is sent
	 * for "toShop".
	 */
	public Prize prize;
	public Place shop;

	{
        // Runs in an instance initializer, so layoutFlags is ready before any lifecycle method.
        // The back button uses the BACK action and the title is the PIN title.
        ActionBarConfig.Builder builder = new ActionBarConfig.Builder();
        builder.showBackButton = true;
        builder.showSearch = true;
        builder.showTitle = true;
        builder.showMenu = true;
        builder.showLogo = true;
        builder.setDefaultTextStyle();
        builder.setDefaultColors();
        ActionBarConfig.Style header = builder.style;
        header.type = MyActionBar.LeftButtonAction.BACK;
        header.titleResId = R.string.window_order_prize_pin_title;

        layoutFlags = builder.build();
	}
	
	@Override
	public void setupViews(View view, Bundle savedInstanceState)
	{        
        numericInputView = (NumericInput) view.findViewById(R.id.numericInputView);
        errorInfoView = (TextView) view.findViewById(R.id.errorInfoView);
        smallProgressBar = view.findViewById(R.id.smallProgressBar);

        // Key presses go straight to the input. The confirm key is hidden because submission
        // happens on reaching four digits, not on confirm.
        getMainActivity().attachNumericKeyboard(numericInputView);
        getMainActivity().keyboard.setOnKeyClickListener(numericInputView);
        getMainActivity().keyboard.setConfirmVisible(false);

        numericInputView.requestFocus();        
        numericInputView.setOnTextChangeListener(new NumericInput.TextChangeListener()
        {
            @Override
            public void onTextChanged(String text)
            {
                // send the request if it's 4 digits long
                if (text.length() == 4)
                {
                    onPinComplete();
                }
                // reset the error state
                numericInputView.setError(false);
                // This runs after any onPinComplete call in the same change, so each edit clears
                // the previous attempt's error mark and visible error text.
                if (errorInfoView.getVisibility() == View.VISIBLE)
                {
                    setErrorInfo(null);
                }
            }
        });
		
		// Without arguments every field stays null, so orderBy is null and a complete PIN only
		// shows the toast.
		Bundle arguments = getArguments();
		if(arguments != null)
		{
            orderBy = arguments.getString("orderBy");

            Company.parse(arguments.getString("jsonCompany"));

            String jsonShop = arguments.getString("jsonShop");
            shop = Place.fromJsonString(jsonShop);

            String jsonPrize = arguments.getString("jsonPrize");
            prize = Prize.fromJson(jsonPrize);

            userFullName = arguments.getString("userFullName");
            userAddress = arguments.getString("userAddress");
            userPostcode = arguments.getString("userPostcode");
            userPhone = arguments.getString("userPhone");
            userEmail = arguments.getString("userEmail");
            userHints = arguments.getString("userHints");
		}

        TextUtils.isEmpty(orderBy);
        "toShop".equals(orderBy);
        if ("toHome".equals(orderBy))
        {
            TextUtils.isEmpty(userPostcode);
        }

        // Starts idle: no error text, and the spinner is INVISIBLE, so its layout space is kept.
        setErrorInfo(null);
        smallProgressBar.setVisibility(View.INVISIBLE);
	}

    private void onPinComplete()
    {
        // The input is read again here instead of taking the listener's text, so the check below
        // applies to the value that is actually sent.
        String pinText = numericInputView.getText();

        // error check
        if (TextUtils.isEmpty(pinText) || pinText.length() != 4)
        {
            numericInputView.setError(true);
            return;
        }

        // disable input views, dismiss keyboard, display a loading indicator
        getMainActivity().keyboard.hide();
        numericInputView.setEnabled(false);
        // A 0.4 alpha dims the input while the request runs; enableInput sets it back to 1.
        numericInputView.setAlpha(0.4f);
        errorInfoView.setVisibility(View.INVISIBLE);
        smallProgressBar.setVisibility(View.VISIBLE);

        if ("toShop".equals(orderBy))
        {
            // Keys use the bracketed DeliveryAddress[...] form. Shop pickup sends the shop id and
            // contact fields but no postal address.
            HashMap<String, String> params = new HashMap<>();
            params.put("id", String.valueOf(prize.id));
            params.put("pin", pinText);
            params.put("DeliveryAddress[shopId]", String.valueOf(shop.getId()));
            params.put("DeliveryAddress[fullName]", userFullName);
            params.put("DeliveryAddress[email]", userEmail);
            params.put("DeliveryAddress[telephone]", userPhone);
            getMainActivity().requestQueue.executeAsync(new ApiRequest("Account/Prize/exchange", params, null, null),
                new PrizeExchangeCallback(this, this));
        }
        else if ("toHome".equals(orderBy))
        {
            // Home delivery sends the full postal address instead of a shop id.
            HashMap<String, String> params = new HashMap<>();
            params.put("id", String.valueOf(prize.id));
            params.put("pin", pinText);
            params.put("DeliveryAddress[fullName]", userFullName);
            params.put("DeliveryAddress[address]", userAddress);
            params.put("DeliveryAddress[postalCode]", userPostcode);
            params.put("DeliveryAddress[email]", userEmail);
            params.put("DeliveryAddress[telephone]", userPhone);
            // When hints are empty or null, the comment key is left out entirely rather than sent
            // blank.
            if (!TextUtils.isEmpty(userHints))
            {
                params.put("DeliveryAddress[comment]", userHints);
            }
            getMainActivity().requestQueue.executeAsync(new ApiRequest("Account/Prize/exchange", params, null, null),
                new PrizeExchangeCallback(this, this));
        }
        else
        {
            // No request is made in this branch; only a short toast is shown.
            Toast.makeText(getMainActivity(), "Order by is not defined!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Static so the response callback can call it with its owner. It only hides the spinner;
     * enableInput must also be called to unlock the field.
     */
    public static void hideProgress(PrizeExchangePinWindow owner) {
        owner.smallProgressBar.setVisibility(View.INVISIBLE);

    }

    /**
     * null hides the view and clears its text. Any non-null string, even an empty one, makes it
     * visible.
     */
    public final void setErrorInfo(String info) {
        errorInfoView.setVisibility(info == null ? View.INVISIBLE : View.VISIBLE);
        errorInfoView.setText(info);
    }

    public static void enableInput(PrizeExchangePinWindow owner) {
        owner.numericInputView.setEnabled(true);
        owner.numericInputView.setAlpha(1f);
    }


    @Override
	public void bindViews(View view, Bundle savedInstanceState)
	{
	}

   
	@Override
	public void releaseViews()
	{
		// Reverses the wiring from setupViews, so keys pressed after release no longer reach this
		// input.
		getMainActivity().dismissKeyboardOrContent();
		getMainActivity().detachNumericKeyboard(numericInputView);
        getMainActivity().keyboard.setOnKeyClickListener(null);
	}

	@Override
	public int getLayoutResId()
	{
		return R.layout.window_order_prize_pin;
	}
}
