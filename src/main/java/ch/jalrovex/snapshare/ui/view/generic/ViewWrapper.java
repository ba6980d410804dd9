package ch.jalrovex.snapshare.ui.view.generic;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * <p>
 * A wrapper around views, used among other things for view recycling.
 * </p>
 *
 * @param <V> the type of view which should be wrapped.
 */
public class ViewWrapper<V extends View> extends RecyclerView.ViewHolder {
    /**
     * Held with its own type so callers get a V back without casting itemView.
     */
    private final V view;

    public ViewWrapper(final V view) {
        super(view);
        this.view = view;
    }

    /**
     * Returns the wrapper's view.
     * @return the wrapper's view.
     */
    public V getView() {
        return view;
    }
}
