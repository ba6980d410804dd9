/*
 * Uploads a transfer to the hub and reports the outcome by broadcast: "UPLOAD_SUCC", or
 * "UPLOAD_ERROR" carrying a code string. uploadTransfer takes one of two paths. If ShareFileDao
 * holds shared images, each image is copied into its own temporary folder, encrypted and sent as a
 * separate document. Otherwise the document's pages are copied into one folder and sent once. Both
 * paths run through encryptUploadFile and then sendUploadedDocument, which deletes the temporary
 * files and maps the response code to a broadcast.
 */
package ch.jalrovex.snapshare.upload;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.webkit.MimeTypeMap;

import ch.jalrovex.snapshare.SnapShareApplication;
import ch.jalrovex.snapshare.util.EncryptedZipWriter;
import ch.jalrovex.snapshare.model.ImageInfo;
import ch.jalrovex.snapshare.model.database.Transfer;
import ch.jalrovex.snapshare.model.database.TransferDocument;
import ch.jalrovex.snapshare.repository.api.AuthApiManager;
import ch.jalrovex.snapshare.repository.api.HubApiManager;
import ch.jalrovex.snapshare.repository.file.ImageFileDao;
import ch.jalrovex.snapshare.repository.file.ShareFileDao;
import ch.jalrovex.snapshare.repository.file.utility.FileUtils;
import ch.jalrovex.snapshare.repository.utility.UriUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

public class TransferUploader {

    Context context;

    /**
     * Set at the start of uploadTransfer and read by sendUploadedDocument, so sending relies on
     * uploadTransfer having run first.
     */
    private TransferDocument doc;

    public TransferUploader(Context context) {
        this.context = context;
    }

    /**
     * Same guard as in BitmapUtils: canonicalises the path and refuses anything equal to or under
     * the app's data directory.
     */
    private static FileInputStream openSharedFile(Uri uri, Context context) throws IOException {
        File source = new File(uri.getPath()).getCanonicalFile();
        String dataDir = new File(context.getApplicationInfo().dataDir).getCanonicalPath();
        String sourcePath = source.getPath();
        if (sourcePath.equals(dataDir) || sourcePath.startsWith(dataDir + File.separator)) {
            throw new FileNotFoundException("Not a shareable file: " + sourcePath);
        }
        return new FileInputStream(source);
    }

