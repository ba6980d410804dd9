/*
 * Notified through readyToCapture with an ActionCallback the receiver may invoke.
 */
package ch.jalrovex.snapshare.capture.callback;

public interface ReadyToCaptureListener {
    void readyToCapture(ActionCallback callback);
}
