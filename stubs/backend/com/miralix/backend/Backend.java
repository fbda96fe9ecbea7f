/*
 * STAND-IN BACKEND: a small local replacement for the app's real REST backend, used for
 * development and tests only. Every answer is computed from the files in stubs/data (see
 * stubs/backend/README.md) and from the request; nothing here is the real service.
 *
 * base_url         = http://127.0.0.1:18089/api/
 * base_url_oyentes = http://127.0.0.1:18089/oyentes/
 */
package com.miralix.backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Backend {
    public static final int PORT = 18089;
    static final String BASE = "http://127.0.0.1:" + PORT;
    private static final ObjectMapper M = new ObjectMapper();
    private static final Object LOCK = new Object();

    private static HttpServer server;
    private static ExecutorService pool;
    private static Path dataDir, uploadDir;
    private static JsonNode menu, radio;
    private static List<ObjectNode> articles, specials, listeners, posts;
    private static int nextId;

    private Backend() {
    }

    /** An HTTP error answer, thrown from a route. */
    private static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        Fail(int code, String message) {
            super(message, null, false, false);
            this.code = code;
        }
    }

    public static synchronized void start() {
        if (server != null) return;
        try {
            dataDir = Paths.get(System.getProperty("backend.data", "stubs/data"));
            menu = load("menu.json");
            radio = load("radio.json");
            articles = list(load("articles.json"));
            specials = list(load("specials.json"));
            JsonNode oyentes = load("oyentes.json");
            listeners = list(oyentes.get("listeners"));
            posts = list(oyentes.get("posts"));
            nextId = 1000;
            uploadDir = Files.createTempDirectory("backend-uploads");
            pool = Executors.newCachedThreadPool(new ThreadFactory() {
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "stand-in-backend");
                    t.setDaemon(true);
                    return t;
                }
            });
            HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
            s.createContext("/", new HttpHandler() {
                public void handle(HttpExchange ex) throws IOException {
                    serve(ex);
                }
            });
            s.setExecutor(pool);
            s.start();
            server = s;
        } catch (IOException e) {
            if (pool != null) pool.shutdownNow();
            throw new UncheckedIOException(e);
        }
    }

    public static synchronized void stop() {
        if (server == null) return;
        server.stop(0);
        pool.shutdownNow();
        File[] files = uploadDir.toFile().listFiles();
        if (files != null) for (File f : files) f.delete();
        uploadDir.toFile().delete();
        server = null;
        pool = null;
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("base_url         = " + BASE + "/api/");
        System.out.println("base_url_oyentes = " + BASE + "/oyentes/");
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- data

    private static JsonNode load(String name) throws IOException {
        String text = new String(Files.readAllBytes(dataDir.resolve(name)), StandardCharsets.UTF_8);
        return M.readTree(text.replace("{base}", BASE));
    }

    private static List<ObjectNode> list(JsonNode array) {
        List<ObjectNode> out = new ArrayList<ObjectNode>();
        for (JsonNode n : array) out.add((ObjectNode) n);
        return out;
    }

    private static String now(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    // ---------------------------------------------------------------- HTTP

    private static void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            if ((path.startsWith("/media/") || path.startsWith("/uploads/"))
                    && (method.equals("GET") || method.equals("HEAD"))) {
                file(ex, path);
                return;
            }
            Object body;
            synchronized (LOCK) {
                body = route(method + " " + path, query(ex.getRequestURI().getRawQuery()), ex);
            }
            send(ex, 200, body);
        } catch (Fail f) {
            ObjectNode err = M.createObjectNode().put("status", "error").put("error", f.getMessage());
            send(ex, f.code, err);
        } catch (RuntimeException e) {
            send(ex, 500, M.createObjectNode().put("status", "error").put("error", String.valueOf(e)));
        } finally {
            ex.close();
        }
    }

    private static Object route(String r, Map<String, String> q, HttpExchange ex) throws IOException {
        Matcher m;
        if (r.equals("GET /api/menu-locations/mobile")) return menu;
        if (r.equals("GET /api/articles/any")) return page(articles, q);
        if ((m = Pattern.compile("GET /api/articles/([^/]+)/category/([^/]+)").matcher(r)).matches()) {
            List<ObjectNode> found = new ArrayList<ObjectNode>();
            for (ObjectNode a : articles) {
                if (a.path("post_type").asText().equals(m.group(1)) && hasTerm(a, m.group(2))) found.add(a);
            }
            return page(found, q);
        }
        if (r.equals("GET /api/cover/featured")) {
            List<ObjectNode> found = new ArrayList<ObjectNode>();
            for (ObjectNode a : articles) if (a.path("relevance").isInt()) found.add(a);
            return found;
        }
        if ((m = Pattern.compile("GET /api/special/([^/]+)").matcher(r)).matches()) return special(m.group(1), q);
        if (r.equals("GET /api/streamingurl/android/")) return radio;
        if (r.equals("GET /api/oyentes/user/")) return fbUser(need(q, "token"), need(q, "email"));
        if (r.equals("GET /api/oyentes/user/twitter/")) return twUser(need(q, "username"), need(q, "user_id"));
        if (r.equals("GET /api/oyentes/posts/")) {
            List<ObjectNode> sorted = new ArrayList<ObjectNode>(posts);
            Collections.sort(sorted, new Comparator<ObjectNode>() {
                public int compare(ObjectNode a, ObjectNode b) {
                    return b.path("date").asText().compareTo(a.path("date").asText());
                }
            });
            ObjectNode out = M.createObjectNode();
            out.put("count", sorted.size()).put("count_total", sorted.size()).put("pages", 1).put("status", "ok");
            out.putObject("query").put("ignore_sticky_posts", false);
            out.putArray("posts").addAll(new ArrayList<JsonNode>(sorted));
            return out;
        }
        if (r.equals("POST /oyentes/oyente/noticia")) return upload(ex, false);
        if (r.equals("POST /oyentes/oyente/noticiatw/")) return upload(ex, true);
        throw new Fail(404, "no route for " + r);
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new HashMap<String, String>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            q.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
        return q;
    }

    private static String need(Map<String, String> q, String key) {
        String v = q.get(key);
        if (v == null || v.trim().isEmpty()) throw new Fail(400, "missing " + key);
        return v.trim();
    }

    private static int number(Map<String, String> q, String key, int dflt) {
        String v = q.get(key);
        if (v == null) return dflt;
        try {
            int n = Integer.parseInt(v.trim());
            if (n >= 1) return n;
        } catch (NumberFormatException ignored) {
        }
        throw new Fail(400, "bad " + key);
    }

    private static void send(HttpExchange ex, int code, Object body) throws IOException {
        byte[] bytes = M.writeValueAsBytes(body);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static void file(HttpExchange ex, String path) throws IOException {
        String name = path.substring(path.indexOf('/', 1) + 1);
        Path f = (path.startsWith("/media/") ? dataDir.resolve("media") : uploadDir).resolve(name);
        if (!name.matches("[A-Za-z0-9][A-Za-z0-9._-]*") || !Files.isRegularFile(f)) {
            send(ex, 404, M.createObjectNode().put("status", "error").put("error", "no file " + name));
            return;
        }
        byte[] bytes = Files.readAllBytes(f);
        ex.getResponseHeaders().set("Content-Type", mime(name));
        boolean head = ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(200, head ? -1 : bytes.length);
        if (!head) ex.getResponseBody().write(bytes);
    }

    private static String mime(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        if (ext.equals("png")) return "image/png";
        if (ext.equals("jpg") || ext.equals("jpeg")) return "image/jpeg";
        if (ext.equals("gif")) return "image/gif";
        if (ext.equals("wav")) return "audio/wav";
        if (ext.equals("mp3")) return "audio/mpeg";
        return "application/octet-stream";
    }

    // ---------------------------------------------------------------- news

    private static ArrayNode page(List<ObjectNode> all, Map<String, String> q) {
        long limit = number(q, "limit", 10), page = number(q, "page", 1);
        int from = (int) Math.min(all.size(), (page - 1) * limit), to = (int) Math.min(all.size(), from + limit);
        return M.createArrayNode().addAll(new ArrayList<JsonNode>(all.subList(from, to)));
    }

    private static boolean hasTerm(JsonNode article, String slug) {
        for (JsonNode t : article.path("terms")) if (t.path("slug").asText().equals(slug)) return true;
        return false;
    }

    private static ObjectNode article(int id) {
        for (ObjectNode a : articles) if (a.path("id").asInt() == id) return a;
        throw new IllegalStateException("data: no article " + id);
    }

    private static ObjectNode special(String id, Map<String, String> q) {
        for (ObjectNode s : specials) {
            if (!s.path("special").path("slug").asText().equals(id)) continue;
            List<ObjectNode> all = new ArrayList<ObjectNode>();
            for (ObjectNode a : articles) if (hasTerm(a, s.path("posts_term").asText())) all.add(a);
            int limit = number(q, "limit", 10);
            ObjectNode out = M.createObjectNode().put("id", id);
            out.set("special", s.get("special"));
            out.set("main", article(s.path("main").asInt()));
            ArrayNode featured = out.putArray("featured");
            for (JsonNode f : s.path("featured")) featured.add(article(f.asInt()));
            out.set("posts", page(all, q));
            out.put("posts_pages", (all.size() + limit - 1) / limit);
            return out;
        }
        throw new Fail(404, "no special " + id);
    }

    // ---------------------------------------------------------------- listeners

    /** A listener record from oyentes.json turned into the "post" the app reads. */
    private static ObjectNode userPost(ObjectNode u) {
        ObjectNode p = M.createObjectNode();
        String name = u.path("name").asText();
        p.put("title", u.path("social").asText().equals("tw") ? "@" + u.path("username").asText() : name);
        p.put("date", u.path("date").asText()).put("autor_nombre", name).put("status", "publish");
        ObjectNode cf = p.putObject("custom_fields");
        for (String k : new String[]{"bloqueado", "social", "sid", "email", "codigo", "enlace_a_perfil"}) {
            cf.putArray(k).add(u.path(k).asText(""));
        }
        return p;
    }

    private static ObjectNode userAnswer(ObjectNode u) {
        ObjectNode out = M.createObjectNode().put("status", "ok");
        out.set("post", userPost(u));
        return out;
    }

    private static ObjectNode newListener(String social, String name, String sid) {
        ObjectNode u = M.createObjectNode().put("name", name).put("social", social).put("sid", sid)
                .put("bloqueado", "no").put("date", now("yyyy-MM-dd'T'HH:mm:ss"));
        listeners.add(u);
        return u;
    }

    private static ObjectNode fbUser(String token, String email) {
        for (ObjectNode u : listeners) {
            if (u.path("social").asText().equals("fb") && u.path("email").asText().equalsIgnoreCase(email)) {
                u.put("token", token);
                return userAnswer(u);
            }
        }
        ObjectNode u = newListener("fb", email.substring(0, Math.max(1, email.indexOf('@'))), String.valueOf(++nextId));
        u.put("email", email).put("token", token);
        return userAnswer(u);
    }

    private static ObjectNode twUser(String username, String userId) {
        username = username.startsWith("@") ? username.substring(1) : username;
        for (ObjectNode u : listeners) {
            if (u.path("social").asText().equals("tw") && (u.path("sid").asText().equals(userId)
                    || u.path("username").asText().equalsIgnoreCase(username))) {
                return userAnswer(u);
            }
        }
        return userAnswer(newListener("tw", username, userId).put("username", username));
    }

    private static ObjectNode upload(HttpExchange ex, boolean tw) throws IOException {
        Map<String, byte[]> parts = multipart(ex.getRequestHeaders().getFirst("Content-Type"), body(ex));
        String title = text(parts, "title"), content = parts.containsKey("content") ? text(parts, "content") : "";
        byte[] photo = parts.get("attachment");
        if (photo == null || photo.length == 0) throw new Fail(400, "missing attachment");
        String key = tw ? text(parts, "user_id") : text(parts, "token");
        String username = tw ? text(parts, "username").replaceFirst("^@", "") : "";
        ObjectNode sender = null;
        for (ObjectNode u : listeners) {
            boolean match = tw
                    ? u.path("social").asText().equals("tw") && u.path("sid").asText().equals(key)
                      && u.path("username").asText().equalsIgnoreCase(username)
                    : u.path("social").asText().equals("fb") && u.path("token").asText().equals(key);
            if (match) sender = u;
        }
        if (sender == null || !sender.path("bloqueado").asText().equals("no")) throw new Fail(403, "unknown or blocked sender");

        int id = ++nextId;
        boolean png = photo.length > 3 && photo[0] == (byte) 0x89 && photo[1] == 'P';
        boolean jpg = photo.length > 2 && photo[0] == (byte) 0xFF && photo[1] == (byte) 0xD8;
        String file = "foto-" + id + (png ? ".png" : jpg ? ".jpg" : ".bin");
        Files.write(uploadDir.resolve(file), photo);
        String url = BASE + "/uploads/" + file;
        int w = 0, h = 0;
        try {
            BufferedImage img = ImageIO.read(new ByteArrayInputStream(photo));
            if (img != null) {
                w = img.getWidth();
                h = img.getHeight();
            }
        } catch (IOException ignored) {
        }

        ObjectNode post = M.createObjectNode().put("id", id).put("title", title)
                .put("date", now("yyyy-MM-dd'T'HH:mm:ss")).put("autor_nombre", sender.path("name").asText())
                .put("status", "publish").put("thumbnail", url).put("content", content);
        ObjectNode att = post.putArray("attachments").addObject().put("id", id).put("url", url).put("title", title)
                .put("mime_type", png ? "image/png" : jpg ? "image/jpeg" : "application/octet-stream");
        ObjectNode images = att.putObject("images");
        for (String size : new String[]{"full", "thumbnail"}) {
            images.putObject(size).put("url", url).put("width", w).put("height", h);
        }
        posts.add(0, post);
        ObjectNode out = M.createObjectNode().put("status", "ok");
        out.set("noticia", post);
        return out;
    }

    // ---------------------------------------------------------------- multipart

    private static byte[] body(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
            if (out.size() > 20 << 20) throw new Fail(413, "body too large");
        }
        return out.toByteArray();
    }

    private static String text(Map<String, byte[]> parts, String name) {
        byte[] v = parts.get(name);
        String s = v == null ? "" : new String(v, StandardCharsets.UTF_8).trim();
        if (s.isEmpty()) throw new Fail(400, "missing " + name);
        return s;
    }

    /** Parts of a multipart/form-data body by their name="..." (file name or none, same thing). */
    static Map<String, byte[]> multipart(String contentType, byte[] body) {
        Matcher b = Pattern.compile("boundary=\"?([^\";,]+)\"?").matcher(contentType == null ? "" : contentType);
        if (!b.find()) throw new Fail(400, "not multipart");
        byte[] dash = ("--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] next = ("\r\n--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        Pattern name = Pattern.compile("(?i)content-disposition:[^\r\n]*\\bname=\"([^\"]*)\"");
        Map<String, byte[]> parts = new HashMap<String, byte[]>();
        int at = indexOf(body, dash, 0);
        while (at >= 0) {
            int start = at + dash.length;
            if (start + 1 >= body.length || (body[start] == '-' && body[start + 1] == '-')) break;
            int headEnd = indexOf(body, blank, start), end = headEnd < 0 ? -1 : indexOf(body, next, headEnd + 4);
            if (end < 0) throw new Fail(400, "broken multipart body");
            Matcher n = name.matcher(new String(body, start, headEnd - start, StandardCharsets.UTF_8));
            if (n.find()) parts.put(n.group(1), Arrays.copyOfRange(body, headEnd + 4, end));
            at = end + 2;
        }
        return parts;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }
}
