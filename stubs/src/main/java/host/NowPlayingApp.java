// Stand-in for the companion now-playing app: an HTTP server on loopback that answers GET /now-playing with
// now-playing.json from its folder, read anew for each request (edit the file to change the track), and serves
// the folder's other files (cover images) by name. A missing file is answered 404.
package host;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class NowPlayingApp {
    public static HttpServer start(int port, File folder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            String name = new File(exchange.getRequestURI().getPath()).getName();
            File file = new File(folder, name.equals("now-playing") ? "now-playing.json" : name);
            byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : ("no file " + name).getBytes(StandardCharsets.UTF_8);
            answer(exchange, file.isFile() ? 200 : 404, body);
        });
        server.start();
        return server;
    }

    /** Sends the status and the body, and ends the exchange. */
    static void answer(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Arguments: the port and the folder (default: the current one). */
    public static void main(String[] args) throws IOException {
        File folder = new File(args.length > 1 ? args[1] : ".");
        HttpServer server = start(Integer.parseInt(args[0]), folder);
        System.out.println("now-playing app stand-in on http://127.0.0.1:" + server.getAddress().getPort()
                + "/now-playing, serving " + folder.getAbsolutePath());
    }
}
