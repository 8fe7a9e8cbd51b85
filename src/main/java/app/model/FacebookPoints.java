/*
 * Holds the points a user can earn for liking a fan page, together with whether the page exists,
 * whether it is liked and its address, all nested under a "facebook" key.
 */
package app.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import app.json.JsonUtils;
import app.util.JsonSerializable;

/**
 * Dane o punktach za polubienie fanpage na Facebooku
 *
 */
public class FacebookPoints implements Serializable, JsonSerializable {
	
	private static final long serialVersionUID = 0;
	
	/**
	 * Liczba punktów za polubienie fanpage
	 */
	public int pointsForLikeFanPage;
	
	/**
	 * Czy fanpage istnieje
	 */
	public boolean hasFanPage;
	
	/**
	 * Czy użytkownik polubił fanpage
	 */
	public boolean userLikeFanPage;
	
	/**
	 * Adres fanpage
	 */
	public String fanPageUrl;
	
	public FacebookPoints(JSONObject jFacebookPoints) {
		JSONObject jFacebook = jFacebookPoints.optJSONObject("facebook");
		if(jFacebook != null) {
			this.pointsForLikeFanPage = jFacebook.optInt("pointsForLikeFanPage");
			this.hasFanPage = jFacebook.optBoolean("hasFanPage");
			this.userLikeFanPage = jFacebook.optBoolean("userLikeFanPage");
			// An absent URL also becomes an empty string, so fanPageUrl is never null after
			// construction.
			this.fanPageUrl = JsonUtils.optStringOrDefault(jFacebook, "fanPageUrl", "");
		} else {
			this.pointsForLikeFanPage = 0;
			this.hasFanPage = false;
			this.userLikeFanPage = false;
			this.fanPageUrl = "";
		}
	}
	
	@Override
	public JSONObject toJson() {
		JSONObject data = new JSONObject();
		try {
			JSONObject jFacebook = new JSONObject();
			jFacebook.put("pointsForLikeFanPage", this.pointsForLikeFanPage);
			jFacebook.put("hasFanPage", this.hasFanPage);
			jFacebook.put("userLikeFanPage", this.userLikeFanPage);
			jFacebook.put("fanPageUrl", this.fanPageUrl);
			// Writing under the same nested key lets the constructor read this output back
			// unchanged.
			data.put("facebook", jFacebook);
		} catch(JSONException e) {}
		return data;
	}
	
}
