/*
 * Entry screen that plays a bundled video sized to the display width and opens the QR scanner.
 * When it is started by an ACTION_SEND or ACTION_SEND_MULTIPLE share with a MIME type, it collects
 * the image URIs and forwards them to QRScannerActivity_. It asks for storage permission first
 * whenever a URI starts with "file". Video start, playback checks and fades run on UI-thread
 * delays (1000 ms to restart, 200 ms for checks). The completion listener brings back the logo and
 * the replay button.
 */
package ch.jalrovex.snapshare.ui.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import ch.jalrovex.snapshare.R;
import ch.jalrovex.snapshare.repository.store.PrefManager_;
import ch.jalrovex.snapshare.ui.activity.delegate.PermissionsDelegate;
import ch.jalrovex.snapshare.ui.view.SnapVideoView;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@SuppressLint("Registered")
@EActivity(R.layout.activity_snap_share)
public class SnapShareActivity extends BaseActivity {

    @ViewById
    Button button_scan;

    @ViewById
    ImageView placeholder;

    @ViewById
    ImageView videoFailImage;

    @ViewById
    Button replay_video;

    @ViewById
    SnapVideoView video;

    @ViewById
    RelativeLayout video_layout;

    @ViewById
    LinearLayout logo_layout;

    @Pref
    PrefManager_ prefManager;

    /**
     * Set only by the share handlers; it stays null when the screen opens without a share, and the
     * scan button launches without it.
     */
    private ArrayList<Uri> sharedImages;

    private final PermissionsDelegate permissionsDelegate = new PermissionsDelegate(this);

    private static final String TAG = SnapShareActivity.class.getSimpleName();

    /**
     * Runs after the views are bound, so their layout params can be resized here; the
     * replay_video() call at the end starts playback in every case.
     */
    @AfterViews
    void init() {

        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int width = displaymetrics.widthPixels;
        ViewGroup.LayoutParams params = video_layout.getLayoutParams();
        params.width = width;
        // Keeps a 1440:1040 shape; for example, a 1080 px wide display gives 1080 / 1440 * 1040 =
        // 780 px of height.
        params.height = (int) ((width / 1440.0) * 1040.0);
        video_layout.setLayoutParams(params);
        video.setLayoutParams(params);
        video.setVideoSize(params.width, params.height);
        placeholder.setLayoutParams(params);
        videoFailImage.setLayoutParams(params);

        String uriPath = "android.resource://" + getPackageName() + "/" + R.raw.video;
        video.setVideoURI(Uri.parse(uriPath));

        // Share handling needs a MIME type, so a send intent without one only plays the video.
        if (type != null) {
            if (Intent.ACTION_SEND.equals(action)) {
                handleSendImage(intent); // Handle single image being sent
            } else if (Intent.ACTION_SEND_MULTIPLE.equals(action)) {
                handleSendMultipleImages(intent); // Handle multiple images being sent
            }
        }
        replay_video();
    }

    private void handleSendImage(Intent intent) {
        // Wrapped in a one-item list so that both share paths hand the scanner the same extra
        // type.
        Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        if (imageUri != null) {
            sharedImages = new ArrayList<>();
            sharedImages.add(imageUri);
            checkPermissionAndStartScan();
        }
    }

    private void handleSendMultipleImages(Intent intent) {
        ArrayList<Uri> imageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        if (imageUris != null) {
            sharedImages = imageUris;
            checkPermissionAndStartScan();
        }
    }

