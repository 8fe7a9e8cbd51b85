/*
 * Parses a loyalty program summary from JSON into counters, feature flags, a description, a cover
 * file link, a numeric type code, program options and three lists (products, groups and rebate
 * ranges), and serializes the same keys back in toJson. The constructor turns the type string into
 * an int by searching EnumTables, and toJson turns it back into a name through the same naming
 * method, so the two must stay in step. Nested objects and list elements delegate to their own
 * constructors and toJson methods.
 */
package app.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.data.EnumTables;
import app.json.JsonUtils;
import app.util.JsonSerializable;

public class LoyaltyProgram implements Serializable, JsonSerializable {

    public LoyaltyProgram(JSONObject json) {
        // Counters default to 0 when their key is missing; pointsInPending names that default
        // explicitly, while the rest rely on optInt's own 0.
        points = json.optInt("points");
        pointsInPending = json.optInt("pointsInPending", 0);
        discount = json.optInt("discount");
        pointsForCheckIn = json.optInt("pointsForCheckIn");
        prizesCount = json.optInt("prizesCount");
        prizesCountWhichUserCanAfford = json.optInt("prizesCountWhichUserCanAfford");
        // Flags read false when their key is missing.
        isBasedOnPoints = json.optBoolean("isBasedOnPoints");
        isBasedOnRebate = json.optBoolean("isBasedOnRebate");
        isBasedOnProduct = json.optBoolean("isBasedOnProduct");
        isReceiptsScannerEnabled = json.optBoolean("isReceiptsScannerEnabled");
        hasDefinedProducts = json.optBoolean("hasDefinedProducts");
        hasDefinedPrizes = json.optBoolean("hasDefinedPrizes");
        hasDefinedPromotions = json.optBoolean("hasDefinedPromotions");
        hasJoinForm = json.optBoolean("hasJoinForm");
        isJoined = json.optBoolean("isJoined");
        hasFilledJoinForm = json.optBoolean("hasFilledJoinForm");

        description = JsonUtils.defaultIfBlank(json.optString("description"), "");

        JSONObject cover = json.optJSONObject("cover");
        // A missing or empty cover becomes a FileLink built from an empty JSONObject, so cover is
        // non-null after construction.
        this.cover = JsonUtils.isEmptyObject(cover) ? new FileLink(new JSONObject()) : new FileLink(cover);

        // Map the type name to its code; 6 when no known name matches
        String type = json.optString("type");
        // optString yields "" for a missing type, so an absent key also ends at 6 unless some name
        // in the table is empty; the search stops at the first value whose name matches.
        int promotionBonusType = 6;
        for (int i=0; i<EnumTables.loyaltyProgramTypeValues().length; i++)
            if (EnumTables.promotionBonusTypeName(EnumTables.loyaltyProgramTypeValues()[i]).equals(type)) {
                promotionBonusType = EnumTables.loyaltyProgramTypeValues()[i];
                break;
            }
        this.type = promotionBonusType;

        // Elements that are not JSON objects are skipped, so [{...}, 5, null] gives a one-element
        // list, and a missing or non-array key gives an empty list rather than null.
        JSONArray products = json.optJSONArray("products");
        ArrayList<ItemQuantity> productsList = new ArrayList<>();
        if (products != null) {
            for (int i=0; i<products.length(); i++) {
                JSONObject item = products.optJSONObject(i);
                if (item != null) {
                    productsList.add(new ItemQuantity(item));
                }
            }
        }
        this.products = productsList;

        JSONObject options = json.optJSONObject("options");
        // As with cover, options is always a LoyaltyProgramOptions instance after construction, even
        // when the key is missing or empty.
        this.options = JsonUtils.isEmptyObject(options) ? new LoyaltyProgramOptions(new JSONObject()) : new LoyaltyProgramOptions(options);

        // Built the same way as products: non-object elements are skipped, and the list is empty
        // when the key is absent.
        JSONArray groups = json.optJSONArray("groups");
        ArrayList<LoyaltyGroup> groupsList = new ArrayList<>();
        if (groups != null) {
            for (int i=0; i<groups.length(); i++) {
                JSONObject item = groups.optJSONObject(i);
                if (item != null) {
                    groupsList.add(new LoyaltyGroup(item));
                }
            }
        }
        this.groups = groupsList;

        // Same pattern again, with each rebate element parsed as a ValueRange.
        JSONArray rebates = json.optJSONArray("rebates");
        ArrayList<ValueRange> rebatesList = new ArrayList<>();
        if (rebates != null) {
            for (int i=0; i<rebates.length(); i++) {
                JSONObject item = rebates.optJSONObject(i);
                if (item != null) {
                    rebatesList.add(new ValueRange(item));
                }
            }
        }
        this.rebates = rebatesList;
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("points", points);
            json.put("pointsInPending", pointsInPending);
            json.put("discount", discount);
            json.put("pointsForCheckIn", pointsForCheckIn);
            json.put("prizesCount", prizesCount);
            json.put("prizesCountWhichUserCanAfford", prizesCountWhichUserCanAfford);
            json.put("isBasedOnPoints", isBasedOnPoints);
            json.put("isBasedOnRebate", isBasedOnRebate);
            json.put("isBasedOnProduct", isBasedOnProduct);
            json.put("isReceiptsScannerEnabled", isReceiptsScannerEnabled);
            json.put("hasDefinedProducts", hasDefinedProducts);
            json.put("hasDefinedPrizes", hasDefinedPrizes);
            json.put("hasDefinedPromotions", hasDefinedPromotions);
            json.put("hasJoinForm", hasJoinForm);
            // hasFilledJoinForm is written before isJoined, the reverse of the constructor's
            // order; org.json objects keep no key order, so the output is unaffected.
            json.put("hasFilledJoinForm", hasFilledJoinForm);
            json.put("isJoined", isJoined);

            json.put("description", description);

            // The null checks here and below cover public fields reassigned after construction,
            // since the constructor itself leaves cover, options and the three lists non-null.
            json.put("cover", cover == null ? JSONObject.NULL : cover.toJson());

            // Writes the name back rather than the int, matching what the constructor searches
            // for.
            json.put("type", EnumTables.promotionBonusTypeName(type));

            if (products == null) {
                json.put("products", JSONObject.NULL);
            } else {
                JSONArray tmp = new JSONArray();
                // If an element's toJson throws, the loop stops and the array holding the elements
                // converted so far is still stored; the groups and rebates blocks behave the same.
                try {
                    for (int i=0; i < products.size(); i++) {
                        tmp.put(products.get(i).toJson());
                    }
                } catch (Exception e) {
                }
                json.put("products", tmp);
            }

            json.put("options", options == null ? JSONObject.NULL : options.toJson());

            if (groups == null) {
                json.put("groups", JSONObject.NULL);
            } else {
                JSONArray tmp = new JSONArray();
                try {
                    for (int i=0; i < groups.size(); i++) {
                        tmp.put(groups.get(i).toJson());
                    }
                } catch (Exception e) {
                }
                json.put("groups", tmp);
            }

            if (rebates == null) {
                json.put("rebates", JSONObject.NULL);
            } else {
                JSONArray tmp = new JSONArray();
                try {
                    for (int i=0; i < rebates.size(); i++) {
                        tmp.put(rebates.get(i).toJson());
                    }
                } catch (Exception e) {
                }
                json.put("rebates", tmp);
            }
        } catch (Exception e) {
        }
        return json;
    }

    public int points;
    public int pointsInPending;
    public int discount;
    public int pointsForCheckIn;
    public int prizesCount;
    public int prizesCountWhichUserCanAfford;
    public boolean isBasedOnPoints;
    public boolean isBasedOnRebate;
    public boolean isBasedOnProduct;
    public boolean isReceiptsScannerEnabled;
    public boolean hasDefinedProducts;
    public boolean hasDefinedPrizes;
    public boolean hasDefinedPromotions;
    public boolean hasJoinForm;
    public boolean isJoined;
    public boolean hasFilledJoinForm;
    public String description;
    public FileLink cover;
    /**
     * Holds a code from EnumTables.loyaltyProgramTypeValues(), or 6 when the JSON name matched
     * none.
     */
    public int type;
    public ArrayList<ItemQuantity> products;
    public LoyaltyProgramOptions options;
    public ArrayList<LoyaltyGroup> groups;
    public  ArrayList<ValueRange> rebates;

    private static final long serialVersionUID = 0L;

}
