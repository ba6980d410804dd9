/*
 * Maps one row of the transfer table through ORMLite. Each row holds a transfer's routing ids,
 * text fields, status, owning Connection, soft-delete flag, document size and count limits,
 * predefined document details, expiry and accepted types. The accepted types are stored as a JSON
 * text column and are turned back into a list on first read, because the list itself is not a
 * column. Equality and hash code use only id.
 */
package ch.jalrovex.snapshare.model.database;

import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.Date;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Data
@DatabaseTable(tableName = "transfer")
@EqualsAndHashCode(of = {"id"}, callSuper = false)
@ToString
public class Transfer extends BaseModel implements Serializable {

	// field names (columns)
	public static final String CONNECTION_ID_COLUMN_NAME = "connection_id";

	// Matches the default column name ORMLite gives the active field, so code that builds queries
	// can refer to that column by this constant.
	public static final String SOFT_DELETE_COLUMN_NAME = "active";

	@DatabaseField(id = true)
	private String id;

	@DatabaseField(columnName = "destination_id")
	private String destinationId;

	@DatabaseField(columnName = "receiver_id")
	private String receiverId;

	@DatabaseField
	private String description;

	@DatabaseField
	private String note;

	@DatabaseField
	private String sender;

	// Neither constructor sets status, so a new object holds null in Java until it is set; the
	// default belongs to the column.
	@DatabaseField(defaultValue = "PENDING")
	private Status status;

	// With foreignAutoRefresh, reading a transfer also loads its whole Connection with a second
	// query; the column itself holds only the connection's id.
	@DatabaseField(foreign = true, foreignAutoRefresh = true)
	private Connection connection;

	/**
	 * Soft delete
	 */
	@DatabaseField
	private boolean active;

	@DatabaseField(columnName = "current_total_size_kilobyte")
	private Long currentTotalSizeKB;

	@DatabaseField(columnName = "current_document_count")
	private Long currentDocumentCount;

	@DatabaseField(columnName = "max_total_size_kilobyte")
	private Long maxTotalSizeKB;

	@DatabaseField(columnName = "max_document_size_kilobyte")
	private Long maxDocumentSizeKB;

	@DatabaseField(columnName = "max_document_count")
	private Long maxDocumentCount;

	@DatabaseField(columnName = "predefined_document_name")
	private String predefinedDocumentName;

	@DatabaseField(columnName = "predefined_document_tax_year")
	private Integer predefinedDocumentTaxYear;

	@DatabaseField(columnName = "predefined_document_category")
	private String predefinedDocumentCategory;

	@DatabaseField(columnName = "expiration_time", format = "yyyy-MM-dd HH:mm:ss")
	private Date expirationTime;

	@DatabaseField(columnName = "metadata")
	private String metadata;

	// JSON array text of acceptedTypes. This is the stored form, and only the full constructor
	// fills it from the list.
	@DatabaseField(columnName = "acceptedTypesJson")
	private String acceptedTypesJson;

	// Not annotated, so ORMLite neither stores nor loads it; getAcceptedTypes fills it from
	// acceptedTypesJson.
	private List<String> acceptedTypes;

	// Used by ORMLite to create objects when reading rows; it leaves acceptedTypes null so the
	// getter parses it later.
	public Transfer() {
	}

	public String getRequestId() {

		return this.id;
	}

	public enum Status {

		DELIVERED,
		PAYMENT_REQUIRED,
		COMPLETED,
		PENDING
	}

	public Transfer(String id, String destinationId, String receiverId,
					String description, String note, Connection connection,
					long currentDocumentCount, long maxDocumentSizeKB, long maxDocumentCount, String metadata,
					Date expiration, List<String> acceptedTypes) {

		this.id = id;
		this.destinationId = destinationId;
		this.receiverId = receiverId;
		this.description = description;
		this.note = note;
		this.connection = connection;
		this.active = true;
		this.metadata = metadata;
		this.expirationTime = expiration;
		this.acceptedTypes = acceptedTypes;
		this.acceptedTypesJson = new Gson().toJson(acceptedTypes);

		// A zero or negative count or limit leaves its field null; for example, maxDocumentCount 0
		// leaves that column empty. currentTotalSizeKB and maxTotalSizeKB are never set here.
		if (currentDocumentCount > 0)
			this.currentDocumentCount = currentDocumentCount;

		if (maxDocumentSizeKB > 0)
			this.maxDocumentSizeKB = maxDocumentSizeKB;

		if (maxDocumentCount > 0)
			this.maxDocumentCount = maxDocumentCount;
	}

	public List<String> getAcceptedTypes() {

		// The list is parsed once and then cached, so changing acceptedTypesJson through its
		// setter afterwards does not change what this returns. A null JSON text yields null.
		if (this.acceptedTypes == null) {

			// The anonymous TypeToken subclass keeps the generic type List<String>, so Gson can
			// build the right list at runtime.
			Type listType = new TypeToken<List<String>>() {

			}.getType();
			this.acceptedTypes = new Gson().fromJson(this.acceptedTypesJson, listType);
		}

		return this.acceptedTypes;
	}
}
