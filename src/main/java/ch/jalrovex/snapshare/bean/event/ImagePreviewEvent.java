/*
 * Event with no payload; RateLimitedBean registers a one-per-second limiter for it.
 */
package ch.jalrovex.snapshare.bean.event;

public class ImagePreviewEvent {

    public ImagePreviewEvent() {
    }

}
