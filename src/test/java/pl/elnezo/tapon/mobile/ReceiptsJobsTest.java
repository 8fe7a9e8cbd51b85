package pl.elnezo.tapon.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.Json.Obj;
import server.StoreTables;

@RunWith(RobolectricTestRunner.class)
public class ReceiptsJobsTest {
    private Launcher app;

    @Before
    public void start() throws Exception {
        // Launcher.startLoggedIn is used here, unlike the account tests' Launcher.start, so each
        // test can open the folder windows straight away by link.
        app = Launcher.startLoggedIn();
    }

    @After
    public void stop() {
        app.stop();
    }

    /**
     * This test alone runs with Robolectric's native graphics, which really draws views; the rest
     * of the class keeps the default mode.
     */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void aShopsPrivacyPolicyIsShownFromItsRowOnAScannedReceipt() throws Exception {
        // Opening the scan window leads to the app's own Allow button and then to a permission
        // request, which the allow step answers.
        app.step("link:tapon://show?window=SCAN_COMPANY_RECEIPT_WINDOW");
        app.step("tap:Allow");
        app.step("allow");
        // Volt Electronics: a programme the user has not joined, with its own privacy policy
        app.pictureAnswers(Launcher.qrPicture("Volt Electronics Praga\nTOTAL 99.00", 1000));
        // The screen is read only after this wait, so the rows built from the QR picture have to
        // appear within it.
        app.step("wait:3");

        // The policy row sits below the visible part of the receipt, so it is scrolled to before
        // the tap can reach it.
        app.step("scroll:Privacy policy");
        app.step("tap:Privacy policy");
        // The policy opens inside AddReceiptWindow rather than in a new window; app.screen() is
        // the failure message so a failed check prints what was shown.
        assertEquals(app.screen(), "AddReceiptWindow", app.window());
        assertTrue(app.screen(), app.shows("We process your data to run the programme."));
    }

    @Test
    public void theReceiptsWindowListsTheUsersFolders() throws Exception {
        app.step("link:tapon://show?window=FOLDERS_LISTING_WINDOW");

        // Groceries and Home are not made by this test, so both names show that the listing loaded
        // the user's own folders.
        assertEquals("ReceiptsFoldersFragment", app.window());
        String screen = app.screen();
        assertTrue(screen, screen.contains("Groceries") && screen.contains("Home"));
    }

    @Test
    public void aNewFolderWithACategoryIsAddedAndListed() throws Exception {
        app.step("link:tapon://show?window=FOLDERS_LISTING_WINDOW");
        app.step("tap:addFolderContainer");
        assertEquals(app.screen(), "AddReceiptFolderFragment", app.window());
        app.step("type:addFolderNameView=Travel");
        app.step("tap:addFolderChangeButton");
        app.step("tap:Transport");
        app.step("tap:receiptsAddFoldersConfirmButton");

        // The new folder is found by its typed name, and its _category must equal the id of the
        // Transport category row, so the picked category is saved as a reference.
        Obj folder = StoreTables.row("folders", "name", "Travel");
        assertNotNull(folder);
        assertEquals(StoreTables.row("categories", "name", "Transport").l("id"), folder.l("_category"));
        assertTrue(app.screen(), app.screen().contains("Travel"));
    }

    @Test
    public void aLongPressSelectsOneFolderWhichIsMovedToTheArchive() throws Exception {
        app.step("link:tapon://show?window=FOLDERS_LISTING_WINDOW");
        // Holding Home starts selection with that one folder, which the Selected: 1 count confirms
        // before the menu acts on it.
        app.step("hold:Home");
        assertTrue(app.screen(), app.shows("Selected: 1"));
        app.step("menu:Move to archive");

        assertTrue(StoreTables.row("folders", "name", "Home").b("isArchived"));
        // Groceries staying unarchived shows that the move touched only the held folder.
        assertFalse(StoreTables.row("folders", "name", "Groceries").b("isArchived"));
    }

    @Test
    public void filesSelectedInAFolderAreMovedToTheArchive() throws Exception {
        app.step("link:tapon://show?window=FOLDERS_LISTING_WINDOW");
        app.step("tap:Groceries");
        app.step("hold:Receipt Green Grocer");
        app.step("menu:Move to archive");

        // Files inside a folder are archived through the same hold-and-menu path as folders, and
        // the flag lands on the items row.
        assertTrue(StoreTables.row("items", "fileName", "Receipt Green Grocer").b("isArchived"));
    }

