/*
 * Alert dialog, inflated from dialog_qr_fail, that shows a title, a message and an error code in
 * parentheses. A tap on the message, the cancel button or the container layout dismisses it, and
 * so does a touch outside the window. The supplied listener runs on every dismissal. The scroll
 * view's maximum height is capped at the display height minus 352 dp.
 */
package ch.jalrovex.snapshare.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import ch.jalrovex.snapshare.R;
import ch.jalrovex.snapshare.ui.view.MaxHeightScrollView;

public class QrFailDialog extends AlertDialog {
    public QrFailDialog(final Context context, String title, String code, String message, DialogInterface.OnDismissListener onDismissListener) {
        super(context);
        View view = getLayoutInflater().inflate(R.layout.dialog_qr_fail, null);
        // requested before any content is set
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ((TextView) view.findViewById(R.id.message)).setText(message);
        view.findViewById(R.id.message).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QrFailDialog.this.dismiss();
            }
        });
        ((TextView) view.findViewById(R.id.title)).setText(title);
        ((TextView) view.findViewById(R.id.error_code)).setText("(" + code + ")");
        view.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QrFailDialog.this.dismiss();
            }
        });
        MaxHeightScrollView scrollView = view.findViewById(R.id.scrollView);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displaymetrics);
        // The 352 dp is converted to pixels with the display density. For example, on a
        // 1920-pixel-high display at density 3.0, 352 dp is 1056 px, which leaves a maximum of 864
        // px.
        scrollView.setMaxHeight(displaymetrics.heightPixels - ((int) (displaymetrics.density * 352.0f)));
        view.findViewById(R.id.container_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QrFailDialog.this.dismiss();
            }
        });
        // dismiss() triggers this listener, so it runs for each click handler above as well as for
        // outside touches.
        setOnDismissListener(onDismissListener);
        setCanceledOnTouchOutside(true);
        setView(view);
    }
}
