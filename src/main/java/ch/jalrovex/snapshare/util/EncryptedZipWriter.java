/*
 * Builds a hybrid-encrypted zip archive: a fresh 128-bit AES key encrypts the optional metadata
 * and each file in CBC mode, and the given RSA public key encrypts that AES key with OAEP.
 * writeEncryptedZip first creates and wraps the key, then streams the wrapped key, the metadata
 * and the files into the archive in that order, each under its own entry. On API 27 and below
 * every cipher and the key generator come from the Bouncy Castle provider, above 27 from the
 * platform default. A reader needs the RSA private key to recover the AES key before it can
 * decrypt any other entry.
 */
package ch.jalrovex.snapshare.util;

import android.os.Build;
import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

public class EncryptedZipWriter {

    private static final String BOUNCY_CASTLE_PROVIDER = "BC";

    /**
     * Null, empty and whitespace-only strings count as blank, so metadata of only spaces writes no
     * entry.
     */
    private static boolean isNotBlank(final String value) {
        return value != null && value.trim().length() > 0;
    }

    /**
     * Devices above API 27 refuse Bouncy Castle's AES and take the platform default provider, as
     * for the key generator.
     */
    private static Cipher newAesCipher() throws Exception {
        // Returns a new Cipher on each call, so every entry is initialised separately with its own
        // IV.
        if (Build.VERSION.SDK_INT > 27) {
            return Cipher.getInstance("AES/CBC/PKCS5Padding");
        }
        return Cipher.getInstance("AES/CBC/PKCS5Padding", BOUNCY_CASTLE_PROVIDER);
    }

    /**
     * Writes a zip containing the RSA-encrypted AES key, the optional encrypted metadata and the
     * encrypted files. Each encrypted entry starts with its 16 byte IV.
     *
     * @return the summed size of the input files in KB
     */
    public long writeEncryptedZip(final PublicKey publicKey,
                                  final File zipFile,
                                  final String metaDataContent,
                                  final File... encryptableFiles) throws Exception {

        // One SecureRandom supplies every IV in this archive.
        final SecureRandom secureRandom = new SecureRandom();

        KeyGenerator keyGenerator;
        if (Build.VERSION.SDK_INT > 27) {
            keyGenerator = KeyGenerator.getInstance("AES");
        } else {
            keyGenerator = KeyGenerator.getInstance("AES", BOUNCY_CASTLE_PROVIDER);
        }
        // A 128-bit key, so the RSA step encrypts the 16 raw bytes from getEncoded.
        keyGenerator.init(128);
        SecretKey secretKey = keyGenerator.generateKey();

        Cipher publicKeyCipher;
        if (Build.VERSION.SDK_INT > 27) {
            // OAEP with SHA-1 and MGF1; whoever decrypts must use the same padding to unwrap the
            // key.
            publicKeyCipher = Cipher.getInstance("RSA/None/OAEPWithSHA1AndMGF1Padding");
        } else {
            publicKeyCipher = Cipher.getInstance("RSA/None/OAEPWithSHA1AndMGF1Padding", BOUNCY_CASTLE_PROVIDER);
        }
        publicKeyCipher.init(Cipher.ENCRYPT_MODE, publicKey);
        // The result is as long as the RSA modulus, e.g. 256 bytes for a 2048-bit key.
        byte[] encryptedSecretKey = publicKeyCipher.doFinal(secretKey.getEncoded());

        // Sums raw input lengths in bytes, not the encrypted or zipped sizes.
        long totalFileLength = 0;

        // Closing the zip stream writes the archive's central directory; if an exception is
        // thrown, the file created at zipFile stays partly written.
        try (final FileOutputStream zipFileFos = new FileOutputStream(zipFile);
             final ZipOutputStream zipOutputStream = new ZipOutputStream(zipFileFos)) {

            // The key entry always comes first, even when there is no metadata and no file.
            ZipEntry zipEntry = new ZipEntry("encryptedKeyFile.txt");
            zipOutputStream.putNextEntry(zipEntry);
            // Base64.DEFAULT wraps lines every 76 characters and ends with a newline, so the
            // reader's decoder must accept line breaks.
            zipOutputStream.write(Base64.encode(encryptedSecretKey, Base64.DEFAULT));
            zipOutputStream.closeEntry();

            if (isNotBlank(metaDataContent)) {
                // A fresh random IV per entry, 16 bytes to match the AES block size.
                byte[] metaDataIv = new byte[16];
                secureRandom.nextBytes(metaDataIv);
                IvParameterSpec metaDataIvSpec = new IvParameterSpec(metaDataIv);
                Cipher metaDataCipher = newAesCipher();
                metaDataCipher.init(Cipher.ENCRYPT_MODE, secretKey, metaDataIvSpec);
                // Encrypts the UTF-8 bytes in one call with PKCS5 padding, so 20 bytes of text
                // become 32 bytes of ciphertext.
                byte[] metaDataEncrypted = metaDataCipher.doFinal(metaDataContent.getBytes("UTF-8"));

                zipEntry = new ZipEntry("metadata.json.enc");
                zipOutputStream.putNextEntry(zipEntry);
                // The IV goes in clear ahead of the ciphertext; a reader takes the first 16 bytes
                // to initialise its cipher.
                zipOutputStream.write(metaDataIv);
                zipOutputStream.write(metaDataEncrypted);
                zipOutputStream.closeEntry();
            }

            // The varargs array is null only when the caller passes an explicit null; then only
            // the key and metadata entries are written.
            if (encryptableFiles != null) {
                for (File encryptableFile : encryptableFiles) {
                    // Measured before encryption; File.length gives 0 for a missing file, but
                    // FileInputStream then throws FileNotFoundException.
                    totalFileLength = totalFileLength + encryptableFile.length();
                    // The entry name is the bare file name plus ".enc", so two inputs with the
                    // same name from different folders give a duplicate entry and putNextEntry
                    // throws ZipException.
                    String encryptableFileZipEntryName = encryptableFile.getName() + ".enc";

                    byte[] iv = new byte[16];
                    secureRandom.nextBytes(iv);
                    IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);

                    // A new cipher per file so each entry can be decrypted independently using its
                    // own IV.
                    Cipher cipher = newAesCipher();
                    cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivParameterSpec);

                    zipEntry = new ZipEntry(encryptableFileZipEntryName);
                    zipOutputStream.putNextEntry(zipEntry);
                    zipOutputStream.write(iv);
                    try (final FileInputStream fis = new FileInputStream(encryptableFile)) {
                        byte[] buffer = new byte[8192];
                        int length;
                        // Streams in 8 KB chunks so the whole file is never held in memory; update
                        // returns null while it buffers less than one block.
                        while ((length = fis.read(buffer)) != -1) {
                            byte[] encryptedBlock = cipher.update(buffer, 0, length);
                            if (encryptedBlock != null) {
                                zipOutputStream.write(encryptedBlock);
                            }
                        }

                        // doFinal pads and emits the last block, so ciphertext is the input
                        // rounded up to a multiple of 16: 100 bytes give 112, and a full 96 gain a
                        // whole extra block.
                        byte[] finalBlock = cipher.doFinal();
                        if (finalBlock != null) {
                            zipOutputStream.write(finalBlock);
                        }
                    }
                    zipOutputStream.closeEntry();
                }
            }
        }

        // Integer division truncates: 1500 bytes in total returns 1, and anything under 1024 bytes
        // returns 0.
        return totalFileLength / 1024;
    }
}
