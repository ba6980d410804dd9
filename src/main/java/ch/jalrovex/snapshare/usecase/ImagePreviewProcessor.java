/*
 * Renders the edited preview of a captured image from the stored original file. It applies
 * perspective correction, unsharp masking, contrast, brightness and saturation, and an optional
 * filter in that order, then rotation and letterboxing. Rotation is baked into the original file
 * and the angle is reset to 0. The result is written to the preview path, any stale Fresco
 * memory-cache entry for it is evicted, and events are posted on the shared event bus.
 * processImage changes the passed ImageInfo, including its size, rotation and cropping points.
 */
package ch.jalrovex.snapshare.usecase;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import ch.jalrovex.snapshare.bean.AppBean;
import ch.jalrovex.snapshare.bean.event.ImageInfoEvent;
import ch.jalrovex.snapshare.bean.event.SelectionIndex;
import ch.jalrovex.snapshare.model.FilteredImage;
import ch.jalrovex.snapshare.model.ImageInfo;
import ch.jalrovex.snapshare.model.ImageWidthHeight;
import ch.jalrovex.snapshare.repository.file.ImagePreviewFileDao;
import ch.jalrovex.snapshare.repository.file.utility.FileUtils;
import ch.jalrovex.snapshare.repository.utility.UriUtils;
import ch.jalrovex.snapshare.filter.FilterUtils;
import ch.jalrovex.snapshare.image.math.BitmapUtils;
import ch.jalrovex.snapshare.image.math.QuadrilateralUtils;
import ch.jalrovex.snapshare.autocapture.PerspectiveScanner;

import com.facebook.drawee.backends.pipeline.Fresco;

import java.util.List;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.opencv.core.Point;

@EBean
public class ImagePreviewProcessor {

    /**
     * Set by injection or by ContextImagePreviewProcessor; processImage calls only the static
     * write method, not this instance.
     */
    @Bean
    ImagePreviewFileDao previewFileDao;

    @Bean
    AppBean eventBus;

    /**
     * Warps only when exactly four cropping points exist, ordered top-left, top-right,
     * bottom-left, bottom-right; otherwise the input bitmap is returned unchanged. The points are
     * cloned, so shifting them inward leaves the stored cropping points unchanged.
     */
    public static Bitmap applyPerspectiveCorrection(ImageInfo imageInfo, Bitmap originalBitmap) {
        Bitmap correctedBitmap = originalBitmap;
        if (imageInfo.getCroppingPoints() != null && imageInfo.getCroppingPoints().size() == 4) {
            List<Point> croppingPoints = imageInfo.getCroppingPoints();
            Point topLeft = croppingPoints.get(0).clone();
            Point topRight = croppingPoints.get(1).clone();
            Point bottomLeft = croppingPoints.get(2).clone();
            Point bottomRight = croppingPoints.get(3).clone();
            double offsetPercent = 0.015;
            // Offset is 1.5% of the vertical span, e.g. top-left y 100 and bottom-left y 1100
            // give 15 px. Every corner moves inward by that amount.
            double offset = offsetPercent * Math.abs(bottomLeft.y - topLeft.y);
            topLeft.x += offset;
            topLeft.y += offset;
            topRight.x -= offset;
            topRight.y += offset;
            bottomLeft.x += offset;
            bottomLeft.y -= offset;
            bottomRight.x -= offset;
            bottomRight.y -= offset;
            correctedBitmap = PerspectiveScanner.warpDocument(originalBitmap, topLeft, topRight, bottomLeft, bottomRight, imageInfo.isShotInA4Mode());
        }

        return correctedBitmap;
    }

