package ch.jalrovex.snapshare.ui.utility;

import android.content.Context;
import android.util.Pair;

import ch.jalrovex.snapshare.R;
import ch.jalrovex.snapshare.SnapShareApplication;
import ch.jalrovex.snapshare.model.ImageInfo;

/**
 * Sizes of images on screen. Pairs hold width first, then height, in pixels.
 */
public class ImageUtils {

    public static int dpToPx(int dp, Context context) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Scales width x height to fit maxWidth x maxHeight, keeping the aspect ratio. For example,
     * 4000 x 3000 in 1000 x 1000 gives 1000 x 750.
     */
    public static Pair<Integer, Integer> calculateNewDimensions(int width, int height, int maxWidth, int maxHeight) {
        double scale = Math.min((double) maxWidth / width, (double) maxHeight / height);
        return new Pair<>((int) Math.round(width * scale), (int) Math.round(height * scale));
    }

    /**
     * The image's size when it is fitted into maxWidth x maxHeight after its rotation. An image
     * turned by an odd number of quarter turns is fitted with its sides swapped; the result is
     * always given in the image's own, unrotated orientation.
     */
    public static Pair<Integer, Integer> calculateImageSizeOnScreen(ImageInfo imageInfo, int maxWidth, int maxHeight) {
        int width = imageInfo.getImageWidthHeight().getWidth();
        int height = imageInfo.getImageWidthHeight().getHeight();
        if (isQuarterTurned(imageInfo)) {
            return calculateNewDimensions(width, height, maxHeight, maxWidth);
        }
        return calculateNewDimensions(width, height, maxWidth, maxHeight);
    }

    /**
     * The size of the card that shows the turned image in maxWidth x maxHeight, with the row of
     * page options below it when editing is enabled.
     */
    public static Pair<Integer, Integer> calculateImageContainerSizeOnScreen(ImageInfo imageInfo, int maxWidth, int maxHeight, boolean editingEnabled) {
        int optionsHeight = editingEnabled ? SnapShareApplication.getAppContext().getResources()
                .getDimensionPixelSize(R.dimen.image_preview_options_size) : 0;
        Pair<Integer, Integer> image = calculateImageSizeOnScreen(imageInfo, maxWidth, maxHeight - optionsHeight);
        if (isQuarterTurned(imageInfo)) {
            return new Pair<>(image.second, image.first + optionsHeight);
        }
        return new Pair<>(image.first, image.second + optionsHeight);
    }

    private static boolean isQuarterTurned(ImageInfo imageInfo) {
        return Math.round(imageInfo.getRotationAngle() / 90) % 2 != 0;
    }
}
