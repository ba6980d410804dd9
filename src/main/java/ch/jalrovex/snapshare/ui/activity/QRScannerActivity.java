/*
 * Turns a scanned QR code into a document-transfer connection and then offers to send shared files
 * or take photos for it. The camera view is built only once camera permission is held, either
 * after views are bound or after the permission result. handleResult decodes the payload on the UI
 * thread and hands the DTO to process, which runs in the background. process picks the auth and
 * hub endpoints, connects, reads the transfer and checks any shared files against its limits, then
 * returns to the UI thread with a sending dialog or an error dialog. The sharedImages extra
 * selects share mode, in which populateImagesFromFileSystem copies the files into a capture
 * session that the send path later reads back.
 */
package ch.jalrovex.snapshare.ui.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.zxing.Result;

import ch.jalrovex.snapshare.R;
import ch.jalrovex.snapshare.usecase.QrCodeProcessor;
import ch.jalrovex.snapshare.image.math.BitmapUtils;
import ch.jalrovex.snapshare.util.PayloadDecoder;
import ch.jalrovex.snapshare.model.ImageInfo;
import ch.jalrovex.snapshare.model.ImageWidthHeight;
import ch.jalrovex.snapshare.model.database.Connection;
import ch.jalrovex.snapshare.model.database.Document;
import ch.jalrovex.snapshare.model.database.Transfer;
import ch.jalrovex.snapshare.repository.api.AuthApiManager;
import ch.jalrovex.snapshare.repository.api.HubApiManager;
import ch.jalrovex.snapshare.repository.api.ServerApiManager;
import ch.jalrovex.snapshare.repository.api.dto.QRCodeDto;
import ch.jalrovex.snapshare.repository.api.dto.UserInfoResponseDto;
import ch.jalrovex.snapshare.repository.api.model.ServerResponse;
import ch.jalrovex.snapshare.repository.database.wrapper.DocumentDaoWrapper;
import ch.jalrovex.snapshare.repository.database.wrapper.TransferDaoWrapper;
import ch.jalrovex.snapshare.repository.file.ImageLogoDao;
import ch.jalrovex.snapshare.repository.file.ImagePreviewFileDao;
import ch.jalrovex.snapshare.repository.file.ShareFileDao;
import ch.jalrovex.snapshare.repository.file.utility.FileUtils;
import ch.jalrovex.snapshare.repository.store.PrefManager_;
import ch.jalrovex.snapshare.repository.utility.UriUtils;
import ch.jalrovex.snapshare.ui.activity.delegate.PermissionsDelegate;
import ch.jalrovex.snapshare.ui.dialog.QrFailDialog;
import ch.jalrovex.snapshare.ui.dialog.SendingDialog;
import ch.jalrovex.snapshare.ui.dialog.listener.SendDialogListener;

import okhttp3.ResponseBody;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.sharedpreferences.Pref;

/**
 * Implements ResultHandler so the scanner view delivers each decoded code to handleResult;
 * scanning continues only after resumeCamera hands this activity back to the preview.
 */
@SuppressLint("Registered")
@EActivity(R.layout.activity_document_request)
public class QRScannerActivity extends BaseActivity implements ZXingScannerView.ResultHandler {

    /**
     * Used as the result code both on back press and on a refused camera permission, so the caller
     * cannot tell the two apart.
     */
    public static final int CAMERA_DENIED = 111;
    /**
     * Request code for the photo preview screen; onDocumentPreviewResult receives its result.
     */
    public static final int DOCUMENT_PREVIEW_REQUEST = 112;
    private static final String TAG = QRScannerActivity.class.getSimpleName();

    private final PermissionsDelegate permissionsDelegate = new PermissionsDelegate(this);

    @Pref
    PrefManager_ prefManager;

    @Bean
    QrCodeProcessor qrCodeProcessingUseCase;

    @Bean
    DocumentDaoWrapper documentDaoWrapper;

    @Bean
    TransferDaoWrapper transferDaoWrapper;

    @Bean
    ImageLogoDao imageLogoDao;

    @Bean
    ImagePreviewFileDao imagePreviewFileDao;

    @Extra
    boolean dontShowActionPickerActivity;

