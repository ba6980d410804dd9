/*
 * Wires up ImagePreviewItemView. The constructor fills in its helpers and bus. build, or the first
 * onFinishInflate, inflates the layout, and through the notifier onViewChanged finds the child
 * views and attaches click listeners. The bus handlers and setImage are overridden to queue the
 * parent method on the main thread, so they run there whatever thread calls them.
 */
package ch.jalrovex.snapshare.ui.view.itemView;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import ch.jalrovex.snapshare.R;
import ch.jalrovex.snapshare.bean.SessionBean;
import ch.jalrovex.snapshare.bean.event.ImageInfoEvent;
import ch.jalrovex.snapshare.bean.event.ImagePreviewResizeNeededEvent;
import ch.jalrovex.snapshare.repository.file.ImagePreviewFileDao_;
import ch.jalrovex.snapshare.ui.utility.WindowUtils_;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ImagePreviewItemView_ extends ImagePreviewItemView implements HasViews, OnViewChangedListener {
    private boolean alreadyInflated_=false;

    private final OnViewChangedNotifier onViewChangedNotifier_=new OnViewChangedNotifier();

    public ImagePreviewItemView_(Context context) {
        super(context);
        init_();
    }

    public static ImagePreviewItemView build(Context context) {
        ImagePreviewItemView_ instance=new ImagePreviewItemView_(context);
        // The view is built in code rather than from XML, so inflation is started here.
        instance.onFinishInflate();
        return instance;
    }

    @SuppressWarnings("unused")
    private void init_() {
        // This view's own notifier is swapped in only while registering and then the previous one
        // is restored, so the registration lands on this instance.
        OnViewChangedNotifier previousNotifier=OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        windowUtils=WindowUtils_.getInstance_(getContext());
        bus =SessionBean.getInstance(getContext());
        imagePreviewFileDao =ImagePreviewFileDao_.getInstance_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * Queues the parent handler on the main thread with no delay, so it runs there after the bus
     * call returns.
     */
    @Subscribe
	@Override
	public void imageChanged(final ImageInfoEvent imageInfoEvent) {    	UiThreadExecutor.runTask("", new Runnable() {
    		@Override
    		public void run() {
    			ImagePreviewItemView_.super.imageChanged(imageInfoEvent);
    		}
    	}, 0);
	}

	@Subscribe
	@Override
	public void imagePreviewResizeNeeded(final ImagePreviewResizeNeededEvent imagePreviewResizeNeededEvent) {    	UiThreadExecutor.runTask("", new Runnable() {
    		@Override
    		public void run() {
    			ImagePreviewItemView_.super.imagePreviewResizeNeeded(imagePreviewResizeNeededEvent);
    		}
    	}, 0);
	}

	@Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: the caller's type must match the view with that id.
        return (T) findViewById(id);
    }

    @Override
    public void onFinishInflate() {
        // The flag stops the layout from being inflated twice on repeated calls.
        if (!alreadyInflated_) {
            alreadyInflated_=true;
            RelativeLayout.inflate(getContext(), R.layout.item_view_image_preview, this);
            // Child views are looked up in onViewChanged, which this call reaches.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        imageView =(ImageView) hasViews.internalFindViewById(R.id.imageView);
        deleteImage =(ImageView) hasViews.internalFindViewById(R.id.deleteImage);
        multiplePagePanel =(RelativeLayout) hasViews.internalFindViewById(R.id.multiplePagePanel);
        img_preview =(RelativeLayout) hasViews.internalFindViewById(R.id.img_preview);
        pageCounter =(TextView) hasViews.internalFindViewById(R.id.pageCounter);
        // A listener is attached only where the layout holds that view.
        if (deleteImage !=null) {
            deleteImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ImagePreviewItemView_.this.deleteImage();
                }
            });
        }
        if (imageView !=null) {
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ImagePreviewItemView_.this.imageView();
                }
            });
        }
    }

	/**
	 * The same queuing for setImage, so endRotation also runs on the main thread.
	 */
	@Override
	void setImage(final Bitmap bm) {    	UiThreadExecutor.runTask("", new Runnable() {
    		@Override
    		public void run() {
    			ImagePreviewItemView_.super.setImage(bm);
    		}
    	}, 0);
	}
}
