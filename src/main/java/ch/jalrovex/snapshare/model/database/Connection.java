/*
 * Maps a connection to the connection table through ORMLite. The key is a string id that the
 * caller supplies rather than the database, and equality and hashing use only that id. Transfers
 * load with the row as an eager foreign collection. The Lombok no-argument constructor, which
 * ORMLite needs, leaves active false, while the id constructor marks the connection active.
 */
package ch.jalrovex.snapshare.model.database;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@EqualsAndHashCode(of = "id")
@DatabaseTable(tableName = "connection")
public class Connection extends BaseModel implements Serializable {

    public static final String TRANSFERS_FIELD_NAME         = "transfers";
    public static final String REMOTE_USER_ID_COLUMN_NAME   = "remote_user_id";
    public static final String PRIMARY_COLUMN_NAME          = "primary";

    public static final String SOFT_DELETE_COLUMN_NAME      = "active";

    /**
     * Must be set before the row is created, because ORMLite does not generate it;
     * Connection(remoteUserId) stores the remote user id here.
     */
    @DatabaseField(id = true)
    private String                                  id;

    /**
     * ORMLite fills this from Transfer rows whose foreign field points at this connection, and
     * eager = true loads them together with the connection.
     */
    @ForeignCollectionField(eager = true)
    private ForeignCollection<Transfer>             transfers;


    @DatabaseField(columnName = "total_size")
    private Long                                    totalSize;

    @DatabaseField(columnName = "total_size_max")
    private Long                                    totalSizeMax;

    @DatabaseField(columnName = "document_count")
    private Long                                    documentCount;

    @DatabaseField(columnName = "document_count_max")
    private Long                                    documentCountMax;

    /**
     * Stored in the column named by PRIMARY_COLUMN_NAME.
     */
    @DatabaseField()
    private boolean                                 primary;

    // ==========================================================
    // ONLY USED FOR SOFT DELETE PURPOSES!!!!
    @DatabaseField()
    private boolean                                 active;
    public Connection(String remoteUserId) {
        this.id     = remoteUserId;
        this.active = true;
    }
}
