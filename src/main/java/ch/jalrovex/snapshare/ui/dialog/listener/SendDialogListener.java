/*
 * Callbacks that a sending dialog reports to its host: cancel, success and error buttons, the
 * photo-or-document choice, and dismissal through the inherited OnDismissListener.
 */
package ch.jalrovex.snapshare.ui.dialog.listener;

import android.content.DialogInterface;

import ch.jalrovex.snapshare.ui.dialog.SendingDialog;

public interface SendDialogListener extends DialogInterface.OnDismissListener {

    void onCancelSendingClicked();
    void onCancelPhotoClicked();
    void onSuccessButtonClicked();
    void onErrorButtonClicked(String packageName);
    void onPhotoDocumentClicked(SendingDialog.Type fileContainerType);

}
