// Stand-in for the players' status database: an HTTP server on loopback that keeps each PUT <path>.json body
// under <path> and answers GET <path>.json with one JSON object of everything kept under <path>, by name.
package host;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

public class StatusDatabase {
    public static HttpServer start(int port) throws IOException {
        Map<String, JsonElement> kept = new ConcurrentSkipListMap<>();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath().replaceAll("\\.json$", "");
            String answer;
            if (exchange.getRequestMethod().equals("PUT")) {
                JsonElement value = new JsonParser().parse(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8));
                kept.put(path, value);
                answer = value.toString();
            } else {
                JsonObject all = new JsonObject();
                for (Map.Entry<String, JsonElement> entry : kept.entrySet()) {
                    // GET lists only entries below the path, so reading a path itself PUT gives
                    // {}, where the Firebase REST API gives that value, and null where nothing is.
                    if (entry.getKey().startsWith(path + "/")) all.add(entry.getKey().substring(path.length() + 1), entry.getValue());
                }
                answer = all.toString();
            }
            NowPlayingApp.answer(exchange, 200, answer.getBytes(StandardCharsets.UTF_8));
        });
        server.start();
        return server;
    }

    /** Argument: the port. */
    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]));
        System.out.println("status database stand-in on http://127.0.0.1:" + server.getAddress().getPort());
    }
}