    @Test
    public void aReceiptIsMovedToAnotherFolderChosenWithOneTap() throws Exception {
        app.step("link:tapon://show?window=FOLDERS_LISTING_WINDOW");
        app.step("tap:Groceries");
        app.step("hold:Receipt Green Grocer");
        // Move opens ReceiptsSelectFolderWindow; one tap picks Home and Move here confirms it.
        app.step("menu:Move");
        assertEquals(app.screen(), "ReceiptsSelectFolderWindow", app.window());
        app.step("tap:Home");
        app.step("tap:Move here");

        // The move is saved as the item's _folder holding Home's id.
        assertEquals(StoreTables.row("folders", "name", "Home").l("id"),
                StoreTables.row("items", "fileName", "Receipt Green Grocer").l("_folder"));
    }

    @Test
    public void anExpenseEnteredByHandIsAddedToTheFolderChosenWithOneTap() throws Exception {
        app.step("link:tapon://show?window=FOLDERS_LISTING_WINDOW");
        app.step("tap:addNewReceiptButton");
        app.step("tap:Enter an expense manually");
        assertEquals(app.screen(), "AddReceiptExpenseFragment", app.window());
        app.step("type:expenseNameView=Light bulbs");
        // The value is typed as text and read back from the row as a double, hence the 0.001
        // tolerance below.
        app.step("type:expenseValueView=12.99");
        app.step("tap:Home");
        app.step("tap:receiptsAddExpenseConfirmButton");

        Obj item = StoreTables.row("items", "fileName", "Light bulbs");
        assertNotNull(app.screen(), item);
        assertEquals(12.99, item.d("value"), 0.001);
        assertEquals(StoreTables.row("folders", "name", "Home").l("id"), item.l("_folder"));
    }

    @Test
    public void aReceiptPictureSharedToTheAppIsAddedToTheFolderChosenWithOneTap() throws Exception {
        // Any picture file serves for the share, so a screenshot of the current screen is taken
        // and its absolute path passed to the share step.
        File picture = app.screenshot();
        app.step("share:" + picture.getAbsolutePath());
        assertEquals(app.screen(), "AddReceiptFragment", app.window());
        app.step("type:receiptNameView=Hardware store");
        app.step("tap:Home");
        app.step("tap:receiptsAddReceiptConfirmButton");

        Obj item = StoreTables.row("items", "fileName", "Hardware store");
        assertNotNull(app.screen(), item);
        assertEquals(StoreTables.row("folders", "name", "Home").l("id"), item.l("_folder"));
    }

    @Test
    public void aReceiptsNameIsChangedOnItsDetails() throws Exception {
        app.step("link:tapon://show?window=FOLDERS_LISTING_WINDOW");
        app.step("tap:Groceries");
        app.step("tap:Receipt Green Grocer");
        app.step("type:receiptFileNameView=Weekly shopping");
        // The confirm button lies below the edit fields, so it is scrolled to before the tap.
        app.step("scroll:receiptEditConfirmButton");
        app.step("tap:receiptEditConfirmButton");

        assertNotNull(StoreTables.row("items", "fileName", "Weekly shopping"));
        assertTrue(app.screen(), app.screen().contains("Weekly shopping"));
    }

    @Test
    public void aFolderIsRenamedOnItsDetailsAndItsMenuStaysAtHand() throws Exception {
        app.step("link:tapon://show?window=FOLDERS_LISTING_WINDOW");
        app.step("tap:Groceries");
        app.step("menu:Rename");
        // The rename field is addressed by its id or hint, which here is the old name Groceries.
        app.step("type:Groceries=Vegetables");
        app.confirmDialog();

        assertNotNull(StoreTables.row("folders", "name", "Vegetables"));
        assertTrue(app.screen(), app.shows("Vegetables"));
        // the folder's menu still opens after the rename
        app.step("menu:Rename");
        // The menu opened again must still show the new name, so the folder's details kept the
        // renamed folder.
        assertTrue(app.screen(), app.shows("Vegetables"));
    }

