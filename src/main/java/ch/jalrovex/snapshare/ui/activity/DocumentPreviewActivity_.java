/*
 * Extends DocumentPreviewActivity with its wiring. onCreate installs dependencies and reads intent
 * extras before the parent's onCreate runs. setContentView then fires onViewChanged, which binds
 * views, click handlers and the carousel fragment before calling init. Most overridden methods
 * re-run the parent implementation either on the main thread (some after a fixed delay) or on a
 * background executor, and three bus handlers do the same. The nested IntentBuilder_ writes the
 * same extra keys that injectExtras_ reads back, so both sides must use identical keys.
 */
package ch.jalrovex.snapshare.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.squareup.otto.Subscribe;

import ch.jalrovex.snapshare.R;
import ch.jalrovex.snapshare.bean.ContextBean;
import ch.jalrovex.snapshare.bean.SessionBean;
import ch.jalrovex.snapshare.bean.event.CantConnectToServersEvent;
import ch.jalrovex.snapshare.bean.event.PositionedImageInfoEvent;
import ch.jalrovex.snapshare.bean.event.SelectionIndex;
import ch.jalrovex.snapshare.model.ImageInfo;
import ch.jalrovex.snapshare.usecase.ContextImagePreviewProcessor;
import ch.jalrovex.snapshare.model.database.Document;
import ch.jalrovex.snapshare.repository.database.wrapper.DocumentDaoWrapper_;
import ch.jalrovex.snapshare.repository.database.wrapper.TransferDaoWrapper_;
import ch.jalrovex.snapshare.repository.file.ImageLogoDao_;
import ch.jalrovex.snapshare.repository.file.ImagePreviewFileDao_;
import ch.jalrovex.snapshare.ui.fragment.DocumentCarouselFragment;
import ch.jalrovex.snapshare.ui.view.listener.ImageRotationListener;

