/*
 * Subclass that holds a Context. getInstance_ builds a new instance on every call, and rebind
 * swaps the context. init, which both of them call, is empty.
 */
package ch.jalrovex.snapshare.repository.store;

import android.content.Context;

public final class FilteredImageStore_ extends FilteredImageStore {

    private Context context;

    private FilteredImageStore_(Context context) {
        this.context = context;
        init();
    }

    public static FilteredImageStore_ getInstance_(Context context) {
        return new FilteredImageStore_(context);
    }

    private void init() {
    }

    public void rebind(Context context) {
        this.context = context;
        init();
    }

}
