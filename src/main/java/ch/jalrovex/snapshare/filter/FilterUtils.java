/*
 * Produces a filtered bitmap for a FilteredImage.Filter value. The grayscale and colour cases
 * redraw the image through SaturationFilter at saturation 0 or 1.8. The black-and-white and
 * colour-drawing cases run a PixelFilter over the image's pixel array. When memory or drawing
 * fails, the source comes back unfiltered.
 */
package ch.jalrovex.snapshare.filter;

import android.graphics.Bitmap;
import android.util.Log;

import ch.jalrovex.snapshare.image.math.BitmapUtils;
import ch.jalrovex.snapshare.model.FilteredImage;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class FilterUtils {

    private static Bitmap boostSaturation(Bitmap source) {
        SaturationFilter saturationFilter = new SaturationFilter();
        try {
            // With ColorMatrix saturation, 1 leaves colours unchanged, so 1.8 strengthens them by
            // 80 percent.
            return saturationFilter.applySaturation(source, 1.8f);
        } catch (OutOfMemoryError | Exception oomError) {
            FirebaseCrashlytics.getInstance().recordException(oomError);
            Log.e("ImageFilterUtils", oomError.getLocalizedMessage());
        }

        return source;
    }

    private static Bitmap applyPixelFilter(Bitmap source, PixelFilter pixelFilter) {
        int width = source.getWidth();
        int height = source.getHeight();

        // The result is a new bitmap from createBitmapRgb565, whatever the source format. Without
        // memory for it the source comes back unfiltered, as on the saturation paths.
        Bitmap target = BitmapUtils.createBitmapRgb565(width, height);
        if (target == null) {
            return source;
        }

        int[] sourcePixels, targetPixels;
        // Each array holds the whole image, width times height ints in row-major order, matching
        // the stride of width passed to getPixels and setPixels.
        sourcePixels = new int[width * height];
        targetPixels = new int[width * height];

        source.getPixels(sourcePixels, 0, width, 0, 0, width, height);
        pixelFilter.apply(sourcePixels, targetPixels, width, height);
        target.setPixels(targetPixels, 0, width, 0, 0, width, height);

        return target;
    }

    private static Bitmap desaturate(Bitmap source) {
        SaturationFilter saturationFilter = new SaturationFilter();
        try {
            // Saturation 0 strips all colour and leaves gray.
            return saturationFilter.applySaturation(source, 0.0f);
        } catch (OutOfMemoryError | Exception oomError) {
            FirebaseCrashlytics.getInstance().recordException(oomError);
            Log.e("ImageFilterUtils", oomError.getLocalizedMessage());
        }

        return source;
    }

    public static Bitmap applyFilter(Bitmap source, FilteredImage.Filter filter) {
        Bitmap newImage = null;

        switch (filter) {
            case GRAYSCALE:
                newImage = desaturate(source);
                break;
            case BLACK_AND_WHITE:
                TintFilter tintFilter = new TintFilter();
                newImage = applyPixelFilter(source, tintFilter);
                break;
            case COLOR:
                newImage = boostSaturation(source);
                break;
            case COLOR_DRAWING:
                ColorDrawingFilter colorDrawingFilter = new ColorDrawingFilter();
                newImage = applyPixelFilter(source, colorDrawingFilter);
                break;
        }
        // Null when the filter matches none of the four cases.
        return newImage;
    }

}
