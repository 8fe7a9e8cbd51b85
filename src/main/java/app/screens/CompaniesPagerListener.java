/*
 * Click listener for newsletter rows that holds the screen fragment it serves.
 */
package app.screens;

import app.ui.CompanyNewsletterAdapter;

public class CompaniesPagerListener implements CompanyNewsletterAdapter.ItemClickListener {
    public final CompaniesNewslettersFragment fragment;

    public CompaniesPagerListener(CompaniesNewslettersFragment fragment) {
        this.fragment = fragment;
    }

}
