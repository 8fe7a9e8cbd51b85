/*
 * Robolectric tests drive the budget screens through a Launcher with text steps such as tap, type,
 * scroll, menu, back and link. They then check two things: the text on the screen and the rows in
 * the server's tables read through StoreTables. Some tests first set up data with direct server
 * calls (register, login, budget create, wish add) and only then open the folders listing window
 * by deep link. Every test gets its Launcher from start and is ended by stop. Each assertion
 * passes screen() as its message, so a failure prints what was shown.
 */
package pl.elnezo.tapon.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static server.StoreTables.call;

import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import app.screens.BudgetInvitationsFragment;

import server.Json.Obj;
import server.Store;
import server.StoreTables;

/** The household budget's jobs: invitations and leaving, extra incomes, statistics and activity, savings goals. */
@RunWith(RobolectricTestRunner.class)
public class BudgetJobsTest {
    /**
     * The running app that every helper and test acts on; it is reassigned before each test.
     */
    private Launcher app;

    @Before
    public void start() throws Exception {
        app = Launcher.startLoggedIn();
    }

    @After
    public void stop() {
        // JUnit runs this after every test, including a failing one, so the app is stopped even
        // when an assertion throws.
        app.stop();
    }

    /** Logs in over HTTP and returns the session id. */
    private static String session(String login, String password) throws Exception {
        // call takes alternating key and value arguments and returns an Object, which is cast here
        // to the session id string that later calls send as "sessionId".
        return (String) call("Authorization/login", "login", login, "password", password);
    }

    /** Jan creates a budget of 3000 a month in the receipts window's budget creator, shared with Piotr, up to its last step. */
    private void janCreatesABudget() throws Exception {
        open("FOLDERS_LISTING_WINDOW");
        app.step("tap:Create");
        // The typed 3000 is the monthly income; the two confirms that follow pass the income page
        // and the payday page before the fixed costs.
        app.step("type:budgetCreatorValueView=3000");
        app.step("tap:budgetCreatorConfirmButton");
        app.step("tap:budgetCreatorConfirmButton");
        // fixed costs: the suggested ones show once switched on, and hide by a tap on their toggle
        assertFalse(screen(), app.shows("Rent"));
        // The suggested costs appear only after this switch; the toggle text is scrolled into view
        // before the tap that hides them.
        app.step("tap:budgetCreatorCostsSwitchView");
        app.step("scrollback:Hide suggested costs");
        app.step("tap:Hide suggested costs");
        assertTrue(screen(), app.shows("Show suggested costs") && !app.shows("Rent"));
        // savings, folders, people: the search for a person shows once sharing is switched on
        for (int step = 0; step < 3; step++) {
            app.step("tap:budgetCreatorConfirmButton");
        }
        // The person search field stays hidden until the sharing switch below is turned on.
        assertFalse(screen(), app.activity.findViewById(R.id.budgetCreatorSharingSearchInputView).isShown());
        app.step("tap:budgetCreatorSharingActivateSwitchView");
        app.step("type:budgetCreatorSharingSearchInputView=piotr@example.com");
        app.step("tap:budgetCreatorSharingSearchConfirmButton");
        app.step("tap:budgetCreatorConfirmButton");
        // The last confirm closes the creator and returns to the folders window, and exactly one
        // invite row, for the searched address, must exist.
        assertEquals(screen(), "ReceiptsFoldersFragment", app.window());
        assertEquals(List.of("piotr@example.com"), StoreTables.rows("invites").stream().map(i -> i.s("recipient")).toList());
    }

    /** A finger's swipe to the left across the row that holds the named view (the receipts window's buttons). */
    private void swipeLeft(String what) throws Exception {
        // The drag starts at the view's centre and ends at x 0 on the same height; for a view at x
        // 100 with width 200 it runs from x 200 to x 0, which reveals the row's hidden buttons.
        View v = app.find(what);
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        float y = at[1] + v.getHeight() / 2f;
        app.drag(at[0] + v.getWidth() / 2f, y, 0, y);
        app.settle();
    }

    /** Opens a window by its deep link. */
    private void open(String window) throws Exception {
        // The window name goes in the link's window query parameter, so
        // open("FOLDERS_LISTING_WINDOW") sends a show link with window=FOLDERS_LISTING_WINDOW.
        app.step("link:tapon://show?window=" + window);
    }

