package ch.jalrovex.snapshare.autocapture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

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
        byte[] nv21 = new byte[width * height * 3 / 2];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                nv21[y * width + x] = (byte) (inside(sheet, x, y) ? 220 : 30);
            }
        }
        for (int i = width * height; i < nv21.length; i++) {
            nv21[i] = (byte) 128;
        }
        return new Frame(new FrameDimensions(width, height), nv21, 0);
    }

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
    public void findsTheFourCornersOfALightSheetOnADarkGround() {
        PerspectiveScanner scanner = ContextualPerspectiveScanner.create(RuntimeEnvironment.getApplication());

        List<Point> corners = scanner.detectCorners(sheetFrame(480, 640, SHEET));

        assertNotNull(corners);
        assertEquals(4, corners.size());
        for (Point expected : SHEET) {
            double nearest = Double.MAX_VALUE;
            for (Point found : corners) {
                nearest = Math.min(nearest, Math.hypot(found.x - expected.x, found.y - expected.y));
            }
            assertTrue("corner " + expected + " missed by " + nearest, nearest < 12);
        }
    }
}
