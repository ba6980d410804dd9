/*
 * Four free-text string fields, reused by OutgoingMetadataDto for both document and transfer data;
 * taxYear is text, not a number.
 */
package ch.jalrovex.snapshare.repository.api.dto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class MetadataDto {

    private String name;

    private String taxYear;

    private String category;

    private String note;
}
