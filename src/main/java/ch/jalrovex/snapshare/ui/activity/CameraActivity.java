/*
 * Camera screen that shows a live preview and outlines a detected document on an overlay. It takes
 * one photo by button or by automatic trigger, straightens it, saves it to the preview cache and
 * finishes with RESULT_OK. init builds the camera and checks permission; onStart, or a granted
 * permission result, starts the camera and records cameraStartedOn. After the start delay, each
 * preview frame goes to previewProcessor for corner detection, and refreshBoxLayout scales and
 * draws the corners. Overlay scores set autoCapture, which readyToCapture checks when
 * previewProcessor triggers. Disabling the capture button both stops frame processing and blocks
 * further captures; onResult then hands the photo to background processing.
 */
package ch.jalrovex.snapshare.ui.activity;

import android.Manifest;
import android.animation.Animator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.AudioManager;
import android.media.MediaActionSound;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import ch.jalrovex.snapshare.R;
import ch.jalrovex.snapshare.autocapture.PerspectiveScanner;
import ch.jalrovex.snapshare.capture.callback.ActionCallback;
import ch.jalrovex.snapshare.capture.callback.ReadyToCaptureListener;
import ch.jalrovex.snapshare.model.ImageInfo;
import ch.jalrovex.snapshare.model.ImageWidthHeight;
import ch.jalrovex.snapshare.repository.file.ImageLogoDao;
import ch.jalrovex.snapshare.repository.file.ImagePreviewFileDao;
import ch.jalrovex.snapshare.repository.file.utility.FileUtils;
import ch.jalrovex.snapshare.repository.store.PrefManager_;
import ch.jalrovex.snapshare.ui.activity.delegate.PermissionsDelegate;
import ch.jalrovex.snapshare.ui.utility.WindowUtils;
import ch.jalrovex.snapshare.ui.view.CameraOverlay;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import photo.capture.PhotoCamera;
import photo.capture.hardware.Capabilities;
import photo.capture.log.Loggers;
import photo.capture.parameter.ScaleType;
import photo.capture.preview.Frame;
import photo.capture.preview.FrameProcessor;
import photo.capture.result.CapturedPhoto;
import photo.capture.result.PendingResult;
import photo.capture.selector.FocusModeSelectors;
import photo.capture.selector.LensPositionSelectors;
import photo.capture.selector.SelectorFunction;
import photo.capture.selector.Selectors;
import photo.capture.selector.SizeSelectors;
import photo.capture.size.FrameDimensions;

import io.fotoapparat.view.CameraView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.opencv.core.Point;

/**
 * Called when an image should be captured via camera.
 */
@EActivity(R.layout.activity_camera)
public class CameraActivity extends AppCompatActivity implements PendingResult.Callback<CapturedPhoto>, ReadyToCaptureListener {
    private static final String TAG = CameraActivity.class.getSimpleName();
    /**
     * Frames arriving less than this many milliseconds after cameraStartedOn are ignored, so
     * detection begins one second after each start.
     */
    private static final int AUTOCAPTURE_DELAY_MS = 1000;


    /**
     * Orders sizes by pixel area; optimalSize uses it as its last resort.
     */
    private static final CompareSizesByArea COMPARATOR_BY_AREA;
    static {
        COMPARATOR_BY_AREA = new CompareSizesByArea();
    }

    /**
     * Set by setOverlay from overlay scores and read by readyToCapture; while it is false,
     * automatic triggers do nothing.
     */
    private boolean autoCapture = false;
    @ViewById
    Toolbar myToolbar;

    @ViewById
    ImageView toolbar_logo;

    @ViewById(R.id.toolbar_options)
    ImageView toolbarOptions;

    @ViewById
    TextView documentNamePreview;

    @ViewById(R.id.view_document_info)
    RelativeLayout documentInfo;

    @Bean
    ImageLogoDao imageLogoDao;

    @Bean
    ImagePreviewFileDao imagePreviewFileDao;

