/*
 * Drives prize orders, cash back, prizes received in a shop, order history and gift-card payments
 * and transfers through the app's screens with a Launcher, then checks both the screen text and
 * the rows kept in StoreTables. Each test gets a logged-in Launcher from start and releases it in
 * stop. Steps are strings such as link:, tap:, keys: and type: passed to app.step. The user's PIN
 * windows take Store.SEED_PIN as keys, while the employee's PIN is drawn on the dot view by draw.
 * points re-sums the ops table, so balances are checked on the server's side rather than on
 * screen.
 */
package pl.elnezo.tapon.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import pl.elnezo.tapon.mobile.views.widgets.DotPinView;
import server.Json;
import server.Store;
import server.StoreTables;

/** Prizes, orders and gift cards: jobs 29-34, each done through the app's screens against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PrizesJobsTest {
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
    public void aPrizeIsOrderedForDeliveryHomeAndListedInTheOrders() throws Exception {
        // The prize id is looked up by name, so the deep link does not depend on the seeded ids.
        app.step("link:tapon://show?window=COMPANY_PRIZES_WINDOW&objectId=" + id("prizes", "Coffee mug"));
        app.step("tap:Order");
        app.step("tap:Delivery to my home");
        app.step("tap:orderPrizeButton");
        assertEquals("PrizeExchangePinWindow", app.window());
        // The seed user's PIN confirms the exchange; a different PIN keeps the user on the PIN
        // window, as aWrongPinIsRefusedAndNothingIsTaken shows.
        app.step("keys:" + Store.SEED_PIN);

        assertEquals("SuccessFragment", app.window());
        // get(0) relies on this order being the only row, or at least the first, in orders.
        Map<String, Object> order = StoreTables.rows("orders").get(0);
        assertEquals(id("prizes", "Coffee mug"), order.get("_prize"));
        // The address stored is the one the app filled in for the "Delivery to my home" choice.
        assertEquals("ul. Prosta 1", ((Map<?, ?>) order.get("deliveryAddress")).get("address"));
        // The balance comes from summing the ops rows, so this checks that the exchange was booked
        // on the server and not only shown.
        assertEquals(80L, points(1));
        app.step("link:tapon://show?window=ORDERS_WINDOW");
        assertTrue(app.screen(), app.shows("Coffee mug") && app.shows("Pending"));
    }

    @Test
    public void aCashBackPrizeAddsItsValueToTheGiftCard() throws Exception {
        // Going by aWrongPinIsRefusedAndNothingIsTaken, where the same grant leaves 280 points,
        // the 80 asserted below means the cash back took 200 points.
        grant(1, 100);
        app.step("link:tapon://show?window=COMPANY_PRIZES_WINDOW&objectId=" + id("prizes", "Gift card 20 zł"));
        app.step("tap:Get the code");
        assertEquals("CashBackWindow", app.window());
        app.step("keys:" + Store.SEED_PIN);

        assertTrue(app.screen(), app.shows("The cash back has been granted"));
        assertEquals(80L, points(1));
        app.step("link:tapon://show?window=GIFT_CARDS_WINDOW");
        // 120.00 PLN is 20.00 above the 100.00 PLN that
        // theGiftCardsWindowShowsEachCardsMoneyAndItsHistory sees without a cash back.
        assertTrue(app.screen(), app.shows("120.00 PLN"));
    }

    @Test
    public void aPrizeIsReceivedInAShopWithTheUsersAndTheEmployeesPins() throws Exception {
        app.step("link:tapon://show?window=COMPANY_PRIZES_WINDOW&objectId=" + id("prizes", "Coffee mug"));
        app.step("tap:Get the code");
        app.step("keys:" + Store.SEED_PIN);
        app.step("tap:Green Grocer Mokotów");
        assertEquals("ReceivePrizeEmployeePinWindow", app.window());
        // The employee's PIN is a pattern on the dot view, so it is drawn rather than typed as
        // keys.
        draw(Store.EMPLOYEE_PIN);
        app.step("tap:receivePrizeConfirmButton");

        assertTrue(app.screen(), app.shows("The reward has been handed over"));
        long shop = id("shops", "Green Grocer Mokotów");
        // Long.valueOf(shop).equals(...) is false for a missing _shop instead of throwing, and
        // only matches an id stored as a Long.
        assertTrue(StoreTables.rows("ops").stream().anyMatch(o -> "EXCHANGE".equals(o.get("type")) && Long.valueOf(shop).equals(o.get("_shop"))));
        assertEquals(80L, points(1));
    }

    @Test
    public void aPrizeDeliveredToTheShopIsPickedUpFromTheOrdersHistory() throws Exception {
        app.step("link:tapon://show?window=COMPANY_PRIZES_WINDOW&objectId=" + id("prizes", "Coffee mug"));
        app.step("tap:Order");
        app.step("tap:Pick up in a shop");
        app.step("tap:Choose a shop");
        app.step("tap:More");
        assertTrue(app.screen(), app.shows("Tomorrow"));
        // a tap on the shop's row chooses it, back in the order form
        app.step("tap:Green Grocer Mokotów");
        assertTrue(app.screen(), app.shows("Change the shop"));
        app.step("tap:orderPrizeButton");
        app.step("keys:" + Store.SEED_PIN);
        assertEquals("SuccessFragment", app.window());
        // Gives the order a DELIVERED status, so its history offers receiveButton.
        markDelivered();
        app.step("link:tapon://show?window=ORDERS_WINDOW");
        app.step("tap:Coffee mug");
        assertEquals("OrderHistoryFragment", app.window());
        // the ordered prize opens its company's profile
        app.step("tap:Coffee mug");
        assertEquals("CompanyProfileFragment", app.window());
        app.step("back");
        // Receiving takes the user's PIN first and the employee's pattern second, in this order.
        app.step("tap:receiveButton");
        app.step("keys:" + Store.SEED_PIN);
        draw(Store.EMPLOYEE_PIN);
        app.step("tap:Confirm");

        assertTrue(app.screen(), app.shows("The reward has been handed over"));
        // The newest status is the first entry in history, so RECEIVED must come ahead of the
        // DELIVERED entry that markDelivered put at index 0.
        assertEquals("RECEIVED", ((List<Map<String, Object>>) StoreTables.rows("orders").get(0).get("history")).get(0).get("status"));
    }

    @Test
    public void aShopPickupOrderWithNoStatusYetOpensItsHistory() throws Exception {
        // the server lists an order to pick up in a shop before the shop has given it any status
        StoreTables.add("orders", Json.obj("_user", seedUser(), "_company", 1L, "_prize", id("prizes", "Coffee mug"), "deliveryAddress",
                Json.obj("shop", StoreTables.place(StoreTables.row("shops", "name", "Green Grocer Mokotów"), StoreTables.seedUser())), "history", new ArrayList<>()));
        // An order whose history is an empty list must still open its history screen and show its
        // shop.
        app.step("link:tapon://show?window=ORDERS_WINDOW");
        app.step("tap:Coffee mug");

        assertEquals("OrderHistoryFragment", app.window());
        assertTrue(app.screen(), app.shows("Green Grocer"));
    }

    @Test
    public void theGiftCardsWindowShowsEachCardsMoneyAndItsHistory() throws Exception {
        app.step("link:tapon://show?window=GIFT_CARDS_WINDOW");
        assertEquals("GiftCardsWindow", app.window());
        assertTrue(app.screen(), app.shows("Green Grocer") && app.shows("100.00 PLN") && !app.shows("Show"));

        app.step("tap:Green Grocer");
        assertEquals("GiftCardHistoryFragment", app.window());
        assertTrue(app.screen(), app.shows("Donation") && app.shows("+ 100.00 zł") && !app.shows("Show"));
    }

    @Test
    public void aGiftCardHistoryPullLostWithTheConnectionStopsTheSpinner() throws Exception {
        app.step("link:tapon://show?window=GIFT_CARDS_WINDOW");
        app.step("tap:Green Grocer");
        // With the server stopped, the pull started below fails.
        server.StandInServer.stop();
        // a pull as the spinner ends it (Robolectric runs no spinner animation's end, which calls onRefresh)
        app.screens.GiftCardHistoryFragment history = (app.screens.GiftCardHistoryFragment) ((MainActivity) app.activity).currentWindow;
        history.swipeRefreshLayout.setRefreshing(true);
        history.refreshListener.onRefresh();
        // settle lets the failed request's callback run before the spinner is checked.
        app.settle();

        assertEquals("GiftCardHistoryFragment", app.window());
        // The failure path must clear the refreshing state, or the spinner keeps turning.
        assertFalse(history.swipeRefreshLayout.isRefreshing());
    }

    @Test
    public void giftCardMoneyIsSentToAnotherUser() throws Exception {
        // The recipient account must exist so that the lookup by login finds it.
        StoreTables.newUser("anna@example.com");
        app.step("link:tapon://show?window=GIFT_CARDS_WINDOW");
        app.step("tap:Donate");
        app.step("type:loginView=anna@example.com");
        app.step("tap:giftCardUserNextButton");
        // Amount keys are hundredths: 3000 becomes 30.00 PLN, the amount asserted on the summary.
        app.step("keys:3000");
        app.step("tap:OK");
        app.step("type:messageView=For your birthday");
        app.step("tap:giftCardMessageNextButton");
        assertTrue(app.screen(), app.shows("anna@example.com") && app.shows("30.00 PLN"));
        app.step("keys:" + Store.SEED_PIN);

        assertTrue(app.screen(), app.shows("The money has been sent"));
        // Double.valueOf(30) matches only a value stored as a Double; a whole-number Long 30 would
        // not be equal.
        assertTrue(StoreTables.rows("ops").stream().anyMatch(o -> "TAPON_INTERNAL_INCOMING_TRANSFER".equals(o.get("type"))
                && Double.valueOf(30).equals(o.get("value")) && "For your birthday".equals(o.get("comment"))));
        app.step("link:tapon://show?window=GIFT_CARDS_WINDOW");
        // 100.00 − 30.00 sent leaves 70.00 PLN.
        assertTrue(app.screen(), app.shows("70.00 PLN"));
    }

    @Test
    public void aGiftCardPaysInAShopWithTheUsersAndTheEmployeesPins() throws Exception {
        app.step("link:tapon://show?window=GIFT_CARDS_WINDOW");
        app.step("tap:Green Grocer");
        app.step("tap:Pay");
        // 2550 enters 25.50, booked below as a payment of -25.5.
        app.step("keys:2550");
        app.step("tap:OK");
        app.step("keys:" + Store.SEED_PIN);
        app.step("tap:Green Grocer Mokotów");
        assertEquals("GiftCardPinWindow", app.window());
        draw(Store.EMPLOYEE_PIN);
        app.step("tap:Confirm");

        assertTrue(StoreTables.rows("ops").stream().anyMatch(o -> "TAPON_PAYMENT".equals(o.get("type")) && Double.valueOf(-25.5).equals(o.get("value"))));
        app.step("link:tapon://show?window=GIFT_CARDS_WINDOW");
        // 100.00 − 25.50 paid leaves 74.50 PLN.
        assertTrue(app.screen(), app.shows("74.50 PLN"));
    }

    @Test
    public void aWrongPinIsRefusedAndNothingIsTaken() throws Exception {
        grant(1, 100);
        app.step("link:tapon://show?window=COMPANY_PRIZES_WINDOW&objectId=" + id("prizes", "Gift card 20 zł"));
        app.step("tap:Get the code");
        app.step("keys:4321");

        // the app marks the PIN input and clears it on the next key; no points are taken
        assertEquals("CashBackWindow", app.window());
        // clearAfterPress shows that the PIN was refused and the input will be emptied on the next
        // key.
        assertTrue(((MainActivity) app.activity).keyboard.clearAfterPress);
        // 280 is unchanged by the refused PIN, so the grant's 100 is still counted in full.
        assertEquals(280L, points(1));
    }

    // ---- the host's part and the stand-in's store ----

    /**
     * Draws a pattern over the app's dot PIN view with one finger, as a shop's employee does: a touch down on the
     * first dot's centre on the screen, a slow move through each next dot's centre, and the finger lifted on the last.
     */
    private void draw(String pattern) throws Exception {
        DotPinView dots = (DotPinView) app.find("dotPinInputView");
        int[] at = new int[2];
        // The screen position of the view's top-left corner; the dot centres from getDotCenter are
        // added to it to give screen coordinates.
        dots.getLocationOnScreen(at);
        // The path holds x and y pairs side by side, so a four-character pattern needs eight
        // floats.
        float[] path = new float[pattern.length() * 2];
        PointF p = new PointF();
        for (int i = 0; i < pattern.length(); i++) {
            dots.getDotCenter(dots.indexForChar(pattern.charAt(i)), p);
            path[2 * i] = at[0] + p.x;
            path[2 * i + 1] = at[1] + p.y;
        }
        app.drag(path);
        // Lets the app react to the lifted finger before the next step.
        app.settle();
    }

    private static long id(String table, String name) throws Exception {
        // Takes the first row whose name matches; a missing name fails inside StoreTables.row.
        return StoreTables.row(table, "name", name).l("id");
    }

    /** Points the user earned at the company, as a purchase there would give them. */
    private static void grant(long company, long points) throws Exception {
        StoreTables.op(seedUser(), company, 1L, "PURCHASE", points, 0.0, "Purchase");
    }

    /** The points the seed user holds at the company, summed from the stand-in's operations. */
    private static long points(long company) throws Exception {
        long user = seedUser();
        // Counts only rows whose ids are stored as Long, and reads points through Number, so
        // either Integer or Long values sum.
        return StoreTables.rows("ops").stream().filter(o -> Long.valueOf(user).equals(o.get("_user")) && Long.valueOf(company).equals(o.get("_company")))
                .mapToLong(o -> ((Number) o.get("points")).longValue()).sum();
    }

    private static long seedUser() throws Exception {
        return StoreTables.seedUser().l("id");
    }

    /** The shop marks the user's order as delivered to it, as the server holds it then. */
    private static void markDelivered() throws Exception {
        // Holds the store's monitor while the history list is changed in place, the same lock
        // PromotionsJobsTest takes around StoreTables.add; index 0 puts the status first as the
        // newest.
        synchronized (StoreTables.store()) {
            ((List<Object>) StoreTables.rows("orders").get(0).get("history")).add(0,
                    Json.obj("id", 9001L, "status", "DELIVERED", "createdDate", "2026-01-12 10:00:00", "comment", "Ready in the shop"));
        }
    }
}
