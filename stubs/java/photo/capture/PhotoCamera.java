package photo.capture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.widget.ImageView;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import io.fotoapparat.view.CameraView;
import photo.capture.hardware.Capabilities;
import photo.capture.log.Loggers;
import photo.capture.parameter.ScaleType;
import photo.capture.preview.Frame;
import photo.capture.preview.FrameProcessor;
import photo.capture.result.CapabilitiesResult;
import photo.capture.result.CapturedPhoto;
import photo.capture.result.PhotoResult;
import photo.capture.selector.SelectorFunction;
import photo.capture.size.FrameDimensions;

/**
 * Stand-in for the camera library, which is not served, and for the camera device itself. Its
 * "sensor" is an image file named by the system property snapshare.camera.picture, or a plain grey
 * picture without one. Once started it sends that picture as NV21 preview frames to the frame
 * processor a few times a second, on a background thread, until it is stopped; a picture taken is
 * that image.
 */
public class PhotoCamera {

    public static final String PICTURE_PROPERTY = "snapshare.camera.picture";
    private static final long FRAME_INTERVAL_MS = 250;
    private static final List<String> LENS_POSITIONS = Collections.singletonList("back");
    private static final List<String> FOCUS_MODES = Collections.singletonList("fixed");

    private final Builder settings;
    private Bitmap picture;
    private volatile Thread previewThread;

    private PhotoCamera(Builder settings) {
        this.settings = settings;
    }

    public static Builder with(Context context) {
        return new Builder();
    }

    public void start() {
        if (previewThread != null) {
            throw new IllegalStateException("camera already started");
        }
        picture = loadPicture();
        if (settings.scaleType == ScaleType.CENTER_CROP) {
            settings.view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        settings.view.setImageBitmap(picture);
        final Frame frame = new Frame(new FrameDimensions(picture.getWidth(), picture.getHeight()), toNv21(picture), 0);
        previewThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (previewThread == Thread.currentThread()) {
                    settings.frameProcessor.processFrame(frame);
                    try {
                        Thread.sleep(FRAME_INTERVAL_MS);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }, "camera-preview");
        previewThread.setDaemon(true);
        previewThread.start();
        settings.logger.log("started " + picture.getWidth() + "x" + picture.getHeight() + ", lens "
                + settings.lensPosition.select(LENS_POSITIONS) + ", focus " + settings.focusMode.select(FOCUS_MODES));
    }

    public void stop() {
        Thread thread = previewThread;
        if (thread == null) {
            throw new IllegalStateException("camera not started");
        }
        previewThread = null;
        thread.interrupt();
        settings.logger.log("stopped");
    }

    public CapabilitiesResult getCapabilities() {
        return new CapabilitiesResult(new Capabilities(pictureSizes()));
    }

    public PhotoResult takePicture() {
        if (previewThread == null) {
            throw new IllegalStateException("camera not started");
        }
        FrameDimensions size = settings.photoSize.select(pictureSizes());
        settings.logger.log("picture taken");
        return new PhotoResult(new CapturedPhoto(Bitmap.createScaledBitmap(picture, size.width, size.height, true), 0));
    }

    private Collection<FrameDimensions> pictureSizes() {
        return Collections.singletonList(new FrameDimensions(picture.getWidth(), picture.getHeight()));
    }

    /**
     * The picture, cut to even sides as NV21 needs.
     */
    private static Bitmap loadPicture() {
        String path = System.getProperty(PICTURE_PROPERTY);
        Bitmap bitmap = path != null ? BitmapFactory.decodeFile(path) : null;
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(960, 1280, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.GRAY);
        }
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth() & ~1, bitmap.getHeight() & ~1);
    }

    /**
     * NV21: a luminance byte per pixel, then one V and one U byte per 2 x 2 block.
     */
    private static byte[] toNv21(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        byte[] nv21 = new byte[width * height * 3 / 2];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int color = pixels[y * width + x];
                int red = Color.red(color), green = Color.green(color), blue = Color.blue(color);
                nv21[y * width + x] = (byte) clamp(0.299 * red + 0.587 * green + 0.114 * blue);
                if (y % 2 == 0 && x % 2 == 0) {
                    int chroma = width * height + (y / 2) * width + x;
                    nv21[chroma] = (byte) clamp(0.5 * red - 0.419 * green - 0.081 * blue + 128);
                    nv21[chroma + 1] = (byte) clamp(-0.169 * red - 0.331 * green + 0.5 * blue + 128);
                }
            }
        }
        return nv21;
    }

    private static int clamp(double value) {
        return (int) Math.max(0, Math.min(255, Math.round(value)));
    }

    /**
     * Collects the camera's settings; build() makes the camera.
     */
    public static class Builder {
        private CameraView view;
        private ScaleType scaleType;
        private SelectorFunction<Collection<FrameDimensions>, FrameDimensions> photoSize;
        private SelectorFunction<Collection<String>, String> lensPosition;
        private SelectorFunction<Collection<String>, String> focusMode;
        private FrameProcessor frameProcessor;
        private Loggers.Logger logger;

        public Builder into(CameraView view) {
            this.view = view;
            return this;
        }

        public Builder previewScaleType(ScaleType scaleType) {
            this.scaleType = scaleType;
            return this;
        }

        public Builder photoSize(SelectorFunction<Collection<FrameDimensions>, FrameDimensions> photoSize) {
            this.photoSize = photoSize;
            return this;
        }

        public Builder lensPosition(SelectorFunction<Collection<String>, String> lensPosition) {
            this.lensPosition = lensPosition;
            return this;
        }

        public Builder focusMode(SelectorFunction<Collection<String>, String> focusMode) {
            this.focusMode = focusMode;
            return this;
        }

        public Builder frameProcessor(FrameProcessor frameProcessor) {
            this.frameProcessor = frameProcessor;
            return this;
        }

        public Builder logger(Loggers.Logger logger) {
            this.logger = logger;
            return this;
        }

        public PhotoCamera build() {
            return new PhotoCamera(this);
        }
    }
}
