/*
 * Plain Lombok data holder with an expiration value, an account ID and a user role.
 */
package ch.jalrovex.snapshare.model;

import lombok.Data;

@Data
public class JwtBody {
    private long    expiration;
    private String  accountID;
    private String  userRole;
}
