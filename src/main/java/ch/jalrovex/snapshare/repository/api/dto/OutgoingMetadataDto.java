/*
 * Pairs two MetadataDto values; the all-args constructor takes document data first, then transfer
 * data.
 */
package ch.jalrovex.snapshare.repository.api.dto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class OutgoingMetadataDto {

    private MetadataDto documentData;

    private MetadataDto transferData;
}
