/*
 * Extends QRScannerActivity to supply its dependencies, read its intent extras and move its
 * methods onto the right threads with the AndroidAnnotations executors. onCreate fills the fields
 * and reads the extras before the parent's onCreate runs, then sets the layout. Every
 * setContentView notifies the registered listener, which calls showCamera. Methods that scan files
 * or process a QR code run on BackgroundExecutor, while dialog, toast, progress, animation and
 * result methods are posted to the UI thread. The nested IntentBuilder_ writes the same extra keys
 * that injectExtras_ reads.
 */
package ch.jalrovex.snapshare.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.squareup.otto.Subscribe;

import ch.jalrovex.snapshare.R;
import ch.jalrovex.snapshare.bean.SessionBean;
import ch.jalrovex.snapshare.bean.event.CantConnectToServersEvent;
import ch.jalrovex.snapshare.usecase.ContextQrCodeProcessor;
import ch.jalrovex.snapshare.usecase.QrCodeProcessor;
import ch.jalrovex.snapshare.model.database.Connection;
import ch.jalrovex.snapshare.model.database.Transfer;
import ch.jalrovex.snapshare.repository.api.dto.QRCodeDto;
import ch.jalrovex.snapshare.repository.database.wrapper.DocumentDaoWrapper_;
import ch.jalrovex.snapshare.repository.database.wrapper.TransferDaoWrapper_;
import ch.jalrovex.snapshare.repository.file.ImageLogoDao_;
import ch.jalrovex.snapshare.repository.file.ImagePreviewFileDao_;
import ch.jalrovex.snapshare.repository.store.PrefManager_;

import java.util.ArrayList;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

@SuppressLint("Registered")
public final class QRScannerActivity_
    extends QRScannerActivity
    implements HasViews, OnViewChangedListener
{
    /**
     * These extra keys are shared by IntentBuilder_, which writes them, and injectExtras_, which
     * reads them, so renaming only one side breaks the hand-off.
     */
    public final static String TRANSFER_ID_EXTRA = "transferId";
    public final static String SHARED_IMAGES_EXTRA = "sharedImages";
    public final static String DONT_SHOW_ACTION_PICKER_ACTIVITY_EXTRA = "dontShowActionPickerActivity";
    /**
     * This notifier belongs to this activity: onCreate makes it the current notifier while fields
     * are set up, and each setContentView fires it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Runs before super.onCreate, so the parent's onCreate sees every dependency and extra already
     * set; init() is called last, after the extras are read.
     */
    private void init_(Bundle savedInstanceState) {
        prefManager = new PrefManager_(this);
        bus = SessionBean.getInstance(this);
        qrCodeProcessingUseCase = ContextQrCodeProcessor.create(this);
        transferDaoWrapper = TransferDaoWrapper_.getInstance_(this);
        documentDaoWrapper = DocumentDaoWrapper_.getInstance_(this);
        imagePreviewFileDao = ImagePreviewFileDao_.getInstance_(this);
        imageLogoDao = ImageLogoDao_.getInstance_(this);
        injectExtras_();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        init();
    }

    /**
     * Only keys present in the bundle overwrite fields, so a missing key keeps the field's prior
     * value, and with no extras at all nothing changes.
     */
    private void injectExtras_() {
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(TRANSFER_ID_EXTRA)) {
                transferId = extras_.getString(TRANSFER_ID_EXTRA);
            }
            if (extras_.containsKey(SHARED_IMAGES_EXTRA)) {
                // Unchecked: whatever Parcelable list sits under this key is taken as a list
                // of Uri.
                sharedImages = extras_.<android.net.Uri>getParcelableArrayList(SHARED_IMAGES_EXTRA);
            }
            if (extras_.containsKey(DONT_SHOW_ACTION_PICKER_ACTIVITY_EXTRA)) {
                dontShowActionPickerActivity = extras_.getBoolean(DONT_SHOW_ACTION_PICKER_ACTIVITY_EXTRA);
            }
        }
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // The cast is unchecked: asking for the wrong view type fails with a ClassCastException
        // where the result is used, not here.
        return ((T) findViewById(id));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in around init_ and super.onCreate and the previous one is then
        // restored, so the listener registration in init_ lands on this activity's notifier only.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Set after super.onCreate; the override below then notifies the listener, which triggers
        // showCamera.
        setContentView(R.layout.activity_document_request);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each layout change calls onViewChanged, so showCamera runs again on every setContentView
        // call, not only the first.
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
        super.setIntent(newIntent);
        // Re-reads the extras, so a new intent updates transferId, sharedImages and the picker
        // flag; any field whose key is absent keeps its old value.
        injectExtras_();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only this request code reaches onDocumentPreviewResult; results for other codes stop at
        // the parent's handling.
        if (requestCode == (112)) {
            onDocumentPreviewResult(resultCode);
        }
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        showCamera();
    }

    public static QRScannerActivity_.IntentBuilder_ intent(Context context) {
        return new QRScannerActivity_.IntentBuilder_(context);
    }

    public static QRScannerActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new QRScannerActivity_.IntentBuilder_(fragment);
    }

    @Override
    void hideProgressBar() {
        // Posted to the UI thread with no delay, so callers on a background thread can still ask
        // for view changes.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                QRScannerActivity_.super.hideProgressBar();
            }

        }
