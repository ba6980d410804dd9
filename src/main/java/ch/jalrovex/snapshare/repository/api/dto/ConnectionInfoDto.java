package ch.jalrovex.snapshare.repository.api.dto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The Data Transfer Object for connection credentials
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class ConnectionInfoDto  {

    /**
     * Constructor arguments follow field order: id first, then password.
     */
    private String id;

    private String password;

}
