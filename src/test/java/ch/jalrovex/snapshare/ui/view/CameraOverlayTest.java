/*
 * Checks CameraOverlay's static score for detected quadrilaterals against the expected values from
 * 0 to 3. It also checks that setting points on a laid-out overlay passes the same score to the
 * area listener.
 */
package ch.jalrovex.snapshare.ui.view;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.Point;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CameraOverlayTest {

    /**
     * Takes eight coordinates as four x, y pairs and keeps them in the order given.
     */
    private static List<Point> quad(double... xy) {
        return Arrays.asList(new Point(xy[0], xy[1]), new Point(xy[2], xy[3]), new Point(xy[4], xy[5]), new Point(xy[6], xy[7]));
    }

    @Test
    public void scoresFollowSizeAndCornerAngles() {
        assertEquals("nothing detected: move closer", 0, CameraOverlay.score(null, 1000, 1000));
        // A 200 x 200 square covers only 4 % of the 1000 x 1000 frame.
        assertEquals("too small: move closer", 0, CameraOverlay.score(quad(400, 400, 600, 400, 600, 600, 400, 600), 1000, 1000));
        // The sides (650, 115) and (-150, 855) have a dot product of 825, close to zero, so the
        // corners are right angles although the sheet is turned.
        assertEquals("a straight sheet, turned in the picture", 2, CameraOverlay.score(quad(250, 100, 900, 215, 750, 1070, 100, 955), 1000, 1200));
        assertEquals("slightly slanted: no hint, no auto-capture", 3, CameraOverlay.score(quad(300, 100, 700, 100, 900, 900, 100, 900), 1000, 1000));
        // The top edge is 300 wide against a bottom of 900, steeper than the 400 against 800 of
        // the slanted case above.
        assertEquals("steep perspective", 1, CameraOverlay.score(quad(350, 100, 650, 100, 950, 900, 50, 900), 1000, 1000));
    }

    @Test
    public void newPointsReportTheirScore() {
        CameraOverlay overlay = new CameraOverlay(RuntimeEnvironment.getApplication(), null);
        overlay.layout(0, 0, 1000, 1000);
        final int[] reported = {-1};
        overlay.setOnAreaDetected(score -> reported[0] = score);

        // An upright 800 x 800 square in the 1000 x 1000 layout must report 2, the same as the
        // turned sheet.
        overlay.setPoints(quad(100, 100, 900, 100, 900, 900, 100, 900));

        assertEquals(2, reported[0]);
    }
}
