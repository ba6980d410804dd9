/*
 * Talks to the hub service for uploads, transfer lookups and translations, through one shared
 * instance whose base URL must be set with setEndpoint before any request, or getRestService
 * throws. The Retrofit service is built on first use and cached until setEndpoint clears it. Each
 * public method sends a request with a Bearer header read from SharedPrefStore at call time and
 * blocks on execute. The client's interceptor answers a 401 or 403 by getting a new token through
 * AuthApiManager, storing it, and sending the request once more.
 */
package ch.jalrovex.snapshare.repository.api;

import android.util.Log;

import ch.jalrovex.snapshare.repository.api.dto.TransferDto;
import ch.jalrovex.snapshare.repository.api.model.Translate;
import ch.jalrovex.snapshare.repository.api.model.TranslateRequest;
import ch.jalrovex.snapshare.repository.api.model.TranslateResponse;
import ch.jalrovex.snapshare.repository.api.model.UploadDocumentRequest;
import ch.jalrovex.snapshare.repository.api.model.UploadDocumentShareRequest;
import ch.jalrovex.snapshare.repository.store.SharedPrefStore;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class HubApiManager {
    private static final String TAG = HubApiManager.class.getSimpleName();

    /**
     * Created on the first getInstance call and then returned to every caller, so endpoint and the
     * cached service are shared.
     */
    private static HubApiManager instance;

    /**
     * Base URL for the hub; setEndpoint makes sure it ends in "/", which Retrofit requires of a
     * base URL that has path segments.
     */
    private String endpoint;
    private Retrofit retrofit;
    /**
     * Cached service built from endpoint; setting it to null makes the next getRestService call
     * build a new client against the current endpoint.
     */
    private HubRestService restService;

    private HubApiManager() {
        // private constructor
    }

    public static HubApiManager getInstance() {
        if (instance == null) {
            instance = new HubApiManager();
        }

        return instance;
    }

    private HubRestService getRestService() {
        if (restService != null) {
            return restService;
        }

        // A missing endpoint fails with an unchecked exception that has no message, so setEndpoint
        // has to run first.
        if (endpoint == null) {
            throw new RuntimeException();
        }

        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        // headers are not logged, they carry the bearer token
        logging.setLevel(HttpLoggingInterceptor.Level.BASIC);

        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        // Connect, read and write each get their own 30 second limit, so one slow upload can take
        // longer than 30 seconds in total.
        httpClient.connectTimeout(30, TimeUnit.SECONDS);
        httpClient.readTimeout(30, TimeUnit.SECONDS);
        httpClient.writeTimeout(30, TimeUnit.SECONDS);
        // on 401/403 refresh the token and repeat the request once
        httpClient.addInterceptor(new Interceptor() {
            @Override
            public okhttp3.Response intercept(Interceptor.Chain chain) throws IOException {
                Request request = chain.request();
                // The original request goes out first, unchanged, with the header the caller
                // built.
                okhttp3.Response response = chain.proceed(request);

                if (response.code() == 401 || response.code() == 403) {

                    // A null token leaves the 401 or 403 response as it is and returns it to the
                    // caller.
                    String authToken = refreshToken();

                    if (authToken != null) {
                        SharedPrefStore.writeToken(authToken);

                        // The repeated response is returned as is, whatever its status; there is
                        // no further retry.
                        // the first response must be closed before the retry
                        response.close();
                        // The new header is read back from SharedPrefStore just after the write
                        // above, so the retry carries the new token; method and body are taken
                        // from the original request.
                        response = chain.proceed(request.newBuilder().header("Authorization", getAuthorizationHeaderValue()).method(request.method(), request.body()).build());
                    }

                }
                return response;
            }
        });
        // Added after the token interceptor, so both the first attempt and any retry pass through
        // it and are logged.
        httpClient.addInterceptor(logging);
        OkHttpClient client = httpClient.build();

        // Lenient parsing lets Gson accept JSON that strict mode would reject.
        Gson gson = new GsonBuilder().setLenient().create();

        // The scalars converter comes first so that Call<String> bodies are read as raw text, and
        // Gson handles the DTO types and the multipart data parts; the callback executor only
        // matters for enqueued calls, and this class only calls execute.
        retrofit = new Retrofit.Builder()
                        .baseUrl(endpoint)
                        .callbackExecutor(Executors.newSingleThreadExecutor())
                        .client(client)
                        .addConverterFactory(ScalarsConverterFactory.create())
                        .addConverterFactory(GsonConverterFactory.create(gson))
                        .build();

        return restService = retrofit.create(HubRestService.class);
    }

    /**
     * Read on every call, so a token stored by the interceptor's refresh is used by the next
     * request.
     */
    private String getAuthorizationHeaderValue() {
        String authorization = SharedPrefStore.readToken();
        return String.format("Bearer %s", authorization);
    }

    /**
     * Builds a two-part multipart request, metadata and file, and returns the raw response, with
     * null only when execute throws IOException.
     */
    private Response<String> uploadPhoto(String transferId, File file, long fileSizeKb, String mimeType, String transferDescription) {

        Call<String> dataRequest;

        RequestBody requestFile = RequestBody.create(MediaType.parse(mimeType), file);

        // The file goes in the part named "uploadFile" with an empty file name; its type is the
        // mimeType given to RequestBody.create.
        MultipartBody.Part body = MultipartBody.Part.createFormData("uploadFile", "" , requestFile);

        // a transfer description selects the share upload
        if(transferDescription != null && !transferDescription.isEmpty()) {

            // Metadata for the share upload also carries the description; for a 3000 byte file,
            // fileSizeKb arrives as 2.
            UploadDocumentShareRequest documentShareRequest = new UploadDocumentShareRequest(mimeType, fileSizeKb, transferDescription);
            dataRequest = getRestService().uploadPhotoShare(transferId, getAuthorizationHeaderValue(), documentShareRequest, body);

        } else {

            UploadDocumentRequest documentRequest = new UploadDocumentRequest(mimeType, fileSizeKb);
            dataRequest = getRestService().uploadPhotoCapture(transferId, getAuthorizationHeaderValue(), documentRequest, body);
        }

        Response<String> r;

        try {
            // execute blocks the calling thread; a non-2xx status comes back as a normal response,
            // not as an exception.
            r = dataRequest.execute();

        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        return r;
    }

    /**
     * Returns null both on IOException and when r.isSuccessful() is false, so null does not tell a network
     * failure from a rejected request.
     */
    public TransferDto getTransfer(String transferId) {
        // The GET uses the same path as the uploads; HubRestService tells them apart by HTTP
        // method.
        Call<TransferDto> dataRequest = getRestService().getTransfer(transferId, getAuthorizationHeaderValue());

        Response<TransferDto> r;

        try {
            r = dataRequest.execute();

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
     * Joins the value of every returned Translate with ", ", so values "Yes" and "No" give "Yes,
     * No". It returns null when the list is empty, and any exception on the way, including from a
     * null list or a failed request, is logged, sent to Crashlytics and also ends in null.
     */
    public String getTranslate(String input, List<String> resourceKeyList) {

        String translatedMessageResponse = null;

        try {
            ArrayList<String> resourceKeyArrayList = new ArrayList<>();
            // Copies the caller's keys into a new list; a null resourceKeyList throws here and
            // ends in the catch below.
            resourceKeyArrayList.addAll(resourceKeyList);

            TranslateRequest translateRequest = new TranslateRequest(input, resourceKeyArrayList);

            // The status is not checked; r.body() is used as it is.
            Response<List<Translate>> r = getRestService().getTranslate(getAuthorizationHeaderValue(), translateRequest).execute();

            TranslateResponse translations = new TranslateResponse();

            translations.setTranslateList(r.body());

            Log.d("Response", "" + r.body());

            for (Translate translate : translations.getTranslateList()) {
                if (translatedMessageResponse != null) {
                    translatedMessageResponse = translatedMessageResponse + ", " + translate.getValue();

                } else {
                    translatedMessageResponse = translate.getValue();
                }
            }

        } catch (Exception e) {
            Log.e(TAG, e.getClass().getSimpleName(), e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return translatedMessageResponse;
    }

    /**
     * Reads the body once, since a ResponseBody can only be consumed once. A JSON object in it is
     * returned in compact form, text that is not JSON keeps the given errorMsg, and a null or
     * unreadable body gives null. For example, body "{ \"code\" : 1 }" returns "{\"code\":1}",
     * while body "timeout" returns errorMsg unchanged.
     */
    private String getErrorMsg(ResponseBody body, String errorMsg) {
        String errorBodyString = null;

        try {
            if (body != null) {
                errorBodyString = body.string();
            }
        } catch (Exception e) {
            Log.e(TAG, "getErrorMsg", e);
        }

        if (errorBodyString != null) {
            try {
                // check if its json or plain string
                JSONObject jObjError = new JSONObject(errorBodyString);
                errorMsg = jObjError.toString();

            } catch (Exception e) {
                // no json
            }
        } else {
            errorMsg = null;
        }

        return errorMsg;
    }

    /**
     * Delegates to AuthApiManager; the interceptor also calls this when it sees a 401 or 403.
     */
    public String refreshToken() {
        return AuthApiManager.getInstance().refreshToken();
    }

    /**
     * Returns r.code(), or 0 if anything fails. This includes a null result from uploadPhoto, because
     * r.message() then throws.
     */
    public int sendDocument(String transferId, File file, String mimeType, String transferDescription) {

        // 0 is never an HTTP status, so callers can read it as no response.
        int response = 0;

        try {
            // Integer division rounds down: 1023 bytes gives 0 and 2500 bytes gives 2.
            long fileSizeKb = file.length() / 1024;

            if (mimeType == null) {
                // A missing type falls back to JPEG for both the part type and the metadata.
                mimeType = "image/jpeg";
            }

            Response<String> r = uploadPhoto(transferId, file, fileSizeKb, mimeType, transferDescription);
            Log.d("Response", "" + r.message());
            response = r.code();

        } catch (Exception e) {
            Log.e(TAG, e.getClass().getSimpleName(), e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return response;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;

        if (!this.endpoint.endsWith("/")) {
            this.endpoint += "/";
        }

        // Clears the cached service so the next request is built against the new endpoint.
        restService = null;
    }
}
