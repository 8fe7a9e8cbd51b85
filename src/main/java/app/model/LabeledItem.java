/*
 * Pairs a name, image and extra data with a bracketed label that is used both for display and for
 * locale-aware sorting.
 */
package app.model;

import android.graphics.Bitmap;
import android.text.TextUtils;

import java.text.Collator;
import java.util.Locale;

public class LabeledItem implements Comparable {

	public static final Collator collator = Collator.getInstance(Locale.getDefault());

	public String name;
	public String primaryName;
	public String fallbackName;
	public String displayLabel;
	public Bitmap image;
	public String extraData;

	public LabeledItem(String name, String primaryName, String fallbackName, Bitmap image, String extraData) {
		this.name = name;
		this.primaryName = primaryName;
		this.fallbackName = fallbackName;
		this.image = image;
		// Built once, with no separator: name "A", an empty primaryName and fallbackName "b" give
		// "[ Ab ]". Later field changes don't update it.
		this.displayLabel = "[ " + this.name + (TextUtils.isEmpty(this.primaryName) ? this.fallbackName : this.primaryName) + " ]";
		this.extraData = extraData;
	}

	@Override
	public int compareTo(Object o) {
		// Comparing with anything other than a LabeledItem throws ClassCastException.
		LabeledItem other = (LabeledItem) o;
		return collator.compare(this.displayLabel, other.displayLabel);
	}

	@Override
	public String toString() {
		return displayLabel;
	}

}
