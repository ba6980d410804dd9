package photo.capture.selector;

import java.util.Collection;

/**
 * Stand-in for the camera library (not served): lens selectors.
 */
public class LensPositionSelectors {

    public static SelectorFunction<Collection<String>, String> back() {
        return Selectors.option("back");
    }
}
