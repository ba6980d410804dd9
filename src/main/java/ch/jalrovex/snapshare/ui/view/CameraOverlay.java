package ch.jalrovex.snapshare.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

import org.opencv.core.Point;

/**
 * Draws the document quad detected in the camera preview and scores it for capturing.
 */
public class CameraOverlay extends View {

    /** Nothing usable detected, or the document covers too little of the view: move closer. */
    public static final int SCORE_TOO_FAR = 0;
    /** The document is seen at a steep angle: hold the camera straight above it. */
    public static final int SCORE_PERSPECTIVE = 1;
    /** A straight, large document: ready for auto-capture. */
    public static final int SCORE_GOOD = 2;
    /** A slightly slanted document: can be taken by hand, but is not auto-captured. */
    public static final int SCORE_ACCEPTABLE = 3;

    private static final double MIN_AREA_SHARE = 0.2;
    private static final double GOOD_ANGLE_DEVIATION = 10;
    private static final double ACCEPTABLE_ANGLE_DEVIATION = 20;

    public interface OnAreaDetected {
        void onScore(int score);
    }

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private List<Point> points;
    private OnAreaDetected onAreaDetected;

    public CameraOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(6);
        fillPaint.setStyle(Paint.Style.FILL);
    }

    public void setOnAreaDetected(OnAreaDetected onAreaDetected) {
        this.onAreaDetected = onAreaDetected;
    }

    /**
     * @param points the corners in view pixels, one after the other around the quad, or null when
     *               nothing is detected
     */
    public void setPoints(List<Point> points) {
        this.points = points;
        int score = score(points, getWidth(), getHeight());
        int color = score == SCORE_GOOD ? Color.rgb(0, 200, 83) : score == SCORE_ACCEPTABLE ? Color.rgb(255, 193, 7) : Color.rgb(229, 57, 53);
        linePaint.setColor(color);
        fillPaint.setColor(color);
        fillPaint.setAlpha(60);
        if (onAreaDetected != null) {
            onAreaDetected.onScore(score);
        }
    }

    /**
     * Scores a quad in a view of the given size: by its share of the view's area, then by how far
     * its corner angles are from right angles.
     */
    public static int score(List<Point> points, int viewWidth, int viewHeight) {
        if (points == null || points.size() != 4) {
            return SCORE_TOO_FAR;
        }
        double area = 0;
        double maxDeviation = 0;
        for (int i = 0; i < 4; i++) {
            Point previous = points.get((i + 3) % 4);
            Point corner = points.get(i);
            Point next = points.get((i + 1) % 4);
            area += corner.x * next.y - next.x * corner.y;
            double angle = Math.toDegrees(Math.abs(
                    Math.atan2(previous.y - corner.y, previous.x - corner.x) - Math.atan2(next.y - corner.y, next.x - corner.x)));
            if (angle > 180) {
                angle = 360 - angle;
            }
            maxDeviation = Math.max(maxDeviation, Math.abs(90 - angle));
        }
        if (Math.abs(area) / 2 < MIN_AREA_SHARE * viewWidth * viewHeight) {
            return SCORE_TOO_FAR;
        }
        if (maxDeviation > ACCEPTABLE_ANGLE_DEVIATION) {
            return SCORE_PERSPECTIVE;
        }
        return maxDeviation > GOOD_ANGLE_DEVIATION ? SCORE_ACCEPTABLE : SCORE_GOOD;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (points == null || points.size() != 4) {
            return;
        }
        path.reset();
        path.moveTo((float) points.get(0).x, (float) points.get(0).y);
        for (int i = 1; i < points.size(); i++) {
            path.lineTo((float) points.get(i).x, (float) points.get(i).y);
        }
        path.close();
        canvas.drawPath(path, fillPaint);
        canvas.drawPath(path, linePaint);
    }
}
