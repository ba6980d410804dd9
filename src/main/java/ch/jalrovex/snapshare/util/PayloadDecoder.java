package ch.jalrovex.snapshare.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * A scanned QR code carries its JSON payload as Base64 of the UTF-8 text.
 */
public class PayloadDecoder {

    /**
     * @return the JSON text of the payload
     * @throws IllegalArgumentException if the text is not Base64
     */
    public static String decode(String qrText) {
        return new String(Base64.decode(qrText, Base64.DEFAULT), StandardCharsets.UTF_8);
    }
}
