/*
 * Finds a document's four corners in camera preview frames and later straightens that document out
 * of a full-resolution photo. detectCorners decodes an NV21 frame at quarter scale and rotates it.
 * It then builds a Canny edge map and keeps the largest convex four-sided contour in corners,
 * together with frameSize and lastDetectTime. Sensor callbacks feed lightLevel, which sets the
 * CLAHE clip limit, and motion, which stops detection above 3. correctPerspective scales the
 * stored quad to the photo, warps it to a rectangle, adjusts contrast and may letterbox it, and
 * sensorManager must be set before initSensors runs.
 */
package ch.jalrovex.snapshare.autocapture;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

import ch.jalrovex.snapshare.capture.callback.BitmapListener;
import ch.jalrovex.snapshare.capture.callback.ReadyToCaptureListener;
import ch.jalrovex.snapshare.image.math.BitmapUtils;
import ch.jalrovex.snapshare.image.math.QuadrilateralUtils;
import ch.jalrovex.snapshare.image.math.Vector3Math;
import ch.jalrovex.snapshare.model.ImageInfo;
import ch.jalrovex.snapshare.repository.store.PrefManager_;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import photo.capture.preview.Frame;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.ejml.simple.SimpleMatrix;
import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.CvException;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfDouble;
import org.opencv.core.MatOfPoint;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.CLAHE;
import org.opencv.imgproc.Imgproc;
import org.opencv.utils.Converters;

@EBean
public class PerspectiveScanner {

    @SystemService
    SensorManager sensorManager;

    @Pref
    static PrefManager_ prefs;

    /**
     * Receives every quad that passes validateQuad, and holds the capture controller given through
     * setCaptureController.
     */
    private final AutoCaptureDetector stabilizer = new AutoCaptureDetector();

    private BitmapListener debugPreview;

    /**
     * Latest accepted quad in detection-image coordinates, a quarter of the frame's size per axis;
     * null when nothing is held, for example after motion or after a miss more than one second
     * after the last hit.
     */
    private MatOfPoint2f corners;
    /**
     * Size of the rotated frame in full camera-frame pixels (detection size times 4); validateQuad
     * compares against it and scaleCornersTo divides by it, and it stays null until a
     * detectCorners call gets past its first motion check.
     */
    private Size frameSize;
    /**
     * Time of the last frame that yielded a quad; a miss within 1000 ms of it still returns the
     * held corners.
     */
    private long lastDetectTime;
    /**
     * Latest ambient light reading, written by the light sensor callback and read by detectEdges
     * to choose the CLAHE clip limit.
     */
    private float lightLevel;

    private static final String LOG_TAG = PerspectiveScanner.class.getSimpleName();

    /**
     * Magnitude of linear acceleration from the latest sensor event; detectCorners reads it before
     * and between its processing stages.
     */
    private float motion;

    /**
     * Kept so releaseSensors can unregister exactly these listener instances.
     */
    private SensorEventListener lightListener;
    private SensorEventListener motionListener;

