/*
 * Caps a fling at one item: it finds the view at the snap point and aims at the item just before
 * or after it, chosen by fling direction and kept within the list. A zero velocity counts as
 * forward.
 */
package ch.jalrovex.snapshare.ui.view.helper;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.LinearSnapHelper;

public class RecyclerViewSnapHelper extends LinearSnapHelper {

    @Override
    public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
        View view = findSnapView(layoutManager);
        if (view == null) {
            return -1;
        }

        int currentPosition = layoutManager.getPosition(view);
        int targetPosition = -1;

        if (layoutManager.canScrollHorizontally()) {
            targetPosition = (velocityX < 0) ? currentPosition - 1 : currentPosition + 1;
        }

        if (layoutManager.canScrollVertically()) {
            targetPosition = (velocityY < 0) ? currentPosition - 1 : currentPosition + 1;
        }

        // Clamped to 0..itemCount-1: at last index 4 of 5, a forward fling gives min(4, 5) = 4.
        return Math.min(layoutManager.getItemCount() - 1, Math.max(targetPosition, 0));
    }
}
