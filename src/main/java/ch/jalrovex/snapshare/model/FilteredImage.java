/*
 * One filtered rendition of an image: the filter used, a resource id for its display name, the
 * bitmap and a selection flag.
 */
package ch.jalrovex.snapshare.model;

import android.graphics.Bitmap;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class FilteredImage {

    public enum Filter {
        NONE, GRAYSCALE, BLACK_AND_WHITE, COLOR, COLOR_DRAWING
    }

    private Filter filter;
    private int filterNameId;
    private Bitmap image;
    private boolean selected;

    /**
     * selected starts false; Lombok's no-argument constructor leaves filter and image null.
     */
    public FilteredImage(Filter filter, int filterNameId, Bitmap image) {
        this.filter = filter;
        this.filterNameId = filterNameId;
        this.image = image;
    }
}