    /**
     * Warps the document bounded by the corners into an upright rectangle.
     *
     * @param document the document to extract and warp
     * @param useIsoFormat if true, the result gets the A4 aspect ratio
     * @return the extracted and warped document, or null if its bitmap could not be allocated
     */
    public static Bitmap warpDocument (Bitmap document, Point topLeft, Point topRight, Point bottomLeft, Point bottomRight,
            boolean useIsoFormat) throws IllegalStateException {

        // compute the desired document size
        double topWidth = Math.sqrt(
                Math.pow(topRight.x - topLeft.x, 2)
                        + Math.pow(topRight.y - topLeft.y, 2));
        double bottomWidth = Math.sqrt(
                Math.pow(bottomRight.x - bottomLeft.x, 2)
                        + Math.pow(bottomRight.y - bottomLeft.y, 2));
        // Width is the longer of the top and bottom edges, so the less foreshortened edge sets the
        // size; e.g. top (100,100)-(700,120) is 600.3 long, and with a bottom edge of 560 docWidth
        // is 600.3.
        double docWidth = Math.max(topWidth, bottomWidth);
        double leftHeight = Math.sqrt(
                Math.pow(topLeft.x - bottomLeft.x, 2) + Math.pow(topLeft.y - bottomLeft.y, 2));
        double rightHeight = Math.sqrt(
                Math.pow(topRight.x - bottomRight.x, 2)
                        + Math.pow(topRight.y - bottomRight.y, 2));
        double docHeight = Math.max(leftHeight, rightHeight);

        Size wh;
        // A4 mode forces a 1:√2 shape that fits inside the measured size; otherwise the measured
        // size is corrected by the perspective estimate in homographySize.
        if (useIsoFormat) {
            wh = computeFittedSize(document.getWidth(), document.getHeight(), docWidth, docHeight, true);

        } else {
            wh = homographySize(document.getWidth(), document.getHeight(),
                    docWidth, docHeight, topLeft, topRight, bottomLeft, bottomRight);
        }

        // Truncated toward zero, so a fitted 636.4 x 900 becomes 636 x 900.
        int destWidth = (int) wh.width;
        int destHeight = (int) wh.height;

        // This point order must match rectangleCorners, (0,0), (w,0), (0,h), (w,h), so that
        // topLeft, topRight, bottomLeft and bottomRight each map onto their own rectangle corner.
        Mat srcMat = Converters.vector_Point2f_to_Mat(
                Arrays.asList(topLeft, topRight, bottomLeft, bottomRight));

        Mat dstMat = new Mat(destWidth, destHeight, CvType.CV_8UC1);
        // applyPerspective fills dstMat and returns it, so warped and dstMat are the same object.
        Mat warped = applyPerspective(document, srcMat, destWidth, destHeight, dstMat);

        if (destWidth <= 0 || destHeight <= 0) {
            throw new IllegalStateException("Bitmap width is "+ destWidth + ", height is "+ destHeight + " .");
        }

        // An OutOfMemoryError is recorded and the method returns null; correctPerspective then
        // falls back to the unwarped photo.
        Bitmap correctedBitmap = null;
        try {
            correctedBitmap = BitmapUtils.createBitmapWithConfig(destWidth, destHeight, document.getConfig());
            Utils.matToBitmap(warped, correctedBitmap);
        } catch (OutOfMemoryError e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        dstMat.release();
        warped.release();

        return correctedBitmap;
    }

    /**
     * Converts the bitmap to a Mat, computes the 3x3 transform that takes srcMat's four points
     * onto the destWidth x destHeight rectangle, and warps into dstMat; the temporary mats are
     * released, but dstMat is left to the caller.
     */
    private static Mat applyPerspective(Bitmap correctedBitmap, Mat srcMat, int destWidth,
            int destHeight, Mat dstMat
    ) {
        Mat mat = new Mat(correctedBitmap.getHeight(), correctedBitmap.getHeight(),
                CvType.CV_8UC1);
        Utils.bitmapToMat(correctedBitmap, mat);

        Mat rect = Converters.vector_Point2f_to_Mat(
                rectangleCorners(destWidth, destHeight));

        // calculate the warp perspective matrix
        Mat warpMat = Imgproc.getPerspectiveTransform(srcMat, rect);

        // warp perspective
        Size destSize = new Size(destWidth, destHeight);
        Imgproc.warpPerspective(mat, dstMat, warpMat, destSize);

        mat.release();
        rect.release();
        warpMat.release();

        return dstMat;
    }

    /**
     * Registers both listeners at the fastest rate; sensorManager must already be set, which the
     * annotation processor or ContextualPerspectiveScanner.wireDependencies ensures before calling
     * it.
     */
    @AfterInject
    void initSensors() {
        Sensor light = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
        sensorManager.registerListener(lightListener = new SensorEventListener() {

            @Override
            public void onAccuracyChanged(Sensor sensor, int i) {

            }

            @Override
            public void onSensorChanged(SensorEvent event) {
                float[] val = event.values;
                // Events with no values leave lightLevel unchanged.
                if (val.length == 0) {
                    return;
                }
                lightLevel = val[0];
            }
        }, light, SensorManager.SENSOR_DELAY_FASTEST);

        Sensor acceleration = sensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION);
        sensorManager.registerListener(motionListener = new SensorEventListener() {

            @Override
            public void onAccuracyChanged(Sensor sensor, int i) {

            }

            @Override
            public void onSensorChanged(SensorEvent event) {
                float[] m = event.values;
                // Euclidean norm of the three axes in m/s²; e.g. (1, 2, 2) gives 3.0, which is not
                // above the 3.0 limit, so detection still runs.
                double a = Math.sqrt(m[0] * m[0] + m[1] * m[1] + m[2] * m[2]);
                motion = (float) a;
            }
        }, acceleration, SensorManager.SENSOR_DELAY_FASTEST);
    }