    /**
     * Names the capture session: it selects the local data directory for the image file and is
     * passed to the preview store.
     */
    @Extra
    String imageCaptureSessionId;

    @Extra
    String cameraMessage;

    @Extra
    String  documentName;

    @Extra
    String kantonName;

    @Extra
    String userAddress;

    @ViewById
    RelativeLayout cameraContainer;

    @ViewById
    ImageView debugPreviewImageView;

    @Bean
    WindowUtils windowUtils;

    @ViewById
    CameraView camera;

    @ViewById
    RelativeLayout progressOverlay;

    @ViewById
    TextView txt_overlay;

    @Pref
    PrefManager_ prefManager;

    @ViewById
    CameraOverlay cameraOverlayLayout;

    /**
     * Same view as progressOverlay, bound under a second name and toggled by
     * imageProcessingProgressVisibility.
     */
    @ViewById(R.id.progressOverlay)
    RelativeLayout imageProcessingProgress;

    /**
     * Its enabled state is the single-capture lock: capture() disables it, and the frame processor
     * stops working while it is disabled.
     */
    @ViewById
    ImageButton capture;

    @ViewById(R.id.progressBar)
    ProgressBar autoCaptureProgress;

    /**
     * Reset in setupFotoapparat at every start; the frame processor measures the start delay from
     * it.
     */
    private long cameraStartedOn;
    private PhotoCamera fotoapparat;
    /**
     * Chooses the largest picture size. The same selector feeds the camera configuration and
     * adjustLayout, so the container's shape follows the photo size actually used.
     */
    final SelectorFunction<Collection<FrameDimensions>, FrameDimensions> sizeSelector = SizeSelectors.biggestSize();

    private final PermissionsDelegate permissionsDelegate = new PermissionsDelegate(this);
    /**
     * True once the camera permission is known to be held; onStart and onStop only touch the
     * camera when it is set.
     */
    private boolean hasCameraPermission;
    private boolean snapToA4 = false;
    private float densityScale = 0;
    /**
     * Created on the first shutter in normal ringer mode and released in onDestroy.
     */
    private MediaActionSound sound;

    /**
     * Supplies corner detection, the frame size used for scaling, perspective correction and the
     * automatic capture trigger.
     */
    @Bean(PerspectiveScanner.class)
    PerspectiveScanner previewProcessor;

    /**
     * Finishes with the same stay/slide_down transition pair as onBackPressed.
     */
    private void finishCameraActivity() {
        finish();
        overridePendingTransition(R.anim.stay, R.anim.slide_down);
    }

    /**
     * Only configures the camera; nothing runs until setupFotoapparat calls start. Focus mode
     * falls back from continuous to auto to fixed, taking the first one the device offers. The
     * capture controller is registered only if auto capture is enabled in preferences at the
     * moment init runs.
     */
    private void initCamera() {
        this.fotoapparat = PhotoCamera
                .with(this)
                .into(camera)
                .previewScaleType(ScaleType.CENTER_CROP)
                .photoSize(this.sizeSelector)
                .lensPosition(LensPositionSelectors.back())
                .focusMode(Selectors.firstAvailable(
                        FocusModeSelectors.continuousFocus(),
                        FocusModeSelectors.autoFocus(),
                        FocusModeSelectors.fixed()
                ))
                .frameProcessor(new FrameProcessor() {
                    @Override
                    public void processFrame(Frame cameraFrame) {
                        long currentMillis = System.currentTimeMillis();
                        if (currentMillis - cameraStartedOn < AUTOCAPTURE_DELAY_MS) {
                            return; // no image processing required now
                        }

                        // Once a capture has begun, the button is disabled, so no more corners are
                        // detected or drawn.
                        if (!capture.isEnabled()){
                            Log.i(TAG, "Capturing started, do not process further");
                            return; // do nothing with image going forward
                        }

                        // Corners arrive in preview frame coordinates; refreshBoxLayout scales
                        // them to the container on the UI thread.
                        List<Point> corners = previewProcessor.detectCorners(cameraFrame);
                        refreshBoxLayout(corners);
                    }
                })
                .logger(Loggers.loggers(Loggers.logcat(), Loggers.fileLogger(this)))
                .build();
        if (this.prefManager.cameraAutoCapture().get()){
            previewProcessor.setCaptureController(this);
        }
    }

