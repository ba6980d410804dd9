/*
 * Walks the app's first screens on the simulated phone. The launcher opens SnapShareActivity_,
 * whose video area keeps a 1440 : 1040 shape; a page-preview event on the session bus raises no
 * dialog; and the scan button opens the QR scanner.
 */
package ch.jalrovex.snapshare.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import ch.jalrovex.snapshare.Phone;
import ch.jalrovex.snapshare.bean.SessionBean;
import ch.jalrovex.snapshare.bean.event.ImagePreviewEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void theLauncherOpensTheStartScreenWhereScanOpensTheScanner() {
        Phone phone = new Phone().launch();

        assertTrue(phone.describe(), phone.top() instanceof SnapShareActivity_);
        View video = phone.view("video_layout");
        // The height must be the width times 1040 / 1440, within one pixel; a layout 720 px wide
        // would be 520 px high.
        assertEquals(video.getWidth() * 1040 / 1440, video.getHeight(), 1);
        SessionBean.getInstance(phone.app).post(new ImagePreviewEvent());
        assertNull("a page preview is no connection error", phone.settle().dialog());

        phone.click("button_scan");

        assertTrue(phone.describe(), phone.top() instanceof QRScannerActivity_);
    }
}
