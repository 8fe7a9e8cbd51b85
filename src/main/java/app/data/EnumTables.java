/*
 * Turns small integer codes, numbered from 1, into text names and back, and keeps one cached array
 * of valid codes for each category. Each get method builds its array once, lazily and under the
 * class lock, with identityArray, so a category of size n holds 1 to n; the matching Values method
 * hands out a copy of that array. The parse methods walk such a copy, pass each code to the
 * matching Name switch and compare the result with the input, falling back to a fixed code when
 * nothing matches. Every Name switch except dateRangeTypeName, and every map switch, throws
 * NullPointerException for a code it does not list.
 */
package app.data;

/**
 * Has only static members. Every static synchronized getter locks on the EnumTables class object,
 * so getters for different categories also wait for each other while one of them builds its array.
 */
public class EnumTables {

    /**
     * Turns one of four exact names into 1 to 4 in the order AUTO, TEXT, BYTE, NUMERIC, so "BYTE"
     * gives 3; compactionValueOf leads here as well.
     */
    public static int parseCompaction(
            String name) {
        // The null check comes first because name.equals would fail on null anyway; this way the
        // exception carries a message.
        if (name == null) throw new NullPointerException("Name is null");
        // String.equals compares case by case, so "auto" or " AUTO" match nothing and reach the
        // throw below.
        if (name.equals("AUTO")) return 1;
        else if (name.equals("TEXT")) return 2;
        else if (name.equals("BYTE")) return 3;
        else if (name.equals("NUMERIC")) return 4;
        // Any name outside the four throws IllegalArgumentException whose message ends with the
        // rejected name, so "FOO" yields a message ending in ".FOO".
        throw new IllegalArgumentException("No enum constant com.google.zxing.pdf417.encoder.Compaction."+name);
    }

    /**
     * Delegates without changes, so it keeps parseCompaction's results and its two exceptions:
     * NullPointerException for null and IllegalArgumentException for an unknown name.
     */
    public static int compactionValueOf(String name) {
        return parseCompaction(name);
    }

    /**
     * Subtracts one so that a code counted from 1 becomes an index counted from 0; 3 becomes 2,
     * which fits the arrays built by identityArray, where code k sits at index k - 1.
     */
    public static int toZeroBased(int valueFromOffset) {
        // Zero is the only input rejected here, and it throws NullPointerException rather than
        // returning -1.
        if (valueFromOffset == 0) throw new NullPointerException();
        // Negative inputs are not checked: -1 gives -2, and Integer.MIN_VALUE wraps around to
        // Integer.MAX_VALUE under int arithmetic.
        return valueFromOffset - 1;
    }
    // Returns {1, 2, ..., n}.
    public static int[] identityArray(int n) {
        // n must not be negative, because a negative length makes the array creation throw
        // NegativeArraySizeException; n = 0 gives an empty array and the loop body never runs.
        int[] result = new int[n];
        // The assignment chain stores i + 1 into result[i] using the current i and then moves i on
        // to that same value, so the loop needs no body. For n = 3 it writes result[0]=1,
        // result[1]=2 and result[2]=3, then stops once i reaches 3.
        for (int i = 0; i < n; i = result[i] = i + 1);
        return result;
    }
    /**
     * Looks only at the lowest bit, so zero and negative even numbers such as -4 also give true,
     * and 7 gives false.
     */
    public static boolean isEvenBit(int n) { return (n&1) == 0; }
    /**
     * Tests only the bit worth 4: 5 and 12 give true, 3 and 8 give false.
     */
    public static boolean hasBitFour(int n) { return (n&4) != 0; }


    /**
     * Each of these caches stays null until its getter first runs. Because the fields are public,
     * code elsewhere can read or replace them without the class lock; a getter returns whatever
     * non-null array it finds there.
     */
    public static int[] tapOnNotifyTypes;
    public static int[] tapOnUriActionTypes;
    public static int[] userActivityTypes;
    public static int[] userFileStates;
    public static int[] userFileTypes;
    public static int[] serverErrorCodes;
    public static int[] commandNames;
    public static int[] contentUpdateTypes;
    public static int[] packageTypes;
    public static int[] numberStringFormats;
    public static int[] distanceFilters;
    public static int[] dateFilters;
    public static int[] adsActionTypes;
    public static int[] budgetIntervalTypes;
    public static int[] companyFormFieldTypes;
    public static int[] dashboardLayoutTypes;
    public static int[] dashboardPropertyTypes;
    public static int[] dashboardItemTypes;
    public static int[] dateRangeTypes;
    public static int[] filterChannelTypes;
    public static int[] genders;
    public static int[] levelTypes;
    public static int[] localizerStates;
    public static int[] loyaltyCardTypes;
    public static int[] loyaltyCardCodeTypes;
    public static int[] loyaltyProgramTypes;
    public static int[] measurementUnits;
    public static int[] orderHistoryStatuses;
    public static int[] prizeTypes;
    public static int[] promotionBonusTypes;
    public static int[] promotionalCodeSourceTypes;
    public static int[] promotionalCouponTypes;
    public static int[] promotionalCouponFilterTypes;
    public static int[] receiptActivityTypes;
    public static int[] shoppingListPeriodTypes;
    public static int[] spotlightItemTypes;

