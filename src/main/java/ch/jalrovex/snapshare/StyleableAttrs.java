package ch.jalrovex.snapshare;

/**
 * Attribute sets that custom views read from their layout.
 */
public final class StyleableAttrs {

    /**
     * MaxHeightScrollView: index 0 is its maximum height.
     */
    public static final int[] maxHeightScrollViewAttrs = {android.R.attr.maxHeight};
}
