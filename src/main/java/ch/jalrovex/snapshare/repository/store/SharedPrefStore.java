/*
 * Reads and writes three string values, an id, a connection password and a token, in the shared
 * preference file from SharedPreferenceKeys. A read returns null when the value was never written.
 * Writes use apply, which updates the in-memory value at once and saves to disk in the background.
 */
package ch.jalrovex.snapshare.repository.store;

public class SharedPrefStore {

	private static final String TAG = "SharedPrefStore";

	/**
	 * These strings are the stored keys, and changing one makes values saved under the old key
	 * unreadable.
	 */
	private static final String ID                   = "Id_";
	private static final String CONNECTION_PASSWORD  = "ConnectionPassword_";
	private static final String JWT                  = "Jwt_";


	// Reading

	public static String readId() {
		
		return SharedPreferenceKeys.getSharedPref().getString(SharedPrefStore.ID, null);
	}
	
	public static String readPassword() {
		
		return SharedPreferenceKeys.getSharedPref().getString(SharedPrefStore.CONNECTION_PASSWORD, null);
	}
	
	public static String readToken() {
		
		return SharedPreferenceKeys.getSharedPref().getString(SharedPrefStore.JWT, null);
	}
	
	// Writing
	
	public static void writeId(final String id) {
		
		SharedPreferenceKeys.getSharedPref().edit().putString(SharedPrefStore.ID, id).apply();
	}
	
	public static void writePassword(final String password) {
		
		SharedPreferenceKeys.getSharedPref().edit().putString(SharedPrefStore.CONNECTION_PASSWORD, password).apply();
	}
	
	public static void writeToken(final String token) {
		
		SharedPreferenceKeys.getSharedPref().edit().putString(SharedPrefStore.JWT, token).apply();
	}
}