    /**
     * Unregisters what initSensors registered; the screen calls it when it is destroyed.
     */
    public void releaseSensors() {
        sensorManager.unregisterListener(lightListener);
        sensorManager.unregisterListener(motionListener);
    }

    /**
     * Centers processedBitmap on a white canvas with A4 proportions that is large enough to
     * contain it, upright unless unscaledBitmap is square; on any error, including out of memory,
     * the processed bitmap is returned unchanged.
     */
    public static Bitmap letterbox(Bitmap unscaledBitmap, Bitmap processedBitmap) {
        try {
            int shortSide =
                    unscaledBitmap.getHeight() > unscaledBitmap.getWidth() ? unscaledBitmap.getWidth()
                            : unscaledBitmap.getHeight();
            int longSide =
                    unscaledBitmap.getHeight() > unscaledBitmap.getWidth() ? unscaledBitmap.getHeight()
                            : unscaledBitmap.getWidth();
            // Passing the short side then the long side makes computeFittedSize choose the upright
            // ratio; e.g. a 600 x 900 document (ratio 0.667, not above 0.707) keeps its height and
            // gives a 636.4 x 900 box, so the canvas is 636 x 900.
            Size boundingBox = computeFittedSize(shortSide, longSide, processedBitmap.getWidth(),
                    processedBitmap.getHeight(),false);

            Bitmap boundingBitmap =  BitmapUtils.createBitmapWithConfig((int) boundingBox.width,(int)boundingBox.height, processedBitmap.getConfig());

            Canvas canvas = new Canvas(boundingBitmap);
            canvas.drawColor(Color.WHITE);

            float top = 0;
            float left = 0;
            // Integer division centers the image; with the 636 x 900 canvas and a 600 x 900 image,
            // left is 18 and top stays 0.
            if(boundingBitmap.getWidth() != processedBitmap.getWidth()) {
                left = (boundingBitmap.getWidth() - processedBitmap.getWidth()) / 2;
            }
            if (boundingBitmap.getHeight() != processedBitmap.getHeight()) {
                top = (boundingBitmap.getHeight() - processedBitmap.getHeight()) / 2;
            }
            canvas.drawBitmap(processedBitmap, left, top, null);
            return boundingBitmap;
        } catch(OutOfMemoryError | Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e(LOG_TAG, e.getLocalizedMessage() != null ? e.getLocalizedMessage() : "OutOfMemory");
            return processedBitmap;
        }
    }

    /**
     * Width over height of an upright A4 sheet, about 0.7071.
     */
    private static final double A4_RATIO = 1 / Math.sqrt(2);

    /**
     * Calculate the size of a rectangle that has the A4 aspect ratio, oriented like width x height,
     * and that contains or is contained in the rectangle docWidth x docHeight.
     *
     * @param encloses if true, the returned size is contained in docWidth x docHeight, otherwise it
     * contains it
     */
    private static Size computeFittedSize(double width, double height, double docWidth, double docHeight, boolean encloses) {

        double desiredRatio = docWidth / docHeight;

        // Upright when height exceeds width, otherwise landscape (about 1.4142); equal sides count
        // as landscape.
        double desiredAspectRatio =
                height > width ? A4_RATIO : 1 / A4_RATIO;
        double newHeight, newWidth;
        // With encloses true, 600 x 900 (0.667) keeps its width and becomes 600 x 848.5, while 700
        // x 900 (0.778) keeps its height and becomes 636.4 x 900; with encloses false, the
        // branches swap.
        if (encloses ? !(desiredRatio > desiredAspectRatio) : desiredRatio > desiredAspectRatio) {
            // keep width, adapt height
            newHeight = docWidth / desiredAspectRatio;
            newWidth = docWidth;
        } else {
            // keep height, adapt width
            newHeight = docHeight;
            newWidth = docHeight * desiredAspectRatio;
        }

        return new Size(newWidth, newHeight);
    }

