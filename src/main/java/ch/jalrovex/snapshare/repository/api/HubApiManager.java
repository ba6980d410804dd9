package ch.jalrovex.snapshare.repository.api;

import android.util.Log;

import c.a.a.f_2;
import c.a.a.g_2;

import ch.jalrovex.snapshare.repository.api.dto.TransferDto;
import ch.jalrovex.snapshare.repository.api.model.Translate;
import ch.jalrovex.snapshare.repository.api.model.TranslateRequest;
import ch.jalrovex.snapshare.repository.api.model.TranslateResponse;
import ch.jalrovex.snapshare.repository.api.model.UploadDocumentRequest;
import ch.jalrovex.snapshare.repository.api.model.UploadDocumentShareRequest;
import ch.jalrovex.snapshare.repository.store.SharedPrefStore;

import f.a0;
import f.b0;
import f.c0;
import f.f0;
import f.g0;
import f.h0;
import f.i0;
import f.z;

import h.r;
import h.s;
import h.x.b.k;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Singleton for hub calls. setEndpoint must be called before any request, because the client is
 * built lazily from the endpoint.
 */
public class HubApiManager {
    private static final String TAG = HubApiManager.class.getSimpleName();

    private static HubApiManager instance;

    private String endpoint;
    private s retrofit;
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

    /**
     * Builds the client once and caches it. setEndpoint clears the cache, so the next call
     * rebuilds against the new endpoint.
     */
    private HubRestService getRestService() {
        if (restService != null) {
            return restService;
        }

        // There is no base URL without an endpoint, so any request made before setEndpoint throws
        // here.
        if (endpoint == null) {
            throw new RuntimeException();
        }

        f.m0.a_2 logging = new f.m0.a_2();
        // headers are not logged, they carry the bearer token
        logging.c(f.m0.a_2.a_3.BASIC);

        c0.a_2 httpClient = new c0.a_2();
        httpClient.c(30, TimeUnit.SECONDS);
        httpClient.F(30, TimeUnit.SECONDS);
        httpClient.G(30, TimeUnit.SECONDS);
        // on 401/403 refresh the token and repeat the request once
        httpClient.a(new z() {
            @Override
            public h0 intercept(z.a_2 chain) throws IOException {
                f0 request = chain.a();
                h0 response = chain.e(request);

                if (response.i() == 401 || response.i() == 403) {

                    String authToken = refreshToken();

                    // If the refresh yields null, the original 401/403 response is returned
                    // unchanged.
                    if (authToken != null) {
                        // The token must be stored first: the retried request reads its
                        // Authorization header back from the store.
                        SharedPrefStore.writeToken(authToken);

                        // The repeated response is returned as is, whatever its status; there is
                        // no further retry.
                        response = chain.e(request.h().b("Authorization", getAuthorizationHeaderValue()).d(request.g(), request.a()).a());
                    }

                }
                return response;
            }
        });
        httpClient.a(logging);
        c0 httpClientExecutor = httpClient.b();

        f_2 gson = new g_2().c().b();

        retrofit = new s.b_2()
                        .b(endpoint)
                        .f(Executors.newSingleThreadExecutor())
                        .g(httpClientExecutor)
                        .a(k.f())
                        .a(h.x.a.a_2.f(gson))
                        .d();

        return restService = retrofit.b(HubRestService.class);
    }

    /**
     * Reads the stored token on every call, so a token written by the refresh is used by the next
     * request.
     */
    private String getAuthorizationHeaderValue() {
        String authorization = SharedPrefStore.readToken();
        return String.format("Bearer %s", authorization);
    }

