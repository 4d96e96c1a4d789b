package br.com.taltetia;

import static org.junit.Assert.assertEquals;

import org.junit.rules.ExternalResource;

import java.io.IOException;
import java.net.ServerSocket;

import br.com.taltetia.utils.Global;
import pushserver.PushServer;

/**
 * The push stand-in for each test (a JUnit rule) on a free port, Global.serverAddress pointing at it:
 * other runs on the machine may hold its usual port.
 */
public final class Push extends ExternalResource {

    /**
     * Read once at class load, before any test changes it, so after() restores the original.
     */
    private static final String ADDRESS = Global.serverAddress;
    private PushServer server;

    @Override
    protected void before() throws IOException {
        int port;
        // Port 0 makes the system pick a free port. The socket closes before the server binds that
        // port.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Global.serverAddress = "http://127.0.0.1:" + port + "/notify/";
        server = PushServer.start(port);
    }

    @Override
    protected void after() {
        server.stop();
        Global.serverAddress = ADDRESS;
    }

    public PushServer.Notification poll(long millis) throws InterruptedException {
        return server.poll(millis);
    }

    /** The next notification, within 5 s, goes to that token with that title and message. */
    public void expect(String token, String title, String message) throws InterruptedException {
        PushServer.Notification n = poll(5000);
        assertEquals(token, n.token);
        assertEquals(title, n.title);
        assertEquals(message, n.message);
    }
}
