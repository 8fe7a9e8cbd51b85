package pl.elnezo.tapon.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import server.Json;
import server.StandInServer;
import server.Store;

/** The household budget's jobs: invitations and leaving, extra incomes, statistics and activity, savings goals. */
@RunWith(RobolectricTestRunner.class)
public class BudgetJobsTest {
    private Launcher app;

    @Before
    public void start() throws Exception {
        app = Launcher.startLoggedIn();
    }

    @After
    public void stop() {
        app.stop();
    }

    /** Calls the stand-in as another device would: form fields in, the envelope's data out (fails on an error). */
    private static Object call(String path, String... fields) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < fields.length; i += 2) {
            body.append(body.length() == 0 ? "" : "&").append(URLEncoder.encode(fields[i], "UTF-8")).append('=')
                    .append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty(StandInServer.ADDRESS_PROPERTY) + "/JSON/" + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            Map<?, ?> envelope = (Map<?, ?>) Json.parse(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            assertEquals(path + ": " + envelope, true, envelope.get("result"));
            return envelope.get("data");
        }
    }

    /** Logs in over HTTP and returns the session id. */
    private static String session(String login, String password) throws Exception {
        return (String) call("Authorization/login", "login", login, "password", password);
    }

    /** The budget the user belongs to, as the server gives it (empty when none). */
    private static Map<?, ?> budgetOf(String sessionId) throws Exception {
        return (Map<?, ?>) call("Account/ExtendedBudget/get", "sessionId", sessionId);
    }

    /** Gives the seed user a budget of 3000 a month with pay on the 1st, as the creator would. */
    private static String janHasABudget() throws Exception {
        String jan = session(Store.SEED_EMAIL, Store.SEED_PASSWORD);
        call("Account/ExtendedBudget/create", "sessionId", jan, "incomeValue", "3000", "payday", "1");
        return jan;
    }

    /** Opens a window by its deep link. */
    private void open(String window) throws Exception {
        app.step("link:tapon://show?window=" + window);
    }

    /** Taps a shown text where a person would: on the nearest view around it that takes the tap. */
    private void tapRow(String text) throws Exception {
        View v = app.find(text);
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
        app.settle();
    }

    /** Opens the action bar's menu and picks the item with the given title. */
    private void menu(String title) throws Exception {
        MainActivity m = (MainActivity) app.activity;
        m.actionBar.getMenuButton().performClick();
        app.settle();
        android.view.Menu menu = m.actionBar.popupMenu.getMenu();
        StringBuilder items = new StringBuilder();
        for (int i = 0; i < menu.size(); i++) {
            if (title.contentEquals(menu.getItem(i).getTitle())) {
                menu.performIdentifierAction(menu.getItem(i).getItemId(), 0);
                app.settle();
                return;
            }
            items.append(menu.getItem(i).getTitle()).append("; ");
        }
        throw new AssertionError("No menu item " + title + " in " + items + "\n" + app.screen());
    }

    /** Taps a text in the dialog shown last, on the nearest view around it that takes the tap. */
    private void tapInDialog(String text) throws Exception {
        View v = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        assertNotNull("No " + text + " in the dialog", v);
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
        app.settle();
    }

    /** Picks a row of the popup list shown last (a data type menu), as a tap on it. */
    private void pickInPopup(String text) throws Exception {
        android.widget.PopupWindow popup = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("No popup shown\n" + app.screen(), popup);
        View root = popup.getContentView();
        root.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        View row = find(root, text);
        assertNotNull("No " + text + " in the popup", row);
        while (!(row.getParent() instanceof android.widget.AbsListView)) {
            row = (View) row.getParent();
        }
        android.widget.AbsListView list = (android.widget.AbsListView) row.getParent();
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        app.settle();
    }

    private static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    private String screen() {
        return app.screen().replaceAll("[\\u00a0\\u202f]", " ");
    }

    @Test
    public void anInvitationToASharedBudgetIsAcceptedAndTheBudgetLeft() throws Exception {
        call("Registration/register", "email", "anna@example.com", "password", "Secret456", "rePassword", "Secret456");
        String anna = session("anna@example.com", "Secret456");
        call("Account/ExtendedBudget/create", "sessionId", anna, "incomeValue", "5000", "payday", "10",
                "invitations[0][email]", Store.SEED_EMAIL);

        open("FOLDERS_LISTING_WINDOW");
        app.step("tap:budgetInvitationsContainer");
        assertEquals(screen(), "BudgetInvitationsFragment", app.window());
        assertTrue(screen(), screen().contains("anna@example.com"));
        app.step("tap:Accept");
        tapInDialog("Accept");
        assertTrue(screen(), screen().contains("You have joined the budget"));
        assertEquals(2, ((List<?>) budgetOf(anna).get("participants")).size());

        open("FOLDERS_LISTING_WINDOW");
        menu("Leave budget");
        tapInDialog("Yes");
        assertEquals(1, ((List<?>) budgetOf(anna).get("participants")).size());
        assertTrue(budgetOf(session(Store.SEED_EMAIL, Store.SEED_PASSWORD)).isEmpty());
    }

    @Test
    public void anExtraIncomeIsAddedToThePayPeriod() throws Exception {
        String jan = janHasABudget();
        open("FOLDERS_LISTING_WINDOW");
        app.step("tap:extraIncomesContainer");
        assertEquals(screen(), "ExtraIncomeWindow", app.window());
        app.step("type:receiptsIncomesNewExtraValueView=250");
        app.step("tap:receiptsIncomesConfirmButton");

        List<?> incomes = (List<?>) budgetOf(jan).get("additionalIncomes");
        assertEquals(1, incomes.size());
        assertEquals(250.0, ((Number) ((Map<?, ?>) incomes.get(0)).get("value")).doubleValue(), 0.001);
        // the budget's income, the extra one and their sum
        assertTrue(screen(), screen().contains("250.00") && screen().contains("3 250.00"));
    }

    @Test
    public void theBudgetsStatisticsAndActivityFeedAreShown() throws Exception {
        janHasABudget();
        open("FOLDERS_LISTING_WINDOW");
        app.step("tap:statisticsContainer");
        assertEquals(screen(), "ReceiptsStatisticsFragment", app.window());
        // the seed's receipt of this month in the Groceries folder
        assertTrue(screen(), screen().contains("Total expenses") && screen().contains("42.50"));

        app.step("tap:receiptsStatisticsDataTypeView");
        pickInPopup("Incomes");
        assertTrue(screen(), screen().contains("3 000.00"));

        app.step("back");
        app.step("tap:activityContainer");
        assertEquals(screen(), "ReceiptsFragment", app.window());
        assertTrue(screen(), screen().contains("Budget created") && screen().contains("Jan Kowalski"));
    }

    @Test
    public void aSavingsGoalIsCreatedAndListed() throws Exception {
        String jan = janHasABudget();
        open("FOLDERS_LISTING_WINDOW");
        app.step("tap:shoppingGoalsContainer");
        assertEquals(screen(), "ShoppingGoalsFragment2", app.window());
        app.step("tap:addGoalEmptyButton");
        assertEquals(screen(), "ShoppingGoalCreatorWindow", app.window());
        app.step("type:nameView=New bicycle");
        app.step("type:valueView=1200");
        app.step("tap:shoppingGoalCreatorConfirmButton");

        List<?> goals = (List<?>) call("Account/Wishes/getAll", "sessionId", jan, "completed", "false");
        assertEquals(1, goals.size());
        Map<?, ?> goal = (Map<?, ?>) goals.get(0);
        assertEquals("New bicycle", goal.get("name"));
        assertEquals(1200.0, ((Number) goal.get("value")).doubleValue(), 0.001);
        assertTrue(screen(), screen().contains("New bicycle") && screen().contains("1 200.00"));
    }
}
