/*
 * Extends ZoomActivity to supply its beans, its extras and its views, and provides a builder that
 * starts it. onCreate registers this activity with its own notifier, fills imagePreviewFileDao,
 * windowUtils and imagePosition, and calls fullScreen. After super.onCreate it loads
 * activity_zoom, and that setContentView fires onViewChanged, which binds zoomImageView, wires
 * cancelZoom and then calls init. IntentBuilder_ lets callers set imagePosition under the same key
 * that injectExtras_ reads.
 */
package ch.jalrovex.snapshare.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import ch.jalrovex.snapshare.R;
import ch.jalrovex.snapshare.repository.file.ImagePreviewFileDao_;
import ch.jalrovex.snapshare.ui.utility.WindowUtils_;
import ch.jalrovex.snapshare.ui.view.ZoomImageView;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ZoomActivity_ extends ZoomActivity implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * The builder's imagePosition setter and injectExtras_ both use this key, so sender and reader
     * agree.
     */
    public static final String IMAGE_POSITION_EXTRA = "imagePosition";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap makes registerOnViewChangedListener in init_ target this instance's notifier;
        // the old one is restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_zoom);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        imagePreviewFileDao = ImagePreviewFileDao_.getInstance_(this);
        windowUtils = WindowUtils_.getInstance_(this);
        // Extras are read before fullScreen and init, so imagePosition is already set when init
        // loads the image.
        injectExtras_();
        fullScreen();
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        // With no extras, or no imagePosition key, the field keeps its current value, which on
        // first launch is the int default 0.
        if (extras_!= null) {
            if (extras_.containsKey(IMAGE_POSITION_EXTRA)) {
                imagePosition = extras_.getInt(IMAGE_POSITION_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // A replacement intent updates imagePosition, but nothing here reruns init, so the image
        // on screen stays the same until init is called again.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each variant notifies after the content is set, which rebinds zoomImageView and reruns
        // init.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        zoomImageView = (ZoomImageView) hasViews.internalFindViewById(R.id.zoomImageView);
        // cancelZoom has no field; its view is looked up only to attach the click that calls
        // cancelZoom().
        View view_cancelZoom = hasViews.internalFindViewById(R.id.cancelZoom);
        if (view_cancelZoom !=null) {
            view_cancelZoom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    cancelZoom();
                }
            });
        }
        // init runs after zoomImageView is bound, because it passes the scaled image to that view.
        init();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    public static ZoomActivity_.IntentBuilder_ intent(Context context) {
        return new ZoomActivity_.IntentBuilder_(context);
    }

    public static ZoomActivity_.IntentBuilder_ intent(Fragment supportFragment) {
        return new ZoomActivity_.IntentBuilder_(supportFragment);
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<ZoomActivity_.IntentBuilder_> {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ZoomActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), ZoomActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Stores the position under IMAGE_POSITION_EXTRA and returns the builder for chaining.
         */
        public ZoomActivity_.IntentBuilder_ imagePosition(int imagePosition) {
            return super.extra(IMAGE_POSITION_EXTRA, imagePosition);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Starts through the fragment first, then through an Activity context with requestCode
            // and lastOptions, and otherwise with a plain start that returns no result.
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult((Activity) context, intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            return new PostActivityStarter(context);
        }
    }


}
