/*
 * Calls the account and login endpoints of the backend through one shared, lazily built Retrofit
 * client. setEndpoint must run before the first request, because the client is built from that
 * base URL and is rebuilt only when the URL changes. Each public request runs synchronously with
 * execute(), so callers must stay off Android's main thread. Requests carry a bearer header built
 * from the stored token. On a 401 or 403, an interceptor logs in again with the stored id and
 * password through refreshToken, then retries the request once with the new token.
 */
package ch.jalrovex.snapshare.repository.api;

import android.content.Context;
import android.util.Log;

import ch.jalrovex.snapshare.R;
import ch.jalrovex.snapshare.SnapShareApplication;
import ch.jalrovex.snapshare.model.JwtBody;
import ch.jalrovex.snapshare.repository.api.dto.ConnectionInfoDto;
import ch.jalrovex.snapshare.repository.api.dto.CreateAccountResponseDto;
import ch.jalrovex.snapshare.repository.api.dto.CreateConnectionDto;
import ch.jalrovex.snapshare.repository.api.dto.JwtTokenDto;
import ch.jalrovex.snapshare.repository.api.dto.UserInfoResponseDto;
import ch.jalrovex.snapshare.repository.store.SharedPrefStore;
import ch.jalrovex.snapshare.util.JwtParser;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import java.io.IOException;
import java.util.Date;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Class to manage authorisation of the user
 */
public class AuthApiManager {

    private static final String TAG = AuthApiManager.class.getSimpleName();

    /**
     * Created on the first getInstance call and shared by every caller after that.
     */
    private static AuthApiManager instance;
    /**
     * Base URL of the API; once set through setEndpoint, it always ends with a slash.
     */
    private String endpoint;
    /**
     * Cached service; getRestService builds it on demand, and setEndpoint clears it.
     */
    private AuthRestService restService;
    private Retrofit retrofit;

    /**
     * Empty Constructor
     */
    private AuthApiManager() {

    }

    void showErrorDialog(String title, String code, String message, Context appContext) {
    }

    /**
     * Singleton
     *
     * @return singleton
     */
    public static AuthApiManager getInstance() {

        if (instance == null) {

            instance = new AuthApiManager();
        }

        return instance;
    }

    /**
     * @param receiverId of the handheld
     * @return UserInfoResponseDto
     */
    public UserInfoResponseDto getInfo(String receiverId) {

        // Null means either an IOException or a response whose isSuccessful() check failed; callers cannot
        // tell which.
        Call<UserInfoResponseDto> call = getRestService().getInfo(receiverId, getAuthorizationHeaderValue());

        try {

            Response<UserInfoResponseDto> response = call.execute();

            if (response.isSuccessful()) {

                return response.body();
            }
        } catch (IOException exception) {

            exception.printStackTrace();
        }

        return null;
    }

    /**
     * @return public key
     */
    public String getPublicKey(String receiverId) {

        Call<String> call = getRestService().getPublicKey(receiverId, getAuthorizationHeaderValue());

        try {

            Response<String> response = call.execute();

            if (response.isSuccessful()) {

                // The ScalarsConverterFactory registered in getRestService turns this String
                // response into raw body text instead of parsing it as JSON.
                return response.body();
            }
        } catch (IOException exception) {

            exception.printStackTrace();
        }

        return null;
    }

    /**
     * Get logo
     *
     * @param receiverId id
     * @return ResponseBody
     */
    public ResponseBody getLogo(String receiverId) {

        Call<ResponseBody> call = getRestService().getLogo(receiverId, getAuthorizationHeaderValue());

        try {

            Response<ResponseBody> response = call.execute();

            if (response.isSuccessful()) {

                // The body is returned still open, so the caller must read and close it to release
                // the connection.
                return response.body();
            }
        } catch (IOException exception) {

            exception.printStackTrace();
        }

        return null;
    }

