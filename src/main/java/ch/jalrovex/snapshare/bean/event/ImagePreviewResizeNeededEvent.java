/*
 * Event asking the carousel named by carouselTag to take a new height; neither field changes after
 * construction, and RateLimitedBean limits it to one per second.
 */
package ch.jalrovex.snapshare.bean.event;

public class ImagePreviewResizeNeededEvent {

    private int newDocumentCarouselHeight;
    private String carouselTag;

    public ImagePreviewResizeNeededEvent(int newDocumentCarouselHeight, String carouselTag) {
        this.newDocumentCarouselHeight = newDocumentCarouselHeight;
        this.carouselTag = carouselTag;
    }

    public String getCarouselTag() {
        return carouselTag;
    }

    public int getNewDocumentCarouselHeight() {
        return newDocumentCarouselHeight;
    }

    /**
     * Prints both fields and quotes the tag, e.g. height 300 with tag "main" gives
     * ImagePreviewResizeNeededEvent{newDocumentCarouselHeight=300, carouselTag='main'}.
     */
    @Override
    public String toString() {
        return "ImagePreviewResizeNeededEvent{" +
                "newDocumentCarouselHeight=" + newDocumentCarouselHeight +
                ", carouselTag='" + carouselTag + '\'' +
                '}';
    }
}
