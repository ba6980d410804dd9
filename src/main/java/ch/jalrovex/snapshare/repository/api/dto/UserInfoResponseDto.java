/*
 * Carries a user's account status and contact details as plain strings; Lombok's @Data generates
 * the accessors, equals, hashCode and toString.
 */
package ch.jalrovex.snapshare.repository.api.dto;

import lombok.Data;

@Data
public class UserInfoResponseDto {
    private String id;
    private String status;
    private String name;
    private String company;
    private String street;
    private String houseNr;
    private String poBox;
    private String zip;
    private String city;
    private String phone;
    private String fax;
    private String email;
}
