/*
 * Turns a two-finger touch sequence into a rotation angle. The first finger down and the next
 * finger down are tracked by pointer id, and their positions are stored when the second one lands.
 * Each later move computes the angle between that stored line and the current line through both
 * fingers, then notifies the listener, which reads the value through getAngle. Lifting any finger
 * but the last clears the second id, and the final lift clears the first, so updates stop until a
 * new pair is down.
 */
package ch.jalrovex.snapshare.ui.view.gesture;

import android.view.MotionEvent;

/**
 * Helper class for rotation screen gestures. Can for example be used to enable
 * the user to rotate one of his pictures by using two fingers on the screen.
 */
public class RotationGestureDetector {
    private static final int INVALID_POINTER_ID = -1;
    private final OnRotationGestureListener mListener;
    private float initialPointerOneX, initialPointerOneY, initialPointerTwoX, initialPointerTwoY, angle;
    private int pointerOneId, pointerTwoId;

    public RotationGestureDetector(final OnRotationGestureListener listener) {
        mListener = listener;
        pointerOneId = INVALID_POINTER_ID;
        pointerTwoId = INVALID_POINTER_ID;
    }

    /**
     * Returns the angle of the first line minus that of the second, in degrees and not wrapped, so
     * it lies between -360 and 360. Example: a first line from (0,0) to (100,0) has angle 0, and a
     * second from (0,0) to (0,100) has 90, giving -90.
     */
    private float angleBetweenLines(float fX, float fY, float sX, float sY, float nfX, float nfY, float nsX, float nsY) {
        return (float)Math.toDegrees(((float)Math.atan2(fY - sY, fX - sX)) - ((float)Math.atan2(nfY - nsY, nfX - nsX)));
    }

    public float getAngle() {
        return angle;
    }

    public void onTouchEvent(final MotionEvent event) {
        final int action = event.getActionMasked();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                pointerOneId = event.getPointerId(event.getActionIndex());
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                pointerTwoId = event.getPointerId(event.getActionIndex());

                // The starting line is captured only when both tracked pointers are present in
                // this event.
                if (event.findPointerIndex(pointerOneId) != -1 && event.findPointerIndex(pointerTwoId) != -1) {
                    initialPointerOneX = event.getX(event.findPointerIndex(pointerOneId));
                    initialPointerOneY = event.getY(event.findPointerIndex(pointerOneId));
                    initialPointerTwoX = event.getX(event.findPointerIndex(pointerTwoId));
                    initialPointerTwoY = event.getY(event.findPointerIndex(pointerTwoId));
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (pointerOneId != INVALID_POINTER_ID && pointerTwoId != INVALID_POINTER_ID && event.findPointerIndex(pointerOneId) != -1 && event.findPointerIndex(pointerTwoId) != -1) {
                    final float newPointerOneX = event.getX(event.findPointerIndex(pointerOneId));
                    final float newPointerOneY = event.getY(event.findPointerIndex(pointerOneId));
                    final float newPointerTwoX = event.getX(event.findPointerIndex(pointerTwoId));
                    final float newPointerTwoY = event.getY(event.findPointerIndex(pointerTwoId));

                    // The angle is always measured against the line stored when the second finger
                    // went down, not against the previous move.
                    angle = angleBetweenLines(initialPointerTwoX, initialPointerTwoY, initialPointerOneX, initialPointerOneY, newPointerTwoX, newPointerTwoY, newPointerOneX, newPointerOneY);

                    if (mListener != null) {
                        mListener.OnRotation(this);
                    }
                }
                break;

            case MotionEvent.ACTION_POINTER_UP:
                pointerTwoId = INVALID_POINTER_ID;
                break;

            case MotionEvent.ACTION_UP:
                pointerOneId = INVALID_POINTER_ID;
                break;
        }
    }

    public interface OnRotationGestureListener {
        void OnRotation(final RotationGestureDetector rotation_detector);
    }
}
