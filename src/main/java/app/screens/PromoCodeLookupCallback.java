/*
 * Takes the reply of a promotional code lookup and rebuilds both tabs of PromotionalCodesFragment2
 * from it. The parsed codes are split by isAvailable into activeCodes and expiredCodes after both
 * lists are cleared, and paging is marked exhausted on both counters. Each tab fragment that
 * exists is then notified, marked loaded, and either shown its empty state or has it hidden.
 * Finally the first non-empty tab is opened, and with selectSingle set a single available code
 * opens straight into its detail view.
 */
package app.screens;

import java.util.ArrayList;

import app.data.EnumTables;
import app.json.NearbyPlacesCallback;
import app.model.PromotionalCode;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;

import pl.elnezo.tapon.mobile.R;

public class PromoCodeLookupCallback extends OwnedResponseHandler {

    public final boolean selectSingle;
    public final PromotionalCodesFragment2 owner;

    public PromoCodeLookupCallback(PromotionalCodesFragment2 owner, BaseLocationFragment handlerHost, boolean selectSingle) {
        super(handlerHost);
        this.owner = owner;
        this.selectSingle = selectSingle;
    }

    @Override
    public void onFinished(ApiResult result) {
        // Every callback first calls onCodeRequestFinished on the owner.
        PromotionalCodesFragment2.onCodeRequestFinished(owner);
        ArrayList<PromotionalCode> codes = owner.parseCodes(result.getJsonArray());
        owner.codesWithoutOwner = true;
        // Clearing before adding makes the lookup replace the lists rather than append to them.
        owner.clearActiveCodes();
        owner.clearExpiredCodes();
        PromoCodeListFragment listFragment = owner.getActiveFragment();
        // Tab fragments may not exist yet, so each access is null-checked, and the flags are set
        // only on the fragments that do exist.
        if (listFragment != null)
            listFragment.useSimpleEmptyInfo = true;
        listFragment = owner.getExpiredFragment();
        if (listFragment != null)
            listFragment.useSimpleEmptyInfo = true;
        // Two passes keep the server order inside each list, and every code lands in exactly one
        // of the two lists.
        ArrayList<PromotionalCode> availableCodes = new ArrayList<>();
        for (int i = 0; i < codes.size(); i++) {
            if (codes.get(i).isAvailable)
                availableCodes.add(codes.get(i));
        }
        owner.activeCodes.addAll(availableCodes);
        ArrayList<PromotionalCode> unavailableCodes = new ArrayList<>();
        for (int i = 0; i < codes.size(); i++) {
            if (!codes.get(i).isAvailable)
                unavailableCodes.add(codes.get(i));
        }
        owner.expiredCodes.addAll(unavailableCodes);
        // Brak dalszego stronicowania
        owner.activePageCounter.exhausted = true;
        owner.expiredPageCounter.exhausted = true;
        PromoCodeListFragment fragment = owner.getActiveFragment();
        if (fragment != null)
            fragment.notifyAdapterChanged();
        fragment = owner.getActiveFragment();
        if (fragment != null)
            fragment.markDataLoaded();
        // An empty list calls onShow on its fragment; a non-empty list hides the fragment's empty
        // info.
        if (owner.activeCodes.isEmpty()) {
            fragment = owner.getActiveFragment();
            if (fragment != null)
                fragment.onShow();
        }
        else {
            fragment = owner.getActiveFragment();
            if (fragment != null)
                fragment.hideEmptyInfo();
        }
        fragment = owner.getExpiredFragment();
        if (fragment != null)
            fragment.notifyAdapterChanged();
        fragment = owner.getExpiredFragment();
        if (fragment != null)
            fragment.markDataLoaded();
        if (owner.expiredCodes.isEmpty()) {
            fragment = owner.getExpiredFragment();
            if (fragment != null)
                fragment.onShow();
        }
        else {
            fragment = owner.getExpiredFragment();
            if (fragment != null)
                fragment.hideEmptyInfo();
        }

        // Example: 0 active and 2 expired codes open tab 1. No codes at all leave openTab at -1
        // and the current tab unchanged.
        int openTab = -1;
        if (!owner.activeCodes.isEmpty())
            openTab = 0;
        else if (!owner.expiredCodes.isEmpty())
            openTab = 1;

        if (openTab != -1)
            owner.viewPager.setCurrentItem(openTab, true);
        owner.confirmButton.setImageResource(R.drawable.ic_clear_white_36dp);
        if (!codes.isEmpty()) {
            // A single code opens directly only when selectSingle is set and the code is
            // available; otherwise it just stays in its list.
            if (codes.size() == 1 && selectSingle) {
                PromotionalCode code = codes.get(0);
                if (code.isAvailable)
                    owner.openCodeDetail(code);
            }
        }
        else {
            // An empty lookup result calls updateUnderline(true) instead of opening anything.
            owner.updateUnderline(true);
        }
    }

    @Override
    public void onProgress(int status) {
        PromotionalCodesFragment2.onCodeRequestFinished(owner);
    }

    @Override
    public boolean shouldRetry(Exception error) {
        PromotionalCodesFragment2.onCodeRequestFinished(owner);

        // The listed codes show the error message and count as handled; all other codes get the
        // shared default answer.
        switch (EnumTables.toZeroBased(getErrorCode(error))) {

            case 22:
            case 270:
            case 278:
            case 279:
            case 280:
            case 287:
                owner.showError(error.getMessage());
                return true;

            default:
                return (Object) this instanceof NearbyPlacesCallback;
        }
    }

}
