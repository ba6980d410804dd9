/*
 * Decides when a camera frame is steady enough to capture automatically. processPoints stores the
 * first point list as a reference and compares each later list with it point by point. A run of
 * matching frames that reaches the current threshold asks the ReadyToCaptureListener to capture,
 * and its callback sets a flag that stops further comparison. A failed frame ends the run in
 * resetComparison, which adapts the threshold from recent run lengths and clears the reference so
 * the next frame starts anew.
 */
package ch.jalrovex.snapshare.autocapture;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import ch.jalrovex.snapshare.capture.callback.ActionCallback;
import ch.jalrovex.snapshare.capture.callback.ReadyToCaptureListener;

import org.opencv.core.Point;

public class AutoCaptureDetector {

    private static final String TAG = AutoCaptureDetector.class.getSimpleName();

    /**
     * Points of the frame that opened the current run. When empty, the next list received becomes
     * the reference, and a match does not replace it.
     */
    private final List<Point> referencePoints = new ArrayList<>();

    private ReadyToCaptureListener captureController;

    /**
     * Matching frames needed in a row before capture is requested. It starts at 10 and is
     * recomputed by each reset.
     */
    private int successiveComparisonThreshold = 10;
    /**
     * Floor for the threshold and the shortest run that is recorded. It drops by one on every
     * fourth reset that ends a nonempty run, never below 3, so it goes from 6 to 3 after twelve
     * such resets.
     */
    private int successiveComparisonMin = 6;
    private int resetComparisonCount = 0;
    private int successfulComparisonCount;
    private List<Integer> successfulComparisonCountList = new ArrayList<>();
    /**
     * Set only by the listener's callback. Once it is true, processPoints resets on every call
     * instead of comparing.
     */
    private boolean captureCommandIssued;

    public AutoCaptureDetector() {
    }

    private void createReferencePoints(List<Point> points) {
        referencePoints.clear();
        referencePoints.addAll(points);
    }

    /**
     * The distance is truncated to int before the test, so 49.9 passes and 50.0 fails.
     */
    private boolean pointsInBounds(Point point, Point compare) {
        double distance;

        distance = Math.sqrt(Math.pow(point.x - compare.x, 2.0) + Math.pow(point.y - compare.y, 2.0));

        return (int) distance < 50;
    }

    /**
     * Pairs each new point with the reference at the same index, so it relies on both lists having
     * the same order and on the new list being no longer.
     */
    private void comparePoints(List<Point> centroids) {
        int inBoundsCount = 0;

        for (int i = 0; i < centroids.size(); i++) {
            if (pointsInBounds(referencePoints.get(i), centroids.get(i))) inBoundsCount++;
        }

        // An empty list counts as a match, since both counts are zero.
        if (inBoundsCount == centroids.size()) {
            successfulComparisonCount++;
            Log.i(TAG, "successfulComparisonCount: " + successfulComparisonCount);
            // Capture is requested again on each matching frame past the threshold until the
            // callback sets the flag.
            if (successfulComparisonCount >= successiveComparisonThreshold) {
                captureController.readyToCapture(new ActionCallback() {
                    @Override
                    public void invoke() {
                        captureCommandIssued = true;
                    }
                });
                Log.i(TAG, "Auto capture command issued.");
            }
        } else {
            Log.i(TAG, "pointsInBounds false");
            resetComparison();
        }
    }

    private void resetComparison() {
        int sum;

        if (successfulComparisonCount > 0) {
            resetComparisonCount ++;
            Log.i(TAG, "resetComparisonCount set to: " + resetComparisonCount);
            if (resetComparisonCount % 4 == 0) {
                successiveComparisonMin --;
                if (successiveComparisonMin < 3) {
                    successiveComparisonMin = 3;
                }
                Log.i(TAG, "successiveComparisonMin set to: " + successiveComparisonMin);
            }
        }

        // Only runs of at least the minimum length are averaged. Shorter runs affect the threshold
        // only through the reset count.
        if (successfulComparisonCount >= successiveComparisonMin) {
            Log.i(TAG, "adding successfulComparisonCount to list: " + successfulComparisonCount);

            successfulComparisonCountList.add(successfulComparisonCount);

            if (successfulComparisonCountList.size() > 5) {
                successfulComparisonCountList.remove(0);
            }

            // With five runs stored, the threshold is their integer mean plus one, clamped to the
            // range from the minimum to 12: 6, 8, 7, 9 and 10 sum to 40, 40 / 5 is 8, giving 9.
            if(successfulComparisonCountList.size() >= 5) {
                sum = 0;

                String listOutput = "";
                for(int i = 0; i < successfulComparisonCountList.size(); i++) {
                    sum += successfulComparisonCountList.get(i);
                    listOutput += String.valueOf(successfulComparisonCountList.get(i)) + " ";
                }
                Log.i(TAG, "List elements: " + listOutput);

                Log.i(TAG, "successiveComparisonThreshold SUM: " + sum + "  list size: " + successfulComparisonCountList.size());
                sum /= successfulComparisonCountList.size();
                Log.i(TAG, "successiveComparisonThreshold DIV: " + sum);
                sum++;
                Log.i(TAG, "successiveComparisonThreshold: " + sum);

                successiveComparisonThreshold = sum;

                if (successiveComparisonThreshold < successiveComparisonMin) {
                    successiveComparisonThreshold = successiveComparisonMin;
                    Log.i(TAG, "successiveComparisonThreshold set MIN: " + successiveComparisonThreshold);
                } else if (successiveComparisonThreshold > 12) {
                    successiveComparisonThreshold = 12;
                    Log.i(TAG, "successiveComparisonThreshold set MAX: " + successiveComparisonThreshold);
                }
            } else {
                // With fewer than five runs stored, the threshold falls back by reset count: to
                // the minimum after more than 10 resets, to 6 after more than 6, otherwise to 10.
                if (resetComparisonCount > 10) {
                    successiveComparisonThreshold = successiveComparisonMin;
                } else if (resetComparisonCount > 6) {
                    successiveComparisonThreshold = 6;
                } else {
                    successiveComparisonThreshold = 10;
                }
            }
        } else {
            if (resetComparisonCount > 10) {
                successiveComparisonThreshold = successiveComparisonMin;
            } else if (resetComparisonCount > 6) {
                successiveComparisonThreshold = 6;
            }
        }

        Log.i(TAG, "successiveComparisonThreshold final: " + successiveComparisonThreshold);

        // Clearing the reference makes the next accepted list a fresh reference.
        referencePoints.clear();
        successfulComparisonCount = 0;
    }

    /**
     * A missing listener, a null list or an issued capture each end the current run.
     */
    public void processPoints(List<Point> points) {
        if (captureController != null && points != null && !captureCommandIssued) {
            if (referencePoints.isEmpty()) {
                createReferencePoints(points);
            } else {
                comparePoints(points);
            }
        } else {
            resetComparison();
        }
    }

    public void setCaptureController(final ReadyToCaptureListener captureController) {
        resetComparison();
        this.captureController = captureController;
    }
}
