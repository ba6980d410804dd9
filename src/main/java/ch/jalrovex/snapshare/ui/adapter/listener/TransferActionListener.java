/*
 * Callbacks for a Transfer being selected or having its cancel action chosen.
 */
package ch.jalrovex.snapshare.ui.adapter.listener;

import ch.jalrovex.snapshare.model.database.Transfer;

public interface TransferActionListener {
    void transferCancelSelected(Transfer transfer);

    void transferSelected(Transfer transfer);
}
