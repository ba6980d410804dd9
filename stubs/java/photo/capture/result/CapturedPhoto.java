package photo.capture.result;

import android.graphics.Bitmap;

/**
 * Stand-in for the camera library (not served): a taken picture.
 */
public class CapturedPhoto {

    public final Bitmap bitmap;
    /** Clockwise rotation of the picture against the screen, in degrees. */
    public final int rotationDegrees;

    public CapturedPhoto(Bitmap bitmap, int rotationDegrees) {
        this.bitmap = bitmap;
        this.rotationDegrees = rotationDegrees;
    }
}
