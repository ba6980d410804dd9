/*
 * Lets the user review, rotate, edit and send the pages of a scanned document before it leaves the
 * device. After injection and extras, checkSession binds the Document to a capture session; init
 * then either launches the camera or imports shared image URIs into that session. Changes to the
 * stored images come back as Otto events that refresh the carousel, and currentPageFocused, kept
 * current by the carousel listener and by those events, picks the page that edit, rotate and
 * scroll act on. Sending reads the Transfer, attaches the session images to the Document and hands
 * both to a SendingDialog, whose outcomes close the activity.
 */
package ch.jalrovex.snapshare.ui.activity;

import android.animation.Animator;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.squareup.otto.Subscribe;

import ch.jalrovex.snapshare.R;
import ch.jalrovex.snapshare.bean.RateLimitedBean;
import ch.jalrovex.snapshare.bean.event.PositionedImageInfoEvent;
import ch.jalrovex.snapshare.bean.event.SelectionIndex;
import ch.jalrovex.snapshare.usecase.ImagePreviewProcessor;
import ch.jalrovex.snapshare.model.ImageInfo;
import ch.jalrovex.snapshare.model.ImageWidthHeight;
import ch.jalrovex.snapshare.model.database.Document;
import ch.jalrovex.snapshare.model.database.Transfer;
import ch.jalrovex.snapshare.repository.database.wrapper.DocumentDaoWrapper;
import ch.jalrovex.snapshare.repository.database.wrapper.TransferDaoWrapper;
import ch.jalrovex.snapshare.repository.file.ImageLogoDao;
import ch.jalrovex.snapshare.repository.file.ImagePreviewFileDao;
import ch.jalrovex.snapshare.repository.file.utility.FileUtils;
import ch.jalrovex.snapshare.ui.dialog.SendingDialog;
import ch.jalrovex.snapshare.ui.dialog.listener.SendDialogListener;
import ch.jalrovex.snapshare.ui.fragment.DocumentCarouselFragment;
import ch.jalrovex.snapshare.ui.view.listener.ImageRotationListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.androidannotations.annotations.AfterExtras;
import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.FragmentById;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_document_preview)
public class DocumentPreviewActivity extends BaseActivity implements DocumentCarouselFragment.OnFocusedItemPositionChangedListener {

    /**
     * Result code returned to the caller when a scan is abandoned; 1 << 4 is 16.
     */
    public final static int RESULT_CANCEL_SCAN = 1 << 4;

    private final static int CAMERA_REQUEST = 1 << 1;
    /**
     * Shift binds tighter than |, so this is 2 | 1 = 3 and stays distinct from CAMERA_REQUEST (2).
     */
    private final static int IMAGE_EDITING_REQUEST = 1 << 1 | 1 << 0;
    private static final String TAG = DocumentPreviewActivity.class.getSimpleName();


    @ViewById
    TextView documentNamePreview;

    @ViewById(R.id.toolbar_options)
    ImageView toolbarOptions;

    @ViewById
    RelativeLayout edit;

    @ViewById
    RelativeLayout progressOverlay;

    @Extra
    boolean requested;

    @Extra
    String connectionIdToSendTo;

    @Extra
    String cameraMessage;

    @Extra
    String transferId;

    @Extra
    String userAddress;

    @Extra
    String kantonName;

    @Extra
    String documentName;

    @Extra
    Document document;

    @Extra
    boolean dontShowSendToOption;

    @Extra
    ArrayList<Uri> sharedImages;

    @Extra
    boolean openGallery;

    /**
     * Session that owns the image files shown here; it is passed to the camera and used to build
     * every image path.
     */
    private String imageCaptureSessionId;

    /**
     * Hash snapshots of the file DAO and the document, taken by setHashes when an existing
     * document is opened.
     */
    private int imagePreviewFileHash;
    private int documentHash;
    private boolean shouldOpenNewQr = true;

    @ViewById(R.id.view_document_info)
    RelativeLayout documentInfo;

