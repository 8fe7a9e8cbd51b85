/*
 * Each check builds JSON shaped like the server's answer and parses it into a model. It then
 * writes the model with toJson, reparses that text with again and builds the model once more, so a
 * field passes only if both the parse and toJson keep it. Server names for types, units and states
 * are expected as 1-based codes. StorageFile is built once from server JSON, with no round trip.
 */
package app.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The models read the server's JSON, and the screens hand a model on to the next screen as its toJson text
 * ("jsonCompany", "jsonPrize", "jsonList"), which the next screen parses again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ModelJsonTest {

    @Test
    public void aCompanyPrizeAndPromotionHandedToTheNextScreenKeepWhatTheServerSent() throws Exception {
        JSONObject company = obj("id", 7, "name", "Green Grocer", "spentMoney", 120.5, "deposit", 40,
                "logo", obj("id", "31", "url", "https://files.example/File/show/31?h=ab"),
                "currency", obj("code", "PLN", "symbol", "zł", "numberToBasic", 100),
                "loyaltyProgram", obj("type", "CASH_POINT", "points", 180, "isJoined", true, "prizesCount", 3),
                "shops", new JSONArray().put(obj("id", 11)).put(obj("id", 12, "isFavourite", true)));
        JSONObject prize = obj("id", 5, "points", 150, "value", 25, "name", "Voucher", "type", "ONLINE",
                "isExchangeableRemotely", true, "photo", obj("id", "40", "url", "https://files.example/File/show/40"),
                "company", company);

        // Parsed twice: once from the server JSON, and once from the text toJson produced.
        Company c = new Company(again(new Company(company).toJson()));
        assertEquals(7, c.id);
        assertEquals("Green Grocer", c.name);
        assertEquals(120.5, c.spentMoney, 0);
        assertEquals(40, c.deposit, 0);
        assertEquals("31", c.logo.id);
        // getShowUrl is expected to return the stored url unchanged, query string included.
        assertEquals("https://files.example/File/show/31?h=ab", c.logo.getShowUrl());
        assertEquals("PLN", c.currency.code);
        // the shops array gives the summary that toJson writes as flat keys
        assertEquals(2, c.shopsCount);
        assertTrue(c.hasFavouriteShops);
        // Both shops are counted; the favourite flag comes from the second shop, and the first id,
        // 11, from the first element.
        assertEquals(11, c.firstShopId);
        // The loyalty program type name CASH_POINT is expected as code 2.
        assertEquals(2, c.loyaltyProgram.type);
        assertEquals(180, c.loyaltyProgram.points);
        assertTrue(c.loyaltyProgram.isJoined);
        assertEquals(3, c.loyaltyProgram.prizesCount);

        Prize p = new Prize(again(new Prize(prize).toJson()));
        assertEquals(5, p.id);
        assertEquals(150, p.points);
        assertEquals(25, p.value, 0);
        // ONLINE is expected as code 3; hasDeliveryToHome is absent from the JSON and reads as
        // false.
        assertEquals(3, p.type);
        assertTrue(p.exchangeableRemotely);
        assertFalse(p.hasDeliveryToHome);
        assertEquals("https://files.example/File/show/40", p.photo.url);
        assertEquals("Green Grocer", p.company.name);
        // The nested company keeps its shop count through the prize's own round trip.
        assertEquals(2, p.company.shopsCount);

        JSONObject promotion = obj("id", 8, "name", "Spring", "points", 20, "isActive", true, "stopDate", "2030-01-01 00:00:00",
                "company", obj("id", 7, "name", "Green Grocer", "relatedShops", new JSONArray().put(obj("id", 11)).put(obj("id", 12)).put(obj("id", 13))),
                "bonuses", new JSONArray().put(obj("id", 1, "type", "CASH_REBATE", "value", 10, "rebate", 10)));
        Promotion m = new Promotion(again(new Promotion(promotion).toJson()));
        assertEquals(8, m.id);
        assertEquals(20, m.points);
        assertTrue(m.isActive);
        assertEquals("2030-01-01 00:00:00", m.stopDate);
        assertEquals("Green Grocer", m.company.name);
        // numberOfShops is the length of company.relatedShops, which has three elements here.
        assertEquals(3, m.numberOfShops);
        assertEquals(1, m.bonuses.size());
        // The bonus type CASH_REBATE is expected as code 2, and rebate keeps 10.
        assertEquals(2, m.bonuses.get(0).type);
        assertEquals(10, m.bonuses.get(0).rebate, 0);
    }

    @Test
    public void aShoppingListAndAReceiptFileKeepTheirItemsTypesAndReminder() throws Exception {
        JSONObject list = obj("id", 3, "name", "Weekend", "periodType", "ONE_WEEK", "isOwner", true,
                "expectedTotalPurchaseAmount", 17.5, "updateDate", "2024-05-10 12:00:00",
                "reminder", obj("atDate", "2024-05-11 09:30:00", "atPlace", obj("latitude", 52.23, "longitude", 21.01)),
                "items", new JSONArray()
                        .put(obj("id", 1, "name", "Milk", "price", 3.5, "quantity", 2, "unit", "LITER", "isPurchased", true))
                        .put(obj("id", 2, "name", "Bread", "price", 10.5, "quantity", 1, "unit", "ITEM")),
                "sharedWith", new JSONArray().put(obj("id", 9, "name", "Anna", "isOwner", false)));

        ShoppingList l = new ShoppingList(again(new ShoppingList(list).toJson()));
        assertEquals(3, l.id);
        assertEquals("Weekend", l.name);
        // The period name ONE_WEEK is expected as code 2.
        assertEquals(2, l.periodType);
        assertTrue(l.owner);
        assertEquals(17.5, l.expectedTotalPurchaseAmount, 0);
        // The flat reminderDate, latitude and longitude come from the nested reminder.atDate and
        // reminder.atPlace; with atPlace given, hasLocation is true.
        assertEquals("2024-05-11 09:30:00", l.reminderDate);
        assertTrue(l.hasLocation());
        assertEquals(52.23, l.latitude, 0);
        assertEquals(21.01, l.longitude, 0);
        assertEquals(2, l.items.size());
        assertEquals("Milk", l.items.get(0).name);
        // The unit name LITER is expected as code 6, and quantity 2 is read as a number.
        assertEquals(6, l.items.get(0).unit);
        assertEquals(2, l.items.get(0).quantity, 0);
        // Only the first item has isPurchased, so one of two items is completed and the other
        // keeps the list pending.
        assertEquals(1, l.countCompletedItems());
        assertTrue(l.hasPendingItems());
        // The single sharedWith entry counts as one active share.
        assertEquals(1, l.listActiveShares().size());

        JSONObject file = obj("id", 21, "storageItemId", 21, "fileName", "receipt.jpg", "type", "RECEIPT", "state", "VALID",
                "value", 42.99, "createdDate", "2024-05-01 10:00:00", "url", "https://files.example/File/show/77",
                "isLinkFile", true, "owner", obj("name", "Jan Kowalski"),
                "folder", obj("id", 4, "name", "Groceries", "value", 100, "isOwner", true));
        // Built straight from server JSON, without the toJson round trip.
        StorageFile f = new StorageFile(file);
        // storageId is read from storageItemId.
        assertEquals(21, f.storageId);
        // RECEIPT and VALID are both expected as code 2.
        assertEquals(2, f.type);
        assertEquals(2, f.state);
        assertEquals(42.99, f.value, 0);
        assertTrue(f.isLinkFile);
        // ownerName flattens owner.name, and folder keeps its nested id and name.
        assertEquals("Jan Kowalski", f.ownerName);
        assertEquals(4, f.folder.id);
        assertEquals("Groceries", f.folder.name);
        // unknown names fall back to the UNKNOWN entries
        StorageFile other = new StorageFile(obj("type", "SCAN", "state", "LOST"));
        // SCAN falls back to type 4 and LOST to state 3.
        assertEquals(4, other.type);
        assertEquals(3, other.state);
    }

    /** The text a screen puts in the next screen's arguments, parsed as that screen does. */
    static JSONObject again(JSONObject json) throws JSONException {
        // Writes the object to text and parses it back, so only what JSON text can hold survives.
        return new JSONObject(json.toString());
    }

    /**
     * Takes alternating String keys and values; the argument count must be even.
     */
    static JSONObject obj(Object... keysAndValues) throws JSONException {
        JSONObject json = new JSONObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            json.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return json;
    }
}
