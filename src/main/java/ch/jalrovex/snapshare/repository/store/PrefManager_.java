/*
 * Gives typed access to the private "PrefManager" SharedPreferences file. Reader methods return
 * fields keyed by their method names, with defaults of true and 0L. edit() returns an editor whose
 * field methods use the same key strings. A key string changed on only one side would make writes
 * invisible to reads.
 */
package ch.jalrovex.snapshare.repository.store;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.BooleanPrefEditorField;
import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.LongPrefEditorField;
import org.androidannotations.api.sharedpreferences.LongPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;

public final class PrefManager_
    extends SharedPreferencesHelper
{


    public PrefManager_(Context context) {
        // Every instance opens the same file in private mode, so separate instances share their
        // values.
        super(context.getSharedPreferences("PrefManager", Context.MODE_PRIVATE));
    }

    public BooleanPrefField cameraAutoCapture() {
        return booleanField("cameraAutoCapture", true);
    }

    /**
     * Returns a new editor on each call, and all of them work on the same preferences.
     */
    public PrefManagerEditor_ edit() {
        return new PrefManagerEditor_(getSharedPreferences());
    }

    public LongPrefField launchTimestamp() {
        return longField("launchTimestamp", 0L);
    }

    public final static class PrefManagerEditor_
        extends EditorHelper<PrefManagerEditor_>
    {


        /**
         * Package-private, so outside code gets an editor only through edit().
         */
        PrefManagerEditor_(SharedPreferences sharedPreferences) {
            super(sharedPreferences);
        }

        public BooleanPrefEditorField<PrefManagerEditor_> cameraAutoCapture() {
            return booleanField("cameraAutoCapture");
        }

        public LongPrefEditorField<PrefManagerEditor_> launchTimestamp() {
            return longField("launchTimestamp");
        }

    }

}