    /**
     * Alternative size selector. It returns the first listed size matching 2560×1920, then
     * 3264×2448, then 3984×2988, in either orientation. If none is present, it returns the largest
     * size by area, or null for an empty collection. For example, sizes {4000×3000, 3264×2448}
     * give 3264×2448, because 2560×1920 is absent and the second preference matches.
     */
    public static SelectorFunction<Collection<FrameDimensions>, FrameDimensions> optimalSize() {
        return new SelectorFunction<Collection<FrameDimensions>, FrameDimensions>() {
            @Override
            public FrameDimensions select(final Collection<FrameDimensions> frameDimensionsIterable) {
                for (FrameDimensions sizeDimensions : frameDimensionsIterable) {
                    if((sizeDimensions.height == 2560 && sizeDimensions.width == 1920) || (sizeDimensions.height == 1920 && sizeDimensions.width == 2560)){
                        Log.i(TAG, "Return 2560");
                        return  sizeDimensions;
                    }
                }

                for (FrameDimensions sizeDimensions : frameDimensionsIterable) {
                    if((sizeDimensions.height == 3264 && sizeDimensions.width == 2448) || (sizeDimensions.height == 2448 && sizeDimensions.width == 3264)){
                        Log.i(TAG, "Return 3264");
                        return  sizeDimensions;
                    }
                }

                for (FrameDimensions sizeDimensions : frameDimensionsIterable) {
                    if((sizeDimensions.height == 3984 && sizeDimensions.width == 2988) || sizeDimensions.height == 2988 && sizeDimensions.width == 3984){
                        Log.i(TAG, "Return 3984");
                        return  sizeDimensions;
                    }
                }
                return frameDimensionsIterable.isEmpty() ? null : Collections.max(
                        frameDimensionsIterable,
                        COMPARATOR_BY_AREA);
            }
        };
    }

