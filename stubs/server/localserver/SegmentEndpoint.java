package localserver;

import com.sun.net.httpserver.HttpExchange;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

/**
 * Stand-in for the segment server (POST .../Segment/getSegment) of the local server: it answers
 * the score map of the uploaded picture's subject, found by its difference from the border
 * colour. The encrypted fields of the form are not read. Tests steer the replies through the
 * static knobs and read what it received.
 */
public class SegmentEndpoint {

    /** The kind of reply: the mask, or one of the faults a test asks for. */
    public enum Reply { MASK, STATUS, NO_STATUS, NOT_JSON, DROP }

    public static volatile Reply reply = Reply.MASK;
    /** The status of a Reply.STATUS answer. */
    public static volatile int status = 500;
    /** Wait before answering, in ms. */
    public static volatile long delayMs;
    public static final AtomicInteger requests = new AtomicInteger();
    /** The last `image` field and the size of the picture it held (0 when it held none). */
    public static volatile String lastImage;
    public static volatile int lastWidth;
    public static volatile int lastHeight;

    public static void reset() {
        reply = Reply.MASK;
        status = 500;
        delayMs = 0;
        requests.set(0);
        lastImage = null;
        lastWidth = 0;
        lastHeight = 0;
    }

    public void handle(HttpExchange exchange) throws IOException {
        requests.incrementAndGet();
        String image = formField(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), "image");
        lastImage = image;
        BufferedImage picture = null;
        try {
            picture = ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode(image)));
        } catch (Exception e) {
            // no or bad image: answered with status 400
        }
        lastWidth = picture == null ? 0 : picture.getWidth();
        lastHeight = picture == null ? 0 : picture.getHeight();
        if (delayMs > 0) {
            try {
                Thread.sleep(delayMs);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        String body;
        switch (reply) {
            case DROP:
                exchange.close();
                return;
            case STATUS:
                body = "{\"status\":" + status + "}";
                break;
            case NO_STATUS:
                body = "{\"data\":{}}";
                break;
            case NOT_JSON:
                body = "<html>busy</html>";
                break;
            default:
                body = picture == null ? "{\"status\":400}" : maskReply(picture);
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static String formField(String form, String name) {
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) {
                return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    static String maskReply(BufferedImage picture) throws IOException {
        long start = System.currentTimeMillis();
        int w = picture.getWidth();
        int h = picture.getHeight();
        int[] rgb = picture.getRGB(0, 0, w, h, null, 0, w);
        // Background: per-channel median of the one-pixel border.
        int[] border = new int[2 * (w + h) - 4];
        int n = 0;
        for (int i = 0; i < w * h; i++) {
            int x = i % w;
            int y = i / w;
            if (x == 0 || y == 0 || x == w - 1 || y == h - 1) {
                border[n++] = rgb[i];
            }
        }
        int[] background = new int[3];
        for (int c = 0; c < 3; c++) {
            int[] values = new int[n];
            for (int i = 0; i < n; i++) {
                values[i] = (border[i] >> (16 - 8 * c)) & 0xff;
            }
            Arrays.sort(values);
            background[c] = values[n / 2];
        }
        // Score: 0 up to a difference of 16, 255 from 64, linear between.
        int[] score = new int[w * h];
        for (int i = 0; i < w * h; i++) {
            int d = 0;
            for (int c = 0; c < 3; c++) {
                d = Math.max(d, Math.abs(((rgb[i] >> (16 - 8 * c)) & 0xff) - background[c]));
            }
            score[i] = d <= 16 ? 0 : d >= 64 ? 255 : (d - 16) * 255 / 48;
        }
        // 3x3 median, edges clamped; box of the pixels scoring at least 128.
        BufferedImage map = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_GRAY);
        int[] window = new int[9];
        int x0 = w, y0 = h, x1 = -1, y1 = -1;
        long sum = 0;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int k = 0;
                for (int dy = -1; dy <= 1; dy++) {
                    for (int dx = -1; dx <= 1; dx++) {
                        window[k++] = score[Math.min(h - 1, Math.max(0, y + dy)) * w + Math.min(w - 1, Math.max(0, x + dx))];
                    }
                }
                Arrays.sort(window);
                int v = window[4];
                map.getRaster().setSample(x, y, 0, v);
                if (v >= 128) {
                    x0 = Math.min(x0, x);
                    y0 = Math.min(y0, y);
                    x1 = Math.max(x1, x);
                    y1 = Math.max(y1, y);
                    sum += v;
                }
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(map, "png", png);
        // Boxes are in half-source units: the app sent 1/3 of the source and doubles the box.
        String persons = "";
        int count = 0;
        if (x1 >= 0) {
            count = 1;
            long area = (long) (x1 - x0 + 1) * (y1 - y0 + 1);
            persons = "{\"left\":" + 1.5f * x0 + ",\"top\":" + 1.5f * y0 + ",\"width\":" + 1.5f * (x1 - x0 + 1)
                    + ",\"height\":" + 1.5f * (y1 - y0 + 1) + ",\"score\":" + sum / 255f / area + "}";
        }
        return "{\"status\":200,\"data\":{\"scoremap\":\"" + Base64.getEncoder().encodeToString(png.toByteArray())
                + "\",\"person_num\":" + count + ",\"person_info\":[" + persons
                + "],\"labelmap\":\"\",\"foreground\":\"\",\"spend\":" + (System.currentTimeMillis() - start) + "}}";
    }
}
