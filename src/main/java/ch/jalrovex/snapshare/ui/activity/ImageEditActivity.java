/*
 * Lets the user edit one stored image in two modes: a crop mode where a four-corner overlay marks
 * a perspective quad, and an adjust mode with brightness and contrast sliders, an auto-correct
 * toggle and a grayscale switch. initImageInfo builds a working ImageInfo from the DAO entry at
 * imageInfoIndex, and init waits for the container's first layout before loadImage decodes the
 * original. Each preview runs unsharp mask, then contrast/brightness/saturation, then scaling to
 * the screen box, then the filter. Corner points are converted between overlay pixels and
 * original-image pixels in both directions. imageInfo, bmOriginal and bmCropped are shared between
 * background tasks and the UI thread, and done writes the working ImageInfo back to the stored
 * one.
 */
package ch.jalrovex.snapshare.ui.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import ch.jalrovex.snapshare.R;
import ch.jalrovex.snapshare.usecase.ImagePreviewProcessor;
import ch.jalrovex.snapshare.filter.FilterUtils;
import ch.jalrovex.snapshare.image.math.BitmapUtils;
import ch.jalrovex.snapshare.image.math.QuadrilateralUtils;
import ch.jalrovex.snapshare.model.FilteredImage;
import ch.jalrovex.snapshare.model.ImageInfo;
import ch.jalrovex.snapshare.repository.file.ImagePreviewFileDao;
import ch.jalrovex.snapshare.repository.file.utility.FileUtils;
import ch.jalrovex.snapshare.ui.utility.ImageUtils;
import ch.jalrovex.snapshare.ui.view.CropOverlay;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterExtras;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.api.BackgroundExecutor;
import org.opencv.core.Point;
import org.opencv.core.Size;

import uk.co.senab.photoview.PhotoView;

