package photo.capture.parameter;

/**
 * Stand-in for the camera library (not served): how the preview fills its view.
 */
public enum ScaleType {
    CENTER_CROP
}
