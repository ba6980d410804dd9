package ch.jalrovex.snapshare.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import ch.jalrovex.snapshare.R;
import ch.jalrovex.snapshare.ui.view.MaxHeightScrollView;

/**
 * Shows a QR failure with title, bracketed code and message. Tapping the message, the cancel icon
 * or the background closes it.
 */
public class QrFailDialog extends AlertDialog {
    public QrFailDialog(final Context context, String title, String code, String message, DialogInterface.OnDismissListener onDismissListener) {
        super(context);
        View view = getLayoutInflater().inflate(R.layout.dialog_qr_fail, null);
        // 1 is Window.FEATURE_NO_TITLE. It is requested before any content is set.
        requestWindowFeature(1);
        ((TextView) view.findViewById(R.id.message)).setText(message);
        ((TextView) view.findViewById(R.id.message)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QrFailDialog.this.dismiss();
            }
        });
        ((TextView) view.findViewById(R.id.title)).setText(title);
        ((TextView) view.findViewById(R.id.error_code)).setText("(" + code + ")");
        ((ImageView) view.findViewById(R.id.cancel_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QrFailDialog.this.dismiss();
            }
        });
        MaxHeightScrollView scrollView = (MaxHeightScrollView) view.findViewById(R.id.scrollView);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService("window")).getDefaultDisplay().getMetrics(displaymetrics);
        // Leaves 352 dp for the rest of the dialog. At 1920 px and density 3 the scroll area gets
        // 1920 − 1056 = 864 px.
        scrollView.setMaxHeight(displaymetrics.heightPixels - ((int) (displaymetrics.density * 352.0f)));
        ((LinearLayout) view.findViewById(R.id.container_layout)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QrFailDialog.this.dismiss();
            }
        });
        setOnDismissListener(onDismissListener);
        setCanceledOnTouchOutside(true);
        setView(view);
    }
}
