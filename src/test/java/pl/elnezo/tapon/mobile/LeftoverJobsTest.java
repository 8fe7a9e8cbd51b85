package pl.elnezo.tapon.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.screens.CompaniesNewslettersFragment;

import server.Json.Obj;
import server.Store;
import server.StoreTables;

/** Leftover jobs: promotional codes (37), points from a photo of a shop receipt (27), the newsletters listing (40). */
@RunWith(RobolectricTestRunner.class)
public class LeftoverJobsTest {
    private Launcher app;

    @Before
    public void start() throws Exception {
        app = Launcher.startLoggedIn();
    }

    @After
    public void stop() {
        app.stop();
    }

    @Test
    public void aPromotionalCodeIsLookedUpSavedAndUsed() throws Exception {
        app.step("link:tapon://show?window=PROMOTIONAL_CODES_WINDOW");
        app.step("type:promotionalCodesInputView=WELCOME10");
        app.step("tap:promotionalCodesConfirmButton");
        assertEquals(app.screen(), "PromoCodeDetailsFragment", app.window());

        app.step("tap:Save the code");
        assertEquals(StoreTables.seedUser().get("id"), StoreTables.row("codes", "value", "WELCOME10").get("_owner"));
        app.step("tap:Confirm");
        assertEquals("PromotionalCodesFragment2", app.window());

        app.step("tap:Use");
        assertEquals("PromoCodeDetailsFragment", app.window());
        app.step("tap:Mark as used");
        assertNotNull(app.screen(), StoreTables.row("codes", "value", "WELCOME10").get("_usedAt"));
    }

    @Test
    public void aPhotoOfAShopReceiptIsUploadedAndItsResultShown() throws Exception {
        app.step("link:tapon://show?window=SCAN_COMPANY_RECEIPT_WINDOW");
        assertEquals("AddReceiptWindow", app.window());

        // the gallery's answer: a picked receipt picture, handed back while the app was in the background
        File picture = new File(app.activity.getCacheDir(), "receipt.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(receiptPng("Green Grocer\nTOTAL 42.50"));
        }
        Fragment window = current();
        app.controller.pause().stop();
        window.onActivityResult(100, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        app.controller.restart().resume();
        app.step("wait:3");

        // the app sends its own re-encoded JPEG of the picture, so the stand-in reads no shop and no total from it
        List<Obj> receipts = StoreTables.rows("receipts");
        assertEquals(1, receipts.size());
        assertEquals(StoreTables.seedUser().get("id"), receipts.get(0).get("_user"));
        assertTrue(app.screen(), app.screen().contains("No transactions were found on this receipt"));
    }

    @Test
    public void theNewslettersListingShowsTheCompaniesWithIssues() throws Exception {
        app.step("link:tapon://show?window=NEWSLETTERS_LISTING_WINDOW");
        assertEquals("CompaniesNewslettersFragment", app.window());

        // the 'All' tab: a tile per company with issues (the name is hidden once the logo is in), no empty-list info
        List<String> tiles = new ArrayList<>();
        RecyclerView list = ((CompaniesNewslettersFragment) current()).getAllFragment().recyclerView;
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.nameView);
            if (name != null) {
                tiles.add(name.getText().toString());
            }
        }
        assertEquals(Arrays.asList("Green Grocer", "Urban Wear"), tiles);
        assertFalse(app.screen(), app.screen().contains("No newsletters yet"));
    }

    private Fragment current() {
        return (Fragment) ((MainActivity) app.activity).currentWindow;
    }

    private static byte[] receiptPng(String text) throws Exception {
        Method png = Store.class.getDeclaredMethod("png", java.awt.image.BufferedImage.class, String.class);
        png.setAccessible(true);
        return (byte[]) png.invoke(null, new java.awt.image.BufferedImage(400, 800, java.awt.image.BufferedImage.TYPE_INT_RGB), text);
    }
}
