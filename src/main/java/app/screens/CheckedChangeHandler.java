package app.screens;

import android.view.View;

import app.model.Country;
import app.ui.CountryAdapter;

/**
 * The country list's listener as LoginFlowWindow hands it to CountryAdapter.
 */
public abstract class CheckedChangeHandler implements CountryAdapter.OnCountrySelectedListener {

    public abstract void onCountrySelected(View view, Country country);
}
