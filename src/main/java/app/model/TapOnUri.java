/*
 * Reads an action type and window name from a Uri whose host names the action, and builds a show
 * Uri for a given window.
 */
package app.model;

import android.net.Uri;

import app.data.EnumTables;

public class TapOnUri {

	public int actionType;
	public String window;
	public Uri uri;
	
	public TapOnUri(Uri uri) {
		String host = uri.getHost();
		
		// Hosts matching no urlActionName keep the default 2.
		int type = 2;
		for(int t : EnumTables.tapOnUriActionTypeValues()) {
			if(EnumTables.urlActionName(t).equals(host)) {
				type = t;
				break;
			}
		}
		
		this.actionType = type;
		this.window = uri.getQueryParameter("window");
		this.uri = uri;
	}
	
	public static Uri buildUri(String window) {
		return Uri.parse("tapon://show?window=" + window);

	}
	
}
