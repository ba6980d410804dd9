/*
 * Callback with a success result of any type and an error given as an action and a mime type.
 */
package ch.jalrovex.snapshare.repository.api;

public interface OnApiResponse {
    void onResult(Object response);
    void onError(String action, String mimeType);
}
