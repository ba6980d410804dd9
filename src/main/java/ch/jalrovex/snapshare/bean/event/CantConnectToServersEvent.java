package ch.jalrovex.snapshare.bean.event;

/**
 * Says that the servers cannot be reached; the screen on top shows the connection error.
 */
public class CantConnectToServersEvent {
}
