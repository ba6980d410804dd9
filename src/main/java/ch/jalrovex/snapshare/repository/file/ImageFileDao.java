/*
 * Turns the preview session's images into Image database records and turns stored records back
 * into ImageInfo objects. save moves each preview file and its original into a per-session local
 * data directory and records that directory in sessionDir, which DocumentDaoWrapper reads
 * afterwards. convertImages rebuilds ImageInfo objects from a stored Document's images and its
 * directory path.
 */
package ch.jalrovex.snapshare.repository.file;

import android.content.Context;

import ch.jalrovex.snapshare.model.ImageInfo;
import ch.jalrovex.snapshare.model.ImageWidthHeight;
import ch.jalrovex.snapshare.model.database.Document;
import ch.jalrovex.snapshare.model.database.Image;
import ch.jalrovex.snapshare.repository.file.utility.FileUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.opencv.core.Point;

@EBean
public class ImageFileDao {

    private final static String TAG = ImageFileDao.class.getSimpleName();

    @RootContext
    Context context;

    @Bean
    ImagePreviewFileDao imagePreviewFileDao;

    /**
     * Set only when save moves a file; it stays null until then and keeps its last value across
     * later saves.
     */
    private String sessionDir;

    public ImageFileDao() {
    }

    /**
     * Cropping points are parsed from JSON into a list of OpenCV points. Each path is the
     * directory plus '/' plus the name, so '/d' and 'p.jpg' give '/d/p.jpg', and every result is
     * marked saved.
     */
    public static List<ImageInfo> convertImages(Document document) {
        List<ImageInfo> images = new ArrayList<>();
        for (Image image : document.getImages()) {
            Type type = new TypeToken<ArrayList<Point>>(){}.getType();
            final List<Point> croppingPoints = new Gson().fromJson(image.getCroppingPoints(), type);
            ImageInfo imageInfo = new ImageInfo(document.getImagesDirectoryPath() + "/" + image.getName(), croppingPoints,
                    new ImageWidthHeight(image.getWidth(), image.getHeight()), image.isShotInA4Mode(), image.getSizeKB());
            imageInfo.setSaved(true);
            images.add(imageInfo);
        }
        return images;
    }

    public String getSessionDir() {
        return sessionDir;
    }

    /**
     * Moves the current processed images into the session directory and builds their database records.
     * @return current processed images
     */
    public List<Image> save() {
        List<Image> images = new ArrayList<>();

        for (int i = 0; i<imagePreviewFileDao.getImages().size(); i++) {
            ImageInfo imageInfo = imagePreviewFileDao.getImage(i);

            Type type = new TypeToken<ArrayList<Point>>(){}.getType();
            // The cropping points are stored on the record as a JSON string.
            String json = new Gson().toJson(imagePreviewFileDao.getImages().get(i).getCroppingPoints(), type);

            File file = new File(imageInfo.getPath());
            // The size is truncated to whole kilobytes, e.g. 2560 bytes gives 2. It is read before
            // a move takes the file away from this path.
            long sizeKB = file.length() / 1024;

            // move images to new directory
            if (!imageInfo.getPath().contains(imagePreviewFileDao.getImageCaptureSessionId())) {
                sessionDir = FileUtils.generateLocalDataDirectory(context, imagePreviewFileDao.getImageCaptureSessionId());
                FileUtils.move(imageInfo.getPath(), sessionDir);
                FileUtils.move(FileUtils.generateOriginalImageFilePath(imageInfo.getPath()).getAbsolutePath(), sessionDir);
            }

            // The name is taken from the old path, but the move keeps it unchanged, so it still
            // matches the file in sessionDir.
            Image createdImage = new Image(file.getName(), imageInfo.getImageWidthHeight().getWidth(),
                    imageInfo.getImageWidthHeight().getHeight(), json, imageInfo.getAppliedFilter(),
                    imageInfo.isShotInA4Mode(), sizeKB);

            images.add(i, createdImage);
        }
        return images;
    }

}
