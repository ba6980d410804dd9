package ch.jalrovex.snapshare;

import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import ch.jalrovex.snapshare.ui.activity.ImageEditActivity_;
import ch.jalrovex.snapshare.ui.view.CropOverlay;

import java.io.File;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric, its host here, as a phone's launcher does, and prints what the
 * screen shows. Not part of the test suite: run it with mvn -q test -Dtest=StartApp
 *
 * <p>-Dactions="a;b;..." then does what a user does, printing the screen after each step:
 * click:ID taps the view with that id, scan:TEXT holds a QR code with that text before the
 * scanner, wait:MS lets that much time pass, back presses Back, drag:ID:X1,Y1,X2,Y2 drags a finger
 * across the view from one point to another (the crop screen's corners are printed).
 *
 * <p>-Dshare=FILE,FILE,... starts the app as another app does that shares these files with it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        String share = System.getProperty("share");
        Phone phone = share == null ? new Phone().launch() : new Phone().launch(share(share.split(",")));
        System.out.println(phone.describe());
        for (String action : System.getProperty("actions", "").split(";")) {
            String[] step = action.trim().split(":", 2);
            if (step[0].equals("click")) {
                phone.click(step[1]);
            } else if (step[0].equals("scan")) {
                phone.scan(step[1]);
            } else if (step[0].equals("wait")) {
                phone.waitFor(Long.parseLong(step[1]));
            } else if (step[0].equals("back")) {
                phone.back();
            } else if (step[0].equals("drag")) {
                String[] view = step[1].split(":");
                String[] xy = view[1].split(",");
                phone.drag(view[0], Float.parseFloat(xy[0]), Float.parseFloat(xy[1]), Float.parseFloat(xy[2]), Float.parseFloat(xy[3]));
            } else {
                continue;
            }
            System.out.println("> " + action.trim() + "\n" + phone.describe());
            if (phone.top() instanceof ImageEditActivity_) {
                System.out.println("Crop corners: " + ((CropOverlay) phone.view("cropOverlay")).getPoints());
            }
        }
    }

    private static Intent share(String... paths) {
        ArrayList<Uri> files = new ArrayList<>();
        for (String path : paths) {
            files.add(Uri.fromFile(new File(path).getAbsoluteFile()));
        }
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(paths[0]));
        return new Intent(Intent.ACTION_SEND_MULTIPLE).setType(type).putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
    }
}
