/*
 * Receives the product list request for a CompanyProfileFragment. Every callback starts with
 * onCompanyRefreshed, and the success and progress paths also refresh the products fragment.
 * Product data reaches the screen as a JSON array through onProductsPageLoaded. The screen's
 * refreshingProducts flag links onResult and onFinished, so a page already shown from cache is
 * refreshed rather than parsed twice.
 */
package app.screens;

import app.json.NearbyPlacesCallback;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;

public class ProductsLoadCallback extends OwnedResponseHandler {

    public final CompanyProfileFragment screen;

    public ProductsLoadCallback(CompanyProfileFragment screen, BaseLocationFragment owner) {
        super(owner);
        this.screen = screen;
    }

    @Override
    public boolean shouldRetry(Exception exception) {
        CompanyProfileFragment.onCompanyRefreshed(screen);
        // On failure, the products overlay is hidden when the screen has one. The overlay is cast
        // to CompanyProductsFragment for this.
        OverlayCallbacks fragment = screen.productsFragment();
        if (fragment != null) {
            ((CompanyProductsFragment) fragment).onHide();
        }

        switch (getErrorCode(exception)) {
            default:
                // The result is true only when this handler is also a NearbyPlacesCallback,
                // whatever the error code.
                return (Object) this instanceof NearbyPlacesCallback;
        }
    }

    @Override
    public void onProgress(int statusCode) {
        CompanyProfileFragment.onCompanyRefreshed(screen);
        CompanyProfileFragment.refreshFragment(screen, screen.productsFragment());
    }

    @Override
    public void onResult(ApiResult response) {
        CompanyProfileFragment.onCompanyRefreshed(screen);
        CompanyProfileFragment.refreshFragment(screen, screen.productsFragment());
        if (response != null) {
            // Records that cached products were already shown, so onResult refreshes the products
            // page instead of loading the array again.
            if (response.fromCache) {
                screen.refreshingProducts = true;
            }

            CompanyProfileFragment.onProductsPageLoaded(screen, response.getJsonArray());
        }

    }

    @Override
    public void onFinished(ApiResult response) {
        CompanyProfileFragment.onCompanyRefreshed(screen);
        CompanyProfileFragment.refreshFragment(screen, screen.productsFragment());
        // After a cached page was shown, refreshProducts(screen, false) runs instead. Otherwise
        // the final response's array becomes the products page.
        if (screen.refreshingProducts) {
            CompanyProfileFragment.refreshProducts(screen, false);
        } else {
            CompanyProfileFragment.onProductsPageLoaded(screen, response.getJsonArray());
        }
    }
}