import java.util.ArrayList;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DocumentPreviewActivity_ extends DocumentPreviewActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Intent extra keys shared by IntentBuilder_ (writer) and injectExtras_ (reader); changing a
     * value breaks intents built with the old key, because the reader only copies keys that are
     * present.
     */
    public final static String REQUESTED_EXTRA = "requested";
    public final static String TRANSFER_ID_EXTRA = "transferId";
    public final static String CONNECTION_ID_TO_SEND_TO_EXTRA = "connectionIdToSendTo";
    public final static String DOCUMENT_EXTRA = "document";
    public final static String CAMERA_MESSAGE_EXTRA = "cameraMessage";
    public final static String OPEN_GALLERY_EXTRA = "openGallery";
    public final static String DONT_SHOW_SEND_TO_OPTION_EXTRA = "dontShowSendToOption";
    public final static String SHARED_IMAGES_EXTRA = "sharedImages";
    public final static String USER_ADDRESS_EXTRA = "userAddress";
    public final static String DOCUMENT_NAME_EXTRA = "documentName";
    public final static String KANTON_NAME_EXTRA = "kantonName";
    /**
     * Collects this activity as a view-changed listener during init_ and calls onViewChanged each
     * time a setContentView overload finishes.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Returns null when no fragment with that id is attached, so the carousel field can end up
     * null.
     */
    private Fragment findSupportFragmentById(int id) {
        return getSupportFragmentManager().findFragmentById(id);
    }

    /**
     * Lets onViewChanged look views up through the HasViews interface; the generic result is cast
     * by assignment, so a wrong view type fails there with a ClassCastException.
     */
    @Override
    public <T extends View >T internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Making this instance's notifier current first ensures that registerOnViewChangedListener
        // in init_ registers on it; the previous notifier is restored after super.onCreate so
        // other activities keep theirs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so that dependencies, extras and window setup are in place
        // when the parent's onCreate executes.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Inflating the layout here is what triggers onViewChanged, and with it view binding and
        // init().
        setContentView(R.layout.activity_document_preview);
    }

    /**
     * Fills the dependency fields, then extras, then the window; initWindow runs last, so the
     * other fields are already set when it is called.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        bus = SessionBean.getInstance(this);
        imagePreviewFileDao = ImagePreviewFileDao_.getInstance_(this);
        imageLogoDao = ImageLogoDao_.getInstance_(this);
        imageEditingUseCase = ContextImagePreviewProcessor.create(this);
        transferDaoWrapper = TransferDaoWrapper_.getInstance_(this);
        documentDaoWrapper = DocumentDaoWrapper_.getInstance_(this);
        eventThrottler = ContextBean.getInstance(this);
        injectExtras_();
        initWindow();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Any lookup returns null if the layout lacks that id; the click listeners below are
        // attached only to views that were found.
        documentNamePreview = hasViews.internalFindViewById(R.id.documentNamePreview);
        toolbar_logo = hasViews.internalFindViewById(R.id.toolbar_logo);
        edit = hasViews.internalFindViewById(R.id.edit);
        toolbarOptions = hasViews.internalFindViewById(R.id.toolbar_options);
        documentInfo = hasViews.internalFindViewById(R.id.view_document_info);
        documentInfoCollapse = hasViews.internalFindViewById(R.id.options_collapse);
        progressOverlay = hasViews.internalFindViewById(R.id.progressOverlay);
        ll_send = hasViews.internalFindViewById(R.id.ll_send);
        // These three views are kept only as locals because they are needed just to attach click
        // handlers.
        View view_addImage = hasViews.internalFindViewById(R.id.addImage);
        View view_rotateImage = hasViews.internalFindViewById(R.id.rotateImage);
        View view_back = hasViews.internalFindViewById(R.id.back);
        if (view_addImage!= null) {
            view_addImage.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    addImage();
                }

            }

            );
        }
        if (edit != null) {
            edit.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    edit();
                }

            }

            );
        }
        if (view_rotateImage!= null) {
            view_rotateImage.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    rotateImage();
                }

            }

            );
        }
        if (ll_send != null) {
            ll_send.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ll_send();
                }

            }

            );
        }
        if (view_back!= null) {
            view_back.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    back();
                }

            }

            );
        }
        if (toolbarOptions != null) {
            toolbarOptions.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    toolbarOptions();
                }

            }

            );
        }
        // The cast fails if the fragment with this id has another type; the result is null if none
        // is attached.
        documentCarousel = ((DocumentCarouselFragment) findSupportFragmentById(R.id.documentCarousel));
        // Called last so that every bound view and the carousel are available to init.
        init();
    }

    /**
     * Every overload notifies, so calling setContentView again re-binds all views and runs init()
     * again.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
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

    /**
     * Only keys present in the extras overwrite fields; an intent without openGallery, for
     * example, leaves that field at its prior value.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(REQUESTED_EXTRA)) {
                requested = extras_.getBoolean(REQUESTED_EXTRA);
            }
            if (extras_.containsKey(TRANSFER_ID_EXTRA)) {
                transferId = extras_.getString(TRANSFER_ID_EXTRA);
            }
            if (extras_.containsKey(CONNECTION_ID_TO_SEND_TO_EXTRA)) {
                connectionIdToSendTo = extras_.getString(CONNECTION_ID_TO_SEND_TO_EXTRA);
            }
            if (extras_.containsKey(DOCUMENT_EXTRA)) {
                document = ((Document) extras_.getSerializable(DOCUMENT_EXTRA));
            }
            if (extras_.containsKey(CAMERA_MESSAGE_EXTRA)) {
                cameraMessage = extras_.getString(CAMERA_MESSAGE_EXTRA);
            }
            if (extras_.containsKey(OPEN_GALLERY_EXTRA)) {
                openGallery = extras_.getBoolean(OPEN_GALLERY_EXTRA);
            }
            if (extras_.containsKey(DONT_SHOW_SEND_TO_OPTION_EXTRA)) {
                dontShowSendToOption = extras_.getBoolean(DONT_SHOW_SEND_TO_OPTION_EXTRA);
            }
            if (extras_.containsKey(SHARED_IMAGES_EXTRA)) {
                sharedImages = extras_.getParcelableArrayList(SHARED_IMAGES_EXTRA);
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
        }
        // Runs even when the intent has no extras at all.
        checkSession();
    }

    @Override
    public void setIntent(Intent newIntent) {
        // A new intent re-reads extras, so only the keys it carries replace earlier values, and
        // the session check runs again.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 2 is routed, to onCameraResult with the result code; other codes reach
        // only the parent's handler.
        switch (requestCode) {
            case 2:
                onCameraResult(resultCode);
                break;
            default:
                break;
        }
    }

    /**
     * Entry points for building a launch intent, from an arbitrary context or from a support
     * fragment.
     */
    public static DocumentPreviewActivity_ .IntentBuilder_ intent(Context context) {
        return new DocumentPreviewActivity_ .IntentBuilder_(context);
    }

    public static DocumentPreviewActivity_ .IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new DocumentPreviewActivity_ .IntentBuilder_(supportFragment);
    }

    @Override
    public void refreshUI() {
        // Posted to the main thread rather than run inline, so the refresh has not happened yet
        // when this method returns.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                DocumentPreviewActivity_.super.refreshUI();
            }
        }
        , 0);
    }

    @Override
    public void setScrollItem() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                DocumentPreviewActivity_.super.setScrollItem();
            }
        }
        , 0);
    }

    /**
     * The bus delivers the event here, and the parent handler runs on the main thread 100 ms
     * later; the event object is captured unchanged.
     */
    @Override
    @Subscribe
    public void imageLocalStorageChanged(final SelectionIndex imageLocalStorageChangedEvent) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                DocumentPreviewActivity_.super.imageLocalStorageChanged(imageLocalStorageChangedEvent);
            }
        }
        , 100);
    }

    @Override
    @Subscribe
    public void imageDeleted(final PositionedImageInfoEvent event) {
        // Deletion events are handed to the parent on the main thread with no delay.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                DocumentPreviewActivity_.super.imageDeleted(event);
            }
        }
        , 0);
    }

    @Override
    public void setScrollItemDelayed() {
        // The parent scroll logic runs 200 ms after the call, on the main thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                DocumentPreviewActivity_.super.setScrollItemDelayed();
            }
        }
        , 200);
    }

    @Override
    @Subscribe
    public void showNoConnection(final CantConnectToServersEvent cantConnectToServersEvent) {
        // Connection-failure events from the bus are forwarded to the parent on the main thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                DocumentPreviewActivity_.super.showNoConnection(cantConnectToServersEvent);
            }
        }
        , 0);
    }

    @Override
    void constructDocumentName() {
        // Runs the parent's name construction off the main thread; any Throwable is passed to the
        // default uncaught exception handler instead of being lost in the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    DocumentPreviewActivity_.super.constructDocumentName();
                } catch (Throwable throwable) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }

        }

        );
    }

    @Override
    void setDocumentName(final String documentName) {
        // Posted to the main thread so the name can be set from the background work in
        // constructDocumentName.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                DocumentPreviewActivity_.super.setDocumentName(documentName);
            }
        }
        , 0);
    }

    @Override
    void setUpFadeInAnimation(final View view, final long duration) {
        // Both fade helpers run on the main thread with the view and duration captured as given.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                DocumentPreviewActivity_.super.setUpFadeInAnimation(view, duration);
            }
        }
        , 0);
    }

    @Override
    void setUpFadeOutAnimation(final View view, final long duration) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                DocumentPreviewActivity_.super.setUpFadeOutAnimation(view, duration);
            }
        }
        , 0);
    }

    @Override
    void setKantonLogo() {
        // The logo update is posted to the main thread with no delay.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                DocumentPreviewActivity_.super.setKantonLogo();
            }
        }
        , 0);
    }

    @Override
    void adjustRecyclerChildrenSize() {
        // Child resizing of the recycler is posted to the main thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                DocumentPreviewActivity_.super.adjustRecyclerChildrenSize();
            }
        }
        , 0);
    }

    @Override
    public void saveImage(final ImageInfo imageInfo, final ImageRotationListener listener) {
        // Saving runs on a background task; the image info and listener are passed to the parent
        // as given, and failures go to the default uncaught exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    DocumentPreviewActivity_.super.saveImage(imageInfo, listener);
                } catch (Throwable throwable) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }

        }

        );
    }

    @Override
    void populateImagesFromFileSystem() {
        // Reading images from the file system runs in the background, with errors reported the
        // same way as in saveImage.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    DocumentPreviewActivity_.super.populateImagesFromFileSystem();
                } catch (Throwable throwable) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }

        }

        );
    }

    @Override
    void showSendingDialog( final String kantonName,  final String userAddress,  final String documentName, final Bitmap userLogo) {
        // The sending dialog is shown on the main thread with all four arguments captured at call
        // time.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                DocumentPreviewActivity_.super.showSendingDialog(kantonName, userAddress, documentName, userLogo);
            }
        }
        , 0);
    }

    @Override
    void enableEditDelayed() {
        // The parent runs 300 ms after the call, on the main thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                DocumentPreviewActivity_.super.enableEditDelayed();
            }
        }
        , 300);
    }

    @Override
    void showHideMultiplePagePanelDelayed() {
        // The parent runs 100 ms after the call, on the main thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                DocumentPreviewActivity_.super.showHideMultiplePagePanelDelayed();
            }
        }
        , 100);
    }

    @Override
    void showToastCenter( final String message) {
        // Both toast variants post to the main thread with no delay; the milliseconds argument is
        // passed to the parent and not used for scheduling here.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                DocumentPreviewActivity_.super.showToastCenter(message);
            }
        }
        , 0);
    }

    @Override
    void showToastCenter( final String message, final int milliseconds) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                DocumentPreviewActivity_.super.showToastCenter(message, milliseconds);
            }
        }
        , 0);
    }

    @Override
    void showProgressBar() {
        // The show and hide calls are posted in call order with no delay.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                DocumentPreviewActivity_.super.showProgressBar();
            }
        }
        , 0);
    }

    @Override
    void hideProgressBar() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                DocumentPreviewActivity_.super.hideProgressBar();
            }
        }
        , 0);
    }

    /**
     * Fluent builder for intents that open this activity; each extra setter stores one value under
     * the matching key and returns the builder for chaining.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<IntentBuilder_>
    {

        /**
         * Set only by the fragment constructor; it decides which route startForResult takes.
         */
        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, DocumentPreviewActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // Uses the fragment's host activity as the context for the intent.
            super(fragment.getActivity(), DocumentPreviewActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * With a fragment, the result goes back to that fragment; with an Activity context,
         * ActivityCompat starts it with the last options. Any other context falls back to plain
         * startActivity, which ignores requestCode and delivers no result.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_ .startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode,lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            return new PostActivityStarter(context);
        }

        /**
         * Stored as a boolean, and injectExtras_ reads it back with getBoolean.
         */
        public IntentBuilder_ requested(boolean requested) {
            return super.extra(REQUESTED_EXTRA, requested);
        }

        public IntentBuilder_ transferId(String transferId) {
            return super.extra(TRANSFER_ID_EXTRA, transferId);
        }

        public IntentBuilder_ connectionIdToSendTo(String connectionIdToSendTo) {
            return super.extra(CONNECTION_ID_TO_SEND_TO_EXTRA, connectionIdToSendTo);
        }

        /**
         * Stored as a Serializable, matching the getSerializable cast to Document in
         * injectExtras_.
         */
        public IntentBuilder_ document(Document document) {
            return super.extra(DOCUMENT_EXTRA, document);
        }

        public IntentBuilder_ cameraMessage(String cameraMessage) {
            return super.extra(CAMERA_MESSAGE_EXTRA, cameraMessage);
        }

        public IntentBuilder_ openGallery(boolean openGallery) {
            return super.extra(OPEN_GALLERY_EXTRA, openGallery);
        }

        public IntentBuilder_ dontShowSendToOption(boolean dontShowSendToOption) {
            return super.extra(DONT_SHOW_SEND_TO_OPTION_EXTRA, dontShowSendToOption);
        }

        /**
         * Stored as a parcelable list of Uri, matching getParcelableArrayList in injectExtras_.
         */
        public IntentBuilder_ sharedImages(ArrayList<Uri> sharedImages) {
            return super.extra(SHARED_IMAGES_EXTRA, sharedImages);
        }

        public IntentBuilder_ userAddress(String userAddress) {
            return super.extra(USER_ADDRESS_EXTRA, userAddress);
        }

        public IntentBuilder_ documentName(String documentName) {
            return super.extra(DOCUMENT_NAME_EXTRA, documentName);
        }

        public IntentBuilder_ kantonName(String kantonName) {
            return super.extra(KANTON_NAME_EXTRA, kantonName);
        }

    }

}
