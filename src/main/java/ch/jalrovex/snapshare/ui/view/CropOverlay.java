/*
 * Shows a four-corner crop outline over an image and lets one finger drag a corner. onTouchEvent
 * picks the corner nearest the touch and computes its target from the finger's movement. onDraw
 * applies that target through updatePoints, which accepts it only if isMoveAllowed passes for the
 * dragged corner and both its neighbours, and then draws the circles and the closed outline. While
 * the finger is down, the dragged corner shows a 2x magnified circle of the bitmap from setBitmap.
 * Corners come from setPoints or, failing that, from initPoints once setViewSize has given a
 * non-zero size.
 */
package ch.jalrovex.snapshare.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import ch.jalrovex.snapshare.ui.utility.WindowUtils;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EView;
import org.opencv.core.Point;

@EView
public class CropOverlay extends View {

	private static final int ZOOM_RADIUS = 100;
	private static final int LINE_STROKE_WIDTH = 5;
	private static final int CIRCLE_RADIUS = 30;
	/**
	 * Pixel distance and angle in degrees that isMoveAllowed enforces between the dragged corner
	 * and its neighbours.
	 */
	private static final int MIN_DISTANCE = 130;
	private static final int MIN_ANGLE = 20;
	private final Path path = new Path();
	private final Paint linePaint = new Paint();
	private final Paint shaderPaint = new Paint();
	@Bean
	WindowUtils windowUtils;
	private double height;
	private double width;
	private double touchX;
	private double touchY;
	private double oldTouchX;
	private double oldTouchY;
	private double newPointX = -1;
	private double newPointY = -1;
	private List<Point> points;
	private int touchId;
	/**
	 * This is the very Point object in points that is being dragged, so moving it changes the list
	 * in place. It is null before the first ACTION_DOWN.
	 */
	private Point closestPoint;
	private boolean ignoreTouchEvent = false;
	private boolean zoom = false;
	private Matrix matrix = new Matrix();
	private CropOverlayActionListener cropOverlayActionListener;

	public CropOverlay(Context context, AttributeSet attrs) {
		super(context, attrs);

		setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		linePaint.setColor(Color.BLACK);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeWidth(LINE_STROKE_WIDTH);
		linePaint.setAntiAlias(true);
	}

	/**
	 * Example: a corner at (300, 400), the last event at (310, 405) and this event at (330, 420)
	 * give a target of (320, 415). oldTouch is updated after each move, so the delta of a rejected
	 * move is not carried forward.
	 */
	private void calculateCoordinates() {
		// closest point's position + touch position - touch position of the last touch move
		newPointX = closestPoint.x + touchX - oldTouchX;
		newPointY = closestPoint.y + touchY - oldTouchY;
	}

	public List<Point> getPoints() {
		return points;
	}

	/**
	 * Ties keep the earlier corner, since only a strictly smaller distance replaces it.
	 * onTouchEvent ensures the list is not empty.
	 */
	private Point findClosestPoint() {
		double distance = getTouchDistance(points.get(0));
		Point closestPoint = points.get(0);

		for (Point point : points) {
			double touchDistance = getTouchDistance(point);
			if (touchDistance < distance) {
				closestPoint = point;
				distance = touchDistance;
			}
		}

		return closestPoint;
	}

	/**
	 * Returns the previous corner in list order, wrapping index 0 to the last corner.
	 * getRightPoint wraps the last corner back to 0 with the modulo.
	 */
	private Point getLeftPoint(Point point) {
		if (points.indexOf(point) == 0) {
			return points.get(points.size() - 1);
		} else {
			return points.get((points.indexOf(point) - 1) % points.size());
		}
	}

	private double getNewPointDistance(Point point) {
		return Math.sqrt(Math.pow(point.x - newPointX, 2) + Math.pow(point.y - newPointY, 2));
	}

	private Point getRightPoint(Point point) {
		return points.get((points.indexOf(point) + 1) % points.size());
	}

