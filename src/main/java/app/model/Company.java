/*
 * Builds a company record from a server JSON object and writes it back out as JSON. The
 * constructor reads scalar fields with zero, false or empty-string defaults and builds nested
 * model objects. It also derives the shop summary fields either from a "shops" array or from flat
 * precomputed keys. toJson writes those summaries back as the flat keys shopsCount,
 * hasFavouriteShops and firstShopId and never writes "shops", so re-reading its output takes the
 * flat-key branch. parse and fromJson return null instead of a Company for blank, malformed or
 * empty input, and the loyalty-program helpers all answer false when the company has no program.
 */
package app.model;

import static app.json.JsonUtils.isBlank;
import static app.json.JsonUtils.isEmptyObject;
import static app.json.JsonUtils.optStringOrDefault;
import static app.json.JsonUtils.toJsonArray;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.JsonSerializable;
import pl.elnezo.tapon.mobile.R;

public class Company implements Serializable, JsonSerializable {
    private static final long serialVersionUID = 0L;

    public Company(JSONObject json) {
        this.id = json.optLong("id");
        // Numeric fields fall back to 0 when the key is missing or not a number, so a zero here
        // cannot be told apart from an absent value.
        this.spentMoney = json.optDouble("spentMoney", 0);
        this.spentMoneyInPending = json.optDouble("spentMoneyInPending", 0);
        this.longitude = json.optDouble("longitude", 0);
        this.latitude = json.optDouble("latitude", 0);
        this.hasTransactions = json.optBoolean("hasTransactions");
        this.deposit = json.optDouble("deposit", 0);
        this.isCorrectionEnabled = json.optBoolean("isCorrectionEnabled");
        this.isTapOnPaymentEnabled = json.optBoolean("isTapOnPaymentEnabled");
        this.isTapOnPaymentViaMobileDeviceEnabled = json.optBoolean("isTapOnPaymentViaMobileDeviceEnabled");
        this.hasPermissionToReadPesel = json.optBoolean("hasPermissionToReadPesel");
        this.isPeselRequired = json.optBoolean("isPeselRequired");
        this.hasCustomRules = json.optBoolean("hasCustomRules");
        this.hasCustomPrivacyPolicy = json.optBoolean("hasCustomPrivacyPolicy");
        this.hasActivePromotionalCodes = json.optBoolean("hasActivePromotionalCodes");
        this.name = optStringOrDefault(json, "name", "");
        this.address = optStringOrDefault(json, "address", "");
        this.description = optStringOrDefault(json, "description", "");

        // logo
        JSONObject jsonLogo = json.optJSONObject("logo");
        // After construction, logo, cover, city, paymax, social, messages and currency are never
        // null: an empty input yields an object built from an empty JSONObject. Only cardCover,
        // customDiscount, industry and loyaltyProgram can be null, so callers must null-check
        // those four.
        this.logo = (isEmptyObject(jsonLogo)) ? (new FileLink(new JSONObject())) : (new FileLink(jsonLogo));

        // cover
        JSONObject jsonCover = json.optJSONObject("cover");
        this.cover = (isEmptyObject(jsonCover)) ? (new FileLink(new JSONObject())) : (new FileLink(jsonCover));

        // card
        boolean isEmpty = true;
        JSONObject jsonCard = json.optJSONObject("card");
        if (!isEmptyObject(jsonCard)) {
            JSONObject jsonCardCover = jsonCard.optJSONObject("cover");
            if (!isEmptyObject(jsonCardCover)) {
                this.cardCover = new FileLink(jsonCardCover);
                isEmpty = false;
            }
        }
        if (isEmpty) {
            this.cardCover = null;
        }

        // city
        JSONObject jsonCity = json.optJSONObject("city");
        this.city = (isEmptyObject(jsonCity)) ? (new NamedEntity(new JSONObject())) : (new NamedEntity(jsonCity));

        // paymax
        JSONObject jsonPaymax = json.optJSONObject("paymax");
        this.paymax = (isEmptyObject(jsonPaymax)) ? (new CardPaymentFee(new JSONObject())) : (new CardPaymentFee(jsonPaymax));

        // social
        JSONObject jsonSocial = json.optJSONObject("social");
        this.social = (isEmptyObject(jsonSocial)) ? (new FacebookPoints(new JSONObject())) : (new FacebookPoints(jsonSocial));

        // messages
        JSONObject jsonMessages = json.optJSONObject("messages");
        this.messages = (isEmptyObject(jsonMessages)) ? (new PeselConfirmation(new JSONObject())) : (new PeselConfirmation(jsonMessages));

        // customDiscount
        JSONObject jsonCustomDiscount = json.optJSONObject("customDiscount");
        // customDiscount is null rather than an empty instance, which makes toJson write JSON null
        // for it.
        this.customDiscount = (isEmptyObject(jsonCustomDiscount)) ? (null) : (new SpendingLimit(jsonCustomDiscount));

        // currency
        JSONObject jsonCurrency = json.optJSONObject("currency");
        this.currency = (isEmptyObject(jsonCurrency)) ? (new CurrencyDto(new JSONObject())) : (new CurrencyDto(jsonCurrency));

        // industry
        JSONObject jsonIndustry = json.optJSONObject("industry");
        this.industry = (isEmptyObject(jsonIndustry)) ? (null) : (new Category(jsonIndustry));

        // loyaltyProgram
        JSONObject jsonLoyaltyProgram = json.optJSONObject("loyaltyProgram");
        // A null loyaltyProgram makes every loyalty helper below return false, and makes
        // setLoyaltyProgramFlag do nothing.
        this.loyaltyProgram = (isEmptyObject(jsonLoyaltyProgram)) ? (null) : (new LoyaltyProgram(jsonLoyaltyProgram));

        // tabs
        JSONArray jsonTabs = json.optJSONArray("tabs");
        ArrayList<Partner> tabs = new ArrayList<Partner>();
        // Any entry whose Partner construction throws is skipped. This includes the null that
        // optJSONObject yields for a non-object entry, if Partner rejects it. As a result
        // externalPages can hold fewer items than the "tabs" array has entries.
        if (jsonTabs != null) {
            for (int i = 0; i < jsonTabs.length(); i++) {
                try {
                    tabs.add(new Partner(jsonTabs.optJSONObject(i)));
                }
                catch (Exception ex) {
                    // suppress
                }
            }
        }
        // externalPages is never null after construction; it is empty when "tabs" is missing.
        this.externalPages = tabs;

        // shopsCount + hasFavouriteShops + firstShopId
        JSONArray jsonShops = json.optJSONArray("shops");
        if (jsonShops != null) {
            // The count includes every array entry, even ones that are not objects or have no id.
            this.shopsCount = jsonShops.length();
            boolean isFavourite = false;
            for (int i = 0; i < jsonShops.length(); i++) {
                try {
                    // A non-object entry gives null here, and the resulting exception is
                    // swallowed, so that entry simply counts as not favourite. The scan stops at
                    // the first favourite found.
                    if (jsonShops.optJSONObject(i).optBoolean("isFavourite")) {
                        isFavourite = true;
                        break;
                    }
                }
                catch (Exception ex) {
                    // suppress
                }
            }
            this.hasFavouriteShops = isFavourite;
            long firstShopId = 0;
            // Takes the id of the first entry that is an object with a readable numeric "id";
            // entries that throw are passed over. For example, ["x", {"id":7}, {"id":9}] gives
            // shopsCount 3 and firstShopId 7. If no entry qualifies, firstShopId stays 0.
            for (int i = 0; i < jsonShops.length(); i++) {
                try {
                    JSONObject jsonShop = jsonShops.getJSONObject(i);
                    firstShopId = jsonShop.getLong("id");
                    break;
                }
                catch (Exception ex) {
                    // suppress
                }
            }
            this.firstShopId = firstShopId;
        }
        else {
            // These flat keys are the ones toJson writes, which lets a serialized Company be read
            // back without a "shops" array.
            this.shopsCount = json.optInt("shopsCount");
            this.hasFavouriteShops = json.optBoolean("hasFavouriteShops");
            this.firstShopId = json.optLong("firstShopId");
        }

        // The placeholder drawables are fixed resource ids. They are not read from or written to
        // JSON; each construction sets them again.
        logoPlaceholder = R.drawable.placeholder_logo_1;
        coverPlaceholder = R.drawable.placeholder_1;
    }

