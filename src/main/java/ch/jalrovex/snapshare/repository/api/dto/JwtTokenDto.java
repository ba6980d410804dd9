/*
 * Wraps one token string; the all-args constructor takes only that token.
 */
package ch.jalrovex.snapshare.repository.api.dto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class JwtTokenDto {

    private String token;
}