    /** The members of the budget that the user made, as the stand-in stores them. */
    private static List<?> membersOfTheBudgetOf(Obj user) {
        // Finds the budgets row whose _user equals the user's id and reads its _members list,
        // whose size counts the creator plus anyone who joined.
        return (List<?>) StoreTables.row("budgets", "_user", user.l("id")).get("_members");
    }

    /** Anna, on her own phone, makes a budget and invites Jan. */
    private void annaMakesABudgetAndInvitesJan() throws Exception {
        // The budget is created with income 5000, payday 10 and one invitation to the seed user's
        // email, which leaves the logged-in user one pending invitation.
        call("Registration/register", "email", "anna@example.com", "password", "Secret456", "rePassword", "Secret456");
        String anna = session("anna@example.com", "Secret456");
        call("Account/ExtendedBudget/create", "sessionId", anna, "incomeValue", "5000", "payday", "10",
                "invitations[0][email]", Store.SEED_EMAIL);
    }

    private String screen() {
        // Replaces no-break spaces and narrow no-break spaces with plain ones, so expectations
        // such as "3 250.00" match whichever separator the number formatting puts between
        // thousands.
        return app.screen().replaceAll("[\\u00a0\\u202f]", " ");
    }

    @Test
    public void anInvitationToASharedBudgetIsAcceptedAndTheBudgetLeft() throws Exception {
        annaMakesABudgetAndInvitesJan();

        open("FOLDERS_LISTING_WINDOW");
        app.step("tap:Invitations");
        assertEquals(screen(), "BudgetInvitationsFragment", app.window());
        assertTrue(screen(), screen().contains("anna@example.com"));
        // The first Accept is the one on the invitation row; the second is in the confirmation
        // shown over the list.
        app.step("tap:Accept");
        // the question "Join the budget?" over the list
        app.step("tap:Accept");
        assertTrue(screen(), screen().contains("You have joined the budget"));
        // Two members means the creator and the user who has just joined.
        assertEquals(2, membersOfTheBudgetOf(StoreTables.user("anna@example.com")).size());

        // Jan invites Piotr from the people chooser; Ewa, added by mistake, is unticked by a tap on her address
        open("FOLDERS_LISTING_WINDOW");
        app.step("tap:shareBudgetContainer");
        app.step("tap:Add");
        app.step("tap:Not now");
        app.step("type:E-mail address or phone number=ewa@example.com");
        app.step("tap:searchBudgetUserConfirmButton");
        app.step("type:searchBudgetUserInputView=piotr@example.com");
        app.step("tap:searchBudgetUserConfirmButton");
        app.step("tap:ewa@example.com");
        app.step("tap:budgetUsersConfirmButton");
        // The unticked address is not sent, so only the second address becomes an invite row.
        assertEquals(List.of("piotr@example.com"), StoreTables.rows("invites").stream().map(i -> i.s("recipient")).toList());

        open("FOLDERS_LISTING_WINDOW");
        app.step("menu:Leave budget");
        app.confirmDialog();
        // Leaving through the menu and its confirm dialog takes the creator's member count back to
        // one, and the window then offers to create a budget again.
        assertEquals(1, membersOfTheBudgetOf(StoreTables.user("anna@example.com")).size());
        assertTrue(screen(), app.shows("Create a budget"));
    }

    @Test
    public void anExtraIncomeIsAddedToThePayPeriod() throws Exception {
        janCreatesABudget();
        // The Extra income button is on the row that holds Statistics and shows only after that
        // row is swiped left.
        swipeLeft("Statistics");
        app.step("tap:Extra income");
        assertEquals(screen(), "ExtraIncomeWindow", app.window());
        app.step("type:receiptsIncomesNewExtraValueView=250");
        app.step("tap:receiptsIncomesConfirmButton");

        List<Obj> incomes = StoreTables.rows("incomes");
        assertEquals(1, incomes.size());
        // Amounts are doubles, so they are compared with a tolerance of 0.001.
        assertEquals(250.0, incomes.get(0).d("value"), 0.001);
        // the budget's income, the extra one and their sum
        assertTrue(screen(), screen().contains("250.00") && screen().contains("3 250.00"));
    }