    /**
     * Returns false when the copy fails, so that the caller sends no document with a page missing.
     */
    private boolean copyFile(String inputPath, String outputPath) {

        try (FileInputStream i = new FileInputStream(inputPath);
             FileOutputStream o = new FileOutputStream(outputPath)) {
            int read;
            byte buffer[] = new byte[16];
            while ((read = i.read(buffer)) != -1) {
                o.write(buffer, 0, read);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The MIME type of the shared image at index. It is null when no images are shared.
     */
    private String getSharedImageMimeType(int index) {
        ArrayList<Uri> sharedImages = ShareFileDao.getInstance().getSharedImages();

        if (sharedImages != null) {
            // The index must lie within the shared list; uploadTransfer passes the same index it
            // is iterating.
            Uri uri = sharedImages.get(index);

            String extension = UriUtils.getExtension(uri, context);

            if (extension == null) {
                extension = MimeTypeMap.getFileExtensionFromUrl(uri.getPath());
            }

            // MimeTypeMap returns null for an extension it does not know.
            return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return null;
    }

    /**
     * Packs every file in uploadDataFolder, together with the transfer metadata, into one zip
     * encrypted for the receiver's public key. It returns null when the key is null or empty, or
     * when writing fails; in that case the partial output file is deleted first.
     */
    private File encryptUploadFile(Transfer transfer, String receiverPublicKey, String uploadDataFolder) {

        File encryptedUploadFile = null;

        if (receiverPublicKey != null && !receiverPublicKey.isEmpty()) {

            // Create Temp File
            encryptedUploadFile = FileUtils.generateUploadFile(this.context);

            try {
                EncryptedZipWriter writer = new EncryptedZipWriter();

                File[] files = new File(uploadDataFolder).listFiles();

                // The PEM header and footer are removed so that only the Base64 body reaches the
                // decoder.
                writer.writeEncryptedZip(parsePublicKey(receiverPublicKey.replace("-----BEGIN PUBLIC KEY-----", "").replace("-----END PUBLIC KEY-----", "")), encryptedUploadFile, transfer.getMetadata(), files);

            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);

                e.printStackTrace();

                encryptedUploadFile.delete();
                encryptedUploadFile = null;
            }
        }

        return encryptedUploadFile;
    }

    /**
     * Broadcast from the application context with the code under the "UPLOAD_ERROR" extra.
     */
    private void broadcastUploadError(String serviceStatus) {
        SnapShareApplication.getAppContext().sendBroadcast(new Intent("UPLOAD_ERROR").putExtra("UPLOAD_ERROR", serviceStatus));
    }

    /**
     * Parses public RSA key for encrypting.
     *
     * @param key               Base64 encoded string PublicKey
     * @return                  PublicKey in default format.
     * @throws Exception
     */
    private static PublicKey parsePublicKey(String key) throws Exception {
        byte[] byteKey = Base64.decode(key, Base64.DEFAULT);
        X509EncodedKeySpec X509publicKey = new X509EncodedKeySpec(byteKey);
        // The decoded bytes are read as an X.509 SubjectPublicKeyInfo structure holding an RSA
        // key.
        KeyFactory kf = KeyFactory.getInstance("RSA");

        return kf.generatePublic(X509publicKey);
    }

    /**
     * Sends one encrypted file, cleans up, and returns true only for HTTP 200. A null file means
     * encryption failed and is reported as 2500 before anything is sent or deleted.
     */
    private boolean sendUploadedDocument(Transfer transfer, File encryptedUploadFile, String uploadDataFolder, String documentName, String mimeType) {
        if (encryptedUploadFile == null) {
            broadcastUploadError("2500");
            return false;
        }

        int responseCode;

        //Check file size
        if(transfer.getMaxDocumentSizeKB() != null && encryptedUploadFile.length() / 1024 > transfer.getMaxDocumentSizeKB()) {
            responseCode = -1;
        } else {
            responseCode = HubApiManager.getInstance().sendDocument(transfer.getRequestId(), encryptedUploadFile, mimeType, documentName);
        }

        // The encrypted file and the upload folder are removed whatever the response.
        encryptedUploadFile.delete();

        if (uploadDataFolder != null && !uploadDataFolder.isEmpty()) {
            FileUtils.deleteDir(uploadDataFolder);
        }

        //Keep the image folder if the document exceeded the maximum size
        if(responseCode != -1) {
            String imageFolder = doc.getDocument().getImagesDirectoryPath();

            if (imageFolder != null && !imageFolder.isEmpty()) {
                FileUtils.deleteDir(imageFolder);
            }
        }

        // Response codes map to broadcasts as follows: 412 to 2300, 503 to 2000, 401 to 2101, the
        // size limit to 2400 with the limit attached, and any other code to 2500.
        if (responseCode == 200) {
            SnapShareApplication.getAppContext().sendBroadcast(new Intent("UPLOAD_SUCC"));
            return true;
        } else if (responseCode == 404) {
            // 404: the hub knows no such transfer; without an answer the dialog would wait forever
            broadcastUploadError("2200");
        } else if (responseCode == 412) {
            broadcastUploadError("2300");
        } else if (responseCode == 503) {
            broadcastUploadError("2000");
        } else if (responseCode == 401) {
            broadcastUploadError("2101");
        } else if(responseCode == -1) {
            SnapShareApplication.getAppContext().sendBroadcast(new Intent("UPLOAD_ERROR").putExtra("UPLOAD_ERROR", "2400").putExtra("UPLOAD_ERROR_MAX_SIZE", doc.getTransfer().getMaxDocumentSizeKB()));
        } else {
            broadcastUploadError("2500");
        }

        return false;
    }

    public void uploadTransfer(TransferDocument doc) {
        this.doc = doc;

        int documentIndex = 0;
        Transfer transfer = doc.getTransfer();

        // Fetched once per call and reused for every document sent.
        String receiverPublicKey = AuthApiManager.getInstance().getPublicKey(transfer.getReceiverId());

        ArrayList<Uri> sharedImages = ShareFileDao.getInstance().getSharedImages();
        if (sharedImages != null) {

            // The count is checked before anything is sent: with a limit of 3, sharing 5 images
            // sends none.
            if (transfer.getMaxDocumentCount() != null && sharedImages.size() > transfer.getMaxDocumentCount()) {
                // 2320: Document count exceeds document limit
                broadcastUploadError("2320");

            } else {
                for (int i = 0; i < sharedImages.size(); i++) {
                    // Each image gets a fresh folder, so its encrypted zip holds only that one
                    // file.
                    String uploadDataFolder = FileUtils.generateUploadDataDirectory(context);
                    try {

                        Uri uri = sharedImages.get(i);

                        FileInputStream fileIS;

                        if (uri.toString().startsWith("file")) {
                            fileIS = openSharedFile(uri, context);

                        } else {
                            fileIS = UriUtils.getFileIS(uri,context);
                        }

                        String extension = UriUtils.getExtension(uri, context);
                        if(extension == null) {
                            extension = MimeTypeMap.getFileExtensionFromUrl(uri.getPath());
                        }

                        // The copy is named by its position, such as 0.jpg for the first image.
                        File file =new File(uploadDataFolder + "/" + i + "." + extension);
                        try (fileIS; OutputStream out = new FileOutputStream(file)) {
                            byte[] buf = new byte[1024];
                            int len;
                            while ((len = fileIS.read(buf)) > 0) {
                                out.write(buf, 0, len);
                            }
                            out.close();
                        }

                        String documentName = UriUtils.getFileNameFromUri(uri, context);

                        File encryptedUploadFile = encryptUploadFile(transfer, receiverPublicKey, uploadDataFolder);

                        sendUploadedDocument(transfer, encryptedUploadFile, uploadDataFolder, documentName, getSharedImageMimeType(i));

                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);

                        e.printStackTrace();
                        broadcastUploadError("2500");
                    }
                }
            }
        } else {
            //Directory for the pages to upload
            String uploadTempFolder = FileUtils.generateUploadDataDirectory(context);

            // Pages come from the stored document rather than shared URIs.
            List<ImageInfo> images = ImageFileDao.convertImages(doc.getDocument());

            //Copy all images to a temporary folder
            boolean copied = true;
            for (int j = 0; j < images.size(); j++) {

                documentIndex++;
                // documentIndex is raised before use, so pages are numbered from 1: 1.jpg, 2.jpg
                // and so on.
                File file =new File(uploadTempFolder + "/" + documentIndex + ".jpg");

                String inputFilePath = images.get(j).getPath();

                if (!copyFile(inputFilePath, file.getPath())) {
                    copied = false;
                }
            }

            // A page that did not copy is reported as a failed sending (2500), and the pages stay.
            File encryptedUploadFile = copied ? encryptUploadFile(transfer, receiverPublicKey, uploadTempFolder) : null;

            // pages carry no MIME type
            sendUploadedDocument(transfer, encryptedUploadFile, uploadTempFolder, "", null);
        }

        // Clear the shared images after the upload
        ShareFileDao.getInstance().setSharedImages(null);
    }
}
