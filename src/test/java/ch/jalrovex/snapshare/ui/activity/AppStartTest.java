package ch.jalrovex.snapshare.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import ch.jalrovex.snapshare.Phone;
import ch.jalrovex.snapshare.R;

import java.io.File;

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

    @Test
    public void everyLayoutOfTheAppInflatesWithItsTheme() throws Exception {
        Activity activity = new Phone().launch().top();

        for (String file : new File("src/main/res/layout").list()) {
            String name = file.replace(".xml", "");
            int id = R.layout.class.getField(name).getInt(null);
            View layout = LayoutInflater.from(activity).inflate(id, new FrameLayout(activity), true);
            assertTrue(name, ((FrameLayout) layout).getChildCount() > 0);
        }
    }
}
