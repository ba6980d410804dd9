package ch.jalrovex.snapshare.repository.api;

import ch.jalrovex.snapshare.repository.api.dto.ConnectionInfoDto;
import ch.jalrovex.snapshare.repository.api.dto.CreateAccountResponseDto;
import ch.jalrovex.snapshare.repository.api.dto.CreateConnectionDto;
import ch.jalrovex.snapshare.repository.api.dto.JwtTokenDto;
import ch.jalrovex.snapshare.repository.api.dto.UserInfoResponseDto;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * Rest service that can be used with auth credentials
 */
public interface AuthRestService {

    /**
     * @param id receiver id
     * @return user info
     */
    @GET("accounts/receiver/{receiverID}/info")
    Call<UserInfoResponseDto> getInfo(
            @Path("receiverID") String id,
            @Header("Authorization") String authorization);

    /**
     * Get logo
     * @param id id
     * @return ResponseBody
     */
    @GET("accounts/{receiverID}/logo")
    Call<ResponseBody> getLogo(
            @Path("receiverID") String id,
            @Header("Authorization") String authorization
    );

    /**
     * Get publicKey
     * @param id id
     * @return public key
     */
    @GET("accounts/{receiverID}/publicKey")
    Call<String> getPublicKey(
            @Path("receiverID") String id,
            @Header("Authorization") String authorization
    );

    /**
     * @param login - login credentials
     * @return jwt tokens
     */
    @POST("login")
    Call<JwtTokenDto> login(@Body ConnectionInfoDto login);

    /**
     * Register connection - create account
     * @param connectionInfoDto - new connection info
     * @return {@link CreateAccountResponseDto}
     */
    @POST("accounts/registerSender")
    Call<CreateAccountResponseDto> register(@Body CreateConnectionDto connectionInfoDto);
}
