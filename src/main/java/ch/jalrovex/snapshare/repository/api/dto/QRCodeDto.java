/*
 * Four string fields with explicit JSON keys; being Serializable, instances can also go through
 * Java serialization.
 */
package ch.jalrovex.snapshare.repository.api.dto;

import com.google.gson.annotations.SerializedName;
import lombok.Data;

import java.io.Serializable;

@Data
public class QRCodeDto implements Serializable {

    @SerializedName("serverId")
    private String serverId;

    /**
     * The JSON key is all lowercase appid.
     */
    @SerializedName("appid")
    private String appid;

    @SerializedName("id")
    private String id;

    /**
     * Kept as a raw string; no date parsing happens here.
     */
    @SerializedName("expiresAt")
    private String expiresAt;
}
