/*
 * Checks the app-wide jobs end to end: how a start is routed, what links, shares, pushes, socket
 * events, location fixes, shortcuts and broadcasts open, how an expired session, changed rules and
 * a lost connection are handled, and where the menus lead. Each test starts its own Launcher,
 * sometimes after starting StandInServer and changing its store, then plays Android's side through
 * Robolectric shadows and the helpers below and asserts the window shown and what the store holds.
 * Reads and writes of the store from a test are made while holding StoreTables.store()'s lock.
 * soon() advances the main looper step by step for work that finishes later.
 */
package pl.elnezo.tapon.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;

import com.google.android.gms.location.LocationResult;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import app.camera.NotificationMapStore;
import app.camera.UserSession;
import app.camera.WebSocketConfigReader;
import server.Json;
import server.StandInServer;
import server.Store;
import server.StoreTables;

/** The app-level jobs: start routing, deep links, shared images, push, the socket, location, shortcuts, navigation, log out. */
@RunWith(RobolectricTestRunner.class)
public class AppJobsTest {
    /**
     * Null until a test starts the app, which is why stop() checks it.
     */
    private Launcher app;

    /** Each test is a fresh process: the app's process-wide statics start empty, as after a cold start. */
    @Before
    public void freshProcess() {
        // This static flag keeps its value from earlier tests in the same class loader, so it is
        // cleared to look like a cold start.
        WebSocketConfigReader.configLoaded = false;
    }

    @After
    public void stop() {
        if (app != null) {
            app.stop();
        }
    }

    @Test
    public void aNewerVersionOnTheServerIsOfferedAtTheStart() throws Exception {
        StandInServer.start();
        // A version above the app's own, so the start offers the update.
        StandInServer.publishVersion("99.0.0");
        app = Launcher.start();

        assertEquals("UpdateInfoWindow", app.window());
        assertTrue(app.screen(), app.shows("A new version of the app is available"));
        app.step("tap:confirmUpdateView");
        Intent store = shadowOf(app.activity).getNextStartedActivity();
        // Confirming opens the store page of the app's own package, and the start then goes on to
        // the login chooser.
        assertEquals("market://details?id=" + app.activity.getPackageName(), String.valueOf(store.getData()));
        assertEquals("LoginChooserWindow", app.window());
    }

    @Test
    public void aDeepLinkOpensItsWindowWithItsObject() throws Exception {
        app = Launcher.startLoggedIn();

        app.step("link:tapon://show?window=COMPANY_PROFILE_WINDOW&objectId=1");

        assertEquals("CompanyProfileFragment", app.window());
        assertTrue(app.screen(), app.screen().contains("Green Grocer"));
    }

    @Test
    public void aLoginLinkOpensTheLoginScreenFilledInForAGuest() throws Exception {
        app = Launcher.start();

        app.step("link:tapon://show?window=LOGIN_WINDOW&login=anna@example.com");

        assertEquals("LoginFragment", app.window());
        assertEquals("anna@example.com", ((EditText) app.find("loginView")).getText().toString());
        // the form stands in the middle of the screen, not at its top
        int[] at = new int[2];
        app.find("loginButton").getLocationOnScreen(at);
        // The button's top must lie below the first third of the decor view's height.
        assertTrue(at[1] > app.activity.getWindow().getDecorView().getHeight() / 3);
    }

