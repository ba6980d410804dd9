package ch.jalrovex.snapshare.repository.api;

import ch.jalrovex.snapshare.repository.api.constants.HubApiConstants;
import ch.jalrovex.snapshare.repository.api.dto.TransferDto;
import ch.jalrovex.snapshare.repository.api.model.Translate;
import ch.jalrovex.snapshare.repository.api.model.TranslateRequest;
import ch.jalrovex.snapshare.repository.api.model.UploadDocumentRequest;
import ch.jalrovex.snapshare.repository.api.model.UploadDocumentShareRequest;

import f.b0;

import h.b_2;
import h.y.a_2;
import h.y.f_2;
import h.y.i;
import h.y.k;
import h.y.l;
import h.y.o;
import h.y.q;
import h.y.s;

import java.util.List;

/**
 * Every call takes the Authorization header value as a parameter; HubApiManager builds it from the
 * stored token.
 */
public interface HubRestService {

    @o(value = HubApiConstants.UPLOAD_PATH)
    @k({
            "Accept: application/json",
    })
    @l
    public b_2<String> uploadPhotoShare(
            @s("transferId") String transferId,
            @i("Authorization") String authHeader,
            @q("data") UploadDocumentShareRequest uploadDocumentShareRequest,
            @q b0.c_2 file
    );

    /**
     * Same path as uploadPhotoShare; only the model type of the "data" part differs.
     */
    @o(value = HubApiConstants.UPLOAD_PATH)
    @k({
            "Accept: application/json",
    })
    @l
    public b_2<String> uploadPhotoCapture(
            @s("transferId") String transferId,
            @i("Authorization") String authHeader,
            @q("data") UploadDocumentRequest uploadDocumentRequest,
            @q b0.c_2 file
    );

    /**
     * Uses the same path string as the uploads and is told apart only by its method annotation.
     */
    @f_2(value = HubApiConstants.GET_TRANSFER_PATH)
    @k({
            "Accept: application/json",
    })
    public b_2<TransferDto> getTransfer(
            @s("transferId") String transferId,
            @i("Authorization") String authHeader
    );

    /**
     * Returns one Translate per entry; HubApiManager joins their values into one string.
     */
    @o(value = HubApiConstants.GET_TRANSLATE_PATH)
    @k({
            "Accept: application/json",
            "Content-Type: application/json",
    })
    public b_2<List<Translate>> getTranslate(@i("Authorization") String authHeader, @a_2 TranslateRequest translateRequest);
}
