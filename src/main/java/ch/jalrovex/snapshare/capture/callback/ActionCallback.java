/*
 * Single no-argument action, handed to a listener to run later.
 */
package ch.jalrovex.snapshare.capture.callback;

public interface ActionCallback {
    void invoke();
}
