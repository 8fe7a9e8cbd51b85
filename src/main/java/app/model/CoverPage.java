/*
 * Describes a cover page by id, size and URL, read from and written to JSON with the same keys,
 * and builds a sized image address from the page id.
 */
package app.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import app.json.JsonUtils;
import app.util.JsonSerializable;

/**
 * Informacja o stronie okładkowej
 *
 */
public class CoverPage implements Serializable, JsonSerializable {
	
	private static final long serialVersionUID = 0;
	
	/**
	 * ID strony
	 */
	public String pageId;
	
	/**
	 * Szerokość
	 */
	public int width;
	
	/**
	 * Wysokość
	 */
	public int height;
	
	/**
	 * Adres URL
	 */
	public String url;
	
	/**
	 * Zwraca adres obrazka strony okładki o podanej szerokości
	 */
	public String buildImageUrl(int imageWidth) {
		boolean hasCoverImage = this.pageId != null && this.pageId.length() > 0;
		// Both a non-empty pageId and a positive width are required; otherwise the method returns
		// null.
		if(hasCoverImage && imageWidth > 0) {
			StringBuilder builder = new StringBuilder();
			builder.append(app.net.ApiRequest.host("https://newsletter.example") + "/Newsletter/Page/show/");
			builder.append(this.pageId);
			
			// For example, pageId "p1" and width 320 give the ApiRequest host followed by
			// /Newsletter/Page/show/p1/320.
			return builder.toString() + "/" + imageWidth;

		}
		
		return null;
	}
	
	public CoverPage(JSONObject jCover) {
		// An absent url or pageId stays null and is written back as JSON null; missing sizes read
		// as 0.
		this.url = JsonUtils.optStringOrNull(jCover, "url");
		this.pageId = JsonUtils.optStringOrNull(jCover, "pageId");
		this.width = jCover.optInt("width");
		this.height = jCover.optInt("height");
	}
	
	@Override
	public JSONObject toJson() {
		JSONObject data = new JSONObject();
		try {
			data.put("url", this.url == null ? JSONObject.NULL : this.url);
			data.put("pageId", this.pageId == null ? JSONObject.NULL : this.pageId);
			data.put("width", this.width);
			data.put("height", this.height);
		} catch(JSONException e) {}
		return data;
	}
	
}
