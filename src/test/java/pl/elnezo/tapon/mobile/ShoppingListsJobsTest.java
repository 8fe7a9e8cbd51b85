/*
 * Drives the logged-in app through shopping-list jobs: creating, copying and deleting lists,
 * filling one from the product suggester, sharing it, and saving its shop and reminders. Most
 * tests start from the Weekend list found by name through weekendId, and check the lists and
 * listItems rows in StoreTables. Changes made by another session go through StoreTables.call to
 * the server, after which a wait lets the app show them. The helpers at the end find views inside
 * rows of the products and suggestions lists, and showsDelete judges whether a row's Delete can be
 * seen by comparing two drawings of the row.
 */
package pl.elnezo.tapon.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static server.StoreTables.call;

import android.os.Bundle;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import server.Json.Obj;
import server.StoreTables;

@RunWith(RobolectricTestRunner.class)
public class ShoppingListsJobsTest {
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
    public void aListIsCreatedOpenedAndThenDeletedFromTheLists() throws Exception {
        app.step("link:tapon://show?window=CHECKLISTS_WINDOW");
        app.step("tap:addListButton");
        // The advanced switch shows the place reminder option and a second tap hides it again, so
        // both states are checked before the list is named.
        app.step("tap:advanceSwitchView");
        assertTrue(app.screen(), app.shows("Remind me near the shop"));
        app.step("tap:advanceSwitchView");
        assertFalse(app.screen(), app.shows("Remind me near the shop"));
        app.step("type:listNameView=Party");
        app.step("tap:shoppingListCreatorConfirmButton");

        assertEquals("ShoppingListDetailsWindow", app.window());
        assertTrue(app.screen(), app.screen().contains("Party"));
        assertTrue(lists().stream().anyMatch(l -> "Party".equals(l.get("name"))));

        // Two backs return to the lists window, where holding Party selects it; with a list
        // selected, addListButton offers Remove.
        app.step("back");
        app.step("back");
        app.step("hold:Party");
        app.step("tap:addListButton");
        app.step("tap:Remove");

        assertTrue(lists().stream().noneMatch(l -> "Party".equals(l.get("name"))));
        assertFalse(app.screen(), app.screen().contains("Party"));
        // Weekend must still be listed, so only the held list was deleted.
        assertTrue(app.screen(), app.screen().contains("Weekend"));
    }

