/*
 * Links a document to a connection in the connection_document table. The generated id, the
 * transfer status and the remote document id come from DocumentTransferRecord. Equality combines
 * the inherited id with the connection, which itself compares by id.
 */
package ch.jalrovex.snapshare.model.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * Ties documents to connections.
 */
@Data
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
@DatabaseTable(tableName = "connection_document")
public class ConnectionDocument extends DocumentTransferRecord {

    /**
     * Matches the column ORMLite derives for the connection foreign field: the field name plus
     * _id.
     */
    public static final String CONNECTION_ID_COLUMN_NAME = "connection_id";

    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private Connection  connection;

    public ConnectionDocument(Connection connection, Document document) {
        super(document);
        this.connection = connection;
    }
}
