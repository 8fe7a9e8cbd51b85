/*
 * Checks promotions, coupons, the user's QR code, messages, newsletters, sharing and the home list
 * through the app's screens with a logged-in Launcher, asserting on screen text and StoreTables
 * rows. NATIVE graphics mode on the class makes Robolectric draw real bitmaps, which
 * theUsersQrCodeIsShown needs to decode the QR picture. Some tests reach into the current window's
 * fields to bind data or read views directly.
 */
package pl.elnezo.tapon.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;


import app.screens.QrScannerFragment2;
import server.StoreTables;

/** Promotions, codes, coupons, QR codes, newsletters and messages: jobs 35-41, each through the app's screens against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PromotionsJobsTest {
    /**
     * The app under test, replaced for every test by start.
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
    public void thePromotionsListShowsTheActiveOnesAndOpensTheirDetails() throws Exception {
        app.step("link:tapon://show?window=PROMOTIONS_WINDOW");
        assertEquals("PromotionsWindow", app.window());
        // "Ends " with its space marks a running promotion, and no "Ended" shows that finished
        // ones are left out.
        assertTrue(app.screen(), app.shows("Fresh apples 20% off") && app.shows("Cable for free") && app.shows("Ends ") && !app.shows("Ended"));

        // A row's tap text is its title and description joined by " - ".
        app.step("tap:Fresh apples 20% off - All apples 20% cheaper this week.");
        assertEquals("PromotionDetailsFragment", app.window());
        assertTrue(app.screen(), app.shows("Green Grocer") && app.shows("All apples 20% cheaper this week.") && app.shows("Available in 2 shops"));
    }

    @Test
    public void aCouponWithACodeShowsItsCode() throws Exception {
        app.step("link:tapon://show?window=COUPONS_WINDOW");
        assertTrue(app.screen(), app.shows("Coffee 50% off") && app.shows("Free delivery") && app.shows("Headphones 30% off"));

        app.step("tap:Coffee 50% off");
        assertEquals("QrCodeFragment", app.window());
        assertTrue(app.screen(), app.shows("COFFEE50"));
    }

    @Test
    public void theUsersQrCodeIsShown() throws Exception {
        app.step("link:tapon://show?window=USER_QRCODE_WINDOW");
        assertEquals("QrCodeFragment", app.window());
        // the user's number: their id, padded to seven digits, and "M"
        assertTrue(app.screen(), app.shows(String.format("%07dM", StoreTables.seedUser().l("id"))));

        // the picture shown is a QR code a scanner reads as the user's own code
        ImageView picture = (ImageView) app.find("qrCodeImageView");
        Bitmap bitmap = ((BitmapDrawable) picture.getDrawable()).getBitmap();
        // Decoding the drawn bitmap with the scanner's own reader must give back the stored
        // referralCode.
        assertEquals(StoreTables.seedUser().s("referralCode"), QrScannerFragment2.readCode(bitmap));
        // Width equal to height means the picture is shown square.
        assertEquals(picture.getWidth(), picture.getHeight());
    }

    @Test
    public void theMessagesListShowsTheUsersMessagesNewestFirst() throws Exception {
        app.step("link:tapon://show?window=MESSAGES_WINDOW");
        assertEquals("MessagesFragment", app.window());
        String screen = app.screen();
        // The first index must exist and come before the other; if the later subject is missing,
        // indexOf gives -1 and the check fails.
        assertTrue(screen, screen.indexOf("A short survey") >= 0 && screen.indexOf("A short survey") < screen.indexOf("Welcome to Green Grocer"));
    }

    @Test
    public void aMessagesDateShowsTheTimeOnlyForAMessageSentToday() throws Exception {
        // twelve hours ago: yesterday before noon, today after it
        java.time.LocalDateTime sent = java.time.LocalDateTime.now().withNano(0).minusHours(12);
        long id;
        // Adds the message while holding the store's lock, as markDelivered in PrizesJobsTest
        // does.
        synchronized (StoreTables.store()) {
            id = StoreTables.add("messages", server.Json.obj("_user", StoreTables.seedUser().l("id"), "_company", 1L,
                    "subject", "Opening hours", "createdDate", sent.format(java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")), "isRead", false, "body", "<p>Open till 22.</p>")).l("id");
        }
        java.util.Calendar at = java.util.Calendar.getInstance();
        // Turns the local send time into epoch milliseconds in the system zone, so Calendar holds
        // the same instant.
        at.setTimeInMillis(sent.atZone(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli());
        // The expected label is worked out the same way the check needs it: "H:mm" for a message
        // sent today, the weekday name otherwise; at 09:30 the message dates from 21:30 the day
        // before, so the label is a weekday.
        String label = android.text.format.DateFormat.format(sent.toLocalDate().equals(java.time.LocalDate.now()) ? "H:mm" : "EEEE", at).toString();

        app.step("link:tapon://show?window=MESSAGES_WINDOW");
        // The row is the parent of the view whose text is the subject.
        android.view.View row = (android.view.View) app.find("Opening hours").getParent();
        assertEquals(label, ((android.widget.TextView) row.findViewById(R.id.messagesDateView)).getText().toString());
        app.step("link:tapon://show?window=MESSAGE_DETAILS_WINDOW&objectId=" + id);
        assertEquals("MessageWindow", app.window());
        assertTrue(app.screen(), app.shows("Opening hours") && app.shows(label));
    }

    @Test
    public void aCompanysNewslettersAreListed() throws Exception {
        app.step("link:tapon://show?window=COMPANY_NEWSLETTERS_LISTING_WINDOW&objectId=1");
        assertEquals("CompanyNewslettersFragment", app.window());
        assertTrue(app.screen(), app.shows("Weekly deals Green Grocer") && app.shows("Offers valid for two weeks."));
    }

    @Test
    public void aTappedMessageOpensAndIsMarkedRead() throws Exception {
        app.step("link:tapon://show?window=MESSAGES_WINDOW");
        assertTrue(app.screen(), !app.shows("Thank you for joining.") && !app.shows("Send"));

        app.step("tap:Welcome to Green Grocer");
        assertTrue(app.screen(), app.shows("Thank you for joining.") && !app.shows("Send"));
        // Opening the message must also set isRead on its row.
        assertTrue(server.StoreTables.rows("messages").stream().anyMatch(m -> "Welcome to Green Grocer".equals(m.s("subject")) && m.b("isRead")));
    }

    @Test
    public void sharingAPromotionWhileUnconnectedLogsInWithFacebookAndShares() throws Exception {
        app.step("link:tapon://show?window=PROMOTIONS_WINDOW");
        app.step("tap:Fresh apples 20% off - All apples 20% cheaper this week.");

        // the stand-in refuses to share for an account not connected with Facebook; the app starts the Facebook log-in,
        // connects the account with Facebook's answer and shares again
        app.step("tap:promotionShareView");
        // Supplies the token and user id as Facebook's answer to the log-in the app starts.
        app.facebookAnswers("fb-token-jan", "fb-user-jan");

        assertTrue(app.screen(), app.shows("The promotion has been shared"));
        server.Json.Obj jan = server.StoreTables.seedUser();
        assertEquals("fb-user-jan", jan.get("_facebook"));
        assertTrue(jan.<Long>a("_shared").contains(server.StoreTables.row("promotions", "name", "Fresh apples 20% off").l("id")));
    }

    @Test
    public void theHomeScreensOffersShowTheirPropertiesUnderReadableLabels() throws Exception {
        // The first ten characters of stopDate are its date part, the form in which the home
        // screen shows it.
        String stop = String.valueOf(server.StoreTables.row("promotions", "name", "Fresh apples 20% off").get("stopDate")).substring(0, 10);
        assertTrue(app.screen(), app.shows("Valid until " + stop) && app.shows("Where ul. Puławska 12, Warszawa"));
        // The raw keys stopDate and "location " must not reach the screen.
        assertTrue(app.screen(), !app.shows("stopDate") && !app.shows("location "));
    }

    @Test
    public void aPollRowReusedForAPollWithoutACompanyOpensThatPollNotTheEarlierCompany() throws Exception {
        // the home list's first row shows Green Grocer's survey; the list binds the same poll, now from no company, into that row
        app.screens.MainPromotionsWindow home = (app.screens.MainPromotionsWindow) ((MainActivity) app.activity).currentWindow;
        // JSONObject.NULL keeps the company key with a JSON null, whereas a Java null would remove
        // the key.
        org.json.JSONObject poll = home.promotions.get(0).toJson().put("company", org.json.JSONObject.NULL);
        home.promotions.set(0, new app.model.DashboardItem(poll));
        // Rebinds the changed item into the row that showed it before.
        home.promotionsAdapter.notifyDataSetChanged();
        app.settle();

        // the row names the app instead of a company, and tapping it opens the poll
        app.step("tap:TapOn");
        assertEquals(app.screen(), "MessageWindow", app.window());
    }
}
