/*
 * Collects delivery details for ordering a prize. The user picks home or shop delivery and fills
 * contact fields, which are prefilled from the session's user profile. On submit the fields are
 * validated and passed as arguments to PrizeExchangePinWindow. Company and prize arrive as JSON
 * arguments, and the chosen shop comes back from the shop selection window through restored data;
 * selectedShop is the shared state behind the shop text views, the validation and the submitted
 * bundle. The delivery radio listener decides which inputs are visible, and the prize's delivery
 * flags decide which radios exist. Form state is written in onSaveInstanceState and reapplied by
 * restoreState, while the keyboard callbacks add bottom padding and scroll to the field that asked
 * for focus.
 */
package app.screens;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.model.ActionBarConfig;
import app.model.Company;
import app.model.Place;
import app.model.Prize;
import app.model.UserProfile;
import app.util.ColorUtils;
import app.util.DimensionUtils;
import pl.elnezo.tapon.mobile.R;
import pl.elnezo.tapon.mobile.views.actionbar.MyActionBar;
import pl.elnezo.tapon.mobile.views.widgets.ConfigurableScrollView;
import pl.elnezo.tapon.mobile.views.widgets.UnderlineEditText;

public class OrderPrizeFragment extends BaseLocationFragment {

    public ConfigurableScrollView scrollView;

    public RadioGroup deliveryGroup;
    public RadioButton homeRadio, shopRadio;
    public TextView shopInfoView, chooseShopView, shopData1View, shopData2View;
    public UnderlineEditText fullNameInput, addressInput, postcodeInput, emailInput, phoneInput, hintsInput;
    public View confirmEmailView, confirmPhoneView, submitButton;

    public View keyboardPaddingView;

    /**
     * Field waiting to be scrolled into view once the keyboard appears; set by scrollToInput and
     * cleared after the delayed scroll in onKeyboardShown.
     */
    public View pendingFocusView = null;

    /**
     * Resolved once in setupViews. Red marks a failed submit, dull cyan marks the active choice
     * and black is the neutral radio text.
     */
    public int redColor, blackColor, dullCyanColor;

    public Company company;
    public Prize prize;
    /**
     * Null until a shop is picked or restored. While it is null, shop delivery fails validation
     * and the shop data views stay hidden.
     */
    public Place selectedShop;

    {
        // Instance initializer, so the action bar configuration is stored in layoutFlags when the
        // fragment is constructed, before any view setup runs.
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
        style.titleResId = R.string.window_order_prize_title;
        layoutFlags = builder.build();

    }

    @Override
    public int getLayoutResId() {
        return R.layout.window_order_prize;
    }

