package ch.jalrovex.snapshare.filter;

import ch.jalrovex.snapshare.image.math.ColorUtils;

/**
 * Cleans a photographed drawing: light, colourless paper turns white, while dark lines and coloured
 * ink keep their colour. Every target pixel is written.
 */
public class ColorDrawingFilter implements PixelFilter {

    // Luminance from which a colourless pixel starts to fade to white, and where it is fully white.
    private static final int PAPER_LEVEL = 128;
    private static final int PAPER_WHITE = 200;
    // Spread between the strongest and the weakest channel from which a pixel counts as ink.
    private static final int INK_CHROMA = 60;

    @Override
    public void apply(int[] source, int[] target, int width, int height) {
        for (int i = 0; i < width * height; i++) {
            int color = source[i];
            int red = (color >> 16) & 0xff;
            int green = (color >> 8) & 0xff;
            int blue = color & 0xff;
            int chroma = Math.max(red, Math.max(green, blue)) - Math.min(red, Math.min(green, blue));

            float paper = ColorUtils.smoothstep(PAPER_LEVEL, PAPER_WHITE, ColorUtils.luminance(color))
                    * (1f - ColorUtils.smoothstep(0, INK_CHROMA, chroma));
            target[i] = ColorUtils.blendColors(paper, color | 0xFF_00_00_00, 0xFF_FF_FF_FF);
        }
    }
}