    /**
     * Overwritten in process with the id from the scanned code, so it ends up holding the last
     * scanned transfer.
     */
    @Extra
    String transferId;

    /**
     * Null means the screen was opened to take photos; non-null selects share mode, enables the
     * file checks in process and selects SEND_DOCUMENT in the sending dialog. A failed check
     * clears it to an empty list; it does not set it to null.
     */
    @Extra
    ArrayList<Uri> sharedImages;

    /**
     * Kept in a field so the dialog listener can call showSendingLayout and send on the same
     * instance.
     */
    private SendingDialog dialog;
    /**
     * Set lazily by populateImagesFromFileSystem on the first image that decodes, so all shared
     * images land in one session directory, which the SEND_DOCUMENT path reads again. It stays
     * null if no image could be decoded.
     */
    private String imageCaptureSessionId;
    /**
     * Created on the first scan and reused for later scans; onStop releases it and sets it to
     * null, so the next scan creates a new player.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Filled by checkDocumentSize with the names of oversize files.
     */
    private String fileList;

    private TextView message;
    private RelativeLayout progressBarQr;
    /**
     * Null until camera permission is held and startZXingScannerView runs; onResume and
     * resumeCamera check for this, and onPause catches the failure.
     */
    private ZXingScannerView zXingScannerView;

    @AfterInject
    void init() {
        // The answer arrives in onRequestPermissionsResult, which builds the scanner view or
        // closes the screen.
        if (!permissionsDelegate.hasCameraPermission()) {
            permissionsDelegate.requestCameraPermission();
        }
        // Starts copying the shared files in the background right away, so they are on disk before
        // the user can press send.
        if (sharedImages != null) {
            populateImagesFromFileSystem();
        }
    }

    @Override
    public void onBackPressed() {
        // Back is reported to the caller the same way as a refused camera permission.
        setResult(CAMERA_DENIED);
        super.onBackPressed();
        overridePendingTransition(R.anim.stay, R.anim.slide_down);
    }

