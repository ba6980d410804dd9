package ch.jalrovex.snapshare.ui.view.itemView.base;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * Base of the item views that a list inflates its item layout into.
 */
public class BaseItemView extends RelativeLayout {

    public BaseItemView(Context context) {
        super(context);
    }
}
