// Stand-in for the LevelDown web site, which can't be had here: its API (/api/<endpoint>), the
// update check (/version) and its pictures (/dist/...), on port 80 of this machine. stubs/hosts
// makes the site's host names resolve here. Its data is site.json beside this file, read at
// start; what the app writes is kept while it runs. Pictures are plain placeholders (dist/).
package site;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

public class LevelDownSite {
    private static final Path HOME = Path.of("stubs/server");
    private static final int PAGE = 15;
    private static LevelDownSite running;

    public JsonObject data;
    public final Map<String, byte[]> uploads = new HashMap<>();
    public final Set<String> devices = new LinkedHashSet<>();
    /** Set by a test: the API is down (HTTP 503), or refuses every call with this text. */
    public boolean down;
    public String refusal;
    private final HttpServer server;

    /** Starts the site once per JVM, or hands back the running one with its data read again. */
    public static synchronized LevelDownSite start() throws IOException {
        if (running == null) {
            running = new LevelDownSite();
            running.server.start();
        }
        running.reset();
        return running;
    }

    private LevelDownSite() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/", exchange -> {
            try (exchange) {
                serve(exchange);
            }
        });
    }

    public synchronized void reset() throws IOException {
        data = JsonParser.parseString(Files.readString(HOME.resolve("site.json"))).getAsJsonObject();
        uploads.clear();
        devices.clear();
        down = false;
        refusal = null;
    }

    private synchronized void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = exchange.getRequestBody().readAllBytes();
        if (path.startsWith("/dist/")) {
            byte[] picture = uploads.get(path);
            Path placeholder = HOME.resolve("dist/" + path.split("/")[2] + ".png");
            if (picture == null && Files.exists(placeholder))
                picture = Files.readAllBytes(placeholder);
            send(exchange, picture == null ? 404 : 200, "image/png", picture == null ? new byte[0] : picture);
            return;
        }
        JsonElement reply;
        if (path.equals("/version")) {
            reply = data.get("version");
        } else if (path.startsWith("/api/") && down) {
            send(exchange, 503, "text/plain", "Site en maintenance".getBytes(StandardCharsets.UTF_8));
            return;
        } else if (path.startsWith("/api/")) {
            Map<String, String> params = params(exchange, body);
            try {
                if (refusal != null)
                    throw new Refusal(refusal);
                reply = reply("success", api(path.substring(5), params));
            } catch (Refusal refusal) {
                reply = reply("error", new JsonPrimitive(refusal.getMessage()));
            }
        } else {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        send(exchange, 200, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private JsonElement api(String endpoint, Map<String, String> p) {
        switch (endpoint) {
            case "getNews": {
                JsonArray list = new JsonArray();
                items("news").sorted(Comparator.comparingLong((JsonObject n) -> n.get("created_at").getAsLong()).reversed())
                        .forEach(n -> {
                            JsonObject copy = n.deepCopy();
                            copy.addProperty("nb_comments", commentsOf(n.get("id").getAsInt()).size());
                            list.add(copy);
                        });
                return list;
            }
            case "getStreamer":
                return data.get("streams");
            case "getHeros": {
                JsonArray list = new JsonArray();
                items("members").sorted(Comparator.comparingInt((JsonObject m) -> m.get("xp").getAsInt()).reversed())
                        .forEach(m -> {
                            JsonObject hero = picture(m);
                            for (String key : new String[] {"id", "level", "rankName", "slug", "username", "xp"})
                                hero.add(key, m.get(key));
                            list.add(hero);
                        });
                return list;
            }
            case "connexion": {
                JsonObject m = member(p.get("username"), p.get("password"));
                JsonObject user = new JsonObject();
                for (String key : new String[] {"id", "username", "avatar"})
                    user.add(key, m.get(key));
                return new JsonPrimitive(user.toString());
            }
            case "getMessagesNews": {
                int page = Integer.parseInt(p.getOrDefault("page", "1"));
                List<JsonObject> comments = commentsOf(news(p.get("id_news")).get("id").getAsInt());
                JsonArray list = new JsonArray();
                int from = Math.min(Math.max(page - 1, 0) * PAGE, comments.size());
                for (JsonObject c : comments.subList(from, Math.max(from, Math.min(page * PAGE, comments.size())))) {
                    JsonObject author = byId(c.get("id_user").getAsString());
                    JsonObject comment = picture(author);
                    comment.add("username", author.get("username"));
                    comment.add("date", c.get("date"));
                    comment.add("message", c.get("message"));
                    list.add(comment);
                }
                return list;
            }
            case "addMessageNews": {
                JsonObject m = member(p.get("username"), p.get("password"));
                JsonObject n = news(p.get("id_news"));
                if (!m.get("id").getAsString().equals(p.get("id_user")))
                    throw new Refusal("Identifiants incorrects.");
                if (p.getOrDefault("message", "").isBlank())
                    throw new Refusal("Le message est vide.");
                JsonObject c = new JsonObject();
                c.add("id_news", n.get("id"));
                c.add("id_user", m.get("id"));
                c.addProperty("date", System.currentTimeMillis() / 1000);
                c.addProperty("message", p.get("message"));
                data.getAsJsonArray("comments").add(c);
                return new JsonPrimitive("Commentaire publié.");
            }
            case "updatePassword": {
                JsonObject m = byId(p.get("id"));
                if (!m.get("username").getAsString().equals(p.get("username")))
                    throw new Refusal("Membre inconnu.");
                if (!m.get("password").getAsString().equals(p.get("password3")))
                    throw new Refusal("Mot de passe actuel incorrect.");
                if (p.getOrDefault("password1", "").isEmpty() || !p.get("password1").equals(p.get("password2")))
                    throw new Refusal("Les nouveaux mots de passe ne correspondent pas.");
                m.addProperty("password", p.get("password1"));
                return new JsonPrimitive("Mot de passe modifié.");
            }
            case "updateAvatar": {
                JsonObject m = member(p.get("username"), p.get("password"));
                if (!m.get("id").getAsString().equals(p.get("id")) || !p.containsKey("avatar"))
                    throw new Refusal("Avatar refusé.");
                uploads.put("/dist/avatars/" + p.get("id") + "_big.png", p.get("avatar").getBytes(StandardCharsets.ISO_8859_1));
                m.addProperty("avatar", 1);
                return new JsonPrimitive("Avatar modifié.");
            }
            case "registAndroidDevice":
                if (p.getOrDefault("id_android_device", "").isEmpty())
                    throw new Refusal("Appareil inconnu.");
                devices.add(p.get("id_android_device"));
                return JsonNull.INSTANCE;
            default:
                throw new Refusal("Action inconnue.");
        }
    }

    private static class Refusal extends RuntimeException {
        Refusal(String message) {
            super(message);
        }
    }

    private Stream<JsonObject> items(String kind) {
        return StreamSupport.stream(data.getAsJsonArray(kind).spliterator(), false).map(JsonElement::getAsJsonObject);
    }

    private JsonObject byId(String id) {
        return items("members").filter(m -> m.get("id").getAsString().equals(id)).findFirst()
                .orElseThrow(() -> new Refusal("Membre inconnu."));
    }

    private JsonObject member(String username, String password) {
        return items("members").filter(m -> m.get("username").getAsString().equalsIgnoreCase(String.valueOf(username))
                && m.get("password").getAsString().equals(password)).findFirst()
                .orElseThrow(() -> new Refusal("Pseudo ou mot de passe incorrect."));
    }

    private JsonObject news(String id) {
        return items("news").filter(n -> n.get("id").getAsString().equals(id)).findFirst()
                .orElseThrow(() -> new Refusal("News introuvable."));
    }

    private List<JsonObject> commentsOf(int newsId) {
        return items("comments").filter(c -> c.get("id_news").getAsInt() == newsId)
                .sorted(Comparator.comparingLong(c -> c.get("date").getAsLong())).collect(Collectors.toList());
    }

    /** The avatar keys of a member as the app reads them: avatar (0 for none) and image. */
    private static JsonObject picture(JsonObject member) {
        JsonObject o = new JsonObject();
        boolean has = !member.get("avatar").isJsonNull();
        o.addProperty("avatar", has ? member.get("avatar").getAsInt() : 0);
        o.addProperty("image", "http://site.example/dist/avatars/" + member.get("id").getAsString() + "_big.png");
        return o;
    }

    private static JsonObject reply(String statut, JsonElement response) {
        JsonObject o = new JsonObject();
        o.addProperty("statut", statut);
        o.add("response", response);
        return o;
    }

    private static String decode(String value) {
        return value == null ? null : URLDecoder.decode(value, StandardCharsets.UTF_8);
    }

    /** Query and form fields; a multipart part keeps its raw bytes as ISO-8859-1 text. */
    private static Map<String, String> params(HttpExchange exchange, byte[] body) {
        Map<String, String> params = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        List<String> pairs = new ArrayList<>();
        if (query != null)
            pairs.addAll(List.of(query.split("&")));
        if (type.startsWith("multipart/form-data")) {
            String boundary = "--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
            String text = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : text.split(Pattern.quote(boundary))) {
                int split = part.indexOf("\r\n\r\n");
                Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
                if (split < 0 || !name.find() || name.start() > split)
                    continue;
                String value = part.substring(split + 4, part.length() - 2);
                boolean file = part.substring(0, split).contains("filename=");
                params.put(name.group(1), file ? value : new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        } else {
            pairs.addAll(List.of(new String(body, StandardCharsets.UTF_8).split("&")));
        }
        for (String pair : pairs) {
            if (pair.isEmpty())
                continue;
            int eq = pair.indexOf('=');
            params.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return params;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
    }
}