    @Test
    public void aHouseholdBudgetIsCreatedStepByStep() throws Exception {
        app.step("link:tapon://show?window=FOLDERS_LISTING_WINDOW");
        app.step("tap:Create");
        assertEquals("BudgetCreatorFragment", app.window());
        app.step("type:budgetCreatorValueView=3000");
        // payday, income, fixed costs, savings, folders, people: the last step creates the budget
        for (int step = 0; step < 6 && "BudgetCreatorFragment".equals(app.window()); step++) {
            app.step("tap:budgetCreatorConfirmButton");
        }

        assertEquals("ReceiptsFoldersFragment", app.window());
        // The first budgets row is taken as the one the creator just made, and its incomeValue
        // must be the 3000 typed above.
        Obj budget = StoreTables.rows("budgets").get(0);
        assertEquals(3000.0, budget.d("incomeValue"), 0.001);
        // Number formatting can group thousands with a no-break or narrow no-break space, so both
        // become plain spaces before 3 000 PLN is matched.
        String screen = app.screen().replaceAll("[\\u00a0\\u202f]", " ");
        assertTrue(screen, screen.contains("3 000 PLN"));
    }

    @Test
    public void anEditedReceiptKeepsItsDate() throws Exception {
        server.Json.Obj receipt = StoreTables.row("items", "fileName", "Receipt Green Grocer");
        // The first ten characters of createdDate are parsed as an ISO yyyy-MM-dd date and
        // reformatted as dd.MM.yyyy, the form the date view is compared against.
        String day = java.time.LocalDate.parse(receipt.s("createdDate").substring(0, 10)).format(java.time.format.DateTimeFormatter.ofPattern("dd.MM.yyyy"));
        // The details window is opened straight by link with the receipt's id as objectId.
        app.step("link:tapon://show?window=RECEIPT_DETAILS_WINDOW&objectId=" + receipt.l("id"));
        assertEquals(day, ((android.widget.TextView) app.find("receiptDateNameView")).getText().toString());

        app.step("type:receiptFileNameView=Weekly shopping");
        app.step("scroll:receiptEditConfirmButton");
        app.step("tap:receiptEditConfirmButton");

        assertTrue(app.screen(), app.screen().contains("Weekly shopping"));
        // After saving a new name, the date view must still show the day from before the edit.
        assertEquals(day, ((android.widget.TextView) app.find("receiptDateNameView")).getText().toString());
        // customCreatedDate must begin with the same yyyy-MM-dd as createdDate, so saving the edit
        // kept the receipt's day.
        assertTrue(receipt.s("customCreatedDate"), receipt.s("customCreatedDate").startsWith(receipt.s("createdDate").substring(0, 10)));
    }

    @Test
    public void anExpiredWarrantyWithoutAValueIsShownInGreyNotInTheColoursOfAValidOne() throws Exception {
        server.Json.Obj home = StoreTables.row("folders", "name", "Home");
        // The add runs holding the lock on StoreTables.store(), so it does not interleave with
        // other code that synchronizes on that object.
        synchronized (StoreTables.store()) {
            // The warranty end is three days before now, cut to whole seconds, in yyyy-MM-dd
            // HH:mm:ss form; it also serves as the created and uploaded dates.
            String ended = java.time.LocalDateTime.now().withNano(0).minusDays(3).format(java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
            // The Kettle row is an expired warranty with no value field at all, the case this test
            // checks.
            StoreTables.add("items", server.Json.obj("_user", StoreTables.seedUser().l("id"), "_folder", home.l("id"), "_file", 0L,
                    "fileName", "Kettle", "createdDate", ended, "uploadedDate", ended, "type", "ADDED_MANUALLY",
                    "isWarranty", true, "warrantyEndDate", ended, "isArchived", false));
        }
        app.step("link:tapon://show?window=FOLDER_DETAILS_WINDOW&objectId=" + home.l("id"));

        android.widget.TextView warranty = (android.widget.TextView) app.find("Warranty has expired");
        // The expected text colours are fixed ARGB values for the expired-warranty label and for
        // the value field.
        assertEquals(0xFF757575, warranty.getCurrentTextColor());
        android.widget.TextView value = (android.widget.TextView) app.find("fileValue");
        assertEquals(0xFF9E9E9E, value.getCurrentTextColor());
    }
}
