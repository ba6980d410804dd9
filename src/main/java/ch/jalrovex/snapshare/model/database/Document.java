/*
 * Maps a document to the document table through ORMLite, with a database-generated id that alone
 * decides equality. Its images load with it as an eager foreign collection, filled from Image rows
 * whose document field points here. New documents start editable and active, and the active flag
 * marks soft deletion.
 */
package ch.jalrovex.snapshare.model.database;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@EqualsAndHashCode(of = "id")
@DatabaseTable(tableName = "document")
public class Document extends BaseModel implements Serializable {

    public static final String NAME_COLUMN_NAME     = "name";
    public static final String IMAGES_FIELD_NAME    = "images";
    public static final String SOFT_DELETE_COLUMN_NAME = "active";

    /**
     * Stays zero until ORMLite creates the row and writes back the generated key. Because equality
     * uses only this id, all unsaved documents compare equal to each other.
     */
    @DatabaseField(generatedId = true)
    private long                    id;

    @DatabaseField
    private String                  name;

    @DatabaseField
    private String                  note;

    @DatabaseField
    private double                  size;
    
    @DatabaseField(columnName = "tax_year")
    private Integer                 taxYear;

    /**
     * The column default is PENDING. This Status is a different type from
     * DocumentTransferRecord.Status, which has UPLOADED where this one has SENT.
     */
    @DatabaseField(defaultValue = "PENDING")
    private Status                  status;
    public  enum                    Status {
        PENDING, PAYMENT_REQUIRED, SENT, DELIVERED
    }

    @DatabaseField()
    private boolean                 locked;

    @DatabaseField(columnName = "sent_time", format = BaseModel.DATABASE_DATE_FORMAT)
    private Date                    sentTime;

    @DatabaseField(columnName = "images_directory_path")
    private String                  imagesDirectoryPath;

    @DatabaseField
    private boolean                 editable = true;

    // ==========================================================
    // ONLY USED FOR SOFT DELETE PURPOSES!!!!
    @DatabaseField()
    private boolean active = true;

    /**
     * ORMLite fills this from Image rows whose document foreign field references this document.
     */
    @ForeignCollectionField(eager = true)
    private ForeignCollection<Image>    images;

    @DatabaseField()
    private Integer                 category;
    
    @DatabaseField()
    private String                  requestor;
    
    @DatabaseField(columnName = "custom_category")
    private String                  customCategory;

    // ==========================================================
    public Document(String name, int taxYear){
        // Chains to the no-argument constructor, so the editable and active initial values still
        // apply. The int tax year is boxed into the field, so documents built here never have a
        // null taxYear.
        this();
        this.name       = name;
        this.taxYear    = taxYear;
    }
}