    @Test
    public void aListIsCopiedWithItsItemsToBuy() throws Exception {
        app.step("link:tapon://show?window=CHECKLIST_DETAILS_WINDOW&objectId=" + weekendId());
        app.step("menu:Copy the list");
        app.step("type:listNameView=Weekend again");
        app.step("tap:shoppingListCreatorConfirmButton");
        // The copy's id is found by its new name; getAsLong throws if no such list was saved.
        long copy = lists().stream().filter(l -> "Weekend again".equals(l.get("name"))).mapToLong(l -> (Long) l.get("id")).findFirst().getAsLong();
        // Copied items come in unticked and keep their quantities, as Milk's 2 shows.
        assertEquals(false, item(copy, "Bread").get("isPurchased"));
        assertEquals(2.0, (Double) item(copy, "Milk").get("quantity"), 0.001);
        // The copy's row shows 0/2 for its two copied items.
        assertTrue(app.screen(), app.screen().contains("Weekend again") && app.screen().contains("0/2"));
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void itemsAreAddedFromTheSuggesterGivenAQuantityACommentAndTicked() throws Exception {
        long id = weekendId();
        app.step("link:tapon://show?window=CHECKLIST_DETAILS_WINDOW&objectId=" + id);

        // The confirm button on the list's details opens the product search.
        app.step("tap:shoppingListConfirmButton");
        app.step("type:searchShoppingProductInputView=Tom");
        // the typed name's row adds a product by that name; on the list, its Delete shows only once the row is swiped
        app.tap(suggestion("Tom").findViewById(R.id.itemBoxView));
        app.step("tap:productConfirmView");
        // A product added straight from its typed name gets a quantity of 1.
        assertEquals(1.0, (Double) item(id, "Tom").get("quantity"), 0.001);
        android.view.View tom = suggestion("Tom");
        assertFalse(showsDelete(tom));
        // The row's place on screen anchors a leftward drag across its middle, from x+300 to
        // x+100, a 200-pixel swipe that should reveal Delete.
        int[] at = new int[2];
        tom.getLocationOnScreen(at);
        app.drag(at[0] + 300, at[1] + tom.getHeight() / 2, at[0] + 100, at[1] + tom.getHeight() / 2);
        // settle lets the swipe finish before the row is drawn again.
        app.settle();
        assertTrue(showsDelete(tom));
        app.tap(tom.findViewById(R.id.deleteIconView));
        // Tapping the revealed Delete removes the Tom row from listItems, so item returns null.
        assertEquals(null, item(id, "Tom"));
        app.step("type:searchShoppingProductInputView=Tom");
        // the add icon beside the suggestion
        app.tap(((android.view.View) app.find("Tomatoes").getParent()).findViewById(R.id.addView));
        // A product added from a suggestion's add icon asks for a quantity first; 3 is saved as
        // Tomatoes' quantity.
        app.step("type:productQuantityView=3");
        app.step("tap:productConfirmView");
        // Confirming the search returns to the list, whose rows are then reached through tapInRow.
        app.step("tap:shoppingListConfirmButton");

        // The number view in Milk's row opens the same quantity editor, now set to 4.
        tapInRow("Milk", "numberView");
        app.step("type:productQuantityView=4");
        app.step("tap:productConfirmView");

        // Tapping Milk's name opens its comment field, and the edit icon in the same row saves the
        // typed comment.
        app.step("tap:Milk");
        app.step("type:commentView=lactose free");
        tapInRow("Milk", "editIconView");

        tapInRow("Bread", "selectionIconView");
        app.step("scroll:Tomatoes");

        Map<String, Object> tomatoes = item(id, "Tomatoes"), milk = item(id, "Milk"), bread = item(id, "Bread");
        assertEquals(3.0, (Double) tomatoes.get("quantity"), 0.001);
        assertEquals(4.0, (Double) milk.get("quantity"), 0.001);
        assertEquals("lactose free", milk.get("comment"));
        assertEquals(false, bread.get("isPurchased"));
        String screen = app.screen();
        // Tomatoes joins Milk and Bread, so the count reads 0/3.
        assertTrue(screen, screen.contains("Tomatoes") && screen.contains("0/3"));
    }

    @Test
    public void aListSharedWithAFriendShowsTheFriendsChangesOverTheSocket() throws Exception {
        // A second account is registered and logged in straight through server calls, not the app;
        // the returned session id lets the test act as that user later.
        call("Registration/register", "email", "anna@example.com", "password", "Secret456", "rePassword", "Secret456");
        String anna = (String) call("Authorization/login", "login", "anna@example.com", "password", "Secret456");
        long id = weekendId();
        app.step("link:tapon://show?window=CHECKLIST_DETAILS_WINDOW&objectId=" + id);

        app.step("menu:Share");
        // the person does not let the app read the phone's contacts
        app.step("tap:Not now");
        // the address is typed, as for a person who is not among the phone's contacts
        app.step("type:searchShoppingUserInputView=anna@example.com");
        app.step("tap:searchShoppingUserConfirmButton");
        app.step("tap:shoppingListUsersConfirmButton");
        // A comma in _members shows that the list now has more than one member id.
        assertTrue(lists().stream().filter(l -> (Long) l.get("id") == id).findFirst().get().get("_members").toString().contains(","));
        assertEquals("ShoppingListDetailsWindow", app.window());
        assertTrue(app.screen(), app.screen().contains("2 people"));

        // The other user adds Coffee through the server, and after the wait the app's count must
        // show three items.
        call("Account/Checklist/Item/add", "sessionId", anna, "checklistId", String.valueOf(id), "name", "Coffee");
        app.step("wait:2");
        assertTrue(app.screen(), app.screen().contains("1/3"));
    }

    @Test
    public void aDoneListChangedElsewhereStaysOnTheDoneTab() throws Exception {
        long id = weekendId();
        // Each Weekend item is marked bought straight in the store, so the list belongs on the
        // Done tab before any other change.
        StoreTables.rows("listItems").stream().filter(i -> i.l("_list") == id).forEach(i -> i.put("isPurchased", true));
        app.step("link:tapon://show?window=CHECKLISTS_WINDOW");
        app.step("tap:Done");
        assertTrue(app.screen(), app.screen().contains("Weekend"));

        // the same user renames the list on another device; the socket tells the app
        String jan = (String) call("Authorization/login", "login", server.Store.SEED_EMAIL, "password", server.Store.SEED_PASSWORD);
        call("Account/Checklist/save", "sessionId", jan, "id", String.valueOf(id), "name", "Long weekend");
        app.step("wait:2");
        assertTrue(app.screen(), app.screen().contains("Long weekend"));
    }

    @Test
    public void theListsShopPlaceAndReminderAreSaved() throws Exception {
        long id = weekendId();
        app.step("link:tapon://show?window=CHECKLIST_DETAILS_WINDOW&objectId=" + id);
        app.step("menu:Settings");
        assertTrue(app.screen(), app.shows("List name"));
        app.step("type:listNameView=Weekend at the grocer");
        app.step("tap:Remind me near the shop");
        // the phone has no location turned on: the app says the reminder needs it
        app.step("tap:I understand");
        app.step("tap:selectShopView");
        // the map host's answer: the place under the map's centre when the person confirms (the map needs
        // Google Play services, so the chooser's search and confirm wait for a map that never comes here)
        app.screens.BaseLocationFragment chooser = ((MainActivity) app.activity).currentWindow;
        Bundle picked = new Bundle();
        // The picked place is built from two coordinates, and the saved _atPlace is later expected
        // to contain 52.1935.
        picked.putSerializable("selectedPlace", new app.model.ShoppingPlace(21.0340, 52.1935));
        // The chooser is given a pending result carrying selectedPlace, and popWindow returns to
        // the settings, which then receive it.
        chooser.setPendingResult(1, picked);
        ((MainActivity) app.activity).popWindow();
        app.settle();
        app.step("tap:Remind me at a set time");
        // Switching to a set-time reminder brings up both the Time and Date fields.
        assertTrue(app.screen(), app.shows("Time") && app.shows("Date"));
        app.step("tap:shoppingListSettingsConfirmButton");
        Map<String, Object> list = lists().stream().filter(l -> (Long) l.get("id") == id).findFirst().get();
        assertEquals("Weekend at the grocer", list.get("name"));
        assertTrue(app.screen(), app.screen().contains("Weekend at the grocer"));
        assertTrue(String.valueOf(list.get("_atPlace")), String.valueOf(list.get("_atPlace")).contains("52.1935"));
        // A non-null _atDate shows that the set-time reminder was saved along with the place.
        assertTrue(String.valueOf(list.get("_atDate")), list.get("_atDate") != null);
    }

    @Test
    public void aShopFoundWithTheKeyboardsDoneKeyIsPickedFromTheChoosersList() throws Exception {
        app.step("link:tapon://show?window=CHECKLISTS_WINDOW");
        app.step("tap:addListButton");
        app.step("tap:advanceSwitchView");
        app.step("tap:Remind me near the shop");
        app.step("tap:I understand");
        app.step("tap:selectShopView");
        app.step("type:searchShoppingPlaceInputView=Mokotów");
        // the keyboard's Done key, before the map (which needs Google Play services) has come
        ((android.widget.EditText) app.find("searchShoppingPlaceInputView")).onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        app.settle();
        app.step("tap:Green Grocer Mokotów");
        // Picking a search result keeps PlaceChooserFragment open with its confirm button shown.
        assertEquals("PlaceChooserFragment", app.window());
        assertTrue(app.screen(), app.find("searchShoppingPlaceConfirmButton").isShown());
    }

    // ---- the host's part and the stand-in's store ----

    private long weekendId() throws Exception {
        // getAsLong throws NoSuchElementException if no list is named Weekend.
        return lists().stream().filter(l -> "Weekend".equals(l.get("name"))).mapToLong(l -> (Long) l.get("id")).findFirst().getAsLong();
    }

    /** A finger's tap on the view with that id name in the row that shows the text. */
    private void tapInRow(String text, String idName) throws Exception {
        app.tap(inRow(text, idName));
    }

    /** The shown view with that id name in the row of the list's products that shows the given text. */
    private android.view.View inRow(String text, String idName) throws Exception {
        // The text is scrolled into view first, so its row is among the recycler's attached
        // children; only those are searched, each row's shown views being checked for a TextView
        // whose text equals the given one.
        androidx.recyclerview.widget.RecyclerView products = (androidx.recyclerview.widget.RecyclerView) app.find("productsContainer");
        app.step("scroll:" + text);
        for (int r = 0; r < products.getChildCount(); r++) {
            List<android.view.View> row = Launcher.shownViews(products.getChildAt(r));
            if (row.stream().anyMatch(v -> v instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) v).getText()))) {
                for (android.view.View child : row) {
                    // getId() > 0 skips views without an id, which report View.NO_ID, -1.
                    if (child.getId() > 0 && idName.equals(Launcher.idName(child))) {
                        return child;
                    }
                }
            }
        }
        // The failure message carries the whole screen so a missing row can be seen.
        throw new AssertionError("No row of " + text + " shows " + idName + "\n" + app.screen());
    }

    /** The row of the suggestions whose name is the given text. */
    private android.view.View suggestion(String name) {
        android.view.ViewGroup rows = (android.view.ViewGroup) app.find("shoppingListProductsListView");
        for (int r = 0; r < rows.getChildCount(); r++) {
            // Each suggestion row must have a nameView TextView; the first whose text equals the
            // name is returned.
            if (name.contentEquals(((android.widget.TextView) rows.getChildAt(r).findViewById(R.id.nameView)).getText())) {
                return rows.getChildAt(r);
            }
        }
        throw new AssertionError("No suggestion " + name + "\n" + app.screen());
    }

    /** Whether the row's Delete can be seen: the row looks different drawn without it. */
    private static boolean showsDelete(android.view.View row) {
        android.view.View delete = row.findViewById(R.id.deleteIconView);
        // A Delete that stays VISIBLE but lies outside the drawn part of the row changes no
        // pixels, so the row is drawn with and without it and the two bitmaps compared.
        android.graphics.Bitmap with = drawn(row);
        delete.setVisibility(android.view.View.INVISIBLE);
        android.graphics.Bitmap without = drawn(row);
        // The row is left with Delete VISIBLE, whatever state it had before the check.
        delete.setVisibility(android.view.View.VISIBLE);
        return !with.sameAs(without);
    }

    private static android.graphics.Bitmap drawn(android.view.View v) {
        // The bitmap takes the view's current size, so the view must be laid out; a zero width or
        // height makes createBitmap throw IllegalArgumentException.
        android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(v.getWidth(), v.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        v.draw(new android.graphics.Canvas(b));
        return b;
    }

    private static Map<String, Object> item(long list, String name) throws Exception {
        // Returns null when no row matches, which the delete check relies on.
        return StoreTables.rows("listItems").stream().filter(i -> (Long) i.get("_list") == list && name.equals(i.get("name"))).findFirst().orElse(null);
    }

    private static List<Obj> lists() throws Exception {
        return StoreTables.rows("lists");
    }
}
