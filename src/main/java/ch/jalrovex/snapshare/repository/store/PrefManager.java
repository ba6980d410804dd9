/*
 * Declares two preference keys with defaults: cameraAutoCapture defaults to true and
 * launchTimestamp defaults to 0, in a preference file of unique scope.
 */
package ch.jalrovex.snapshare.repository.store;

import org.androidannotations.annotations.sharedpreferences.DefaultBoolean;
import org.androidannotations.annotations.sharedpreferences.DefaultLong;
import org.androidannotations.annotations.sharedpreferences.SharedPref;

@SharedPref(value= SharedPref.Scope.UNIQUE)
public interface PrefManager {

	// Unique Keys

	@DefaultBoolean(true)
	boolean cameraAutoCapture();

	@DefaultLong(0)
	long launchTimestamp();
}