@EActivity(R.layout.activity_image_edit)
public class ImageEditActivity extends BaseActivity
        implements CropOverlay.CropOverlayActionListener {
    /**
     * Both the task id and the serial key of cropGridMoved. Serial runs the stores one after
     * another in order, and cropStarted cancels every task with this id when a new drag begins.
     */
    public static final String BACKGROUND_CROPPING = "cropping";
    /**
     * Brightness slider progress 0..100 maps to brightness by adding BRIGHTNESS_MIN, so progress
     * 50 means brightness 0.
     */
    public static final float BRIGHTNESS_MAX = 50f;
    public static final float BRIGHTNESS_MIN = -50f;
    public static final float CONTRAST_MAX = 3f;
    public static final float CONTRAST_MIN = 0.5f;
    /**
     * Slider steps per unit of contrast: progress = (contrast - CONTRAST_MIN) * 40, so contrast
     * 1.0 gives 20, and the slider's max of 80 gives 2.5.
     */
    public static final int CONTRAST_MULTIPLIER = 40;
    /**
     * Values set by autoCorrect. The two unsharp values are set only there; manualCorrect sets
     * them back to null.
     */
    public static final float AUTO_BRIGHTNESS = 0f;
    public static final float AUTO_CONTRAST = 1.25f;
    public static final float AUTO_SATURATION = 0.16f;
    public static final double AUTO_UNSHARP_BLUR_SIZE = 7.0;
    public static final double AUTO_UNSHARP_SUBTRACT = 1;
    private static final float SATURATION = 1f;
    /**
     * Neutral values used by manualCorrect, and by setAdjustUI when ImageInfo has no brightness or
     * contrast.
     */
    private static final float BRIGHTNESS = 0f;
    private static final float CONTRAST = 1f;
    private static final String TAG = ImageEditActivity.class.getSimpleName();
    @Bean ImagePreviewFileDao imagePreviewFileDao;
    @Bean ImagePreviewProcessor imageEditingUseCase;
    /**
     * Index of the image in the DAO, read by initImageInfo and done, and shown 1-based in the
     * title.
     */
    @Extra int imageInfoIndex;
    @ViewById ImageView image;
    @ViewById PhotoView img_cropped;
    @ViewById CropOverlay cropOverlay;
    @ViewById RelativeLayout container;
    @ViewById RelativeLayout cropLayout;
    @ViewById SeekBar sbBrightness;
    @ViewById SeekBar sbContrast;
    @ViewById RelativeLayout edt_container;
    @ViewById ImageView img_crop;
    @ViewById ImageView img_adjust;
    @ViewById TextView txt_crop;
    @ViewById TextView txt_adjust;
    @ViewById TextView documentNamePreview;
    @ViewById ImageView img_filter_bw;
    @ViewById RelativeLayout switch_bw;
    @ViewById TextView txt_filter_bw;
    @ViewById RelativeLayout rl_automatic;
    @ViewById ImageView img_filter_automatic;
    @ViewById RelativeLayout rl_crop;
    @ViewById RelativeLayout rl_adjust;
    @ViewById TextView txt_filter_automatic;
    @ViewById RelativeLayout progressOverlay;
    /**
     * Full-resolution decoded original. Every preview starts from it, either directly or through
     * bmCropped.
     */
    private Bitmap bmOriginal;
    /**
     * Pixel size of bmOriginal, stored by loadImage. Both point conversions divide or multiply by
     * it, so it must be set before any crop point is mapped.
     */
    private Size originalImageSize = new Size();
    /**
     * When nonzero, the point conversions divide by swapped view dimensions and rotate the quad by
     * this amount.
     */
    private int rotationDelta = 0;
    /**
     * Working copy that all edits go to, until done copies it onto the stored ImageInfo.
     */
    private ImageInfo imageInfo;
    /**
     * Fitted size of the original inside the container, computed once in loadImage.
     * getScaledBitmap uses it as the bounding box for every preview, including cropped ones.
     */
    private Pair<Integer, Integer> imageSizeOnScreen;
    private boolean isImageBw = false;
    /**
     * Starts true, so the first switch to adjust mode applies autoCorrect.
     */
    private boolean isImageAutoCorrected = true;
    /**
     * Cached perspective-corrected original. It is cleared whenever the crop points change, so
     * processAndShowImage recomputes it from the new quad.
     */
    private Bitmap bmCropped;

    /**
     * Used by loadImage when the original cannot be decoded.
     */
    public void cancel() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    /**
     * Background thread that stores the crop points whenever the crop grid is moved.
     */
    @Override
    @Background(id = BACKGROUND_CROPPING, serial = BACKGROUND_CROPPING)
    public void cropGridMoved() {
        // Scales view pixels to original pixels. For example, with a 4000x3000 original shown in
        // an 800x600 view, overlay point (400,300) becomes (2000,1500).
        List<Point> points = cropOverlay.getPoints();
        List<Point> imagePoints = new ArrayList<>();
        for (Point p : points) {
            if (0 == rotationDelta) {
                imagePoints.add(
                        new Point(
                                p.x * originalImageSize.width / image.getWidth(),
                                p.y * originalImageSize.height / image.getHeight()));
            } else {
                imagePoints.add(
                        new Point(
                                p.x * originalImageSize.width / image.getHeight(),
                                p.y * originalImageSize.height / image.getWidth()));
            }
        }
        // Corners are ordered first and then rotated back by -rotationDelta, so the stored points
        // are in unrotated original coordinates, which is what scalePoints reads.
        QuadrilateralUtils.orderCorners(imagePoints);
        QuadrilateralUtils.rotateQuad(
                imagePoints,
                -rotationDelta,
                (int) originalImageSize.height,
                (int) originalImageSize.width);
        imageInfo.setCroppingPoints(imagePoints);
        // Drops the cached correction so the next adjust view uses the new quad.
        bmCropped = null;
    }

    @Override
    public void cropStarted() {
        Log.i(TAG, "cropStarted");
        // Cancels pending and running (interrupt true) point stores from earlier drags, so stale
        // points from an older drag do not overwrite newer ones.
        BackgroundExecutor.cancelAll(BACKGROUND_CROPPING, true);
    }

    @Background
    @Click
    void done() {
        // Runs in the background. The stored ImageInfo is overwritten with the working copy and
        // fully processed before the activity finishes with RESULT_OK.
        showProgressBar();
        ImageInfo albumImageInfo =
                imagePreviewFileDao.getImage(imageInfoIndex);
        albumImageInfo.copyFrom(imageInfo);
        imageEditingUseCase.processImage(albumImageInfo);
        finishOk();
    }

    void finishOk() {
        setResult(Activity.RESULT_OK);
        finish();
    }

    /**
     * Fits the bitmap into the imageSizeOnScreen box. The false flag turns off bilinear filtering.
     * imageSizeOnScreen must already be set by loadImage.
     */
    Bitmap getScaledBitmap(Bitmap bitmap) {
        Pair<Integer, Integer> screenDimension =
                ImageUtils.calculateNewDimensions(
                        bitmap.getWidth(),
                        bitmap.getHeight(),
                        imageSizeOnScreen.first,
                        imageSizeOnScreen.second);
        return Bitmap.createScaledBitmap(
                bitmap, screenDimension.first, screenDimension.second, false);
    }

    @UiThread
    void hideProgressBar() {
        progressOverlay.setVisibility(View.GONE);
    }

    @UiThread
    public void imageCropSetup(Bitmap bitmap) {
        // Resizes cropLayout to the bitmap's aspect ratio, fitted inside the container and centred
        // (-1 is RelativeLayout.TRUE). scalePoints then maps the stored quad onto this size.
        RelativeLayout.LayoutParams layoutParams =
                (RelativeLayout.LayoutParams) cropLayout.getLayoutParams();
        Pair<Integer, Integer> newDimension =
                ImageUtils.calculateNewDimensions(
                        bitmap.getWidth(),
                        bitmap.getHeight(),
                        container.getWidth(),
                        container.getHeight());
        layoutParams.width = newDimension.first;
        layoutParams.height = newDimension.second;
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        cropLayout.setLayoutParams(layoutParams);
        scalePoints(layoutParams);
    }

    @AfterViews
    void init() {
        // Crop mode is shown first: the adjust panel and the corrected PhotoView start hidden.
        edt_container.setVisibility(View.GONE);
        img_cropped.setVisibility(View.GONE);
        documentNamePreview.setText(getString(R.string.toolbar_title, (imageInfoIndex + 1) + ""));
        // Container width and height are 0 until layout, so loading waits for the first global
        // layout. The listener removes itself so the image is loaded only once.
        container
                .getViewTreeObserver()
                .addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                container
                                        .getViewTreeObserver()
                                        .removeOnGlobalLayoutListener(this);
                                showProgressBar();
                                loadImage(container.getWidth(), container.getHeight());
                            }
                        });
        cropOverlay.setCropOverlayActionListener(this);
        setAdjustUI();
        img_crop.setImageDrawable(getDrawable(R.drawable.ic_shape_polygon_colored));
        txt_crop.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.imgEditPrimary));
        img_adjust.setImageDrawable(getDrawable(R.drawable.ic_preferences_circle));
        txt_adjust.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.common_grey_1));
    }

    @AfterExtras
    void initImageInfo() {
        // Runs after the extras are injected, so the index is available. Edits go to this separate
        // object until done writes them back with copyFrom.
        this.imageInfo =
                new ImageInfo(imagePreviewFileDao.getImage(imageInfoIndex));
    }

    @Background
    void loadImage(int width, int height) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // Decodes the original file that FileUtils derives from the image path, as a mutable
        // bitmap.
        opts.inMutable = true;

        bmOriginal =
                BitmapFactory.decodeFile(
                        FileUtils.generateOriginalImageFilePath(imageInfo.getPath())
                                .getAbsolutePath(),
                        opts);
        // If decoding fails, the progress overlay is hidden and the activity ends with
        // RESULT_CANCELED.
        if (bmOriginal == null) {
            hideProgressBar();
            cancel();
            return;
        }
        // Original size is recorded before any scaling, because both point conversions need
        // full-resolution dimensions.
        originalImageSize = new Size(new Point(bmOriginal.getWidth(), bmOriginal.getHeight()));
        imageSizeOnScreen =
                ImageUtils.calculateNewDimensions(
                        bmOriginal.getWidth(), bmOriginal.getHeight(), width, height);
        // The unsharp mask and colour adjustment run on the full-resolution bitmap, and only the
        // result is scaled down for display.
        Bitmap scaledBitmap = getScaledBitmap(
                BitmapUtils.adjustContrastBrightness(
                        BitmapUtils.applyUnsharpMask(imageInfo, bmOriginal),
                        imageInfo.getContrast(),
                        imageInfo.getBrightness(),
                        imageInfo.getSaturation()));
        applySelectedFilter(imageInfo.getAppliedFilter(), scaledBitmap);
        hideProgressBar();
        // Sizes the crop area to the preview and places the stored corners on it.
        imageCropSetup(scaledBitmap);
    }

    void manualCorrect() {
        // Resets to neutral values. The sliders move to the matching progress: brightness 0 gives
        // 0 - (-50) = 50, and contrast 1 gives (1 - 0.5) * 40 = 20.
        imageInfo.setBrightness(BRIGHTNESS);
        imageInfo.setContrast(CONTRAST);
        // the black-and-white switch keeps its filter
        imageInfo.setAppliedFilter(isImageBw ? FilteredImage.Filter.GRAYSCALE : FilteredImage.Filter.NONE);
        imageInfo.setUnSharpBlurSize(null);
        imageInfo.setUnSharpSubtract(null);
        sbBrightness.setProgress(50);
        sbContrast.setProgress(20);
        processAndUpdateUI();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the bitmap references once the activity is destroyed.
        releaseMemory();
    }

    @Background
    void processAndShowImage() {
        // read once: a crop drag clears bmCropped from another thread
        Bitmap cropped = bmCropped;
        if (cropped == null) {
            // Perspective correction runs on the full-resolution original with the current crop
            // points and is cached for later adjustments.
            bmCropped = cropped = ImagePreviewProcessor.applyPerspectiveCorrection(imageInfo, bmOriginal);
        }
        // Same pipeline as loadImage but on the cropped bitmap. It is still fitted to the box
        // computed from the original's size.
        Bitmap scaledBitmap = getScaledBitmap(BitmapUtils.adjustContrastBrightness(
                BitmapUtils.applyUnsharpMask(imageInfo, cropped),
                imageInfo.getContrast(),
                imageInfo.getBrightness(),
                imageInfo.getSaturation()));
        applySelectedFilter(imageInfo.getAppliedFilter(), scaledBitmap);
        hideProgressBar();
    }

    /**
     * Shows the progress overlay, queues background processing, and switches to the adjust panel.
     * The sliders, the grayscale switch and both correction modes use this.
     */
    void processAndUpdateUI() {
        showProgressBar();
        processAndShowImage();
        showAdjust();
    }

    public void releaseMemory() {
        bmOriginal = null;
        bmCropped = null;
    }

    @Click
    void rl_adjust() {
        // Switches to adjust mode and re-applies whichever correction mode is current. Either path
        // reprocesses the image through processAndUpdateUI.
        img_crop.setImageDrawable(getDrawable(R.drawable.ic_shape_polygon));
        img_adjust.setImageDrawable(getDrawable(R.drawable.ic_preferences_circle_colored));
        txt_crop.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.common_grey_1));
        txt_adjust.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.imgEditPrimary));
        img_cropped.setVisibility(View.VISIBLE);
        image.setVisibility(View.GONE);
        // automaticTurnOffUI sets isImageAutoCorrected to true, and automaticTurnOnUI sets it to
        // false.
        if (isImageAutoCorrected) {
            autoCorrect();
            automaticTurnOffUI();
        } else {
            manualCorrect();
            automaticTurnOnUI();
        }
    }

    @Click
    void rl_automatic() {
        // Toggles between auto and manual correction, applying the chosen mode's values and
        // reprocessing the image.
        if (!isImageAutoCorrected) {
            autoCorrect();
            automaticTurnOffUI();
        } else {
            manualCorrect();
            automaticTurnOnUI();
        }
    }

    @Click
    void rl_crop() {
        // Returns to crop mode with a preview built from the uncropped original.
        showProgressBar();
        setCrop();
    }

    @UiThread
    void setAdjustUI() {
        Float brightness = imageInfo.getBrightness();
        // A missing value falls back to neutral. For example, brightness 10 gives progress 10 -
        // (-50) = 60.
        float b = (brightness != null ? brightness : BRIGHTNESS);
        sbBrightness.setMax(100);
        sbBrightness.setSecondaryProgress(100);
        sbBrightness.setProgress((int) (b - BRIGHTNESS_MIN));
        sbBrightness.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener() {
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {}

                    public void onStartTrackingTouch(SeekBar seekBar) {}

                    // Processing runs only when the thumb is released, not on each progress
                    // change. Progress 60 gives brightness 60 - 50 = 10.
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        float f = seekBar.getProgress() + BRIGHTNESS_MIN;
                        imageInfo.setBrightness(f);
                        processAndUpdateUI();
                    }
                });
        Float contrast = imageInfo.getContrast();
        float c = (contrast != null ? contrast : CONTRAST);
        sbContrast.setMax(80);
        sbContrast.setSecondaryProgress(80);
        // Contrast 1.25 gives (1.25 - 0.5) * 40 = 30.
        sbContrast.setProgress((int) ((c - CONTRAST_MIN) * CONTRAST_MULTIPLIER));
        sbContrast.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener() {
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {}

                    public void onStartTrackingTouch(SeekBar seekBar) {}

                    public void onStopTrackingTouch(SeekBar seekBar) {
                        // Inverse mapping: progress 60 gives 60 / 40 + 0.5 = 2.0.
                        float f =
                                ((float) seekBar.getProgress() / CONTRAST_MULTIPLIER)
                                        + CONTRAST_MIN;
                        imageInfo.setContrast(f);
                        processAndUpdateUI();
                    }
                });
    }

    @Background
    void setCrop() {
        // Built from bmOriginal rather than bmCropped, so the whole image is shown under the
        // overlay. updateCrop then switches the views to crop mode.
        Bitmap scaledBitmap = getScaledBitmap(
                BitmapUtils.adjustContrastBrightness(
                        BitmapUtils.applyUnsharpMask(imageInfo, bmOriginal),
                        imageInfo.getContrast(),
                        imageInfo.getBrightness(),
                        imageInfo.getSaturation()));
        applySelectedFilter(imageInfo.getAppliedFilter(), scaledBitmap);
        updateCrop();
        hideProgressBar();
    }

    @Background
    void applySelectedFilter(FilteredImage.Filter filter, Bitmap bitmap) {
        // Records the filter on the working ImageInfo. NONE passes the bitmap through unchanged;
        // any other filter shows the result from FilterUtils.
        imageInfo.setAppliedFilter(filter);
        if (filter == FilteredImage.Filter.NONE) {
            setImageCrop(bitmap);
        } else {
            showProgressBar();
            setImageCrop(FilterUtils.applyFilter(bitmap, filter));
            hideProgressBar();
        }
    }

    @UiThread
    void setImageCrop(Bitmap bitmap) {
        // The same bitmap goes to the overlay, the crop-mode image and the adjust-mode PhotoView.
        // Which of them is visible depends on the current mode.
        cropOverlay.setBitmap(bitmap);
        image.setImageBitmap(bitmap);
        BitmapDrawable bd = new BitmapDrawable(this.getResources(), bitmap);
        img_cropped.setImageDrawable(bd);
    }

    public void setImageInfo(ImageInfo imageInfo) {
        this.imageInfo = imageInfo;
    }

    @Click
    void switch_bw() {
        // isImageBw still holds the old state here, so each branch sets the opposite filter and
        // icon before the flag is flipped.
        if (isImageBw) {
            imageInfo.setAppliedFilter(FilteredImage.Filter.NONE);
            img_filter_bw.setImageDrawable(getDrawable(R.drawable.ic_palette));
            txt_filter_bw.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.common_grey_1));
        } else {
            imageInfo.setAppliedFilter(FilteredImage.Filter.GRAYSCALE);
            img_filter_bw.setImageDrawable(getDrawable(R.drawable.ic_palette_inactive));
            txt_filter_bw.setTextColor(
                    ContextCompat.getColor(getApplicationContext(), R.color.common_grey_inactive));
        }
        isImageBw = !isImageBw;
        processAndUpdateUI();
    }

    @UiThread
    void showAdjust() {
        // Hides the crop overlay and shows the adjust controls.
        cropOverlay.setVisibility(View.GONE);
        edt_container.setVisibility(View.VISIBLE);
    }

    @UiThread
    void showProgressBar() {
        progressOverlay.setVisibility(View.VISIBLE);
    }

    @UiThread
    void updateCrop() {
        // Restores the crop-mode highlight and views, matching the initial state set in init.
        img_crop.setImageDrawable(getDrawable(R.drawable.ic_shape_polygon_colored));
        img_adjust.setImageDrawable(getDrawable(R.drawable.ic_preferences_circle));
        txt_crop.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.imgEditPrimary));
        txt_adjust.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.common_grey_1));
        edt_container.setVisibility(View.GONE);
        cropOverlay.setVisibility(View.VISIBLE);
        img_cropped.setVisibility(View.GONE);
        image.setVisibility(View.VISIBLE);
    }

    private void scalePoints(RelativeLayout.LayoutParams layoutParams) {
        // Inverse of cropGridMoved. For example, stored point (2000,1500) in a 4000x3000 original
        // maps to (400,300) in an 800x600 layout. The mapping runs only when exactly four points
        // are stored.
        cropOverlay.setViewSize(layoutParams.width, layoutParams.height);
        double scaleW;
        double scaleH;
        if (imageInfo.getCroppingPoints() != null &&
                imageInfo.getCroppingPoints().size() == 4) {
            List<Point> points = new ArrayList<>();
            for (Point p : imageInfo.getCroppingPoints()) {
                if (0 == rotationDelta) {
                    scaleW = p.x * layoutParams.width / originalImageSize.width;
                    scaleH = p.y * layoutParams.height / originalImageSize.height;
                } else {
                    scaleW = p.x * layoutParams.height / originalImageSize.width;
                    scaleH = p.y * layoutParams.width / originalImageSize.height;
                }
                points.add(new Point(scaleW, scaleH));
            }
            QuadrilateralUtils.rotateQuad(
                    points, rotationDelta, layoutParams.height, layoutParams.width);
            // stored corners are tl, tr, bl, br; the overlay draws them in turn: tl, tr, br, bl
            QuadrilateralUtils.orderCorners(points);
            QuadrilateralUtils.swapBottomCorners(points);
            cropOverlay.setPoints(points);
        }
    }

    void autoCorrect() {
        // Sets the auto values and keeps the grayscale filter if the switch is on. Brightness 0
        // puts the slider at progress 50.
        imageInfo.setBrightness(AUTO_BRIGHTNESS);
        imageInfo.setContrast(AUTO_CONTRAST);
        imageInfo.setAppliedFilter(isImageBw ? FilteredImage.Filter.GRAYSCALE : FilteredImage.Filter.NONE);
        imageInfo.setUnSharpBlurSize(AUTO_UNSHARP_BLUR_SIZE);
        imageInfo.setUnSharpSubtract(AUTO_UNSHARP_SUBTRACT);
        sbBrightness.setProgress((int) (AUTO_BRIGHTNESS - BRIGHTNESS_MIN));
        // This gives progress 30, keeping the slider in step with setAdjustUI's mapping.
        sbContrast.setProgress((int) ((AUTO_CONTRAST - CONTRAST_MIN) * CONTRAST_MULTIPLIER));
        processAndUpdateUI();
    }

    @UiThread
    void automaticTurnOffUI() {
        // Marks auto-correction as active, so the next rl_automatic click switches to manual.
        isImageAutoCorrected = true;
        img_filter_automatic.setImageDrawable(getDrawable(R.drawable.ic_automatic_adjust));
        txt_filter_automatic.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.common_grey_1));
    }

    @UiThread
    void automaticTurnOnUI() {
        // Marks auto-correction as inactive and greys out its icon and label.
        isImageAutoCorrected = false;
        img_filter_automatic.setImageDrawable(getDrawable(R.drawable.ic_automatic_inactive));
        txt_filter_automatic.setTextColor(
                ContextCompat.getColor(getApplicationContext(), R.color.common_grey_inactive));
    }
}
