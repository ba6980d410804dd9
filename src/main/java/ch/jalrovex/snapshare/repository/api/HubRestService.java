/*
 * Declares the hub calls that Retrofit turns into HTTP requests relative to the endpoint given to
 * HubApiManager. Every method takes the Authorization header from its caller instead of adding it
 * itself, and the interceptor in HubApiManager replaces it only when it repeats a request.
 */
package ch.jalrovex.snapshare.repository.api;

import ch.jalrovex.snapshare.repository.api.constants.HubApiConstants;
import ch.jalrovex.snapshare.repository.api.dto.TransferDto;
import ch.jalrovex.snapshare.repository.api.model.Translate;
import ch.jalrovex.snapshare.repository.api.model.TranslateRequest;
import ch.jalrovex.snapshare.repository.api.model.UploadDocumentRequest;
import ch.jalrovex.snapshare.repository.api.model.UploadDocumentShareRequest;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;

import java.util.List;

public interface HubRestService {

    /**
     * Multipart POST whose "data" part is the request object turned into JSON by the Gson
     * converter, next to the file part; it is used when a transfer description is present.
     */
    @POST(value = HubApiConstants.UPLOAD_PATH)
    @Headers({
            "Accept: application/json",
    })
    @Multipart
    public Call<String> uploadPhotoShare(
            @Path("transferId") String transferId,
            @Header("Authorization") String authHeader,
            @Part("data") UploadDocumentShareRequest uploadDocumentShareRequest,
            @Part MultipartBody.Part file
    );

    /**
     * Same path and layout as uploadPhotoShare, with metadata that has no description.
     */
    @POST(value = HubApiConstants.UPLOAD_PATH)
    @Headers({
            "Accept: application/json",
    })
    @Multipart
    public Call<String> uploadPhotoCapture(
            @Path("transferId") String transferId,
            @Header("Authorization") String authHeader,
            @Part("data") UploadDocumentRequest uploadDocumentRequest,
            @Part MultipartBody.Part file
    );

    /**
     * GET on the same path as the uploads; Gson turns the reply into a TransferDto.
     */
    @GET(value = HubApiConstants.GET_TRANSFER_PATH)
    @Headers({
            "Accept: application/json",
    })
    public Call<TransferDto> getTransfer(
            @Path("transferId") String transferId,
            @Header("Authorization") String authHeader
    );

    /**
     * Sends the request object as a JSON body and reads the reply as a JSON array of Translate
     * items.
     */
    @POST(value = HubApiConstants.GET_TRANSLATE_PATH)
    @Headers({
            "Accept: application/json",
            "Content-Type: application/json",
    })
    public Call<List<Translate>> getTranslate(@Header("Authorization") String authHeader, @Body TranslateRequest translateRequest);
}