    /**
     * Estimates the document's true width-to-height ratio from the quad's perspective, assuming
     * square pixels and a principal point at the image center, then stretches one measured side to
     * match; an exception or a non-positive squared focal length leaves the measured size as it
     * is.
     */
    private static Size homographySize(float imageWidth,
            float imageHeight,
            double docWidth,
            double docHeight,
            Point tl,
            Point tr,
            Point bl,
            Point br
    ) {

        double desiredRatio = docWidth / docHeight;
        try {
            // Corners as homogeneous points (x, y, 1).
            Vector3Math q1 = new Vector3Math((float) tl.x, (float) tl.y, 1);
            Vector3Math q2 = new Vector3Math((float) tr.x, (float) tr.y, 1);
            Vector3Math q3 = new Vector3Math((float) bl.x, (float) bl.y, 1);
            Vector3Math q4 = new Vector3Math((float) br.x, (float) br.y, 1);

            // estimate the focal length and the real aspect ratio of the document from its perspective
            Vector3Math p1 = new Vector3Math();
            p1.crossProduct(q1, q4);
            float num2 = p1.dot(q3);
            Vector3Math p2 = new Vector3Math();
            p2.crossProduct(q2, q4);
            // alpha2 and alpha3 are ratios of triple products of the homogeneous corners; scaling
            // q2 and q3 by them and subtracting q1 gives the two vectors that the focal-length and
            // aspect formulas below work on.
            float alpha2 = num2 / p2.dot(q3);
            float num3 = p1.dot(q2);
            Vector3Math p3 = new Vector3Math();
            p3.crossProduct(q3, q4);
            float alpha3 = num3 / p3.dot(q2);

            q2.scale(alpha2);
            q2.subtract(q1);
            q3.scale(alpha3);
            q3.subtract(q1);

            // The principal point is taken as the image center.
            float x0 = imageWidth / 2;
            float y0 = imageHeight / 2;
            // f0 is the squared focal length implied by the two vectors; only a positive value
            // gives a real focal length, so any other value skips the correction.
            double f0 = -(1.0 / (q2.getZ() * q3.getZ())) * (q2.getX() * q3.getX() -
                    (q2.getX() * q3.getZ() + q2.getZ() * q3.getX()) * x0 +
                    q2.getZ() * q3.getZ() * x0 * x0 + (q2.getY() * q3.getY() -
                    (q2.getY() * q3.getZ() + q2.getZ() * q3.getY()) * y0 +
                    q2.getZ() * q3.getZ() * y0 * y0));

            if (f0 > 0) {
                float f = (float) Math.sqrt(f0);


                SimpleMatrix K = new SimpleMatrix(
                        new double[][]{
                                new double[]{f, 0, x0},
                                new double[]{0, f, y0},
                                new double[]{0, 0, 1},
                        }
                );

                // KTI times KI equals (K Kᵀ)⁻¹, so each quadratic form below measures one vector
                // back-projected through the camera, and the square root of their ratio is the
                // estimated width-to-height ratio.
                SimpleMatrix KTI = K.transpose().pseudoInverse();
                SimpleMatrix KI = K.pseudoInverse();


                SimpleMatrix q2T = new SimpleMatrix(new double[][]{
                        new double[]{q2.getX(), q2.getY(), q2.getZ()}
                });

                SimpleMatrix q3T = new SimpleMatrix(new double[][]{
                        new double[]{q3.getX(), q3.getY(), q3.getZ()}
                });

                double doc_aspect =
                        Math.sqrt(q2T.mult(KTI).mult(KI).dot(q2T) / q3T.mult(KTI).mult(KI).dot(q3T));
                float ratio_c = (float) doc_aspect;

                // If the true ratio is narrower than measured, the width is kept and the height
                // grows; otherwise the height is kept and the width grows. E.g. a measured 600 x
                // 900 (0.667) with ratio_c 0.6 gives height 1000, and results are truncated to
                // whole pixels.
                if (ratio_c < desiredRatio) {
                    docHeight = (int) (docWidth / ratio_c);
                } else {
                    docWidth = (int) (ratio_c * docHeight);
                }
            }
        } catch(Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e(LOG_TAG, e.getClass().getSimpleName(), e);
        }

        return new Size(docWidth, docHeight);
    }

