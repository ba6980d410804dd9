/*
 * Drives double-tap zoom, pinch zoom and one-finger panning for an image centred in a screen area,
 * and reports its on-screen rectangle to a listener. Bounds are kept relative to the unscaled
 * image and are grown around its centre from scaleFactor, a percentage added to the original size.
 * Scroll offsets and centring paddings are added only when the rectangle is reported. Callers set
 * the image and screen sizes, call init, and then route touch events to this object as a
 * GestureDetector listener.
 */
package ch.jalrovex.snapshare.ui.view.gesture;

import android.graphics.Point;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class ZoomGestureDetector implements GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener {

    private static final int PINCH_ZOOM_SENSITIVITY = 40;
    private static final int SCALING_FACTOR = 75;
    /**
     * This field is static and not final, so the cap is shared by every instance; a tap zoom that
     * fits the image to the screen replaces it with that fit scale.
     */
    private static double MAX_SCALING_FACTOR = 200;
    private static final int PINCH_ZOOM_FACTOR = 5;
    private static final int PINCH_SCROLL_SCALING_FACTOR = 20;

    private boolean tapZoomed = false;
    private boolean pinchZoomed = false;

    private double scaleFactor;

    private int imageHeight, imageWidth;
    /**
     * Edges of the scaled image relative to the unscaled image's top-left corner, before scroll
     * and padding are applied.
     */
    private int right, left, bottom, top;
    private int screenHeight, screenWidth;
    private int tapX, tapY;
    private int paddingVertical, paddingHorizontal;

    private double distance;
    private Point p1, p2;
    /**
     * Set on each down and cleared at the first two-finger scroll, so the starting finger distance
     * and focus point are taken once per gesture.
     */
    private boolean newTouch = true;
    private final OnZoomGestureListener mListener;
    private int scrollX, scrollY;
    private final Point pinchFocusPoint = new Point();
    private final Point originalPinchPoint = new Point();

    public ZoomGestureDetector(final OnZoomGestureListener listener) {
        mListener = listener;
    }

    private void calculateImagePosition(final boolean notify) {
        // Example: a 400x300 image at scale 75 becomes 700x525, giving left -150, right 550, top
        // -112 and bottom 412.
        final int imageNewWidth = (int)(imageWidth + imageWidth * scaleFactor / 100);
        final int imageNewHeight = (int)(imageHeight + imageHeight * scaleFactor / 100);

        left = (imageWidth - imageNewWidth) / 2;
        top = (imageHeight - imageNewHeight) / 2;
        right = (imageNewWidth + imageWidth) / 2;
        bottom = (imageNewHeight + imageHeight) / 2;

        // After a tap zoom, a scaled image still shorter or narrower than the screen is stretched
        // to fill that axis. The other axis is widened by a matching amount and the tap point is
        // re-centred.
        if (tapZoomed && (bottom - top) < screenHeight) {
            final int padding = (int)((float)(imageWidth * paddingVertical) / imageHeight);

            top = -paddingVertical;
            bottom = screenHeight - paddingVertical;
            left -= padding;
            right += padding;

            scaleFactor = screenHeight / imageHeight * 100;
            MAX_SCALING_FACTOR = scaleFactor;

            tapY = screenHeight / 2;
        } else if (tapZoomed && (right - left) < screenWidth) {
            final int padding = (int)((float)(imageHeight * paddingHorizontal) / imageWidth);

            left = -paddingHorizontal;
            right = screenWidth - paddingHorizontal;
            top -= padding;
            bottom += padding;

            scaleFactor = screenWidth / imageWidth * 100;
            MAX_SCALING_FACTOR = scaleFactor;

            tapX = screenWidth / 2;
        }

        if (notify) {
            mListener.OnZoom(left + scrollX + paddingHorizontal, top + scrollY + paddingVertical, right + scrollX + paddingHorizontal, bottom + scrollY + paddingVertical);
        }
    }

    private void calculateOriginalPinchPoint() {
        final double interim = scaleFactor / 100;

        // At scale zero the point is used as it is, which avoids dividing by zero. Otherwise the
        // scroll is removed and the result is divided by the scale fraction.
        if (scaleFactor == 0) {
            originalPinchPoint.x = pinchFocusPoint.x;
            originalPinchPoint.y = pinchFocusPoint.y;
        } else {
            originalPinchPoint.x = (int) ((pinchFocusPoint.x - scrollX) / interim);
            originalPinchPoint.y = (int) ((pinchFocusPoint.y - scrollY) / interim);
        }
    }

    private void calculatePadding() {
        // A padding is written only when the image is smaller than the screen on that axis;
        // otherwise it keeps its previous value. Example: screen 1080 and image 800 give 140.
        if (imageHeight < screenHeight) {
            paddingVertical = (int)((screenHeight - imageHeight) / 2.0);
        }

        if (imageWidth < screenWidth) {
            paddingHorizontal = (int)((screenWidth - imageWidth) / 2.0);
        }
    }

    private void calculatePinchFocusPoint(final Point p1, final Point p2) {
        // Both branches give the midpoint, rounded toward the larger coordinate: 100 and 301 give
        // 301 - 201 / 2 = 201.
        if (p1.x >= p2.x) {
            pinchFocusPoint.x = p1.x - (p1.x - p2.x) / 2;
        } else {
            pinchFocusPoint.x = p2.x - (p2.x - p1.x) / 2;
        }

        if (p1.y >= p2.y) {
            pinchFocusPoint.y = p1.y - (p1.y - p2.y) / 2;
        } else {
            pinchFocusPoint.y = p2.y - (p2.y - p1.y) / 2;
        }

        calculateOriginalPinchPoint();
    }

    private int calculateZoomPoint(final int point, final int screen) {
        // Half the scaled screen size minus the scaled point. Example: scale 75, screen 1080 and
        // point 200 give 405 - 150 = 255.
        return (((int)(screen * scaleFactor / 100)) / 2) - (int)(point * scaleFactor / 100) ;
    }

    private double getDistance(final Point p1, final Point p2) {
        return Math.sqrt(Math.pow(p1.x - p2.x, 2) + Math.pow(p1.y - p2.y, 2));
    }

    /**
     * Must follow the size setters, since the paddings and the reported rectangle depend on them.
     */
    public void init() {
        scrollX = 0;
        scrollY = 0;
        scaleFactor = 0;

        calculatePadding();
        calculateImagePosition(true);
    }

    @Override
    public boolean onDoubleTap(final MotionEvent e) {
        tapX = (int)e.getX();
        tapY = (int)e.getY();

        // Hit-tests the tap against the padded bounds without the scroll offset; the event is
        // never reported as consumed.
        if (tapX <= right + paddingHorizontal && tapX >= left + paddingHorizontal) {
            if (tapY <= bottom + paddingVertical && tapY >= top + paddingVertical) {
                onDoubleTap();
            }
        }

        return false;
    }

    private void onDoubleTap() {
        if (tapZoomed || pinchZoomed) {
            tapZoomed = false;
            pinchZoomed = false;

            zoomOut();
        } else {
            tapZoomed = true;
            zoomIn();
        }
    }

    @Override
    public boolean onDoubleTapEvent(final MotionEvent e) {
        return false;
    }

    @Override
    public boolean onDown(final MotionEvent e) {
        // Reports whether the press lands on the image and, if so, starts a new pinch baseline.
        if (!((e.getX() > right + paddingHorizontal || e.getX() < left + paddingHorizontal
                || e.getY() > bottom + paddingVertical || e.getY() < top + paddingVertical))) {
            newTouch = true;

            return true;
        }

        return false;
    }

    @Override
    public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY) {

        return true;
    }

    @Override
    public void onLongPress(final MotionEvent e) {
        ;
    }

    private void onPinchZoomIn(final Point p1, final Point p2) {
        final double newDistance = getDistance(p1, p2);
        // Each 40 pixels of change in finger distance moves the scale by 5 points. Example: a
        // distance growing from 200 to 280 gives diff 2 and adds 10.
        final double diff = Math.abs(distance - newDistance) / PINCH_ZOOM_SENSITIVITY;

        if (newDistance < distance) {
            scaleFactor -= (diff * PINCH_ZOOM_FACTOR);
        } else {
            scaleFactor += (diff * PINCH_ZOOM_FACTOR);
        }

        pinchZoomed = true;
        tapZoomed = false;

        // Shrinking to zero or below ends the pinch zoom and reports the unscaled, unscrolled
        // rectangle.
        if (scaleFactor <= 0) {
            scaleFactor = 0;
            pinchZoomed = false;
            scrollX = 0;
            scrollY = 0;

            calculateImagePosition(true);

            return;
        } else if (scaleFactor > MAX_SCALING_FACTOR) {
            scaleFactor = MAX_SCALING_FACTOR;

            return;
        }

        int x = 0, y = 0;
        distance = newDistance;

        calculateImagePosition(false);
        scalePinchPoint();

        // On each event the scroll moves one twentieth of the way toward the rescaled focus point;
        // for example, scrollX 0 and focus x 200 give a step of 10.
        if (scrollX > pinchFocusPoint.x) {
            x = -((scrollX - pinchFocusPoint.x) / PINCH_SCROLL_SCALING_FACTOR);
        } else if (scrollX < pinchFocusPoint.x) {
            x = ((pinchFocusPoint.x - scrollX) / PINCH_SCROLL_SCALING_FACTOR);
        }

        if (scrollY > pinchFocusPoint.y) {
            y = -((scrollY - pinchFocusPoint.y) / PINCH_SCROLL_SCALING_FACTOR);
        } else if (scrollY < pinchFocusPoint.y) {
            y = ((pinchFocusPoint.y - scrollY) / PINCH_SCROLL_SCALING_FACTOR);
        }

        scroll(x, y);
    }

    @Override
    public boolean onScroll(final MotionEvent e1, final MotionEvent e2, final float distanceX, final float distanceY) {
        // Two or more fingers pinch, using the first two pointers, while one finger pans only when
        // zoomed. GestureDetector passes the previous position minus the current one, so the
        // distance is negated to move the image with the finger.
        if (e2.getPointerCount() > 1) {
            p1 = new Point((int)e2.getX(0), (int)e2.getY(0));
            p2 = new Point((int)e2.getX(1), (int)e2.getY(1));

            if (newTouch) {
                newTouch = false;

                distance = getDistance(p1, p2);

                calculatePinchFocusPoint(p1, p2);
            }

            onPinchZoomIn(p1, p2);

            return false;
        } else if (tapZoomed || pinchZoomed) {
            scroll((int)-distanceX, (int)-distanceY);
        } else {
            return false;
        }

        return true;
    }

    private void scalePinchPoint() {
        pinchFocusPoint.x = calculateZoomPoint(originalPinchPoint.x, screenWidth);
        pinchFocusPoint.y = calculateZoomPoint(originalPinchPoint.y, screenHeight);
    }

    private void scroll(final int x, final int y) {
        // A scaled image shorter than the screen pans only horizontally, a narrower one only
        // vertically, and otherwise both ways. Each offset is clamped at its edge; for example,
        // left -150 with no padding keeps scrollX within -150 to 150. The result is always
        // reported.
        if ((bottom - top) < screenHeight) {
            scrollX += x;

            if(scrollX > Math.abs(left)) {
                scrollX = Math.abs(left);
            } else if(scrollX < -Math.abs(left)) {
                scrollX = -Math.abs(left);
            }
        } else if ((right - left) < screenWidth) {
            scrollY += y;

            if(scrollY > Math.abs(top)) {
                scrollY = Math.abs(top);
            } else if(scrollY < -Math.abs(top)) {
                scrollY = -Math.abs(top);
            }
        } else {
            scrollX += x;
            scrollY += y;

            if (scrollY > Math.abs(top) - paddingVertical) {
                scrollY = Math.abs(top) - paddingVertical;
            } else if (scrollY < paddingVertical - Math.abs(top)) {
                scrollY = paddingVertical - Math.abs(top);
            }

            if (scrollX > Math.abs(left) - paddingHorizontal) {
                scrollX = Math.abs(left) - paddingHorizontal;
            } else if (scrollX < paddingHorizontal - Math.abs(left)) {
                scrollX = paddingHorizontal - Math.abs(left);
            }
        }

        mListener.OnZoom(left + scrollX + paddingHorizontal, top + scrollY + paddingVertical, right + scrollX + paddingHorizontal, bottom + scrollY + paddingVertical);
    }

    public void setImageHeight(final int imageHeight) {
        this.imageHeight = imageHeight;
    }

    public void setImageWidth(final int imageWidth) {
        this.imageWidth = imageWidth;
    }

    public void setScreenHeight(final int screenHeight) {
        this.screenHeight = screenHeight;
    }

    public void setScreenWidth(final int screenWidth) {
        this.screenWidth = screenWidth;
    }

    @Override
    public void onShowPress(final MotionEvent e) {
        ;
    }

    @Override
    public boolean onSingleTapConfirmed(final MotionEvent e) {
        return false;
    }

    @Override
    public boolean onSingleTapUp(final MotionEvent e) {
        return true;
    }

    private void zoomIn() {
        // Zooms to a fixed 75 percent increase, then scrolls by the zoom-point offsets of the
        // tapped location.
        scaleFactor = SCALING_FACTOR;

        calculateImagePosition(false);
        scroll(calculateZoomPoint(tapX, screenWidth), calculateZoomPoint(tapY, screenHeight));
    }

    private void zoomOut() {
        if (scaleFactor == 0) {
            return;
        }

        scrollX = 0;
        scrollY = 0;
        scaleFactor = 0;

        calculateImagePosition(true);
    }

    public interface OnZoomGestureListener {
        void OnZoom(final int left, final int top, final int right, final int bottom);
    }
}
