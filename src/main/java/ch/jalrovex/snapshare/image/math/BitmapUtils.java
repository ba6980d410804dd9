/*
 * Static image helpers. One checks that a shared URI holds a decodable image by copying it into a
 * temporary folder and reading only its header. Others allocate bitmaps with a fallback when
 * memory runs out. The rest filter bitmaps with a colour matrix or an OpenCV unsharp mask. The
 * filters allocate their output through createBitmapWithConfig; when allocation or OpenCV fails,
 * they record the error in Crashlytics and return the input bitmap itself, so a caller may get
 * back the very object it passed in.
 */
package ch.jalrovex.snapshare.image.math;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import ch.jalrovex.snapshare.model.ImageInfo;
import ch.jalrovex.snapshare.repository.file.utility.FileUtils;
import ch.jalrovex.snapshare.repository.utility.UriUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.CvException;
import org.opencv.core.Mat;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

public class BitmapUtils {

    /**
     * Opens a file: URI for reading, refusing any path equal to or under the app's own data
     * directory.
     */
    private static FileInputStream openSharedFile(Uri uri, Context context) throws IOException {
        // Canonical form resolves ".." segments and symbolic links before the check, so
        // "<dataDir>/x/../files/a" is judged as "<dataDir>/files/a".
        File source = new File(uri.getPath()).getCanonicalFile();
        String dataDir = new File(context.getApplicationInfo().dataDir).getCanonicalPath();
        String sourcePath = source.getPath();
        // Appending the separator keeps sibling directories apart: with dataDir "/data/app",
        // "/data/app2/a" passes while "/data/app/a" is refused.
        if (sourcePath.equals(dataDir) || sourcePath.startsWith(dataDir + File.separator)) {
            throw new FileNotFoundException("Not a shareable file: " + sourcePath);
        }
        return new FileInputStream(source);
    }

