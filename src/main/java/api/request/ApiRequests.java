/*
 * Builds ApiRequest objects for the server API: each static method turns its typed arguments into
 * a fresh String-to-String parameter map and pairs it with a fixed endpoint path. Optional values
 * are left out by sentinel checks, such as zero ids, non-positive limits and null or empty
 * strings, so an absent key rather than a default value tells the server a filter is unused. List
 * arguments are flattened into indexed keys like folders[0], folders[1] through
 * ParamMaps.putLongParam. Methods that take an expiration build a Settings from it; the others
 * pass null, except getNearbyShopsWithOptions, which forwards the caller's Settings. No state is
 * shared between calls.
 */
package api.request;

import android.text.TextUtils;

import app.data.EnumTables;
import app.json.MapUtils;
import app.model.Company;
import app.model.Folder;
import app.model.ImageLayout;
import app.model.PurchaseCategory;
import app.model.StorageItem;
import app.net.ApiRequest;
import app.net.Settings;
import app.screens.ParamMaps;


import text.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Repository for API requests.
 */
public class ApiRequests {

    /**
     * Sends the shop id as decimal text with null Settings, like every other factory here that
     * takes no expiration.
     */
    public static ApiRequest getShop(long shopId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(shopId));

        return new ApiRequest("Shop/get", params, null, null);
    }

    /**
     * The caller's expiration goes into Settings alongside fixed arguments; the same -2L, false,
     * false combination recurs in most single-item reads below.
     */
    public static ApiRequest getChecklist(long checklistId, int expiration) {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(checklistId));

        Settings settings = new Settings(expiration, -2L, false, false);

        return new ApiRequest("Account/Checklist/get", params, settings, null);
    }

    /**
     * companyId is sent even when zero, limit only when positive, and currentPage always. Example:
     * getShops(5, 0, 2, e) yields companyId=5 and currentPage=2 with no limit key.
     */
    public static ApiRequest getShops(long companyId, int limit, int currentPage, int expiration) {
        HashMap<String, String> params = new HashMap<>();
        params.put("companyId", String.valueOf(companyId));
        if (limit > 0) {
            params.put("limit", String.valueOf(limit));
        }
        params.put("currentPage", String.valueOf(currentPage));

        // 14 days
        Settings settings = new Settings(expiration, 1209600000L, false, true);

        return new ApiRequest("Shops/getAll", params, settings, null);
    }

    /**
     * Unlike getShops, a zero companyId leaves the key out entirely instead of sending 0.
     */
    public static ApiRequest getActivities(long companyId, int limit, int currentPage, int expiration) {
        HashMap<String, String> params = new HashMap<>();
        if (companyId != 0) {
            params.put("companyId", String.valueOf(companyId));
        }
        if (limit > 0) {
            params.put("limit", String.valueOf(limit));
        }
        params.put("currentPage", String.valueOf(currentPage));

        Settings settings = new Settings(expiration, -2L, false, true);

        return new ApiRequest("Account/Activities/getAll", params, settings, null);
    }

    /**
     * String.valueOf turns a null pin into the text null rather than leaving the key out.
     */
    public static ApiRequest isValidPin(String pin) {
        HashMap<String, String> params = new HashMap<>();
        params.put("pin", String.valueOf(pin));

        return new ApiRequest("Account/isValidPin", params, null, null);
    }

    /**
     * After the token, isMobile is added as the fixed text true.
     */
    public static ApiRequest loginViaFacebook(String accessToken) {
        HashMap<String, String> params = MapUtils.singletonMap("accessToken", accessToken);
        params.put("isMobile", Boolean.TRUE.toString());

        return new ApiRequest("Authorization/loginViaFacebook", params, null, null);
    }

    /**
     * The boolean is sent as the text true or false under state, next to the company id.
     */
    public static ApiRequest markCompanyAsFavourite(long companyId, boolean mark) {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(companyId));
        params.put("state", String.valueOf(mark));

        return new ApiRequest("Company/markAsFavourite", params, null, null);
    }

    public static ApiRequest getAccountInformation(long accountId, boolean skipLogoutAtErrors) {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(accountId));
        params.put("state", String.valueOf(skipLogoutAtErrors));

        return new ApiRequest("Account/getInformation", params, null, null);
    }

    /**
     * Keys use each company's position in the list, and null entries are skipped without
     * renumbering, so [A, null, B] yields selectedCompaniesIds[0] and selectedCompaniesIds[2]. A
     * null list throws NullPointerException at size().
     */
    public static ApiRequest acceptReceipt(long receiptId, ArrayList<Company> selectedCompanies) {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(receiptId));
        for (int i = 0; i < selectedCompanies.size(); i++) {
            Company selectedCompany = selectedCompanies.get(i);
            if (selectedCompany != null) {
                String key = StringUtils.concat("selectedCompaniesIds[", i, "]");

                params.put(key, String.valueOf(selectedCompany.id));
            }
        }

        return new ApiRequest("Company/Shop/Receipt/accept", params, null, null);
    }

    /**
     * The loop header has no increment: the index moves only through the value
     * ParamMaps.putLongParam returns, so that call has to return a larger index or the loop never
     * ends. Each folder contributes its id under folders[i].
     */
    public static ApiRequest removeFolders(ArrayList<Folder> folders) {
        HashMap<String, String> params = new HashMap<>();
        for (int i = 0, count = folders.size(); i < count; ) {
            Folder folder = folders.get(i);
            String key = StringUtils.concat("folders[", i, "]");

            // putIndexed stores the value under the key and yields the next index
            i = ParamMaps.putLongParam(folder.id, params, key, i, 1);
        }

        return new ApiRequest("Account/ExtendedBudget/Folders/remove", params, null, null);
    }

    public static ApiRequest renameFolder(long folderId, String newFolderName) {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(folderId));
        params.put("name", String.valueOf(newFolderName));

        return new ApiRequest("Account/Storage/Folder/rename", params, null, null);
    }

    /**
     * Generic over StorageItem subtypes so a list of any of them can be passed; each element
     * contributes its storageItemId under ids[i], with the same return-driven loop as
     * removeFolders.
     */
    public static <T extends StorageItem> ApiRequest markFilesAsUnarchived(ArrayList<T> files) {
        HashMap<String, String> params = new HashMap<>();
        for (int i = 0, count = files.size(); i < count; ) {
            StorageItem file = files.get(i);
            String key = StringUtils.concat("ids[", i, "]");
            i = ParamMaps.putLongParam(file.storageItemId, params, key, i, 1);
        }

        return new ApiRequest("Account/Storage/Folder/Files/markAsUnarchived", params, null, null);
    }

    /**
     * Every filter is optional: strings are sent only when non-null, and limit and currentPage
     * only when positive, so page 0 sends no currentPage, unlike the listing methods below. The
     * list arguments are raw ArrayLists cast element by element, so an element of the wrong type
     * throws ClassCastException.
     */
    public static ApiRequest searchReceipts(
            String searchFilter,
            String searchFilterArticle,
            boolean filterOnlyWarranty,
            ArrayList purchaseCategories,
            ArrayList folders,
            String startDate,
            String endDate,
            String order,
            String orderBy,
            int limit,
            int currentPage,
            int expiration) {
        HashMap<String, String> params = new HashMap<>();

        if (searchFilter != null) {
            params.put("name", searchFilter);
        }

        if (searchFilterArticle != null) {
            params.put("folderName", searchFilterArticle);
        }

        // The flag is only sent when true, so its value is always the text true.
        if (filterOnlyWarranty) {
            params.put("isWarranty", String.valueOf(filterOnlyWarranty));
        }

        // A null or empty category list adds no keys at all.
        if (purchaseCategories != null) {
            for (int i = 0; i < purchaseCategories.size(); ) {
                PurchaseCategory purchaseCategory = (PurchaseCategory) purchaseCategories.get(i);
                String key = StringUtils.concat("purchaseCategoriesIds[", i, "]");
                i = ParamMaps.putLongParam(purchaseCategory.categoryId, params, key, i, 1);
            }
        }

        // Three cases: null folders send nothing, an empty list sends foldersIds as the literal
        // text [], and a non-empty list sends foldersIds[0], foldersIds[1] and so on.
        if (folders != null) {
            int size = folders.size();
            if (size > 0) {
                for (int i = 0; i < size; ) {
                    Folder folder = (Folder) folders.get(i);
                    String key = StringUtils.concat("foldersIds[", i, "]");
                    i = ParamMaps.putLongParam(folder.id, params, key, i, 1);
                }
            } else {
                params.put("foldersIds", "[]");
            }
        }

        if (startDate != null) {
            params.put("fromDate", startDate);
        }

        if (endDate != null) {
            params.put("toDate", endDate);
        }

        // order is sent under sortBy, while orderBy keeps its own name.
        if (order != null) {
            params.put("sortBy", order);
        }

        if (orderBy != null) {
            params.put("orderBy", orderBy);
        }

        if (limit > 0) {
            params.put("limit", String.valueOf(limit));
        }

        if (currentPage > 0) {
            params.put("currentPage", String.valueOf(currentPage));
        }

        // The second Settings argument here is -1L, unlike the -2L and 14-day values used by the
        // other reads.
        Settings settings = new Settings(expiration, -1L, false, true);
        return new ApiRequest("Account/Receipts/search", params, settings, null);
    }

    /**
     * Answers are copied after messageId, so an answer keyed messageId would replace it; a null
     * map throws NullPointerException.
     */
    public static ApiRequest answerPoll(long messageId, HashMap<String, String> answers) {
        HashMap<String, String> params = new HashMap<>();
        params.put("messageId", String.valueOf(messageId));

        for (Map.Entry<String, String> entry : answers.entrySet()) {
            params.put(entry.getKey(), entry.getValue());
        }

        return new ApiRequest("Company/Poll/answer", params, null, null);
    }

    public static ApiRequest setEmail(String email) {
        HashMap<String, String> params = MapUtils.singletonMap("email", email);

        return new ApiRequest("Account/setEmail", params, null, null);
    }

    /**
     * generateAuthorizationCode is always sent, as true or false.
     */
    public static ApiRequest setTelephone(String telephone, boolean generateAuthorizationCode) {
        HashMap<String, String> params = MapUtils.singletonMap("telephone", telephone);
        params.put("generateAuthorizationCode", String.valueOf(generateAuthorizationCode));

        return new ApiRequest("Account/setTelephone", params, null, null);
    }

    /**
     * Optional fields are skipped on null or zero, but gender, birthDate and fullName are always
     * put, even as null values, which HashMap accepts.
     */
    public static ApiRequest setInformation(long countryIdentificator,
                                            String province,
                                            String city,
                                            int genderIdentificator,
                                            String birthDate,
                                            String userName,
                                            String email,
                                            String telephone,
                                            String zipCode,
                                            long photoId,
                                            ImageLayout options) {
        HashMap<String, String> params = new HashMap<>();

        if (countryIdentificator != 0)
            params.put("countryId", String.valueOf(countryIdentificator));

        if (province != null) {
            params.put("regionName", province);
        }

        if (city != null) {
            params.put("cityName", city);
        }

        // The numeric gender is turned into a name by EnumTables.genderName before it is sent.
        params.put("gender", EnumTables.genderName(genderIdentificator));
        params.put("birthDate", birthDate);
        params.put("fullName", userName);

        if (email != null) {
            params.put("email", email);
        }

        if (telephone != null) {
            params.put("telephone", telephone);
        }

        if (zipCode != null) {
            params.put("postalCode", zipCode);
        }

        if (photoId != 0L) {
            params.put("avatarPhotoId", String.valueOf(photoId));
        }

        // The image layout travels as a JSON string built by toJson().toString() under
        // AdjustOptions.
        if (options != null) {
            params.put(
                    "AdjustOptions",
                    options.toJson()
                            .toString());
        }

        return new ApiRequest("Account/setInformation", params, null, null);
    }

    /**
     * Both coordinates are always sent, formatted by String.valueOf(double).
     */
    public static ApiRequest updateLocalization(double longitude, double latitude) {
        HashMap<String, String> params = new HashMap<>();
        params.put("longitude", String.valueOf(longitude));
        params.put("latitude", String.valueOf(latitude));

        return new ApiRequest("Account/updateLocalization", params, null, null);
    }

    /**
     * TextUtils.isEmpty treats null and zero-length text alike, so an empty pin or employeePin is
     * left out; code is always sent, and a zero shopId is omitted.
     */
    public static ApiRequest usePromotionalCode(long myCompanyId, String code, String pin, long shopId, String employeePin) {
        HashMap<String, String> params = new HashMap<>();
        params.put("companyId", String.valueOf(myCompanyId));
        params.put("value", String.valueOf(code));

        if (!TextUtils.isEmpty(pin)) {
            params.put("pin", String.valueOf(pin));
        }

        if (shopId != 0) {
            params.put("shopId", String.valueOf(shopId));
        }

        if (!TextUtils.isEmpty(employeePin)) {
            params.put("employeePin", String.valueOf(employeePin));
        }

        return new ApiRequest("Account/Promotional/Code/use", params, null, null);
    }

    /**
     * key and password come from MapUtils.of; rePassword and a fixed isMobile=true are then added
     * to that map.
     */
    public static ApiRequest activateRegistration(String key, String password, String rePassword) {
        HashMap<String, String> params = MapUtils.of("key", key, "password", password);
        params.put("rePassword", rePassword);
        params.put("isMobile", Boolean.TRUE.toString());

        return new ApiRequest("Registration/activate", params, null, null);
    }

    /**
     * Builds the same folders[i] keys as removeFolders; only the endpoint differs.
     */
    public static ApiRequest addFolders(ArrayList<Folder> folders) {
        HashMap<String, String> params = new HashMap<>();
        for (int i = 0, count = folders.size(); i < count; ) {
            Folder folder = folders.get(i);
            String key = StringUtils.concat("folders[", i, "]");

            i = ParamMaps.putLongParam(folder.id, params, key, i, 1);
        }

        return new ApiRequest("Account/ExtendedBudget/Folders/add", params, null, null);
    }

    /**
     * spendedValue is formatted by String.valueOf(double), so 12.5 is sent as 12.5 and 10 as 10.0.
     */
    public static ApiRequest addWishSavings(long wishId, double spendedValue) {
        HashMap<String, String> params = new HashMap<>();
        params.put("wishId", String.valueOf(wishId));
        params.put("value", String.valueOf(spendedValue));

        return new ApiRequest("Account/Wish/Savings/add", params, null, null);
    }

    public static ApiRequest allowAccessToReadPesel(long companyId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(companyId));

        return new ApiRequest("Company/allowAccessToReadPesel", params, null, null);
    }

    public static ApiRequest confirmActivationCode(String telephone, String authorizationCode) {
        HashMap<String, String> params = MapUtils.of("telephone", telephone, "authorizationCode", authorizationCode);

        return new ApiRequest("Authorization/confirmActivationCode", params, null, null);
    }

    /**
     * The pin argument is forwarded unchanged; no hashing happens here.
     */
    public static ApiRequest exchangePrize(long prizeId, String pinHash) {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(prizeId));
        params.put("pin", pinHash);

        return new ApiRequest("Account/Prize/exchange", params, null, null);
    }

    /**
     * The search text is sent as identificator only when non-empty, the favourites flag only when
     * set (so always as true), and currentPage always.
     */
    public static ApiRequest getNewsletters(String searchFilter, boolean filterOnlyFavourite, int limit, int currentPage, int expiration) {
        HashMap<String, String> params = new HashMap<>();

        if (!TextUtils.isEmpty(searchFilter)) {
            params.put("identificator", String.valueOf(searchFilter));
        }

        if (filterOnlyFavourite) {
            params.put("isFavourites", String.valueOf(true));
        }

        if (limit > 0) {
            params.put("limit", String.valueOf(limit));
        }

        params.put("currentPage", String.valueOf(currentPage));

        Settings settings = new Settings(expiration, -2L, false, true);
        return new ApiRequest("Newsletters/listing", params, settings, null);
    }

    /**
     * showAvailable is sent in both states, unlike the optional flags elsewhere, and a zero
     * companyId is omitted.
     */
    public static ApiRequest getPromotionalCodes(long companyId, boolean showOnlyToUse, int limit, int currentPage, int expiration) {
        HashMap<String, String> params = new HashMap<>();

        if (companyId != 0) {
            params.put("companyId", String.valueOf(companyId));
        }

        params.put("showAvailable", String.valueOf(showOnlyToUse));

        if (limit > 0) {
            params.put("limit", String.valueOf(limit));
        }

        params.put("currentPage", String.valueOf(currentPage));

        Settings settings = new Settings(expiration, -2L, false, true);
        return new ApiRequest("Account/Promotional/Codes/getAll", params, settings, null);
    }

    /**
     * companyId is always sent. getShops, getPromotions, getCompany, getPromotion and
     * getNearbyShops share the 14-day Settings value, while most other reads use -2L.
     */
    public static ApiRequest getPromotions(long companyId, int limit, int currentPage, int expiration) {
        HashMap<String, String> params = new HashMap<>();
        params.put("companyId", String.valueOf(companyId));

        if (limit > 0) {
            params.put("limit", String.valueOf(limit));
        }

        params.put("currentPage", String.valueOf(currentPage));

        Settings settings = new Settings(expiration, 1209600000L, false, true);
        return new ApiRequest("Promotions/getAll", params, settings, null);
    }

    public static ApiRequest getWishes(boolean completed, int limit, int currentPage, int expiration) {
        HashMap<String, String> params = new HashMap<>();
        params.put("completed", String.valueOf(completed));

        if (limit > 0) {
            params.put("limit", String.valueOf(limit));
        }

        params.put("currentPage", String.valueOf(currentPage));

        Settings settings = new Settings(expiration, -2L, false, true);
        return new ApiRequest("Account/Wishes/getAll", params, settings, null);
    }

    public static ApiRequest getChecklists(boolean showClosed, int limit, int currentPage, int expiration) {
        HashMap<String, String> params = new HashMap<>();
        params.put("showClosed", String.valueOf(showClosed));

        if (limit > 0) {
            params.put("limit", String.valueOf(limit));
        }

        params.put("currentPage", String.valueOf(currentPage));

        Settings settings = new Settings(expiration, -2L, false, true);
        return new ApiRequest("Account/Checklists/getAll", params, settings, null);
    }

    /**
     * Passes null instead of a parameter map, as getHelpBundle, getPointsForActions and
     * getCommonPrivacyPolicy do; getCountries and getExtendedBudget pass an empty map instead.
     */
    public static ApiRequest getExtendedBudgetInvitations(int expiration) {
        Settings settings = new Settings(expiration, -2L, false, false);
        return new ApiRequest("Account/ExtendedBudget/Invitations/getAll", null, settings, null);
    }

    public static ApiRequest getCompany(long companyId, int expiration) {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(companyId));

        Settings settings = new Settings(expiration, 1209600000L, false, false);
        return new ApiRequest("Company/get", params, settings, null);
    }

    public static ApiRequest getCompanyPrivacyPolicy(long companyId, int expiration) {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(companyId));

        Settings settings = new Settings(expiration, -2L, false, false);
        return new ApiRequest("Company/getPrivacyPolicy", params, settings, null);
    }

    public static ApiRequest getCompanyRules(long companyId, int expiration) {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(companyId));

        Settings settings = new Settings(expiration, -2L, false, false);
        return new ApiRequest("Company/getRules", params, settings, null);
    }

    public static ApiRequest getCountries(int expiration) {
        HashMap<String, String> params = new HashMap<>();

        Settings settings = new Settings(expiration, -2L, false, true);
        return new ApiRequest("Countries/getAll", params, settings, null);
    }

    /**
     * A zero folderId omits id. archived is added only when isArchived is false, so its value is
     * always false, and a request for archived folders sends no archived key.
     */
    public static ApiRequest listFolders(long folderId, boolean isArchived, int expiration) {
        HashMap<String, String> params = new HashMap<>();

        if (folderId != 0) {
            params.put("id", String.valueOf(folderId));
        }

        if (!isArchived) {
            params.put("archived", String.valueOf(isArchived));
        }

        Settings settings = new Settings(expiration, -2L, false, false);
        return new ApiRequest("Account/Storage/Folder/listing", params, settings, null);
    }

    public static ApiRequest getHelpBundle(int expiration) {
        Settings settings = new Settings(expiration, -2L, false, false);
        return new ApiRequest("Help/getAsBundle", null, settings, null);
    }

    public static ApiRequest getMessage(long messageId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(messageId));

        return new ApiRequest("Account/Message/get", params, null, null);
    }

    /**
     * Unlike getNearbyShopsWithOptions, this builds its own Settings, the only one in this class
     * with true as its third argument; zero radius or limit and a zero companyId are left out.
     */
    public static ApiRequest getNearbyShops(double locationLongitude,  double locationLatitude, int radius, int limit, int currentPage, long companyId, int expiration) {
        HashMap<String, String> params = new HashMap<>();
        // The name is fully qualified because app.json.MapUtils is already imported under the same
        // simple name.
        app.screens.MapUtils.putDoubles(locationLongitude, params, "longitude", locationLatitude, "latitude");

        if (limit > 0) {
            params.put("limit", String.valueOf(limit));
        }

        if (radius > 0) {
            params.put("radius", String.valueOf(radius));
        }

        params.put("currentPage", String.valueOf(currentPage));

        if (companyId != 0L) {
            params.put("companyId", String.valueOf(companyId));
        }

        Settings settings = new Settings(expiration, 1209600000L, true, true);
        return new ApiRequest("Shops/getNearby", params, settings, null);
    }

    /**
     * Takes the same inputs as getNearbyShops minus companyId, puts the coordinates directly, and
     * uses whatever Settings the caller supplies.
     */
    public static ApiRequest getNearbyShopsWithOptions(double locationLongitude,
                                                       double locationLatitude,
                                                       int radius, int limit, int currentPage,
                                                       Settings settings) {
        HashMap<String, String> params = new HashMap<>();
        if (limit > 0) {
            params.put("limit", String.valueOf(limit));
        }

        if (radius > 0) {
            params.put("radius", String.valueOf(radius));
        }

        params.put("currentPage", String.valueOf(currentPage));

        params.put("longitude", String.valueOf(locationLongitude));
        params.put("latitude", String.valueOf(locationLatitude));

        return new ApiRequest("Shops/getNearby", params, settings, null);
    }

    public static ApiRequest getPointsForActions(int expiration) {
        Settings settings = new Settings(expiration, -2L, false, false);
        return new ApiRequest("Common/getPointsForActions", null, settings, null);
    }

    public static ApiRequest getCommonPrivacyPolicy(int expiration) {
        Settings settings = new Settings(expiration, -2L, false, false);
        return new ApiRequest("Common/getPrivacyPolicy", null, settings, null);
    }

    public static ApiRequest getPromotion(long promotionId, int expiration) {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(promotionId));

        Settings settings = new Settings(expiration, 1209600000L, false, false);
        return new ApiRequest("Promotion/get", params, settings, null);
    }

    public static ApiRequest getExtendedBudget(int expiration) {
        HashMap<String, String> params = new HashMap<>();

        Settings settings = new Settings(expiration, -2L, false, false);
        return new ApiRequest("Account/ExtendedBudget/get", params, settings, null);
    }

    /**
     * A zero ruleId sends no id, leaving the parameter map empty.
     */
    public static ApiRequest getRule(long ruleId, int expiration) {
        HashMap<String, String> params = new HashMap<>();
        if (ruleId != 0) {
            params.put("id", String.valueOf(ruleId));
        }

        Settings settings = new Settings(expiration, -2L, false, false);
        return new ApiRequest("Rule/get", params, settings, null);
    }

}
