/*
 * Subclass of ImageEditActivity that wires the editing screen to its services, views and threads,
 * then hands control to the parent's own logic. In onCreate, init_ injects the bus, use case, DAO
 * and intent extra. setContentView then triggers onViewChanged, which binds every view, attaches
 * the click handlers and finally calls init(). The remaining overrides send each parent method
 * either to a background worker or to the main thread before it runs. IntentBuilder_ builds the
 * Intent that opens this screen, with the optional image index.
 */
package ch.jalrovex.snapshare.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.squareup.otto.Subscribe;

import ch.jalrovex.snapshare.R;
import ch.jalrovex.snapshare.bean.SessionBean;
import ch.jalrovex.snapshare.bean.event.CantConnectToServersEvent;
import ch.jalrovex.snapshare.usecase.ContextImagePreviewProcessor;
import ch.jalrovex.snapshare.model.FilteredImage;
import ch.jalrovex.snapshare.repository.file.ImagePreviewFileDao_;
import ch.jalrovex.snapshare.ui.view.CropOverlay;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import uk.co.senab.photoview.PhotoView;

public final class ImageEditActivity_
    extends ImageEditActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Bundle key shared by injectExtras_ when reading and IntentBuilder_.imageInfoIndex when
     * writing, so both sides stay in step.
     */
    public final static String IMAGE_INFO_INDEX_EXTRA = "imageInfoIndex";
    /**
     * Per-instance notifier. Only listeners registered while it is the current notifier, which
     * means during init_, are told when the content view is set.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Runs before super.onCreate, so the injected fields are already set when the parent's
     * onCreate runs.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        bus = SessionBean.getInstance(this);
        imageEditingUseCase = ContextImagePreviewProcessor.create(this);
        imagePreviewFileDao = ImagePreviewFileDao_.getInstance_(this);
        // Extras go last so that initImageInfo, called from injectExtras_, can already use the
        // injected bus, use case and DAO.
        injectExtras_();
    }

    /**
     * If the key is absent or there are no extras, imageInfoIndex keeps whatever value it already
     * had, and initImageInfo still runs.
     */
    private void injectExtras_() {
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(IMAGE_INFO_INDEX_EXTRA)) {
                imageInfoIndex = (int) extras_.getInt(IMAGE_INFO_INDEX_EXTRA);
            }
        }
        initImageInfo();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static current notifier is swapped in only around init_ and super.onCreate. The
        // registration in init_ then lands on this activity's notifier, and the previous one is
        // restored so other components are unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Content is set after the notifier is restored. setContentView notifies onViewChanged, so
        // view binding and init() happen here and not earlier.
        setContentView(R.layout.activity_image_edit);
    }

    /**
     * All three setContentView overloads notify listeners after inflating, so any way of setting
     * content rebinds the view fields.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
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

    /**
     * A new intent re-reads the extras and calls initImageInfo again. A new intent that lacks the
     * index key leaves the previous index in place.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    /**
     * Called once the layout is in place. The casts assume each id maps to the stated widget type,
     * and a mismatch throws ClassCastException here.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        progressOverlay = ((RelativeLayout) hasViews.internalFindViewById(R.id.progressOverlay));
        switch_bw = ((RelativeLayout) hasViews.internalFindViewById(R.id.switch_bw));
        rl_automatic = ((RelativeLayout) hasViews.internalFindViewById(R.id.rl_automatic));
        rl_crop = ((RelativeLayout) hasViews.internalFindViewById(R.id.rl_crop));
        rl_adjust = ((RelativeLayout) hasViews.internalFindViewById(R.id.rl_adjust));
        edt_container = ((RelativeLayout) hasViews.internalFindViewById(R.id.edt_container));
        documentNamePreview = ((TextView) hasViews.internalFindViewById(R.id.documentNamePreview));
        image = ((ImageView) hasViews.internalFindViewById(R.id.image));
        img_cropped = ((PhotoView) hasViews.internalFindViewById(R.id.img_cropped));
        img_filter_bw = ((ImageView) hasViews.internalFindViewById(R.id.img_filter_bw));
        img_crop = ((ImageView) hasViews.internalFindViewById(R.id.img_crop));
        img_adjust = ((ImageView) hasViews.internalFindViewById(R.id.img_adjust));
        img_filter_automatic = ((ImageView) hasViews.internalFindViewById(R.id.img_filter_automatic));
        txt_filter_bw = ((TextView) hasViews.internalFindViewById(R.id.txt_filter_bw));
        txt_crop = ((TextView) hasViews.internalFindViewById(R.id.txt_crop));
        txt_adjust = ((TextView) hasViews.internalFindViewById(R.id.txt_adjust));
        txt_filter_automatic = ((TextView) hasViews.internalFindViewById(R.id.txt_filter_automatic));
        container = ((RelativeLayout) hasViews.internalFindViewById(R.id.container));
        cropLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.cropLayout));
        cropOverlay = ((CropOverlay) hasViews.internalFindViewById(R.id.cropOverlay));
        sbContrast = ((SeekBar) hasViews.internalFindViewById(R.id.sbContrast));
        sbBrightness = ((SeekBar) hasViews.internalFindViewById(R.id.sbBrightness));
        // The done view is only needed to attach its listener, so it is kept local and not stored
        // in a field.
        View view_done = hasViews.internalFindViewById(R.id.done);
        RelativeLayout view_switch_bw = this.switch_bw;
        // Each listener is attached only if the layout actually contains that view, so a layout
        // without one of these ids does not crash.
        if (view_switch_bw!= null) {
            view_switch_bw.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ImageEditActivity_.this.switch_bw();
                }

            });
        }
        RelativeLayout image_automatic = this.rl_automatic;
        if (image_automatic!= null) {
            image_automatic.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ImageEditActivity_.this.rl_automatic();
                }

            });
        }
        RelativeLayout view_rl_crop = this.rl_crop;
        if (view_rl_crop!= null) {
            view_rl_crop.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ImageEditActivity_.this.rl_crop();
                }

            });
        }
        RelativeLayout view_rl_adjust = this.rl_adjust;
        if (view_rl_adjust!= null) {
            view_rl_adjust.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ImageEditActivity_.this.rl_adjust();
                }

            });
        }
        if (view_done!= null) {
            view_done.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ImageEditActivity_.this.done();
                }

            });
        }
        // init() runs last, after every view field and listener is assigned, so it can safely
        // touch them.
        init();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked generic cast: the caller's target type decides T, and a mismatch surfaces at
        // the caller's assignment.
        return ((T) findViewById(id));
    }

    /**
     * Entry point for other screens. Chain imageInfoIndex(...) and then start or startForResult on
     * the returned builder.
     */
    public static ImageEditActivity_.IntentBuilder_ intent(Context context) {
        return new ImageEditActivity_.IntentBuilder_(context);
    }

    public static ImageEditActivity_.IntentBuilder_ intent(Fragment fragmentSupport) {
        return new ImageEditActivity_.IntentBuilder_(fragmentSupport);
    }

    /**
     * Runs the parent's processing on a background worker. An empty id and serial mean this task
     * neither waits behind nor blocks other background tasks.
     */
    @Override
    void processAndShowImage() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ImageEditActivity_.super.processAndShowImage();
                } catch (Throwable e) {
                    // Exceptions are passed to the default uncaught handler so they are not
                    // silently lost inside the executor and still reach the app's crash handling.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * UI-changing parent methods are posted to the main thread, so background tasks such as
     * loadImage or setCrop can call them directly.
     */
    @Override
    void showAdjust() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ImageEditActivity_.super.showAdjust();
            }

        }, 0);
    }

    /**
     * The event-bus delivery thread depends on who posts the event, so the handler is moved to the
     * main thread before it touches any views.
     */
    @Override
    @Subscribe
    public void showNoConnection(final CantConnectToServersEvent cantConnectToServersEvent) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ImageEditActivity_.super.showNoConnection(cantConnectToServersEvent);
            }

        }, 0);
    }

    /**
     * Width and height are captured as final values so the background task sees the values from
     * the moment of the call.
     */
    @Override
    void loadImage(final int width, final int height) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ImageEditActivity_.super.loadImage(width, height);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    void hideProgressBar() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ImageEditActivity_.super.hideProgressBar();
            }

        }, 0);
    }

    @Override
    void updateCrop() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ImageEditActivity_.super.updateCrop();
            }

        }, 0);
    }

    @Override
    void showProgressBar() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ImageEditActivity_.super.showProgressBar();
            }

        }, 0);
    }

    /**
     * Filtering the bitmap runs off the main thread. The parent can report results through the
     * main-thread methods below, such as setImageCrop or hideProgressBar.
     */
    @Override
    void applySelectedFilter(final FilteredImage.Filter imageFilter, final Bitmap compressedImagePreview) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ImageEditActivity_.super.applySelectedFilter(imageFilter, compressedImagePreview);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    void automaticTurnOnUI() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ImageEditActivity_.super.automaticTurnOnUI();
            }

        }, 0);
    }

    @Override
    void automaticTurnOffUI() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ImageEditActivity_.super.automaticTurnOffUI();
            }

        }, 0);
    }

    /**
     * The view and duration are captured for the posted runnable. The animation is configured on
     * the main thread, whichever thread calls this.
     */
    @Override
    void setUpFadeOutAnimation(final View view, final long duration) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ImageEditActivity_.super.setUpFadeOutAnimation(view, duration);
            }

        }, 0);
    }

    /**
     * Both showToastCenter overloads are posted to the main thread, so background work can report
     * messages directly.
     */
    @Override
    void showToastCenter(final String message, final int milliseconds) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ImageEditActivity_.super.showToastCenter(message, milliseconds);
            }

        }, 0);
    }

    @Override
    void showToastCenter(final String message) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ImageEditActivity_.super.showToastCenter(message);
            }

        }, 0);
    }

    /**
     * Crop computation runs in the background. It can then hand results to setImageCrop or
     * imageCropSetup, which post back to the main thread.
     */
    @Override
    void setCrop() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ImageEditActivity_.super.setCrop();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    void setAdjustUI() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ImageEditActivity_.super.setAdjustUI();
            }

        }, 0);
    }

    /**
     * Uses the serial key "cropping", so repeated grid moves queue and run one at a time in order
     * rather than overlapping. The same id also lets these tasks be cancelled together by that id.
     */
    @Override
    public void cropGridMoved() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("cropping", 0, "cropping") {


            @Override
            public void execute() {
                try {
                    ImageEditActivity_.super.cropGridMoved();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * Public because it is also reachable from outside this class. Any caller thread gets the
     * parent's setup run on the main thread with the scaled bitmap.
     */
    @Override
    public void imageCropSetup(final Bitmap bmScaled) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ImageEditActivity_.super.imageCropSetup(bmScaled);
            }

        }, 0);
    }

    @Override
    void setImageCrop(final Bitmap bitmap) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ImageEditActivity_.super.setImageCrop(bitmap);
            }

        }, 0);
    }

    @Override
    void setUpFadeInAnimation(final View view, final long duration) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ImageEditActivity_.super.setUpFadeInAnimation(view, duration);
            }

        }, 0);
    }

    /**
     * Finishing work runs on a background worker. The click handler wired in onViewChanged
     * therefore returns at once and does not block the UI.
     */
    @Override
    void done() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ImageEditActivity_.super.done();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }


    /**
     * Builds the launch Intent for this screen. It remembers a fragment when one is given, so
     * results are routed back to that fragment.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<ImageEditActivity_.IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ImageEditActivity_.class);
        }

        /**
         * The fragment's host activity becomes the context, so the fragment must already be
         * attached when the builder is created.
         */
        public IntentBuilder_(Fragment fragmentSupport) {
            super(fragmentSupport.getActivity(), ImageEditActivity_.class);
            fragmentSupport_ = fragmentSupport;
        }

        /**
         * The routing order is fragment, then Activity, then any other Context. A non-Activity
         * context cannot receive results, so the screen is started normally and the requestCode is
         * ignored.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    // ActivityCompat forwards any options set earlier on the builder (lastOptions)
                    // together with the request code.
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            return new PostActivityStarter(context);
        }

        /**
         * Stores the index under the same key that injectExtras_ reads, and returns this builder
         * for chaining.
         */
        public ImageEditActivity_.IntentBuilder_ imageInfoIndex(int imageInfoIndex) {
            return ((ImageEditActivity_.IntentBuilder_) super.extra(IMAGE_INFO_INDEX_EXTRA, imageInfoIndex));
        }

    }

}
