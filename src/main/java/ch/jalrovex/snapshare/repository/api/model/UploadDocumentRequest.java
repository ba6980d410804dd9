/*
 * Describes a document before upload: its MIME type, its size in kilobytes and a sender note. The
 * fields are protected so subclasses can set them directly.
 */
package ch.jalrovex.snapshare.repository.api.model;

public class UploadDocumentRequest {
    protected String senderNote;
    protected String mimeType;
    protected long documentSizeKb;

    /**
     * Leaves both strings null and the size zero until the setters run.
     */
    public UploadDocumentRequest() {
    }

    public long getDocumentSizeKb() {
        return documentSizeKb;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getSenderNote() {
        return senderNote;
    }

    public void setDocumentSizeKb(long documentSizeKb) {
        this.documentSizeKb = documentSizeKb;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setSenderNote(String senderNote) {
        this.senderNote = senderNote;
    }

    /**
     * Sets only the type and size, so senderNote stays null unless setSenderNote is called.
     */
    public UploadDocumentRequest(String mimeType, long documentSizeKb) {
        this.mimeType = mimeType;
        this.documentSizeKb = documentSizeKb;
    }
}
