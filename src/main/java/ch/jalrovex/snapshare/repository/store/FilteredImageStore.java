/*
 * Builds five preview versions of an image for choosing a filter. Slot 0 holds a scaled-down
 * unfiltered copy, and slots 1 to 4 are filled at the same time by one worker thread per filter.
 * Each thread writes into its own index of a shared, pre-sized list. prepareWith blocks until
 * every worker has been joined before returning the list. The entry whose filter equals the
 * image's applied filter is marked selected.
 */
package ch.jalrovex.snapshare.repository.store;

import android.graphics.Bitmap;

import ch.jalrovex.snapshare.R;
import ch.jalrovex.snapshare.model.FilteredImage;
import ch.jalrovex.snapshare.model.FilteredImage.Filter;
import ch.jalrovex.snapshare.model.ImageInfo;
import ch.jalrovex.snapshare.filter.FilterUtils;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EBean;

@EBean
public class FilteredImageStore {

    /**
     * Must equal the number of slots written: index 0 plus the four filter threads.
     */
    private static final int FILTER_COUNT = 5;
    /**
     * Integer division, e.g. a 3000x1500 bitmap gives a 1000x500 preview.
     */
    private static final int SCALE_DOWN_FACTOR = 3;

    /**
     * Returns a thread that has already started, so the caller must join it before reading result.
     * Because each thread sets a different, already existing index, the list never changes size
     * while threads run.
     */
    private Thread filterImage(final List<FilteredImage> result, final int index, final Bitmap bitmap,
                               final Filter instructedFilter, final Filter appliedFilter) {

        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {

                final Bitmap filteredBitmap = FilterUtils.applyFilter(bitmap, instructedFilter);

                final int id;
                switch (instructedFilter) {
                    case GRAYSCALE:
                        id = R.string.filter_grayscale;
                        break;
                    case BLACK_AND_WHITE:
                        id = R.string.filter_black_and_white;
                        break;
                    case COLOR:
                        id = R.string.filter_color;
                        break;
                    case COLOR_DRAWING:
                        id = R.string.filter_color_drawing;
                        break;
                    default:
                        // A filter with no label case, such as NONE, gets resource id 0.
                        id = 0;
                }

                FilteredImage image = new FilteredImage(instructedFilter, id, filteredBitmap);
                image.setSelected(instructedFilter == appliedFilter);
                result.set(index, image);
            }
        });
        thread.start();

        return thread;
    }

    public List<FilteredImage> prepareWith(ImageInfo imageInfo, Bitmap bitmap) {

        // The placeholders are needed because List.set only accepts indices that already exist.
        List<FilteredImage> filteredImages = new ArrayList<>();
        for (int i = 0; i < FILTER_COUNT; i++) {
            filteredImages.add(new FilteredImage());
        }

        final int width = bitmap.getWidth() / SCALE_DOWN_FACTOR;
        final int height = bitmap.getHeight() / SCALE_DOWN_FACTOR;
        // Passing false turns off bilinear filtering when scaling.
        final Bitmap scaledDownBitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);

        FilteredImage filteredImage = new FilteredImage(Filter.NONE, R.string.filter_original, scaledDownBitmap);
        // Only the original entry is checked here, and the filter threads set the flag on the
        // other entries.
        if (imageInfo.getAppliedFilter() == Filter.NONE) {
            filteredImage.setSelected(true);
        }
        filteredImages.set(0, filteredImage);

        List<Thread> threadList = new ArrayList<>();
        threadList.add(filterImage(filteredImages, 1, scaledDownBitmap, Filter.GRAYSCALE, imageInfo.getAppliedFilter()));
        threadList.add(filterImage(filteredImages, 2, scaledDownBitmap, Filter.BLACK_AND_WHITE, imageInfo.getAppliedFilter()));
        threadList.add(filterImage(filteredImages, 3, scaledDownBitmap, Filter.COLOR, imageInfo.getAppliedFilter()));
        threadList.add(filterImage(filteredImages, 4, scaledDownBitmap, Filter.COLOR_DRAWING, imageInfo.getAppliedFilter()));

        // An interrupt is only printed and the loop moves on, so an unfinished slot can still hold
        // its placeholder when the list is returned.
        for (Thread thread : threadList) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        return filteredImages;
    }
}
