/*
 * Replaces each pixel's RGB with a blend of 0 and 0xFFFFFF, weighted by smoothstep of its
 * luminance, and keeps its alpha. apply copies each row into a buffer, tints it there and writes
 * it back at the same offsets.
 */
package ch.jalrovex.snapshare.filter;

import ch.jalrovex.snapshare.image.math.ColorUtils;

public class TintFilter implements PixelFilter {

    private int tintLevel;
    private int tintStrength;

    public TintFilter() {
        this(127);
    }

    public TintFilter(int tintLevel) {
        this.tintLevel = tintLevel;
        // Both smoothstep edges get the same value.
        tintStrength = tintLevel;
    }

    private int tintPixel(int color) {
        int value = ColorUtils.luminance(color);

        float level = ColorUtils.smoothstep(tintLevel, tintStrength, value);
        int newColor = ColorUtils.blendColors(level, 0, 0xFF_FF_FF);

        // keep the alpha channel, replace the RGB part
        color = (color & 0xFF_00_00_00) | (newColor & 0xFF_FF_FF);

        return color;
    }

    @Override
    public void apply(int[] source, int[] target, int width, int height) {
        int srcIndex = 0, dstIndex = 0;

        // One row buffer is reused for every row, so the extra memory stays at width ints.
        int[] rgb = new int[width];

        for (int y = 0; y < height; y++) {
            srcIndex = y * width;
            dstIndex = 0;
            for (int s = srcIndex; s < srcIndex + width; s++, dstIndex++) {
                rgb[dstIndex] = source[s];
            }

            for (int x = 0; x < width; x++) {
                rgb[x] = tintPixel(rgb[x]);
            }

            srcIndex = y * width;
            dstIndex = 0;
            for (int s = srcIndex; s < srcIndex + width; s++, dstIndex++) {
                target[s] = rgb[dstIndex];
            }
        }
    }
}
