/*
 * Exercises the page preview after photos are captured through the camera screen. The tests count,
 * delete, turn and zoom pages, edit one with a crop and black and white, send pages to the test
 * server, fail when a page file is gone, and cancel back to the start screen. Pages are read back
 * through ImagePreviewFileDao, and each saved file is measured by the bounding box of its
 * non-white pixels.
 */
package ch.jalrovex.snapshare.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ch.jalrovex.snapshare.Phone;
import ch.jalrovex.snapshare.ServerTest;
import ch.jalrovex.snapshare.bean.SessionBean;
import ch.jalrovex.snapshare.bean.event.ImageInfoEvent;
import ch.jalrovex.snapshare.model.FilteredImage;
import ch.jalrovex.snapshare.model.ImageInfo;
import ch.jalrovex.snapshare.repository.file.ImagePreviewFileDao_;
import ch.jalrovex.snapshare.ui.view.CropOverlay;

import com.squareup.otto.Bus;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.Point;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DocumentPreviewActivityTest extends ServerTest {

    /** Scans, takes photos and captures the given number of pages by hand. */
    private Phone pages(int count) throws Exception {
        Phone phone = CameraActivityTest.openCamera(folder, server, false);
        for (int i = 0; i < count; i++) {
            if (i > 0) {
                phone.click("addImage");
            }
            phone.waitFor(2000).click("capture");
        }
        // Each capture must add exactly one stored page.
        assertEquals(count, pages(phone).size());
        return phone;
    }

    private static List<ImageInfo> pages(Phone phone) {
        return ImagePreviewFileDao_.getInstance_(phone.app).getImages();
    }

    /** The page views that the bus still calls. */
    private static long pageViewsOnTheBus(Phone phone) throws Exception {
        // Otto's Bus keeps its registered handlers in the private handlersByType map, keyed by
        // event class, so the map is read by reflection; the cast works because the session bean
        // instance is that Bus.
        Field handlers = Bus.class.getDeclaredField("handlersByType");
        handlers.setAccessible(true);
        Set<?> imageHandlers = ((Map<?, Set<?>>) handlers.get(SessionBean.getInstance(phone.app))).get(ImageInfoEvent.class);
        // A handler counts when its string form names ImagePreviewItemView, so the result is the
        // number of page views still subscribed to ImageInfoEvent.
        return imageHandlers.stream().filter(handler -> handler.toString().contains("ImagePreviewItemView")).count();
    }

    /** Width over height of what is not white on the saved page. */
    private static double contentAspect(ImageInfo page) {
        Bitmap bitmap = BitmapFactory.decodeFile(page.getPath());
        int left = bitmap.getWidth(), right = 0, top = bitmap.getHeight(), bottom = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                // A blue value below 235 marks content: the sheet's blue is 160 against a white
                // page, so the box covers the sheet, and a 360 x 480 sheet gives 0.75.
                if (Color.blue(bitmap.getPixel(x, y)) < 235) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        return (right - left + 1.0) / (bottom - top + 1);
    }

    @Test
    public void pagesAreCountedDeletedTurnedAndZoomed() throws Exception {
        Phone phone = pages(2);
        // Both page counters, "1 / 2" and "2 / 2", must appear in the screen description.
        assertTrue(phone.describe(), phone.describe().contains("1 / 2") && phone.describe().contains("2 / 2"));

        ImageInfo second = pages(phone).get(1);
        // Deleting removes the page on show, the first one, so the former second page must be the
        // only one left, under the same file path.
        phone.click("deleteImage");
        assertEquals(1, pages(phone).size());
        assertEquals(second.getPath(), pages(phone).get(0).getPath());
        // Every view in the carousel must still be subscribed and no other view may be, so the
        // deleted page's view must have unregistered.
        assertEquals("the deleted page's view is off the bus", ((RecyclerView) phone.view("documentCarousel")).getChildCount(), pageViewsOnTheBus(phone));

        assertEquals("upright", 0.75, contentAspect(second), 0.05);
        phone.click("rotateImage");
        // A quarter turn swaps width and height, so the aspect becomes 1 / 0.75, about 1.33, with
        // a wider margin of 0.08.
        assertEquals("turned by a quarter", 1 / 0.75, contentAspect(second), 0.08);

        phone.click("imageView");
        assertTrue(phone.describe(), phone.top() instanceof ZoomActivity_);
        // The zoom screen must open on position 0, the only page left.
        assertEquals(0, phone.top().getIntent().getIntExtra("imagePosition", -1));
        phone.click("cancelZoom");

        phone.click("deleteImage");
        // Deleting the last page leads back to the camera rather than to an empty preview.
        assertTrue("the camera opens when no page is left", phone.top() instanceof CameraActivity_);
    }

    @Test
    public void anEditWithASmallerCropInBlackAndWhiteSavesASmallerGreyPage() throws Exception {
        Phone phone = pages(1);
        ImageInfo page = pages(phone).get(0);
        Bitmap before = BitmapFactory.decodeFile(page.getPath());
        phone.click("edit");
        CropOverlay overlay = phone.view("cropOverlay");
        // Overlay points 0 and 2 are taken as the crop's top-left and bottom-right corners.
        Point topLeft = overlay.getPoints().get(0);
        Point bottomRight = overlay.getPoints().get(2);
        // Each corner is dragged inward by an eighth of the overlay's width and height; an 800 px
        // wide overlay gives dx = 100 at both ends, a quarter of the width in all.
        float dx = overlay.getWidth() / 8f, dy = overlay.getHeight() / 8f;

        phone.drag("cropOverlay", (float) topLeft.x, (float) topLeft.y, (float) topLeft.x + dx, (float) topLeft.y + dy);
        phone.drag("cropOverlay", (float) bottomRight.x, (float) bottomRight.y, (float) bottomRight.x - dx, (float) bottomRight.y - dy);
        // black and white stays on across a look at the crop and back
        phone.click("switch_bw").click("rl_crop").click("rl_adjust").click("done");

        assertTrue(phone.describe(), phone.top() instanceof DocumentPreviewActivity_);
        Bitmap after = BitmapFactory.decodeFile(page.getPath());
        // Both sides of the saved page must shrink below 95 % of their size before the edit.
        assertTrue(after.getWidth() + "x" + after.getHeight(), after.getWidth() < before.getWidth() * 0.95 && after.getHeight() < before.getHeight() * 0.95);
        int sheet = after.getPixel(after.getWidth() / 2, after.getHeight() / 2);
        // Red and blue within 3 of each other at the centre show the sheet came out grey.
        assertEquals("grey", Color.red(sheet), Color.blue(sheet), 3);
        // The black and white switch is recorded on the page as the GRAYSCALE filter.
        assertEquals(FilteredImage.Filter.GRAYSCALE, page.getAppliedFilter());
    }

    @Test
    public void sendingPutsThePagesOnTheServerAsTheyAre() throws Exception {
        Phone phone = pages(2);
        byte[] first = Files.readAllBytes(Paths.get(pages(phone).get(0).getPath()));
        byte[] second = Files.readAllBytes(Paths.get(pages(phone).get(1).getPath()));

        phone.click("ll_send");

        assertEquals(phone.describe(), View.VISIBLE, phone.view("success_layout").getVisibility());
        // The server stores the first document under tax-return-2025/1 with its pages as 1.jpg and
        // 2.jpg, and their bytes must equal the saved files, so sending must not re-encode them.
        Path document = server.uploads().resolve("tax-return-2025").resolve("1");
        assertArrayEquals(first, Files.readAllBytes(document.resolve("1.jpg")));
        assertArrayEquals(second, Files.readAllBytes(document.resolve("2.jpg")));
        phone.click("success_button");
        // Confirming the success screen returns to the scanner for the next code.
        assertTrue(phone.describe(), phone.top() instanceof QRScannerActivity_);
    }

    @Test
    public void aPageThatCannotBeReadIsNotSent() throws Exception {
        Phone phone = pages(1);
        // Removing the saved file makes the page unreadable when it is sent, which must end in
        // error (2500).
        new File(pages(phone).get(0).getPath()).delete();

        phone.click("ll_send");

        assertEquals(phone.describe(), "(2500)", ((TextView) phone.view("error_code")).getText().toString());
    }

    @Test
    public void cancellingTheScanClosesTheScannerToo() throws Exception {
        Phone phone = pages(1);

        // Cancelling from the options menu must skip the scanner that opened the camera and go
        // back to the start screen.
        phone.click("toolbar_options").click("white_button");

        assertTrue(phone.describe(), phone.top() instanceof SnapShareActivity_);
    }
}
