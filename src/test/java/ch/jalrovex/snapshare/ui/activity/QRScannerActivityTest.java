/*
 * Scans codes on the QR scanner screen against the test server. A valid transfer code opens the
 * sending dialog with the receiver's name, the request text, the document name and the logo. Each
 * kind of failure shows QrFailDialog with its own error code, and the scanner keeps accepting
 * scans afterwards.
 */
package ch.jalrovex.snapshare.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.widget.ImageView;
import android.widget.TextView;

import ch.jalrovex.snapshare.Phone;
import ch.jalrovex.snapshare.ServerTest;
import ch.jalrovex.snapshare.ui.dialog.QrFailDialog;
import ch.jalrovex.snapshare.ui.dialog.SendingDialog;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QRScannerActivityTest extends ServerTest {

    private static String text(Phone phone, String id) {
        return ((TextView) phone.view(id)).getText().toString();
    }

    @Test
    public void scanningATransfersCodeShowsItsReceiverAndRequest() {
        Phone phone = new Phone().launch().click("button_scan");

        phone.scan(server.qrText("tax-return-2025"));

        assertTrue(phone.describe(), phone.dialog() instanceof SendingDialog);
        assertEquals("Tax Office Obwalden", text(phone, "kanton_name"));
        assertEquals("Please send every page of your tax return.", text(phone, "user_address"));
        assertEquals("Tax return 2025", text(phone, "document_name"));
        assertEquals("Take photos", text(phone, "action_txt"));
        // The receiver's logo must arrive as a bitmap 96 px wide.
        assertEquals("the receiver's logo", 96, ((BitmapDrawable) ((ImageView) phone.view("receiver_logo")).getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void eachFailureShowsItsDialogAndTheScannerGoesOn() {
        Phone phone = new Phone().launch().click("button_scan");

        phone.scan("not a code!");
        assertTrue(phone.describe(), phone.dialog() instanceof QrFailDialog);
        assertEquals("(1000)", text(phone, "error_code"));
        // Cancelling the failure dialog returns to the scanner, which must accept the next scan.
        phone.click("cancel_button");

        // A well-formed payload is Base64 of JSON that carries id and serverId; this one decodes
        // but names an id the server does not have, so it gives (2200) rather than (1000).
        String unknownTransfer = "{\"id\":\"no-such-transfer\",\"serverId\":\"local\"}";
        phone.scan(Base64.getEncoder().encodeToString(unknownTransfer.getBytes(StandardCharsets.UTF_8)));
        assertEquals("(2200)", text(phone, "error_code"));
        phone.click("cancel_button");

        ConnectivityManager connectivity = (ConnectivityManager) phone.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the same code that worked in the test above must fail with
        // (1050).
        shadowOf(connectivity).setActiveNetworkInfo(null);
        phone.scan(server.qrText("tax-return-2025"));
        assertEquals("(1050)", text(phone, "error_code"));
    }
}
