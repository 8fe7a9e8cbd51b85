package pl.elnezo.tapon.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
        // back on the codes, looked up again: the used code is under Expired, the Active tab is empty
        app.step("back");
        app.step("tap:Active");
        assertTrue(app.screen(), app.shows("No codes here") && !app.shows("expired"));
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void aPhotoOfAShopReceiptIsUploadedAndItsResultShown() throws Exception {
        app.step("link:tapon://show?window=SCAN_COMPANY_RECEIPT_WINDOW");
        assertEquals("AddReceiptWindow", app.window());
        app.step("tap:Allow");
        app.step("allow");

        // the camera's answer: a photo of a receipt whose shop and total are printed in a QR code
        app.pictureAnswers(Launcher.qrPicture("Green Grocer Mokotów\nTOTAL 42.50", 1000));
        app.step("wait:3");
        assertTrue(app.screen(), app.shows("Green Grocer") && app.shows("+ 42"));

        app.step("scroll:addReceiptMultiConfirmButton");
        app.step("tap:addReceiptMultiConfirmButton");
        // the stand-in read the shop and the total from the code on the photo and booked the points
        Obj receipt = StoreTables.rows("receipts").get(0);
        assertEquals(42.5, receipt.d("_value"), 0.001);
        assertEquals(List.of(1L), receipt.get("_accepted"));
        Obj jan = StoreTables.seedUser();
        assertTrue(StoreTables.rows("ops").stream().anyMatch(o -> o.l("_user") == jan.l("id") && o.l("_company") == 1
                && "PURCHASE".equals(o.s("type")) && o.l("points") == 42));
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
