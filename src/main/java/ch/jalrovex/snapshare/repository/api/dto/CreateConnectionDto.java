/*
 * Groups a password, client type and push token; Lombok supplies accessors plus an empty and an
 * all-fields constructor, whose parameters follow field order.
 */
package ch.jalrovex.snapshare.repository.api.dto;

import com.google.gson.annotations.SerializedName;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The Data Transfer Object for connection params
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class CreateConnectionDto {

    /**
     * The explicit key matches the field name, so renaming the field keeps the JSON key.
     */
    @SerializedName("password")
    private String password;

    private String clientType;

    private String pushToken;
}