    /**
     * Like every Values method below, this one returns a clone of the cached array, so a caller
     * that writes into the result leaves the cache and other callers' copies untouched; each call
     * allocates a new array.
     */
    public static int[] distanceFilterValues() {
        return getDistanceFilters().clone();
    }
    public static int[] dateFilterValues() {
        return getDateFilters().clone();
    }
    public static int[] adsActionTypeValues() {
        return getAdsActionTypes().clone();
    }
    public static int[] budgetIntervalTypeValues() {
        return getBudgetIntervalTypes().clone();
    }
    public static int[] formFieldTypeValues() {
        return getCompanyFormFieldTypes().clone();
    }
    public static int[] layoutTypeValues() {
        return getDashboardLayoutTypes().clone();
    }
    public static int[] propertyTypeValues() {
        return getDashboardPropertyTypes().clone();
    }
    public static int[] itemTypeValues() {
        return getDashboardItemTypes().clone();
    }
    public static int[] dateRangeTypeValues() {
        return getDateRangeTypes().clone();
    }
    public static int[] filterChannelTypeValues() {
        return getFilterChannelTypes().clone();
    }
    /**
     * parseGender relies on this copy listing exactly the codes genderName accepts, 1 to 4.
     */
    public static int[] genderValues() {
        return getGenders().clone();
    }
    public static int[] levelTypeValues() {
        return getLevelTypes().clone();
    }
    public static int[] localizerStateValues() {
        return getLocalizerStates().clone();
    }
    public static int[] loyaltyCardTypeValues() {
        return getLoyaltyCardTypes().clone();
    }
    public static int[] loyaltyCardCodeTypeValues() {
        return getLoyaltyCardCodeTypes().clone();
    }
    public static int[] loyaltyProgramTypeValues() {
        return getLoyaltyProgramTypes().clone();
    }
    /**
     * parseMeasurementUnit walks this copy; its ten codes match the ten cases of
     * measurementUnitName.
     */
    public static int[] measurementUnitValues() {
        return getMeasurementUnits().clone();
    }
    public static int[] orderHistoryStatusValues() {
        return getOrderHistoryStatuses().clone();
    }
    public static int[] prizeTypeValues() {
        return getPrizeTypes().clone();
    }
    public static int[] promotionBonusTypeValues() {
        return getPromotionBonusTypes().clone();
    }
    public static int[] promotionalCodeSourceTypeValues() {
        return getPromotionalCodeSourceTypes().clone();
    }
    public static int[] promotionalCouponTypeValues() {
        return getPromotionalCouponTypes().clone();
    }
    public static int[] promotionalCouponFilterTypeValues() {
        return getPromotionalCouponFilterTypes().clone();
    }
    public static int[] receiptActivityTypeValues() {
        return getReceiptActivityTypes().clone();
    }
    public static int[] shoppingListPeriodTypeValues() {
        return getShoppingListPeriodTypes().clone();
    }
    /**
     * parseSpotlightItemType walks this copy; its ten codes match the ten cases of
     * spotlightItemTypeName.
     */
    public static int[] spotlightItemTypeValues() {
        return getSpotlightItemTypes().clone();
    }
    /**
     * parseTapOnNotifyType takes this copy once in its for-each loop; its nine codes match
     * tapOnNotifyTypeName.
     */
    public static int[] tapOnNotifyTypeValues() {
        return getTapOnNotifyTypes().clone();
    }
    public static int[] tapOnUriActionTypeValues() {
        return getTapOnUriActionTypes().clone();
    }
    public static int[] userActivityTypeValues() {
        return getUserActivityTypes().clone();
    }
    /**
     * parseUserFileState walks this copy, which holds codes 1 to 3.
     */
    public static int[] userFileStateValues() {
        return getUserFileStates().clone();
    }
    /**
     * parseUserFileType walks this copy, which holds codes 1 to 4.
     */
    public static int[] userFileTypeValues() {
        return getUserFileTypes().clone();
    }
    /**
     * The copy holds codes 1 to 324, which is exactly the range serverErrorCodeValue accepts.
     */
    public static int[] serverErrorCodeValues() {
        return getServerErrorCodes().clone();
    }
    public static int[] commandNameValues() {
        return getCommandNames().clone();
    }
    public static int[] contentUpdateTypeValues() {
        return getContentUpdateTypes().clone();
    }
    public static int[] packageTypeValues() {
        return getPackageTypes().clone();
    }
    public static int[] numberStringFormatValues() {
        return getNumberStringFormats().clone();
    }


    /**
     * Gives the code whose userFileTypeName equals the input exactly; "RECEIPT" matches at index 1
     * and returns 2.
     */
    public static int parseUserFileType(String type) {
        // Each call to userFileTypeValues makes a fresh copy, so the length check and the reads
        // below each take their own copy of the same 1 to 4 contents.
        for (int i = 0; i < userFileTypeValues().length; i++) {
            // The name comes from the switch and calls equals on the input, so a null input only
            // fails to match and never throws here. The name switch has to cover every code in the
            // array, or it throws during the scan.
            if (userFileTypeName(userFileTypeValues()[i]).equals(type)) {
                return userFileTypeValues()[i];
            }
        }

        // 4 is the code userFileTypeName calls "UNKNOWN", so unmatched, null or wrongly cased
        // input ends up the same as a literal "UNKNOWN".
        return 4;
    }

    /**
     * Matches the input against userFileStateName for codes 1 to 3; "VALID" returns 2 on the
     * second pass.
     */
    public static int parseUserFileState(String state) {
        for (int i = 0; i < userFileStateValues().length; i++) {
            // The comparison is exact, so "valid" or "VALID " match nothing and fall through to
            // the fallback.
            if (userFileStateName(userFileStateValues()[i]).equals(state)) {
                return userFileStateValues()[i];
            }
        }

        // Returns 3, the code named "UNKNOWN", when no name matches, including for null input.
        return 3;
    }

    /**
     * Scans the gender codes in order: for "FEMALE", code 1 gives "MALE" and fails, then code 2
     * matches and 2 is returned.
     */
    public static int parseGender(String code) {
        for (int i = 0; i < genderValues().length; i++) {
            // Lowercase input such as "female" never matches, because genderName returns only
            // uppercase names.
            if (genderName(genderValues()[i]).equals(code)) {
                return genderValues()[i];
            }
        }

        // 4 is the code whose name is "UNKNOWN", so input that is not recognized becomes the same
        // code as an explicit "UNKNOWN".
        return 4;

    }

    /**
     * Looks up a unit name among codes 1 to 10; "GRAM" is the fourth name, so it returns 4.
     */
    public static int parseMeasurementUnit(String  unit) {
        for (int i = 0; i < measurementUnitValues().length; i++) {
            // The first match wins, and the ten names differ from one another, so at most one code
            // can match.
            if (measurementUnitName(measurementUnitValues()[i]).equals(unit)) {
                return measurementUnitValues()[i];
            }
        }

        // 10 is the last code and is named "UNKNOWN" in measurementUnitName; any name not found
        // lands here.
        return 10;

    }

    /**
     * Finds the spotlight code for a name; "AD" is reached at index 8 and returns 9.
     */
    public static int parseSpotlightItemType(String code) {
        for (int i = 0; i < spotlightItemTypeValues().length; i++) {
            // spotlightItemTypeName must accept every code in the array, 1 to 10, or the scan
            // throws NullPointerException before it reaches the fallback.
            if (spotlightItemTypeName(spotlightItemTypeValues()[i]).equals(code)) {
                return spotlightItemTypeValues()[i];
            }
        }

        // Returns 10, the "UNKNOWN" code, when nothing matches.
        return 10;
    }

    /**
     * Builds codes 1 to 9 on the first call. Holding the class lock makes a second thread wait and
     * then see the array the first thread stored, rather than building its own.
     */
    public static synchronized int[] getTapOnNotifyTypes() {
        // The null test is what makes the build happen once; later calls return the stored array,
        // the same object each time, without copying it.
        if (tapOnNotifyTypes == null) {
            tapOnNotifyTypes = identityArray(9);
        }

        return tapOnNotifyTypes;
    }

