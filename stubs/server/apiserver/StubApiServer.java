// Stand-in for the app's web API, which can't be had here: a small server on this machine that
// answers the app's three calls from stubs/server/api-data.json, filtering the articles by the
// request's "category" or "section", and serves the pictures in stubs/server/pictures/ that its
// answers name. Point the app at it with -Dftmt.api.host=<host()>.
package apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class StubApiServer {

    private static final File DIR = new File("stubs/server");

    private final HttpServer server;
    private final JSONObject data;

    public StubApiServer() throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(new File(DIR, "api-data.json").toPath()), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/ftmt/api/v1/splash_screen/", exchange -> {
            try {
                send(exchange, 200, "application/json", data.getJSONObject("splash").toString().getBytes(StandardCharsets.UTF_8));
            } catch (JSONException e) {
                send(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
            }
        });
        server.createContext("/ftmt/api/v1/getCategoryArticles/", exchange -> articles(exchange, "category"));
        server.createContext("/ftmt/api/v1/getArticles/", exchange -> articles(exchange, "section"));
        server.createContext("/pictures/", exchange -> {
            File picture = new File(DIR, exchange.getRequestURI().getPath().substring(1));
            if (picture.isFile())
                send(exchange, 200, "image/png", Files.readAllBytes(picture.toPath()));
            else
                send(exchange, 404, "text/plain", new byte[0]);
        });
        server.start();
    }

    /** The base URL of this server, for the app's ftmt.api.host setting. */
    public String host() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Answers {"data": [...]} with the articles whose field key equals the request's. */
    private void articles(HttpExchange exchange, String key) throws IOException {
        try {
            String wanted = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getString(key);
            JSONArray all = data.getJSONArray("articles"), found = new JSONArray();
            for (int i = 0; i < all.length(); i++) {
                JSONObject article = all.getJSONObject(i);
                if (wanted.equals(article.optString(key)))
                    found.put(new JSONObject()
                            .put("title", article.getString("title"))
                            .put("img_url", host() + "/pictures/" + article.getString("img"))
                            .put("courtesy", article.getString("courtesy")));
            }
            send(exchange, 200, "application/json", new JSONObject().put("data", found).toString().getBytes(StandardCharsets.UTF_8));
        } catch (JSONException e) {
            send(exchange, 400, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
