/*
 * Video view that measures to the video size set through setVideoSize or, until both sides are
 * positive, to the full size its parent offers.
 */
package ch.jalrovex.snapshare.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class SnapVideoView extends VideoView {
    private int mVideoWidth;
    private int mVideoHeight;

    public SnapVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SnapVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SnapVideoView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mVideoWidth > 0 && mVideoHeight > 0) { // if the video's bounds are available,
            // size the VideoView to the video's dimensions
            setMeasuredDimension(mVideoWidth, mVideoHeight);
        } else { // else don't do anything special; fill the parent
            // Uses the parent's sizes as given, whatever the spec mode, without calling the parent
            // class's measuring.
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        }
    }

    /**
     * Takes effect at the next measure pass; it does not request one itself.
     */
    public void setVideoSize(int width, int height) {
        mVideoWidth = width;
        mVideoHeight = height;
    }
}
