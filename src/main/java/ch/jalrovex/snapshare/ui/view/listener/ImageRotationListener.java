package ch.jalrovex.snapshare.ui.view.listener;

/**
 * Called once a rotated page has been processed and saved.
 */
public interface ImageRotationListener {
    void onRotationFinished();
}
