/*
 * Maps a row of transfer_document that links one Document, handed to the parent record, to the
 * Transfer it belongs to; that Transfer is loaded automatically when the row is read.
 */
package ch.jalrovex.snapshare.model.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Data
@EqualsAndHashCode(callSuper = true)
@ToString
@DatabaseTable(tableName = "transfer_document")
public class TransferDocument extends DocumentTransferRecord {

	// field names (columns)
	public static final String TRANSFER_ID_COLUMN_NAME = "transfer_id";

	@DatabaseField(foreign = true, foreignAutoRefresh = true)
	private Transfer transfer;

	public TransferDocument(Transfer transfer, Document document) {
		super(document);
		this.transfer = transfer;
	}

	/**
	 * Needed by ORMLite to create objects when reading rows.
	 */
	public TransferDocument() {
	}
}
