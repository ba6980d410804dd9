package ch.jalrovex.snapshare.repository.api;

import c.a.a.f_2;
import c.a.a.g_2;

import ch.jalrovex.snapshare.repository.api.model.ServerResponse;

import f.c0;
import f.m0.a_2;

import h.b_2;
import h.r;
import h.s;
import h.x.b.k;

import java.io.IOException;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Client for server lookups against a fixed base URL. It is not a singleton and does no token
 * handling.
 */
public class ServerApiManager {
    private static final String TAG = ServerApiManager.class.getSimpleName();

    private s retrofit;
    private RestService restService;

    /**
     * Builds a new client on every call. The callers store the result in restService, so this runs
     * once per instance.
     */
    private RestService getRestService() {
        f.m0.a_2 logging = new f.m0.a_2();
        logging.c(a_2.a_3.HEADERS);

        c0.a_2 httpClient = new c0.a_2();
        httpClient.c(30, TimeUnit.SECONDS);
        httpClient.F(30, TimeUnit.SECONDS);
        httpClient.G(30, TimeUnit.SECONDS);
        httpClient.a(logging);
        c0 httpClientExecutor = httpClient.b();

        f_2 gson = new g_2().c().b();

        retrofit = new s.b_2()
                .b("https://catalog.example")
                .f(Executors.newSingleThreadExecutor())
                .g(httpClientExecutor)
                .a(k.f())
                .a(h.x.a.a_2.f(gson))
                .d();

        return retrofit.b(RestService.class);
    }

    /**
     * Returns null on IOException or when r.d() is false, so the two cases cannot be told apart.
     */
    public ServerResponse getServer(String serverId) {

        if (restService == null) {
            restService = getRestService();
        }

        h.b_2<ServerResponse> serverRequest = restService.getServer(serverId);

        r<ServerResponse> r;

        try {
            r = serverRequest.execute();

        } catch (IOException e) {
            e.printStackTrace();

            return null;
        }

        if (r.d()) {
            return r.a();

        } else {
            return null;
        }
    }

    /**
     * Same as getServer, but for the path without a server id.
     */
    public ServerResponse getServerDefault() {

        if (restService == null) {
            restService = getRestService();
        }

        h.b_2<ServerResponse> serverRequest = restService.getServerDefault();

        r<ServerResponse> r;

        try {
            r = serverRequest.execute();

        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        if (r.d()) {
            return r.a();

        } else {
            return null;
        }
    }
}
