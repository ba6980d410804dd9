/*
 * Shows one stored image, chosen by imagePosition and scaled to the screen, inside a
 * ZoomImageView. init runs once the views exist: it reads the screen size, fetches the image from
 * imagePreviewFileDao, decodes and scales it, and hands it to the view. A file that cannot be
 * decoded closes the activity. ZoomActivity_ fills the @ViewById, @Extra and @Bean fields before
 * init is called.
 */
package ch.jalrovex.snapshare.ui.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Pair;

import androidx.appcompat.app.AppCompatActivity;

import ch.jalrovex.snapshare.R;
import ch.jalrovex.snapshare.model.ImageInfo;
import ch.jalrovex.snapshare.repository.file.ImagePreviewFileDao;
import ch.jalrovex.snapshare.ui.utility.ImageUtils;
import ch.jalrovex.snapshare.ui.utility.WindowUtils;
import ch.jalrovex.snapshare.ui.view.ZoomImageView;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/***
 * Shows a picture scaled to the screen size and allows to zoom into it.
 */

@EActivity(R.layout.activity_zoom)
public class ZoomActivity extends AppCompatActivity {

    @ViewById
    ZoomImageView zoomImageView;
    @Extra
    int imagePosition;

    @AfterInject
    void fullScreen() {
    }

    @AfterViews
    void init() {
        int height = windowUtils.getScreenHeight();
        int width = windowUtils.getScreenWidth();
        ImageInfo image = imagePreviewFileDao.getImage(imagePosition);

        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        bitmapOptions.inMutable = true;

        // load image
        Bitmap bitmapImage = BitmapFactory.decodeFile(image.getPath(), bitmapOptions);

        // decodeFile returns null when the file is missing or is not a readable image; the
        // activity then finishes instead of showing an empty view.
        if (bitmapImage != null) {
            // The target size is worked out from the bitmap's own width and height together with
            // the screen's, and the copy is scaled with filtering enabled.
            Pair<Integer, Integer> dimensions = ImageUtils.calculateNewDimensions(bitmapImage.getWidth(), bitmapImage.getHeight(), width, height);
            Bitmap scaledBm = Bitmap.createScaledBitmap(bitmapImage, dimensions.first, dimensions.second, true);

            // The view is sized to the full screen before it receives the image.
            zoomImageView.init(width, height);
            zoomImageView.setImage(scaledBm);
        } else {
            finish();
        }
    }

    @Bean
    WindowUtils windowUtils;
    @Bean
    ImagePreviewFileDao imagePreviewFileDao;

    @Click
    void cancelZoom() {
        // Closing only finishes this activity; no result is set.
        finish();
    }
}
