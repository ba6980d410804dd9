/*
 * Takes one document through a send in a modal dialog: it opens as a two-button prompt (photo or
 * send) or straight in the sending state, uploads on request, then switches to a success or error
 * panel. The constructor wires every button and tap target to a SendDialogListener. send registers
 * a receiver for "UPLOAD_SUCC" and "UPLOAD_ERROR" and posts the upload to the application's upload
 * handler; the receiver then swaps panels and turns cancelling back on. Each state method leaves
 * one of four panels visible, and the error field decides which callback a whole-dialog tap
 * reports. The receiver lives from send until a back press or onStop unregisters it.
 */
package ch.jalrovex.snapshare.ui.dialog;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialog;

import ch.jalrovex.snapshare.R;
import ch.jalrovex.snapshare.SnapShareApplication;
import ch.jalrovex.snapshare.upload.TransferUploader;
import ch.jalrovex.snapshare.model.database.Document;
import ch.jalrovex.snapshare.model.database.Transfer;
import ch.jalrovex.snapshare.model.database.TransferDocument;
import ch.jalrovex.snapshare.ui.dialog.listener.SendDialogListener;
import ch.jalrovex.snapshare.ui.view.MaxHeightScrollView;

public class SendingDialog extends AppCompatDialog {

    /**
     * Application context, used for system services, strings and receiver registration; the
     * receiver must be unregistered on this same context, which onBackPressed and onStop both do.
     */
    private Context ctxt;
    /**
     * Error code of the last failed upload, e.g. "1050" when offline; null in the prompt, sending
     * and success states. The container and user layout taps use it to choose between the error
     * and success callbacks.
     */
    private String error;
    /**
     * Receives the back press forwarded by onBackPressed after the dialog has handled it.
     */
    private Activity activity;

    /**
     * Non-null only from send until it is unregistered; each unregister nulls it so the two
     * release paths never unregister it twice.
     */
    private BroadcastListener broadcastListener;
    /**
     * Blocks back presses while true. It is set when the upload task is posted, and cleared by
     * either broadcast.
     */
    private boolean isUploadInProgress;

    /**
     * Set by send and read by the posted upload task.
     */
    Document document;
    /**
     * Set by send; the upload task pairs it with the document, and the "2320" message reads its
     * maximum document count, so send must run before that error can be shown.
     */
    Transfer transfer;

    /**
     * A tap target that closes the dialog, clickable only in the success and error states.
     */
    LinearLayout container_layout;
    /**
     * The init and show methods switch these four panels (prompt, sending, success, error) so that
     * one is visible at a time.
     */
    LinearLayout two_button_layout;
    LinearLayout sending_layout;
    LinearLayout success_layout;
    LinearLayout error_layout;
    LinearLayout user_layout;

    /**
     * Its height is capped in the constructor relative to the screen height.
     */
    MaxHeightScrollView maxHeightScrollView;

    Button cancel_photo_button;
    /**
     * A layout used as a button; its click reports the constructor's type to the listener.
     */
    LinearLayout photo_document_button;
    Button cancel_sending_button;
    ImageView success_button, error_button;

    /**
     * Icon and label of the next-step action, filled by setNextButtonAction; receiver_logo shows
     * the optional bitmap passed to the constructor.
     */
    ImageView action_button_img, receiver_logo;
    TextView action_button_txt;

    /**
     * Filled by showErrorMessage with string resources chosen by the error code.
     */
    TextView error_title, error_code, error_message;
    MaxHeightScrollView errorMaxHeightScrollView;

