/*
 * Redraws a bitmap through a ColorMatrix saturation filter onto a new bitmap of the same size,
 * leaving the source untouched.
 */
package ch.jalrovex.snapshare.filter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import ch.jalrovex.snapshare.image.math.BitmapUtils;

class SaturationFilter {

    Bitmap applySaturation(Bitmap source, float saturation) {
        Bitmap target = BitmapUtils.createBitmapRgb565(source.getWidth(), source.getHeight());

        Canvas canvas = new Canvas(target);
        ColorMatrix cm = new ColorMatrix();
        // 0 gives gray, 1 gives the original colours, and higher values give stronger colours.
        cm.setSaturation(saturation);

        Paint paint = new Paint();
        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
        paint.setColorFilter(f);
        canvas.drawBitmap(source, 0, 0, paint);

        return target;
    }
}