    /**
     * Returns null when the original file cannot be decoded or the warp yields null; in both cases
     * nothing is written and no event is posted.
     */
    public Bitmap processImage(ImageInfo imageInfo) {
        //Load original bitmap
        Bitmap originalBitmap = BitmapFactory.decodeFile(FileUtils.generateOriginalImageFilePath(imageInfo.getPath()).getAbsolutePath());
        if (originalBitmap == null) {
            return null;
        }

        //Apply Perspective correction
        Bitmap imageToShow = applyPerspectiveCorrection(imageInfo, originalBitmap);
        if (imageToShow == null) {
            return null;
        }

        //Apply unsharp Mask
        imageToShow = BitmapUtils.applyUnsharpMask(imageInfo, imageToShow);


        //Adjust Contrast, Brightness and Saturation
        imageToShow = BitmapUtils.adjustContrastBrightness(imageToShow, imageInfo.getContrast(), imageInfo.getBrightness(), imageInfo.getSaturation());

        //Apply Filter
        if (imageInfo.getAppliedFilter() != FilteredImage.Filter.NONE) {
                imageToShow = FilterUtils.applyFilter(imageToShow, imageInfo.getAppliedFilter());
        }


        // An angle of 90 or -270 triggers rotation, while 0, 360 or 720 skip it.
        if (imageInfo.getRotationAngle() % 360 != 0) {
            // Besides rotating both bitmaps, this rotates the cropping points and resets the angle
            // to 0, so the rewrite of the original file below keeps the next run from rotating
            // again.
            Bitmap[] rotateBitmap = ImagePreviewProcessor.rotateBitmaps(imageInfo, imageToShow, originalBitmap);
            imageToShow = rotateBitmap[0];
            originalBitmap = rotateBitmap[1];

            //Override original Bitmap to prevent rotating twice!
            ImagePreviewFileDao.write(FileUtils.generateOriginalImageFilePath(imageInfo.getPath()).getAbsolutePath(), originalBitmap);
        }

        //Letterbox non A4 images
        if(!imageInfo.isShotInA4Mode()) {
            // The reference passed is the original bitmap, already rotated if the branch above
            // ran, together with the processed image.
            imageToShow = PerspectiveScanner.letterbox(originalBitmap, imageToShow);
        }

        //IMPORTANT!! save Bitmap to be able to restore everything later on
        imageInfo.setImageWidthHeight(new ImageWidthHeight(imageToShow.getWidth(), imageToShow.getHeight()));
        // Only a successful write evicts the cache and posts events; on failure the bitmap is
        // still returned.
        if(ImagePreviewFileDao.write(imageInfo.getPath(), imageToShow)) {
            //If write was successful, evict from cache
            if(Fresco.getImagePipeline().isInBitmapMemoryCache(UriUtils.initWithPath(imageInfo.getPath()))) {
                Fresco.getImagePipeline().evictFromCache(UriUtils.initWithPath(imageInfo.getPath()));
            }

            // SelectionIndex is posted before ImageInfoEvent, so listeners see the selection
            // update first.
            eventBus.post(new SelectionIndex());
            // Load correctly processed preview
            eventBus.post(new ImageInfoEvent(imageInfo));
        }

        return imageToShow;
    }

    /**
     * Rotates Bitmap according to saved angle
     */
    public static Bitmap[] rotateBitmaps(ImageInfo imageInfo, Bitmap imageToShow, Bitmap originalBitmap) {

        // Rotate Points
        QuadrilateralUtils.rotateQuad(imageInfo.getCroppingPoints(), (int) imageInfo.getRotationAngle(), originalBitmap.getWidth(), originalBitmap.getHeight());
        // postRotate with the negated angle turns a stored 90 into a 90-degree counter-clockwise
        // turn on screen; a 4000x3000 bitmap becomes 3000x4000.
        Matrix matrix = new Matrix();
        matrix.postRotate(-imageInfo.getRotationAngle());
        imageToShow = Bitmap.createBitmap(imageToShow, 0, 0, imageToShow.getWidth(), imageToShow.getHeight(), matrix, true);

        // Rotate Bitmap
        Matrix rotateMatrix = new Matrix();

        rotateMatrix.postRotate(-imageInfo.getRotationAngle());
        // originalBitmap is replaced only after rotateQuad, so the points are rotated against the
        // width and height from before rotation.
        originalBitmap = Bitmap.createBitmap(originalBitmap, 0, 0, originalBitmap.getWidth(), originalBitmap.getHeight(), rotateMatrix, true);

        // Update Image Width and height
        if (imageInfo.getRotationAngle() % 180 != 0) {
            imageInfo.setImageWidthHeight(new ImageWidthHeight(imageInfo.getImageWidthHeight().getHeight(), imageInfo.getImageWidthHeight().getWidth()));
        }

        imageInfo.setRotationAngle(0);

        // The processed image comes first and the rotated original second; processImage reads them
        // in that order.
        return new Bitmap[]{imageToShow, originalBitmap};
    }
}
