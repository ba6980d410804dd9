/*
 * Colour arithmetic on packed ARGB ints: per-channel linear blending, a weighted brightness value
 * and a smoothstep easing curve.
 */
package ch.jalrovex.snapshare.image.math;

public class ColorUtils {
    /**
     * Interpolates each of the four 8-bit channels separately. Value 0 gives color0 and value 1
     * gives color1; with value 0.5, a channel going from 0 to 255 gives 127.
     */
    public static int blendColors(float value, int color0, int color1) {
        int alpha = blendChannel(value, (color0 >> 24) & 0xff, (color1 >> 24) & 0xff);
        int red =   blendChannel(value, (color0 >> 16) & 0xff, (color1 >> 16) & 0xff);
        int green = blendChannel(value, (color0 >>  8) & 0xff, (color1 >>  8) & 0xff);
        int blue =  blendChannel(value, (color0 >>  0) & 0xff, (color1 >>  0) & 0xff);

        return (alpha << 24) | (red << 16) | (green << 8) | blue;
    }

    public static int blendChannel(float value, int channel0, int channel1) {
        // The cast truncates toward zero, so 127.5 becomes 127.
        return (int)(channel0 + (value * (channel1 - channel0)));
    }

    /**
     * Perceived brightness of an ARGB colour from 0 (black) to 255 (white), weighting the channels
     * 0.299 red, 0.587 green and 0.114 blue. Alpha is ignored.
     */
    public static int luminance(int color) {
        int red = (color >> 16) & 0xff;
        int green = (color >> 8) & 0xff;
        int blue = color & 0xff;

        return (int) (0.299f * red + 0.587f * green + 0.114f * blue);
    }

    /**
     * Returns 0 below edge0 and 1 at or above edge1, with an S-shaped curve between. For edges 0
     * and 10, x = 5 gives 0.5 and x = 2.5 gives 0.15625. When both edges are equal, the two early
     * returns cover every x, so the division is never reached.
     */
    public static float smoothstep(float edge0, float edge1, float x) {
        if (x < edge0)
            return 0.0f;
        if (x >= edge1)
            return 1.0f;

        x = (x - edge0)/(edge1 - edge0);

        return x*x*(3.0f - 2.0f*x);
    }
}
