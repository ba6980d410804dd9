/*
 * Scroll view whose height is capped at maxHeight, read from android:maxHeight in the layout or
 * set through setMaxHeight. onMeasure hands the parent an AT_MOST spec in place of the one it was
 * given.
 */
package ch.jalrovex.snapshare.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ScrollView;

import ch.jalrovex.snapshare.R;

public class MaxHeightScrollView extends ScrollView {
	private int maxHeight;
	private final int defaultHeight = 200;

	public MaxHeightScrollView(Context context) {
		super(context);
	}

	public MaxHeightScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!isInEditMode())
			init(context, attrs);
	}

	public MaxHeightScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (!isInEditMode())
			init(context, attrs);
	}

	@TargetApi(21)
	public MaxHeightScrollView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
		if (!isInEditMode())
			init(context, attrs);
	}

	/**
	 * Runs only with attributes and outside the layout editor. The one-argument constructor, edit
	 * mode and null attrs all leave maxHeight at 0 until setMaxHeight is called.
	 */
	private void init(Context context, AttributeSet attrs) {
		if (attrs != null) {
			final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MaxHeightScrollView);
			// If android:maxHeight is unset, the default is 200 pixels.
			maxHeight = a.getDimensionPixelSize(R.styleable.MaxHeightScrollView_android_maxHeight, defaultHeight);
			a.recycle();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The incoming height spec is discarded. With maxHeight 200, content 500 tall measures 200
		// and content 120 tall measures 120.
		heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * Takes effect at the next measure pass; it does not request one itself.
	 */
	public void setMaxHeight(int maxHeight) {
		this.maxHeight = maxHeight;
	}
}
