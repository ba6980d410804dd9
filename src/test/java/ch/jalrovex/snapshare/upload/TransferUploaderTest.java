/*
 * Calls TransferUploader.uploadTransfer directly, without any screens. One helper stores a
 * transfer the way a scan would, and another shares files of chosen sizes and collects the
 * broadcasts the upload sends. The tests then check the code each case yields, from local limits
 * to the hub's answers, expired tokens and a failed login. The transfer object is changed between
 * calls, so each step builds on the one before.
 */
package ch.jalrovex.snapshare.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import ch.jalrovex.snapshare.ServerTest;
import ch.jalrovex.snapshare.model.database.Document;
import ch.jalrovex.snapshare.model.database.Transfer;
import ch.jalrovex.snapshare.model.database.TransferDocument;
import ch.jalrovex.snapshare.repository.api.AuthApiManager;
import ch.jalrovex.snapshare.repository.api.HubApiManager;
import ch.jalrovex.snapshare.repository.api.dto.QRCodeDto;
import ch.jalrovex.snapshare.repository.database.wrapper.TransferDaoWrapper_;
import ch.jalrovex.snapshare.repository.file.ShareFileDao;
import ch.jalrovex.snapshare.repository.store.SharedPrefStore;
import ch.jalrovex.snapshare.usecase.ContextQrCodeProcessor;
import ch.jalrovex.snapshare.util.PayloadDecoder;

import com.google.gson.Gson;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TransferUploaderTest extends ServerTest {

    /** What a scan leaves behind: the endpoints, a registered account and the stored transfer. */
    private static Transfer scanned(String transferId) {
        // Both API manager singletons are pointed at the test server before the code is processed.
        AuthApiManager.getInstance().setEndpoint(server.baseUrl() + "/auth");
        HubApiManager.getInstance().setEndpoint(server.baseUrl() + "/hub");
        // The QR text is decoded and parsed into the QRCodeDto the processor takes, and the
        // transfer it stores is then read back from the database.
        QRCodeDto code = new Gson().fromJson(PayloadDecoder.decode(server.qrText(transferId)), QRCodeDto.class);
        ContextQrCodeProcessor.create(RuntimeEnvironment.getApplication()).process(code);
        return TransferDaoWrapper_.getInstance_(RuntimeEnvironment.getApplication()).read(transferId);
    }

    /** Shares files of the given sizes and uploads them; returns the error codes broadcast. */
    private List<String> upload(Transfer transfer, int... sizes) throws Exception {
        ArrayList<Uri> shared = new ArrayList<>();
        for (int size : sizes) {
            File file = folder.newFile();
            // The files hold only zero bytes; only their size matters.
            Files.write(file.toPath(), new byte[size]);
            shared.add(Uri.fromFile(file));
        }
        ShareFileDao.getInstance().setSharedImages(shared);
        // Broadcasts from earlier calls are cleared so that the list holds only this upload's.
        shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
        // The broadcasts are read as soon as the call returns, so each result depends on the
        // upload finishing within it.
        new TransferUploader(RuntimeEnvironment.getApplication()).uploadTransfer(new TransferDocument(transfer, new Document()));
        List<String> codes = new ArrayList<>();
        for (Intent broadcast : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            // UPLOAD_SUCC counts as "success"; any other broadcast contributes its UPLOAD_ERROR
            // extra.
            codes.add(broadcast.getAction().equals("UPLOAD_SUCC") ? "success" : broadcast.getStringExtra("UPLOAD_ERROR"));
        }
        return codes;
    }

    @Test
    public void refusalsBeforeTheUpload() throws Exception {
        Transfer transfer = scanned("tax-return-2025");
        // Four files exceed the 3 that the transfer takes, so only 2320 is sent.
        assertEquals("more files than the transfer takes", List.of("2320"), upload(transfer, 10, 10, 10, 10));

        transfer.setMaxDocumentSizeKB(2L);
        // With a 2 KB limit the 8000-byte file is refused with 2400, while the 100-byte one still
        // goes out; the first broadcast carries the limit, 2, as UPLOAD_ERROR_MAX_SIZE.
        assertEquals("a zip over the size limit", List.of("2400", "success"), upload(transfer, 8000, 100));
        assertEquals(Long.valueOf(2), shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0)
                .getSerializableExtra("UPLOAD_ERROR_MAX_SIZE"));

        transfer.setReceiverId("no-such-receiver");
        assertEquals("no public key to encrypt with", List.of("2500"), upload(transfer, 10));
    }

    @Test
    public void theHubsAnswersAsTheDialogShowsThem() throws Exception {
        Transfer transfer = scanned("medical-bill");
        // The first upload for medical-bill succeeds, and the second is past the document count
        // the hub allows.
        assertEquals(List.of("success"), upload(transfer, 10));
        assertEquals("past the transfer's document count", List.of("2300"), upload(transfer, 10));

        SharedPrefStore.writeToken("expired");
        // An expired token leads to a new login and a repeated call, so the answer is the same
        // 2300 as before rather than an authentication failure.
        assertEquals("a 401 logs in again and repeats the call", List.of("2300"), upload(transfer, 10));
        SharedPrefStore.writeToken("expired");
        // getTransfer must also recover from an expired token and return the transfer.
        assertNotNull("so does the hub's own 401", HubApiManager.getInstance().getTransfer("medical-bill"));
        transfer.setId("withdrawn");
        assertEquals("a transfer the hub no longer knows", List.of("2200"), upload(transfer, 10));
        SharedPrefStore.writePassword("forgotten");
        SharedPrefStore.writeToken("expired");
        // With a wrong password the login cannot renew the token, and the upload ends with 2500.
        assertEquals("without a new token there is no key to encrypt with", List.of("2500"), upload(transfer, 10));
    }
}
