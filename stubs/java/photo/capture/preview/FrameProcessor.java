package photo.capture.preview;

/**
 * Stand-in for the camera library (not served): receives preview frames on a background thread.
 */
public interface FrameProcessor {
    void processFrame(Frame frame);
}
