package localserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the material server and the segment server, on 127.0.0.1 (the app reaches it
 * through the system property cutout.server). The material list comes from
 * stubs/data/catalogue.json ({"groups":[{"name":..,"effects":[folder names]}],"locked":[folder
 * names]}; the first group is the featured one) and one folder per effect under
 * stubs/data/effects/ (config.json, the images it names, thumb.png); effects missing on disk, and
 * groups left empty, are skipped. The encrypted request body is not read. Paths ending with
 * /Segment/getSegment go to SegmentEndpoint. Run from the project root.
 */
public final class LocalServer {
    public static final File DATA = new File("stubs/data");

    /**
     * Answer of the material list instead of the catalogue ("" gives an empty body); null: the
     * catalogue.
     */
    public volatile String listAnswer;
    /** Close every connection without an answer. */
    public volatile boolean dropConnection;
    /** Material list requests served so far. */
    public final AtomicInteger listRequests = new AtomicInteger();

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final SegmentEndpoint segment = new SegmentEndpoint();

    private LocalServer(int port) throws IOException {
        InetSocketAddress address = new InetSocketAddress(InetAddress.getLoopbackAddress(), port);
        server = HttpServer.create(address, 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    public static LocalServer start(int port) throws IOException {
        return new LocalServer(port);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        LocalServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("Local server at " + server.baseUrl());
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (dropConnection) {
                return;
            }
            if (path.endsWith("/Segment/getSegment")) {
                segment.handle(exchange);
            } else if (path.endsWith("/Matting/getGroupMatting")) {
                listRequests.incrementAndGet();
                String answer = listAnswer;
                if (answer == null) {
                    byte[] groups = groups().getBytes(StandardCharsets.US_ASCII);
                    String data = Base64.getEncoder().encodeToString(groups);
                    answer = "{\"status\":200,\"data\":\"abcde" + data + "\"}";
                }
                byte[] body = answer.getBytes(StandardCharsets.UTF_8);
                send(exchange, "application/json; charset=utf-8", body);
            } else if (path.matches("/effects/\\w+\\.zip")) {
                File dir = new File(DATA, "effects/" + path.substring(9, path.length() - 4));
                send(exchange, "application/zip", zip(dir));
            } else if (path.matches("/effects/\\w+/thumb\\.png")) {
                send(exchange, "image/png", Files.readAllBytes(new File(DATA, path).toPath()));
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
        } catch (IOException e) {
            exchange.sendResponseHeaders(404, -1);
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    // The group array of the catalogue, ASCII only; an effect keeps its id in every group it is in
    private String groups() throws IOException {
        JSONObject catalogue = read(new File(DATA, "catalogue.json"));
        JSONArray locked = catalogue.getJSONArray("locked");
        JSONArray groups = new JSONArray();
        JSONArray ids = new JSONArray();
        for (Object g : catalogue.getJSONArray("groups")) {
            JSONObject group = (JSONObject) g;
            JSONArray material = new JSONArray();
            for (Object e : group.getJSONArray("effects")) {
                String name = (String) e;
                File config = new File(DATA, "effects/" + name + "/config.json");
                if (!config.exists()) {
                    continue;
                }
                if (!ids.contains(name)) {
                    ids.add(name);
                }
                JSONObject c = read(config);
                int w = c.getIntValue("width"), h = c.getIntValue("height"), d = gcd(w, h);
                JSONObject m = new JSONObject();
                m.put("id", ids.indexOf(name) + 1);
                m.put("uniqid", "u_" + name);
                m.put("name", name);
                m.put("image", baseUrl() + "/effects/" + name + "/thumb.png");
                m.put("rawimg", m.get("image"));
                m.put("image_w_h", d == 0 ? "1_1" : w / d + "_" + h / d);
                m.put("data_zip", baseUrl() + "/effects/" + name + ".zip");
                m.put("min_version", "");
                m.put("max_version", "");
                m.put("is_hot", 0);
                m.put("is_new", 0);
                m.put("is_lock", locked != null && locked.contains(name) ? 1 : 0);
                m.put("desc", "");
                material.add(m);
            }
            if (material.isEmpty()) {
                continue;
            }
            JSONObject out = new JSONObject();
            out.put("id", groups.size() + 1);
            out.put("name", group.getString("name"));
            out.put("icon", "");
            out.put("sort_num", groups.size());
            out.put("material", material);
            groups.add(out);
        }
        return JSON.toJSONString(groups, SerializerFeature.BrowserCompatible);
    }

    private static JSONObject read(File file) throws IOException {
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        return JSON.parseObject(text);
    }

    private static int gcd(int a, int b) {
        return b == 0 ? a : gcd(b, a % b);
    }

    // The effect's files at the zip root, without its thumbnail
    private static byte[] zip(File dir) throws IOException {
        File[] files = dir.listFiles();
        if (files == null || !new File(dir, "config.json").exists()) {
            throw new IOException("no effect " + dir);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (File file : files) {
                if (!file.getName().equals("thumb.png")) {
                    zip.putNextEntry(new ZipEntry(file.getName()));
                    zip.write(Files.readAllBytes(file.toPath()));
                    zip.closeEntry();
                }
            }
        }
        return bytes.toByteArray();
    }
}