    @Test
    public void theBudgetsStatisticsAndActivityFeedAreShown() throws Exception {
        janCreatesABudget();
        app.step("tap:Statistics");
        assertEquals(screen(), "ReceiptsStatisticsFragment", app.window());
        // the seed's receipt of this month in the Groceries folder
        assertTrue(screen(), screen().contains("Total expenses") && screen().contains("42.50"));

        app.step("tap:receiptsStatisticsDataTypeView");
        app.step("tap:Incomes");
        // After the switch to incomes, the budget's income of 3000 shows as "3 000.00" once
        // screen() has normalised the space.
        assertTrue(screen(), screen().contains("3 000.00"));

        // Back leaves the statistics window so that the Activity entry can be tapped.
        app.step("back");
        app.step("tap:Activity");
        assertEquals(screen(), "ReceiptsFragment", app.window());
        // The activity feed lists the creation of the budget together with the seed user's name.
        assertTrue(screen(), screen().contains("Budget created") && screen().contains("Jan Kowalski"));
    }

    @Test
    public void aSavingsGoalIsCreatedAndListed() throws Exception {
        open("FOLDERS_LISTING_WINDOW");
        app.step("tap:Savings goals");
        // With no goals the list shows its own add button, and that button opens the creator.
        assertEquals(screen(), "ShoppingGoalsFragment2", app.window());
        app.step("tap:addGoalEmptyButton");
        assertEquals(screen(), "ShoppingGoalCreatorWindow", app.window());
        app.step("type:nameView=New bicycle");
        app.step("type:valueView=1200");
        app.step("tap:shoppingGoalCreatorConfirmButton");

        // Looks up the saved goal by name; the next check fails, with the screen as its message,
        // if no such row was stored.
        Obj goal = StoreTables.row("wishes", "name", "New bicycle");
        assertNotNull(screen(), goal);
        assertEquals(1200.0, goal.d("value"), 0.001);
        assertTrue(screen(), screen().contains("New bicycle") && screen().contains("1 200.00"));
        // the empty list's add button goes with the empty list
        assertFalse(screen(), app.activity.findViewById(R.id.addGoalEmptyButton).isShown());
    }

    @Test
    public void twoSavingsGoalsAreSelectedAndRemovedTogether() throws Exception {
        // Both goals are added through the server before the window opens, so the list starts with
        // two entries.
        String jan = session(Store.SEED_EMAIL, Store.SEED_PASSWORD);
        call("Account/Wish/add", "sessionId", jan, "name", "Bicycle", "value", "1200");
        call("Account/Wish/add", "sessionId", jan, "name", "Holiday", "value", "3000");
        open("FOLDERS_LISTING_WINDOW");
        app.step("tap:Savings goals");
        app.step("menu:Edit goals");
        app.step("tap:Bicycle");
        app.step("tap:Holiday");
        // In edit mode each tap selects a goal, and the counter confirms that both were selected.
        assertTrue(screen(), screen().contains("Selected: 2"));
        app.step("menu:Remove goals");
        app.step("tap:Remove");
        // Remove in the menu and then in the confirmation deletes every selected goal, which
        // leaves the wishes table empty.
        assertTrue(StoreTables.rows("wishes").isEmpty());
    }

    @Test
    public void aRejectedInvitationToASharedBudgetIsGone() throws Exception {
        annaMakesABudgetAndInvitesJan();

        open("FOLDERS_LISTING_WINDOW");
        // The invitations list is reached here through its container rather than through the
        // Invitations text.
        app.step("tap:budgetInvitationsContainer");
        assertTrue(screen(), screen().contains("anna@example.com"));
        app.step("tap:Reject");

        assertTrue(screen(), !screen().contains("anna@example.com"));
        assertTrue(server.StoreTables.rows("invites").isEmpty());
        assertEquals(1, membersOfTheBudgetOf(StoreTables.user("anna@example.com")).size());
        long jan = StoreTables.seedUser().l("id");
        // No budget may list the seed user's id among its members, so the rejection did not add
        // them anywhere.
        assertTrue(StoreTables.rows("budgets").stream().noneMatch(b -> ((List<?>) b.get("_members")).contains(jan)));
    }

