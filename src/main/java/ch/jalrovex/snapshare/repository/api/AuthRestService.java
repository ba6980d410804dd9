package ch.jalrovex.snapshare.repository.api;

import ch.jalrovex.snapshare.repository.api.dto.ConnectionInfoDto;
import ch.jalrovex.snapshare.repository.api.dto.CreateAccountResponseDto;
import ch.jalrovex.snapshare.repository.api.dto.CreateConnectionDto;
import ch.jalrovex.snapshare.repository.api.dto.JwtTokenDto;
import ch.jalrovex.snapshare.repository.api.dto.UserInfoResponseDto;

import f.i0;

import h.y.a_2;
import h.y.f_2;
import h.y.i;
import h.y.o;
import h.y.s;

/**
 * Rest service that can be used with auth credentials
 */
public interface AuthRestService {

    /**
     * @param id receiver id
     * @return user info
     */
    @f_2("accounts/receiver/{receiverID}/info")
    h.b_2<UserInfoResponseDto> getInfo(
            @s("receiverID") String id,
            @i("Authorization") String authorization);

    /**
     * Get logo
     * @param id id
     * @return i0
     */
    @f_2("accounts/{receiverID}/logo")
    h.b_2<i0> getLogo(
            @s("receiverID") String id,
            @i("Authorization") String authorization
    );

    /**
     * Get publicKey
     * @param id id
     * @return public key
     */
    @f_2("accounts/{receiverID}/publicKey")
    h.b_2<String> getPublicKey(
            @s("receiverID") String id,
            @i("Authorization") String authorization
    );

    /**
     * @param login - login credentials
     * @return jwt tokens
     */
    @o("login")
    h.b_2<JwtTokenDto> login(@a_2 ConnectionInfoDto login);

    /**
     * Register connection - create account
     * @param connectionInfoDto - new connection info
     * @return {@link CreateAccountResponseDto}
     */
    @o("accounts/registerSender")
    h.b_2<CreateAccountResponseDto> register(@a_2 CreateConnectionDto connectionInfoDto);
}
