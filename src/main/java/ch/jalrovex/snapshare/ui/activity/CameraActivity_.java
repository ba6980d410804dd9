/*
 * Opens the camera screen by subclassing CameraActivity: it creates its helpers, copies string
 * extras from the launching intent into fields, binds views and click handlers, and moves several
 * superclass calls onto the main thread or a background thread. In onCreate, init_ runs and then
 * super.onCreate runs, while this instance's notifier is installed as the global one. The later
 * setContentView fires that notifier, which calls onViewChanged to look up views and finally call
 * init(). IntentBuilder_ writes the same extra keys that injectExtras_ reads and starts the screen
 * for a result.
 */
package ch.jalrovex.snapshare.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import ch.jalrovex.snapshare.R;
import ch.jalrovex.snapshare.autocapture.ContextualPerspectiveScanner;
import ch.jalrovex.snapshare.capture.callback.ActionCallback;
import ch.jalrovex.snapshare.repository.file.ImageLogoDao_;
import ch.jalrovex.snapshare.repository.file.ImagePreviewFileDao_;
import ch.jalrovex.snapshare.repository.store.PrefManager_;
import ch.jalrovex.snapshare.ui.utility.WindowUtils_;
import ch.jalrovex.snapshare.ui.view.CameraOverlay;

import photo.capture.size.FrameDimensions;
import photo.capture.result.CapturedPhoto;

import io.fotoapparat.view.CameraView;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.opencv.core.Point;

