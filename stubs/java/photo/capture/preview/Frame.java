package photo.capture.preview;

import photo.capture.size.FrameDimensions;

/**
 * Stand-in for the camera library, which is not served: one preview frame.
 */
public class Frame {

    public final FrameDimensions size;
    /** The picture as NV21 bytes. */
    public final byte[] image;
    /** Clockwise rotation of the picture against the screen, in degrees. */
    public final int rotation;

    public Frame(FrameDimensions size, byte[] image, int rotation) {
        this.size = size;
        this.image = image;
        this.rotation = rotation;
    }
}
