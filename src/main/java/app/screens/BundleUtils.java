/*
 * Stores a company's JSON text in a bundle under the given key.
 */
package app.screens;

import android.os.Bundle;

import app.model.Company;

public final class BundleUtils {
	public static void putSerializedValue(Company company, Bundle bundle, String key) {
		bundle.putString(key, company.toJson().toString());
	}
}
