/*
 * Two GET lookups for a server description; their paths start with "/", so Retrofit resolves them
 * from the host root whatever path the base URL has.
 */
package ch.jalrovex.snapshare.repository.api;

import ch.jalrovex.snapshare.repository.api.model.ServerResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface RestService {

    @GET("/query/server/{serverId}")
    public Call<ServerResponse> getServer(@Path("serverId") String serverId);

    @GET("/query/server/")
    public Call<ServerResponse> getServerDefault();
}
