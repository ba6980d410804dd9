/*
 * Builds a plain Retrofit client on the first lookup and keeps it for the life of the object. Both
 * public methods block on execute and return the parsed ServerResponse, or null on failure. The
 * base URL is read from a system property only when the service is built, so a later change to the
 * property does not reach an instance that has already made a call.
 */
package ch.jalrovex.snapshare.repository.api;

import ch.jalrovex.snapshare.repository.api.model.ServerResponse;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import java.io.IOException;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Client for server lookups against the catalog that the system property snapshare.catalog names,
 * by default https://catalog.example. It is not a singleton and does no token handling.
 */
public class ServerApiManager {
    private static final String TAG = ServerApiManager.class.getSimpleName();

    /**
     * Reassigned on each build and only read inside getRestService.
     */
    private Retrofit retrofit;
    /**
     * Null until the first getServer or getServerDefault call, which builds it once for this
     * instance.
     */
    private RestService restService;

    /**
     * Builds a new client, converters and executor on every call, so callers store its result
     * instead of calling it each time.
     */
    private RestService getRestService() {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        // Header logging shows request and response headers; this class adds no Authorization
        // header to its calls.
        logging.setLevel(HttpLoggingInterceptor.Level.HEADERS);

        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.connectTimeout(30, TimeUnit.SECONDS);
        httpClient.readTimeout(30, TimeUnit.SECONDS);
        httpClient.writeTimeout(30, TimeUnit.SECONDS);
        httpClient.addInterceptor(logging);
        OkHttpClient client = httpClient.build();

        Gson gson = new GsonBuilder().setLenient().create();

        retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("snapshare.catalog", "https://catalog.example"))
                .callbackExecutor(Executors.newSingleThreadExecutor())
                .client(client)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();

        return retrofit.create(RestService.class);
    }

    /**
     * Returns null on IOException or when r.isSuccessful() is false, so the two cases cannot be told apart.
     */
    public ServerResponse getServer(String serverId) {

        // Lazy setup shared with getServerDefault, so whichever runs first builds the service.
        if (restService == null) {
            restService = getRestService();
        }

        Call<ServerResponse> serverRequest = restService.getServer(serverId);

        Response<ServerResponse> r;

        try {
            r = serverRequest.execute();

        } catch (IOException e) {
            e.printStackTrace();

            return null;
        }

        if (r.isSuccessful()) {
            return r.body();

        } else {
            return null;
        }
    }

    /**
     * Same flow as getServer against the path without a server id: null on IOException or on a
     * non-2xx status.
     */
    public ServerResponse getServerDefault() {

        if (restService == null) {
            restService = getRestService();
        }

        Call<ServerResponse> serverRequest = restService.getServerDefault();

        Response<ServerResponse> r;

        try {
            r = serverRequest.execute();

        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        if (r.isSuccessful()) {
            return r.body();

        } else {
            return null;
        }
    }
}