    /**
     * Two codes, 1 and 2; urlActionName is the switch in this class that has exactly those two
     * cases.
     */
    public static synchronized int[] getTapOnUriActionTypes() {
        if (tapOnUriActionTypes == null) {
            tapOnUriActionTypes = identityArray(2);
        }

        return tapOnUriActionTypes;
    }

    /**
     * Thirty codes, matching the cases 1 to 30 of userActivityTypeName.
     */
    public static synchronized int[] getUserActivityTypes() {
        if (userActivityTypes == null) {
            userActivityTypes = identityArray(30);
        }

        return userActivityTypes;
    }

    /**
     * Unlike the index loops above, the for-each loop takes one copy of the codes; "SHOW_WINDOW"
     * matches at code 6.
     */
    public static int parseTapOnNotifyType(String typeName) {
        for (int type : tapOnNotifyTypeValues()) {
            // The comparison is exact and case-sensitive, and a null typeName simply never
            // matches.
            if (tapOnNotifyTypeName(type).equals(typeName)) {
                return type;
            }
        }

        // 9 is also the code that tapOnNotifyTypeName names "UNDEFINED", so the caller cannot tell
        // a real "UNDEFINED" from a name that was not found.
        return 9;
    }

    /**
     * Three codes, matching userFileStateName's cases, which parseUserFileState relies on.
     */
    public static synchronized int[] getUserFileStates() {
        if (userFileStates == null) {
            userFileStates = identityArray(3);
        }

        return userFileStates;
    }

    /**
     * Four codes, matching userFileTypeName's cases, which parseUserFileType relies on.
     */
    public static synchronized int[] getUserFileTypes() {
        if (userFileTypes == null) {
            userFileTypes = identityArray(4);
        }

        return userFileTypes;
    }

    /**
     * 324 codes, the largest table here; serverErrorCodeValue has a case for each of them.
     */
    public static synchronized int[] getServerErrorCodes() {
        if (serverErrorCodes == null) {
            serverErrorCodes = identityArray(324);
        }

        return serverErrorCodes;
    }

    /**
     * Five codes, matching the five cases of commandName.
     */
    public static synchronized int[] getCommandNames() {
        if (commandNames == null) {
            commandNames = identityArray(5);
        }

        return commandNames;
    }

    /**
     * Four codes, built on the first call and shared after that.
     */
    public static synchronized int[] getContentUpdateTypes() {
        if (contentUpdateTypes == null) {
            contentUpdateTypes = identityArray(4);
        }

        return contentUpdateTypes;
    }

    /**
     * Six codes, matching the six cases of packageTypeName.
     */
    public static synchronized int[] getPackageTypes() {
        if (packageTypes == null) {
            packageTypes = identityArray(6);
        }

        return packageTypes;
    }

    /**
     * Four codes, built lazily like the others.
     */
    public static synchronized int[] getNumberStringFormats() {
        if (numberStringFormats == null) {
            numberStringFormats = identityArray(4);
        }

        return numberStringFormats;
    }

    /**
     * Ten codes; parseMeasurementUnit reads them through measurementUnitValues.
     */
    public static synchronized int[] getMeasurementUnits() {
        if (measurementUnits == null) {
            measurementUnits = identityArray(10);
        }

        return measurementUnits;
    }

    /**
     * Three codes; dateRangeTypeName names each of them and returns "null" for anything else.
     */
    public static synchronized int[] getDateRangeTypes() {
        if (dateRangeTypes == null) {
            dateRangeTypes = identityArray(3);
        }

        return dateRangeTypes;
    }

    /**
     * Four codes, built on the first call.
     */
    public static synchronized int[] getLevelTypes() {
        if (levelTypes == null) {
            levelTypes = identityArray(4);
        }

        return levelTypes;
    }

    /**
     * Five codes, the same count as the cases of notificationChannelName.
     */
    public static synchronized int[] getFilterChannelTypes() {
        if (filterChannelTypes == null) {
            filterChannelTypes = identityArray(5);
        }

        return filterChannelTypes;
    }

    /**
     * Four codes; parseGender depends on genderName accepting all of them.
     */
    public static synchronized int[] getGenders() {
        if (genders == null) {
            genders = identityArray(4);
        }

        return genders;
    }

    /**
     * Ten codes, the same count as the cases of formFieldTypeName.
     */
    public static synchronized int[] getCompanyFormFieldTypes() {
        if (companyFormFieldTypes == null) {
            companyFormFieldTypes = identityArray(10);
        }

        return companyFormFieldTypes;
    }

    /**
     * Six codes, the same count as the cases of promotionBonusTypeName.
     */
    public static synchronized int[] getPromotionBonusTypes() {
        if (promotionBonusTypes == null) {
            promotionBonusTypes = identityArray(6);
        }

        return promotionBonusTypes;
    }

    /**
     * Three codes, the same count as the cases of codeSourceName and sourceTypeName.
     */
    public static synchronized int[] getPromotionalCodeSourceTypes() {
        if (promotionalCodeSourceTypes == null) {
            promotionalCodeSourceTypes = identityArray(3);
        }

        return promotionalCodeSourceTypes;
    }

    /**
     * Four codes, built lazily under the class lock.
     */
    public static synchronized int[] getPromotionalCouponTypes() {
        if (promotionalCouponTypes == null) {
            promotionalCouponTypes = identityArray(4);
        }

        return promotionalCouponTypes;
    }

    /**
     * Two codes, built lazily under the class lock.
     */
    public static synchronized int[] getPromotionalCouponFilterTypes() {
        if (promotionalCouponFilterTypes == null) {
            promotionalCouponFilterTypes = identityArray(2);
        }

        return promotionalCouponFilterTypes;
    }

    /**
     * Three codes, built on the first call.
     */
    public static synchronized int[] getLoyaltyCardTypes() {
        if (loyaltyCardTypes == null) {
            loyaltyCardTypes = identityArray(3);
        }

        return loyaltyCardTypes;
    }

    /**
     * Thirty-two codes, the same count as the cases of barcodeTypeName.
     */
    public static synchronized int[] getLoyaltyCardCodeTypes() {
        if (loyaltyCardCodeTypes == null) {
            loyaltyCardCodeTypes = identityArray(32);
        }

        return loyaltyCardCodeTypes;
    }

    /**
     * Six codes, built on the first call.
     */
    public static synchronized int[] getLoyaltyProgramTypes() {
        if (loyaltyProgramTypes == null) {
            loyaltyProgramTypes = identityArray(6);
        }

        return loyaltyProgramTypes;
    }

