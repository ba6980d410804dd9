/*
 * Abstract ORMLite base for records that track one document's transfer. Each record holds a
 * generated id that alone decides equality, a status and a unique remote document id. It also
 * holds the local document, which foreignAutoRefresh reloads when the record is read. The class
 * declares no table; subclasses such as ConnectionDocument name their own.
 */
package ch.jalrovex.snapshare.model.database;

import com.j256.ormlite.field.DatabaseField;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * Tracks the transfer state of a document.
 */
@Data
@EqualsAndHashCode(of = "id")
@NoArgsConstructor
public abstract class DocumentTransferRecord extends BaseModel {

    public static final String STATUS_COLUMN_NAME               = "status";
    public static final String REMOTE_DOCUMENT_ID_COLUMN_NAME   = "remote_document_id";
    /**
     * Matches the column ORMLite derives for the document foreign field.
     */
    public static final String DOCUMENT_ID_COLUMN_NAME          = "document_id";

    @DatabaseField(generatedId = true)
    private long id;

    @DatabaseField(defaultValue = "PENDING")
    private Status                      status;
    public enum Status {
        PENDING, PAYMENT_REQUIRED, UPLOADED, DELIVERED
    }

    /**
     * With unique = true, the table rejects a second record carrying the same remote document id.
     */
    @DatabaseField(columnName = REMOTE_DOCUMENT_ID_COLUMN_NAME, unique = true)
    private Long    remoteDocumentId;

    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private Document                    document;

    /**
     * Sets only the document; id and remoteDocumentId stay unset until the record is saved or
     * synced.
     */
    public DocumentTransferRecord(Document document) {
        this.document = document;
    }
}
