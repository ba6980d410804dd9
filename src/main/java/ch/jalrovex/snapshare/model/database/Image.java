/*
 * Maps a captured image to the image table through ORMLite. A generated id alone decides equality.
 * A foreign reference points to the owning Document, which foreignAutoRefresh loads in full when
 * the image is read. The row also stores pixel dimensions, cropping points as one string, the
 * applied filter, an A4 flag and the size in KB.
 */
package ch.jalrovex.snapshare.model.database;

import ch.jalrovex.snapshare.model.FilteredImage;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * Image entity
 *
 */
@Data
@NoArgsConstructor
@EqualsAndHashCode(of = "id")
@DatabaseTable(tableName = "image")
public class Image extends BaseModel implements Serializable {

    @DatabaseField(generatedId = true)
    private long    id;

    @DatabaseField
    private String  name;

    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private Document    document;

    @DatabaseField
    private int     width;

    @DatabaseField
    private int     height;

    // serialized points
    @DatabaseField(columnName = "cropping_points")
    private String  croppingPoints;

    /**
     * Stored by enum name, with NONE as the column default.
     */
    @DatabaseField(columnName = "applied_filter", defaultValue = "NONE")
    private FilteredImage.Filter  appliedFilter;

    @DatabaseField(columnName = "a4_mode")
    private boolean shotInA4Mode;

    @DatabaseField(columnName = "size_kb")
    private long    sizeKB;

    /**
     * Leaves id at zero so the database generates it, and leaves document unset. Until the caller
     * sets document, the saved row belongs to no document and never appears in any Document's
     * images collection.
     */
    public Image(String name, int width, int height, String croppingPoints, FilteredImage.Filter appliedFilter, boolean shotInA4Mode, long sizeKB) {
        this.name           = name;
        this.width          = width;
        this.height         = height;
        this.croppingPoints = croppingPoints;
        this.appliedFilter  = appliedFilter;
        this.shotInA4Mode   = shotInA4Mode;
        this.sizeKB         = sizeKB;
    }
}