    /**
     * Three codes, the same count as the cases of localizerStateName.
     */
    public static synchronized int[] getLocalizerStates() {
        if (localizerStates == null) {
            localizerStates = identityArray(3);
        }

        return localizerStates;
    }

    /**
     * Four codes, the same count as the cases of dateFilterName.
     */
    public static synchronized int[] getDateFilters() {
        if (dateFilters == null) {
            dateFilters = identityArray(4);
        }

        return dateFilters;
    }

    /**
     * Four codes, the same count as the cases of distanceFilterName.
     */
    public static synchronized int[] getDistanceFilters() {
        if (distanceFilters == null) {
            distanceFilters = identityArray(4);
        }

        return distanceFilters;
    }

    /**
     * Four codes, the same count as the cases of showActionName.
     */
    public static synchronized int[] getAdsActionTypes() {
        if (adsActionTypes == null) {
            adsActionTypes = identityArray(4);
        }

        return adsActionTypes;
    }

    /**
     * Three codes, built on the first call.
     */
    public static synchronized int[] getBudgetIntervalTypes() {
        if (budgetIntervalTypes == null) {
            budgetIntervalTypes = identityArray(3);
        }

        return budgetIntervalTypes;
    }

    /**
     * Three codes, the same count as the cases of layoutTypeName.
     */
    public static synchronized int[] getDashboardLayoutTypes() {
        if (dashboardLayoutTypes == null) {
            dashboardLayoutTypes = identityArray(3);
        }

        return dashboardLayoutTypes;
    }

    /**
     * Six codes, the same count as the cases of propertyTypeName.
     */
    public static synchronized int[] getDashboardPropertyTypes() {
        if (dashboardPropertyTypes == null) {
            dashboardPropertyTypes = identityArray(6);
        }

        return dashboardPropertyTypes;
    }

    /**
     * Four codes, the same count as the cases of dashboardItemTypeName.
     */
    public static synchronized int[] getDashboardItemTypes() {
        if (dashboardItemTypes == null) {
            dashboardItemTypes = identityArray(4);
        }

        return dashboardItemTypes;
    }

    /**
     * Five codes, built on the first call.
     */
    public static synchronized int[] getOrderHistoryStatuses() {
        if (orderHistoryStatuses == null) {
            orderHistoryStatuses = identityArray(5);
        }

        return orderHistoryStatuses;
    }

    /**
     * Three codes, built on the first call.
     */
    public static synchronized int[] getPrizeTypes() {
        if (prizeTypes == null) {
            prizeTypes = identityArray(3);
        }

        return prizeTypes;
    }

    /**
     * Twenty-one codes, the same count as the cases of activityTypeName.
     */
    public static synchronized int[] getReceiptActivityTypes() {
        if (receiptActivityTypes == null) {
            receiptActivityTypes = identityArray(21);
        }

        return receiptActivityTypes;
    }

    /**
     * Five codes, built on the first call.
     */
    public static synchronized int[] getShoppingListPeriodTypes() {
        if (shoppingListPeriodTypes == null) {
            shoppingListPeriodTypes = identityArray(5);
        }

        return shoppingListPeriodTypes;
    }

    /**
     * Ten codes; parseSpotlightItemType depends on spotlightItemTypeName accepting all of them.
     */
    public static synchronized int[] getSpotlightItemTypes() {
        if (spotlightItemTypes == null) {
            spotlightItemTypes = identityArray(10);
        }

        return spotlightItemTypes;
    }


    /**
     * Maps 1 to 3 without a table: 1 gives 3, 2 gives 1, 3 gives 2, so each of the three inputs
     * has its own output. Any other input, 0 included, throws.
     */
    public static int mapPeriodCode(int enumRep) {
        switch (enumRep) {
            case 1: return 3;
            case 2: return 1;
            case 3: return 2;
        }

        throw new NullPointerException();
    }

    /**
     * Accepts only 1 to 3; it agrees with mapModeFlags on 1 (96) and 3 (-1) and differs only on 2,
     * which gives 384 here.
     */
    public static int mapRequestCodeFor(int enumRep) {
        switch (enumRep) {
            case 1: return 96;
            case 2: return 384;
            // -1 is returned as a plain value, so callers get a negative number for input 3 rather
            // than an exception.
            case 3: return -1;
        }

        throw new NullPointerException();
    }

    /**
     * Same shape as mapRequestCodeFor, but input 2 gives 512; inputs outside 1 to 3 throw
     * NullPointerException.
     */
    public static int mapModeFlags(int enumRep) {
        switch (enumRep) {
            case 1: return 96;
            case 2: return 512;
            case 3: return -1;
        }

        throw new NullPointerException();
    }

    /**
     * Four names for codes 1 to 4, with 4 named "UNKNOWN"; a code outside that range throws rather
     * than being mapped to "UNKNOWN".
     */
    public static String showActionName(int value) {
        switch(value) {
            case 1 : return "SHOW_WINDOW";
            case 2 : return "SHOW_WEBSITE";
            case 3 : return "SHOW_AD_SLIDE";
            case 4 : return "UNKNOWN";
        }
        throw new NullPointerException();
    }

    /**
     * Three names; "POLL" is also the name for code 1 in dashboardItemTypeName, so the text alone
     * does not say which table it came from.
     */
    public static String layoutTypeName(int value) {
        switch(value) {
            case 1 : return "SMALL";
            case 2 : return "NORMAL";
            case 3 : return "POLL";
        }
        throw new NullPointerException();
    }

    /**
     * Three payment names; code 2, "TAPON_DEPOSIT", shares its text with prizeTypeName(3) and
     * userActivityTypeName(14).
     */
    public static String paymentModeName(int value) {
        switch(value) {
            case 1 : return "NORMAL";
            case 2 : return "TAPON_DEPOSIT";
            case 3 : return "ONLINE";
        }
        throw new NullPointerException();
    }

    /**
     * The only switch with a lowercase name: code 1 is "show", so any caller comparing names has
     * to keep that case.
     */
    public static String urlActionName(int value) {
        switch(value) {
            case 1 : return "show";
            case 2 : return "UNDEFINED";
        }
        throw new NullPointerException();
    }

    /**
     * Six names; code 6 is "UNKNOWN_PACKAGE", not the plain "UNKNOWN" used elsewhere.
     */
    public static String packageTypeName(int value) {
        switch(value) {
            case 1 : return "REQUEST";
            case 2 : return "RESPONSE";
            case 3 : return "REQUEST_DELIVERY_STATUS";
            case 4 : return "EVENT";
            case 5 : return "EVENT_DELIVERY_STATUS";
            case 6 : return "UNKNOWN_PACKAGE";
        }
        throw new NullPointerException();
    }