    @Override
    public void setupViews(View root, Bundle savedInstanceState) {

        // bind views
        scrollView = (ConfigurableScrollView)root.findViewById(R.id.mainScrollView);

        deliveryGroup = (RadioGroup)root.findViewById(R.id.orderPrizeRadioGroup);
        homeRadio = (RadioButton)root.findViewById(R.id.orderPrizeToHomeRadio);
        shopRadio = (RadioButton)root.findViewById(R.id.orderPrizeToShopRadio);

        shopInfoView = (TextView)root.findViewById(R.id.orderPrizeShopInfoView);
        shopData1View = (TextView)root.findViewById(R.id.orderPrizeShopData1View);
        shopData2View = (TextView)root.findViewById(R.id.orderPrizeShopData2View);
        chooseShopView = (TextView)root.findViewById(R.id.orderPrizeChooseShopView);



        fullNameInput = (UnderlineEditText)root.findViewById(R.id.orderPrizeUserFullName);
        addressInput = (UnderlineEditText)root.findViewById(R.id.orderPrizeUserAddress);
        postcodeInput = (UnderlineEditText)root.findViewById(R.id.orderPrizeUserPostcode);
        emailInput = (UnderlineEditText)root.findViewById(R.id.orderPrizeUserEmail);
        phoneInput = (UnderlineEditText)root.findViewById(R.id.orderPrizeUserTelephone);
        hintsInput = (UnderlineEditText)root.findViewById(R.id.orderPrizeUserHints);
        confirmEmailView = root.findViewById(R.id.orderPrizeConfirmEmail);
        confirmPhoneView = root.findViewById(R.id.orderPrizeConfirmTelephone);
        submitButton = root.findViewById(R.id.orderPrizeButton);
        keyboardPaddingView = root.findViewById(R.id.keyboardPaddingView);

        redColor = ColorUtils.getColor(getMainActivity(), R.color.red);
        blackColor = ColorUtils.getColor(getMainActivity(), R.color.black);
        dullCyanColor = ColorUtils.getColor(getMainActivity(), R.color.dull_cyan);

        // The arguments are read as JSON strings under "jsonCompany" and "jsonPrize"; prize is
        // read unconditionally further down when the delivery radios are configured.
        Bundle arguments = getArguments();
        if (arguments != null) {
            company = Company.parse(arguments.getString("jsonCompany"));
            prize = Prize.fromJson(arguments.getString("jsonPrize"));
        }


        // hidden until a delivery option is chosen
        shopInfoView.setVisibility(View.GONE);
        shopData1View.setVisibility(View.GONE);
        shopData2View.setVisibility(View.GONE);
        chooseShopView.setVisibility(View.GONE);
        addressInput.setVisibility(View.GONE);
        postcodeInput.setVisibility(View.GONE);
        hintsInput.setVisibility(View.GONE);


        // Automatic scrolling is turned off here, so positioning is left to scrollToInput through
        // the click and focus listeners below.
        scrollView.setScrollToChildAfterFocus(false);
        // Click listeners cover a tap on a field that already has focus, where no focus change
        // fires. The focus listeners further down cover focus that arrives by other means, such as
        // the keyboard's next action.
        fullNameInput.getInputView().setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) { scrollToInput(fullNameInput.getInputView()); }
        });
        addressInput.getInputView().setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) { scrollToInput(addressInput.getInputView()); }
        });
        postcodeInput.getInputView().setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) { scrollToInput(postcodeInput.getInputView()); }
        });
        emailInput.getInputView().setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) { scrollToInput(emailInput.getInputView()); }
        });
        phoneInput.getInputView().setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) { scrollToInput(phoneInput.getInputView()); }
        });
        hintsInput.getInputView().setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) { scrollToInput(hintsInput.getInputView()); }
        });
        fullNameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) { scrollToInput(fullNameInput.getInputView()); }
            }
        });
        addressInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) { scrollToInput(addressInput.getInputView()); }
            }
        });
        postcodeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) { scrollToInput(postcodeInput.getInputView()); }
            }
        });
        emailInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) { scrollToInput(emailInput.getInputView()); }
            }
        });
        phoneInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) { scrollToInput(phoneInput.getInputView()); }
            }
        });
        hintsInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) { scrollToInput(hintsInput.getInputView()); }
            }
        });

        deliveryGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final RadioGroup radioGroup, int checkedId) {
                // Every change first resets the radios and the choose-shop link to their normal
                // colours, which removes any red marking left by a failed submit.
                homeRadio.setTextColor(blackColor);
                shopRadio.setTextColor(blackColor);
                chooseShopView.setTextColor(dullCyanColor);

                switch (checkedId) {

                    case R.id.orderPrizeToHomeRadio:
                        homeRadio.setTextColor(dullCyanColor);

                        shopInfoView.setVisibility(View.GONE);
                        shopData1View.setVisibility(View.GONE);
                        shopData2View.setVisibility(View.GONE);
                        chooseShopView.setVisibility(View.GONE);
                        addressInput.setVisibility(View.VISIBLE);
                        postcodeInput.setVisibility(View.VISIBLE);

                        hintsInput.setVisibility(View.VISIBLE);

                        // With the address fields shown, the phone keyboard offers NEXT. In shop
                        // mode it offers DONE instead. The input type is set again after the IME
                        // option in both branches.
                        phoneInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                        phoneInput.setInputType(InputType.TYPE_CLASS_PHONE);

                        // Errors are cleared on each switch, so a field flagged under the other
                        // mode does not stay red after it has been hidden.
                        clearInputErrors();

                        break;

                    case R.id.orderPrizeToShopRadio:
                        shopRadio.setTextColor(dullCyanColor);
                        addressInput.setVisibility(View.GONE);
                        postcodeInput.setVisibility(View.GONE);
                        hintsInput.setVisibility(View.GONE);
                        shopInfoView.setVisibility(View.VISIBLE);
                        // The shop name and address lines appear only once a shop exists;
                        // otherwise only the info text and the choose link are shown.
                        if (selectedShop != null) {
                            shopData1View.setVisibility(View.VISIBLE);
                            shopData2View.setVisibility(View.VISIBLE);
                        } else {
                            shopData1View.setVisibility(View.GONE);
                            shopData2View.setVisibility(View.GONE);
                        }
                        chooseShopView.setVisibility(View.VISIBLE);

                        phoneInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
                        phoneInput.setInputType(InputType.TYPE_CLASS_PHONE);

                        clearInputErrors();

                        break;
                }

            }
        });

        Place restoredPlace = null;

        // shop returned by the shop selection window
        if (getRestoredRequestCode() == 1) {
            restoredPlace = Place.fromJsonString(getRestoredData().getString("jsonSelectedShop"));
        }

        // restore user data to text inputs
        UserProfile profile = getMainActivity().session.getUserProfile();
        // A null bundle means a fresh start. A shop just returned by the selection window replaces
        // selectedShop, and the profile prefills the inputs.
        if (savedInstanceState == null) {
            if (restoredPlace != null) {
                selectedShop = restoredPlace;
            }

            // set fields for logged user
            if (profile != null) {
                Place shopPlace = selectedShop;
                fullNameInput.setText(profile.fullName);
                addressInput.setText(profile.address);
                postcodeInput.setText(profile.postalCode);
                emailInput.setText(profile.email);
                phoneInput.setText(profile.telephone);
                hintsInput.setText("");

                // The confirm link shows only when the profile value is non-empty, unconfirmed,
                // and equal to what now sits in the field. Right after the setText above, that
                // last test compares the profile value with itself.
                if (!TextUtils.isEmpty(profile.email) && !profile.hasConfirmedEmail && profile.email.equals(emailInput.getText())) {
                    confirmEmailView.setVisibility(View.VISIBLE);
                } else {
                    confirmEmailView.setVisibility(View.GONE);
                }

                if (!TextUtils.isEmpty(profile.telephone) && !profile.hasConfirmedTelephone && profile.telephone.equals(phoneInput.getText())) {
                    confirmPhoneView.setVisibility(View.VISIBLE);
                } else {
                    confirmPhoneView.setVisibility(View.GONE);
                }

                // restore shop
                if (shopPlace != null) {
                    // The second shop line is the street address followed by a space and the city
                    // name, for example "Main St 5" and "Springfield" give "Main St 5
                    // Springfield".
                    String address = "";
                    address += shopPlace.address + " " + shopPlace.city.name;
                    shopData1View.setText(shopPlace.name);
                    shopData2View.setText(address);
                    chooseShopView.setText(R.string.window_order_prize_change_shop);
                } else {
                    chooseShopView.setText(R.string.window_order_prize_choose_shop);
                }
            }
        } else {
            // A shop freshly returned by the selection window takes precedence over the one saved
            // in the bundle under "selectedShop".
            if (restoredPlace == null) {
                restoredPlace = Place.fromJsonString(savedInstanceState.getString("selectedShop"));
            }
            selectedShop = restoredPlace;

            if (profile != null) {
                restoreState(profile, selectedShop, savedInstanceState);
            }
        }

        // When the prize allows only one delivery mode, that radio is pre-checked; when it allows
        // both, nothing is pre-checked here. For example, home true and shop false checks
        // homeRadio, which fires the group listener and reveals the address fields. The shop radio
        // is unchecked, disabled and hidden. If both flags are false, neither radio is shown and
        // submit always flags them red.
        if (!prize.hasDeliveryToHome || !prize.hasDeliveryToShop) {
            homeRadio.setChecked(prize.hasDeliveryToHome);
            shopRadio.setChecked(prize.hasDeliveryToShop);
        }
        homeRadio.setEnabled(prize.hasDeliveryToHome);
        shopRadio.setEnabled(prize.hasDeliveryToShop);

        homeRadio.setVisibility(prize.hasDeliveryToHome ? View.VISIBLE : View.GONE);
        shopRadio.setVisibility(prize.hasDeliveryToShop ? View.VISIBLE : View.GONE);

        chooseShopView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Clicking resets any red error colour on the link before the CompanyShopsWindow
                // is opened in selection mode with the current company as JSON.
                chooseShopView.setTextColor(dullCyanColor);
                CompanyShopsWindow companyShopsWindow = new CompanyShopsWindow();
                Bundle args = new Bundle();
                args.putBoolean("startForSelect", true);
                args.putString("jsonCompany", company.toJson().toString());
                companyShopsWindow.setArguments(args);
                getMainActivity().showWindow(companyShopsWindow, true);
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Every check runs without returning early, so all invalid inputs are highlighted
                // in one pass rather than one per tap.
                boolean inputErrorExists = false;

                // When no radio is checked, getCheckedRadioButtonId returns -1, so both flags are
                // false and the first check below marks both radios red.
                boolean byHome = deliveryGroup.getCheckedRadioButtonId() == R.id.orderPrizeToHomeRadio;
                boolean byShop = deliveryGroup.getCheckedRadioButtonId() == R.id.orderPrizeToShopRadio;

                String fullName = fullNameInput.getText();
                String address = addressInput.getText();
                String postcode = postcodeInput.getText();
                String email = emailInput.getText();
                String telephone = phoneInput.getText();
                String hints = hintsInput.getText();

                if (!byHome && !byShop) {
                    homeRadio.setTextColor(redColor);
                    shopRadio.setTextColor(redColor);
                    inputErrorExists = true;
                }
                if (byShop && selectedShop == null) {
                    chooseShopView.setTextColor(redColor);
                    inputErrorExists = true;
                }
                if (TextUtils.isEmpty(fullName)) {
                    fullNameInput.setError(true);
                    inputErrorExists = true;
                }

                // Address and postcode are required only for home delivery. Email and phone are
                // required in both modes, and an empty string fails both patterns. Hints are never
                // validated.
                if (byHome) {
                    if (TextUtils.isEmpty(address)) {
                        addressInput.setError(true);
                        inputErrorExists = true;
                    }
                    if (TextUtils.isEmpty(postcode)) {
                        postcodeInput.setError(true);
                        inputErrorExists = true;
                    }
                }

                if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    emailInput.setError(true);
                    inputErrorExists = true;
                }
                if (!Patterns.PHONE.matcher(telephone).matches()) {
                    phoneInput.setError(true);
                    inputErrorExists = true;
                }


                if (!inputErrorExists) {
                    // hide keyboard
                    DimensionUtils.hideKeyboard(getMainActivity(), phoneInput.getInputView());

                    PrizeExchangePinWindow window = new PrizeExchangePinWindow();

                    Bundle args = new Bundle();
                    // Reaching the else branch means byShop is true, since passing validation
                    // requires one mode. That in turn means selectedShop is non-null, because a
                    // null shop under shop delivery sets inputErrorExists.
                    if (byHome) {
                        args.putString("orderBy", "toHome");
                    } else {
                        args.putString("orderBy", "toShop");
                        args.putString("jsonShop", selectedShop.toJson().toString());
                    }


                    BundleUtils.putSerializedValue(company, args, "jsonCompany");
                    args.putString("jsonPrize", prize.toJson().toString());


                    args.putString("userFullName", fullName);
                    // Address and postcode are passed in both modes, so under shop delivery they
                    // carry whatever text the hidden fields hold.
                    args.putString("userAddress", address);
                    args.putString("userPostcode", postcode);
                    args.putString("userEmail", email);
                    args.putString("userPhone", telephone);
                    args.putString("userHints", hints);

                    window.setArguments(args);
                    getMainActivity().showWindow(window, true);
                }
            }
        });

        // multi-line text input
        hintsInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        // With no enter action, the Enter key inserts a new line in the multi-line hints field
        // instead of moving focus or submitting.
        hintsInput.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);

        // Both confirm links open the same EditLoginDataWindow with an empty argument bundle.
        confirmEmailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditLoginDataWindow window = new EditLoginDataWindow();
                window.setArguments(new Bundle());
                getMainActivity().showWindow(window, true);
            }
        });
        confirmPhoneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditLoginDataWindow window = new EditLoginDataWindow();
                window.setArguments(new Bundle());
                getMainActivity().showWindow(window, true);
            }
        });

        // The watchers are registered last, so the setText calls above do not trigger them; that
        // is why the initial confirm visibility is set explicitly earlier.
        emailInput.addTextWatcher(emailWatcher);
        phoneInput.addTextWatcher(phoneWatcher);
    }

    /**
     * The hints input is not reset here because the submit check never flags it.
     */
    public void clearInputErrors() {
        fullNameInput.setError(false);
        addressInput.setError(false);
        postcodeInput.setError(false);
        emailInput.setError(false);
        phoneInput.setError(false);
    }

    /**
     * If the keyboard is not shown yet, only the latest requested field is remembered;
     * onKeyboardShown scrolls to it later.
     */
    public void scrollToInput(View inputView) {
        // A null activity, as when the fragment is detached, also takes the deferred branch, which
        // only stores the view.
        if (getMainActivity() != null && getMainActivity().isKeyboardShown()) {
            // keyboard already shown: scroll right away
            ColorUtils.scrollToView(getMainActivity(), scrollView, inputView);
        } else {
            // otherwise scroll once the keyboard is shown
            pendingFocusView = inputView;
        }
    }



    /**
     * Left empty because all view binding happens in setupViews.
     */
    @Override
    public void bindViews(View root, Bundle savedInstanceState) {

    }



    public final boolean shouldShowEmailConfirm(UserProfile up, String emailText) {
        return !up.hasConfirmedEmail && !TextUtils.isEmpty(up.email) && up.email.equals(emailText);
    }

    public final boolean shouldShowPhoneConfirm(UserProfile up, String phoneText) {
        return !up.hasConfirmedTelephone && !TextUtils.isEmpty(up.telephone) && up.telephone.equals(phoneText);
    }



    public TextWatcher emailWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The profile is fetched again on every keystroke rather than cached, so the result
            // follows the session's current confirmation flags.
            UserProfile profile = getMainActivity() != null ? getMainActivity().session.getUserProfile() : null;

            if (profile != null && shouldShowEmailConfirm(profile, s.toString())) {
                confirmEmailView.setVisibility(View.VISIBLE);
            } else {
                confirmEmailView.setVisibility(View.GONE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) { }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
    };

    public TextWatcher phoneWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Same logic as the email watcher, but it uses the telephone fields and
            // shouldShowPhoneConfirm.
            UserProfile profile = getMainActivity() != null ? getMainActivity().session.getUserProfile() : null;

            if (profile != null && shouldShowPhoneConfirm(profile, s.toString())) {
                confirmPhoneView.setVisibility(View.VISIBLE);
            } else {
                confirmPhoneView.setVisibility(View.GONE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) { }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
    };

    /**
     * Restores from the keys written in onSaveInstanceState. Checking the saved radio id fires the
     * group listener, which resets visibility and errors. A saved id of -1 clears the selection.
     */
    public final void restoreState(UserProfile profile, Place place, Bundle savedInstanceState) {
        deliveryGroup.check(savedInstanceState.getInt("selectedRadio"));
        fullNameInput.setText(savedInstanceState.getString("userFullName"));
        addressInput.setText(savedInstanceState.getString("userAddress"));
        postcodeInput.setText(savedInstanceState.getString("userPostcode"));
        emailInput.setText(savedInstanceState.getString("userEmail"));
        phoneInput.setText(savedInstanceState.getString("userTelephone"));
        hintsInput.setText(savedInstanceState.getString("userHints"));


        if (shouldShowEmailConfirm(profile, emailInput.getText())) {
            confirmEmailView.setVisibility(View.VISIBLE);
        } else {
            confirmEmailView.setVisibility(View.GONE);
        }

        if (shouldShowPhoneConfirm(profile, phoneInput.getText())) {
            confirmPhoneView.setVisibility(View.VISIBLE);
        } else {
            confirmPhoneView.setVisibility(View.GONE);
        }


        // restore shop
        if (place != null) {

            String address = "";
            address += place.address + " " + place.city.name;

            shopData1View.setText(place.name);
            shopData2View.setText(address);
            chooseShopView.setText(R.string.window_order_prize_change_shop);
        } else {
            chooseShopView.setText(R.string.window_order_prize_choose_shop);
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        // This runs after super, which applies the framework's own view state, so the saved bundle
        // values are applied last and take precedence.
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            if (getMainActivity() != null) {
                UserProfile profile = getMainActivity().session.getUserProfile();
                if ( profile != null) {
                    restoreState(profile, selectedShop, savedInstanceState);
                }
            }
        }
    }

    @Override
    public void onKeyboardHidden(boolean applyPadding) {
        super.onKeyboardHidden(applyPadding);
        if (keyboardPaddingView != null) {
            // The padding collapses to zero height when the keyboard goes away, which removes the
            // extra scroll space.
            keyboardPaddingView.getLayoutParams().height = 0;
            keyboardPaddingView.requestLayout();
        }
    }

    @Override
    public void onKeyboardShown(boolean applyPadding) {
        super.onKeyboardShown(applyPadding);
        if (keyboardPaddingView != null) {
            // While the keyboard is up, 200 dp of padding at the bottom lets the lowest fields
            // scroll above it. Layout is requested only when the height actually changes.
            int expectedHeight = DimensionUtils.dpToPx(200);
            if (keyboardPaddingView.getLayoutParams().height != expectedHeight) {
                keyboardPaddingView.getLayoutParams().height = expectedHeight;
                keyboardPaddingView.requestLayout();
            }

            // scroll to the pending input after 100 ms
            Handler handler = new Handler();
            // The 100 ms delay lets the padding layout take effect before scrolling. The pending
            // view is then cleared, so each request scrolls once.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (pendingFocusView != null) {
                        ColorUtils.scrollToView(getMainActivity(), scrollView, pendingFocusView);
                        pendingFocusView = null;
                    }
                }
            }, 100);
        }
    }

    @Override
    public void releaseViews() {
        // The keyboard is hidden when the views are released, so it does not stay open over the
        // next window.
        if (getMainActivity() != null && phoneInput != null ) {
            DimensionUtils.hideKeyboard(getMainActivity(), phoneInput.getInputView());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // A null shop is stored as a null string. The radio id is -1 when nothing is checked, and
        // restoreState passes that to check, which clears the group.
        outState.putString("selectedShop", selectedShop == null ? null : selectedShop.toJson().toString());
        outState.putInt("selectedRadio", deliveryGroup.getCheckedRadioButtonId());
        outState.putString("userFullName", fullNameInput.getText());
        outState.putString("userAddress", addressInput.getText());
        outState.putString("userPostcode", postcodeInput.getText());
        outState.putString("userEmail", emailInput.getText());
        outState.putString("userTelephone", phoneInput.getText());
        outState.putString("userHints", hintsInput.getText());
        super.onSaveInstanceState(outState);
    }


}
