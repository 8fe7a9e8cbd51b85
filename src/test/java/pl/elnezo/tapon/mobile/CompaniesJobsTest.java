/*
 * Robolectric tests for the loyalty wallet: cards, company lists and profiles, shops, receipt
 * points, the mobile card and scanned codes. Each test starts logged in, moves through Launcher
 * steps or deep links, and checks window names, exact screen lines through shows, and server rows
 * through StoreTables. Some tests cast MainActivity's currentWindow to a concrete window to reach
 * listeners and fields directly, triggering paths the scripted steps do not reach. Other tests
 * stop the server mid-flow to check how a failed request is handled.
 */
package pl.elnezo.tapon.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;


import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import server.StoreTables;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CompaniesJobsTest {
    /**
     * A new launcher per test, set in start and shut down in stop.
     */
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
    public void theWalletListsTheUsersProgrammesAndCardsAndFollowsACompanyFromTheList() throws Exception {
        app.step("tap:myCardsMainButton");

        assertEquals("LoyaltyCardsWindow", app.window());
        // The points of the first card are shown, but no Options button, neither at the top nor
        // after scrolling to the later card.
        assertTrue(app.screen(), shows("180 pts"));
        assertFalse(app.screen(), shows("Options"));
        app.step("scroll:City Library");
        assertFalse(app.screen(), shows("Options"));
        // Scrolls back to the first card so the Add button is reached from the top of the list.
        app.step("scroll:180 pts");

        app.step("tap:Add");
        app.step("tap:Choose a program from the list");
        assertEquals("CompaniesWindow", app.window());
        // Taps the like icon inside that company's row, which follows the company with id 3.
        tapInRow("Volt Electronics", "likeIconView");
        // Gives the follow request time to reach the server before its table is read.
        app.step("wait:2");

        // The server holds _favourites as Long ids, so the check is against 3L. On failure the
        // message prints the whole list.
        assertTrue(StoreTables.seedUser().get("_favourites").toString(), ((List<?>) StoreTables.seedUser().get("_favourites")).contains(3L));
        app.step("back");
        assertEquals("LoyaltyCardsWindow", app.window());
        // the followed company joins the wallet; with no purchases yet its card offers the options button
        app.step("scroll:Options");
        assertTrue(app.screen(), shows("Options"));
    }

    @Test
    public void aCardIsAddedByHandViewedEditedAndRemoved() throws Exception {
        app.step("tap:myCardsMainButton");
        app.step("tap:Add");
        app.step("tap:Enter the card manually");
        app.step("type:cardValueView=5901234123457");
        app.step("type:cardCompanyView=Book Club");
        // The add button raises a confirmation, which the next tap accepts.
        app.step("tap:addCardConfirmButton");
        app.step("tap:Confirm");
        assertEquals("LoyaltyCardsWindow", app.window());
        app.step("scroll:Book Club");
        // The stored _code must equal the typed digits exactly.
        assertEquals("5901234123457", card("Book Club").get("_code"));

        app.step("tap:Book Club");
        assertEquals("LoyaltyCardDetailsFragment", app.window());
        assertTrue(app.screen(), app.screen().contains("5901234123457"));

        app.step("menu:Edit");
        app.step("type:cardCompanyView=Book Club Gold");
        app.step("tap:editCardConfirmButton");
        app.step("tap:Confirm");
        assertTrue(app.screen(), app.screen().contains("Book Club Gold"));
        // Renaming the issuer keeps the card's code.
        assertEquals("5901234123457", card("Book Club Gold").get("_code"));

        app.step("menu:Delete");
        app.step("tap:Delete");
        assertEquals("LoyaltyCardsWindow", app.window());
        assertFalse(app.screen(), app.screen().contains("Book Club"));
        // card returns null once no cards row has that issuer.
        assertNull(card("Book Club Gold"));
    }

    /** Whether a shown text is exactly that one. */
    private boolean shows(String text) {
        // In the screen dump each text sits on its own line, indented by two spaces, so wrapping
        // it in "\n  " and "\n" matches whole lines only. For example, shows("0 pts") does not
        // match a line "180 pts".
        return app.screen().contains("\n  " + text + "\n");
    }

    /** A finger's tap on the named view inside the list row that shows the text (each row has one by that name). */
    private void tapInRow(String rowText, String name) throws Exception {
        // The found view's parent is taken as the row, and the icon is looked up by its resource
        // id inside that row only.
        app.tap(((View) app.find(rowText).getParent()).findViewById(id(name)));
    }

    private int id(String name) {
        // Resolves a view name to its resource id in the app's own package through getIdentifier.
        return app.activity.getResources().getIdentifier(name, "id", app.activity.getPackageName());
    }

    /** The stand-in's record of the card with that issuer, or null. */
    private static Map<String, Object> card(String issuer) throws Exception {
        // Matches the cards row on its _issuer field.
        return StoreTables.row("cards", "_issuer", issuer);
    }

    @Test
    public void theCompanyProfileShowsTheUsersStandingAndItsHistory() throws Exception {
        app.step("tap:myCardsMainButton");
        // Opens the profile of the company behind the tapped card box.
        app.step("tap:itemBoxView");

        assertEquals("CompanyProfileFragment", app.window());
        assertTrue(app.screen(), shows("Green Grocer") && shows("2 shops") && shows("180 pts"));

        // Tapping the points line opens that company's history.
        app.step("tap:180 pts");
        assertEquals("CompanyHistoryWindow", app.window());
        assertTrue(app.screen(), shows("Purchase at Green Grocer Mokotów") && shows("Joined Green Grocer"));
    }

    @Test
    public void aHistoryPullLostWithTheConnectionStopsTheSpinner() throws Exception {
        app.step("tap:myCardsMainButton");
        app.step("tap:itemBoxView");
        app.step("tap:180 pts");
        // The server stops after the history has loaded, so only the refresh that follows fails.
        server.StandInServer.stop();
        // a pull as the spinner ends it (Robolectric runs no spinner animation's end, which calls onRefresh)
        app.screens.CompanyHistoryWindow history = (app.screens.CompanyHistoryWindow) ((MainActivity) app.activity).currentWindow;
        history.refreshLayout.setRefreshing(true);
        history.refreshListener.onRefresh();
        // Lets the failed request's callback run before the spinner state is read.
        app.settle();

        assertEquals("CompanyHistoryWindow", app.window());
        assertFalse(history.refreshLayout.isRefreshing());
    }

    @Test
    public void joiningAProgrammeWithPeselUnlocksThePointsAndTheVipRebate() throws Exception {
        // The deep link opens the profile of company 3 directly.
        app.step("link:tapon://show?window=COMPANY_PROFILE_WINDOW&objectId=3");
        // No rebate is offered before joining.
        assertFalse(app.screen(), shows("-10%"));
        app.step("tap:Join the program");
        assertEquals("EnterPeselWindow", app.window());
        app.step("type:peselView=44051401359");
        // Ticks the regulations box before the join button is tapped.
        app.step("tap:regulationsConfirmedCheckBox");
        app.step("tap:enterUserPeselJoinButton");

        assertTrue(app.screen(), shows("You have joined the program"));
        // The typed number is stored on the seed user, and company 3 is added to its
        // _peselCompanies.
        assertEquals("44051401359", StoreTables.seedUser().get("_pesel"));
        assertTrue(((List<?>) StoreTables.seedUser().get("_peselCompanies")).contains(3L));

        app.step("tap:Confirm");
        assertEquals("CompanyProfileFragment", app.window());
        // After joining, the profile shows zero points and the rebate, which opens its own window.
        assertTrue(app.screen(), shows("0 pts") && shows("-10%"));
        app.step("tap:-10%");
        assertEquals("VipRebateWindow", app.window());
        assertTrue(app.screen(), shows("Your VIP rebate"));
    }

    @Test
    public void aProgrammeWithAJoinFormIsJoinedThroughTheForm() throws Exception {
        app.step("tap:myCardsMainButton");
        app.step("tap:Scan a receipt");
        assertEquals("DataHarvesterWindow", app.window());
        // The join form opens prefilled with the user's name.
        assertTrue(app.screen(), shows("Join Green Grocer") && app.screen().contains("Jan Kowalski"));

        app.step("tap:Next");

        assertTrue(app.screen(), shows("Welcome to the Green Grocer programme!"));
        // Reads the first forms row: it belongs to company 1, and its answer under key "1" is the
        // prefilled name.
        Map<String, Object> form = StoreTables.rows("forms").get(0);
        assertEquals(1L, form.get("_company"));
        assertEquals("Jan Kowalski", ((Map<?, ?>) form.get("answers")).get("1"));
    }

    @Test
    public void theCompanyShopsAreListedAndShownOnTheMap() throws Exception {
        // Opens company 1's shops. A shop of another company must not be listed.
        app.step("link:tapon://show?window=COMPANY_SHOPS_WINDOW&objectId=1");

        assertEquals("CompanyShopsWindow", app.window());
        assertTrue(app.screen(), shows("Green Grocer Mokotów") && shows("Green Grocer Wola"));
        assertFalse(app.screen(), shows("Urban Wear Centrum"));

        // the map icon in the action bar; the map itself is Google's host
        app.step("tap:ic_place_black_24dp");
        assertEquals("ShopMapFragment", app.window());
        assertTrue(app.screen(), shows("Green Grocer"));
    }

    @Test
    public void nearbyShopsAreListedAndSearchedByName() throws Exception {
        // The CHECKIN_WINDOW link lands on the nearby shops list.
        app.step("link:tapon://show?window=CHECKIN_WINDOW");

        assertEquals("NearbyFragment", app.window());
        assertTrue(app.screen(), shows("Green Grocer Mokotów") && shows("Urban Wear Centrum") && shows("Volt Electronics Praga"));

        // a shop's row opens its company
        app.step("tap:Green Grocer Mokotów");
        assertEquals("CompanyProfileFragment", app.window());
        app.step("back");
        app.step("tap:ic_search_black_24dp");
        assertEquals("PlacesSearchWindow", app.window());
        // search_src_text is the SearchView's text field. The wait lets the search return before
        // the list is checked.
        app.step("type:search_src_text=Volt");
        app.step("wait:4");
        assertTrue(app.screen(), shows("Volt Electronics Praga"));
        assertFalse(app.screen(), shows("Green Grocer Mokotów"));
    }

    @Test
    public void pointsAreCollectedFromAReceiptStoredInAFolder() throws Exception {
        // Finds the seed folder named Groceries. get throws if that folder is absent.
        Object folder = StoreTables.rows("folders").stream().filter(f -> "Groceries".equals(f.get("name"))).findFirst().get().get("id");
        app.step("link:tapon://show?window=FOLDER_DETAILS_WINDOW&objectId=" + folder);
        app.step("tap:collectPointsButton");

        assertEquals("ReceiptPointsFragment", app.window());
        // Shows the company and the points to collect, written as the screen renders them.
        assertTrue(app.screen(), shows("Green Grocer") && shows("+ 42points"));
        app.step("tap:collectPointsConfirmButton");
        app.step("wait:2");

        Map<String, Object> receipt = StoreTables.rows("receipts").get(0);
        // The receipt's _accepted lists company 1 once the points are collected.
        assertEquals(List.of(1L), receipt.get("_accepted"));
        // Requires an ops row with that comment and points equal to Long 42.
        assertTrue(StoreTables.rows("ops").stream().anyMatch(o -> "Receipt at Green Grocer".equals(o.get("comment")) && Long.valueOf(42).equals(o.get("points"))));
    }

    @Test
    public void theMobileCardShowsTheCustomersNumber() throws Exception {
        app.step("tap:myCardsMainButton");
        app.step("tap:Mobile card");

        // Pads the user's id to seven digits and appends M; for example, id 12 gives "0000012M".
        assertTrue(app.screen(), app.shows(String.format("%07dM", StoreTables.seedUser().l("id"))));
    }

    @Test
    public void aReceiptForAProgrammeThatNeedsAPeselAsksForItInPlainWords() throws Exception {
        // a Volt Electronics receipt the user stored in the Home folder earlier
        server.Json.Obj home = StoreTables.row("folders", "name", "Home");
        // Holds the store's monitor while both rows are added, so code that synchronizes on the
        // same store sees both of them or neither.
        synchronized (StoreTables.store()) {
            // The new file row's id links the receipt item added next.
            long file = StoreTables.add("files", server.Json.obj("fileName", "volt.txt", "_type", "text/plain",
                    "_bytes", "Volt Electronics Praga\nTOTAL 99.00".getBytes(), "size", 33, "uploadedDate", "2026-01-01 10:00:00",
                    "_owner", StoreTables.seedUser().s("id"))).l("id");
            // A RECEIPT item of the seed user in the Home folder, pointing at that file.
            StoreTables.add("items", server.Json.obj("_user", StoreTables.seedUser().l("id"), "_folder", home.l("id"), "_file", file,
                    "fileName", "Receipt Volt", "createdDate", "2026-01-01 10:00:00", "uploadedDate", "2026-01-01 10:00:00",
                    "value", 99.0, "type", "RECEIPT", "isWarranty", false, "isArchived", false));
        }
        app.step("link:tapon://show?window=FOLDER_DETAILS_WINDOW&objectId=" + home.l("id"));
        app.step("tap:collectPointsButton");
        assertEquals(app.screen(), "ReceiptPointsFragment", app.window());
        // the company's row selects it for the points
        app.step("tap:Volt Electronics");
        app.step("tap:collectPointsConfirmButton");

        String screen = app.screen();
        assertTrue(screen, screen.contains("The program of Volt Electronics requires your PESEL number."));
        // The message must come through as plain text, without literal bold tags.
        assertFalse(screen, screen.contains("<b>"));
    }

    @Test
    public void aScannedCodeIsLookedUpForTheCompanyItWasScannedFor() throws Exception {
        // The camera and storage permissions are granted before the scanner opens.
        cameraAllowed();
        app.step("tap:myCardsMainButton");
        app.screens.LoyaltyCardsWindow wallet = (app.screens.LoyaltyCardsWindow) ((MainActivity) app.activity).currentWindow;
        app.model.Company urbanWear = null;
        // Looks for the wallet card whose company has that name. urbanWear stays null if no card
        // matches.
        for (app.model.LoyaltyCard card : wallet.cards) {
            if (card.company != null && "Urban Wear".equals(card.company.name)) {
                urbanWear = card.company;
            }
        }

        // nothing on the app's screens calls addPointsByCode (its interface is empty): its own code opens the scanner
        ((app.screens.LoyaltyCardsWindow.LoyaltyControllerListener) wallet.companyListener).addPointsByCode(urbanWear, app.find("5%"));
        app.settle();
        assertEquals("QrScannerFragment2", app.window());
        // Answers the scanner with a generated QR picture of the given code string.
        app.pictureAnswers(Launcher.qrPicture("URBAN5", 240));

        // The scanned code is looked up for the company it was scanned for, and the result opens
        // as that company's promotional codes.
        assertEquals(app.screen(), "PromotionalCodesFragment2", app.window());
        assertTrue(app.screen(), app.shows("5% off one purchase"));
        app.step("back");
        assertEquals("LoyaltyCardsWindow", app.window());
    }

    /** The user has allowed the app the camera and the pictures' storage (Android's permission dialog is the host's). */
    private void cameraAllowed() {
        // Grants all three permissions through Robolectric's shadow of the application.
        org.robolectric.Shadows.shadowOf(app.activity.getApplication()).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }
}
