package ch.jalrovex.snapshare.ui.view.listener;

/**
 * Tap and long press on a list item.
 */
public interface ClickListener {
    void onClick();

    void onLongClick();
}
