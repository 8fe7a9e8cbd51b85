/*
 * Registration step where the user picks a country from a server-loaded list and enters a postal
 * code. Countries are requested whenever the fragment becomes visible or hidden. setCountries
 * replaces the list and resetCountryLoading clears the in-flight flag. The country popup is built
 * on demand from that list. Next validates both inputs against the selected country, disables the
 * form and posts them to "Account/setAddressViaPostalCode". Step arguments drive the step
 * indicator and the label of the Next button.
 */
package app.screens;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.ListPopupWindow;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

import api.request.ApiRequests;
import app.json.MapUtils;
import app.model.ActionBarConfig;
import app.model.Country;
import app.net.ApiClient;
import app.net.ApiRequest;
import app.util.ColorUtils;
import app.util.DimensionUtils;
import app.widget.PressCircleDrawable;
import pl.elnezo.tapon.mobile.R;
import pl.elnezo.tapon.mobile.views.widgets.HintEditText;
import pl.elnezo.tapon.mobile.views.widgets.StepsTextView;

public class PostalCodeFragment extends BaseLocationFragment {

   /**
    * A countryId equal to this means no loaded country matched the shown name.
    */
   public static final int ZERO_VALUE = 0;

   public HintEditText postcodeInput;
   public TextView countryView;
   public View countryContainer;
   public Button nextButton;
   public TextView errorView;
   public View progressBar;
   public View skipView;
   public View underlineView;

   /**
    * Defaults to step 3 of 3 unless the arguments override it.
    */
   public int numberOfSteps = 3;
   public int currentStep = 3;

   /**
    * Set to true when a load starts, not when it completes; resetCountryLoading sets it back to
    * false.
    */
   public boolean countriesLoaded;
   public ArrayList<Country> countries;

   /**
    * While non-null, taps on the country field do not open another popup.
    */
   public ListPopupWindow countryPopup;

   public int accentColor;
   public int grayColor;
   public int errorColor;

   public PostalCodeFragment() {

      // Action bar with a back button and a title, using default text style and colours.
      ActionBarConfig.Builder builder = new ActionBarConfig.Builder();

      builder.showBackButton = true;
      builder.showTitle = true;
      builder.setDefaultTextStyle();
      builder.setDefaultColors();

      builder.style.titleResId = R.string.window_user_data_start_post_code_title;

      layoutFlags = builder.build();
   }

   @Override
   public int getLayoutResId() {
      return R.layout.window_user_data_start_post_code;
   }