    /**
     * Finds the shortest gap between consecutive points in list order, wrapping from the fourth
     * point back to the first; a quad whose shortest gap is under half of frameSize.width is
     * rejected, and any other quad is handed to stabilizer and returned as copies. Both points and
     * frameSize are in full frame pixels.
     */
    private List<Point> validateQuad(List<Point> points) {
        double min = Math.hypot(points.get(0).x - points.get(1).x, points.get(0).y - points.get(1).y);
        double l;
        for (int i=1; i < points.size(); i++) {
            l = Math.hypot(points.get(i).x - points.get((i+1)%4).x,
                    points.get(i).y - points.get((i+1)%4).y);
            if (min > l) {
                min = l;
            }
        }

        // With a 1280 pixel wide frame, any side under 640 rejects the quad, and it is dropped so
        // that no capture is cut to it.
        if (min < frameSize.width * 0.5) {
            //too small
            corners = null;
            return null;
        }
        stabilizer.processPoints(points);

        // Callers get clones, so changing the returned points does not touch the objects passed to
        // stabilizer.
        List<Point> list = new ArrayList<>();
        for (Point point : points) {
            list.add(point.clone());
        }
        return list;
    }

    public Size getFrameSize() {
        return frameSize;
    }

    /**
     * Scales the held quad to frame coordinates and validates it; returns null when no quad is
     * held or the quad is too small, and a too-small quad also clears corners.
     */
    private List<Point> currentCorners() {
        List<Point> result = toScaledPoints(corners);
        if (result != null) {
            return validateQuad(result);
        } else  {
            return null;
        }
    }

    /**
     * Cuts the document out of a full-resolution photo using the quad from the latest detection,
     * or the whole photo when none is held. It then sharpens the result, adjusts contrast,
     * brightness and saturation from imageInfo, and letterboxes it unless A4 mode is on.
     */
    public Bitmap correctPerspective(Bitmap bitmap, ImageInfo imageInfo) {
        Log.i(LOG_TAG, "approximationCurveSetTimestamp: " + lastDetectTime + "system time: " + System.currentTimeMillis());
        // The point list from imageInfo is appended to and then read at indices 0 to 3, so any
        // points it already holds come first.
        List<Point> corners = imageInfo.getCroppingPoints();
        boolean useIsoFormat = imageInfo.isShotInA4Mode();
        // Uses the live detector state at call time, so a quad cleared by motion or a miss falls
        // back to the full frame.
        if(this.corners == null || frameSize == null) {
            addFullFrameCorners(bitmap, corners);
        } else{
            scaleCornersTo(bitmap, corners);
        }

        Bitmap document = null;
        try {
            document = warpDocument(bitmap, corners.get(0), corners.get(1), corners.get(2), corners.get(3),
                    useIsoFormat);
        } catch (CvException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            FirebaseCrashlytics.getInstance().recordException(new Throwable("warp failed"));
        }
        // Null means the warp or its bitmap allocation failed, and the unprocessed photo is
        // returned.
        if(document == null) {
            FirebaseCrashlytics.getInstance().recordException(new Throwable("Warp failed"));
            return bitmap;
        }
        document = BitmapUtils.adjustContrastBrightness(BitmapUtils.applyUnsharpMask(imageInfo, document),
                imageInfo.getContrast(), imageInfo.getBrightness(), imageInfo.getSaturation());

        // A4 output already has the page ratio; any other output is padded onto a white canvas
        // with A4 proportions.
        if (useIsoFormat) {
            return document;
        } else {
            return letterbox(bitmap, document);
        }

    }

    private static List<Point> rectangleCorners(int width,
            int height) {

        return Arrays.asList(
                new Point(0, 0),
                new Point(width, 0),
                new Point(0, height),
                new Point(width, height)
        );
    }