    @Test
    public void aRejectLostWithTheConnectionStopsTheSpinner() throws Exception {
        annaMakesABudgetAndInvitesJan();

        open("FOLDERS_LISTING_WINDOW");
        app.step("tap:budgetInvitationsContainer");
        // The server is stopped after the invitations list has loaded, so the reject request
        // cannot get a reply.
        server.StandInServer.stop();
        app.step("tap:Reject");

        assertEquals(screen(), "BudgetInvitationsFragment", app.window());
        // The casts assume the current window is still the invitations fragment; after the failed
        // request its swipe-to-refresh spinner must not keep running.
        assertFalse(((BudgetInvitationsFragment) ((MainActivity) app.activity).currentWindow).swipeRefresh.isRefreshing());
    }

    @Test
    public void theStatisticsAreShownByWeekAndByYear() throws Exception {
        // The budget is made with a direct server call, which skips the creator so that only the
        // statistics views are exercised.
        call("Account/ExtendedBudget/create", "sessionId", session(Store.SEED_EMAIL, Store.SEED_PASSWORD), "incomeValue", "3000", "payday", "10");
        open("FOLDERS_LISTING_WINDOW");
        app.step("tap:Statistics");
        // the columns are labelled by the days of the week, then by the months
        app.step("tap:receiptsStatisticsWeek");
        assertTrue(screen(), screen().contains("Total expenses"));
        app.step("tap:receiptsStatisticsYear");
        assertEquals(screen(), "ReceiptsStatisticsFragment", app.window());
        assertTrue(screen(), screen().contains("Total expenses"));
    }

    @Test
    public void aFixedCostWithoutAnAmountIsNotSavedInAnEditedBudget() throws Exception {
        call("Account/ExtendedBudget/create", "sessionId", session(Store.SEED_EMAIL, Store.SEED_PASSWORD), "incomeValue", "3000", "payday", "10");
        open("FOLDERS_LISTING_WINDOW");
        // The budget creator is opened from the menu here to edit the budget that the server call
        // made.
        app.step("menu:Edit budget");
        // income, payday, then the fixed costs: a cost of one's own with a name but no amount
        app.step("tap:budgetCreatorConfirmButton");
        app.step("tap:budgetCreatorConfirmButton");
        app.step("tap:budgetCreatorCostsSwitchView");
        app.step("scrollback:Hide suggested costs");
        app.step("tap:Hide suggested costs");
        app.step("scroll:budgetCreatorAddExtraCostButton");
        // The added cost of one's own gets a name but no amount, and the next check expects the
        // creator to refuse to move on.
        app.step("tap:budgetCreatorAddExtraCostButton");
        app.step("type:budgetCostNameView=Gym");

        assertFalse(screen(), app.activity.findViewById(R.id.budgetCreatorConfirmButton).isEnabled());
    }

    @Test
    public void aBudgetExceededByLessThanOneShowsNoMinusZero() throws Exception {
        // an income of 3000 against a fixed cost of 3000.50: the remainder is -0.50
        call("Account/ExtendedBudget/create", "sessionId", session(Store.SEED_EMAIL, Store.SEED_PASSWORD), "incomeValue", "3000", "payday", "10",
                "costs[0][name]", "Rent", "costs[0][value]", "3000.5");
        open("FOLDERS_LISTING_WINDOW");
        // Moves the chart to the view that reports whether the month's budget is exceeded.
        app.step("tap:budgetChartRightArrowView");
        assertTrue(screen(), screen().contains("Over budget this month"));
        // A remainder of -0.50 must not be rounded to a displayed "-0 PLN".
        assertFalse(screen(), screen().contains("-0 PLN"));
    }

    @Test
    public void aLetterTypedIntoASavingsGoalsDepositIsDropped() throws Exception {
        call("Account/Wish/add", "sessionId", session(Store.SEED_EMAIL, Store.SEED_PASSWORD), "name", "Bicycle", "value", "1200");
        open("FOLDERS_LISTING_WINDOW");
        app.step("tap:Savings goals");
        app.step("tap:Bicycle");
        app.step("tap:shoppingGoalAddButton");
        app.step("type:valueView=50x");
        // The typed "50x" must leave only the digits, so the field shows 50 and the letter is
        // nowhere on screen.
        assertTrue(screen(), screen().contains("[valueView] 50") && !screen().contains("50x"));
    }
}