    /**
     * Builds the whole view tree, and setContentView runs last. type must not be null, since a
     * switch on a null enum throws NullPointerException; receiverLogo and onDismissListener may be
     * null.
     */
    public SendingDialog(AppCompatActivity activity, String kantonName, String userAddress, String documentName, Bitmap receiverLogo,final Type type, final SendDialogListener onDismissListener) {
        super(activity);

        // Inflated with no parent because the view becomes the dialog's content at the end of the
        // constructor.
        View view = getLayoutInflater().inflate(R.layout.dialog_send_documents, null);

        // Has to come before setContentView, which Android requires for window feature requests.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        ctxt = activity.getApplicationContext();
        this.activity = activity;

        container_layout = view.findViewById(R.id.container_layout);
        two_button_layout = view.findViewById(R.id.two_button_layout);
        sending_layout = view.findViewById(R.id.sending_layout);
        success_layout = view.findViewById(R.id.success_layout);
        error_layout = view.findViewById(R.id.error_layout);
        user_layout = view.findViewById(R.id.user_layout);

        maxHeightScrollView = view.findViewById(R.id.scrollView);

        ((TextView) view.findViewById(R.id.kanton_name)).setText(kantonName);
        ((TextView) view.findViewById(R.id.user_address)).setText(userAddress);
        ((TextView) view.findViewById(R.id.document_name)).setText(documentName);

        cancel_photo_button = view.findViewById(R.id.white_button);
        photo_document_button = view.findViewById(R.id.black_button);

        cancel_sending_button = view.findViewById(R.id.cancel_sending);
        success_button = view.findViewById(R.id.success_button);
        error_button = view.findViewById(R.id.error_button);

        action_button_img = view.findViewById(R.id.action_img);
        receiver_logo = view.findViewById(R.id.receiver_logo);
        action_button_txt = view.findViewById(R.id.action_txt);

        error_title = view.findViewById(R.id.error_title);
        error_code = view.findViewById(R.id.error_code);
        error_message = view.findViewById(R.id.error_message);
        errorMaxHeightScrollView = view.findViewById(R.id.error_scrollView);

        // With no bitmap, the layout's own image stays.
        if (receiverLogo != null) {
            receiver_logo.setImageBitmap(receiverLogo);
        }

        /**
         * Cancel photo button,
         */
        cancel_photo_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The listener is optional, so each click callback checks it for null.
                if (onDismissListener != null) {
                    onDismissListener.onCancelPhotoClicked();
                }
            }
        });

        /**
         * Photo or send document button,
         */
        photo_document_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (onDismissListener != null) {
                    onDismissListener.onPhotoDocumentClicked(type);
                }
            }
        });

        /**
         * Cancel sending button,
         */
        cancel_sending_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (onDismissListener != null) {
                    onDismissListener.onCancelSendingClicked();
                }
            }
        });

        /**
         * Error button,
         */
        error_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (onDismissListener != null) {
                    // Passes the stored error code, which is "" if the error broadcast carried no
                    // extras.
                    onDismissListener.onErrorButtonClicked(error);
                }

                // Dismissing triggers onStop, which releases the receiver, and notifies the
                // dismiss listener set below.
                dismiss();
            }
        });

        /**
         * Success button,
         */
        success_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (onDismissListener != null) {
                    onDismissListener.onSuccessButtonClicked();
                }

                dismiss();
            }
        });

        /**
         * Error or success container_layout clicked,
         */
        container_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (onDismissListener != null) {
                    // A non-null error, even "", means the error panel is showing, and null means
                    // success; these taps are only possible after showErrorLayout or
                    // showSuccessLayout has set the field.
                    if (error != null) {
                        onDismissListener.onErrorButtonClicked(error);
                    } else {
                        onDismissListener.onSuccessButtonClicked();
                    }
                }

                dismiss();
            }
        });

        // Kept inert in the prompt and sending states so a stray tap cannot close the dialog
        // mid-flow; showErrorLayout and showSuccessLayout enable it.
        container_layout.setClickable(false);

        /**
         * User_layout view (only active once sending has finished),
         */
        user_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (onDismissListener != null) {
                    if (error != null) {
                        onDismissListener.onErrorButtonClicked(error);
                    } else {
                        onDismissListener.onSuccessButtonClicked();
                    }
                }

                dismiss();
            }
        });

        user_layout.setClickable(false);

        // Get notified on outside dismiss
        setOnDismissListener(onDismissListener);
        // Every case of the switch below sets this back to false. All three types block outside
        // taps and back-cancelling until an upload broadcast enables them again.
        setCanceledOnTouchOutside(true);

        switch (type) {
            case TAKE_PHOTO:
                // Photo prompt with the camera icon; SEND_DOCUMENT below shows the send text and
                // icon instead.
                initTwoButtonLayout(false);
                setCanceledOnTouchOutside(false);
                setCancelable(false);
                break;
            case SEND_DOCUMENT:
                initTwoButtonLayout(true);
                setCanceledOnTouchOutside(false);
                setCancelable(false);
                break;
            case SENDING:
                setCanceledOnTouchOutside(false);
                setCancelable(false);
                // Starts directly in the sending panel; showSendingLayout applies the same cancel
                // settings again.
                showSendingLayout();
                break;
        }

        // Set max ScrollView heights
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((WindowManager) ctxt.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
        int screenHeight = displayMetrics.heightPixels;
        float density = displayMetrics.density;

        // Example: at a height of 2400 px and density 2.75, 400 dp is 1100 px, so this view is
        // capped at 1300 px and the error view at 2400 - 1012 = 1388 px.
        maxHeightScrollView.setMaxHeight(screenHeight-(int) (400 * density));
        errorMaxHeightScrollView.setMaxHeight(screenHeight-(int) (368 * density));

        setContentView(view);
    }

    /**
     * Shows the prompt panel; true selects the send-document text and icon, false the camera ones.
     */
    private void initTwoButtonLayout(boolean is_send_document) {
        two_button_layout.setVisibility(View.VISIBLE);
        sending_layout.setVisibility(View.GONE);
        success_layout.setVisibility(View.GONE);
        error_layout.setVisibility(View.GONE);

        if (is_send_document) {
            setNextButtonAction(ctxt.getString(R.string.send_document_txt), R.drawable.ic_send_document_white);
        } else {
            setNextButtonAction(ctxt.getString(R.string.photo_document_txt), R.drawable.ic_camera);
        }
    }

    /**
     * A network that is still connecting counts as available, and a null ConnectivityManager
     * counts as offline.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connMgr = (ConnectivityManager)
                ctxt.getSystemService(Activity.CONNECTIVITY_SERVICE);

        if (connMgr == null)
            return false;
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnectedOrConnecting());
    }

    /**
     * Fills the three error views for a code, each known code with its own title, code and message
     * strings; an unknown code falls back to the same texts as "2000". For "2400", maxSize is
     * formatted into the title, and "2320" puts the transfer's maximum document count into the
     * message. The code must not be null, since a switch on a null String throws.
     */
    private void showErrorMessage(String errorCode, String maxSize) {
        switch (errorCode){
            case "2000":
                error_title.setText(ctxt.getString(R.string.alert_serviceConnection_error_title));
                error_code.setText("(" +ctxt.getString(R.string.alert_serviceConnection_error_code) + ")" );
                error_message.setText(ctxt.getString(R.string.alert_serviceConnection_error_message));
                break;
            case "2100":
                error_title.setText(ctxt.getString(R.string.qrScanner_alert_auth_error_title));
                error_code.setText("(" +ctxt.getString(R.string.qrScanner_alert_auth_error_code) + ")" );
                error_message.setText(ctxt.getString(R.string.qrScanner_alert_auth_error_message));
                break;
            case "2101":
                error_title.setText(ctxt.getString(R.string.docSending_alert_auth_error_title));
                error_code.setText("(" +ctxt.getString(R.string.docSending_alert_auth_error_code) + ")" );
                error_message.setText(ctxt.getString(R.string.docSending_alert_auth_error_message));
                break;
            case "2200":
                error_title.setText(ctxt.getString(R.string.qrScanner_alert_invalidSnapshareID_error_title));
                error_code.setText("(" +ctxt.getString(R.string.qrScanner_alert_invalidSnapshareID_error_code) + ")" );
                error_message.setText(ctxt.getString(R.string.qrScanner_alert_invalidSnapshareID_error_message));
                break;
            case "2300":
                error_title.setText(ctxt.getString(R.string.docSending_alert_docCountLimit_error_title));
                error_code.setText("(" +ctxt.getString(R.string.docSending_alert_docCountLimit_error_code) + ")" );
                error_message.setText(ctxt.getString(R.string.docSending_alert_docCountLimit_error_message));
                break;
            case "2400":
                error_title.setText(ctxt.getString(R.string.docSending_alert_filesizeLimit_error_title, maxSize));
                error_code.setText("(" +ctxt.getString(R.string.docSending_alert_filesizeLimit_error_code) + ")" );
                error_message.setText(ctxt.getString(R.string.docSending_alert_filesizeLimit_error_message));
                break;
            case "2500":
                error_title.setText(ctxt.getString(R.string.docSending_alert_sendingFailed_error_title));
                error_code.setText("(" +ctxt.getString(R.string.docSending_alert_sendingFailed_error_code) + ")" );
                error_message.setText(ctxt.getString(R.string.docSending_alert_sendingFailed_error_message));
                break;
            case "2320":
                error_title.setText(ctxt.getString(R.string.docSending_alert_shareDocCountLimit_error_title_2320));
                error_code.setText("(" +ctxt.getString(R.string.docSending_alert_shareDocCountLimit_error_code_2320) + ")" );
                error_message.setText(ctxt.getString(R.string.docSending_alert_shareDocCountLimit_error_message_2320, transfer.getMaxDocumentCount() + ""));
                break;
            case "1000":
                error_title.setText(ctxt.getString(R.string.qrScanner_alert_invalidQRcode_error_title));
                error_code.setText("(" +ctxt.getString(R.string.qrScanner_alert_invalidQRcode_error_code) + ")" );
                error_message.setText(ctxt.getString(R.string.qrScanner_alert_invalidQRcode_error_message));
                break;
            case "1050":
                error_title.setText(ctxt.getString(R.string.alert_internetConnection_error_title));
                error_code.setText("(" +ctxt.getString(R.string.alert_internetConnection_error_code) + ")" );
                error_message.setText(ctxt.getString(R.string.alert_internetConnection_error_message));
                break;
            default:
                error_title.setText(ctxt.getString(R.string.alert_serviceConnection_error_title));
                error_code.setText("(" +ctxt.getString(R.string.alert_serviceConnection_error_code) + ")" );
                error_message.setText(ctxt.getString(R.string.alert_serviceConnection_error_message));
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // While an upload runs, back is swallowed entirely: the dialog stays open and the activity
        // never sees the press.
        if (!isUploadInProgress) {
            // Cancels the dialog only if it is cancelable, as it is after an upload broadcast; the
            // receiver release and the activity forward below run either way.
            super.onBackPressed();
            if(broadcastListener != null) {
                ctxt.unregisterReceiver(broadcastListener);
                // Cleared so that onStop does not unregister the same receiver a second time.
                broadcastListener = null;
            }
            if(activity != null) {
                // Forwarded so that back also acts on the host screen.
                activity.onBackPressed();
            }
        }
    }

    /**
     * Runs however the dialog closes, by a button or by a tap outside it, so the receiver is
     * released here.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if(broadcastListener != null) {
            ctxt.unregisterReceiver(broadcastListener);
            broadcastListener = null;
        }
    }

    /*
    ########################################################################
    Sending
    ########################################################################
     */
    public void send(Document doc, Transfer transfer){
        // The receiver is registered before anything can broadcast, so even the immediate offline
        // error below is caught.
        this.document = doc;
        this.transfer = transfer;

        broadcastListener = new BroadcastListener();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("UPLOAD_SUCC");
        intentFilter.addAction("UPLOAD_ERROR");

        // from Android 13 on the receiver says that only this app's broadcasts reach it
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ctxt.registerReceiver(broadcastListener, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            ctxt.registerReceiver(broadcastListener, intentFilter);
        }

        // Checked before the flag is set, so an offline send leaves back presses usable.
        if (isNetworkAvailable()) {
            // Set before posting, so a back press cannot close the dialog while the upload runs;
            // only the receiver clears it.
            isUploadInProgress = true;
            // The dialog learns the upload's outcome only through the broadcasts registered above.
            SnapShareApplication.getInstance().getUploadHandler().post(new Runnable() {
                @Override
                public void run() {
                    // Built inside the task from the fields set at the top of send.
                    TransferDocument transferDocument = new TransferDocument(transfer, document);
                    new TransferUploader(ctxt).uploadTransfer(transferDocument);
                }
            });
        } else {
            // The offline path reuses the error broadcast with code "1050", so the receiver shows
            // the internet connection message and the error panel, as it does for any other
            // failure.
            SnapShareApplication.getAppContext().sendBroadcast(new Intent("UPLOAD_ERROR").putExtra("UPLOAD_ERROR", "1050"));
        }
    }

    /*
    ########################################################################
    Setters and action methods
    ########################################################################
     */
    public void setNextButtonAction(String text, int drawable){
        // Sets the next-step text and icon; initTwoButtonLayout picks them by type, and callers
        // can replace them.
        action_button_txt.setText(text);
        action_button_img.setImageResource(drawable);
    }

    public void showErrorLayout(String error){
        // Stored for the click handlers; "" counts as an error too.
        this.error = error;
        sending_layout.setVisibility(View.GONE);
        two_button_layout.setVisibility(View.GONE);
        success_layout.setVisibility(View.GONE);
        error_layout.setVisibility(View.VISIBLE);

        // From here on, a tap anywhere on the dialog closes it and reports the error.
        container_layout.setClickable(true);
        user_layout.setClickable(true);
    }

    public void showSendingLayout(){
        // Blocks cancelling again, undoing what an earlier upload broadcast enabled.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        // Cleared together with the taps, so no earlier error carries over into this state.
        error = null;

        sending_layout.setVisibility(View.VISIBLE);
        two_button_layout.setVisibility(View.GONE);
        success_layout.setVisibility(View.GONE);
        error_layout.setVisibility(View.GONE);

        container_layout.setClickable(false);
        user_layout.setClickable(false);
    }

    public void showSuccessLayout(){
        // Null routes the container and user layout taps to onSuccessButtonClicked.
        error = null;
        sending_layout.setVisibility(View.GONE);
        two_button_layout.setVisibility(View.GONE);
        success_layout.setVisibility(View.VISIBLE);
        error_layout.setVisibility(View.GONE);

        container_layout.setClickable(true);
        user_layout.setClickable(true);
    }

    /**
     * The starting state chosen in the constructor: the photo prompt, the send prompt, or the
     * sending panel.
     */
    public enum Type {
        TAKE_PHOTO,
        SEND_DOCUMENT,
        SENDING
    }

    /*
    ########################################################################
    Listener
    ########################################################################
     */
    private class BroadcastListener extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The receiver was registered without a handler, so this runs on the main thread and
            // can change views directly.
            if ("UPLOAD_SUCC".equals(intent.getAction())) {
                // Clearing the flag makes back presses work again.
                isUploadInProgress = false;

                // Show success layout until the user clicks one of the buttons
                showSuccessLayout();
                // Cancelling is enabled only after the result is shown, so the user can then leave
                // by back or by an outside tap.
                setCancelable(true);
                setCanceledOnTouchOutside(true);
            } else if("UPLOAD_ERROR".equals(intent.getAction())) {
                isUploadInProgress = false;
                setCancelable(true);
                setCanceledOnTouchOutside(true);
                // Stays "" if the intent has no extras; the error panel still opens, but
                // showErrorMessage is skipped and the error views keep their current texts.
                String errorCode = "";
                if (intent.getExtras() != null) {
                    errorCode = intent.getExtras().getString("UPLOAD_ERROR");
                    // A missing size extra reads as 0 and gives "0.0"; e.g. 10240 / 1024F gives
                    // "10.0". Only the "2400" message uses it.
                    String maxSize = intent.getExtras().getLong("UPLOAD_ERROR_MAX_SIZE") / 1024F + "";

                    // Display error message
                    showErrorMessage(errorCode, maxSize);
                }

                // Show error layout until the user clicks one of the buttons
                showErrorLayout(errorCode);
            }
        }
    }
}
