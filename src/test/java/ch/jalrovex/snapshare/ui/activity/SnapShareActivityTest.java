/*
 * Covers files shared into the app from other apps: a share intent opens the scanner directly, and
 * after a scan the files are either uploaded byte for byte as separate documents or refused with
 * an error code and message drawn from the transfer's limits. Closing the result dialog must also
 * unregister the upload-success receiver.
 */
package ch.jalrovex.snapshare.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import ch.jalrovex.snapshare.Phone;
import ch.jalrovex.snapshare.ServerTest;
import ch.jalrovex.snapshare.ui.dialog.QrFailDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SnapShareActivityTest extends ServerTest {

    /**
     * Writes a 40 x 60 single-colour PNG to the test's temporary folder; each name must be new in
     * that folder, because TemporaryFolder.newFile refuses an existing one.
     */
    private File png(String name, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = folder.newFile(name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** What a file manager sends when the user shares these files with the app. */
    private static Intent share(String type, File... files) {
        ArrayList<Uri> uris = new ArrayList<>();
        for (File file : files) {
            uris.add(Uri.fromFile(file));
        }
        return new Intent(Intent.ACTION_SEND_MULTIPLE).setType(type).putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
    }

    private static String text(Phone phone, String id) {
        return ((TextView) phone.view(id)).getText().toString();
    }

    @Test
    public void sharedImagesReachTheReceiverUnchanged() throws Exception {
        File first = png("first.png", Color.RED);
        File second = png("second.png", Color.BLUE);
        Phone phone = new Phone().launch(share("image/png", first, second));
        // A launch with shared files goes straight to the scanner, without the start screen's scan
        // button.
        assertTrue(phone.describe(), phone.top() instanceof QRScannerActivity_);

        phone.scan(server.qrText("tax-return-2025"));
        // With files already shared, the dialog's action reads "Send" instead of "Take photos".
        assertEquals("Send", text(phone, "action_txt"));
        phone.click("black_button");

        assertEquals(phone.describe(), View.VISIBLE, phone.view("success_layout").getVisibility());
        Path transfer = server.uploads().resolve("tax-return-2025");
        // Each shared file becomes its own document, numbered from 1, and is stored under its
        // zero-based index and extension, so first.png arrives as 1/0.png and second.png as
        // 2/1.png.
        assertArrayEquals(Files.readAllBytes(first.toPath()), Files.readAllBytes(transfer.resolve("1").resolve("0.png")));
        assertArrayEquals(Files.readAllBytes(second.toPath()), Files.readAllBytes(transfer.resolve("2").resolve("1.png")));

        // a tap outside closes the dialog
        phone.dialog().cancel();
        phone.settle();
        // After the dialog closes and the phone settles, no receiver may remain registered for
        // UPLOAD_SUCC.
        assertFalse(shadowOf(phone.app).hasReceiverForIntent(new Intent("UPLOAD_SUCC")));
    }

    @Test
    public void filesTheTransferDoesNotTakeAreRefusedBeforeSending() throws Exception {
        File pdf = folder.newFile("bill.pdf");
        Files.write(pdf.toPath(), "%PDF-1.4\n".getBytes());
        Phone phone = new Phone().launch(share("application/pdf", pdf));
        phone.scan(server.qrText("tax-return-2025"));
        // A PDF shared into a transfer that takes only images is refused with (2350) when the code
        // is scanned, before any upload.
        assertTrue(phone.describe(), phone.dialog() instanceof QrFailDialog);
        assertEquals("(2350)", text(phone, "error_code"));
        assertEquals("the accepted types as the hub names them", "This request accepts: Images", text(phone, "message"));

        // Each Phone here is a fresh launch, so the earlier dialog does not carry over; four files
        // against the limit of 3 give (2310).
        phone = new Phone().launch(share("image/png", png("1.png", Color.RED), png("2.png", Color.RED), png("3.png", Color.RED), png("4.png", Color.RED)));
        phone.scan(server.qrText("tax-return-2025"));
        assertEquals("(2310)", text(phone, "error_code"));
        assertEquals("This request accepts at most 3 files.", text(phone, "message"));

        File broken = folder.newFile("broken.png");
        Files.write(broken.toPath(), "not a picture".getBytes());
        phone = new Phone().launch(share("image/png", broken));
        phone.scan(server.qrText("tax-return-2025"));
        assertEquals("(2350)", text(phone, "error_code"));
        // A file with a .png name but unreadable content is refused with the same (2350) as a
        // wrong type, and the progress overlay must be hidden again so that it does not cover the
        // dialog.
        assertEquals("no spinner over the dialog", View.GONE, phone.view("progressOverlay").getVisibility());
    }
}
