/*
 * Turns touches on a RecyclerView's items into ClickListener calls. Each event over a child goes
 * through a GestureDetector: a finished tap calls onClick and a long press calls onLongClick.
 * Because onInterceptTouchEvent always returns false, the list still receives every event, so
 * scrolling and the item views keep working.
 */
package ch.jalrovex.snapshare.ui.view.helper;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

import ch.jalrovex.snapshare.ui.view.listener.ClickListener;

/**
 * Reports a tap or a long press on any item of a RecyclerView; the events go on to the list.
 */
public class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

    private final GestureDetector gestureDetector;
    private final ClickListener clickListener;

    public RecyclerTouchListener(Context context, final ClickListener clickListener) {
        this.clickListener = clickListener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true makes the detector's onTouchEvent report the tap, which
                // onInterceptTouchEvent turns into onClick.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                clickListener.onLongClick();
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent event) {
        // The && stops early, so events away from every item never reach the detector.
        if (recyclerView.findChildViewUnder(event.getX(), event.getY()) != null && gestureDetector.onTouchEvent(event)) {
            clickListener.onClick();
        }
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent event) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