    @OnActivityResult(DOCUMENT_PREVIEW_REQUEST)
    void onDocumentPreviewResult(int resultCode) {
        // Only RESULT_CANCEL_SCAN from the preview screen closes this screen too. Any other result
        // leaves the scanner open.
        if (resultCode == DocumentPreviewActivity.RESULT_CANCEL_SCAN) {
            finishActivity();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // The view is null when permission was never granted; the catch covers that case.
            zXingScannerView.stopCamera();
        } catch (Exception e) {
            Log.e(TAG, "ZXingScannerView mScannerView was not initialized");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Reacts only when the first requested permission is CAMERA; any other request result is
        // ignored here.
        if (permissions.length > 0 && permissions[0].equalsIgnoreCase(Manifest.permission.CAMERA)) {
            if (permissionsDelegate.resultGranted(requestCode, permissions, grantResults, Manifest.permission.CAMERA)) {
                startZXingScannerView();
            } else {
                setResult(CAMERA_DENIED);
                showToast();
                finish();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Before permission is granted there is no view, so there is nothing to start.
        if (zXingScannerView != null) {
            zXingScannerView.setResultHandler(this);
            zXingScannerView.startCamera();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Runs off the UI thread after a 100 ms delay because it makes blocking network and database
     * calls. A null DTO, from a code that holds no request, shows the invalid-code dialog.
     */
    @Background(delay = 100)
    void process(final QRCodeDto dto) {
        // A null DTO stops here, before any endpoint is changed.
        if (dto == null) {
            hideProgressBar();
            showErrorMessage("1000", null, null, null);
            return;
        }

        //QR-Code includes server_guid, otherwise using default
        ServerResponse server = null;
        if (dto.getServerId() != null) {
            server = new ServerApiManager().getServer(dto.getServerId());
        }

        // Endpoints are chosen in three tiers: the server named in the code, then the default
        // server, then fixed addresses. A tier counts only when it returns both an auth and a hub
        // address; otherwise the next tier is tried.
        if (server != null && server.getAuthServer() != null && server.getHubServer() != null) {
            AuthApiManager.getInstance().setEndpoint(server.getAuthServer());
            HubApiManager.getInstance().setEndpoint(server.getHubServer());
        } else {
            ServerResponse serverResponse = new ServerApiManager().getServerDefault();
            if (serverResponse != null
                    && serverResponse.getAuthServer() != null
                    && serverResponse.getHubServer() != null) {
                AuthApiManager.getInstance().setEndpoint(serverResponse.getAuthServer());
                HubApiManager.getInstance().setEndpoint(serverResponse.getHubServer());
            } else {
                AuthApiManager.getInstance().setEndpoint("https://tfh1.example/auth");
                HubApiManager.getInstance().setEndpoint("https://tfh1.example/hub");
            }
        }

        // Making connection
        QrCodeProcessor.ConnectionResult result = qrCodeProcessingUseCase.process(dto);
        transferId = dto.getId();
        // The transfer is read from the local database by the code's id; when none is found, the
        // code gets the invalid-ID error 2200.
        Transfer transfer = transferDaoWrapper.read(dto.getId());

        String mimeType = UriUtils.getMimeType(sharedImages, this);

        // The checks run in a fixed order and only the first failure is shown: file types, then
        // file count, then file size, then whether the first file is a readable image. Each
        // failure clears sharedImages, and its dialog sends the task to the background when
        // dismissed.
        if (transfer != null) {
            //validate mimetype
            String unsupportedFileTypes = UriUtils.parseUnsupportedFileTypes(sharedImages, transfer.getAcceptedTypes(), this);
            if (unsupportedFileTypes != null) {
                hideProgressBar();
                String supportedTypes = getListSupportedTypes(transfer);
                // The translated list of unsupported types returned here is not used; the dialog
                // shows the supported types.
                getListUnsupportedTypes(unsupportedFileTypes);
                showErrorMessage("2350", supportedTypes, null, null);
                sharedImages.clear();
            } else
                //validate Max Document Count
                if (transfer.getMaxDocumentCount() != null
                    && sharedImages != null
                        && transfer.getMaxDocumentCount() < sharedImages.size()) {
                hideProgressBar();
                showErrorMessage("2310", null, (transfer.getMaxDocumentCount() + ""), null);
                sharedImages.clear();
            } else if (sharedImages != null && checkDocumentSize(transfer)) {
                hideProgressBar();
                // The limit is shown in whole megabytes by integer division: 5120 KB gives "5",
                // and 1500 KB gives "1".
                String maxSizeString = transfer.getMaxDocumentSizeKB() / 1024 + "";
                showErrorMessage("2410", null, null, maxSizeString);
                sharedImages.clear();
            } else if (mimeType != null
                    && mimeType.contains("image")
                    && !BitmapUtils.isValidImageUri(sharedImages.get(0), this)) {
                hideProgressBar();
                String supportedTypes = getListSupportedTypes(transfer);
                showErrorMessage("2350", supportedTypes, null, null);
                sharedImages.clear();
            } else {// show success result
                String note = null;
                // The receiver's company name becomes the name shown in the sending dialog; it is
                // null when no user info comes back.
                UserInfoResponseDto userInfo = AuthApiManager.getInstance().getInfo(transfer.getReceiverId());
                if (userInfo != null) {
                    note = userInfo.getCompany();
                }

                Bitmap logo = getLogo(transfer.getReceiverId());

                // When the logo download fails, the bundled ic_mark drawable is used, so the
                // dialog always gets a bitmap.
                if (logo == null) {
                    logo = BitmapFactory.decodeResource(getResources(), R.drawable.ic_mark);
                }

                imageLogoDao.setUserLogo(logo);

                reflectResult(result.getConnection(), result.getResult(), note, dto.getId(), transfer, logo);
            }
        } else {
            hideProgressBar();
            showErrorMessage("2200", null, null, null);
        }
    }

    /**
     * Guards against a scan result arriving before the overlay layout has been inflated.
     */
    @UiThread
    void hideProgressBar() {
        if (progressBarQr != null)
            progressBarQr.setVisibility(View.GONE);
    }

    @UiThread
    void reflectResult(Connection connection, QrCodeProcessor.ProcessResult result, String name, String code, Transfer transfer, Bitmap logo) {
        hideProgressBar();
        // OK and REDIRECT both open the sending dialog. Every other result maps to one of the
        // error codes in showErrorMessage.
        switch (result) {
            case OK:
            case REDIRECT:
                // Skips the dialog when the activity is already closing, for example after the
                // user has left the screen during the background work.
                if (!isFinishing())
                    showSendingDialog(name, transfer.getNote(), transfer.getDescription(), connection.getId(), code, logo);
                break;
            case EXPIRED_OR_ALREADY_USED:
                showErrorMessage("2200", null, null, null);
                break;
            case NETWORK_ERROR:
                showErrorMessage("1050", null, null, null);
                break;
            case SERVERS_DOWN:
            case REQUEST_TIMEOUT:
                showErrorMessage("2000", null, null, null);
                break;
            case ERROR:
                showErrorMessage("1000", null, null, null);
                break;
        }
    }

    @AfterViews
    void showCamera() {
        Window window = this.getWindow();
        // The status bar colour can be set only from API 23 on; older devices keep the default
        // window flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // finally change the color
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.darkGrey));
        }
        // The scanner view is built here only when permission was already granted; otherwise
        // onRequestPermissionsResult builds it. The null check keeps it from being built twice.
        if (permissionsDelegate.hasCameraPermission()) {
            if (zXingScannerView == null) {
                startZXingScannerView();
            }
        }
    }

    @UiThread
    void showErrorDialog(String title, String errorCode, String errorMessage, final boolean moveToBackground) {
        // Dismissing the dialog resumes scanning, so the user can try another code. When
        // moveToBackground is true, the whole task is also moved back.
        if (!isFinishing())
            new QrFailDialog(this, title, errorCode, errorMessage,
                    new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            resumeCamera();
                            if (moveToBackground) {
                                moveTaskToBack(true);
                            }
                        }
                    }).show();
    }

