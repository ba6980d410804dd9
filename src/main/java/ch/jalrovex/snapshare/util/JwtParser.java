/*
 * Reads only the middle, payload segment of a JWT and maps its exp, accountID and userRole claims
 * into a JwtBody. Decoding and JSON failures are recorded in Crashlytics and logged, and the
 * caller then gets null.
 */
package ch.jalrovex.snapshare.util;

import android.util.Base64;
import android.util.Log;

import ch.jalrovex.snapshare.model.JwtBody;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class JwtParser {

    private static final String TAG = JwtParser.class.getSimpleName();

    public static JwtBody parseToken(final String jwtToken) throws Exception {
        JwtBody result = null;
        try {
            // Splits on literal dots; a token with no second segment throws
            // ArrayIndexOutOfBoundsException, which the catch below doesn't take, so it reaches
            // the caller.
            String[] split = jwtToken.split("\\.");
            result = parsePayload(split[1]);
        } catch (UnsupportedEncodingException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e(TAG, e.getClass().getSimpleName(), e);
        }
        return result;
    }

    private static JwtBody parsePayload(final String content) throws UnsupportedEncodingException {
        JwtBody result = null;
        // URL_SAFE decodes the base64url alphabet used by JWT segments; malformed input makes
        // Base64.decode throw IllegalArgumentException, which also reaches the caller.
        byte[] data = Base64.decode(content, Base64.URL_SAFE);
        String text = new String(data, "UTF-8");
        try {
            final JSONObject jsonObject = new JSONObject(text);
            final JwtBody jwtBody = new JwtBody();
            // All three claims are required: if any is missing or exp isn't numeric, a
            // JSONException is logged and null is returned.
            jwtBody.setExpiration(jsonObject.getInt("exp"));
            // toString accepts any JSON type, so a numeric accountID becomes its decimal text.
            jwtBody.setAccountID(jsonObject.get("accountID").toString());
            jwtBody.setUserRole(jsonObject.get("userRole").toString());
            result = jwtBody;
        } catch (JSONException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e(TAG, e.getClass().getSimpleName(), e);
        }

        return result;
    }
}
