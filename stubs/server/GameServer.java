/* Stand-in for the game's own server (config, update downloads): a plain local HTTP server that
 * serves one folder so the update jobs can be tried from the start command; not the game's
 * server. The start command runs it when given -Dserver=FOLDER. */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

/**
 * GET on the path of the remote config URL A or B answers the folder's conf.json in the form the
 * boot reads; any other GET answers the file at that path under the folder, or 404.
 */
public final class GameServer {

    private final HttpServer server;
    private final File folder;
    private final String confPathA;
    private final String confPathB;

    private GameServer(HttpServer server, File folder, String confPathA, String confPathB) {
        this.server = server;
        this.folder = folder;
        this.confPathA = confPathA;
        this.confPathB = confPathB;
    }

    /** A config in the form the boot reads: base64 with no line breaks, reversed, its first
     * length/5 characters moved to the end. */
    public static String encode(String json) {
        String text = new StringBuilder(Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8))).reverse().toString();
        return text.substring(text.length() / 5) + text.substring(0, text.length() / 5);
    }

    /** Serves folder at the host and port of confUrlA. */
    public static GameServer start(String confUrlA, String confUrlB, File folder) throws IOException {
        URI uri = URI.create(confUrlA);
        HttpServer http = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        GameServer game = new GameServer(http, folder, uri.getPath(), URI.create(confUrlB).getPath());
        http.createContext("/", game::handle);
        http.start();
        return game;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        File file = new File(folder, path);
        int code = 200;
        byte[] body = new byte[0];
        if (!exchange.getRequestMethod().equals("GET")) {
            code = 405;
        } else if (path.equals(confPathA) || path.equals(confPathB)) {
            String json = new String(Files.readAllBytes(new File(folder, "conf.json").toPath()), StandardCharsets.UTF_8);
            body = encode(json).getBytes(StandardCharsets.UTF_8);
        } else if (file.isFile()) {
            body = Files.readAllBytes(file.toPath());
        } else {
            code = 404;
        }
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
