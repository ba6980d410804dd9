/*
 * View that draws a bitmap inside bounds supplied by a ZoomGestureDetector. That detector receives
 * touches through a GestureDetector and reports new bounds to the callback set up in init. init
 * must run before setImage, since setImage passes the image size to that detector and calls its
 * init.
 */
package ch.jalrovex.snapshare.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import ch.jalrovex.snapshare.ui.view.gesture.ZoomGestureDetector;

public class ZoomImageView extends View {

	private Drawable image;
	/**
	 * Draw bounds of the image in view coordinates. They start at 0 and change only through
	 * OnZoom.
	 */
	private int topImageBound;
	private int leftImageBound;
	private int rightImageBound;
	private int bottomImageBound;
	private ZoomGestureDetector zoomGestureDetector;
	private GestureDetector gestureDetector;

	public ZoomImageView(Context context) {
		super(context);
	}

	public ZoomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void init(int screenWidth, int screenHeight) {
		zoomGestureDetector = new ZoomGestureDetector(new ZoomGestureDetector.OnZoomGestureListener() {
			@Override
			public void OnZoom(int left, int top, int right, int bottom) {
				leftImageBound = left;
				rightImageBound = right;
				topImageBound = top;
				bottomImageBound = bottom;
				invalidate();
			}
		});
		zoomGestureDetector.setScreenWidth(screenWidth);
		zoomGestureDetector.setScreenHeight(screenHeight);
		gestureDetector = new GestureDetector(getContext(), zoomGestureDetector);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// This check avoids a draw whenever the view is created without an image.
		if (image == null) {
			return;
		}
		image.setBounds(leftImageBound, topImageBound, rightImageBound, bottomImageBound);
		image.draw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Before init there is no detector, so touches are consumed without effect.
		if (gestureDetector != null) {
			return gestureDetector.onTouchEvent(event);
		} else {
			return true;
		}
	}

	/**
	 * Does not invalidate by itself. The image appears at the next draw, within whatever bounds
	 * OnZoom last reported.
	 */
	public void setImage(Bitmap image) {
		this.image = new BitmapDrawable(getResources(), image);
		zoomGestureDetector.setImageWidth(image.getWidth());
		zoomGestureDetector.setImageHeight(image.getHeight());
		zoomGestureDetector.init();
	}
}
