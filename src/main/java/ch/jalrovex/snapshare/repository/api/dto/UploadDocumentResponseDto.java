/*
 * Holds an upload result read by Gson: the new document's id, plus transfer and credit details.
 */
package ch.jalrovex.snapshare.repository.api.dto;

import com.google.gson.annotations.SerializedName;

import lombok.Data;

@Data
public class UploadDocumentResponseDto {
    @SerializedName("documentID")
    private long documentId;

    @SerializedName("transfer")
    private TransferDto transferDto;

    private CreditDto credit;
}
