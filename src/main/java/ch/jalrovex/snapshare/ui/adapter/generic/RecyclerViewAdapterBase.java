/*
 * Adapts a list of items to a RecyclerView: the item count follows the items list, and each new
 * holder wraps the view that the subclass's onCreateItemView makes. Filling a view with its item
 * is left to subclasses.
 */
package ch.jalrovex.snapshare.ui.adapter.generic;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import ch.jalrovex.snapshare.ui.view.generic.ViewWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter over a list of items, each shown in a view that the subclass creates.
 */
public abstract class RecyclerViewAdapterBase<T, V extends View> extends RecyclerView.Adapter<ViewWrapper<V>> {

    /**
     * Starts empty, so the list shows nothing until the items are filled in.
     */
    protected List<T> items = new ArrayList<>();

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public final ViewWrapper<V> onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewWrapper<>(onCreateItemView(parent, viewType));
    }

    protected abstract V onCreateItemView(ViewGroup parent, int viewType);
}
