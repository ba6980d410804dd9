/*
 * Callbacks for adding a new connection or choosing an existing one.
 */
package ch.jalrovex.snapshare.ui.adapter.listener;

import ch.jalrovex.snapshare.model.database.Connection;

public interface ConnectionActionListener {
    void addConnection();

    void connectionsSelected(Connection connection);
}