    /**
     * Codes 1 to 4 give the camel-case names "auth", "showWindow", "showPopup" and
     * "contentUpdated"; code 5 is "UNKNOWN_COMMAND".
     */
    public static String commandName(int value) {
        switch(value) {
            case 1 : return "auth";
            case 2 : return "showWindow";
            case 3 : return "showPopup";
            case 4 : return "contentUpdated";
            case 5 : return "UNKNOWN_COMMAND";
        }
        throw new NullPointerException();
    }


    /**
     * Gives the same three names for 1 to 3 as dateRangeTypeName but throws for other codes
     * instead of returning "null".
     */
    public static String reportPeriodName(int value) {
        switch(value) {
            case 1 : return "MONTHLY";
            case 2 : return "WEEKLY";
            case 3 : return "DAILY";
        }
        throw new NullPointerException();
    }

    /**
     * Four names, with "ALL" for code 4; the ALL name also appears in dateFilterName.
     */
    public static String distanceFilterName(int value) {
        switch(value) {
            case 1 : return "TEN_KILOMETERS";
            case 2 : return "HUNDRED_KILOMETERS";
            case 3 : return "THOUSAND_KILOMETERS";
            case 4 : return "ALL";
        }
        throw new NullPointerException();
    }

    /**
     * Four names, with "ALL" for code 4.
     */
    public static String dateFilterName(int value) {
        switch(value) {
            case 1 : return "WEEK";
            case 2 : return "MONTH";
            case 3 : return "YEAR";
            case 4 : return "ALL";
        }
        throw new NullPointerException();
    }

    // Unlike the other name lookups, unknown values give "null" instead of throwing.
    public static String dateRangeTypeName(int value) {
        switch(value) {
            case 1 : return "MONTHLY";
            case 2 : return "WEEKLY";
            case 3 : return "DAILY";
        }
        // The result is a four-character string, not a null reference, so calling methods on it
        // works and a test against null is false.
        return "null";
    }

    /**
     * Five channel names, with code 5 named "UNKNOWN".
     */
    public static String notificationChannelName(int value) {
        switch(value) {
            case 1 : return "SMS";
            case 2 : return "EMAIL";
            case 3 : return "TAPON";
            case 4 : return "PUSH_NOTIFICATION";
            case 5 : return "UNKNOWN";
        }
        throw new NullPointerException();
    }

    /**
     * Gives the same name as codeSourceName for each of the codes 1 to 3, and throws for the same
     * other codes.
     */
    public static String sourceTypeName(int value) {
        switch(value) {
            case 1 : return "EXTERNAL";
            case 2 : return "INTERNAL";
            case 3 : return "UNKNOWN";
        }
        throw new NullPointerException();
    }

    /**
     * Three names, with 3 named "UNKNOWN".
     */
    public static String codeSourceName(int value) {
        switch(value) {
            case 1 : return "EXTERNAL";
            case 2 : return "INTERNAL";
            case 3 : return "UNKNOWN";
        }
        throw new NullPointerException();
    }

    /**
     * Six property names, with code 6 named "UNKNOWN".
     */
    public static String propertyTypeName(int value) {
        switch(value) {
            case 1 : return "DATETIME";
            case 2 : return "POINTS";
            case 3 : return "LOCATION";
            case 4 : return "DISTANCE";
            case 5 : return "CASH";
            case 6 : return "UNKNOWN";
        }
        throw new NullPointerException();
    }

    /**
     * Four names for codes 1 to 4, with 4 named "UNKNOWN".
     */
    public static String mediaTypeName(int value) {
        switch(value) {
            case 1 : return "LINK";
            case 2 : return "IMAGE";
            case 3 : return "CODE";
            case 4 : return "UNKNOWN";
        }
        throw new NullPointerException();
    }

    /**
     * Ten field-type names; codes 8 and 9, "PANEL" and "LABEL", are the only ones without the
     * INPUT_ prefix.
     */
    public static String formFieldTypeName(int value) {
        switch(value) {
            case 1 : return "INPUT_TEXT";
            case 2 : return "INPUT_INTEGER";
            case 3 : return "INPUT_FLOAT";
            case 4 : return "INPUT_DATE";
            case 5 : return "INPUT_DATETIME";
            case 6 : return "INPUT_CHECKBOX";
            case 7 : return "INPUT_RADIO_BUTTON";
            case 8 : return "PANEL";
            case 9 : return "LABEL";
            case 10 : return "UNKNOWN";
        }
        throw new NullPointerException();
    }

    /**
     * Used by parseMeasurementUnit to turn each code into the text it compares; "DECAGRAM" is code
     * 3.
     */
    public static String measurementUnitName(int value) {
        switch(value) {
            case 1 : return "ITEM";
            case 2 : return "KILOGRAM";
            case 3 : return "DECAGRAM";
            case 4 : return "GRAM";
            case 5 : return "SET";
            case 6 : return "LITER";
            case 7 : return "MILLILITER";
            case 8 : return "METER";
            case 9 : return "CENTIMETER";
            case 10 : return "UNKNOWN";
        }
        throw new NullPointerException();
    }

    /**
     * Four names for codes 1 to 4, with 4 named "UNKNOWN".
     */
    public static String dashboardItemTypeName(int value) {
        switch(value) {
            case 1 : return "POLL";
            case 2 : return "PROMOTION";
            case 3 : return "AD";
            case 4 : return "UNKNOWN";
        }
        throw new NullPointerException();
    }

    /**
     * Five status names from "REJECTED" to "PENDING"; no case here is named UNKNOWN, so every code
     * outside 1 to 5 throws.
     */
    public static String messageStatusName(int value) {
        switch(value) {
            case 1 : return "REJECTED";
            case 2 : return "DELIVERED";
            case 3 : return "RECEIVED";
            case 4 : return "SENT";
            case 5 : return "PENDING";
        }
        throw new NullPointerException();
    }

    /**
     * Lists only codes 1 and 2; any other code throws.
     */
    public static String loyaltyCardTypeName(int value) {
        switch(value) {
            case 1 : return "CATEGORY";
            case 2 : return "COMPANY";
        }
        throw new NullPointerException();
    }

    /**
     * Lowercase names for 1 to 4; any other code throws.
     */
    public static String loyaltyProgramName(int value) {
        switch(value) {
            case 1 : return "standard";
            case 2 : return "silver";
            case 3 : return "gold";
            case 4 : return "platinum";
        }
        throw new NullPointerException();
    }

    /**
     * Three state names, with code 3 named "UNKNOWN".
     */
    public static String localizerStateName(int value) {
        switch(value) {
            case 1 : return "ENABLED";
            case 2 : return "DISABLED";
            case 3 : return "UNKNOWN";
        }
        throw new NullPointerException();
    }

