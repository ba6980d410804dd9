package ch.jalrovex.snapshare.repository.api.model;

/**
 * The "data" part of a shared-file upload: the upload request plus the shared file's name.
 */
public class UploadDocumentShareRequest extends UploadDocumentRequest {

    private String documentName;

    public UploadDocumentShareRequest(String mimeType, long documentSizeKb, String documentName) {
        super(mimeType, documentSizeKb);
        this.documentName = documentName;
    }
}