    /**
     * Returns null when executing the call throws IOException; callers must check for it.
     */
    private r<String> uploadPhoto(String transferId, File file, long fileSizeKb, String mimeType, String transferDescription) {

        h.b_2<String> dataRequest;

        g0 requestFile = g0.c(a0.f(mimeType), file);

        b0.c_2 body = b0.c_2.b("uploadFile", "" , requestFile);

        // a transfer description selects the share upload
        if(transferDescription != null && !transferDescription.isEmpty()) {

            UploadDocumentShareRequest documentShareRequest = new UploadDocumentShareRequest(mimeType, fileSizeKb, transferDescription);
            dataRequest = getRestService().uploadPhotoShare(transferId, getAuthorizationHeaderValue(), documentShareRequest, body);

        } else {

            UploadDocumentRequest documentRequest = new UploadDocumentRequest(mimeType, fileSizeKb);
            dataRequest = getRestService().uploadPhotoCapture(transferId, getAuthorizationHeaderValue(), documentRequest, body);
        }

        r<String> r;

        try {
            r = dataRequest.execute();

        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        return r;
    }

    /**
     * Returns null both on IOException and when r.d() is false, so null does not tell a network
     * failure from a rejected request.
     */
    public TransferDto getTransfer(String transferId) {
        h.b_2<TransferDto> dataRequest = getRestService().getTransfer(transferId, getAuthorizationHeaderValue());

        r<TransferDto> r;

        try {
            r = dataRequest.execute();

        } catch (IOException e) {
            e.printStackTrace();

            return null;
        }

        if (r.d()) {
            return r.a();

        } else {
            return null;
        }
    }

    /**
     * Joins the value of each returned translation with ", "; values "A" and "B" give "A, B".
     * Returns null for an empty list or on any exception, which is logged and reported.
     */
    public String getTranslate(String input, List<String> resourceKeyList) {

        String translatedMessageResponse = null;

        try {
            ArrayList<String> resourceKeyArrayList = new ArrayList<>();
            // A null resourceKeyList throws here and ends in the catch, returning null.
            resourceKeyArrayList.addAll(resourceKeyList);

            TranslateRequest translateRequest = new TranslateRequest(input, resourceKeyArrayList);

            r<List<Translate>> r = getRestService().getTranslate(getAuthorizationHeaderValue(), translateRequest).execute();

            TranslateResponse translations = new TranslateResponse();

            translations.setTranslateList(r.a());

            Log.d("Response", "" + r.a());

            for (Translate translate : translations.getTranslateList()) {
                // Null means nothing has been added yet, so the first value gets no leading
                // separator.
                if (translatedMessageResponse != null) {
                    translatedMessageResponse = translatedMessageResponse + ", " + translate.getValue();

                } else {
                    translatedMessageResponse = translate.getValue();
                }
            }

        } catch (Exception e) {
            Log.e(TAG, e.getClass().getSimpleName(), e);
            com.google.firebase.crashlytics.g_2.a().d(e);
        }

        return translatedMessageResponse;
    }

    /**
     * Returns the body re-serialised as JSON when it parses as a JSON object, errorMsg unchanged
     * when it is not JSON, and null when the body is null or unreadable.
     */
    private String getErrorMsg(i0 body, String errorMsg) {
        String errorBodyString = null;

        try {
            if (body != null) {
                errorBodyString = body.D();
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

    public String refreshToken() {
        return AuthApiManager.getInstance().refreshToken();
    }

    /**
     * Returns r.b(), or 0 if anything fails. This includes a null result from uploadPhoto, because
     * r.e() then throws.
     */
    public int sendDocument(String transferId, File file, String mimeType, String transferDescription) {

        int response = 0;

        try {
            // Integer division rounds down: a 1500-byte file reports 1, and anything under 1024
            // bytes reports 0.
            long fileSizeKb = file.length() / 1024;

            if (mimeType == null) {
                // Default MIME type when the caller gives none.
                mimeType = "image/jpeg";
            }

            r<String> r = uploadPhoto(transferId, file, fileSizeKb, mimeType, transferDescription);
            Log.d("Response", "" + r.e());
            response = r.b();

        } catch (Exception e) {
            Log.e(TAG, e.getClass().getSimpleName(), e);
            com.google.firebase.crashlytics.g_2.a().d(e);
        }

        return response;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;

        if (!this.endpoint.endsWith("/")) {
            this.endpoint += "/";
        }

        restService = null;
    }
}