    /**
     * Covers codes 1 to 32, ending with "UNKNOWN"; some names differ only by a trailing "+" or a
     * letter, so a comparison has to be exact.
     */
    public static String barcodeTypeName(int value) {
        switch(value) {
            case 1 : return "CODE39";
            case 2 : return "CODE39+";
            case 3 : return "CODE39E";
            case 4 : return "CODE39E+";
            case 5 : return "CODE93";
            case 6 : return "S25";
            case 7 : return "S25+";
            case 8 : return "I25";
            case 9 : return "I25+";
            case 10 : return "CODE128";
            case 11 : return "CODE128A";
            case 12 : return "CODE128B";
            case 13 : return "CODE128C";
            case 14 : return "EAN2";
            case 15 : return "EAN5";
            case 16 : return "EAN8";
            case 17 : return "EAN13";
            case 18 : return "UPCA";
            case 19 : return "UPCE";
            case 20 : return "MSI";
            case 21 : return "MSI+";
            case 22 : return "POSTNET";
            case 23 : return "PLANET";
            case 24 : return "RMS4CC";
            case 25 : return "KIX";
            case 26 : return "IMB";
            case 27 : return "CODABAR";
            case 28 : return "CODE11";
            case 29 : return "PHARMA";
            case 30 : return "PHARMA2T";
            case 31 : return "QRCODE";
            case 32 : return "UNKNOWN";
        }
        throw new NullPointerException();
    }

    /**
     * Used by parseTapOnNotifyType; code 9 is "UNDEFINED", which is also that parser's fallback.
     */
    public static String tapOnNotifyTypeName(int value) {
        switch(value) {
            case 1 : return "SHOW_PROMOTION";
            case 2 : return "SHOW_MESSAGE";
            case 3 : return "SHOW_PRIZE";
            case 4 : return "SHOW_COMPANY_LOYALTY_PROGRAM";
            case 5 : return "SHOW_WEBSITE";
            case 6 : return "SHOW_WINDOW";
            case 7 : return "SHOW_AD_SLIDE";
            case 8 : return "SHOW_CUSTOM_MESSAGE";
            case 9 : return "UNDEFINED";
        }
        throw new NullPointerException();
    }

    /**
     * Thirty names for codes 1 to 30; unlike most switches here, "UNKNOWN" is code 1 rather than
     * the last code.
     */
    public static String userActivityTypeName(int value) {
        switch(value) {
            case 1 : return "UNKNOWN";
            case 2 : return "PURCHASE";
            case 3 : return "CARD_PAYMENT";
            case 4 : return "CHECK_IN";
            case 5 : return "EXCHANGE";
            case 6 : return "EXCHANGE_DISCARD";
            case 7 : return "COMPLETED_SELF_INFORMATION";
            case 8 : return "POLL_RESOLVED";
            case 9 : return "USER_INVITATION_ACCEPTED";
            case 10 : return "ACCEPT_INVITATION";
            case 11 : return "USE_PROMOTION";
            case 12 : return "USER_JOIN";
            case 13 : return "CORRECTION";
            case 14 : return "TAPON_DEPOSIT";
            case 15 : return "TAPON_PAYMENT";
            case 16 : return "TAPON_INTERNAL_OUTGOING_TRANSFER";
            case 17 : return "TAPON_INTERNAL_INCOMING_TRANSFER";
            case 18 : return "EXTRA_POINTS";
            case 19 : return "REGISTRATION";
            case 20 : return "SET_PIN";
            case 21 : return "CHANGE_PIN";
            case 22 : return "CARD_ASSIGN";
            case 23 : return "CARD_REMOVED";
            case 24 : return "CONNECT_ACCOUNT_WITH_FACEBOOK";
            case 25 : return "DISCONNECT_ACCOUNT_WITH_FACEBOOK";
            case 26 : return "PESEL_CONFIRMED";
            case 27 : return "PESEL_REJECTED";
            case 28 : return "RECEIPT_SCANNED";
            case 29 : return "RECEIPT_ACCEPTED";
            case 30 : return "RECEIPT_REJECTED";
        }
        throw new NullPointerException();
    }

    /**
     * Used by parseUserFileState to name codes 1 to 3.
     */
    public static String userFileStateName(int value) {
        switch(value) {
            case 1 : return "PROCESSING";
            case 2 : return "VALID";
            case 3 : return "UNKNOWN";
        }
        throw new NullPointerException();
    }

    /**
     * Used by parseUserFileType to name codes 1 to 4.
     */
    public static String userFileTypeName(int value) {
        switch(value) {
            case 1 : return "ADDED_MANUALLY";
            case 2 : return "RECEIPT";
            case 3 : return "INVOICE";
            case 4 : return "UNKNOWN";
        }
        throw new NullPointerException();
    }

    /**
     * Six names, with code 6 named "UNDEFINED" rather than "UNKNOWN".
     */
    public static String promotionBonusTypeName(int value) {
        switch(value) {
            case 1 : return "CASH_REBATE";
            case 2 : return "CASH_POINT";
            case 3 : return "PRODUCT_POINT";
            case 4 : return "PRODUCT_PRODUCT";
            case 5 : return "CASH_POINT_MULTI_GROUP";
            case 6 : return "UNDEFINED";
        }
        throw new NullPointerException();
    }

    /**
     * Twenty-one names, with the last, code 21, named "UNKNOWN".
     */
    public static String activityTypeName(int value) {
        switch(value) {
            case 1 : return "CREATE";
            case 2 : return "CHANGE_BASIC_SETTINGS";
            case 3 : return "USER_LEAVE";
            case 4 : return "REMOVE";
            case 5 : return "ADD_FOLDER";
            case 6 : return "CHANGE_FOLDER_SETTINGS";
            case 7 : return "REMOVE_FOLDER";
            case 8 : return "ADD_COST";
            case 9 : return "CHANGE_COST_SETTINGS";
            case 10 : return "REMOVE_COST";
            case 11 : return "ADD_ADDITIONAL_INCOME";
            case 12 : return "CHANGE_ADDITIONAL_INCOME_SETTINGS";
            case 13 : return "REMOVE_ADDITIONAL_INCOME";
            case 14 : return "USER_INVITATION_SENT";
            case 15 : return "USER_INVITATION_ACCEPT";
            case 16 : return "USER_INVITATION_REJECT";
            case 17 : return "USER_INVITATION_CANCEL";
            case 18 : return "ADD_EXPENSE";
            case 19 : return "CHANGE_EXPENSE_SETTINGS";
            case 20 : return "REMOVE_EXPENSE";
            case 21 : return "UNKNOWN";
        }
        throw new NullPointerException();
    }