    /**
     * @param errorCode the error code string
     * @param type      optionally uses if you have an error dialog box with list of certain elements,
     *                  e.g. document types
     * @param param1    optionally used to be passed to error dialog box message
     * @param param2    optionally used to be passed to error dialog box message
     */

    public void showErrorMessage(String errorCode, String type, String param1, String param2) {

        // Maps each code to its title, code and message resources. An unknown code falls back to
        // the same service-connection dialog as "2000". The three shared-file errors (2310, 2350,
        // 2410) are the ones that move the task to the background.
        switch (errorCode) {
            case "1000":
                showErrorDialog(getString(R.string.qrScanner_alert_invalidQRcode_error_title)
                        , getString(R.string.qrScanner_alert_invalidQRcode_error_code)
                        , getString(R.string.qrScanner_alert_invalidQRcode_error_message)
                        , false);
                break;
            case "1050":
                showErrorDialog(getString(R.string.alert_internetConnection_error_title)
                        , getString(R.string.alert_internetConnection_error_code)
                        , getString(R.string.alert_internetConnection_error_message)
                        , false);
                break;
            case "2000":
                showErrorDialog(getString(R.string.alert_serviceConnection_error_title)
                        , getString(R.string.alert_serviceConnection_error_code)
                        , getString(R.string.alert_serviceConnection_error_message)
                        , false);
                break;
            case "2100":
                showErrorDialog(getString(R.string.qrScanner_alert_auth_error_title)
                        , getString(R.string.qrScanner_alert_auth_error_code)
                        , getString(R.string.qrScanner_alert_auth_error_message)
                        , false);
                break;
            case "2200": //openSnapshareIDExpiredErrorDialog
                showErrorDialog(getString(R.string.qrScanner_alert_invalidSnapshareID_error_title)
                        , getString(R.string.qrScanner_alert_invalidSnapshareID_error_code)
                        , getString(R.string.qrScanner_alert_invalidSnapshareID_error_message)
                        , false);
                break;
            case "2300":
                showErrorDialog(getString(R.string.docSending_alert_docCountLimit_error_title)
                        , getString(R.string.docSending_alert_docCountLimit_error_code)
                        , getString(R.string.docSending_alert_docCountLimit_error_message)
                        , false);
                break;
            case "2310":
                showErrorDialog(getString(R.string.docSending_alert_shareDocCountLimit_error_title)
                        , getString(R.string.docSending_alert_shareDocCountLimit_error_code)
                        , getString(R.string.docSending_alert_shareDocCountLimit_error_message, param1)
                        , true);
                break;
            case "2350": //openWrongDocumentTypeErrorDialog
                showErrorDialog(getString(R.string.docSending_alert_invalidFileType_error_title)
                        , getString(R.string.docSending_alert_invalidFileType_error_code)
                        , getString(R.string.docSending_alert_invalidFileType_error_message, type)
                        , true);
                break;
            case "2410":
                // param2 carries the size limit in MB; here it is formatted into the title, not
                // the message.
                showErrorDialog(getString(R.string.docSending_alert_shareFilesizeLimit_error_title, param2)
                        , getString(R.string.docSending_alert_shareFilesizeLimit_error_code)
                        , getString(R.string.docSending_alert_shareFilesizeLimit_error_message)
                        , true);
                break;
            default:
                showErrorDialog(getString(R.string.alert_serviceConnection_error_title)
                        , getString(R.string.alert_serviceConnection_error_code)
                        , getString(R.string.alert_serviceConnection_error_message)
                        , false);
        }
    }

