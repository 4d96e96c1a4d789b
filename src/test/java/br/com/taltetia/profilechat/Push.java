package br.com.taltetia.profilechat;

import java.io.IOException;
import java.net.ServerSocket;

import br.com.taltetia.utils.Global;
import pushserver.PushServer;

/** The push stand-in on a free port, Global.serverAddress pointing at it: other runs on the machine may hold its usual port. */
final class Push {

    private static final String ADDRESS = Global.serverAddress;

    private Push() {
    }

    static PushServer start() throws IOException {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Global.serverAddress = "http://127.0.0.1:" + port + "/notify/";
        return PushServer.start(port);
    }

    static void stop(PushServer push) {
        push.stop();
        Global.serverAddress = ADDRESS;
    }
}
