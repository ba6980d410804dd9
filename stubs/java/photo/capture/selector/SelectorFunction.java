package photo.capture.selector;

/**
 * Stand-in for the camera library (not served): picks one of the camera's options, or null.
 */
public interface SelectorFunction<I, O> {
    O select(I input);
}
