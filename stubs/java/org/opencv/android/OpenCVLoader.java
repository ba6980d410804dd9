package org.opencv.android;

import android.util.Log;

/**
 * Stand-in for OpenCV's Android loader: loads the native libraries that the desktop OpenCV jar
 * (org.openpnp:opencv, linux x86_64 and aarch64) carries for the same org.opencv classes.
 */
public class OpenCVLoader {

    public static boolean initDebug() {
        try {
            nu.pattern.OpenCV.loadLocally();
            return true;
        } catch (Throwable e) {
            Log.e("OpenCVLoader", "OpenCV natives not loaded", e);
            return false;
        }
    }
}