    @Test
    public void anImageSharedFromAnotherAppOpensAsANewReceipt() throws Exception {
        app = Launcher.startLoggedIn();
        File image = new File(app.activity.getCacheDir(), "shared-receipt.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // A real 300x600 PNG, so the app has an image it can decode from the shared stream.
            Bitmap.createBitmap(300, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // ACTION_SEND with a file URI in EXTRA_STREAM, as a share sheet sends it.
        deliver(new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(image)));

        assertEquals("AddReceiptFragment", app.window());
    }

    @Test
    public void aPushMessageIsPostedShownInTheNotifyBarAndOpensItsWindow() throws Exception {
        app = Launcher.startLoggedIn();

        // custom carries the server's payload as a JSON string: the action, the object id and the
        // message id.
        push("Green Grocer has new prizes", "{\"action\":\"SHOW_COMPANY_LOYALTY_PROGRAM\",\"objectId\":\"1\",\"taponMessageId\":45}");

        NotificationManager manager = (NotificationManager) app.activity.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("Green Grocer has new prizes", posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The posted notification is also recorded in the app's notification map; the dismissal
        // test checks it goes again.
        assertEquals(1, NotificationMapStore.loadNotificationMap(app.activity, true).size());

        app.step("tap:Green Grocer has new prizes");
        assertEquals("CompanyProfileFragment", app.window());
        assertTrue(app.screen(), app.screen().contains("Green Grocer"));
    }

    @Test
    public void aDismissedPushNotificationIsForgotten() throws Exception {
        app = Launcher.startLoggedIn();
        push("A message for you", "{\"action\":\"SHOW_MESSAGE\",\"taponMessageId\":45}");
        assertEquals(1, NotificationMapStore.loadNotificationMap(app.activity, true).size());

        // the person swipes the notification away: Android sends its delete intent
        NotificationManager manager = (NotificationManager) app.activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Sending the delete PendingIntent runs whatever the app registered for a dismissal.
        shadowOf(manager).getAllNotifications().get(0).deleteIntent.send();
        app.settle();

        assertTrue(NotificationMapStore.loadNotificationMap(app.activity, true).isEmpty());
    }

    @Test
    public void theSocketOpensAWindowAndShowsAPopupTheServerSends() throws Exception {
        app = Launcher.startLoggedIn();
        // the app keeps its socket up on a one-minute schedule while the user is logged in
        app.step("wait:61");

        StandInServer.sendEvent(Store.SEED_EMAIL, "showWindow", Json.obj("action", "SHOW_WINDOW", "windowName", "SETTINGS_WINDOW"));
        // Two more seconds let the event be received and handled.
        app.step("wait:2");
        assertEquals("SettingsWindow", app.window());

        StandInServer.sendEvent(Store.SEED_EMAIL, "showPopup", Json.obj("message", "You have a new coupon", "action", "SHOW_WINDOW", "windowName", "COUPONS_WINDOW"));
        app.step("wait:2");
        app.step("tap:You have a new coupon");
        assertEquals("PromotionalCouponsFragment", app.window());
    }

    @Test
    public void aLocationFixIsUploadedAndTheNearbyBadgeOpensTheShopsNearby() throws Exception {
        app = Launcher.startLoggedIn();
        // The service is created directly so its locationCallback can be handed a result, as the
        // fused provider would.
        LocationService service = Robolectric.buildService(LocationService.class).create().get();
        Location fix = new Location("fused");
        fix.setLatitude(52.1936);
        fix.setLongitude(21.0341);
        fix.setTime(System.currentTimeMillis());
        // Android's side: the person allowed the location, GPS is on and has the same fix
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
        android.location.LocationManager locations = (android.location.LocationManager) app.activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        Location gps = new Location(fix);
        gps.setProvider(android.location.LocationManager.GPS_PROVIDER);
        // The LocationManager is given the same fix as the GPS provider's.
        shadowOf(locations).simulateLocation(gps);

        service.locationCallback.onLocationResult(LocationResult.create(List.of(fix)));
        // The nearby list is filled after the upload returns, so it is polled rather than read
        // once.
        assertTrue(soon(() -> ((MainActivity) app.activity).nearbyIds.size() == 1));

        synchronized (StoreTables.store()) {
            // The uploaded latitude is compared within 1e-6.
            assertEquals(52.1936, StoreTables.seedUser().d("latitude"), 1e-6);
        }
        // the badge slides in for five seconds
        assertTrue(app.screen(), showsSoon("New shops nearby"));
        app.step("tap:New shops nearby");
        assertEquals("NearbyFragment", app.window());
        // the rows of the shops around the fix show their distance and, at the nearest, the check-in
        assertTrue(app.screen(), app.shows("Green Grocer Mokotów") && app.shows("13 m") && app.shows("Check in  + 5 points"));
        app.step("tap:Check in  + 5 points");
        assertTrue(app.screen(), app.shows("You have checked in at Green Grocer Mokotów"));
        // The check-in is expected to be stored as an op row of type CHECK_IN.
        assertTrue(StoreTables.rows("ops").stream().anyMatch(o -> "CHECK_IN".equals(o.s("type"))));
    }

    @Test
    public void theFastAccessPanelRunsWhileTheAppIsAwayAndAfterABoot() throws Exception {
        StandInServer.start();
        synchronized (StoreTables.store()) {
            // Enabled before the start, so the logged-in start reads the setting.
            StoreTables.seedUser().put("isMobileFastAccessPanelEnabled", true);
        }
        app = Launcher.startLoggedIn();

        // Pausing and stopping the activity sends the app to the background, which is when the
        // panel's service start is expected.
        app.controller.pause().stop();
        Intent started = nextStarted(FastAccessPanelService.class);
        assertNotNull(started);
        // The service is built from the intent the app asked for and given start command flags 0
        // and start id 1; it must then have a foreground notification.
        FastAccessPanelService panel = Robolectric.buildService(FastAccessPanelService.class, started).create().startCommand(0, 1).get();
        assertNotNull(shadowOf(panel).getLastForegroundNotification());
        app.controller.start().resume();

        // The boot broadcast must start the service again.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        app.settle();
        assertNotNull(nextStarted(FastAccessPanelService.class));
    }

    @Test
    public void theLauncherShortcutsOpenTheQrCodeAndTheReceiptScanner() throws Exception {
        app = Launcher.startLoggedIn();

        deliver(shortcut(QrCodeShortcutActivity.class));
        assertEquals("QrCodeFragment", app.window());

        deliver(shortcut(ScanBudgetReceiptShortcutActivity.class));
        assertEquals("ReceiptsFoldersFragment", app.window());
    }

    @Test
    public void anExpiredSessionShowsTheSessionExpiredWindow() throws Exception {
        app = Launcher.startLoggedIn();
        synchronized (StoreTables.store()) {
            // With the sessions gone, the app's next request finds its session invalid.
            StoreTables.sessions().clear();
        }

        app.step("link:tapon://show?window=COUPONS_WINDOW");

        assertEquals("SessionExpiredWindow", app.window());
        assertTrue(app.screen(), app.shows("Your session has expired"));
        app.step("tap:errorConfirmView");
        assertEquals("LoginFragment", app.window());
        assertEquals(Store.SEED_EMAIL, ((EditText) app.find("loginView")).getText().toString());
    }

    @Test
    public void changedRulesAreShownAndAcceptedOnceTicked() throws Exception {
        app = Launcher.startLoggedIn();
        synchronized (StoreTables.store()) {
            // A second rules row, id 2; on its next request the app is expected to show it and
            // count the user as logged out until it is accepted.
            StoreTables.add("rules", Json.obj("id", 2L, "createdDate", "2030-01-01 00:00:00", "expirationDate", null,
                    "description", "New rules", "changelog", Json.arr(), "data", "<p>New rules</p>"));
        }

        app.step("link:tapon://show?window=COUPONS_WINDOW");

        assertEquals("RulesChangesWindow", app.window());
        assertFalse(UserSession.getInstance(app.activity).isLoggedIn());
        assertTrue(app.screen(), app.shows("New rules"));
        // The accept button stays disabled until the checkbox is ticked.
        assertFalse(app.find("acceptRulesChangesButton").isEnabled());

        app.step("tap:I have read and accept the new terms.");
        app.step("tap:acceptRulesChangesButton");

        synchronized (StoreTables.store()) {
            assertEquals(2L, StoreTables.seedUser().get("_rule"));
        }
        assertTrue(UserSession.getInstance(app.activity).isLoggedIn());
        assertEquals("MainPromotionsWindow", app.window());
    }

    @Test
    public void aLostConnectionIsShownInTheNotifyBarUntilTheNetworkIsBack() throws Exception {
        app = Launcher.startLoggedIn();
        // With the server stopped, the link's requests fail.
        StandInServer.stop();

        app.deliver(new Intent(Intent.ACTION_VIEW, Uri.parse("tapon://show?window=COUPONS_WINDOW")));

        // the bar hides itself after a while, so it is looked for while the app works
        assertTrue(app.screen(), showsSoon("No internet connection"));
        // Android reports the network back: the bar goes
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false));
        // well before the bar's own three seconds are up
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        assertFalse(app.screen(), app.screen().contains("No internet connection"));
    }

