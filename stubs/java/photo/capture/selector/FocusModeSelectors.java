package photo.capture.selector;

import java.util.Collection;

/**
 * Stand-in for the camera library (not served): focus mode selectors.
 */
public class FocusModeSelectors {

    public static SelectorFunction<Collection<String>, String> continuousFocus() {
        return Selectors.option("continuous-picture");
    }

    public static SelectorFunction<Collection<String>, String> autoFocus() {
        return Selectors.option("auto");
    }

    public static SelectorFunction<Collection<String>, String> fixed() {
        return Selectors.option("fixed");
    }
}
