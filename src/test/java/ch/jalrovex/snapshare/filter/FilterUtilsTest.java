/*
 * Runs FilterUtils.applyFilter over a three-pixel strip of paper, red ink and black ink, and
 * checks each filter pixel by pixel. Black and white turns each pixel pure white or pure black,
 * colour drawing whitens the paper but keeps the ink, grayscale removes colour and colour keeps
 * it.
 */
package ch.jalrovex.snapshare.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import ch.jalrovex.snapshare.model.FilteredImage.Filter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FilterUtilsTest {

    private static final int PAPER = Color.rgb(200, 200, 190);
    private static final int RED_INK = Color.rgb(200, 30, 30);
    private static final int BLACK_INK = Color.rgb(20, 20, 20);

    /**
     * Builds a 3 x 1 bitmap so that pixels 0, 1 and 2 are paper, red ink and black ink, then reads
     * the result back with a stride of 3, the row width.
     */
    private static int[] filtered(Filter filter) {
        Bitmap source = Bitmap.createBitmap(new int[]{PAPER, RED_INK, BLACK_INK}, 3, 1, Bitmap.Config.ARGB_8888);
        Bitmap result = FilterUtils.applyFilter(source, filter);
        int[] pixels = new int[3];
        result.getPixels(pixels, 0, 3, 0, 0, 3, 1);
        return pixels;
    }

    @Test
    public void blackAndWhiteThresholdsLuminanceAt127() {
        int[] pixels = filtered(Filter.BLACK_AND_WHITE);

        assertEquals(Color.WHITE, pixels[0]);
        // Red ink is bright only in its red channel, so luminance, not its red value of 200, must
        // decide the threshold.
        assertEquals("red ink is darker than 127", Color.BLACK, pixels[1]);
        assertEquals(Color.BLACK, pixels[2]);
    }

    @Test
    public void colorDrawingWhitensPaperAndKeepsInk() {
        int[] pixels = filtered(Filter.COLOR_DRAWING);

        assertTrue(Color.red(pixels[0]) > 245 && Color.green(pixels[0]) > 245 && Color.blue(pixels[0]) > 245);
        assertTrue("red stays red", Color.red(pixels[1]) > 190 && Color.green(pixels[1]) < 40);
        assertTrue(Color.red(pixels[2]) < 30);
    }

    @Test
    public void grayscaleDropsColourAndColorBoostsIt() {
        int red = filtered(Filter.GRAYSCALE)[1];
        assertTrue(Math.abs(Color.red(red) - Color.green(red)) < 10 && Math.abs(Color.green(red) - Color.blue(red)) < 10);

        int boosted = filtered(Filter.COLOR)[1];
        // The input's red-green gap is 200 - 30 = 170, and the filter may narrow it by at most 10.
        assertTrue(Color.red(boosted) - Color.green(boosted) > 170 - 10);
    }
}
