/*
 * Holds URL parts for the hub service in the same layout as AuthApiConstants. The upload and
 * transfer paths are equal, and only the HTTP method in HubRestService separates them.
 */
package ch.jalrovex.snapshare.repository.api.constants;

public final class HubApiConstants {

    public static final String ROOT_URL = "https://";
    public static final String BASE_PATH = "{endpoint}/hub/";

    public static final String UPLOAD_PATH = "transfers/{transferId}";
    public static final String GET_TRANSFER_PATH = "transfers/{transferId}";
    public static final String GET_TRANSLATE_PATH = "resources/translate";

    public static final String HUB_PORT = "443";
}