    public long id;
    public String name;
    public String address;
    public String description;
    public FileLink logo;
    public FileLink cover;
    public FileLink cardCover;
    public NamedEntity city;
    public Category industry;
    public double spentMoney;
    public double spentMoneyInPending;
    public boolean hasCustomPrivacyPolicy;
    public boolean isPeselRequired;
    public boolean isTapOnPaymentEnabled;
    public boolean isTapOnPaymentViaMobileDeviceEnabled;
    public boolean hasPermissionToReadPesel;
    public CardPaymentFee paymax;
    public boolean isCorrectionEnabled;
    public boolean hasActivePromotionalCodes;
    public FacebookPoints social;
    public PeselConfirmation messages;
    public SpendingLimit customDiscount;
    public boolean hasCustomRules;
    public CurrencyDto currency;
    public LoyaltyProgram loyaltyProgram;
    public ArrayList<Partner> externalPages;
    public boolean hasTransactions;
    public int shopsCount;
    public boolean hasFavouriteShops;
    public long firstShopId;
    public double longitude;
    public double latitude;
    public double deposit;

    public int logoPlaceholder;
    public int coverPlaceholder;

    /**
     * Available only when the program is rebate-based, its join form has not been filled, and the
     * user has not joined. Setting the join-form flag through setLoyaltyProgramFlag(true)
     * therefore makes this return false.
     */
    public boolean isLoyaltyProgramAvailable() {
        return ((this.loyaltyProgram != null) && this.loyaltyProgram.isBasedOnRebate && (!this.loyaltyProgram.hasFilledJoinForm) && (!this.loyaltyProgram.isJoined));
    }

