package photo.capture.size;

/**
 * Stand-in for the camera library, which is not served: a picture or preview size in pixels.
 */
public class FrameDimensions {

    public final int width;
    public final int height;

    public FrameDimensions(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