	private double getTouchDistance(Point point) {
		return Math.sqrt(Math.pow(point.x - touchX, 2) + Math.pow(point.y - touchY, 2));
	}

	/**
	 * Default corners sit at the thirds of the view, clockwise from top-left: width 900 and height
	 * 1200 give (300,400), (600,400), (600,800) and (300,800).
	 */
	private void initPoints() {
		points = new ArrayList<>();
		points.add(new Point(width / 3, height / 3));
		points.add(new Point((width / 3) * 2, height / 3));
		points.add(new Point((width / 3) * 2, (height / 3) * 2));
		points.add(new Point(width / 3, (height / 3) * 2));
	}

	/**
	 * Checks the corner currentPoint, which is the dragged corner or one of its two neighbours.
	 * The angle at currentPoint is measured with the dragged corner replaced by its target. A
	 * neighbour closer than MIN_DISTANCE to the target also sets ignoreTouchEvent, which freezes
	 * the drag until the finger lifts.
	 */
	private boolean isMoveAllowed(Point currentPoint) {
		Point newPoint = new Point(newPointX, newPointY);

		// return false if point list is empty
		if (points.isEmpty()) {
			return false;
		}

		// return false if distance to another point is smaller than minimal allowed distance
		if (!currentPoint.equals(closestPoint) && getNewPointDistance(currentPoint) < MIN_DISTANCE) {
			// ignore all subsequent touch events until the user raises the finger
			ignoreTouchEvent = true;
			return false;
		}

		// return false if the new point x or y coordinates exceed the maximum or the minimum screen bounds
		if (newPointX >= width || newPointY >= height || newPointX <= 0 || newPointY <= 0) {
			return false;
		}

		Point vertex = currentPoint;
		Point leftNeighbour = getLeftPoint(currentPoint);
		Point rightNeighbour = getRightPoint(currentPoint);

		// the left neighbour is not the moved point
		if (!leftNeighbour.equals(this.closestPoint)) {
			if (rightNeighbour.equals(this.closestPoint)) {
				rightNeighbour = newPoint;
			} else if (currentPoint.equals(this.closestPoint)) {
				vertex = newPoint;
			}

			// the left neighbour is the moved point
		} else {
			leftNeighbour = newPoint;
		}

		double vector1x = leftNeighbour.x - vertex.x;
		double vector1y = leftNeighbour.y - vertex.y;
		double vector2x = rightNeighbour.x - vertex.x;
		double vector2y = rightNeighbour.y - vertex.y;

		double distance1 = Math.sqrt(vector1x * vector1x + vector1y * vector1y);
		double distance2 = Math.sqrt(vector2x * vector2x + vector2y * vector2y);
		double distance = distance1 * distance2;
		// The product is zero only when one vector has zero length. The dot product is then 0 too,
		// so the angle comes out at 90 degrees and the check passes.
		if (distance == 0) {
			distance = 1;
		}

		// Takes the angle from the dot product. A right-angled corner gives cos 0, which is 90
		// degrees; anything under 20 degrees is rejected.
		double angle = Math.toDegrees(Math.acos((vector1x * vector2x + vector1y * vector2y) / distance));

		// return false if angle is too small (triangle)
		return !(angle < MIN_ANGLE);
	}

