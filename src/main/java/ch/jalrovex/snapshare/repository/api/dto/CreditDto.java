/*
 * Holds long usage counters: current total size and document count, each beside its maximum.
 */
package ch.jalrovex.snapshare.repository.api.dto;

import com.google.gson.annotations.SerializedName;
import lombok.Data;

@Data
public class CreditDto {

    /**
     * Mapped to the JSON key userID, not userId.
     */
    @SerializedName("userID")
    private long userId;

    private long totalSize;

    private long totalSizeMax;

    private long documentCount;

    private long documentCountMax;
}
