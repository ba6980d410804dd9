/*
 * Tests the perspective scanner on synthetic camera frames. sheetCorners places a turned
 * rectangle, sheetFrame paints it light on a dark NV21 frame, and inside decides which pixels
 * belong to it. The tests check that detectCorners finds the four corners within 12 pixels, and
 * that a frame turned by 180 degrees keeps its 480 x 640 size. They also check that
 * correctPerspective stores the corners in reading order and keeps the page upright, and that a
 * sheet too small to take leaves the whole photo. Where a photo is cut, the test calls
 * detectCorners on a frame before correctPerspective.
 */
package ch.jalrovex.snapshare.autocapture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import ch.jalrovex.snapshare.model.ImageInfo;
import ch.jalrovex.snapshare.model.ImageWidthHeight;

import java.util.ArrayList;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.Point;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import photo.capture.preview.Frame;
import photo.capture.size.FrameDimensions;

@RunWith(RobolectricTestRunner.class)
public class PerspectiveScannerTest {

    /** A light 300 x 420 sheet turned by 10 degrees around the centre of a dark 480 x 640 frame. */
    static final Point[] SHEET = sheetCorners(240, 320, 300, 420, 10);

    /**
     * Turns the corner offsets about (cx, cy) by the given degrees, clockwise on screen because y
     * grows downward. Before turning, the corners are top-left, top-right, bottom-right and
     * bottom-left. For example, w = 300 and h = 420 at 0 degrees around (240, 320) give a first
     * corner of (90, 110).
     */
    static Point[] sheetCorners(double cx, double cy, double w, double h, double degrees) {
        double a = Math.toRadians(degrees);
        double[][] offsets = {{-w / 2, -h / 2}, {w / 2, -h / 2}, {w / 2, h / 2}, {-w / 2, h / 2}};
        Point[] corners = new Point[4];
        for (int i = 0; i < 4; i++) {
            double x = offsets[i][0], y = offsets[i][1];
            corners[i] = new Point(cx + x * Math.cos(a) - y * Math.sin(a), cy + x * Math.sin(a) + y * Math.cos(a));
        }
        return corners;
    }