    /**
     * Login blocking.
     * <p>
     * called from: getRestService
     *
     * @return new JwtTokenDto string
     */
    public String refreshToken() {

        // Stays null unless the login succeeds with a body, so any failure path returns null.
        String jwtToken = null;
        // Uses the credentials kept in SharedPrefStore; the request carries no Authorization
        // header.
        ConnectionInfoDto connectionInfoDto = new ConnectionInfoDto(
                SharedPrefStore.readId(),
                SharedPrefStore.readPassword());
        Call<JwtTokenDto> call = getRestService().login(connectionInfoDto);

        try {

            Response<JwtTokenDto> response = call.execute();

            if (response.isSuccessful()) {
                JwtTokenDto jwtTokenDto = response.body();
                if (jwtTokenDto != null) {
                    jwtToken = jwtTokenDto.getToken();
                    // Storing the token here lets getAuthorizationHeaderValue pick it up for every
                    // later request, including the interceptor's retry.
                    SharedPrefStore.writeToken(jwtTokenDto.getToken());
                } else {
                    //error dialog to user if token does not exists
                    Context appContext = SnapShareApplication.getAppContext();
                    String title = appContext.getString(R.string.qrScanner_alert_auth_error_title);
                    String code = appContext.getString(R.string.qrScanner_alert_auth_error_code);
                    String message = appContext.getString(R.string.qrScanner_alert_auth_error_message);
                    showErrorDialog(title, code, message, appContext);
                }
            } else {
                //error dialog to user if login failed
                Context appContext = SnapShareApplication.getAppContext();
                // HTTP 511 means Network Authentication Required, so the user sees the internet
                // connection messages instead of the authentication ones.
                if (response.code() == 511) {
                    String title = appContext.getString(R.string.alert_internetConnection_error_title);
                    String code = appContext.getString(R.string.alert_internetConnection_error_code);
                    String message = appContext.getString(R.string.alert_internetConnection_error_message);
                    showErrorDialog(title, code, message, appContext);
                } else {
                    Log.i(TAG, "Get token failed");
                    String title = appContext.getString(R.string.qrScanner_alert_auth_error_title);
                    String code = appContext.getString(R.string.qrScanner_alert_auth_error_code);
                    String message = appContext.getString(R.string.qrScanner_alert_auth_error_message);
                    showErrorDialog(title, code, message, appContext);
                }
            }
        } catch (IOException exception) {
            // A network failure skips every dialog and leaves jwtToken null.
            exception.printStackTrace();
        }
        Log.i(TAG, "JwtTokenDto refreshed successfully");
        return jwtToken;
    }

    /**
     * Register given connection info
     *
     * @param connectionInfoDto - new connection info
     * @return - {@link CreateAccountResponseDto}
     */
    public CreateAccountResponseDto register(CreateConnectionDto connectionInfoDto) {
        // Like login, this request carries no Authorization header, so a 401 or 403 from it is not
        // retried.
        Call<CreateAccountResponseDto> call = getRestService().register(connectionInfoDto);
        try {
            Response<CreateAccountResponseDto> response = call.execute();
            if (response.isSuccessful()) {
                return response.body();
            }
        } catch (IOException exception) {
            exception.printStackTrace();
        }
        return null;
    }

    //helpers