    @Test
    public void theSideMenuAndTheFooterOpenTheirWindows() throws Exception {
        app = Launcher.startLoggedIn();
        // Each pair is a menu label and the window it must open; back after each returns to the
        // screen the menu was opened from.
        String[][] menu = {{"My profile", "UserProfileFragment2"}, {"Gift cards", "GiftCardsWindow"}, {"Nearby", "NearbyFragment"},
                {"Promo codes", "PromotionalCodesFragment2"}, {"Coupons", "PromotionalCouponsFragment"}, {"Order history", "OrdersWindow"},
                {"Invite a friend", "ReferralCodeFragment"}, {"Settings", "SettingsWindow"}, {"Notifications", "FiltersWindow"},
                {"Terms and privacy", "RulesFragment"}, {"About the app", "AboutFragment"}, {"Help", "HelpUserWindow"}};
        for (String[] item : menu) {
            app.step("tap:actionBarActionButton");
            app.step("tap:" + item[0]);
            // The label is the failure message, so a failure names the item.
            assertEquals(item[0], item[1], app.window());
            app.step("back");
        }
        // The footer tabs are tapped one after another without back; the last one returns home.
        String[][] footer = {{"myCardsMainButton", "LoyaltyCardsWindow"}, {"newslettersMainButton", "CompaniesNewslettersFragment"},
                {"shoppingListsMainButton", "ShoppingListsFragment"}, {"receiptsMainButton", "ReceiptsFoldersFragment"},
                {"homeMainButton", "MainPromotionsWindow"}};
        for (String[] tab : footer) {
            app.step("tap:" + tab[0]);
            assertEquals(tab[0], tab[1], app.window());
        }
    }