    /**
     * Maps the held quad from frame pixels to bitmap pixels per axis, e.g. frameSize 720 x 1280
     * and a 3000 x 4000 photo give scales of 4.167 and 3.125; the points then go through
     * QuadrilateralUtils.orderCorners. It needs corners and frameSize to be non-null, which
     * correctPerspective checks.
     */
    private void scaleCornersTo(Bitmap bitmap, List<Point> targetCorners) {
        double scaleX = bitmap.getWidth() / this.frameSize.width;
        double scaleY = bitmap.getHeight() / this.frameSize.height;
        List<Point> mCorners = toScaledPoints(this.corners);
        for (Point corner : mCorners) {
            corner.x = corner.x * scaleX;
            corner.y = corner.y * scaleY;
        }

        targetCorners.addAll(QuadrilateralUtils.orderCorners(mCorners));
    }

    /**
     * Converts the corners found in the downscaled detection image back to camera frame
     * coordinates.
     */
    private List<Point> toScaledPoints(MatOfPoint2f corners) {
        // Row i of the Mat is the i-th vertex from approxPolyDP, so the tl, tr, bl and br names
        // follow that vertex order; exactly four rows are read, matching findDocumentContour,
        // which returns only four-vertex quads.
        if(corners == null) {
            return null;
        } else {
            double[] a = corners.get(0, 0);
            Point tl = new Point(a[0], a[1]);
            double[] b = corners.get(1, 0);
            Point tr = new Point(b[0], b[1]);
            double[] c = corners.get(2, 0);
            Point bl = new Point(c[0], c[1]);
            double[] d = corners.get(3, 0);
            Point br = new Point(d[0], d[1]);
            List<Point> points = new ArrayList<>();
            points.add(tl);
            points.add(tr);
            points.add(bl);
            points.add(br);

            for (Point point : points) {
                // Multiplying by 4 undoes the detection downscale; e.g. a vertex at (80, 50)
                // becomes (320, 200).
                point.x = point.x * DETECTION_WIDTH_SCALE;
                point.y = point.y * DETECTION_HEIGHT_SCALE;
            }

            return points;
        }
    }

    /**
     * Falls back to the photo's four corners, so the warp covers the whole bitmap.
     */
    private void addFullFrameCorners(Bitmap bitmap, List<Point> corners) {
        List<Point> mCorners = new ArrayList<>();
        mCorners.add(new Point(0, bitmap.getHeight()));
        mCorners.add(new Point(bitmap.getWidth(), bitmap.getHeight()));
        mCorners.add(new Point(0, 0));
        mCorners.add(new Point(bitmap.getWidth(), 0));
        corners.addAll(QuadrilateralUtils.orderCorners(mCorners));
    }

    /**
     * NV21 stores a full-size luma plane followed by interleaved chroma at half height, hence
     * height + height/2 rows of bytes; cvtColor turns this into an RGB image with height rows.
     */
    private Mat decodeFrame(Frame frame) {
        int height = frame.size.height;
        Mat intensity = new Mat(height + height / 2, frame.size.width, CvType.CV_8UC1);

        intensity.put(0, 0, frame.image);

        Imgproc.cvtColor(intensity, intensity, Imgproc.COLOR_YUV2RGB_NV21);

        // Integer division by 4: a 1280 x 720 frame becomes 320 x 180, and a 90-degree case below
        // turns it into 180 x 320.
        final int DETECTION_WIDTH = intensity.width() / DETECTION_WIDTH_SCALE;
        final int DETECTION_HEIGHT = intensity.height() / DETECTION_HEIGHT_SCALE;
        Imgproc.resize(intensity, intensity, new Size(DETECTION_WIDTH, DETECTION_HEIGHT));

        // Quarter turns swap width and height. frameSize and the corners are therefore in the
        // rotated orientation.
        switch (frame.rotation) {
            // Any other rotation value, such as 0, leaves the image as it is.
            case 270:
            case -90:
                // transpose + y-flip
                Core.transpose(intensity, intensity);
                Core.flip(intensity, intensity, 1);
                break;
            case 180:
            case -180:
                // flip of both axes; a half turn keeps width and height
                Core.flip(intensity, intensity, -1);
                break;
            case 90:
            case -270:
                // transpose + x-flip
                Core.transpose(intensity, intensity);
                Core.flip(intensity, intensity, 0);
                break;
        }

        return intensity;
    }

