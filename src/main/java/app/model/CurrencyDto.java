/*
 * Carries a currency's code, symbol and minor units per basic unit, read from JSON with defaults
 * and written back under the same keys.
 */
package app.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import app.json.JsonUtils;
import app.util.JsonSerializable;

public class CurrencyDto implements Serializable, JsonSerializable
{
	public String	code;
	public String	symbol;
	public int		numberToBasic;

	// <editor-fold defaultstate="collapsed" desc="serialVersionUID">
	private static final long serialVersionUID = 0L;
	// </editor-fold>

	public CurrencyDto(JSONObject json)
	{
		code = JsonUtils.optStringOrDefault(json, "code", "");
		symbol = JsonUtils.optStringOrDefault(json, "symbol", "");
		// A missing key means 100 minor units per basic unit, which Currency turns into 2 digits.
		numberToBasic = json.optInt("numberToBasic", 100);
	}

	@Override
	public JSONObject toJson()
	{
		JSONObject json = new JSONObject();
		try
		{
			json.put("code", code);
			json.put("symbol", symbol);
			json.put("numberToBasic", numberToBasic);
		}
		catch (JSONException e)
		{
		}
		return json;
	}
}