   @Override
   public void bindViews(View v, Bundle savedInstanceState) {
      // Not attached on inflate, because addRightView adds it to the bar below.
      skipView = LayoutInflater.from(getMainActivity())
            .inflate(R.layout.action_bar_skip, getActionBar().getFirstRow(), false);

      final TextView skipTextView = (TextView) skipView.findViewById(R.id.actionBarSkipView);

      skipTextView.setText(R.string.window_user_data_start_skip);
      // Translucent pressed-state circle behind the Skip label.
      skipView.setBackground(new PressCircleDrawable(0x33cccccc, true));

      skipView.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            // Skipping goes straight to the main screen without saving an address.
            GenderSelectionWindow.openMainScreen(getMainActivity());
         }
      });
      getActionBar().addRightView(skipView);
   }

   @Override @SuppressWarnings("ConstantConditions")
   public void setupViews(View v, Bundle savedInstanceState) {

      postcodeInput = (HintEditText) v.findViewById(R.id.postcodeView);
      errorView = (TextView) v.findViewById(R.id.errorInfoView);
      progressBar = v.findViewById(R.id.smallProgressBar);

      StepsTextView stepsView = (StepsTextView) v.findViewById(R.id.stepsView);
      nextButton = (Button) v.findViewById(R.id.userDataStartNextButton);

      countryView = (TextView) v.findViewById(R.id.countryView);
      countryContainer = v.findViewById(R.id.countryContainer);
      underlineView = v.findViewById(R.id.underlineView);

      accentColor = ColorUtils.getColor(getMainActivity(), R.color.colorAccent);
      grayColor = ColorUtils.getColor(getMainActivity(), R.color.gray_300);
      errorColor = ColorUtils.getColor(getMainActivity(), R.color.red);

      countries = new ArrayList<>();

      nextButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {

            // Names are compared exactly, so the placeholder "-" or any text that is not a loaded
            // name leaves this at ZERO_VALUE.
            long countryId = ZERO_VALUE;
            String countryName = countryView.getText().toString();

            if (!TextUtils.isEmpty(countryName) && !countries.isEmpty()) {
               for (Country country : countries) {
                  if (countryName.equals(country.name)) {
                     countryId = country.countryId;
                     break;
                  }
               }
            }

            // An empty postalCode below marks the code as invalid.
            String postalCode = postcodeInput.getText();
            String country = countryView.getText().toString();

            if (!TextUtils.isEmpty(postalCode)) {

               String postalCodeValidation = null;

               if (!TextUtils.isEmpty(country) && !countries.isEmpty()) {

                  for (Country candidate : countries) {
                     if (country.equals(candidate.name)) {
                        postalCodeValidation = candidate.postalCodeValidation;
                        break;
                     }
                  }
               }

               // matches() needs a full-string match; for example "\\d{2}-\\d{3}" accepts "00-950"
               // but not "00950". With no pattern, any non-empty code passes.
               if (!TextUtils.isEmpty(postalCodeValidation)) {
                  try {
                     if (!postalCode.matches(postalCodeValidation)) {
                        postalCode = "";
                     }

                  } catch (Exception ex) {
                     // A pattern that fails to compile is treated as a failed match.
                     postalCode = "";
                  }
               }

            } else {
               postalCode = "";
            }

            // Both checks run before returning, so a missing country and a bad code are flagged
            // together.
            boolean erroneousInput = countryId == ZERO_VALUE;

            if (erroneousInput) {
               underlineView.setBackgroundColor(errorColor);
            }

            if (TextUtils.isEmpty(postalCode)) {
               postcodeInput.setError(true);
               erroneousInput = true;
            }

            if (!erroneousInput) {

               DimensionUtils.hideKeyboard(getMainActivity(), postcodeInput.getInputView());
               // Inputs stay disabled until something re-enables them; PostalCodeSaveCallback
               // receives this fragment as both owner and source.
               setInputsEnabled(false);

               errorView.setVisibility(View.INVISIBLE);
               progressBar.setVisibility(View.VISIBLE);

               ApiClient client = getMainActivity().requestQueue;

               // Sends the code with the country id as a decimal string, for example countryId 1
               // becomes "1".
               HashMap<String, String> params = MapUtils.singletonMap("postalCode", postalCode);
               params.put("countryId", String.valueOf(countryId));

               ApiRequest request = new ApiRequest("Account/setAddressViaPostalCode", params, null, null);
               PostalCodeSaveCallback callback = new PostalCodeSaveCallback(PostalCodeFragment.this, PostalCodeFragment.this);

               client.executeAsync(request, callback);
            }
         }
      });

      countryView.addTextChangedListener(new TextWatcher() {

         @Override
         public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

         }

         @Override
         public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            // The underline turns accent only for real text, with grey for empty text and the "-"
            // placeholder.
            if (charSequence.length() > 0 && !"-".equals(charSequence.toString())) {
               underlineView.setBackgroundColor(accentColor);
            } else {
               underlineView.setBackgroundColor(grayColor);
            }
         }

         @Override
         public void afterTextChanged(Editable editable) {

         }
      });

      countryContainer.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            // A null activity or an open popup makes the tap do nothing.
            if (getMainActivity() != null && countryPopup == null) {

               // The first tap with nothing loaded starts a load instead of a popup, so a second
               // tap is needed. If a load is in flight with an empty list, the popup opens empty.
               if (!countriesLoaded && countries.isEmpty()) {
                  loadCountries();
               } else {

                  countryPopup = new ListPopupWindow(getMainActivity());
                  countryPopup.setAnchorView(v);
                  // Names are added in list order, so an index in the popup matches the same index
                  // in countries.
                  ArrayList<String> countryList = new ArrayList<>();

                  for (Country country : countries) {
                     countryList.add(country.name);
                  }
                  ArrayAdapter<String> adapter = new ArrayAdapter<>(getMainActivity(),
                        android.R.layout.simple_list_item_1, countryList);

                  countryPopup.setAdapter(adapter);

                  countryPopup.setOnItemClickListener(new PostCodeSelectListener(PostalCodeFragment.this, countryList));
                  PopupDismissListener dismissListener = new PopupDismissListener(PostalCodeFragment.this);

                  countryPopup.setOnDismissListener(dismissListener);
                  countryPopup.show();

               }
            }
         }
      });

      // The placeholder is set before state is restored, so saved text overrides it.
      countryView.setText("-");

      if (savedInstanceState != null) {
         postcodeInput.setText(savedInstanceState.getString("postalCode"));
         countryView.setText(savedInstanceState.getString("country"));
      }

      final Bundle arguments = getArguments();

      if (arguments != null) {
         numberOfSteps = arguments.getInt("numberOfSteps", 3);
         currentStep = arguments.getInt("currentStep", 3);
      }

      stepsView.setNumberOfSteps(numberOfSteps);
      stepsView.setActiveStep(currentStep);

      // The final-step label is shown when currentStep >= numberOfSteps; for example, step 2 of 3
      // shows "next".
      nextButton.setText(currentStep >= numberOfSteps
            ? R.string.window_user_data_start_end
            : R.string.window_user_data_start_next);

      // The form starts with no spinner and no error, even when a load began earlier.
      hideProgress();
      setError(null);
   }

   @Override
   public void onUserVisible() {
      // Countries are requested again whenever the fragment becomes visible.
      loadCountries();
   }

   @Override
   public void onUserHidden() {
      // Hiding the fragment also triggers a load.
      loadCountries();
   }

   @Override
   public boolean supportsActionBar() {
      // True once a load has started or countries are present.
      return countriesLoaded || (countries != null && !countries.isEmpty());
   }

   @Override @SuppressWarnings("ConstantConditions")
   public void onKeyboardHidden(boolean show) {
      super.onKeyboardHidden(show);

      // Next returns when the keyboard hides; it is hidden while the keyboard is shown, because
      // the keyboard would cover it.
      if (show) {
         nextButton.setVisibility(View.VISIBLE);
      }
   }

   @Override
   public void onKeyboardShown(boolean show) {
      super.onKeyboardShown(show);

      if (show) {
         nextButton.setVisibility(View.GONE);
      }
   }

   @Override
   public void releaseViews() {
      if (postcodeInput != null) {
         DimensionUtils.hideKeyboard(getMainActivity(), postcodeInput.getInputView());
      }

      if (countryPopup != null) {
         countryPopup.dismiss();
      }
   }

   @Override
   public void onSaveInstanceState(Bundle outState) {

      // These keys are the ones setupViews reads back when the fragment is restored.
      outState.putString("postalCode", postcodeInput.getText());
      outState.putString("country", countryView.getText().toString());

      super.onSaveInstanceState(outState);
   }

   public final void loadCountries() {
      errorView.setVisibility(View.INVISIBLE);
      progressBar.setVisibility(View.VISIBLE);

      // The flag is set before the request is issued, so a tap that arrives during the load opens
      // the popup instead of loading again.
      countriesLoaded = true;

      ApiClient client = getMainActivity().requestQueue;
      client.executeAsync(ApiRequests.getCountries(5), new CountriesLoadCallback(this, this));
   }

   public final void animateAlpha(View view, int duration, float alpha) {
      // Animates from the current alpha, so a new call made mid-animation does not jump.
      ObjectAnimator anim = ObjectAnimator.ofFloat(view, View.ALPHA, view.getAlpha(), alpha);
      anim.setDuration(duration);
      anim.start();
   }

   /**
    * Every control changes enabled state, but only the country field and postal input fade, to 0.4
    * over 300 ms when disabled.
    */
   public final void setInputsEnabled(boolean enabled) {
      countryContainer.setEnabled(enabled);
      postcodeInput.setEnabled(enabled);
      nextButton.setEnabled(enabled);
      skipView.setEnabled(enabled);

      final float alpha = enabled ? 1f : 0.4f;

      animateAlpha(countryContainer, 300, alpha);
      animateAlpha(postcodeInput, 300, alpha);
   }

   public final void hideProgress() {
      progressBar.setVisibility(View.INVISIBLE);
   }

   public final void setError(String errorMessage) {
      // Null hides the view; the text is still set, so the view is cleared.
      errorView.setVisibility(errorMessage == null ? View.INVISIBLE : View.VISIBLE);
      errorView.setText(errorMessage);
   }

   /**
    * Builds the new list first and then swaps the contents into the same ArrayList, so holders of
    * that list see the update. Entries that fail to parse are skipped, and a null array empties
    * the list.
    */
   public static void setCountries(PostalCodeFragment window, JSONArray jsonArray) {
      ArrayList<Country> list = new ArrayList<>();

      if (jsonArray != null) {
         Country country;

         for (int n = 0; n < jsonArray.length(); n++) {
            try {
               country = new Country(jsonArray.getJSONObject(n));
               list.add(country);
            } catch (Exception ignored) {
            }
         }
      }
      window.countries.clear();
      window.countries.addAll(list);
   }

   /**
    * Clearing the flag lets the next tap or visibility change start a fresh load.
    */
   public static void resetCountryLoading(PostalCodeFragment window) {
      window.hideProgress();
      window.countriesLoaded = false;
   }

}
