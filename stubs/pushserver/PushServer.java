/*
 * Stand-in for the push-notification server, which relays notifications to devices and can't be had here.
 * A small HTTP server on this machine: the app POSTs to Global.serverAddress + <device token> with the form
 * fields title and message; the server keeps and prints each notification it receives.
 * Start it alone with: java -cp target/classes pushserver.PushServer <port of Global.serverAddress>
 */
package pushserver;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class PushServer {

    public static class Notification {
        public final String token;
        public final String title;
        public final String message;

        Notification(String token, String title, String message) {
            this.token = token;
            this.title = title;
            this.message = message;
        }

        @Override
        public String toString() {
            return "to " + token + ": " + title + " - " + message;
        }
    }

    private final HttpServer server;
    private final BlockingQueue<Notification> received = new LinkedBlockingQueue<>();

    private PushServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> form = parseForm(readAll(exchange.getRequestBody()));
            Notification notification = new Notification(path.substring(path.lastIndexOf('/') + 1),
                    form.get("title"), form.get("message"));
            received.add(notification);
            System.out.println("push: " + notification);
            byte[] body = "ok".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders("POST".equals(exchange.getRequestMethod()) ? 200 : 405, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    public static PushServer start(int port) throws IOException {
        return new PushServer(port);
    }

    /** The next notification received, waiting up to the given time; null when none came. */
    public Notification poll(long millis) throws InterruptedException {
        return received.poll(millis, TimeUnit.MILLISECONDS);
    }

    public void stop() {
        server.stop(0);
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]));
        System.out.println("push stand-in listening on 127.0.0.1:" + args[0]);
    }
}
