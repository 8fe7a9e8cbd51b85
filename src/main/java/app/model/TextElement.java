/*
 * Parses a text element that holds optional text, an image, a list of shapes and two actions, and
 * writes them back in toJson with JSONObject.NULL for null members. shapes is always a list, so
 * toJson writes an array even when the input had none.
 */
package app.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.json.JsonUtils;
import app.util.JsonSerializable;

public class TextElement implements Serializable, JsonSerializable {

	private static final long serialVersionUID = 0L;

	public String text;
	public ImageFile image;
	public ArrayList<AdEntry> shapes;
	public AdsAction action;
	public AdsAction selfInvokeAction;

	public TextElement(JSONObject data) {
		text = JsonUtils.optStringOrNull(data, "text");
		JSONObject image = data.optJSONObject("image");
		this.image = JsonUtils.isEmptyObject(image) ? null : new ImageFile(image);
		JSONArray shapes = data.optJSONArray("shapes");
		this.shapes = new ArrayList<>();
		if (!JsonUtils.isEmptyArray(shapes)) {
			for (int i = 0; i < shapes.length(); i++) {
				// Entries that are not objects or fail to parse are skipped, so shapes may be
				// shorter than the array.
				try {
					this.shapes.add(new AdEntry(shapes.getJSONObject(i)));
				} catch (Exception e) {
				}
			}
		}
		// Both actions go through AdsAction.fromJson, which receives null when the key is missing.
		action = AdsAction.fromJson(data.optJSONObject("action"));
		selfInvokeAction = AdsAction.fromJson(data.optJSONObject("selfInvokeAction"));
	}

	@Override
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("text", text == null ? JSONObject.NULL : text);
			json.put("image", image == null ? JSONObject.NULL: image.toJson());
			json.put("shapes", shapes == null ? JSONObject.NULL: JsonUtils.toJsonArray(shapes));
			json.put("action", action == null ? JSONObject.NULL: action.toJson());
			json.put("selfInvokeAction", selfInvokeAction == null ? JSONObject.NULL: selfInvokeAction.toJson());
		} catch (Exception e) {
		}
		return json;
	}

}