	private void removeNegativeCoordinates() {
		for (Point point : points) {
			if (point.x < 0) {
				point.x = 0;
			}

			if (point.y < 0) {
				point.y = 0;
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (points != null && !points.isEmpty()) {
			updatePoints();
		} else {
			if (width == 0 || height == 0) {
				return;
			}

			initPoints();
		}

		if (zoom) {
			matrix.reset();
			// Scales the bitmap shader 2x about the dragged corner, so the zoom circle shows the
			// bitmap around that spot enlarged. setBitmap must have run before a touch turns zoom
			// on, or there is no shader here.
			matrix.postScale(2, 2, (float) closestPoint.x, (float) closestPoint.y);
			shaderPaint.getShader().setLocalMatrix(matrix);

			for (Point point : points) {
				//just the closest point is using the zoom effect, every other point is a normal circle.
				if (point.equals(closestPoint)) {
					canvas.drawCircle((float) closestPoint.x, (float) closestPoint.y, ZOOM_RADIUS, shaderPaint);
					canvas.drawCircle((float) closestPoint.x, (float) closestPoint.y, ZOOM_RADIUS, linePaint);
				} else {
					canvas.drawCircle((float) point.x, (float) point.y, CIRCLE_RADIUS, linePaint);
				}
			}
		} else {
			for (Point point : points) {
				canvas.drawCircle((float) point.x, (float) point.y, CIRCLE_RADIUS, linePaint);
			}
		}

		path.reset();
		Point point = points.get(0);
		path.moveTo((float) point.x, (float) point.y);
		for (int i = 1; i < points.size(); i++) {
			point = points.get(i);
			path.lineTo((float) point.x, (float) point.y);
		}
		path.close();

		canvas.drawPath(path, linePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// With no corners or with more than one pointer, the event is consumed and touchId is
		// cleared. Later moves then fail the pointer check below until a new ACTION_DOWN.
		if (points == null || points.isEmpty() || event.getPointerCount() > 1) {
			touchId = -1;
			return true;
		}

		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			if(cropOverlayActionListener != null) {
				cropOverlayActionListener.cropStarted();
			}

			// apply touch event to a single finger
			touchId = event.getPointerId(event.getActionIndex());

			// allow the handling of touch events
			ignoreTouchEvent = false;
			zoom = true;

			// new touch event starts here
			touchX = event.getX();
			touchY = event.getY();

			// x and y coordinates of latest touch move
			oldTouchX = touchX;
			oldTouchY = touchY;

			//find the closest point to the touch
			closestPoint = findClosestPoint();

			calculateCoordinates();
		} else if (!ignoreTouchEvent && event.getActionMasked() == MotionEvent.ACTION_MOVE) {
			// prevent false multi-touch events
			if (event.getPointerId(event.getActionIndex()) != touchId) {
				zoom = false;
				invalidate();
				return true;
			}

			touchX = event.getX();
			touchY = event.getY();

			calculateCoordinates();

			// update the x and y coordinates
			oldTouchX = touchX;
			oldTouchY = touchY;
		} else if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
			// reset the ignore bit when the movement stops
			ignoreTouchEvent = false;
			zoom = false;

			if(cropOverlayActionListener != null) {
				removeNegativeCoordinates();
				cropOverlayActionListener.cropGridMoved();
			}
		}

		invalidate();
		return true;
	}

	/**
	 * Moves closestPoint only when it is still in the current list and all three affected corners
	 * pass isMoveAllowed. A rejection leaves every corner where it was.
	 */
	private void updatePoints() {
		if (points.contains(closestPoint)) {
			Point currentPoint = closestPoint;
			Point leftPoint = getLeftPoint(currentPoint);
			Point rightPoint = getRightPoint(currentPoint);

			if (isMoveAllowed(currentPoint) && isMoveAllowed(leftPoint) && isMoveAllowed(rightPoint)) {
				currentPoint.x = newPointX;
				currentPoint.y = newPointY;
			}
		}
	}

	public void setBitmap(Bitmap image) {
		shaderPaint.setShader(new BitmapShader(image, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
	}

	public void setCropOverlayActionListener(CropOverlayActionListener cropOverlayActionListener){
		this.cropOverlayActionListener = cropOverlayActionListener;
	}

	public void setPoints(List<Point> points){
		this.points = points;
		invalidate();
	}

	public void setViewSize(int width, int height) {
		this.width = width;
		this.height = height;
		invalidate();
	}

	public interface CropOverlayActionListener{
		void cropStarted();
		void cropGridMoved();
	}
}