    @Test
    public void loggingOutReturnsToTheLoginChooserAndUnregistersThePushToken() throws Exception {
        app = Launcher.startLoggedIn();
        synchronized (StoreTables.store()) {
            // A registered push token; logging out must empty this list.
            StoreTables.seedUser().<String>a("_push").add("device-token");
        }
        app.step("link:tapon://show?window=SETTINGS_WINDOW");

        app.step("tap:Log out");
        app.confirmDialog();

        assertEquals("LoginChooserWindow", app.window());
        assertFalse(UserSession.getInstance(app.activity).isLoggedIn());
        synchronized (StoreTables.store()) {
            assertTrue(StoreTables.seedUser().<String>a("_push").isEmpty());
        }
    }

    // ---- the host's answers and the stand-in's store ----

    /** Delivers a push message as Firebase would, with the data map the app's server sends. */
    private void push(String message, String custom) throws Exception {
        // The keys the app reads from a push: the shown message, the custom JSON and the sender.
        Bundle data = new Bundle();
        data.putString("message", message);
        data.putString("custom", custom);
        data.putString("from", "tapon");
        TapOnFirebaseMessagingService service = Robolectric.buildService(TapOnFirebaseMessagingService.class).create().get();
        // RemoteMessage wraps the bundle as Firebase hands it to the service.
        service.onMessageReceived(new RemoteMessage(data));
        app.settle();
    }

    /** Asks a shortcut activity for its shortcut as the launcher does and returns the intent the shortcut starts. */
    private Intent shortcut(Class<? extends android.app.Activity> creator) {
        // The activity is started with ACTION_CREATE_SHORTCUT and set up; its result intent holds
        // the shortcut's target in EXTRA_SHORTCUT_INTENT.
        android.app.Activity activity = Robolectric.buildActivity(creator, new Intent(Intent.ACTION_CREATE_SHORTCUT)).setup().get();
        Intent result = shadowOf(activity).getResultIntent();
        Intent target = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        // The whole result intent is the failure message, so a missing extra shows what was
        // returned.
        assertNotNull(String.valueOf(result), target);
        return target;
    }

    private boolean showsSoon(String text) throws Exception {
        return soon(() -> app.screen().contains(text));
    }