    /**
     * The one-second delay lets the camera preview appear before the hint text slides up.
     */
    @UiThread(delay = 1000)
    void showMessage() {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_up);
        message.setAnimation(animation);
        message.setVisibility(View.VISIBLE);
    }

    @UiThread
    void showProgressBar() {
        if (progressBarQr != null)
            progressBarQr.setVisibility(View.VISIBLE);
    }

    @UiThread
    void showSendingDialog(String name, String businessInfo, String description, String connectionId, String transferId, Bitmap logo) {
        // Share mode sends the files already on disk; otherwise the dialog offers to take photos.
        SendingDialog.Type dialogType = sharedImages != null ? SendingDialog.Type.SEND_DOCUMENT : SendingDialog.Type.TAKE_PHOTO;
        dialog = new SendingDialog(this, name, businessInfo, description, logo, dialogType, new SendDialogListener() {
            @Override
            public void onCancelPhotoClicked() {
                finishActivity();
            }

            @Override
            public void onCancelSendingClicked() {
                // Cancelling closes the screen only in share mode; in photo mode the scanner stays
                // open.
                if (sharedImages != null)
                    finishActivity();
            }

            @Override
            public void onDismiss(DialogInterface dialog) {
                resumeCamera();
            }

            @Override
            public void onErrorButtonClicked(String qrCode) {
                resumeCamera();
            }

            @Override
            public void onPhotoDocumentClicked(SendingDialog.Type dialogType) {
                switch (dialogType) {
                    // Builds a document whose image directory is the capture session filled by
                    // populateImagesFromFileSystem, then loads the images and sends them.
                    // transferId here is the method parameter, which is the scanned code's id.
                    case SEND_DOCUMENT:
                        if (dialog != null) {
                            Document document = new Document();
                            document.setImagesDirectoryPath(FileUtils.generateLocalDataDirectory(QRScannerActivity.this, imageCaptureSessionId));
                            Transfer transfer = transferDaoWrapper.read(transferId);
                            //reading image list from the file system
                            documentDaoWrapper.setImagesToDocument(document);
                            dialog.showSendingLayout();
                            dialog.send(document, transfer);
                        }
                        break;
                    case TAKE_PHOTO:
                        // Photo mode moves to the preview screen for a result; a
                        // RESULT_CANCEL_SCAN result there also closes this screen.
                        DocumentPreviewActivity_.intent(QRScannerActivity.this)
                                .dontShowSendToOption(true)
                                .connectionIdToSendTo(connectionId)
                                .transferId(transferId)
                                .kantonName(name)
                                .userAddress(businessInfo)
                                .documentName(description)
                                .startForResult(DOCUMENT_PREVIEW_REQUEST);
                        QRScannerActivity.this.dialog.dismiss();
                        break;
                }
            }

            @Override
            public void onSuccessButtonClicked() {
                // Cleared before finishing, so a late callback sees photo mode and not share mode.
                sharedImages = null;
                finishActivity();
            }
        });
        dialog.show();
    }

    @Background
    void populateImagesFromFileSystem() {
        // Registers the same list that process later validates and clears.
        ShareFileDao.getInstance().setSharedImages(sharedImages);
        //readout images from file system and populate all images to document object
        for (Uri sharedImage : sharedImages) {
            try {
                Bitmap readBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), sharedImage);
                if (readBitmap != null) {
                    if (imageCaptureSessionId == null) {
                        imageCaptureSessionId = imagePreviewFileDao.startNewCaptureSession();
                    }
                    // The file gets a random name in the session directory. The size field is the
                    // decoded bitmap's memory size in KB, not the file size: 1000×1000 pixels at 4
                    // bytes each gives 4,000,000 / 1024 = 3906.
                    ImageInfo imageInfo = new ImageInfo(
                            FileUtils.generateLocalDataDirectory(QRScannerActivity.this, imageCaptureSessionId)
                                    + "/" + UUID.randomUUID() + ".jpg",
                            new ArrayList<>(),
                            new ImageWidthHeight(readBitmap.getWidth(), readBitmap.getHeight()),
                            false,
                            readBitmap.getByteCount() / 1024L);
                    // The same bitmap is passed twice to write, once in each of its first two
                    // bitmap slots.
                    imagePreviewFileDao.write(readBitmap, readBitmap, imageCaptureSessionId, imageInfo);
                }
            } catch (IOException e) {
                // A file that cannot be read is logged and skipped; the loop goes on with the next
                // URI.
                e.printStackTrace();
            }
        }
    }

    @UiThread
    void showToast() {
        Toast.makeText(this, getString(R.string.document_request_camera_disabled), Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns true when any shared file is larger than the transfer's limit in KB, and returns
     * false when the transfer sets no limit. Example: with a limit of 2048 KB, a 3000 KB file
     * returns true and its name goes into fileList.
     */
    private boolean checkDocumentSize(Transfer transfer) {
        boolean exceedsMaxSize = false;
        if (transfer.getMaxDocumentSizeKB() != null) {
            fileList = null;
            for (Uri sharedImage : sharedImages) {
                if (getFileSizeFromUri(sharedImage) > transfer.getMaxDocumentSizeKB()) {
                    exceedsMaxSize = true;
                    if (fileList == null) {
                        fileList = UriUtils.getFileNameFromUri(sharedImage, getApplicationContext());
                    } else {
                        fileList += ", " + UriUtils.getFileNameFromUri(sharedImage, getApplicationContext());
                    }
                }
            }
            fileList += " > " + transfer.getMaxDocumentSizeKB() / 1024 + " MB";
        }
        return exceedsMaxSize;
    }

    /**
     * Uses the same slide-down transition as back, so every exit looks the same.
     */
    private void finishActivity() {
        finish();
        overridePendingTransition(R.anim.stay, R.anim.slide_down);
    }

    /**
     * Takes the size from the content resolver's SIZE column, or from the file at the URI path
     * when the query returns no row. The result is in whole KB by integer division: 1536 bytes
     * gives 1.
     */
    private long getFileSizeFromUri(Uri uri) {
        Long size = null;
        Cursor returnCursor = getContentResolver().query(uri, null, null, null, null, null);
        try {
            if (returnCursor != null && returnCursor.moveToFirst()) {
                int sizeIndex = returnCursor.getColumnIndex(OpenableColumns.SIZE);
                size = returnCursor.getLong(sizeIndex);
            } else {
                File file = new File(uri.getPath());
                size = file.length();
            }
        } finally {
            if (returnCursor != null) {
                returnCursor.close();
            }
        }
        return size != null ? size / 1024 : 0;
    }

    /**
     * Joins the accepted types with ", ", for example "pdf" and "jpg" give "pdf, jpg". It then
     * asks the hub for a translation in the device language, using "en" when none is set, and
     * returns the translation instead whenever one comes back.
     */
    private String getListSupportedTypes(Transfer transfer) {
        String supportedTypes = "";
        List<String> typesWithoutPoint = new ArrayList<>();
        for (String acceptedType : transfer.getAcceptedTypes()) {
            if (supportedTypes.isEmpty()) {
                supportedTypes += acceptedType;
            } else {
                supportedTypes += ", " + acceptedType;
            }
            typesWithoutPoint.add(acceptedType);
        }
        String translateLang = getResources().getConfiguration().locale.getLanguage();
        if (translateLang == null || translateLang.isEmpty()) {
            translateLang = "en";
        }
        String translations = HubApiManager.getInstance()
                .getTranslate(translateLang, typesWithoutPoint);
        if (translations != null) {
            supportedTypes = translations;
        }
        return supportedTypes;
    }

    /**
     * Sends the whole comma-joined string as one list entry. Unlike getListSupportedTypes, it has
     * no "en" fallback for an empty language.
     */
    private String getListUnsupportedTypes(String unsupportedFileTypes) {
        String translateLang = getResources().getConfiguration().locale.getLanguage();
        List<String> unsupportedTypes = new ArrayList<>();
        unsupportedTypes.add(unsupportedFileTypes);
        String translations = HubApiManager.getInstance()
                .getTranslate(translateLang, unsupportedTypes);
        if (translations != null) {
            unsupportedFileTypes = translations;
        }
        return unsupportedFileTypes;
    }

    /**
     * Streams the response body into the logo file in 4 KB chunks, then decodes that file. Any
     * exception outside the copy loop, including one from a null body, returns null, and process
     * then falls back to the default logo.
     */
    private Bitmap getLogo(String kanton) {
        Bitmap bitmap = null;
        try {
            ResponseBody responseBody = AuthApiManager.getInstance().getLogo(kanton);
            File logo = FileUtils.getLogoFile(this);

            InputStream inputStream = null;
            OutputStream outputStream = null;

            try {
                byte[] fileReader = new byte[4096];

                inputStream = responseBody.byteStream();
                outputStream = new FileOutputStream(logo);

                while (true) {
                    int read = inputStream.read(fileReader);

                    if (read == -1) {
                        break;
                    }

                    outputStream.write(fileReader, 0, read);
                }

                outputStream.flush();

            } catch (IOException e) {
                // whatever was written is still decoded below
            } finally {
                if (inputStream != null) {
                    inputStream.close();
                }

                if (outputStream != null) {
                    outputStream.close();
                }
            }
            bitmap = BitmapFactory.decodeFile(logo.getAbsolutePath());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    /**
     * True only when an active network is connected or connecting; a missing ConnectivityManager
     * counts as offline.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    /**
     * Hands this activity back to the scanner so the next code is delivered; called after every
     * dialog closes.
     */
    private void resumeCamera() {
        if (zXingScannerView != null) {
            zXingScannerView.resumeCameraPreview(this);
        }
    }

    /**
     * Replaces the inflated layout with the scanner view and lays the activity_qr_scan overlay on
     * top of it. message and progressBarQr come from that overlay, so they stay null until this
     * runs.
     */
    private void startZXingScannerView() {
        zXingScannerView = new ZXingScannerView(this);
        setContentView(zXingScannerView);
        final View view = View.inflate(this, R.layout.activity_qr_scan, null);
        addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        message = view.findViewById(R.id.message);
        progressBarQr = view.findViewById(R.id.progressOverlay);
        showMessage();
    }

    @Override
    public void handleResult(Result rawResult) {

        showProgressBar();

        // If the sound cannot be created, create returns null and the scan goes on silently.
        if (mediaPlayer == null) {
            mediaPlayer = MediaPlayer.create(this, R.raw.snap);
        }
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }

        // Offline scans stop here with error 1050, before the payload is decoded.
        if (!isNetworkAvailable()) {
            showErrorMessage("1050", null, null, null);
            hideProgressBar();
        } else {
            try {
                String contents = rawResult.getText();
                // The raw text is decoded before JSON parsing. Any failure in decoding or parsing
                // shows the invalid-code error 1000 and leaves the progress overlay hidden.
                contents = PayloadDecoder.decode(contents);
                QRCodeDto qrCodeDto = new Gson().fromJson(contents, QRCodeDto.class);
                process(qrCodeDto);
            } catch (Exception e) {
                e.printStackTrace();
                hideProgressBar();
                showErrorMessage("1000", null, null, null);
            }
        }
    }
}
