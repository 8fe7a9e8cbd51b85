/*
 * A person linked to a budget, built either from server JSON or from a phone contact (name, email,
 * phone, bitmap). Both constructors set sortKey to a one-letter section key, and compareTo
 * compares it with a String through a shared Collator for the default locale. toJson writes only
 * the JSON fields. The flags, sortKey, sectionLetter and the bitmap are not written.
 */
package app.model;

import android.graphics.Bitmap;
import android.text.TextUtils;

import java.io.Serializable;
import java.text.Collator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import app.json.JsonUtils;
import app.util.JsonSerializable;

public class BudgetUser implements Serializable, JsonSerializable, Comparable {
    private static final long serialVersionUID = 0L;

    public long id;

    public String name;
    public String fullName;
    public String email;
    public String telephone;
    public String inviter;
    public String recipient;
    public boolean isOwner;

    public FileLink avatar;

    public boolean isFlagged;
    public boolean isSelected;

    public String sortKey;

    /**
     * Shared by every instance, with the default locale taken when the class is loaded, so sorting
     * does not follow a later locale change.
     */
    public static final transient Collator collator = Collator.getInstance(Locale.getDefault());
    public char sectionLetter;

    public transient Bitmap avatarBitmap;

    public BudgetUser(JSONObject json) {
        id = json.optLong("id");
        name = JsonUtils.optStringOrDefault(json, "name", "");
        fullName = JsonUtils.optStringOrDefault(json, "fullName", "");
        email = JsonUtils.optStringOrDefault(json, "email", "");
        telephone = JsonUtils.optStringOrDefault(json, "telephone", "");
        inviter = JsonUtils.optStringOrDefault(json, "inviter", "");
        recipient = JsonUtils.optStringOrDefault(json, "recipient", "");
        isOwner = json.optBoolean("isOwner");
        JSONObject avatarJson = json.optJSONObject("avatar");
        avatar = JsonUtils.isEmptyObject(avatarJson) ? null : new FileLink(avatarJson);

        // JSON without a recipient falls back to the name, so name "Ann" with an empty recipient
        // gives recipient "Ann".
        if (!TextUtils.isEmpty(name) && TextUtils.isEmpty(recipient))
            recipient = name;

        sortKey = getSectionLetter();
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
            json.put("name", name);
            json.put("fullName", fullName);
            json.put("email", email);
            json.put("telephone", telephone);
            json.put("inviter", inviter);
            json.put("recipient", recipient);
            json.put("isOwner", isOwner);
            json.put("avatar", avatar == null ? JSONObject.NULL : avatar.toJson());
        }
        catch(JSONException ex) {
            //ignore
        }
        return json;
    }

    /**
     * Phone-contact form: id stays 0 and fullName stays null. The recipient becomes the phone if
     * it is set, else the email, and the inviter is set to "" so it is never null here.
     */
    public BudgetUser(String name, String email, String phone, Bitmap avatar) {
        this.name = name;
        this.email = email;
        this.telephone = phone;
        this.avatarBitmap = avatar;
        this.sortKey = getSectionLetter();
        this.recipient = getContactInfo();
        this.inviter = "";
    }

    /**
     * The argument must be a String key, not a BudgetUser, or the cast throws ClassCastException.
     */
    @Override
    public int compareTo(Object another) {
        // sortKey is compared as text, so "b" and "B" order by the collator's rules, not by char
        // codes.
        return collator.compare(sortKey, (String)another);
    }

    //letter to be shown left from this contact entry
    public final String getSectionLetter() {
        // Takes the first letter of the name in upper case, else the first character of the phone
        // or email, else '#'. For example, name "eva" gives "E", no name with telephone "123"
        // gives "1", and everything empty gives "#".
        char section = '#';
        if (TextUtils.isEmpty(name)) {
            if (!TextUtils.isEmpty(getContactInfo())) {
                section = getContactInfo().toUpperCase(Locale.getDefault()).charAt(0);
            }
        }
        else {
            section = name.toUpperCase(Locale.getDefault()).charAt(0);
        }
        return String.valueOf(section);
    }

    public String getContactInfo() {
        // The telephone is used when it is non-empty; otherwise the email is returned, which may
        // itself be empty or null.
        return TextUtils.isEmpty(telephone) ? email : telephone;
    }
}