    public void setCaptureController(ReadyToCaptureListener captureController) {
        stabilizer.setCaptureController(captureController);
    }

    private Mat detectEdges(Mat source) {
        Imgproc.cvtColor(source, source, Imgproc.COLOR_RGB2GRAY);

        // Thresholds come from the mean of the grayscale image before CLAHE and blur are applied.
        int[] thresh = cannyThresholds(source);
        List<Mat> images = new ArrayList<>();
        // After the gray conversion the image has one channel, so split yields one plane and the
        // loop runs once; destination ORs together the edges of every plane.
        Core.split(source, images);
        Mat destination = new Mat(new Size(source.width(), source.height()), CvType.CV_8UC1, new Scalar(0));

        // The clip limit grows with log10 of the light reading in lux and has a floor of 1; e.g.
        // 500 lux gives about 2.7, and a reading of 0 gives negative infinity, which the floor
        // turns into 1.
        double cliplimit = Math.max(1, (float) Math.log10(lightLevel));
        CLAHE clahe = Imgproc.createCLAHE(cliplimit, new Size(8, 8));

        for(Mat el : images) {
            clahe.apply(el, el);
            Imgproc.GaussianBlur(el, el, new Size(5, 5), 0);
            Mat edges = new Mat();
            Imgproc.Canny(el, edges, thresh[0], thresh[1]);
            Core.bitwise_or(edges, destination, destination);
            edges.release();
            el.release();
        }

        // dilate to close gaps
        Mat dilateElement = Imgproc.getStructuringElement(Imgproc.MORPH_RECT, new Size(2, 2));
        Imgproc.dilate(destination, destination, dilateElement);
        dilateElement.release();

        return destination;
    }

    /**
     * Returns the largest contour by area, among at most 50 size-filtered candidates, whose
     * polygon approximation is a convex quadrilateral, or null.
     */
    private MatOfPoint2f findDocumentContour(Mat source) {
        MatOfPoint2f quad = null;

        List<MatOfPoint> contours = new ArrayList<>();
        Imgproc.findContours(source, contours, new Mat(), Imgproc.RETR_LIST,
                Imgproc.CHAIN_APPROX_SIMPLE);

        // largest first
        Collections.sort(contours, new Comparator<MatOfPoint>() {
            @Override
            public int compare(MatOfPoint lhs, MatOfPoint rhs) {
                Double rhsArea = Imgproc.contourArea(rhs);
                Double lhsArea = Imgproc.contourArea(lhs);
                return rhsArea.compareTo(lhsArea);
            }
        });

        List<MatOfPoint> candidates = new ArrayList<>();

        for (MatOfPoint contour : contours) {
            // Keeps contours whose bounding box is narrower than 95% of the image width and larger
            // than a third of its width and height; e.g. for a 180 x 320 image, box widths between
            // 60 and 171 and heights over 106.7 pass.
            if (source.size().width - Imgproc.boundingRect(contour).width
                    > source.size().width /20 &&
                    source.size().width / Imgproc.boundingRect(contour).width < 3
                    && source.size().height / Imgproc.boundingRect(contour).height < 3
            ) {
                candidates.add(contour);
            }
        }

        // Only the 50 largest passing contours are tried.
        if(candidates.size() > 50) { //cut off
            candidates = new ArrayList<>(candidates.subList(0, 50));
        }

        for (MatOfPoint candidate : candidates) {
            MatOfPoint2f curve = new MatOfPoint2f(candidate.toArray());
            double peri = Imgproc.arcLength(curve, true);
            MatOfPoint2f approx = new MatOfPoint2f();
            // The tolerance is 1.2% of the perimeter; e.g. a 600-pixel contour allows 7.2 pixels
            // of deviation.
            Imgproc.approxPolyDP(curve, approx, 0.012 * peri, true);
            curve.release();

            boolean isConvex = Imgproc.isContourConvex(new MatOfPoint(approx.toArray()));
            if (approx.total() == 4 && isConvex) {
                // contour with 4 corners and convex
                quad = approx;
                break;
            }
        }
        // Every contour is released; the returned quad is a separate Mat from approxPolyDP and is
        // not affected.
        for (MatOfPoint contour : contours) {
            contour.release();
        }
        return quad;
    }

