/*
 * Checks every lookup table of EnumTables against its name function: codes must run 1, 2, 3 and so
 * on in table order, and each code must have a distinct name. For the tables that have a parse
 * helper, it also checks that each name parses back to its code and that an unknown name or null
 * lands on the fallback entry. It also checks that toZeroBased subtracts one.
 */
package app.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.HashSet;
import java.util.Set;
import java.util.function.IntFunction;
import java.util.function.ToIntFunction;

/**
 * The models turn the server's names into the 1-based codes the screens switch on by scanning a table with its
 * name lookup (the pairs below are the ones the models use); the screens switch on toZeroBased(code).
 */
public class EnumTablesTest {

    @Test
    public void everyCodeATableHoldsHasItsOwnNameAndEveryNameReadsBackAsItsCode() {
        // model: table, name lookup
        assertTable(EnumTables.levelTypeValues(), EnumTables::loyaltyProgramName);            // Level
        // Each call checks only numbering and distinct names, not the text of the names, so any
        // name function that gives n distinct strings passes.
        assertTable(EnumTables.formFieldTypeValues(), EnumTables::formFieldTypeName);         // FormField
        assertTable(EnumTables.localizerStateValues(), EnumTables::localizerStateName);       // UserProfile
        assertTable(EnumTables.userActivityTypeValues(), EnumTables::userActivityTypeName);   // UserActivity
        assertTable(EnumTables.loyaltyCardTypeValues(), EnumTables::sourceTypeName);          // LoyaltyCard
        assertTable(EnumTables.promotionalCodeSourceTypeValues(), EnumTables::codeSourceName); // PromotionalCode
        assertTable(EnumTables.loyaltyCardCodeTypeValues(), EnumTables::barcodeTypeName);     // LoyaltyCardCode
        assertTable(EnumTables.promotionalCouponTypeValues(), EnumTables::mediaTypeName);     // PromotionalCoupon
        assertTable(EnumTables.getShoppingListPeriodTypes(), EnumTables::pinValidityName);    // ShoppingList
        assertTable(EnumTables.getPrizeTypes(), EnumTables::paymentModeName);                 // Prize
        assertTable(EnumTables.promotionalCouponFilterTypeValues(), EnumTables::loyaltyCardTypeName); // PromotionalCouponFilter
        assertTable(EnumTables.loyaltyProgramTypeValues(), EnumTables::promotionBonusTypeName); // LoyaltyProgram
        assertTable(EnumTables.layoutTypeValues(), EnumTables::layoutTypeName);               // DashboardItem
        assertTable(EnumTables.itemTypeValues(), EnumTables::dashboardItemTypeName);          // DashboardItem
        assertTable(EnumTables.propertyTypeValues(), EnumTables::propertyTypeName);           // DashboardItem
        assertTable(EnumTables.promotionBonusTypeValues(), EnumTables::prizeTypeName);        // PromotionBonus
        assertTable(EnumTables.getBudgetIntervalTypes(), EnumTables::reportPeriodName);       // Reminder
        assertTable(EnumTables.getOrderHistoryStatuses(), EnumTables::messageStatusName);     // OrderHistoryEntry
        assertTable(EnumTables.packageTypeValues(), EnumTables::packageTypeName);             // SocketPackage

        // the parse helpers: each name reads back as its code, anything else as the UNKNOWN/UNDEFINED entry
        assertParse(EnumTables.getGenders(), EnumTables::genderName, EnumTables::parseGender, "UNKNOWN");
        assertParse(EnumTables.getMeasurementUnits(), EnumTables::measurementUnitName, EnumTables::parseMeasurementUnit, "UNKNOWN");
        assertParse(EnumTables.getSpotlightItemTypes(), EnumTables::spotlightItemTypeName, EnumTables::parseSpotlightItemType, "UNKNOWN");
        assertParse(EnumTables.getUserFileTypes(), EnumTables::userFileTypeName, EnumTables::parseUserFileType, "UNKNOWN");
        assertParse(EnumTables.getUserFileStates(), EnumTables::userFileStateName, EnumTables::parseUserFileState, "UNKNOWN");
        // This table's fallback entry is named UNDEFINED rather than UNKNOWN, so each call passes
        // in its expected fallback name.
        assertParse(EnumTables.getTapOnNotifyTypes(), EnumTables::tapOnNotifyTypeName, EnumTables::parseTapOnNotifyType, "UNDEFINED");

        // Codes start at 1, while switch cases start at 0: code 1 maps to 0 and code 4 to 3.
        assertEquals(0, EnumTables.toZeroBased(1));
        assertEquals(3, EnumTables.toZeroBased(4));
    }

    /**
     * Fails unless codes[i] equals i + 1 at every index, so a table such as {1, 3} fails at index
     * 1. A repeated name makes names.add return false, and the test fails with that name as the
     * message. An empty table passes.
     */
    private static void assertTable(int[] codes, IntFunction<String> name) {
        Set<String> names = new HashSet<>();
        for (int i = 0; i < codes.length; i++) {
            assertEquals(i + 1, codes[i]);
            assertTrue(name.apply(codes[i]), names.add(name.apply(codes[i])));
        }
    }

    /**
     * Runs the table check first, then a round trip per code: name(code) must parse back to the
     * same code, with the name as the failure message.
     */
    private static void assertParse(int[] codes, IntFunction<String> name, ToIntFunction<String> parse, String unknown) {
        assertTable(codes, name);
        for (int code : codes) {
            assertEquals(name.apply(code), code, parse.applyAsInt(name.apply(code)));
        }
        // An unknown name and null are both checked through name(parse(...)), so parse must return
        // a code whose name is the expected fallback text.
        assertEquals(unknown, name.apply(parse.applyAsInt("NO_SUCH_NAME")));
        assertEquals(unknown, name.apply(parse.applyAsInt(null)));
    }
}
