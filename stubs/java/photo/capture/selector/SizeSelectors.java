package photo.capture.selector;

import java.util.Collection;

import photo.capture.size.FrameDimensions;

/**
 * Stand-in for the camera library (not served): picture size selectors.
 */
public class SizeSelectors {

    public static SelectorFunction<Collection<FrameDimensions>, FrameDimensions> biggestSize() {
        return new SelectorFunction<Collection<FrameDimensions>, FrameDimensions>() {
            @Override
            public FrameDimensions select(Collection<FrameDimensions> sizes) {
                FrameDimensions biggest = null;
                for (FrameDimensions size : sizes) {
                    if (biggest == null || (long) size.width * size.height > (long) biggest.width * biggest.height) {
                        biggest = size;
                    }
                }
                return biggest;
            }
        };
    }
}
