package pl.elnezo.tapon.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.PointF;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.camera.UserSession;
import pl.elnezo.tapon.mobile.views.widgets.DotPinView;
import pl.elnezo.tapon.mobile.views.widgets.HintEditText;
import server.Json;
import server.StandInServer;
import server.Store;

/** Prizes, orders and gift cards: jobs 29-34, each done through the app's screens against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1200dp")
public class PrizesJobsTest {
    private Launcher app;

    @Before
    public void start() throws Exception {
        // a fresh process: the app's session singleton starts empty, as on a cold start
        UserSession.instance = null;
        UserSession.currentUser = null;
        app = Launcher.startLoggedIn();
    }

    @After
    public void stop() {
        app.stop();
    }

    @Test
    public void aPrizeIsOrderedForDeliveryHomeAndListedInTheOrders() throws Exception {
        link("COMPANY_PRIZES_WINDOW&objectId=" + id("prizes", "Coffee mug"));
        app.step("tap:Order");
        app.step("tap:Delivery to my home");
        app.step("tap:orderPrizeButton");
        assertEquals("PrizeExchangePinWindow", app.window());
        keys(Store.SEED_PIN);

        assertEquals("SuccessFragment", app.window());
        Map<String, Object> order = table("orders").get(0);
        assertEquals(id("prizes", "Coffee mug"), order.get("_prize"));
        assertEquals("ul. Prosta 1", ((Map<?, ?>) order.get("deliveryAddress")).get("address"));
        assertEquals(80L, points(1));
        link("ORDERS_WINDOW");
        assertTrue(app.screen(), shows("Coffee mug") && shows("Pending"));
    }

    @Test
    public void aCashBackPrizeAddsItsValueToTheGiftCard() throws Exception {
        grant(1, 100);
        link("COMPANY_PRIZES_WINDOW&objectId=" + id("prizes", "Gift card 20 zł"));
        app.step("tap:Get the code");
        assertEquals("CashBackWindow", app.window());
        keys(Store.SEED_PIN);

        assertTrue(app.screen(), shows("The cash back has been granted"));
        assertEquals(80L, points(1));
        link("GIFT_CARDS_WINDOW");
        assertTrue(app.screen(), shows("120.00 PLN"));
    }

    @Test
    public void aPrizeIsReceivedInAShopWithTheUsersAndTheEmployeesPins() throws Exception {
        link("COMPANY_PRIZES_WINDOW&objectId=" + id("prizes", "Coffee mug"));
        app.step("tap:Get the code");
        keys(Store.SEED_PIN);
        tapRow("Green Grocer Mokotów");
        assertEquals("ReceivePrizeEmployeePinWindow", app.window());
        draw(Store.EMPLOYEE_PIN);
        app.step("tap:receivePrizeConfirmButton");

        assertTrue(app.screen(), shows("The reward has been handed over"));
        long shop = id("shops", "Green Grocer Mokotów");
        assertTrue(table("ops").stream().anyMatch(o -> "EXCHANGE".equals(o.get("type")) && Long.valueOf(shop).equals(o.get("_shop"))));
        assertEquals(80L, points(1));
    }

    @Test
    public void aPrizeDeliveredToTheShopIsPickedUpFromTheOrdersHistory() throws Exception {
        orderDeliveredToShop("Coffee mug", "Green Grocer Mokotów");
        link("ORDERS_WINDOW");
        tapRow("Coffee mug");
        assertEquals("OrderHistoryFragment", app.window());
        app.step("tap:receiveButton");
        keys(Store.SEED_PIN);
        draw(Store.EMPLOYEE_PIN);
        app.step("tap:Confirm");

        assertTrue(app.screen(), shows("The reward has been handed over"));
        assertEquals("RECEIVED", ((List<Map<String, Object>>) table("orders").get(0).get("history")).get(0).get("status"));
    }

    @Test
    public void theGiftCardsWindowShowsEachCardsMoneyAndItsHistory() throws Exception {
        link("GIFT_CARDS_WINDOW");
        assertEquals("GiftCardsWindow", app.window());
        assertTrue(app.screen(), shows("Green Grocer") && shows("100.00 PLN"));

        tapRow("Green Grocer");
        assertEquals("GiftCardHistoryFragment", app.window());
        assertTrue(app.screen(), shows("Donation") && shows("+ 100.00 zł"));
    }

    @Test
    public void giftCardMoneyIsSentToAnotherUser() throws Exception {
        newUser("anna@example.com");
        link("GIFT_CARDS_WINDOW");
        app.step("tap:Donate");
        type("loginView", "anna@example.com");
        app.step("tap:giftCardUserNextButton");
        keys("3000");
        app.step("tap:OK");
        type("messageView", "For your birthday");
        app.step("tap:giftCardMessageNextButton");
        assertTrue(app.screen(), shows("anna@example.com") && shows("30.00 PLN"));
        keys(Store.SEED_PIN);

        assertTrue(app.screen(), shows("The money has been sent"));
        assertTrue(table("ops").stream().anyMatch(o -> "TAPON_INTERNAL_INCOMING_TRANSFER".equals(o.get("type"))
                && Double.valueOf(30).equals(o.get("value")) && "For your birthday".equals(o.get("comment"))));
        link("GIFT_CARDS_WINDOW");
        assertTrue(app.screen(), shows("70.00 PLN"));
    }

    @Test
    public void aGiftCardPaysInAShopWithTheUsersAndTheEmployeesPins() throws Exception {
        link("GIFT_CARDS_WINDOW");
        tapRow("Green Grocer");
        app.step("tap:Pay");
        keys("2550");
        app.step("tap:OK");
        keys(Store.SEED_PIN);
        tapRow("Green Grocer Mokotów");
        assertEquals("GiftCardPinWindow", app.window());
        draw(Store.EMPLOYEE_PIN);
        app.step("tap:Confirm");

        assertTrue(table("ops").stream().anyMatch(o -> "TAPON_PAYMENT".equals(o.get("type")) && Double.valueOf(-25.5).equals(o.get("value"))));
        link("GIFT_CARDS_WINDOW");
        assertTrue(app.screen(), shows("74.50 PLN"));
    }

    @Test
    public void aWrongPinIsRefusedAndNothingIsTaken() throws Exception {
        grant(1, 100);
        link("COMPANY_PRIZES_WINDOW&objectId=" + id("prizes", "Gift card 20 zł"));
        app.step("tap:Get the code");
        keys("4321");

        // the app marks the PIN input and clears it on the next key; no points are taken
        assertEquals("CashBackWindow", app.window());
        assertTrue(((MainActivity) app.activity).keyboard.clearAfterPress);
        assertEquals(280L, points(1));
    }

    // ---- the host's part and the stand-in's store ----

    /** A deep link as Android delivers it to the running activity: paused, new intent, resumed. */
    private void link(String window) throws Exception {
        app.controller.pause();
        app.controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("tapon://show?window=" + window)));
        app.controller.resume();
        app.settle();
    }

    /** Whether the screen shows the text (the app spaces amounts from their currency with no-break spaces). */
    private boolean shows(String text) {
        return app.screen().replace('\u00a0', ' ').contains(text);
    }

    /** Touches the row that holds the text: the nearest view around it that reacts to a tap. */
    private void tapRow(String text) throws Exception {
        View v = app.find(text);
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
        app.settle();
    }

    /** Types into a plain field or into the app's HintEditText, found by id or hint. */
    private void type(String field, String text) throws Exception {
        View v = app.find(field);
        if (v instanceof HintEditText) {
            ((HintEditText) v).setText(text);
        } else {
            ((EditText) v).setText(text);
        }
        app.settle();
    }

    /** Draws a pattern over the app's dot PIN view with one finger, as a shop's employee does. */
    private void draw(String pattern) throws Exception {
        DotPinView dots = (DotPinView) app.find("dotPinInputView");
        long t = SystemClock.uptimeMillis();
        PointF p = new PointF();
        for (int i = 0; i < pattern.length(); i++) {
            dots.getDotCenter(dots.indexForChar(pattern.charAt(i)), p);
            dots.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, p.x, p.y, 0));
        }
        dots.dispatchTouchEvent(MotionEvent.obtain(t, t + pattern.length() * 50, MotionEvent.ACTION_UP, p.x, p.y, 0));
        app.settle();
    }

    /** Types digits on the app's numeric keyboard. */
    private void keys(String digits) throws Exception {
        for (char c : digits.toCharArray()) {
            app.step("tap:numericKeyboardKey" + c);
        }
    }

    private static Object store() throws Exception {
        Field f = StandInServer.class.getDeclaredField("store");
        f.setAccessible(true);
        return f.get(null);
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> table(String name) throws Exception {
        Object store = store();
        Method t = store.getClass().getDeclaredMethod("t", String.class);
        t.setAccessible(true);
        synchronized (store) {
            return new ArrayList<>((List<Map<String, Object>>) t.invoke(store, name));
        }
    }

    private static long id(String table, String name) throws Exception {
        return table(table).stream().filter(r -> name.equals(r.get("name"))).mapToLong(r -> (Long) r.get("id")).findFirst().getAsLong();
    }

    /** A second account in the stand-in, as if another person had registered. */
    private static void newUser(String email) throws Exception {
        Object store = store();
        Method m = store.getClass().getDeclaredMethod("newUser", String.class, String.class, String.class, boolean.class);
        m.setAccessible(true);
        m.invoke(store, email, null, Store.SEED_PASSWORD, true);
    }

    /** Points the user earned at the company, as a purchase there would give them. */
    private static void grant(long company, long points) throws Exception {
        Object store = store();
        Method op = store.getClass().getDeclaredMethod("op", long.class, long.class, long.class, String.class, long.class, double.class, String.class);
        op.setAccessible(true);
        long user = table("users").stream().filter(u -> Store.SEED_EMAIL.equals(u.get("email"))).mapToLong(u -> (Long) u.get("id")).findFirst().getAsLong();
        synchronized (store) {
            op.invoke(store, user, company, 1L, "PURCHASE", points, 0.0, "Purchase");
        }
    }

    /** The points the seed user holds at the company, summed from the stand-in's operations. */
    private static long points(long company) throws Exception {
        long user = seedUser();
        return table("ops").stream().filter(o -> Long.valueOf(user).equals(o.get("_user")) && Long.valueOf(company).equals(o.get("_company")))
                .mapToLong(o -> ((Number) o.get("points")).longValue()).sum();
    }

    private static long seedUser() throws Exception {
        return table("users").stream().filter(u -> Store.SEED_EMAIL.equals(u.get("email"))).mapToLong(u -> (Long) u.get("id")).findFirst().getAsLong();
    }

    /** An order for pick-up in a shop that the shop has marked as delivered, as the server holds it then. */
    private static void orderDeliveredToShop(String prize, String shop) throws Exception {
        Object store = store();
        Method find = store.getClass().getDeclaredMethod("find", String.class, long.class);
        Method place = store.getClass().getDeclaredMethod("place", Json.Obj.class, Json.Obj.class, Double.class, double.class);
        Method add = store.getClass().getDeclaredMethod("add", String.class, Json.Obj.class);
        find.setAccessible(true);
        place.setAccessible(true);
        add.setAccessible(true);
        synchronized (store) {
            Json.Obj user = (Json.Obj) find.invoke(store, "users", seedUser());
            Json.Obj at = (Json.Obj) find.invoke(store, "shops", id("shops", shop));
            Json.Obj address = Json.obj("fullName", "Jan Kowalski", "email", Store.SEED_EMAIL, "telephone", Store.SEED_TELEPHONE,
                    "createdDate", "2026-01-10 10:00:00", "shop", place.invoke(store, at, user, null, 0));
            List<Object> history = new ArrayList<>(List.of(Json.obj("id", 9001L, "status", "DELIVERED", "createdDate", "2026-01-12 10:00:00", "comment", "Ready in the shop"),
                    Json.obj("id", 9000L, "status", "PENDING", "createdDate", "2026-01-10 10:00:00", "comment", "Order placed")));
            add.invoke(store, "orders", Json.obj("_user", seedUser(), "_company", at.l("_company"), "_prize", id("prizes", prize),
                    "deliveryAddress", address, "history", history));
        }
    }
}
