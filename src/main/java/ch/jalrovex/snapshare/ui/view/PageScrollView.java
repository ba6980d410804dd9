/*
 * Scroll view that never intercepts its children's touches and declines gestures that start on
 * itself, so touches are left to its children.
 */
package ch.jalrovex.snapshare.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class PageScrollView extends ScrollView {

    public PageScrollView(Context context) {
        super(context);
    }

    public PageScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public PageScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        int action = event.getAction();

        switch (action){
            // Declining ACTION_DOWN means this view is not made the touch target, so the rest of
            // that gesture does not reach it.
            case MotionEvent.ACTION_DOWN: return false;
            default: return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

}
