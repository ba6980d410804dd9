package ch.jalrovex.snapshare;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

import server.ReplacementServer;

/**
 * Base of the tests that run the app against the replacement server: one server per test class,
 * on a free port with the shipped data, and the app's catalog setting pointing at it.
 */
public abstract class ServerTest {

    protected static ReplacementServer server;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void startServer() throws Exception {
        server = ReplacementServer.start(0, Paths.get("stubs/server/data.json"), Files.createTempDirectory("uploads"));
        System.setProperty("snapshare.catalog", server.baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        System.clearProperty("snapshare.camera.picture");
    }
}
