/*
 * Keeps the current capture session's preview images: an ordered list of ImageInfo, the session
 * id, and a retake index that decides whether the next write appends or replaces. Writes and index
 * deletes run as serial background tasks; they save processed and original JPEGs side by side,
 * evict stale Fresco cache entries, and post a SelectionIndex on the bus so the paging view can
 * follow. A new session id, or a call to startNewCaptureSession, clears the list.
 */
package ch.jalrovex.snapshare.repository.file;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.Toast;

import ch.jalrovex.snapshare.R;
import ch.jalrovex.snapshare.bean.AppBean;
import ch.jalrovex.snapshare.bean.event.SelectionIndex;
import ch.jalrovex.snapshare.model.ImageInfo;
import ch.jalrovex.snapshare.usecase.ImagePreviewProcessor;
import ch.jalrovex.snapshare.repository.file.utility.FileUtils;
import ch.jalrovex.snapshare.repository.utility.UriUtils;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.UiThread;

// Dao to access image files
@EBean(scope = EBean.Scope.Singleton)
public class ImagePreviewFileDao {

    private final static String TAG = ImagePreviewFileDao.class.getSimpleName();

    /**
     * Serial key shared by the background tasks, so writes and deletes run one at a time in queue
     * order.
     */
    private final static String MODIFICATION_LOCK = "modification_lock";

    // view index values
    public static final int NEW_IMAGE = -1;

    /**
     * JPEG quality, on a scale of 0 to 100, used for every file this class writes.
     */
    private static final int IMAGE_COMPRESSION_QUALITY = 70;

    @RootContext
    Context context;

    @Bean
    AppBean bus;

    private final HashMap<String, Bitmap> cachedImages = new HashMap<>();

    private String imageCaptureSessionId;

    private List<ImageInfo> images = new ArrayList<>();
    /**
     * NEW_IMAGE means the next write appends. Any other value is the list position that the next
     * write replaces, and the write resets it to NEW_IMAGE afterwards.
     */
    private int retakeIndex = NEW_IMAGE;

    /**
     * Writes bitmap preview in background and notifies the bus afterwards.
     *
     * @param bitmap                original bitmap
     * @param processedBitmap       processed preview bitmap
     * @param imageCaptureSessionId id of capture session
     * @param imageInfo             image metadata of image
     */
    @Background(serial = MODIFICATION_LOCK)
    public void write(Bitmap bitmap, Bitmap processedBitmap, String imageCaptureSessionId, ImageInfo imageInfo) {

        // new capture session when different origin
        if (!Objects.equals(imageCaptureSessionId, this.imageCaptureSessionId)) {
            // Clears the list and the retake index before this write, so a retake index from an
            // older session is dropped and this image becomes the first of the new session.
            startNewCaptureSession();
        }
        this.imageCaptureSessionId = imageCaptureSessionId;

        // replace current image or add new one
        if (retakeIndex == NEW_IMAGE) {
            images.add(imageInfo);
        }
        else {
            // The replaced entry's file is deleted and the entry is removed from the list, which
            // also posts a SelectionIndex, before the new entry takes its slot.
            delete(images.get(retakeIndex));
            images.add(retakeIndex, imageInfo);
        }

        boolean processedSuccessfully = write(imageInfo.getPath(), processedBitmap);
        imageInfo.setSaved(true);
        int oldSelectedIndex = retakeIndex;
        boolean newCapture = false;


        // reset retake index and transfer object to another variable for invalidation later on
        if (oldSelectedIndex != NEW_IMAGE) {
            // The retake ends here. Its path now holds new pixels, so the old cached bitmap for
            // that path is evicted below.
            retakeIndex = NEW_IMAGE;

            // clear cache
            if (Fresco.getImagePipeline().isInBitmapMemoryCache(UriUtils.initWithPath(imageInfo.getPath()))) {
                Fresco.getImagePipeline().evictFromCache(UriUtils.initWithPath(imageInfo.getPath()));
            }
        }
        else {
            // set index to last item when new capture
            newCapture = true;
        }

        // notify paging view
        if (newCapture) {
            // Selects the newly appended last item; for example, it posts index 2 when the list
            // holds three images.
            bus.post(new SelectionIndex(images.size() - 1));
        }
        else {
            // empty constructor to not change index on paging view
            bus.post(new SelectionIndex());
        }

        // Write original bitmap
        boolean originalProcessedSuccessfully = write(FileUtils.generateOriginalImageFilePath(imageInfo
                .getPath()).getAbsolutePath(), bitmap);

        // The entry counts as failed if either the preview or the original could not be written,
        // even though it was already marked saved.
        if (!originalProcessedSuccessfully) processedSuccessfully = false;

        // By this point retakeIndex is NEW_IMAGE in both branches, so a failed write drops the
        // entry for a retake as well as for a new capture, after the bus has already been
        // notified.
        if (!processedSuccessfully && retakeIndex == NEW_IMAGE) {
            images.remove(imageInfo);
        }
    }

