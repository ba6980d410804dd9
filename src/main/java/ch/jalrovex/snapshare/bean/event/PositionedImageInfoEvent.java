/*
 * Event pairing an ImageInfo with an int position; both fields are set once and only read
 * afterwards.
 */
package ch.jalrovex.snapshare.bean.event;

import ch.jalrovex.snapshare.model.ImageInfo;

public class PositionedImageInfoEvent {

    private ImageInfo imageInfo;
    private int position;

    /**
     * Takes the position first, the reverse of the field order.
     */
    public PositionedImageInfoEvent(final int position, final ImageInfo imageInfo) {
        this.position = position;
        this.imageInfo = imageInfo;
    }

    public ImageInfo getImageInfo() {
        return imageInfo;
    }

    public int getPosition() {
        return position;
    }
}
