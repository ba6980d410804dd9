package ch.jalrovex.snapshare.repository.api;

import ch.jalrovex.snapshare.repository.api.model.ServerResponse;

import h.b_2;
import h.y.f_2;
import h.y.s;

/**
 * The paths start with "/", so they resolve from the root of the base URL's host.
 */
public interface RestService {

    @f_2("/query/server/{serverId}")
    public b_2<ServerResponse> getServer(@s("serverId") String serverId);

    @f_2("/query/server/")
    public b_2<ServerResponse> getServerDefault();
}
