/*
 * Describes a purchase category with up to four icon links. It is built from a name alone, from
 * JSON, or as a copy of another category, and is serialized with toJson. Icon fields are null when
 * their JSON object is missing or empty. isHidden is neither read from JSON nor written by toJson,
 * so it stays false after parsing and is carried over only by the copy constructor.
 */
package app.model;

import java.io.Serializable;

import org.json.JSONObject;

import app.json.JsonUtils;
import app.util.JsonSerializable;

public class PurchaseCategory implements Serializable, JsonSerializable {

	private static final long serialVersionUID = 0L;

	public long categoryId;
	public String name;
	public String description;
	public FileLink icon;
	public FileLink folderIcon;
	public FileLink extendedIcon;
	public FileLink archivedFolderIcon;
	public boolean isHidden;

	/**
	 * Creates a local category with id 0, an empty description and no icons.
	 */
	public PurchaseCategory(String name) {
		categoryId = 0;
		this.name = name;
		this.description = "";
		icon = null;
		folderIcon = null;
		extendedIcon = null;
		archivedFolderIcon = null;
		isHidden = false;
	}

	public PurchaseCategory(JSONObject json) {
		categoryId = json.optLong("id");
		name = JsonUtils.optStringOrDefault(json, "name", "");
		description = JsonUtils.optStringOrDefault(json, "description", "");
		icon = parseIcon(json.optJSONObject("icon"));
		folderIcon = parseIcon(json.optJSONObject("folderIcon"));
		extendedIcon = parseIcon(json.optJSONObject("extendedIcon"));
		archivedFolderIcon = parseIcon(json.optJSONObject("archivedFolderIcon"));
	}

	public PurchaseCategory(PurchaseCategory that) {
		categoryId = that.categoryId;
		name = that.name;
		description = that.description;
		// Each icon is rebuilt from its toJson output, so the copy shares no FileLink objects with
		// the original.
		icon = that.icon == null ? null : new FileLink(that.icon.toJson());
		folderIcon = that.folderIcon == null ? null : new FileLink(that.folderIcon.toJson());
		extendedIcon = that.extendedIcon == null ? null : new FileLink(that.extendedIcon.toJson());
		archivedFolderIcon = that.archivedFolderIcon == null ? null : new FileLink(that.archivedFolderIcon.toJson());
		isHidden = that.isHidden;
	}

	public String getExtendedIconValue(int size) {
		// Requests a square size, so 64 asks for 64 by 64. Returns null when there is no extended
		// icon.
		return extendedIcon == null ? null : extendedIcon.getShowUrlWithSize(size, size);
	}

	public final FileLink parseIcon(JSONObject json) {
		// Because this method is final, subclasses cannot change what the JSON constructor calls.
		return JsonUtils.isEmptyObject(json) ? null : new FileLink(json);
	}

	@Override
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("id", categoryId);
			json.put("name", name);
			json.put("description", description);
			json.put("icon", icon == null ? JSONObject.NULL : icon.toJson());
			json.put("folderIcon", folderIcon == null ? JSONObject.NULL : folderIcon.toJson());
			json.put("extendedIcon", extendedIcon == null ? JSONObject.NULL : extendedIcon.toJson());
			json.put("archivedFolderIcon", archivedFolderIcon == null ? JSONObject.NULL : archivedFolderIcon.toJson());
		} catch (Exception e) {
		}
		return json;
	}

}