    /**
     * Maps an overlay score to a hint and the autoCapture flag. Scores 0 and 1 show a text hint
     * and clear the flag; 2 hides the text and sets the flag; 3 hides the text and clears it. Any
     * other value changes nothing.
     */
    private void setOverlay(int state){
        final int BIG = 0;
        final int SMALL = 1;
        final int CROOKED = 2;
        final int PERFECT = 3;

        switch (state){
            case BIG:
                txt_overlay.setVisibility(View.VISIBLE);
                txt_overlay.setText(getString(R.string.txt_overlay_move_closer));
                autoCapture = false;
                break;
            case SMALL:
                txt_overlay.setVisibility(View.VISIBLE);
                txt_overlay.setText(getString(R.string.txt_overlay_perspective));
                autoCapture = false;
                break;
            case CROOKED:
                autoCapture = true;
                txt_overlay.setVisibility(View.GONE);
                break;
            case PERFECT:
                autoCapture = false;
                txt_overlay.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Called on each start, so the layout is readjusted and cameraStartedOn is reset every time
     * the screen returns to the foreground.
     */
    private void setupFotoapparat() {
        this.fotoapparat.start();
        try {
            fotoapparat
                    .getCapabilities()
                    .toPendingResult()
                    .whenAvailable(new PendingResult.Callback<Capabilities>() {
                        @Override
                        public void onResult(Capabilities cameraCapabilities) {
                            // Applies the same selector the camera was configured with, so the
                            // layout matches the picture size actually taken.
                            FrameDimensions size = sizeSelector.select(
                                    cameraCapabilities.supportedPictureSizes()
                            );
                            adjustLayout(size);
                        }
                    });
        } catch (Exception ex) {
            // A failed capability query is recorded and logged; the camera keeps running with the
            // layout unchanged.
            FirebaseCrashlytics.getInstance().recordException(ex);
            Log.e(TAG, ex.getClass().getSimpleName(), ex);
        }
        this.cameraStartedOn = System.currentTimeMillis();
    }

    /**
     * Sets the preview container's height so its aspect matches the photo held in portrait. For
     * example, a 4000×3000 size gives ar 1.333, which is inverted to 0.75 because width exceeds
     * height; on a 1080-pixel-wide screen the height becomes 1080 / 0.75 = 1440.
     */
    @UiThread
    void adjustLayout(FrameDimensions size) {
        int w = size.width;
        int h = size.height;
        float ar = (float)w/(float)h;
        if (w > h) {
            ar = 1 / ar;
        }
        final int widthHeight = (int)((float) windowUtils.getScreenWidth() / ar);
        RelativeLayout.LayoutParams lp =
                (RelativeLayout.LayoutParams)cameraContainer.getLayoutParams();
        cameraContainer.getLayoutParams().height = widthHeight;
        cameraContainer.setLayoutParams(lp);
    }

    @Click
    void capture() {
        // Rejects a second tap, or an automatic trigger, that arrives while a capture is already
        // in progress.
        if (!capture.isEnabled()){
            Log.i(TAG, "Duplicate image capture prevented.");
            return;
        }
        // disable button to try and not capture more than
        // one photo
        capture.setEnabled(false);

        try {
            imageProcessingProgressVisibility(true);
            // The bitmap arrives later in onResult, which starts background processing.
            fotoapparat
                    .takePicture()
                    .toBitmap()
                    .whenDone(this);
            fotoapparat.stop();
            Log.i(TAG, "Image capturing...");
        } catch (IllegalStateException ex) {
            FirebaseCrashlytics
                    .getInstance()
                    .recordException(ex);
            Log.e(TAG, ex.getClass().getSimpleName(), ex);
            // nothing was taken, so the screen is handed back to the user
            imageProcessingProgressVisibility(false);
            capture.setEnabled(true);
        }
        // play capture sound
        AudioManager mgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (mgr != null) {
            switch (mgr.getRingerMode()) {
                case AudioManager.RINGER_MODE_SILENT:
                    break;
                case AudioManager.RINGER_MODE_NORMAL:
                    // one sound for the screen, released when it is destroyed
                    if (sound == null) {
                        sound = new MediaActionSound();
                    }
                    sound.play(MediaActionSound.SHUTTER_CLICK);
                    break;
            }
        }
    }

    /**
     * Runs on the UI thread because it is reached from background processing.
     */
    @UiThread
    void finishResultOk() {
        setResult(RESULT_OK);
        finishCameraActivity();
    }

    @UiThread
    void imageProcessingProgressVisibility(boolean isVisible) {
        imageProcessingProgress.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }


    /**
     * Runs once the layout's views are bound. The toolbar and document details come first, then
     * the camera object, then the permission check, then the overlay listener.
     */
    @AfterViews
    protected void init() {
        this.densityScale = getResources().getDisplayMetrics().density;

        // set up toolbar
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        setDocumentName(documentName);
        setKantonLogo();

        // set up camera
        this.initCamera();
        // If the permission is already held, onStart starts the camera. Otherwise the request's
        // result handler either starts it or closes the screen.
        this.hasCameraPermission = permissionsDelegate.hasCameraPermission();
        if (!hasCameraPermission) {
            permissionsDelegate.requestCameraPermission();
        }

        // set up interactive camera overlay
        this.cameraOverlayLayout.setOnAreaDetected(new CameraOverlay.OnAreaDetected() {
            @Override
            public void onScore(int score) {
                CameraActivity.this.setOverlay(score);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Uses the same exit transition as finishCameraActivity.
        super.onBackPressed();
        overridePendingTransition(R.anim.stay, R.anim.slide_down);
    }



    @Override
    public void
    onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean isPermissionGranted = permissionsDelegate.resultGranted(
                requestCode,
                permissions,
                grantResults,
                Manifest.permission.CAMERA
        );
        // Starts the camera here because onStart has already run without permission; a denial
        // closes the screen.
        if (isPermissionGranted) {
            hasCameraPermission = true;
            CameraActivity.this.setupFotoapparat();
        } else {
            finishCameraActivity();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This flag is set in init, or when the permission is granted later.
        if (hasCameraPermission) {
            this.setupFotoapparat();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Errors from stop are swallowed, so a failing stop does not break onStop.
        if (hasCameraPermission) {
            try {
                this.fotoapparat.stop();
            } catch (Exception ex) {}
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the scanner's sensors and the shutter sound; both are held only while the
        // screen exists.
        previewProcessor.releaseSensors();
        if (sound != null) {
            sound.release();
        }
    }

    /**
     * Rotates the captured picture, corrects its perspective and stores it in the preview cache.
     */
    @Background
    void processCapturedImage(CapturedPhoto pictureResult) {
        // rotate the captured image upright
        Matrix matrix = new Matrix();
        matrix.postRotate(-pictureResult.rotationDegrees);
        Bitmap bitmap = Bitmap.createBitmap(pictureResult.bitmap, 0, 0,
                pictureResult.bitmap.getWidth(),
                pictureResult.bitmap.getHeight(), matrix, true);

        List ocrTexts = new ArrayList<>();
        // The path is the session's local data directory plus a random UUID and .jpg, so repeated
        // captures in one session get distinct file names.
        ImageInfo imageInfo = new ImageInfo(
                FileUtils.generateLocalDataDirectory(this, imageCaptureSessionId)
                        + "/" + UUID.randomUUID() + ".jpg",
                ocrTexts,
                new ImageWidthHeight(bitmap.getWidth(), bitmap.getHeight()),
                this.snapToA4,
                bitmap.getByteCount()/1024L);
        // fine tune image properties to a nice document appearance
        imageInfo.setUnSharpSubtract(ImageEditActivity.AUTO_UNSHARP_SUBTRACT);
        imageInfo.setUnSharpBlurSize(ImageEditActivity.AUTO_UNSHARP_BLUR_SIZE);
        imageInfo.setBrightness(ImageEditActivity.AUTO_BRIGHTNESS);
        imageInfo.setContrast(ImageEditActivity.AUTO_CONTRAST);
        // perform perspective correction on the image
        Bitmap perspectiveCorrectedBitmap = this.previewProcessor.correctPerspective(bitmap, imageInfo);
        // finally save the processed camera image to preview cache
        imageInfo.setImageWidthHeight(new ImageWidthHeight(perspectiveCorrectedBitmap.getWidth(), perspectiveCorrectedBitmap.getHeight()));
        imageInfo.setSizeKB(perspectiveCorrectedBitmap.getByteCount()/1024L);
        // Both the rotated original and the corrected image are handed to the store.
        imagePreviewFileDao.write(bitmap, perspectiveCorrectedBitmap, imageCaptureSessionId, imageInfo);
        imageProcessingProgressVisibility(false);

        // Hiding the spinner and finishing are both posted to the UI thread.
        CameraActivity.this.finishResultOk();
    }

    /**
     * Called by previewProcessor when it signals readiness. completion is invoked only when
     * autoCapture is set, and capture() still rejects a capture already under way.
     */
    @Override
    @UiThread
    public void readyToCapture(ActionCallback completion) {
        if (this.autoCapture) {
            this.capture();
            completion.invoke();
        }
    }

    /**
     * Scales frame-coordinate points to the container in place, then redraws the overlay. For
     * example, a 1280-wide frame in a 1080-wide container gives scaleX 0.84375, so a corner at x
     * 640 is drawn at x 540. Without a known frame size the points are drawn unscaled, and null
     * points are passed to the overlay as they are.
     */
    @UiThread
    void refreshBoxLayout(List<Point> displayPoints) {
        if (previewProcessor.getFrameSize() != null && displayPoints != null) {
            float scaleX = cameraContainer.getWidth()
                    / (float) previewProcessor.getFrameSize().width;
            float scaleY = cameraContainer.getHeight()
                    / (float) previewProcessor.getFrameSize().height;
            for (int i = 0; i < displayPoints.size(); i++) {
                Point input = displayPoints.get(i);
                input.x *= scaleX;
                input.y *= scaleY;
            }
        }
        // set shape to overlay object and redraw canvas
        cameraOverlayLayout.setPoints(displayPoints);
        cameraOverlayLayout.invalidate();
    }

    @UiThread
    void setDebugImage(Bitmap image) {
        debugPreviewImageView.setImageBitmap(image);
    }

    @UiThread
    void setDocumentName(String docName) {
        documentNamePreview.setText(docName);
    }

    /**
     * Shows the stored user logo, or the bundled drawable when there is none.
     */
    @UiThread
    void setKantonLogo() {

        Bitmap userLogo = imageLogoDao.getUserLogo();
        if (userLogo != null) {
            toolbar_logo.setImageBitmap(userLogo);
        } else {
            toolbar_logo.setImageResource(R.drawable.wappen_obwalden_matt);
        }
    }

    /**
     * Fades the info panel in over 300 ms. Its text is filled at once, while the white button and
     * collapse handlers are attached only when the fade-in ends.
     */
    @Click
    void toolbarOptions(){

        // set animations to show/collapse documentInfo box
        documentInfo.setVisibility(View.VISIBLE);
        documentInfo.setAlpha(0f);
        documentInfo.animate()
                .alpha(1f)
                .setDuration(300)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {}

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        documentInfo.setVisibility(View.VISIBLE);

                        // leave the camera screen with a custom result code
                        Button whiteButton = findViewById(R.id.white_button);
                        whiteButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // RESULT_CANCEL_SCAN is set before leaving so that it is delivered
                                // when the activity finishes.
                                CameraActivity.this.setResult(DocumentPreviewActivity.RESULT_CANCEL_SCAN);
                                CameraActivity.this.onBackPressed();
                            }
                        });

                        RelativeLayout optionsCollapse = findViewById(R.id.options_collapse);
                        // Collapse fades the panel out over 300 ms and leaves it INVISIBLE, so it
                        // keeps its space in the layout.
                        optionsCollapse.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                documentInfo.animate()
                                        .alpha(0f)
                                        .setDuration(300)
                                        .setListener(new Animator.AnimatorListener() {
                                            @Override
                                            public void onAnimationStart(Animator animator) {}

                                            @Override
                                            public void onAnimationEnd(Animator animator) {
                                                documentInfo.setVisibility(View.INVISIBLE);
                                            }

                                            @Override
                                            public void onAnimationCancel(Animator animator) {}

                                            @Override
                                            public void onAnimationRepeat(Animator animator) {}
                                        });
                            }
                        });
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });

