/*
 * Holds two text settings, one for before identity confirmation and one for after the number is
 * set, read from and written to JSON under matching keys.
 */
package app.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import app.json.JsonUtils;
import app.util.JsonSerializable;

/**
 * Ustawienia związane z numerem pesel
 *
 */
public class PeselConfirmation implements Serializable, JsonSerializable {

	private static final long serialVersionUID = 0;
	/**
	 * Wartość używana przed potwierdzeniem tożsamości
	 */
	public String beforeIdentityConfirmation;
	
	/**
	 * Wartość używana po ustawieniu numeru pesel
	 */
	public String afterSettingPesel;
	
	public PeselConfirmation(JSONObject jSettings) {
		// Each value defaults to an empty string when absent, so toJson writes both keys unless a
		// field is later set to null.
		this.afterSettingPesel = JsonUtils.optStringOrDefault(jSettings, "afterSettingPesel", "");
		this.beforeIdentityConfirmation = JsonUtils.optStringOrDefault(jSettings, "beforeIdentityConfirmation", "");
	}
	
	@Override
	public JSONObject toJson() {
		JSONObject data = new JSONObject();
		try {
			data.put("afterSettingPesel", afterSettingPesel);
			data.put("beforeIdentityConfirmation", beforeIdentityConfirmation);
		} catch(JSONException e) {}
		return data;
	}
	
}