    /**
     * Used by parseSpotlightItemType; code 9 is "AD" and code 10 is "UNKNOWN".
     */
    public static String spotlightItemTypeName(int value) {
        switch(value) {
            case 1 : return "RECEIPT";
            case 2 : return "FOLDER";
            case 3 : return "COMPANY";
            case 4 : return "SHOP";
            case 5 : return "PROMOTION";
            case 6 : return "PRIZE";
            case 7 : return "NEWSLETTERS";
            case 8 : return "NEWSLETTER_PAGE";
            case 9 : return "AD";
            case 10 : return "UNKNOWN";
        }
        throw new NullPointerException();
    }

    /**
     * Used by parseGender; every code outside 1 to 4 throws.
     */
    public static String genderName(int value) {
        switch(value) {
            case 1 : return "MALE";
            case 2 : return "FEMALE";
            case 3 : return "DIFFERENT";
            case 4 : return "UNKNOWN";
        }
        throw new NullPointerException();
    }

    /**
     * Four event names, with code 4 named "UNKNOWN".
     */
    public static String checklistEventName(int value) {
        switch(value) {
            case 1 : return "CHECKLIST_UPDATED";
            case 2 : return "CHECKLIST_ADDED";
            case 3 : return "CHECKLIST_REMOVED";
            case 4 : return "UNKNOWN";
        }
        throw new NullPointerException();
    }

    /**
     * Five validity names, with code 5 named "UNKNOWN".
     */
    public static String pinValidityName(int value) {
        switch(value) {
            case 1 : return "DISPOSABLE";
            case 2 : return "ONE_WEEK";
            case 3 : return "TWO_WEEKS";
            case 4 : return "ONE_MONTH";
            case 5 : return "UNKNOWN";
        }
        throw new NullPointerException();
    }

    /**
     * Six prize names, with code 6 named "UNKNOWN".
     */
    public static String prizeTypeName(int value) {
        switch(value) {
            case 1 : return "LOYALTY_POINTS";
            case 2 : return "CASH_REBATE";
            case 3 : return "TAPON_DEPOSIT";
            case 4 : return "FREE_PRODUCT";
            case 5 : return "CASH_VOUCHER";
            case 6 : return "UNKNOWN";
        }
        throw new NullPointerException();
    }