    public boolean isLoyaltyProgramJoined() {
        return ((this.loyaltyProgram != null) && this.loyaltyProgram.isJoined);
    }

    public boolean isLoyaltyProgramPromoted() {
        return ((this.loyaltyProgram != null) && this.loyaltyProgram.isReceiptsScannerEnabled);
    }

    /**
     * Joining the loyalty program goes through a form when the program has one.
     */
    public boolean requiresJoinForm() {
        return ((this.loyaltyProgram != null) && this.loyaltyProgram.hasJoinForm);
    }

    /**
     * Changes only the in-memory program. The new hasFilledJoinForm value reaches JSON only if
     * LoyaltyProgram.toJson writes it.
     */
    public void setLoyaltyProgramFlag(boolean value) {
        if (this.loyaltyProgram != null) {
            this.loyaltyProgram.hasFilledJoinForm = value;
        }
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", this.id);
            json.put("spentMoney", this.spentMoney);
            json.put("spentMoneyInPending", this.spentMoneyInPending);
            json.put("longitude", this.longitude);
            json.put("latitude", this.latitude);
            json.put("deposit", this.deposit);
            json.put("hasTransactions", this.hasTransactions);
            json.put("isCorrectionEnabled", this.isCorrectionEnabled);
            json.put("hasPermissionToReadPesel", this.hasPermissionToReadPesel);
            json.put("isPeselRequired", this.isPeselRequired);
            json.put("hasCustomRules", this.hasCustomRules);
            json.put("hasCustomPrivacyPolicy", this.hasCustomPrivacyPolicy);
            json.put("isTapOnPaymentEnabled", this.isTapOnPaymentEnabled);
            json.put("isTapOnPaymentViaMobileDeviceEnabled", this.isTapOnPaymentViaMobileDeviceEnabled);
            json.put("hasActivePromotionalCodes", this.hasActivePromotionalCodes);
            json.put("name", this.name);
            json.put("description", this.description);
            json.put("address", this.address);
            // The fields are public, so they may have been set to null after construction. Writing
            // JSONObject.NULL keeps the key present, whereas putting a plain null would remove it.
            json.put("logo", ((this.logo == null) ? (JSONObject.NULL) : (this.logo.toJson())));
            json.put("cover", ((this.cover == null) ? (JSONObject.NULL) : (this.cover.toJson())));
            // The card is written back in the nested {"cover": ...} shape the constructor reads,
            // and as null when there is no card cover.
            if (this.cardCover == null) {
                json.put("card", JSONObject.NULL);
            }
            else {
                JSONObject jsonCard = new JSONObject();
                jsonCard.put("cover", this.cardCover.toJson());
                json.put("card", jsonCard);
            }
            json.put("city", ((this.city == null) ? (JSONObject.NULL) : (this.city.toJson())));
            // paymax is rebuilt field by field under its own try. If one put fails, the partially
            // filled object is still stored, and the remaining top-level keys are still written.
            if (this.paymax == null) {
                json.put("paymax", JSONObject.NULL);
            }
            else {
                JSONObject jsonPaymax = new JSONObject();
                try {
                    jsonPaymax.put("isEnabled", this.paymax.enabled);
                    jsonPaymax.put("additionalPercentageProfitForCardPayment", this.paymax.cardPaymentExtraPercent);
                }
                catch (Exception ex) {
                    // suppress
                }
                json.put("paymax", jsonPaymax);
            }
            json.put("social", ((this.social == null) ? (JSONObject.NULL) : (this.social.toJson())));
            // messages follows the same pattern: its two texts are written into a fresh object,
            // and a failure leaves that object partial rather than dropping it.
            if (this.messages == null) {
                json.put("messages", JSONObject.NULL);
            }
            else {
                JSONObject jsonMessages = new JSONObject();
                try {
                    jsonMessages.put("afterSettingPesel", this.messages.afterSettingPesel);
                    jsonMessages.put("beforeIdentityConfirmation", this.messages.beforeIdentityConfirmation);
                }
                catch (JSONException ex) {
                    // suppress
                }
                json.put("messages", jsonMessages);
            }
            json.put("customDiscount", ((this.customDiscount == null) ? (JSONObject.NULL) : (this.customDiscount.toJson())));
            json.put("currency", ((this.currency == null) ? (JSONObject.NULL) : (this.currency.toJson())));
            // Only the industry's id and name are written, whatever else Category holds.
            if (this.industry == null) {
                json.put("industry", JSONObject.NULL);
            }
            else {
                JSONObject jsonIndustry = new JSONObject();
                try {
                    jsonIndustry.put("id", this.industry.id);
                    jsonIndustry.put("name", this.industry.name);
                }
                catch (Exception ex) {
                    // suppress
                }
                json.put("industry", jsonIndustry);
            }
            json.put("loyaltyProgram", ((this.loyaltyProgram == null) ? (JSONObject.NULL) : (this.loyaltyProgram.toJson())));
            json.put("shopsCount", this.shopsCount);
            json.put("hasFavouriteShops", this.hasFavouriteShops);
            json.put("firstShopId", this.firstShopId);
            // Written under "tabs", the key the constructor reads into externalPages.
            json.put("tabs", ((this.externalPages == null) ? (JSONObject.NULL) : toJsonArray(this.externalPages)));
        }
        catch (Exception ex) {
            // suppress
        }
        // Any exception in the outer try stops the writing at that point, so the returned object
        // can lack every key after the failing put.
        return json;
    }

    /**
     * Returns null for blank text, for text that is not a JSON object, and (through fromJson) for
     * an empty object.
     */
    public static Company parse(String data) {
        if (isBlank(data)) {
            return null;
        }
        JSONObject json;
        try {
            json = new JSONObject(data);
        }
        catch (JSONException ex) {
            return null;
        }
        return fromJson(json);
    }

    public static Company fromJson(JSONObject json) {
        return isEmptyObject(json) ? (null) : (new Company(json));
    }

    /**
     * shopsCount comes either from the length of "shops" or from the flat "shopsCount" key, so
     * this reflects whichever branch the constructor took.
     */
    public boolean hasShops() {
        return (this.shopsCount > 0);
    }
}