    @ViewById(R.id.options_collapse)
    RelativeLayout documentInfoCollapse;

    @Bean
    ImagePreviewFileDao imagePreviewFileDao;

    @FragmentById
    DocumentCarouselFragment documentCarousel;

    @Bean
    DocumentDaoWrapper documentDaoWrapper;

    @Bean
    TransferDaoWrapper transferDaoWrapper;

    @Bean
    ImageLogoDao imageLogoDao;

    @ViewById
    ImageView toolbar_logo;

    @ViewById
    LinearLayout ll_send;

    @Bean
    ImagePreviewProcessor imageEditingUseCase;

    @Bean
    RateLimitedBean eventThrottler;

    /**
     * Index into imagePreviewFileDao.getImages() of the page the carousel currently shows.
     */
    private int currentPageFocused;
    /**
     * Holds the last camera result. Its default of 0 equals RESULT_CANCELED, so onResume takes the
     * delayed path until a camera result arrives.
     */
    private int cameraResultCode;

    /**
     * Runs after bean injection. It colours the status bar dark grey on API 23 and above and
     * leaves older versions unchanged.
     */
    @AfterInject
    void initWindow() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.darkGrey));
        }
    }

    /**
     * Runs once the extras are bound. A passed-in document keeps the current capture session and
     * has its hashes recorded. Otherwise an empty Document and a fresh session are created. In
     * both cases the document's image directory becomes that session's local data directory.
     */
    @AfterExtras
    void checkSession() {
        if (document != null) {

            imageCaptureSessionId = imagePreviewFileDao.getImageCaptureSessionId();
            setHashes(document);

        } else {

            document = new Document();
            imageCaptureSessionId = imagePreviewFileDao.startNewCaptureSession();
        }

        String imageDirectory = FileUtils.generateLocalDataDirectory(this, imageCaptureSessionId);
        document.setImagesDirectoryPath(imageDirectory);
    }

    /**
     * Edit stays unclickable until an event or onResume enables it after a delay. The camera opens
     * only when no shared images were passed in; shared images are imported in the background
     * instead. The DAO's cache is cleared last, after the carousel is wired.
     */
    @AfterViews
    void init() {

        edit.setClickable(false);

        if (sharedImages == null) {
            launchCamera();
        }

        documentCarousel.enableEditing();
        documentCarousel.setOnFocusedItemPositionChangedListener(this);
        documentCarousel.setupRecyclerTouchListener(true, false);

        constructDocumentName();
        setKantonLogo();


        if (sharedImages != null)
            populateImagesFromFileSystem();


        imagePreviewFileDao.getCachedImages().clear();
    }


    /**
     * Keeps a name the document already has; otherwise it copies the documentName extra into the
     * document. The text itself is set through the UI-thread method.
     */
    @Background
    void constructDocumentName() {
        if (document.getName() != null) {
            setDocumentName(document.getName());
        } else {
            String documentName = this.documentName;
            setDocumentName(documentName);
            document.setName(documentName);
        }
    }

    /**
     * Shows the stored user logo and falls back to the bundled crest drawable when none is stored.
     */
    @UiThread
    void setKantonLogo() {


        Bitmap userImage;


        if ((userImage = imageLogoDao.getUserLogo()) != null) {
            toolbar_logo.setImageBitmap(userImage);
        } else {
            toolbar_logo.setImageResource(R.drawable.wappen_obwalden_matt);
        }


    }

    /**
     * Scrolls now and again 200 ms later, so a position set before the adapter has laid out its
     * new items still ends up visible.
     */
    @UiThread
    public void setScrollItem() {
        documentCarousel.getRecyclerView().getLayoutManager().scrollToPosition(currentPageFocused);
        setScrollItemDelayed();
    }

    @UiThread(delay = 200)
    public void setScrollItemDelayed() {
        documentCarousel.getRecyclerView().getLayoutManager().scrollToPosition(currentPageFocused);

        // At position 0 the adapter is also told to redraw, posted to the RecyclerView's queue so
        // it runs after the scroll.
        if (currentPageFocused == 0) {
            documentCarousel.getRecyclerView().post(new Runnable() {
                @Override
                public void run() {
                    documentCarousel.getImagePreviewAdapter().notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * NEW_IMAGE is set as the retake index so the camera result is added as a new page rather than
     * replacing one.
     */
    @Click
    void addImage() {
        edit.setClickable(false);
        launchCamera();
        imagePreviewFileDao.setRetakeIndex(ImagePreviewFileDao.NEW_IMAGE);
    }

    @Click
    void edit() {
        // Opens the editor on the focused page with request code 3.
        ImageEditActivity_.intent(this).imageInfoIndex(currentPageFocused).startForResult(IMAGE_EDITING_REQUEST);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // After a cancelled or not yet finished camera run, the panel refresh waits 100 ms and
        // edit is enabled after 300 ms. Otherwise the carousel refreshes at once.
        if (cameraResultCode == RESULT_CANCELED) {
            showHideMultiplePagePanelDelayed();
            enableEditDelayed();
        } else
            showHideMultiplePagePanel();
    }

    @UiThread(delay = 100)
    void showHideMultiplePagePanelDelayed() {
        showHideMultiplePagePanel();
    }

    @OnActivityResult(CAMERA_REQUEST)
    void onCameraResult(int result) {

        cameraResultCode = result;

        // Cancelling with no pages leaves nothing to preview, so the activity closes. A
        // cancel-scan result (16) is passed on to the caller before closing. Any other result
        // keeps the activity open.
        if (result == RESULT_CANCELED && imagePreviewFileDao.getImages().size() == 0) {
            // cancel button is pressed, while the user has no images
            finish();
        } else if (result == RESULT_CANCEL_SCAN) {
            setResult(RESULT_CANCEL_SCAN);
            finish();
        }
    }

    /**
     * Runs on a background thread. Each URI is decoded and written into the capture session as a
     * new page. The path is the session directory plus a random UUID with .jpg. The size is in
     * KiB: a 1000×800 bitmap at 4 bytes per pixel is 3,200,000 bytes, giving 3125.
     */
    @Background
    void populateImagesFromFileSystem() {

        for (Uri imageUri : sharedImages) {

            Bitmap bmp;

            try {

                bmp = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);

                ImageInfo imageInfo = new ImageInfo(
                        FileUtils.generateLocalDataDirectory(this, imageCaptureSessionId) + "/" + UUID.randomUUID() + ".jpg",
                        new ArrayList<>(),
                        new ImageWidthHeight(bmp.getWidth(), bmp.getHeight()),
                        false,
                        bmp.getByteCount() / 1024L);


                imagePreviewFileDao.write(bmp, bmp, imageCaptureSessionId, imageInfo);

            } catch (IOException e) {
                e.printStackTrace();
                showToastCenter(getString(R.string.document_loading_failed));
            }

        }
    }


    @UiThread(delay = 300)
    void enableEditDelayed() {
        edit.setClickable(true);
    }

    /**
     * Otto event, delivered on the UI thread after 100 ms, telling that the stored images changed.
     * It hides the progress overlay, re-enables edit and refreshes the carousel. It jumps to the
     * reported index only in camera mode, not for shared images. When no pages remain, the camera
     * is opened again.
     */
    @Subscribe
    @UiThread(delay = 100)
    public void imageLocalStorageChanged(final SelectionIndex paramImage) {
        progressOverlay.setVisibility(View.GONE);
        enableEditDelayed();
        showHideMultiplePagePanel();


        if (paramImage.hasIndex()) {
            if (sharedImages == null) {
                currentPageFocused = paramImage.getIndex();
                setScrollItem();
            }
        }

        if (imagePreviewFileDao.getImages().size() == 0) {
            launchCamera();
        }
    }


    @Override
    public void focusedItemPositionChanged(int index) {
        currentPageFocused = index;
    }

    /**
     * Compares list identity with ==, not contents. If the adapter already holds the DAO's own
     * list and it has items, a redraw is enough. Otherwise the DAO list is handed to the adapter.
     */
    private void showHideMultiplePagePanel() {

        if (documentCarousel.getImagePreviewAdapter().getItems() == imagePreviewFileDao.getImages()
                && !documentCarousel.getImagePreviewAdapter().getItems().isEmpty()) {
            Log.d(TAG, "update adapter");
            documentCarousel.getImagePreviewAdapter().notifyDataSetChanged();
        } else {
            Log.d(TAG, "set adapter");
            documentCarousel.getImagePreviewAdapter().setItems(imagePreviewFileDao.getImages());
        }

        adjustRecyclerChildrenSize();
    }

    @UiThread
    void adjustRecyclerChildrenSize() {
    }

    private boolean checkHashes() {
        return imagePreviewFileHash != imagePreviewFileDao.hashCode() || documentHash != document.hashCode();
    }

    private void setHashes(final Document doc) {
        documentHash = doc.hashCode();
        imagePreviewFileHash = imagePreviewFileDao.hashCode();
    }

    /**
     * Starts the camera for the same capture session with the receiver details, sliding up over
     * this screen.
     */
    private void launchCamera() {
        CameraActivity_.intent(this)
                .imageCaptureSessionId(imageCaptureSessionId)
                .cameraMessage(cameraMessage)
                .kantonName(kantonName)
                .userAddress(userAddress)
                .documentName(documentName)
                .startForResult(CAMERA_REQUEST).withAnimation(R.anim.slide_up, R.anim.stay);
    }

    @UiThread
    void setDocumentName(final String itemName) {
        documentNamePreview.setText(itemName);
    }

    /**
     * Runs on a background thread. processImage applies the image's current settings, such as the
     * new rotation angle. The listener is called on this same thread.
     */
    @Background
    public void saveImage(ImageInfo image, final ImageRotationListener listener) {

        imageEditingUseCase.processImage(image);

        listener.onRotationFinished();
    }


    @Click
    public void ll_send() {

        // The logo is read here and passed into the dialog.
        Bitmap userImage = imageLogoDao.getUserLogo();

        showSendingDialog(kantonName, userAddress, documentName, userImage);
    }

    @Click
    void rotateImage() {
        // The overlay stays visible until processing finishes. Each tap subtracts 90 from the
        // angle, e.g. 0, -90, -180, -270, -360, with no wrap in this code.
        showProgressBar();

        final ImageInfo focusedImage = imagePreviewFileDao.getImages().get(currentPageFocused);
        focusedImage.setRotationAngle(focusedImage.getRotationAngle() - 90);
        saveImage(focusedImage, new ImageRotationListener() {
            @Override
            public void onRotationFinished() {
                // refreshUI and hideProgressBar are @UiThread, so calling them from the background
                // listener is posted to the UI thread.
                refreshUI();
                hideProgressBar();
            }
        });
    }

    /**
     * Handles a delete event. Negative positions and images without a path are ignored. Every
     * stored page with the same path is deleted by the index indexOf finds for it.
     */
    @Subscribe
    @UiThread
    public void imageDeleted(PositionedImageInfoEvent imagePositionEvent) {
        if (imagePositionEvent.getPosition() < 0)
            return;

        ImageInfo imageInfo = imagePositionEvent.getImageInfo();
        if (imageInfo == null || imageInfo.getPath() == null)
            return;

        final List<ImageInfo> images = imagePreviewFileDao.getImages();
        // Walks from the end so that, if a delete shrinks this list, the indexes still to visit
        // stay valid.
        for (int i = images.size() - 1; i >= 0; i--) {
            if (imageInfo.getPath().equals(images.get(i).getPath())) {
                imagePreviewFileDao.delete(images.indexOf(images.get(i)));
            }
        }
    }

    @UiThread
    public void refreshUI() {
        documentCarousel.getImagePreviewAdapter().notifyDataSetChanged();
        setScrollItem();
    }

    @Click
    void back() {
        finish();
    }

    /**
     * Finishes without calling super, so a result set just before, such as RESULT_CANCEL_SCAN, is
     * what the caller receives.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Success, dismissal and any error code except "2400" (case-insensitive) close the activity.
     * Under "2400" the activity stays open.
     */
    @UiThread
    void showSendingDialog(String kantonName, String username, String documentName, Bitmap userImage) {
        final SendingDialog dialog = new SendingDialog(DocumentPreviewActivity.this, kantonName, username, documentName, userImage, SendingDialog.Type.SENDING, new SendDialogListener() {
            @Override
            public void onPhotoDocumentClicked(SendingDialog.Type type) {

            }

            @Override
            public void onCancelSendingClicked() {

            }

            @Override
            public void onSuccessButtonClicked() {
                finish();
            }

            @Override
            public void onErrorButtonClicked(String errorCodeToAppend) {
                if (!errorCodeToAppend.equalsIgnoreCase("2400")) {
                    finish();
                }
            }

            @Override
            public void onCancelPhotoClicked() {

            }

            @Override
            public void onDismiss(final DialogInterface dialog) {
                finish();
            }
        });

        // The dialog is shown before the transfer is read and the send starts.
        dialog.show();

        final Transfer transfer = transferDaoWrapper.read(transferId);

        // The session images must be attached to the document before send, or it would go out
        // without its pages.
        documentDaoWrapper.setImagesToDocument(document);

        dialog.send(document, transfer);
    }


    /**
     * Fades the info panel in over 300 ms. Only after the fade-in ends are the cancel-scan button
     * and the collapse area wired. The cancel button returns RESULT_CANCEL_SCAN and closes. The
     * collapse area fades the panel out and leaves it INVISIBLE rather than GONE.
     */
    @Click
    void toolbarOptions() {
        documentInfo.setVisibility(View.VISIBLE);
        documentInfo.setAlpha(0f);
        documentInfo.animate()
                .alpha(1f)
                .setDuration(300)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {

                        documentInfo.setVisibility(View.VISIBLE);


                        Button button = findViewById(R.id.white_button);

                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                setResult(RESULT_CANCEL_SCAN);
                                onBackPressed();
                            }
                        });

                        RelativeLayout optionsCollapse = findViewById(R.id.options_collapse);

                        optionsCollapse.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                documentInfo.animate()
                                        .alpha(0f)
                                        .setDuration(300)
                                        .setListener(new Animator.AnimatorListener() {
                                            @Override
                                            public void onAnimationStart(Animator animator) {

                                            }

                                            @Override
                                            public void onAnimationEnd(Animator animator) {

                                                documentInfo.setVisibility(View.INVISIBLE);

                                            }

                                            @Override
                                            public void onAnimationCancel(Animator animator) {

                                            }

                                            @Override
                                            public void onAnimationRepeat(Animator animator) {

                                            }
                                        });


                            }
                        });

                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });


        // The text fields are filled at once, while the fade is still running. The receiver logo
        // is updated only when a logo is stored and the view exists.
        TextView kantonNameSlide = findViewById(R.id.kanton_name);
        kantonNameSlide.setText(kantonName);

        TextView receiver = findViewById(R.id.user_address);
        receiver.setText(userAddress);

        TextView documentNameInfo = findViewById(R.id.document_name);
        documentNameInfo.setText(documentName);

        Bitmap userImage;

        ImageView logo = findViewById(R.id.receiver_logo);

        if ((userImage = imageLogoDao.getUserLogo()) != null) {

            if (logo != null) {
                logo.setImageBitmap(userImage);
            }
        }


    }

    @UiThread
    void showProgressBar() {
        progressOverlay.setVisibility(View.VISIBLE);
    }

    @UiThread
    void hideProgressBar() {
        progressOverlay.setVisibility(View.GONE);
    }
}
