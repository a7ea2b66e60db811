package contentful;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for Contentful's content delivery server, which this build can't reach. On this
 * machine's loopback address it serves what the Contentful Java SDK 7.4.0 asks for, from
 * data.json beside this file: the space with its locales, the content types, entries by content
 * type with skip and limit and their linked entries and assets in "includes", and the assets'
 * files from files/. Every request needs the data's access token.
 *
 * Start it alone with: mvn -q compile exec:java -Dexec.mainClass=contentful.DeliveryServer
 */
public class DeliveryServer implements HttpHandler {

    public static final int PORT = 8765;

    private final JsonObject m_data;
    private final File m_files;
    private final String m_host;

    private DeliveryServer(File folder, String host) throws IOException {
        try (FileReader reader = new FileReader(new File(folder, "data.json"))) {
            m_data = new JsonParser().parse(reader).getAsJsonObject();
        }
        m_files = new File(folder, "files");
        m_host = host;
    }

    /** Serves the data of folder (data.json and files/) on port of the loopback address. */
    public static HttpServer start(int port, File folder) throws IOException {
        InetSocketAddress address = new InetSocketAddress(InetAddress.getLoopbackAddress(), port);
        HttpServer server = HttpServer.create(address, 0);
        server.createContext("/", new DeliveryServer(folder, "//" + address.getAddress().getHostAddress() + ":" + port));
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        start(PORT, new File("stubs/contentful"));
        System.out.println("Contentful stand-in serving stubs/contentful on port " + PORT);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().substring(1).split("/");
        if (path[0].equals("files") && path.length == 2 && new File(m_files, path[1]).isFile()) {
            send(exchange, 200, Files.readAllBytes(new File(m_files, path[1]).toPath()));
            return;
        }
        JsonObject space = m_data.getAsJsonObject("space");
        // Only the Authorization header is checked; Contentful also takes the token as an
        // access_token query parameter.
        if (!("Bearer " + m_data.get("token").getAsString()).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            send(exchange, 401, error("AccessTokenInvalid", "The access token you sent could not be found or is invalid."));
        } else if (path.length < 2 || !path[0].equals("spaces") || !path[1].equals(space.getAsJsonObject("sys").get("id").getAsString())) {
            send(exchange, 404, error("NotFound", "The resource could not be found."));
        } else if (path.length == 2) {
            send(exchange, 200, space);
        } else if (path.length == 3 && path[2].equals("content_types")) {
            send(exchange, 200, array(m_data.getAsJsonArray("contentTypes"), query(exchange), null));
        } else if (path.length == 3 && path[2].equals("entries")) {
            Map<String, String> query = query(exchange);
            send(exchange, 200, array(m_data.getAsJsonArray("entries"), query, query.get("content_type")));
        } else {
            send(exchange, 404, error("NotFound", "The resource could not be found."));
        }
    }

    /** The resources of the given content type (any, if null), a page of them and their links. */
    private JsonObject array(JsonArray resources, Map<String, String> query, String contentType) {
        JsonArray matching = new JsonArray();
        for (JsonElement r : resources) {
            JsonObject type = r.getAsJsonObject().getAsJsonObject("sys").getAsJsonObject("contentType");
            if (contentType == null || contentType.equals(type.getAsJsonObject("sys").get("id").getAsString())) {
                matching.add(r);
            }
        }
        // Only content_type, skip and limit are read; Contentful also filters and orders by other
        // parameters such as order, fields.* or sys.id, which are ignored here.
        int skip = query.containsKey("skip") ? Integer.parseInt(query.get("skip")) : 0;
        int limit = query.containsKey("limit") ? Math.min(1000, Integer.parseInt(query.get("limit"))) : 100;
        JsonArray items = new JsonArray();
        Map<String, JsonObject> links = new LinkedHashMap<>();
        for (int i = skip; i < matching.size() && i < skip + limit; i++) {
            JsonObject item = localized(matching.get(i).getAsJsonObject());
            items.add(item);
            // Links come only from the page's items, matching Contentful's default include depth
            // of 1; the include parameter, which Contentful uses for depths 0 to 10, is not read.
            collectLinks(item.get("fields"), links);
        }
        JsonObject array = new JsonObject();
        JsonObject sys = new JsonObject();
        sys.addProperty("type", "Array");
        array.add("sys", sys);
        array.addProperty("total", matching.size());
        array.addProperty("skip", skip);
        array.addProperty("limit", limit);
        array.add("items", items);
        JsonObject includes = new JsonObject();
        includes.add("Entry", linked(m_data.getAsJsonArray("entries"), links, "Entry"));
        includes.add("Asset", linked(m_data.getAsJsonArray("assets"), links, "Asset"));
        array.add("includes", includes);
        return array;
    }

    private static void collectLinks(JsonElement e, Map<String, JsonObject> links) {
        if (e == null) return;
        if (e.isJsonArray()) {
            for (JsonElement child : e.getAsJsonArray()) collectLinks(child, links);
        } else if (e.isJsonObject()) {
            JsonObject o = e.getAsJsonObject();
            JsonObject sys = o.getAsJsonObject("sys");
            if (sys != null && sys.has("linkType") && "Link".equals(sys.get("type").getAsString())) {
                links.put(sys.get("linkType").getAsString() + "/" + sys.get("id").getAsString(), o);
            } else {
                for (Map.Entry<String, JsonElement> child : o.entrySet()) collectLinks(child.getValue(), links);
            }
        }
    }

    private JsonArray linked(JsonArray resources, Map<String, JsonObject> links, String type) {
        JsonArray found = new JsonArray();
        for (JsonElement r : resources) {
            if (links.containsKey(type + "/" + r.getAsJsonObject().getAsJsonObject("sys").get("id").getAsString())) {
                found.add(localized(r.getAsJsonObject()));
            }
        }
        return found;
    }

    /** A copy in the space's default locale, with an asset's file at this server's address. */
    private JsonObject localized(JsonObject resource) {
        JsonObject copy = new JsonParser().parse(resource.toString()).getAsJsonObject();
        // The locale parameter is ignored: every resource comes in the default locale, with its
        // fields as stored in data.json.
        for (JsonElement locale : m_data.getAsJsonObject("space").getAsJsonArray("locales")) {
            if (locale.getAsJsonObject().get("default").getAsBoolean()) {
                copy.getAsJsonObject("sys").addProperty("locale", locale.getAsJsonObject().get("code").getAsString());
            }
        }
        JsonElement fields = copy.get("fields");
        if (fields.isJsonObject() && fields.getAsJsonObject().has("file")) {
            JsonObject file = fields.getAsJsonObject().getAsJsonObject("file");
            file.addProperty("url", m_host + file.get("url").getAsString());
        }
        return copy;
    }

    private static Map<String, String> query(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        return query;
    }

    private static JsonObject error(String id, String message) {
        JsonObject error = new JsonObject();
        JsonObject sys = new JsonObject();
        sys.addProperty("type", "Error");
        sys.addProperty("id", id);
        error.add("sys", sys);
        error.addProperty("message", message);
        return error;
    }

    private static void send(HttpExchange exchange, int status, JsonObject body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/vnd.contentful.delivery.v1+json");
        send(exchange, status, body.toString().getBytes("UTF-8"));
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
