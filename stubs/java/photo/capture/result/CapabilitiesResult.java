package photo.capture.result;

import photo.capture.hardware.Capabilities;

/**
 * Stand-in for the camera library (not served): the camera's capabilities once it is open.
 */
public class CapabilitiesResult {

    private final Capabilities capabilities;

    public CapabilitiesResult(Capabilities capabilities) {
        this.capabilities = capabilities;
    }

    public PendingResult<Capabilities> toPendingResult() {
        return new PendingResult<>(capabilities);
    }
}
