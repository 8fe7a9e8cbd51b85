/*
 * Holds one budget parsed from JSON and writes it back with the same keys: folders, costs, people
 * and extra incomes. parse and fromJson return null for blank or empty input; otherwise the
 * constructor fills every field. The totals methods round each amount to the currency's digits
 * before summing. hasCosts is set once at parse time and decides whether getTotalCosts sums the
 * cost list or returns fixedCosts. addCost marks the budget as changed.
 */
package app.model;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.json.JsonUtils;
import app.util.JsonSerializable;

public class UserBudget implements Serializable, JsonSerializable {
    public long id;
    public double incomeValue;
    public double fixedCosts;
    public double desirableSavingsIncomes;
    public int payday;
    public String createdDate;
    public ArrayList<FolderSummary> folders;
    public ArrayList<BudgetCost> costs;
    public ArrayList<BudgetUser> participants;
    public ArrayList<BudgetUser> invitations;
    public ArrayList<BudgetUser> newInvitations;
    public ArrayList<Balance> additionalIncomes;

    /**
     * Read from and written to the JSON key isChanged, not changed; addCost sets it to true.
     */
    public boolean changed;
    /**
     * Computed once in the constructor from the parsed costs; nothing shown updates it when costs
     * change later.
     */
    public boolean hasCosts;

    public UserBudget(JSONObject json) {
        super();
        id = json.optLong("id");
        incomeValue = json.optDouble("incomeValue", 0d);
        fixedCosts = json.optDouble("fixedCosts", 0d);
        desirableSavingsIncomes = json.optDouble("desirableSavingsIncomes", 0d);
        // A missing payday defaults to 1, while the amounts default to 0.
        payday = json.optInt("payday", 1);
        createdDate = JsonUtils.optStringOrDefault(json, "createdDate", "");
        JSONArray list = json.optJSONArray("folders");
        ArrayList<FolderSummary> bufferFolders = new ArrayList<FolderSummary>();
        // A missing or non-array key yields an empty list, so after parsing each list field is
        // non-null. An entry whose constructor throws is skipped, so the list can be shorter than
        // the JSON array.
        if (list != null) {
            for (int i = 0; i < list.length(); ++i) {
                try {
                    bufferFolders.add(new FolderSummary(list.optJSONObject(i)));
                } catch (Exception ex) {
                }
            }
        }
        folders = bufferFolders;
        list = json.optJSONArray("costs");
        ArrayList<BudgetCost> bufferCosts = new ArrayList<BudgetCost>();
        if (list != null) {
            for (int i = 0; i < list.length(); ++i) {
                try {
                    bufferCosts.add(new BudgetCost(list.optJSONObject(i)));
                } catch (Exception ex) {
                }
            }
        }
        costs = bufferCosts;
        list = json.optJSONArray("participants");
        participants = this.parseList(list);
        list = json.optJSONArray("invitations");
        invitations = this.parseList(list);
        list = json.optJSONArray("newInvitations");
        newInvitations = this.parseList(list);
        list = json.optJSONArray("additionalIncomes");
        ArrayList<Balance> bufferBalances = new ArrayList<Balance>();
        if (list != null) {
            for (int i = 0; i < list.length(); ++i) {
                try {
                    bufferBalances.add(new Balance(list.optJSONObject(i)));
                } catch (Exception ex) {
                }
            }
        }
        additionalIncomes = bufferBalances;
        changed = json.optBoolean("isChanged");
        hasCosts = (costs.size() > 0);
    }

    /**
     * Used for participants, invitations and newInvitations. It follows the same skip-on-failure
     * rule as the inline loops, and null input gives an empty list.
     */
    public final ArrayList<BudgetUser> parseList(JSONArray list) {
        ArrayList<BudgetUser> contacts = new ArrayList<BudgetUser>();
        if (list != null) {
            for (int i = 0; i < list.length(); ++i) {
                try {
                    contacts.add(new BudgetUser(list.optJSONObject(i)));
                } catch (Exception ex) {
                }
            }
        }
        return contacts;
    }

    public void addCost(BudgetCost cost) {
        changed = true;
        // An id of 0 marks a cost not yet stored: it is appended unless contains already finds an
        // equal one. A cost with a nonzero id is not appended; only its deleted flag is cleared.
        if (cost.id == 0) {
            if (!costs.contains(cost)) {
                costs.add(cost);
            }
        } else {
            cost.isDeleted = false;
        }
    }

