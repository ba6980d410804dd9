/*
 * Holds URL parts for the auth service: a scheme prefix, a base path with an {endpoint}
 * placeholder, relative call paths with a {receiverID} placeholder, and the port as a string.
 */
package ch.jalrovex.snapshare.repository.api.constants;

public final class AuthApiConstants {

    public static final String ROOT_URL = "https://";
    public static final String BASE_PATH = "{endpoint}/auth/";

    public static final String LOGIN_PATH = "login";
    public static final String REGISTER_PATH = "accounts/registerSender";
    public static final String GET_PUBLIC_KEY_PATH = "accounts/{receiverID}/publicKey";
    public static final String GET_LOGO_PATH = "accounts/{receiverID}/logo";
    public static final String GET_INFO_PATH = "accounts/receiver/{receiverID}/info";

    public static final String AUTH_PORT = "443";
}
