/*
 * Holds an optional selection index.
 */
package ch.jalrovex.snapshare.bean.event;

public class SelectionIndex {

    /**
     * -1 means no selection; hasIndex tests exactly this, so passing -1 also gives no index.
     */
    private int index = -1;

    public SelectionIndex() {}

    public SelectionIndex(final int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public boolean hasIndex() {
        return this.index != -1;
    }

}