public final class CameraActivity_ extends CameraActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Each key is written by one IntentBuilder_ setter and read back by injectExtras_, so both
     * sides always agree on the spelling.
     */
    public final static String CAMERA_MESSAGE_EXTRA = "cameraMessage";
    public final static String DOCUMENT_NAME_EXTRA = "documentName";
    public final static String IMAGE_CAPTURE_SESSION_ID_EXTRA = "imageCaptureSessionId";
    public final static String KANTON_NAME_EXTRA = "kantonName";
    public final static String USER_ADDRESS_EXTRA = "userAddress";
    /**
     * Owned by this activity; listeners registered during init_ land here only because onCreate
     * installs it as the global notifier first.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Must run before super.onCreate so the superclass already sees these helpers and extra-backed
     * fields when its own onCreate runs.
     */
    private void init_(Bundle savedInstanceState) {
        prefManager = new PrefManager_(this);
        // The static call registers on whichever notifier is global at that moment, which here is
        // onViewChangedNotifier_.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        imagePreviewFileDao = ImagePreviewFileDao_.getInstance_(this);
        imageLogoDao = ImageLogoDao_.getInstance_(this);
        windowUtils = WindowUtils_.getInstance_(this);
        previewProcessor = ContextualPerspectiveScanner.create(this);
        injectExtras_();
    }

    /**
     * Only keys that are present overwrite a field, so a later intent without a key keeps the
     * earlier value; a null bundle changes nothing.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(IMAGE_CAPTURE_SESSION_ID_EXTRA)) {
                imageCaptureSessionId = extras_.getString(IMAGE_CAPTURE_SESSION_ID_EXTRA);
            }
            if (extras_.containsKey(USER_ADDRESS_EXTRA)) {
                userAddress = extras_.getString(USER_ADDRESS_EXTRA);
            }
            if (extras_.containsKey(DOCUMENT_NAME_EXTRA)) {
                documentName = extras_.getString(DOCUMENT_NAME_EXTRA);
            }
            if (extras_.containsKey(KANTON_NAME_EXTRA)) {
                kantonName = extras_.getString(KANTON_NAME_EXTRA);
            }
            if (extras_.containsKey(CAMERA_MESSAGE_EXTRA)) {
                cameraMessage = extras_.getString(CAMERA_MESSAGE_EXTRA);
            }
        }
    }

    public static CameraActivity_.IntentBuilder_ intent(Context context) {
        return new CameraActivity_.IntentBuilder_(context);
    }

    public static CameraActivity_.IntentBuilder_ intent(Fragment supportFragment) {
        return new CameraActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Keeps the previous global notifier so it can be put back, which stops other objects from
        // registering on this activity's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Runs after the notifier is restored; the override below still notifies
        // onViewChangedNotifier_ directly, which triggers onViewChanged.
        setContentView(R.layout.activity_camera);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // All three setContentView overloads notify, so views are looked up again whenever the
        // content view is replaced.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Re-reads extras so fields follow the new intent, keeping any value whose key the new
        // intent lacks.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked, so a wrong target type only fails with ClassCastException where
        // the result is assigned.
        return ((T) findViewById(id));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each cast throws ClassCastException if the id holds another view type; an id missing
        // from the layout leaves its field null.
        this.camera = ((CameraView) hasViews.internalFindViewById(R.id.camera));
        this.cameraContainer = ((RelativeLayout) hasViews.internalFindViewById(R.id.cameraContainer));
        this.capture = ((ImageButton) hasViews.internalFindViewById(R.id.capture));
        this.toolbarOptions = ((ImageView) hasViews.internalFindViewById(R.id.toolbar_options));
        this.documentInfo = ((RelativeLayout) hasViews.internalFindViewById(R.id.view_document_info));
        this.documentNamePreview = ((TextView) hasViews.internalFindViewById(R.id.documentNamePreview));
        this.toolbar_logo = ((ImageView) hasViews.internalFindViewById(R.id.toolbar_logo));
        this.debugPreviewImageView = ((ImageView) hasViews.internalFindViewById(R.id.debugPreviewImageView));
        this.cameraOverlayLayout = ((CameraOverlay) hasViews.internalFindViewById(R.id.cameraOverlayLayout));
        this.txt_overlay = ((TextView) hasViews.internalFindViewById(R.id.txt_overlay));
        this.myToolbar = ((Toolbar) hasViews.internalFindViewById(R.id.myToolbar));
        this.progressOverlay = ((RelativeLayout) hasViews.internalFindViewById(R.id.progressOverlay));
        this.autoCaptureProgress = ((ProgressBar) hasViews.internalFindViewById(R.id.progressBar));
        // Listeners are attached only when the button exists, so a layout without it still loads.
        if (capture!= null) {
            capture.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View view) {
                    CameraActivity_.this.capture();
                }

            }
            );
        }
        if (toolbarOptions!= null) {
            toolbarOptions.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View view) {
                    CameraActivity_.this.toolbarOptions();
                }

            }
            );
        }
        // Both fields refer to the same view, so the progress toggle below shows and hides
        // progressOverlay.
        imageProcessingProgress = progressOverlay;
        // Called last, so init() can rely on every view field and listener above being set.
        init();
    }

    @Override
    void adjustLayout(final FrameDimensions size) {
        // runTask posts the call to the main thread's handler with zero delay, so it runs later
        // even when called from the main thread; callers must not expect the layout to change
        // before this method returns.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                CameraActivity_.super.adjustLayout(size);
            }

        }
        , 0L);
    }

    @Override
    void finishResultOk() {
        // Posted like the other main-thread wrappers, so finishing the activity happens after the
        // current task returns.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                CameraActivity_.super.finishResultOk();
            }

        }
        , 0L);
    }

    @Override
    void imageProcessingProgressVisibility(final boolean visible) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                CameraActivity_.super.imageProcessingProgressVisibility(visible);
            }

        }
        , 0L);
    }

    @Override
    void processCapturedImage(final CapturedPhoto bitmapPhoto) {
        // Moves the superclass processing off the calling thread; the caller returns at once and
        // must learn the outcome through the other wrappers, such as finishResultOk or
        // imageProcessingProgressVisibility.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    CameraActivity_.super.processCapturedImage(bitmapPhoto);
                } catch (final Throwable e) {
                    // Hands any Throwable to the default uncaught handler with the worker thread,
                    // so it is reported like a crash instead of ending inside the task.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Public, unlike the other wrappers, and posted to the main thread, so the callback given to
     * the superclass runs there whatever thread made the call.
     */
    @Override
    public void readyToCapture(final ActionCallback callback) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                CameraActivity_.super.readyToCapture(callback);
            }

        }
        , 0L);
    }

    @Override
    void refreshBoxLayout(final List<Point> points) {
        // The point list is passed by reference into the posted task, so changes the caller makes
        // before it runs are seen by refreshBoxLayout.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                CameraActivity_.super.refreshBoxLayout(points);
            }

        }
        , 0L);
    }

    @Override
    void setDebugImage(final Bitmap bitmap) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                CameraActivity_.super.setDebugImage(bitmap);
            }

        }
        , 0L);
    }

    @Override
    void setDocumentName(final String documentName) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                CameraActivity_.super.setDocumentName(documentName);
            }

        }
        , 0L);
    }

    @Override
    void setKantonLogo() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                CameraActivity_.super.setKantonLogo();
            }

        }
        , 0L);
    }

    /**
     * Fluent builder: each setter adds one string extra and returns the builder, so calls can be
     * chained before startForResult.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<CameraActivity_.IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, CameraActivity_.class);
        }

        /**
         * The fragment's activity serves as the context, and the fragment is kept so that
         * startForResult can start from the fragment and the result goes back to it.
         */
        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), CameraActivity_.class);
            fragmentSupport_ = fragment;
        }

        public CameraActivity_.IntentBuilder_ documentName(String documentName) {
            return super.extra(DOCUMENT_NAME_EXTRA, documentName);
        }

        public CameraActivity_.IntentBuilder_ kantonName(String kantonName) {
            return super.extra(KANTON_NAME_EXTRA, kantonName);
        }

        public CameraActivity_.IntentBuilder_ cameraMessage(String cameraMessage) {
            return super.extra(CAMERA_MESSAGE_EXTRA, cameraMessage);
        }

        public CameraActivity_.IntentBuilder_ userAddress(String userAddress) {
            return super.extra(USER_ADDRESS_EXTRA, userAddress);
        }

        public CameraActivity_.IntentBuilder_ imageCaptureSessionId(String imageCaptureSessionId) {
            return super.extra(IMAGE_CAPTURE_SESSION_ID_EXTRA, imageCaptureSessionId);
        }

        /**
         * Picks the launcher in order: the fragment if one was given, else the context as an
         * activity with lastOptions, else a plain startActivity that ignores requestCode and
         * delivers no result.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.
                    startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            // Returned with the same context so the caller can chain follow-up calls after the
            // launch.
            return new PostActivityStarter(context);
        }

    }

}
