/*
 * Process-wide Application that publishes itself through static accessors, lazily owns one
 * background thread for uploads, and prepares shared libraries at startup. onCreate records the
 * launch time in preferences, initializes the Fresco image pipeline, then loads OpenCV; an OpenCV
 * failure is logged and reported to Crashlytics but does not stop startup.
 */
package ch.jalrovex.snapshare;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.util.Log;

import ch.jalrovex.snapshare.repository.store.PrefManager_;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.androidannotations.annotations.EApplication;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.opencv.android.OpenCVLoader;

@EApplication
public class SnapShareApplication extends Application {

    private static final String TAG = SnapShareApplication.class.getSimpleName();

    /**
     * This is filled by the generated subclass before onCreate runs; onCreate fails if it is still
     * null.
     */
    @Pref
    PrefManager_ prefs;

    private static SnapShareApplication instance;

    private Handler uploadHandler;

    /**
     * Works only after onCreate has set instance; an earlier call dereferences null.
     */
    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    public static SnapShareApplication getInstance() {
        return instance;
    }

    /**
     * The first call starts a HandlerThread at background priority, and every later call reuses
     * the same handler, so work posted here runs one item at a time, in order.
     */
    public Handler getUploadHandler() {
        if(uploadHandler == null) {
            HandlerThread uploadThread = new HandlerThread("snapshare-upload-thread", Process.THREAD_PRIORITY_BACKGROUND); //init upload thread with background priority
            uploadThread.start();
            uploadHandler = new Handler(uploadThread.getLooper());
        }

        return uploadHandler;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned after super.onCreate() returns, so the static accessors return null or throw
        // until this point.
        instance = this;
        // Stores the startup time as epoch milliseconds on every process launch, replacing the
        // previous value.
        prefs.launchTimestamp().put(System.currentTimeMillis());

        // Initialize Fresco
        Fresco.initialize(this);

        // initDebug loads the bundled native OpenCV library and returns false instead of throwing
        // when it cannot be loaded.
        if (OpenCVLoader.initDebug()) {
            Log.i(TAG, "OpenCV initialize success");
        } else {
            Log.i(TAG, "OpenCV initialize failed");
            FirebaseCrashlytics.getInstance().log("OpenCV initialize failed");
        }


    }

}
