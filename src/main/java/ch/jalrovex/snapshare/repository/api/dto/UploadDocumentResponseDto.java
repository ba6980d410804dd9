package ch.jalrovex.snapshare.repository.api.dto;

import c.a.a.x.c_2;

import lombok.Data;

@Data
public class UploadDocumentResponseDto {
    @c_2("documentID")
    private long documentId;

    @c_2("transfer")
    private TransferDto transferDto;

    private CreditDto credit;
}