    public double getTotalIncome(Currency c) {
        // Each amount is rounded to c.digits with half-even rounding before it is added. For
        // example, with 2 digits, incomeValue 100.125 becomes 100.12 and one extra income of 0.375
        // becomes 0.38, so the result is 100.50.
        BigDecimal value = new BigDecimal(incomeValue).setScale(c.digits, RoundingMode.HALF_EVEN);
        BigDecimal total = new BigDecimal(0).setScale(c.digits, RoundingMode.HALF_EVEN);
        for (Balance b : additionalIncomes) {
            total = total.add(new BigDecimal(b.value).setScale(c.digits, RoundingMode.HALF_EVEN));
        }
        // The sum of the extras passes through a double before it is added, and the total is
        // returned as a double.
        value = value.add(new BigDecimal(total.doubleValue()).setScale(c.digits, RoundingMode.HALF_EVEN));
        return value.doubleValue();
    }

    public double getTotalCosts(Currency c) {
        // If there were no costs at parse time, the flat fixedCosts value is returned unrounded.
        // Otherwise deleted costs are left out of the rounded sum.
        if (hasCosts) {
            BigDecimal total = new BigDecimal(0).setScale(c.digits, RoundingMode.HALF_EVEN);
            for (BudgetCost cost : costs) {
                if (!cost.isDeleted) {
                    total = total.add(new BigDecimal(cost.value).setScale(c.digits, RoundingMode.HALF_EVEN));
                }
            }
            return total.doubleValue();
        } else {
            return fixedCosts;
        }
    }

    /**
     * Returns a new list, so removing from it leaves costs untouched; the order follows costs.
     */
    public ArrayList<BudgetCost> getActiveCosts() {
        ArrayList<BudgetCost> list = new ArrayList<BudgetCost>();
        for (BudgetCost cost : costs) {
            if (!cost.isDeleted) {
                list.add(cost);
            }
        }
        return list;
    }

    /**
     * Sums spentMoney over all folders, rounding each value to c.digits like the other totals.
     */
    public double getFoldersTotal(Currency c) {
        BigDecimal total = new BigDecimal(0).setScale(c.digits, RoundingMode.HALF_EVEN);
        for (FolderSummary folder : folders) {
            total = total.add(new BigDecimal(folder.spentMoney).setScale(c.digits, RoundingMode.HALF_EVEN));
        }
        return total.doubleValue();
    }

    public static UserBudget parse(String str) {
        // Blank text and malformed JSON both give null instead of throwing.
        if (JsonUtils.isBlank(str)) {
            return null;
        }
        try {
            return UserBudget.fromJson(new JSONObject(str));
        } catch (JSONException ex) {
            return null;
        }
    }

    public static UserBudget fromJson(JSONObject json) {
        // An object that JsonUtils reports as empty gives null, so callers must handle null from
        // both parse and fromJson.
        if (JsonUtils.isEmptyObject(json)) {
            return null;
        }
        return new UserBudget(json);
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
            json.put("incomeValue", incomeValue);
            json.put("fixedCosts", fixedCosts);
            json.put("desirableSavingsIncomes", desirableSavingsIncomes);
            json.put("payday", payday);
            json.put("createdDate", createdDate);
            // A null list is written as JSON null, which the constructor reads back as an empty
            // list.
            json.put("folders", folders == null ? JSONObject.NULL : JsonUtils.toJsonArray(folders));
            json.put("costs", costs == null ? JSONObject.NULL : JsonUtils.toJsonArray(costs));
            json.put("participants", participants == null ? JSONObject.NULL : JsonUtils.toJsonArray(participants));
            json.put("invitations", invitations == null ? JSONObject.NULL : JsonUtils.toJsonArray(invitations));
            json.put("newInvitations", newInvitations == null ? JSONObject.NULL : JsonUtils.toJsonArray(newInvitations));
            json.put("additionalIncomes", additionalIncomes == null ? JSONObject.NULL : JsonUtils.toJsonArray(additionalIncomes));
            json.put("isChanged", changed);
        } catch (Exception e) {
        }
        return json;
    }
}
