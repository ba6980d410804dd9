/*
 * Supplies ImagePreviewItemView rows for a RecyclerView of ImageInfo previews. Each row is built
 * with the injected context and bound to its image, the shared editing flag, the carousel tag, its
 * position and the list size. setCarouselTag and setEditingEnabled only change state that is read
 * at bind time, so they affect rows bound afterwards. setItems replaces the list and calls
 * notifyDataSetChanged so that every row is rebound.
 */
package ch.jalrovex.snapshare.ui.adapter;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import ch.jalrovex.snapshare.model.ImageInfo;
import ch.jalrovex.snapshare.ui.adapter.generic.RecyclerViewAdapterBase;
import ch.jalrovex.snapshare.ui.view.generic.ViewWrapper;
import ch.jalrovex.snapshare.ui.view.itemView.ImagePreviewItemView;
import ch.jalrovex.snapshare.ui.view.itemView.ImagePreviewItemView_;

import java.util.List;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean
public class ImagePreviewAdapter extends RecyclerViewAdapterBase<ImageInfo, ImagePreviewItemView> {
    /**
     * Set by the subclass ImagePreviewAdapter_ in its init_, which runs before any item view is
     * created.
     */
    @RootContext
    Context context;
    private String carouselTag;
    private boolean editingEnabled;

    public ImagePreviewItemView getImagePreviewItemView(ViewWrapper<ImagePreviewItemView> wrapper) {
        return wrapper.getView();
    }

    public List<ImageInfo> getItems() {
        return this.items;
    }

    public void setCarouselTag(String carouselTag) {
        this.carouselTag = carouselTag;
    }

    public void setEditingEnabled(boolean editingEnabled) {
        this.editingEnabled = editingEnabled;
    }

    public void setItems(List<ImageInfo> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(ViewWrapper<ImagePreviewItemView> viewHolder, int position) {
        Log.d("ImagePreviewAdapter", "onBindViewHolder");
        // The size is read at bind time, so it always matches the list last given to setItems.
        viewHolder.getView().bind(this.items.get(position), this.editingEnabled, this.carouselTag, position, this.items.size());
    }

    @Override
    protected ImagePreviewItemView onCreateItemView(ViewGroup parent, int viewType) {
        return ImagePreviewItemView_.build(this.context);
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an item's id changes if the list is reordered.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so a recycled view is only reused at the same
        // position.
        return position;
    }
}