    // Maps a server error code entry to the numeric code the server uses.
    public static int serverErrorCodeValue(int value) {
        switch(value) {
            // Code 1 is the only entry that maps to 0; every other case returns a positive value.
            case 1 : return 0;
            case 2 : return 1048577;
            case 3 : return 1048578;
            case 4 : return 1048579;
            case 5 : return 1048580;
            case 6 : return 1048581;
            case 7 : return 1048582;
            case 8 : return 1048583;
            case 9 : return 1048584;
            case 10 : return 1048585;
            case 11 : return 1048592;
            case 12 : return 1048593;
            case 13 : return 1048594;
            case 14 : return 1048595;
            case 15 : return 1048596;
            case 16 : return 1048597;
            case 17 : return 1048598;
            case 18 : return 1048599;
            case 19 : return 1048600;
            case 20 : return 1048601;
            case 21 : return 1048608;
            case 22 : return 1048609;
            case 23 : return 1048610;
            case 24 : return 1048611;
            case 25 : return 1048612;
            case 26 : return 1048613;
            case 27 : return 1048614;
            case 28 : return 1048615;
            case 29 : return 1048616;
            case 30 : return 1048617;
            case 31 : return 1048624;
            case 32 : return 1048625;
            case 33 : return 1048626;
            case 34 : return 1048627;
            case 35 : return 1048628;
            case 36 : return 1048629;
            case 37 : return 1048630;
            case 38 : return 1048631;
            case 39 : return 1048632;
            case 40 : return 1048633;
            case 41 : return 1048640;
            case 42 : return 1048641;
            case 43 : return 1048642;
            case 44 : return 1048643;
            case 45 : return 1048644;
            case 46 : return 1048645;
            case 47 : return 1048646;
            case 48 : return 1048647;
            case 49 : return 1048648;
            case 50 : return 1048649;
            case 51 : return 1048656;
            case 52 : return 1048657;
            case 53 : return 1048658;
            case 54 : return 1048659;
            case 55 : return 1048660;
            case 56 : return 1048661;
            case 57 : return 1048662;
            case 58 : return 1048663;
            case 59 : return 1048664;
            case 60 : return 1048665;
            case 61 : return 1048672;
            case 62 : return 1048673;
            case 63 : return 1048674;
            case 64 : return 1048675;
            case 65 : return 1048676;
            case 66 : return 1048677;
            case 67 : return 1048678;
            case 68 : return 1048679;
            case 69 : return 1048680;
            case 70 : return 1048680;
            case 71 : return 1048681;
            case 72 : return 1048688;
            case 73 : return 1048689;
            case 74 : return 1048690;
            case 75 : return 1048691;
            case 76 : return 1048692;
            case 77 : return 1048693;
            case 78 : return 1048694;
            case 79 : return 1048695;
            case 80 : return 1048696;
            case 81 : return 1048697;
            case 82 : return 1048704;
            case 83 : return 1048705;
            case 84 : return 1048706;
            case 85 : return 1048707;
            case 86 : return 1048708;
            case 87 : return 1048709;
            case 88 : return 1048710;
            case 89 : return 1048711;
            case 90 : return 1048712;
            case 91 : return 1048713;
            case 92 : return 1048720;
            case 93 : return 1048721;
            case 94 : return 1048722;
            case 95 : return 1048723;
            case 96 : return 1048724;
            case 97 : return 1048725;
            case 98 : return 1048726;
            case 99 : return 1048727;
            case 100 : return 1048728;
            case 101 : return 1048729;
            case 102 : return 1048832;
            case 103 : return 1048833;
            case 104 : return 1048834;
            case 105 : return 1048835;
            case 106 : return 1048836;
            case 107 : return 1048837;
            case 108 : return 1048838;
            case 109 : return 1048839;
            case 110 : return 1048840;
            case 111 : return 1048841;
            case 112 : return 1048848;
            case 113 : return 1048849;
            case 114 : return 1048850;
            case 115 : return 1048851;
            case 116 : return 1048852;
            case 117 : return 1048853;
            case 118 : return 1048854;
            case 119 : return 1048855;
            case 120 : return 1048856;
            case 121 : return 1048857;
            case 122 : return 1048864;
            case 123 : return 1048865;
            case 124 : return 1048866;
            case 125 : return 1048867;
            case 126 : return 1048868;
            case 127 : return 1048869;
            case 128 : return 1048870;
            case 129 : return 1048871;
            case 130 : return 1048872;
            case 131 : return 1048873;
            case 132 : return 16777520;
            case 133 : return 16777521;
            case 134 : return 16777522;
            case 135 : return 16777523;
            case 136 : return 16777524;
            case 137 : return 16777525;
            case 138 : return 16777526;
            case 139 : return 16777527;
            case 140 : return 16777528;
            case 141 : return 16777529;
            case 142 : return 16777536;
            case 143 : return 16777537;
            case 144 : return 16777538;
            case 145 : return 16777539;
            case 146 : return 16777540;
            case 147 : return 16777541;
            case 148 : return 16777542;
            case 149 : return 16777543;
            case 150 : return 16777544;
            case 151 : return 16777545;
            case 152 : return 16777552;
            case 153 : return 16777553;
            case 154 : return 16777554;
            case 155 : return 16777555;
            case 156 : return 16777556;
            case 157 : return 268440912;
            case 158 : return 16777558;
            case 159 : return 16777559;
            case 160 : return 16777560;
            case 161 : return 268440976;
            case 162 : return 16777568;
            case 163 : return 16777569;
            case 164 : return 16777570;
            case 165 : return 16777571;
            case 166 : return 16777572;
            case 167 : return 16777573;
            case 168 : return 16777574;
            case 169 : return 16777575;
            case 170 : return 16777576;
            case 171 : return 16777577;
            case 172 : return 16777584;
            case 173 : return 16777585;
            case 174 : return 16777586;
            case 175 : return 16777587;
            case 176 : return 16777588;
            case 177 : return 16777589;
            case 178 : return 16777590;
            case 179 : return 16777591;
            case 180 : return 16777592;
            case 181 : return 16777593;
            case 182 : return 16777600;
            case 183 : return 16777601;
            case 184 : return 16777602;
            case 185 : return 16777603;
            case 186 : return 16777604;
            case 187 : return 16777605;
            case 188 : return 16777606;
            case 189 : return 16777607;
            case 190 : return 16777608;
            case 191 : return 16777609;
            case 192 : return 16777616;
            case 193 : return 16777617;
            case 194 : return 1048978;
            case 195 : return 1048979;
            case 196 : return 1048980;
            case 197 : return 1048981;
            case 198 : return 1048982;
            case 199 : return 1048983;
            case 200 : return 1048984;
            case 201 : return 1048985;
            case 202 : return 1049088;
            case 203 : return 1049089;
            case 204 : return 1049090;
            case 205 : return 1049091;
            case 206 : return 1049092;
            case 207 : return 1049093;
            case 208 : return 1049094;
            case 209 : return 1049095;
            case 210 : return 1049096;
            case 211 : return 1049097;
            case 212 : return 1049104;
            case 213 : return 1049105;
            case 214 : return 1049106;
            case 215 : return 1049107;
            case 216 : return 1049108;
            case 217 : return 1049109;
            case 218 : return 1049110;
            case 219 : return 1049111;
            case 220 : return 1049112;
            case 221 : return 1049113;
            case 222 : return 1049120;
            case 223 : return 1049121;
            case 224 : return 1049122;
            case 225 : return 1049123;
            case 226 : return 1049124;
            case 227 : return 1049125;
            case 228 : return 1049126;
            case 229 : return 1049127;
            case 230 : return 1049128;
            case 231 : return 1049129;
            case 232 : return 1049136;
            case 233 : return 1049137;
            case 234 : return 1049138;
            case 235 : return 1049139;
            case 236 : return 1049140;
            case 237 : return 1049141;
            case 238 : return 1049142;
            case 239 : return 1049143;
            case 240 : return 1049144;
            case 241 : return 1049145;
            case 242 : return 1049152;
            case 243 : return 1049153;
            case 244 : return 1049154;
            case 245 : return 1049155;
            case 246 : return 1049156;
            case 247 : return 1049157;
            case 248 : return 1049158;
            case 249 : return 1049159;
            case 250 : return 1049160;
            case 251 : return 1049161;
            case 252 : return 1049168;
            case 253 : return 1049169;
            case 254 : return 1049170;
            case 255 : return 1049171;
            case 256 : return 1049172;
            case 257 : return 1049173;
            case 258 : return 1049174;
            case 259 : return 1049175;
            case 260 : return 1049176;
            case 261 : return 1049177;
            case 262 : return 1049184;
            case 263 : return 1049185;
            case 264 : return 1049186;
            case 265 : return 1049187;
            case 266 : return 1049188;
            case 267 : return 1049189;
            case 268 : return 1049190;
            case 269 : return 1049191;
            case 270 : return 1049192;
            case 271 : return 1049193;
            case 272 : return 1049200;
            case 273 : return 1049201;
            case 274 : return 1049202;
            case 275 : return 1049203;
            case 276 : return 1049204;
            case 277 : return 1049205;
            case 278 : return 1049206;
            case 279 : return 1049207;
            case 280 : return 1049208;
            case 281 : return 1049209;
            case 282 : return 1049216;
            case 283 : return 1049217;
            case 284 : return 1049218;
            case 285 : return 1049219;
            case 286 : return 1049220;
            case 287 : return 1049221;
            case 288 : return 1049222;
            case 289 : return 1049223;
            case 290 : return 1049224;
            case 291 : return 1049225;
            case 292 : return 1049232;
            case 293 : return 1049233;
            case 294 : return 1049234;
            case 295 : return 1049235;
            case 296 : return 1049236;
            case 297 : return 1049237;
            case 298 : return 1049238;
            case 299 : return 1049239;
            case 300 : return 1049240;
            case 301 : return 1049241;
            case 302 : return 1049344;
            case 303 : return 1049345;
            case 304 : return 1049346;
            case 305 : return 1049347;
            case 306 : return 1049348;
            case 307 : return 1049349;
            case 308 : return 1049350;
            case 309 : return 1049351;
            case 310 : return 1049352;
            case 311 : return 1049353;
            case 312 : return 1049360;
            case 313 : return 1049361;
            case 314 : return 1049362;
            case 315 : return 1049363;
            case 316 : return 1049364;
            case 317 : return 1049365;
            case 318 : return 1049366;
            case 319 : return 1049367;
            case 320 : return 1049368;
            case 321 : return 1049369;
            case 322 : return 1049376;
            case 323 : return 1049377;
            // 324 is the last case, the same as identityArray(324) in getServerErrorCodes, so
            // every code that array holds has a value here.
            case 324 : return 1049379;
        }
        // Inputs outside 1 to 324, 0 and negatives included, throw NullPointerException rather
        // than returning a default.
        throw new NullPointerException();
    }

}
