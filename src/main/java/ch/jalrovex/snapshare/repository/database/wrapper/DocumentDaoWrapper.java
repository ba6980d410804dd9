/*
 * Attaches the images that ImageFileDao has just saved to a Document, skipping any whose name
 * already appears in the document's image collection. The document's images directory is updated
 * only when the save produced a session directory.
 */
package ch.jalrovex.snapshare.repository.database.wrapper;

import ch.jalrovex.snapshare.model.database.Document;
import ch.jalrovex.snapshare.model.database.Image;
import ch.jalrovex.snapshare.repository.database.DatabaseHelper;
import ch.jalrovex.snapshare.repository.database.dao.DocumentDao;
import ch.jalrovex.snapshare.repository.file.ImageFileDao;

import java.util.List;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.ormlite.annotations.OrmLiteDao;

@EBean
public class DocumentDaoWrapper {

    private static final String TAG = DocumentDaoWrapper.class.getSimpleName();

    @OrmLiteDao(helper = DatabaseHelper.class)
    DocumentDao documentDao;

    @Bean
    ImageFileDao imageFileDao;

    // compare existing with new images and assign the new ones
    public void setImagesToDocument(Document document) {
        // save() must run first, because it moves the files and sets the session directory that
        // the next line reads.
        List<Image> newImages = imageFileDao.save();
        if (imageFileDao.getSessionDir() != null) {
            document.setImagesDirectoryPath(imageFileDao.getSessionDir());
        }
        // Binds an ORMLite foreign collection to the document's images field, so the name check
        // and the add calls below go through it.
        documentDao.assignEmptyForeignCollection(document, "images");
        for (Image image : newImages) {
            boolean exists = false;
            for (Image existingImage : document.getImages()) {
                // A new image with a null name never matches, so it is always added; for example,
                // new names a.jpg and b.jpg against an existing a.jpg add only b.jpg.
                if (image.getName() != null && image.getName().equals(existingImage.getName())) {
                    exists = true;
                }
            }
            if (!exists) {
                document.getImages().add(image);
            }
        }
    }
}
