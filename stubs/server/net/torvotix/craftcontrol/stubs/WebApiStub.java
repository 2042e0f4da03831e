/*
 * Stand-in for the web APIs the app calls (/mc/versions, /mc/gamerules/all, /mc/commands/all,
 * /mc/items/<version>), which can't be had here: a small HTTP server on loopback serving the JSON
 * in stubs/data. The app reaches it through HttpUtil's craftcontrol.api setting.
 * Used by the tests and by StartApp; not part of the app.
 */
package net.torvotix.craftcontrol.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class WebApiStub {

    private static HttpServer server;

    /** Starts the stand-in once, on the port of the craftcontrol.api setting. */
    public static synchronized void start() throws IOException {
        if (server != null) return;
        URI base = URI.create(System.getProperty("craftcontrol.api", "http://127.0.0.1:25580"));
        System.setProperty("craftcontrol.api", base.toString());
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), base.getPort()), 0);
        server.createContext("/mc/", WebApiStub::handle);
        server.start();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = null;
        if (path.equals("/mc/versions")) body = data("versions");
        else if (path.equals("/mc/gamerules/all")) body = data("gamerules");
        else if (path.equals("/mc/commands/all")) body = data("commands");
        else if (path.startsWith("/mc/items/")) {
            String version = path.substring("/mc/items/".length());
            JsonArray items = new JsonArray();
            for (JsonElement item : JsonParser.parseString(data("items")).getAsJsonArray()) {
                if (item.getAsJsonObject().get("version").getAsString().equals(version)) items.add(item);
            }
            body = items.toString();
        }
        byte[] bytes = (body == null ? "Not found" : body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", body == null ? "text/plain" : "application/json");
        exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String data(String name) throws IOException {
        return Files.readString(Paths.get("stubs/data", name + ".json"));
    }
}
