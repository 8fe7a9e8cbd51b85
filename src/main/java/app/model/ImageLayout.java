/*
 * Records where an image sits and how large it is inside a container, round-trips those six
 * numbers through JSON, and compares layouts with a small tolerance.
 */
package app.model;

import java.io.Serializable;

import org.json.JSONObject;

import app.util.JsonSerializable;

public class ImageLayout implements Serializable, JsonSerializable {

	private static final long serialVersionUID = 0;
	
	public float positionLeft;
	public float positionTop;
	
	public float imageWidth;
	public float imageHeight;
	
	public int containerWidth;
	public int containerHeight;
	
	public ImageLayout(JSONObject jData) {
		this.containerWidth = jData.optInt("containerWidth");
		this.containerHeight = jData.optInt("containerHeight");
		
		// Image size and position are floats defaulting to 0, while container sizes are whole
		// numbers.
		this.imageWidth = (float)jData.optDouble("imageWidth", 0d);
		this.imageHeight = (float)jData.optDouble("imageHeight", 0d);
		this.positionLeft = (float)jData.optDouble("positionLeft", 0d);
		this.positionTop = (float)jData.optDouble("positionTop", 0d);
	}
	
	@Override
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("containerWidth", this.containerWidth);
			json.put("containerHeight", this.containerHeight);
			json.put("imageWidth", this.imageWidth);
			json.put("imageHeight", this.imageHeight);
			json.put("positionLeft", this.positionLeft);
			json.put("positionTop", this.positionTop);
		} catch(Exception e) {}
		return json;
	}
	
	@Override
	public boolean equals(Object o) {
		if(o instanceof ImageLayout) {
			ImageLayout layout = (ImageLayout)o;
			// Two layouts are equal when image size and position each differ by less than 0.01;
			// container sizes are not compared. For example, widths 100.004 and 100.0 count as
			// equal.
			return Math.abs(layout.imageWidth - this.imageWidth) < 0.01f &&
					Math.abs(layout.imageHeight - this.imageHeight) < 0.01f &&
					Math.abs(layout.positionLeft - this.positionLeft) < 0.01f &&
					Math.abs(layout.positionTop - this.positionTop) < 0.01f;
		}
		
		// Any other type falls back to identity comparison.
		return super.equals(o);
	}
	
}
