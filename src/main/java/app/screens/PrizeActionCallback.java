/*
 * Prize list callback for PrizesAdapter that only keeps its CompanyProfileFragment and overrides
 * no methods.
 */
package app.screens;

import app.ui.PrizesAdapter;

public class PrizeActionCallback implements PrizesAdapter.Callback {
    public final CompanyProfileFragment fragment;

    public PrizeActionCallback(CompanyProfileFragment fragment) {
        this.fragment = fragment;
    }
}
