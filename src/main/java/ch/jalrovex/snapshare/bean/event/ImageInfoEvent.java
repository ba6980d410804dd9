/*
 * Event carrying one ImageInfo to bus subscribers; the object is passed by reference.
 */
package ch.jalrovex.snapshare.bean.event;

import ch.jalrovex.snapshare.model.ImageInfo;

public class ImageInfoEvent {

    private ImageInfo imageInfo;

    public ImageInfoEvent(final ImageInfo imageInfo) {
        this.imageInfo = imageInfo;
    }

    public ImageInfo getImageInfo() {
        return imageInfo;
    }
}