    /**
     * Writes bitmap to file system.
     *
     * @param path   path to save image to
     * @param bitmap Bitmap to save
     * @return operation status
     */
    public static boolean write(String path, Bitmap bitmap) {
        // Returns false when the file cannot be opened, encoded or written. Any existing file at
        // path is overwritten.
        try (final FileOutputStream fOut = new FileOutputStream(path)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, IMAGE_COMPRESSION_QUALITY, fOut);
        } catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e(TAG, e.getClass().getSimpleName(), e);
            return false;
        }
    }

    @Background(serial = MODIFICATION_LOCK)
    public void delete(int index) {
        // Indexes at or past the end of the list are ignored.
        if (index >= images.size()) return;
        delete(images.get(index));

    }

    /**
     * Deletes the file at the entry's path. A failed delete is logged to Crashlytics, and the
     * entry is removed from the list anyway.
     */
    private void delete(ImageInfo imageInfo) {
        final File file = new File(imageInfo.getPath());
        if (!file.delete()) {
            FirebaseCrashlytics.getInstance().log(TAG + " - File delete failed on path: " + imageInfo.getPath());
        }

        images.remove(imageInfo);

        // clear cache
        if (Fresco.getImagePipeline().isInBitmapMemoryCache(UriUtils.initWithPath(imageInfo
                .getPath()))) {
            Fresco.getImagePipeline().evictFromCache(UriUtils.initWithPath(imageInfo.getPath()));
        }

        // Selects the new last item; after the only image is removed this posts -1, which is the
        // value of NEW_IMAGE.
        bus.post(new SelectionIndex(images.size() - 1));
    }

    @UiThread
    void showError() {
        Toast.makeText(context, R.string.document_loading_failed, Toast.LENGTH_SHORT).show();
    }

    /**
     * Runs on the caller's thread rather than the serial queue. Entries whose angle is a multiple
     * of 360, such as 0 or 720, are skipped; for the others, both files are decoded, rotated,
     * evicted from the cache and rewritten. One empty SelectionIndex is posted at the end, even
     * when nothing was rotated.
     */
    public void rotateFileRecords() {

        for (ImageInfo imageInfo : images) {
            if (imageInfo.getRotationAngle() % 360f == 0) continue;

            final Bitmap[] rotatedBitmaps = ImagePreviewProcessor.rotateBitmaps(imageInfo,
                    BitmapFactory.decodeFile(imageInfo.getPath()), BitmapFactory.decodeFile
                            (FileUtils.generateOriginalImageFilePath(imageInfo.getPath()).getAbsolutePath()));
            // Index 0 is written back to the preview path and index 1 to the original path.
            final Bitmap scaledImage = rotatedBitmaps[0];
            final Bitmap scaledOriginalImage = rotatedBitmaps[1];

            // clear cache
            if (Fresco.getImagePipeline().isInBitmapMemoryCache(UriUtils.initWithPath(imageInfo
                    .getPath()))) {
                Fresco.getImagePipeline().evictFromCache(UriUtils.initWithPath(imageInfo.getPath()));
            }

            // write rotated bitmaps to disk
            write(imageInfo.getPath(), scaledImage);
            write(FileUtils.generateOriginalImageFilePath(imageInfo.getPath())
                    .getAbsolutePath(), scaledOriginalImage);
        }
        // push changes
        bus.post(new SelectionIndex());
    }

    public ImageInfo getImage(int index) {
        return images.get(index);
    }

    public void setRetakeIndex(int retakeIndex) {
        this.retakeIndex = retakeIndex;
    }

    /**
     * Returns the live list, so callers see the session state and any change they make alters it.
     */
    public List<ImageInfo> getImages() {
        return images;
    }

    public HashMap<String, Bitmap> getCachedImages() {
        return cachedImages;
    }

    public String getImageCaptureSessionId() {
        return imageCaptureSessionId;
    }

    /**
     * Total size of the preview files in megabytes; for example, 1572864 bytes gives 1.5. A
     * missing file adds 0, because File.length returns 0 for it.
     */
    public double getSize() {
        double size = 0;
        for(ImageInfo imageInfo : images) {

            final File file = new File(imageInfo.getPath());
            size += file.length()/1024.0/1024.0;
        }
        return size;
    }

    /**
     * Starts an empty session under a random UUID and returns that id; write treats any other id
     * as the start of a new session.
     */
    public String startNewCaptureSession() {
        String id = UUID.randomUUID().toString();
        imageCaptureSessionId = id;
        images.clear();
        retakeIndex = NEW_IMAGE;
        return id;
    }
}
