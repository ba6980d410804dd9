/*
 * Carries an account id and token; Lombok generates accessors, equality and toString.
 */
package ch.jalrovex.snapshare.repository.api.dto;

import lombok.Data;

@Data
public class CreateAccountResponseDto {

    private String id;

    private String token;
}
