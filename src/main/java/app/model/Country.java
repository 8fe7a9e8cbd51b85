/*
 * Represents a country with its language and postal-code rules, convertible to and from both JSON
 * and an Android Parcel. The JSON form nests name and shortcut under "language", and pattern and
 * validation under "postalCode". The constructor flattens these into fields and toJson rebuilds
 * the nesting. Parcel writing and reading must keep the same field order, because a Parcel is read
 * back by position.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import app.json.JsonUtils;
import app.util.JsonSerializable;

public class Country implements Parcelable, Serializable, JsonSerializable {

	private static final long serialVersionUID = 0L;

	public String name;
	public String languageName;
	public String languageShortName;
	public String postalCodePattern;
	public String postalCodeValidation;
	public long countryId;

	/**
	 * Android calls this creator to rebuild a Country from a Parcel written by writeToParcel.
	 */
	public static final Parcelable.Creator<Country> CREATOR = new Parcelable.Creator<Country>() {
		public Country createFromParcel(Parcel in) {
			return new Country(in);
		}

		public Country[] newArray(int size) {
			return new Country[size];
		}
	};

	/**
	 * Reads the fields in the exact order writeToParcel writes them, so adding a field means
	 * changing both methods.
	 */
	public Country(Parcel in) {
		countryId = in.readLong();
		name = in.readString();
		languageName = in.readString();
		languageShortName = in.readString();
		postalCodePattern = in.readString();
		postalCodeValidation = in.readString();
	}

	public Country(JSONObject json) {
		JSONObject language = json.optJSONObject("language");
		countryId = json.optLong("id");
		name = JsonUtils.optStringOrDefault(json, "name", "");
		// A missing sub-object gives empty strings, so these fields are non-null after JSON
		// parsing.
		if (language != null) {
			languageName = JsonUtils.optStringOrDefault(language, "name", "");
			languageShortName = JsonUtils.optStringOrDefault(language, "shortcut", "");
		} else {
			languageName = "";
			languageShortName = "";
		}
		JSONObject postalCode = json.optJSONObject("postalCode");
		if (postalCode != null) {
			postalCodePattern = JsonUtils.optStringOrDefault(postalCode, "pattern", "");
			postalCodeValidation = JsonUtils.optStringOrDefault(postalCode, "validation", "");
		} else {
			postalCodePattern = "";
			postalCodeValidation = "";
		}
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are needed.
		return 0;
	}

	@Override
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("id", countryId);
			json.put("name", name);
			JSONObject language = new JSONObject();
			language.put("name", languageName);
			language.put("shortcut", languageShortName);
			json.put("language", language);
			JSONObject code = new JSONObject();
			code.put("pattern", postalCodePattern);
			code.put("validation", postalCodeValidation);
			json.put("postalCode", code);
		} catch (JSONException e) {
		}
		return json;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(countryId);
		dest.writeString(name);
		dest.writeString(languageName);
		dest.writeString(languageShortName);
		dest.writeString(postalCodePattern);
		dest.writeString(postalCodeValidation);
	}

}
