/*
 * Pads the outer edge of the first and last items of the image list so that those images can sit
 * centred on screen. Each such item's image is fitted to the screen width and list height, and
 * half of the leftover width goes to the left of position 0 or to the right of the last item.
 */
package ch.jalrovex.snapshare.ui.view.decorator;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import ch.jalrovex.snapshare.R;
import ch.jalrovex.snapshare.model.ImageInfo;
import ch.jalrovex.snapshare.repository.file.ImagePreviewFileDao_;
import ch.jalrovex.snapshare.ui.utility.ImageUtils;
import ch.jalrovex.snapshare.ui.utility.WindowUtils_;

public class RecyclerViewItemOffsetDecorator extends RecyclerView.ItemDecoration {

    private boolean editingEnabled;

    @Override
    public void getItemOffsets(final Rect outRect, final View view, final RecyclerView parent, final RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // a child on its way out has no position and no image any more
        if (parent.getChildAdapterPosition(view) == RecyclerView.NO_POSITION) {
            return;
        }

        // Only the first and last positions get an offset, and with two or fewer items every
        // position is one of them. Example: screen 1080 and spacing 8 give spaceOffset 16, so a
        // fitted width of 600 becomes 616 and the outer offset is (1080 - 616) / 2 = 232.
        if (parent.getAdapter().getItemCount() <= 2 || parent.getChildAdapterPosition(view) <= 0 || parent.getChildAdapterPosition(view) >= parent.getAdapter().getItemCount() - 1) {
            final int displaySpace = WindowUtils_.getInstance_(view.getContext()).getScreenWidth();

            // The adapter position indexes the DAO's image list, so both must hold the same items
            // in the same order.
            final ImageInfo imageInfo = ImagePreviewFileDao_.getInstance_(view.getContext()).getImages().get(parent.getChildAdapterPosition(view));
            final int spaceOffset = view.getResources().getDimensionPixelSize(R.dimen.preview_image_spacing) * 2;

            final int imageWidth = ImageUtils.calculateImageContainerSizeOnScreen(imageInfo, displaySpace - spaceOffset, parent.getHeight() - spaceOffset, editingEnabled).first + spaceOffset;

            final int spaceLeftRight = (displaySpace - imageWidth) / 2;

            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.left = spaceLeftRight;
            } else {
                outRect.right = spaceLeftRight;
            }
        }
    }

    /**
     * The flag is passed to the size calculation and takes effect the next time offsets are
     * computed.
     */
    public void setEditingEnabled(final boolean editingEnabled) {
        this.editingEnabled = editingEnabled;
    }
}
