package photo.capture.hardware;

import java.util.Collection;

import photo.capture.size.FrameDimensions;

/**
 * Stand-in for the camera library (not served): what the camera can do.
 */
public class Capabilities {

    private final Collection<FrameDimensions> pictureSizes;

    public Capabilities(Collection<FrameDimensions> pictureSizes) {
        this.pictureSizes = pictureSizes;
    }

    public Collection<FrameDimensions> supportedPictureSizes() {
        return pictureSizes;
    }
}