    /** NV21 bytes of a grey picture: the luminance plane, then neutral chroma. */
    static Frame sheetFrame(int width, int height, Point[] sheet) {
        // NV21 holds one luminance byte per pixel followed by the chroma half as large again: for
        // 480 x 640 that is 307200 + 153600 = 460800 bytes.
        byte[] nv21 = new byte[width * height * 3 / 2];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                nv21[y * width + x] = (byte) (inside(sheet, x, y) ? 220 : 30);
            }
        }
        for (int i = width * height; i < nv21.length; i++) {
            // 128 means zero for both chroma channels, so the frame is pure grey.
            nv21[i] = (byte) 128;
        }
        return new Frame(new FrameDimensions(width, height), nv21, 0);
    }

    /**
     * A point is inside when its cross product with each edge is non-negative. With the corners in
     * sheetCorners order and y growing downward, that is the inner side of every edge, and points
     * on an edge count as inside.
     */
    private static boolean inside(Point[] quad, double x, double y) {
        for (int i = 0; i < 4; i++) {
            Point a = quad[i], b = quad[(i + 1) % 4];
            if ((b.x - a.x) * (y - a.y) - (b.y - a.y) * (x - a.x) < 0) {
                return false;
            }
        }
        return true;
    }

    @Test
    public void theCapturedPhotoIsCutToTheSheetInReadingOrder() {
        PerspectiveScanner scanner = ContextualPerspectiveScanner.create(RuntimeEnvironment.getApplication());
        scanner.detectCorners(sheetFrame(480, 640, SHEET));
        // the photo shows the same sheet, with a dark mark in its top-left corner
        Bitmap photo = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
        // The mark sits a fifth of the way along the diagonal from the top-left corner, so on the
        // cut page it should fall near (w/5, h/5).
        Point mark = new Point(SHEET[0].x * 0.8 + SHEET[2].x * 0.2, SHEET[0].y * 0.8 + SHEET[2].y * 0.2);
        for (int y = 0; y < 640; y++) {
            for (int x = 0; x < 480; x++) {
                boolean marked = Math.hypot(x - mark.x, y - mark.y) < 30;
                photo.setPixel(x, y, inside(SHEET, x, y) ? (marked ? Color.BLACK : Color.LTGRAY) : Color.DKGRAY);
            }
        }
        ImageInfo imageInfo = new ImageInfo("page.jpg", new ArrayList<>(), new ImageWidthHeight(480, 640), false, 0);

        Bitmap page = scanner.correctPerspective(photo, imageInfo);

        List<Point> stored = imageInfo.getCroppingPoints();
        // Reading order is top-left, top-right, bottom-left, bottom-right, which swaps the last
        // two corners of sheetCorners' order.
        Point[] readingOrder = {SHEET[0], SHEET[1], SHEET[3], SHEET[2]};
        for (int i = 0; i < 4; i++) {
            assertTrue("corner " + i + " is " + stored.get(i), Math.hypot(stored.get(i).x - readingOrder[i].x, stored.get(i).y - readingOrder[i].y) < 12);
        }
        int w = page.getWidth(), h = page.getHeight();
        // BLACK has red 0 and LTGRAY has red 204, so below 60 means the mark and above 150 means
        // plain sheet. A flipped or turned page would put the mark elsewhere.
        assertTrue("the mark stays top left", Color.red(page.getPixel(w / 5, h / 5)) < 60);
        assertTrue(Color.red(page.getPixel(w * 4 / 5, h * 4 / 5)) > 150);
    }

    @Test
    public void aFrameTurnedByAHalfTurnKeepsItsSize() {
        PerspectiveScanner scanner = ContextualPerspectiveScanner.create(RuntimeEnvironment.getApplication());
        Frame upright = sheetFrame(480, 640, SHEET);

        // The frame reuses the upright frame's size and bytes with the rotation set to 180. A half
        // turn swaps no sides, so the frame size must stay 480 x 640.
        List<Point> corners = scanner.detectCorners(new Frame(upright.size, upright.image, 180));

        assertEquals(480, scanner.getFrameSize().width, 0);
        assertEquals(640, scanner.getFrameSize().height, 0);
        assertNotNull(corners);
    }

    @Test
    public void aSheetTooSmallToTakeLeavesThePhotoWhole() {
        PerspectiveScanner scanner = ContextualPerspectiveScanner.create(RuntimeEnvironment.getApplication());
        // A 200 x 280 sheet covers 56000 of 307200 pixels, about 18 percent, and detectCorners
        // must return null for it.
        assertNull(scanner.detectCorners(sheetFrame(480, 640, sheetCorners(240, 320, 200, 280, 0))));
        ImageInfo imageInfo = new ImageInfo("page.jpg", new ArrayList<>(), new ImageWidthHeight(480, 640), false, 0);

        scanner.correctPerspective(Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888), imageInfo);

        // With no corners detected, the cropping points span the full photo in reading order.
        assertEquals(List.of(new Point(0, 0), new Point(480, 0), new Point(0, 640), new Point(480, 640)), imageInfo.getCroppingPoints());
    }

    @Test
    public void findsTheFourCornersOfALightSheetOnADarkGround() {
        PerspectiveScanner scanner = ContextualPerspectiveScanner.create(RuntimeEnvironment.getApplication());

        List<Point> corners = scanner.detectCorners(sheetFrame(480, 640, SHEET));

        assertNotNull(corners);
        assertEquals(4, corners.size());
        // Each expected corner is matched to the nearest found one, so the order in which they are
        // returned does not matter here.
        for (Point expected : SHEET) {
            double nearest = Double.MAX_VALUE;
            for (Point found : corners) {
                nearest = Math.min(nearest, Math.hypot(found.x - expected.x, found.y - expected.y));
            }
            assertTrue("corner " + expected + " missed by " + nearest, nearest < 12);
        }
    }
}
