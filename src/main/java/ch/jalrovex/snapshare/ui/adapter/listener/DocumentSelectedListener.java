/*
 * Single callback receiving a chosen Document, for reporting a selection.
 */
package ch.jalrovex.snapshare.ui.adapter.listener;

import ch.jalrovex.snapshare.model.database.Document;

public interface DocumentSelectedListener {
    void documentSelected(Document document);
}