    /**
     * Returns the current quad in frame coordinates, or null. A frame with no quad still returns
     * the held quad if the last hit was under a second ago, so short dropouts keep it. Motion
     * above 3.0, checked before and after each costly step, clears corners and returns null.
     */
    public List<Point> detectCorners(Frame frame) {

        // no detection while the device is moving
        if (motion > 3.0f) {
            corners = null;
            return null;
        }

        Mat src = decodeFrame(frame);
        // The rotated detection size times 4, e.g. 180 x 320 gives 720 x 1280; a frame side that
        // is not a multiple of 4 loses its remainder.
        frameSize = new Size(src.width() * DETECTION_WIDTH_SCALE, src.height() * DETECTION_HEIGHT_SCALE);

        if (motion > 3.0f) {
            src.release();
            corners = null;
            return null;
        }

        Mat src2 = detectEdges(src);
        src.release();
        if (motion > 3.0f) {
            src2.release();
            corners = null;
            return null;
        }

        if(debugPreview != null) {
            showDebugPreview(src2);
        }

        // find contours
        MatOfPoint2f documentSquare = findDocumentContour(src2);
        if (documentSquare == null) {
            // Inverting the edge map turns the spaces between edges into foreground, which gives a
            // second chance when the first pass finds no quad.
            Core.bitwise_not(src2, src2); //inverted
            documentSquare = findDocumentContour(src2);
        }
        src2.release();

        if (motion > 3.0f) {
            corners = null;
            return null;
        }

        if (documentSquare == null) {
            long diff = System.currentTimeMillis() - lastDetectTime;
            // Reuses the previous quad, which currentCorners rescales and validates again.
            if(diff < 1000) {
               return currentCorners();
            }
            corners = null;
            return null;
        } else {
            corners = documentSquare;
        }
        lastDetectTime = System.currentTimeMillis();
        return currentCorners();
    }

    /**
     * Sets the Canny thresholds 33% below and above the mean intensity, clamped to 0..255; e.g. a
     * mean of 120 gives 80 and 159.
     */
    private int[] cannyThresholds(Mat source) {
        double meanIntensity = meanBrightness(source);

        int thrMin = Double.valueOf(Math.max(0, (1.0 - MAGIC_CANNY_THR) * meanIntensity)).intValue();
        int thrMax = Double.valueOf(Math.min(255, (1.0 + MAGIC_CANNY_THR) * meanIntensity)).intValue();

        return new int[]{thrMin, thrMax};
    }

    private double meanBrightness(Mat source) {
        MatOfDouble mean = new MatOfDouble();
        MatOfDouble std = new MatOfDouble();
        Core.meanStdDev(source, mean, std);
        return mean.get(0, 0)[0];
    }

    /**
     * Scales the edge map by 4/3 with the integer division done first; e.g. a 320-wide map becomes
     * 106 * 4 = 424 wide.
     */
    private void showDebugPreview(Mat mat) {
        Bitmap bitmap = BitmapUtils.createBitmapRgb565(mat.cols(), mat.rows());
        Utils.matToBitmap(mat, bitmap);
        bitmap = Bitmap.createScaledBitmap(bitmap,
                bitmap.getWidth()/3*4, bitmap.getHeight()/3*4,
                false);
        debugPreview.onBitmap(bitmap);
    }

    /**
     * Relative deviation from the mean intensity used for the OpenCV Canny thresholds.
     */
    private static final double MAGIC_CANNY_THR = 0.33;

    /**
     * Per-axis downscale between the camera frame and the detection image; decodeFrame divides by
     * these, and toScaledPoints and frameSize multiply back.
     */
    private static final int DETECTION_WIDTH_SCALE = 4;
    private static final int DETECTION_HEIGHT_SCALE = 4;
}