    private void checkPermissionAndStartScan() {
        boolean wantPermission = false;
        // Only URIs whose text starts with "file" need storage permission, and a request may be
        // issued once for each such URI; content URIs pass straight through.
        for (Uri uri : sharedImages) {
            if (uri.toString().startsWith("file") && !permissionsDelegate.hasStoragePermission()) {
                wantPermission = true;
                permissionsDelegate.requestStoragePermission();
            }
        }

        // While permission is pending, the scanner is launched later from
        // onRequestPermissionsResult instead.
        if (!wantPermission) {
            QRScannerActivity_.intent(this).sharedImages(sharedImages).start();
        } else {
            if(!permissionsDelegate.hasStoragePermission()) {
                permissionsDelegate.requestStoragePermission();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);


        // Launches only when storage write permission was granted; on denial the shared images are
        // not forwarded.
        if (permissionsDelegate.resultGranted(requestCode, permissions, grantResults, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            QRScannerActivity_.intent(this).sharedImages(sharedImages).start();
        }

    }

    @Click
    void button_scan() {
        QRScannerActivity_.intent(SnapShareActivity.this).start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        restartVideo();
    }

    @AfterInject
    public void redirect() {
        // Sleeps until 700 ms have passed since the stored launch timestamp: a launch 300 ms ago
        // gives a 400 ms sleep, and 700 ms or more gives none. The sleep blocks the thread that
        // creates the activity, and an interrupt ends it early.
        long remainingDelay = 700L - (System.currentTimeMillis() - prefManager.launchTimestamp().get());
        if (remainingDelay > 0) {
            try {
                Thread.sleep(remainingDelay);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The button stays disabled until the completion listener enables it again; the slide-up runs
     * only while the button is visible, which is the state after a finished playback.
     */
    @Click
    void replay_video() {

        video.setVisibility(View.VISIBLE);
        video.setZOrderOnTop(true);
        replay_video.setEnabled(false);
        setUpFadeInAnimation(placeholder, 1000);

        if (replay_video.getVisibility() == View.VISIBLE) {
            setUpTransitionUp(logo_layout, -500);
            setUpTransitionUp(replay_video, -1000);
        }
        restartVideo();
    }

    /**
     * Also called from onStart, so coming back to the screen replays the video after 1000 ms.
     */
    @UiThread(delay = 1000)
    void restartVideo() {
        startVideo();
    }

    void startVideo() {
        video.setVisibility(View.VISIBLE);
        placeholder.setVisibility(View.VISIBLE);
        videoFailImage.setVisibility(View.VISIBLE);
        video.requestFocus();
        video.start();
        delayPlaceholder();
        // Returning false makes MediaPlayer call the completion listener after the error, which
        // hides the fail image again and shows the logo and replay button.
        video.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                showFailVideoImage();
                Log.e(TAG, "FAILED TO START VIDEO. Error : " + what + ", Extra : " + extra);
                return false;
            }
        });
        video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                replay_video.setEnabled(true);
                video.setVisibility(View.GONE);
                placeholder.setVisibility(View.GONE);
                videoFailImage.setVisibility(View.GONE);
                logo_layout.setVisibility(View.VISIBLE);
                replay_video.setVisibility(View.VISIBLE);
                setUpTransitionDown(logo_layout, -500);
                setUpTransitionDown(replay_video, -1000);
            }
        });
        // If the video still isn't playing 200 ms after start, the fail image is shown.
        checkIfVideoIsPlaying();
    }

    @UiThread(delay = 200)
    void checkIfVideoIsPlaying() {
        if (!video.isPlaying()) {
            Log.i(TAG, "VIDEO IS NOT PLAYING ");
            showFailVideoImage();
        }
    }

    @UiThread(delay = 200)
    void delayPlaceholder() {
        videoFailImage.setVisibility(View.INVISIBLE);
        setUpFadeOutAnimation(placeholder, 1000);
    }

    @UiThread
    void showFailVideoImage() {
        videoFailImage.setVisibility(View.VISIBLE);
        video.setVisibility(View.INVISIBLE);
        placeholder.setVisibility(View.INVISIBLE);
        replay_video.setVisibility(View.INVISIBLE);
    }

    private void setUpTransitionDown(View view, int fromYValue) {
        // Slides the view from fromYValue back to its laid-out position; fill-after keeps that end
        // state.
        TranslateAnimation animation = new TranslateAnimation(0, 0, fromYValue, 0);
        animation.setFillEnabled(true);
        animation.setFillAfter(true);
        animation.setDuration(700);
        view.startAnimation(animation);
    }

    private void setUpTransitionUp(View view, int fromYValue) {
        // Moves the view up to fromYValue, and fill-after keeps it displaced until
        // setUpTransitionDown brings it back.
        TranslateAnimation animation = new TranslateAnimation(0, 0, 0, fromYValue);
        animation.setFillEnabled(true);
        animation.setFillAfter(true);
        animation.setDuration(700);
        view.startAnimation(animation);
    }

}
