/*
 * Returns the private "snapshare_pref" preferences through the application's context, so callers
 * need no Context of their own.
 */
package ch.jalrovex.snapshare.repository.store;

import android.content.Context;
import android.content.SharedPreferences;

import ch.jalrovex.snapshare.SnapShareApplication;

public class SharedPreferenceKeys {
	
	// constants
	
	private static final String SHARED_PREF_ID = "snapshare_pref";
	
	public static SharedPreferences getSharedPref() {
		
		return SnapShareApplication.getAppContext().getSharedPreferences(
				SHARED_PREF_ID, 
				Context.MODE_PRIVATE);
	}

}