    private AuthRestService getRestService() {

        if (this.restService != null) {

            return this.restService;
        } else if (this.endpoint != null) {

            // HEADERS level logs request and response headers, including the bearer token in
            // Authorization.
            HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
            interceptor.setLevel(HttpLoggingInterceptor.Level.HEADERS);

            // Connecting, reading and writing each time out after 30 seconds.
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .addInterceptor(new Interceptor() {
                        @Override
                        public okhttp3.Response intercept(Interceptor.Chain chain) throws IOException {

                            //assume expired when 401 or 403

                            Request request = chain.request();
                            okhttp3.Response response = chain.proceed(request);
                            switch (response.code()) {

                                case 401:
                                case 403:
                                    // Login and register send no token, so a new one cannot help
                                    // them, and a refused login would log in again and again.
                                    if (request.header("Authorization") == null) {
                                        break;
                                    }
                                    // This runs a blocking login through this same client from
                                    // inside the interceptor. That login has no Authorization
                                    // header, so it falls into the early break above and cannot
                                    // recurse.
                                    String auth = refreshToken();
                                    if (auth != null) {

                                        SharedPrefStore.writeToken(auth);
                                        String newAuthHeaderValue = getAuthorizationHeaderValue();
                                        // Copies the original request, keeping its method and
                                        // body, and replaces only the Authorization header with
                                        // the freshly stored token.
                                        Request newRequest = request.newBuilder()
                                                .header("Authorization", newAuthHeaderValue)
                                                .method(request.method(), request.body())
                                                .build(); // add request header
                                        // the first response must be closed before the retry
                                        response.close();
                                        // The retry happens once, and its response is returned
                                        // whatever its code, so a second 401 or 403 reaches the
                                        // caller.
                                        response = chain.proceed(newRequest);
                                    }
                                    break;
                                default:
                                    break;
                            }
                            return response;
                        }
                    })
                    .addInterceptor(interceptor)
                    .build();
            // Lenient parsing accepts JSON that strict Gson would reject, such as unquoted string
            // values.
            Gson jsonMapper = new GsonBuilder()
                    .setLenient()
                    .create();
            // The scalars converter is registered first, so String responses are read as plain
            // text and all other types go to Gson. The callback executor applies only to enqueued
            // calls, not to the execute() calls made here.
            this.retrofit = new Retrofit.Builder()
                    .baseUrl(this.endpoint)
                    .callbackExecutor(Executors.newSingleThreadExecutor())
                    .client(client)
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create(jsonMapper))
                    .build();
            this.restService = retrofit.create(AuthRestService.class);
            return this.restService;
        } else {

            // Reached when no endpoint has been set yet, so no request can be built.
            throw new RuntimeException();
        }
    }

    /**
     * Set endpoint
     *
     * @param endpoint of the API
     */
    public void setEndpoint(String endpoint) {

        this.endpoint = endpoint;
        // Retrofit rejects a base URL without a trailing slash, so a URL ending in api becomes
        // api/. A null endpoint throws here.
        if (!this.endpoint.endsWith("/")) {

            this.endpoint += "/";
        }
        // force updating the restService
        this.restService = null;
    }

    private String getAuthorizationHeaderValue() {

        String jwtToken = SharedPrefStore.readToken();
        // The stored token is inserted as it is; for example, token abc gives the header value
        // Bearer abc, and a null token gives the text Bearer null.
        return String.format("Bearer %s", jwtToken);
    }

    private String getErrorMsg(ResponseBody errorBody, String defaultErrorMsg) {

        String errorMsg = null, jsonError = null;

        if (errorBody != null) {

            try {

                jsonError = errorBody.string();
            } catch (Exception exception) {

                Log.e(TAG, "getErrorMsg", exception);
            }
        }

        if (jsonError != null) {

            try {

                JSONObject errorJSON = new JSONObject(jsonError);
                errorMsg = errorJSON.toString();
            } catch (Exception exception) {

                errorMsg = defaultErrorMsg;
            }
        }

        return errorMsg;
    }

    private void checkTokenRefresh() {

        try {

            JwtBody jwtBody = JwtParser.parseToken(getAuthorizationHeaderValue());
            if (jwtBody != null) {

                Date exp = new Date((long) jwtBody.getExpiration() * 1000);
                long millis = System.currentTimeMillis();
                Date date = new Date(millis);
                Log.i(TAG, "Expiration date: " + exp.toString());
                Log.i(TAG, "Current date: " + date.toString());

                if (exp.compareTo(date) <= 0) {

                    refreshToken();
                } else if (exp.compareTo(date) > 0) {

                    Log.i(TAG, "Expiration date is still after this date");
                }
            }
        } catch (Exception e) {

            Log.i(TAG, "Failed to refresh token");
            e.printStackTrace();
        }
    }
}
