/*
 * Drives the camera screen from a real scan against the test server, using a generated photo of a
 * sheet. Both auto-capture and the capture button must give a page that holds only the sheet,
 * straightened onto an A4 page. A camera granted through the permission prompt must stop, with its
 * sensor listeners removed, when the screen is cancelled. DocumentPreviewActivityTest builds its
 * pages on openCamera.
 */
package ch.jalrovex.snapshare.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.SensorManager;

import ch.jalrovex.snapshare.Phone;
import ch.jalrovex.snapshare.ServerTest;
import ch.jalrovex.snapshare.repository.file.ImagePreviewFileDao_;
import ch.jalrovex.snapshare.repository.store.PrefManager_;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest extends ServerTest {

    /** A photo of a light, slightly yellow 360 x 480 sheet, turned by 10 degrees, on a dark ground. */
    static File sheetPhoto(TemporaryFolder folder) throws Exception {
        // The 360 x 480 rectangle spans x 120..480 and y 160..640, so its centre is (300, 400),
        // the same point the canvas turns about; this keeps the turned sheet inside the 600 x 800
        // frame.
        Bitmap photo = Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(photo);
        canvas.drawColor(Color.rgb(40, 40, 40));
        canvas.rotate(10, 300, 400);
        Paint paint = new Paint();
        paint.setColor(Color.rgb(190, 180, 160));
        canvas.drawRect(120, 160, 480, 640, paint);
        File file = folder.newFile("sheet.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Lossless PNG keeps the grey levels exact for the thresholds the assertions use.
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Opens the camera from a scan, as "take photos" in the sending dialog does. */
    static Phone openCamera(TemporaryFolder folder, ReplacementServer server, boolean autoCapture) throws Exception {
        // The photo path goes into the snapshare.camera.picture system property before the app
        // starts, so it is already set when the camera screen opens.
        System.setProperty("snapshare.camera.picture", sheetPhoto(folder).getPath());
        Phone phone = new Phone();
        // The auto-capture preference is written before launch so that it is already stored when
        // the camera screen opens.
        new PrefManager_(phone.app).cameraAutoCapture().put(autoCapture);
        // Launch, press scan, read the transfer's code, then press "take photos" in the sending
        // dialog.
        phone.launch().click("button_scan").scan(server.qrText("tax-return-2025")).click("black_button");
        assertTrue(phone.describe(), phone.top() instanceof CameraActivity_);
        return phone;
    }

    /** The page holds the sheet alone, upright, with its own aspect, on a white A4 page. */
    private static void assertSheetStraightened(Phone phone) {
        assertTrue(phone.describe(), phone.top() instanceof DocumentPreviewActivity_);
        Bitmap page = BitmapFactory.decodeFile(ImagePreviewFileDao_.getInstance_(phone.app).getImage(0).getPath());
        // The green channel serves as grey: the ground is 40 and the sheet 180 in green, so a
        // value under 100 counts leftover ground and a value under 240 marks anything that is not
        // white page.
        int ground = 0, left = page.getWidth(), right = 0, top = page.getHeight(), bottom = 0;
        for (int y = 0; y < page.getHeight(); y++) {
            for (int x = 0; x < page.getWidth(); x++) {
                int grey = Color.green(page.getPixel(x, y));
                ground += grey < 100 ? 1 : 0;
                if (grey < 240) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        // Fewer than 1 % of the page's pixels may still be dark ground.
        assertTrue("dark ground left on the page: " + ground, ground < page.getWidth() * page.getHeight() / 100);
        // The box must match 360 / 480 = 0.75 within 0.03, which holds only if the sheet was cut
        // along its own edges and turned upright; a sheet left at 10 degrees has a wider bounding
        // box.
        assertEquals("the sheet's aspect", 360.0 / 480, (right - left + 1.0) / (bottom - top + 1), 0.03);
        // 1 / sqrt(2), about 0.707, is the width-to-height ratio of A4 (210 x 297 mm).
        assertEquals("an A4 page", 1 / Math.sqrt(2), (double) page.getWidth() / page.getHeight(), 0.01);
    }

    @Test
    public void theSheetIsTakenByItselfOnceItHoldsStill() throws Exception {
        Phone phone = openCamera(folder, server, true);

        // Five seconds gives auto-capture time to find the still sheet; settle then lets the move
        // to the preview finish.
        phone.waitFor(5000).settle();

        assertSheetStraightened(phone);
    }

    @Test
    public void aCameraAllowedWhenAskedStopsWithItsSensorsWhenTheScreenCloses() throws Exception {
        System.setProperty("snapshare.camera.picture", sheetPhoto(folder).getPath());
        Phone phone = new Phone();
        new PrefManager_(phone.app).cameraAutoCapture().put(false);
        // Denying CAMERA before launch makes the camera screen request it, so the grant path below
        // is the one that runs.
        shadowOf(phone.app).denyPermissions(Manifest.permission.CAMERA);
        phone.launch().click("button_scan").scan(server.qrText("tax-return-2025")).click("black_button");
        Activity camera = phone.top();
        // the user allows the camera when the screen asks for it
        shadowOf(phone.app).grantPermissions(Manifest.permission.CAMERA);
        // The request the camera screen made is answered with its own request code and
        // permissions, as the system would answer it.
        ShadowActivity.PermissionsRequest asked = shadowOf(camera).getLastRequestedPermission();
        camera.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});

        phone.click("toolbar_options").click("white_button");

        List<ShadowLog.LogItem> cameraLog = ShadowLog.getLogsForTag("PhotoCamera");
        // The last entry under the PhotoCamera tag must read "stopped", and no sensor listener may
        // stay registered.
        assertEquals("stopped", cameraLog.get(cameraLog.size() - 1).msg);
        assertTrue(shadowOf((SensorManager) camera.getSystemService(Context.SENSOR_SERVICE)).getListeners().isEmpty());
    }

    @Test
    public void theCaptureButtonTakesTheSheetByHand() throws Exception {
        Phone phone = openCamera(folder, server, false);
        // With auto-capture off, three seconds with a still sheet must leave the camera screen
        // open.
        phone.waitFor(3000);
        assertTrue("no auto-capture when it is off", phone.top() instanceof CameraActivity_);

        phone.click("capture");

        assertSheetStraightened(phone);
    }
}
