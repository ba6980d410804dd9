package ch.jalrovex.snapshare.ui.view.listener;

/**
 * Asked to open the document preview from the carousel.
 */
public interface DocumentPropertiesHeaderAddPictureListener {
    void openDocumentPreview();
}