    /** Runs the app a little at a time, up to ten seconds, until the condition holds. */
    private boolean soon(java.util.function.BooleanSupplier condition) throws Exception {
        // Up to 100 rounds of 100 ms of main-looper time, ten seconds in all; the check comes
        // first, so a condition that already holds advances nothing. The 20 ms sleep gives
        // background threads real time to post their results.
        for (int i = 0; i < 100; i++) {
            if (condition.getAsBoolean()) {
                return true;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        return false;
    }

    /** The next start of that service the app asked Android for, or null. */
    private static Intent nextStarted(Class<?> service) {
        Intent next;
        // Each call takes an intent off the started-services queue, so starts of other services
        // read on the way are dropped.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (next.getComponent() != null && service.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        return null;
    }

    /** Android pauses a running singleTask activity, hands it the new intent and resumes it; the app then works. */
    private void deliver(Intent intent) throws Exception {
        app.deliver(intent);
        app.settle();
    }

    @Test
    public void linksOpenTheGiftCardWindowsAndTheShopsMapOfTheirCompany() throws Exception {
        app = Launcher.startLoggedIn();

        app.step("link:tapon://show?window=GIFT_CARD_DETAILS_WINDOW&objectId=1");
        assertEquals("GiftCardHistoryFragment", app.window());
        // The card's company and balance are expected as 100.00 zł.
        assertTrue(app.screen(), app.shows("Green Grocer") && app.shows("100.00 zł"));

        // the transfer's amount step checks the company's deposit, loaded by the link's id
        app.step("link:tapon://show?window=GIFT_CARD_TRANSFER_WINDOW&objectId=1");
        app.step("type:loginView=anna@example.com");
        app.step("tap:giftCardUserNextButton");
        assertEquals("GiftCardValueWindow", app.window());
        // The value step shows the company's deposit as 100.00 PLN.
        assertTrue(app.screen(), app.shows("100.00 PLN"));

        // the map itself is Google's host
        app.step("link:tapon://show?window=COMPANY_SHOPS_MAP_WINDOW&objectId=1");
        assertEquals("ShopMapFragment", app.window());
    }

    @Test
    public void aPushedProfitOpensItsDetails() throws Exception {
        app = Launcher.startLoggedIn();
        Json.Obj profit = StoreTables.row("profits", "name", "5% off at partner shops");
        // The profit's fields are copied from its store row, so the pushed details match the
        // stored profit.
        String data = new org.json.JSONObject().put("id", profit.l("id")).put("name", profit.s("name"))
                .put("description", profit.s("description")).put("startDate", profit.s("startDate"))
                .put("stopDate", profit.s("stopDate")).put("code", profit.s("code")).toString();

        push("A profit for your status", new org.json.JSONObject().put("action", "SHOW_WINDOW")
                .put("windowName", "STATUS_PROFIT_DETAILS_WINDOW").put("objectId", String.valueOf(profit.l("id")))
                .put("taponMessageId", 46).put("data", data).toString());
        // opened from the notification shade (the host's part): its intent reaches the running app
        app.step("tap:Close");
        NotificationManager manager = (NotificationManager) app.activity.getSystemService(Context.NOTIFICATION_SERVICE);
        deliver(shadowOf(shadowOf(manager).getAllNotifications().get(0).contentIntent).getSavedIntent());

        assertEquals("ProfitDetailsFragment", app.window());
        assertTrue(app.screen(), app.shows("5% off at partner shops") && app.shows("A discount for the Silver status."));
    }

    @Test
    public void theSideMenuOpensMyPromotions() throws Exception {
        app = Launcher.startLoggedIn();

        app.step("tap:actionBarActionButton");
        app.step("tap:My promotions");

        // the promotions of the programmes the user joined
        assertEquals("MyPromotionsWindow", app.window());
        // Volt Electronics must not be listed.
        assertTrue(app.screen(), app.shows("Green Grocer") && app.shows("Urban Wear") && !app.shows("Volt Electronics"));
    }

    @Test
    public void anExpiredSessionOnMyCardsLeadsToTheLogin() throws Exception {
        app = Launcher.startLoggedIn();
        synchronized (StoreTables.store()) {
            StoreTables.sessions().clear();
        }

        // the window's action-bar row slides in while its first request finds the session gone
        app.step("tap:myCardsMainButton");

        assertEquals("SessionExpiredWindow", app.window());
    }

    @Test
    public void aCustomMessagePushOpensTheMessageWindowWithItsText() throws Exception {
        app = Launcher.startLoggedIn();

        // data is itself a JSON string inside the custom JSON, hence the double escaping of its
        // quotes.
        push("A word from TapOn", "{\"action\":\"SHOW_CUSTOM_MESSAGE\",\"taponMessageId\":46,\"data\":\"{\\\"text\\\":\\\"Double points all weekend\\\"}\"}");
        // the person taps the notification Android posted for it
        NotificationManager manager = (NotificationManager) app.activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification's content intent is delivered as if the person had tapped it in the
        // shade.
        deliver(shadowOf(shadowOf(manager).getAllNotifications().get(0).contentIntent).getSavedIntent());

        assertEquals("MessageWindowFragment", app.window());
        assertTrue(app.screen(), app.screen().contains("Double points all weekend"));
    }
}
