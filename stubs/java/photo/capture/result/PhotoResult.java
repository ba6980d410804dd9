package photo.capture.result;

/**
 * Stand-in for the camera library (not served): a picture being taken.
 */
public class PhotoResult {

    private final CapturedPhoto photo;

    public PhotoResult(CapturedPhoto photo) {
        this.photo = photo;
    }

    public PendingResult<CapturedPhoto> toBitmap() {
        return new PendingResult<>(photo);
    }
}
