/*
 * Callback receiving one Bitmap through onBitmap when one is delivered.
 */
package ch.jalrovex.snapshare.capture.callback;

import android.graphics.Bitmap;

public interface BitmapListener {
    void onBitmap(Bitmap bitmap);
}
