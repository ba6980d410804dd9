package ch.jalrovex.snapshare.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import ch.jalrovex.snapshare.Phone;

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
        assertEquals(video.getWidth() * 1040 / 1440, video.getHeight(), 1);

        phone.click("button_scan");

        assertTrue(phone.describe(), phone.top() instanceof QRScannerActivity_);
    }
}
