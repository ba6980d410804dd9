/*
 * Holds the auth and hub server values and an expiry time, all as unparsed strings, with plain
 * getters and setters and no validation.
 */
package ch.jalrovex.snapshare.repository.api.model;

public class ServerResponse {
    private String authServer;
    private String hubServer;
    /**
     * Kept as a raw string, so any parsing into a time is left to the caller.
     */
    private String expireTime;

    public String getAuthServer() {
        return authServer;
    }

    public String getExpireTime() {
        return expireTime;
    }

    public String getHubServer() {
        return hubServer;
    }

    public void setAuthServer(String authServer) {
        this.authServer = authServer;
    }

    public void setExpireTime(String expireTime) {
        this.expireTime = expireTime;
    }

    public void setHubServer(String hubServer) {
        this.hubServer = hubServer;
    }
}