    /**
     * Copies the URI content into a temporary upload folder and checks only that the header
     * decodes to valid dimensions. The folder is deleted on every return path, and any copy error
     * leads to false.
     */
    public static boolean isValidImageUri(Uri uri, Context context) {
        String uploadDataFolder = FileUtils.generateUploadDataDirectory(context);
        File file = null;

        try {
            FileInputStream fileIS;

            // file: URIs go through the data-directory check; every other scheme is opened through
            // UriUtils.
            if (uri.toString().startsWith("file")) {
                fileIS = openSharedFile(uri, context);

            } else {
                fileIS = UriUtils.getFileIS(uri,context);
            }

            String extension = UriUtils.getExtension(uri, context);
            if(extension == null) {
                // Falls back to the suffix of the URI path when UriUtils finds no extension, so
                // ".../scan.png" gives "png".
                extension = MimeTypeMap.getFileExtensionFromUrl(uri.getPath());
            }

            file =new File(uploadDataFolder + "/" + 0 + "." + extension);
            // Naming the existing stream in try-with-resources closes the input stream as well as
            // the output file.
            try (fileIS;
                    OutputStream out = new FileOutputStream(file)) {
                byte[] buf = new byte[1024];
                int len;
                while ((len = fileIS.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
                out.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // a part copy is not judged
            file = null;
        }

        // The copy failed
        if (file == null) {
            if (uploadDataFolder != null) {
                FileUtils.deleteDir(uploadDataFolder);
            }
            return false;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();

        // In bounds-only mode the decoder reads just the header, allocates no pixels and returns
        // null, and it leaves outWidth and outHeight at -1 when the data is not a decodable image.
        options.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);

        if (options.outWidth == -1 || options.outHeight == -1) {
            if (bitmap != null) {
                bitmap.recycle();
            }

            if (uploadDataFolder != null) {
                FileUtils.deleteDir(uploadDataFolder);
            }
            return false;

        } else {
            if (bitmap != null) {
                bitmap.recycle();
            }

            if (uploadDataFolder != null) {
                FileUtils.deleteDir(uploadDataFolder);
            }

            return true;
        }
    }

    /**
     * Allocates at 2 bytes per pixel and returns null instead of throwing when memory runs out, so
     * callers must check for null.
     */
    public static Bitmap createBitmapRgb565(int width, int height) {
        Bitmap resultBitmap;

        try {
            resultBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);

        } catch (OutOfMemoryError e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            resultBitmap = null;
        }

        return resultBitmap;
    }

    /**
     * On OutOfMemoryError it retries once at RGB_565, which has no alpha channel. That retry is
     * outside the try, so a second OutOfMemoryError reaches the caller.
     */
    public static Bitmap createBitmapWithConfig(int width, int height, Bitmap.Config config) {
        Bitmap resultBitmap;

        try {
            resultBitmap = Bitmap.createBitmap(width, height, config);

        } catch (OutOfMemoryError e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            FirebaseCrashlytics.getInstance().recordException( new Throwable("Reducing to RGB_565"));

            resultBitmap = Bitmap.createBitmap(width,height,Bitmap.Config.RGB_565);
        }
        return resultBitmap;
    }

    /**
     * Each colour channel becomes channel * contrast + brightness in 0–255 units, with alpha
     * unchanged. For example, contrast 1.2 and brightness 10 turn red 100 into 130. A null
     * saturation skips that step. The result is a new bitmap, or the input itself if allocation
     * fails.
     */
    public static Bitmap adjustContrastBrightness(Bitmap bitmap, float contrast, float brightness, Float saturation) {

        // multiply with contrast and add brightness
        ColorMatrix cm = new ColorMatrix(new float[]
                {
                        contrast, 0, 0, 0, brightness,
                        0, contrast, 0, 0, brightness,
                        0, 0, contrast, 0, brightness,
                        0, 0, 0, 1, 0
                });

        // setSaturation sets a whole matrix, so it is applied after contrast and brightness
        if(saturation != null) {
            ColorMatrix saturationMatrix = new ColorMatrix();
            saturationMatrix.setSaturation(saturation);
            cm.postConcat(saturationMatrix);
        }

        Bitmap bmResult = null;
        try {
            bmResult = createBitmapWithConfig(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());

            Canvas canvas = new Canvas(bmResult);
            Paint paint = new Paint();
            paint.setColorFilter(new ColorMatrixColorFilter(cm));
            // Drawing the source at (0,0) onto a bitmap of the same size passes every pixel
            // through the matrix once.
            canvas.drawBitmap(bitmap, 0, 0, paint);

        } catch (OutOfMemoryError e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            FirebaseCrashlytics.getInstance().recordException(new Throwable("createBitmapWithContrastBrightness failed due to OOM"));

            return bitmap;
        }
        return bmResult;
    }

    /**
     * Processes the Bitmap with unsharp mask filter using OpenCV
     * @param imgInfo ImageInfo object to get the filter parameters
     * @param bitmapInput Bitmap to filter
     */
    public static Bitmap applyUnsharpMask(ImageInfo imgInfo, Bitmap bitmapInput) {
        Bitmap bitmapResult = null;

        try {
            // Both parameters must be set; if either is null the input bitmap is returned
            // unchanged.
            Double unSharpBlurSize = imgInfo.getUnSharpBlurSize();
            Double unSharpSubtract = imgInfo.getUnSharpSubtract();

            if(unSharpBlurSize != null && unSharpSubtract != null) {
                Mat m = new Mat();
                Mat m1 = new Mat();

                // The Mat gets four channels (RGBA) from the bitmap.
                Utils.bitmapToMat(bitmapInput, m);
                Size size = new Size(unSharpBlurSize.doubleValue(), unSharpBlurSize.doubleValue());
                // Sigma 0 lets OpenCV derive the blur strength from the kernel size, which must be
                // odd and positive, such as 5; otherwise OpenCV throws a CvException, handled
                // below by returning the input.
                Imgproc.GaussianBlur(m, m1, size, 0);
                // Computes input*(1+s) − blur*s into m1. With s 0.5, a pixel of 100 whose blurred
                // value is 80 becomes 150 − 40 = 110, pushing edges away from their surroundings.
                Core.addWeighted(m, (1.0 + unSharpSubtract.doubleValue()), m1, -unSharpSubtract.doubleValue(), 0, m1);

                try {
                    // The output matches the input's size and config, which matToBitmap needs in
                    // order to fill it.
                    bitmapResult = BitmapUtils.createBitmapWithConfig(bitmapInput.getWidth(), bitmapInput.getHeight(), bitmapInput.getConfig());

                    if(bitmapResult != null) {
                        Utils.matToBitmap(m1, bitmapResult);
                    } else {
                        bitmapResult = bitmapInput;
                    }

                } catch (OutOfMemoryError e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    FirebaseCrashlytics.getInstance().recordException(new Throwable("filterUnsharp failed due to OOM"));

                    bitmapResult = bitmapInput;
                }
                // Mats hold native memory, which is freed here rather than by the garbage
                // collector.
                m.release();
                m1.release();
            } else {
                bitmapResult = bitmapInput;
            }

        } catch (CvException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            FirebaseCrashlytics.getInstance().recordException( new Throwable("filterUnsharp failed due to CvException"));

            bitmapResult = bitmapInput;
        }

        return bitmapResult;
    }
}