, 0);
    }

    @Override
    void populateImagesFromFileSystem() {
        // Runs the parent's file scan off the UI thread; any Throwable is handed to the default
        // uncaught-exception handler rather than staying inside the executor task.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    QRScannerActivity_.super.populateImagesFromFileSystem();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
);
    }

    @Override
    void process(final QRCodeDto qrCodeDto) {
        // Queued on BackgroundExecutor with a 100 ms delay; the call returns at once, so the
        // caller sees neither the outcome nor any exception directly.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 100, "") {


            @Override
            public void execute() {
                try {
                    QRScannerActivity_.super.process(qrCodeDto);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
);
    }

    @Override
    void reflectResult(final Connection connection, final QrCodeProcessor.ProcessResult result, final String company, final String transferId, final Transfer transfer, final Bitmap userLogo) {
        // The arguments are final and their references captured, so the parent receives the
        // objects passed at call time once the task runs on the UI thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                QRScannerActivity_.super.reflectResult(connection, result, company, transferId, transfer, userLogo);
            }

        }
, 0);
    }

    @Override
    void setUpFadeInAnimation(final View view, final long duration) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                QRScannerActivity_.super.setUpFadeInAnimation(view, duration);
            }

        }
, 0);
    }

    @Override
    void setUpFadeOutAnimation(final View view, final long duration) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                QRScannerActivity_.super.setUpFadeOutAnimation(view, duration);
            }

        }
, 0);
    }

    @Override
    void showErrorDialog(final String title, final String code, final String message, final boolean moveToBackground) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                QRScannerActivity_.super.showErrorDialog(title, code, message, moveToBackground);
            }

        }
, 0);
    }

    @Override
    void showMessage() {
        // Unlike the other UI posts, this one waits 1000 ms before running.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                QRScannerActivity_.super.showMessage();
            }

        }
, 1000);
    }

    @Override
    @Subscribe
    public void showNoConnection(final CantConnectToServersEvent cantConnectToServersEvent) {
        // Otto delivers the event on the thread that posted it, so the handler hops to the UI
        // thread before the parent runs.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                QRScannerActivity_.super.showNoConnection(cantConnectToServersEvent);
            }

        }
, 0);
    }

    @Override
    void showProgressBar() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                QRScannerActivity_.super.showProgressBar();
            }

        }
, 0);
    }

    @Override
    void showSendingDialog(final String kantonName, final String userAddress, final String documentName, final String connectionId, final String transferId, final Bitmap userLogo) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                QRScannerActivity_.super.showSendingDialog(kantonName, userAddress, documentName, connectionId, transferId, userLogo);
            }

        }
, 0);
    }

    @Override
    void showToast() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                QRScannerActivity_.super.showToast();
            }

        }
, 0);
    }

    @Override
    void showToastCenter(final String message, final int milliseconds) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                QRScannerActivity_.super.showToastCenter(message, milliseconds);
            }

        }
, 0);
    }

    @Override
    void showToastCenter(final String message) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                QRScannerActivity_.super.showToastCenter(message);
            }

        }
, 0);
    }

    /**
     * Builds the launch intent; use the Fragment constructor when the result must come back to a
     * fragment.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<QRScannerActivity_.IntentBuilder_ >
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, QRScannerActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // Needs an attached fragment, because getActivity() supplies the context and returns
            // null for a detached one.
            super(fragment.getActivity(), QRScannerActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Picks the launcher by what was given: the fragment first, then an Activity context
         * together with lastOptions. A plain Context can only call startActivity, so requestCode
         * is dropped and no result comes back.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            return new PostActivityStarter(context);
        }

        public QRScannerActivity_.IntentBuilder_ transferId(String transferId) {
            return super.extra(TRANSFER_ID_EXTRA, transferId);
        }

        /**
         * The list is stored under SHARED_IMAGES_EXTRA, which matches the Parcelable list read in
         * injectExtras_.
         */
        public QRScannerActivity_.IntentBuilder_ sharedImages(ArrayList<Uri> sharedImages) {
            return super.extra(SHARED_IMAGES_EXTRA, sharedImages);
        }

        public QRScannerActivity_.IntentBuilder_ dontShowActionPickerActivity(boolean dontShowActionPickerActivity) {
            return super.extra(DONT_SHOW_ACTION_PICKER_ACTIVITY_EXTRA, dontShowActionPickerActivity);
        }

    }

}