        // show document info
        TextView kantonNameView = findViewById(R.id.kanton_name);
        kantonNameView.setText(kantonName);

        TextView userAddressView = findViewById(R.id.user_address);
        userAddressView.setText(userAddress);

        TextView documentNameView = findViewById(R.id.document_name);
        documentNameView.setText(documentName);

        // account for empty logo (user has no logo)
        ImageView receiverLogo = findViewById(R.id.receiver_logo);
        Bitmap userLogo = imageLogoDao.getUserLogo();
        // Without a logo, the view keeps whatever image the layout gives it.
        if (receiverLogo != null && userLogo != null) {
            receiverLogo.setImageBitmap(userLogo);
        }
    }

    @Override
    public void onResult(CapturedPhoto pictureResult) {
        // Hands the photo to background processing, keeping rotation, correction and file writing
        // off the UI thread.
        processCapturedImage(pictureResult);
    }

    /**
     * Equal areas compare as 0, so Collections.max in optimalSize keeps the first of several
     * equal-area sizes.
     */
    private static class CompareSizesByArea implements Comparator<FrameDimensions> {
        public int compare(FrameDimensions left, FrameDimensions right) {
            // We cast here to ensure the multiplications won't overflow
            return Long.signum((long) left.width * left.height - (long) right.width * right.height);
        }
    }
}
