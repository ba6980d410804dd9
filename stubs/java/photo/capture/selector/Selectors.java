package photo.capture.selector;

import java.util.Collection;

/**
 * Stand-in for the camera library (not served): combines selectors.
 */
public class Selectors {

    /**
     * Asks each selector in turn and keeps the first answer.
     */
    @SafeVarargs
    public static <T> SelectorFunction<Collection<T>, T> firstAvailable(final SelectorFunction<Collection<T>, T>... selectors) {
        return new SelectorFunction<Collection<T>, T>() {
            @Override
            public T select(Collection<T> options) {
                for (SelectorFunction<Collection<T>, T> selector : selectors) {
                    T selected = selector.select(options);
                    if (selected != null) {
                        return selected;
                    }
                }
                return null;
            }
        };
    }

    static SelectorFunction<Collection<String>, String> option(final String name) {
        return new SelectorFunction<Collection<String>, String>() {
            @Override
            public String select(Collection<String> options) {
                return options.contains(name) ? name : null;
            }
        };
    }
}
