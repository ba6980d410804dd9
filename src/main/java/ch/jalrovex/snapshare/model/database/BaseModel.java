/*
 * Abstract ORMLite base class that gives each entity extending it created and updated date
 * columns, with accessors generated by Lombok.
 */
package ch.jalrovex.snapshare.model.database;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

/**
 * Base class for all database entities.
 */
@Data
public abstract class BaseModel implements Serializable {
    
    public static final String DATABASE_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    /**
     * Matches the column name ORMLite gives the created field by default.
     */
    public static final String CREATED_COLUMN_NAME  = "created";

    @DatabaseField(format = DATABASE_DATE_FORMAT)
    private Date created;

    @DatabaseField(format = DATABASE_DATE_FORMAT)
    private Date updated;
}
