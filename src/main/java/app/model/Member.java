/*
 * Holds one member, built either from JSON or locally from a name, an identificator and a Bitmap
 * avatar. Both constructors set sortKey from getSectionLetter. compareTo orders members by that
 * key through a Collator for the default locale. avatarBitmap is transient, so Java serialisation
 * skips the picture, and it is never part of the JSON either.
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

public class Member implements Serializable, JsonSerializable, Comparable {
    private static final long serialVersionUID = 0L;

    public long id;

    public String name;
    public String identificator;
    public FileLink avatar;

    public boolean isOwner;

    public boolean isSelected;

    /**
     * Holds the section letter computed when the object was built. It is not refreshed if name or
     * identificator change later.
     */
    public String sortKey;

    /**
     * Shared by all instances and created once for the default locale at class load.
     */
    public static final transient Collator collator = Collator.getInstance(Locale.getDefault());
    public char sectionLetter;

    public transient Bitmap avatarBitmap;

    public Member(JSONObject json) {
        id = json.optLong("id");
        name = JsonUtils.optStringOrDefault(json, "name", "");
        identificator = JsonUtils.optStringOrDefault(json, "identificator", "");
        isOwner = json.optBoolean("isOwner");
        JSONObject avatarJson = json.optJSONObject("avatar");
        // avatar stays null when the JSON avatar is absent or empty, and toJson then writes
        // JSONObject.NULL.
        avatar = JsonUtils.isEmptyObject(avatarJson) ? null : new FileLink(avatarJson);
        sortKey = getSectionLetter();
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
            json.put("name", name);
            json.put("identificator", identificator);
            json.put("isOwner", isOwner);
            json.put("avatar", avatar == null ? JSONObject.NULL : avatar.toJson());
        }
        catch(JSONException ex) {
            //ignore
        }
        return json;
    }

    /**
     * The local constructor leaves id 0, isOwner false and avatar null. The picture exists only in
     * the transient avatarBitmap.
     */
    public Member(String name, String identificator, Bitmap avatar) {
        this.name = name;
        this.identificator = identificator;
        this.avatarBitmap = avatar;
        this.sortKey = getSectionLetter();
    }

    @Override
    public int compareTo(Object another) {
        // Uses the shared collator, so the order follows the default locale's collation rules
        // rather than raw character codes.
        return collator.compare(sortKey, (String)another);
    }

    //letter to be shown left from this contact entry
    public final String getSectionLetter() {
        // For example, name "oak" gives "O". An empty name with identificator "x1" gives "X", and
        // both empty give "#".
        char section = '#';
        if (TextUtils.isEmpty(name)) {
            if (!TextUtils.isEmpty(identificator)) {
                section = identificator.toUpperCase(Locale.getDefault()).charAt(0);
            }
        }
        else {
            section = name.toUpperCase(Locale.getDefault()).charAt(0);
        }
        return String.valueOf(section);
    }
}
