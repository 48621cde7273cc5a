/*
 * Stand-in for the ad server (not rebuilt): a small HTTP server on 127.0.0.1 that answers the
 * SDK's endpoints from the m_i query it is sent (decoded with the SDK's own AES256Cipher, the
 * protocol's encoding) and from the inventory a test or the start run gives it. It serves a
 * plain placeholder creative image of the asked size and counts the hits on tracking urls.
 * start() points UrlManager's DOMAIN and SSPDOMAIN at it.
 */
package stubs;

import com.dorretec.android.network.UrlManager;
import com.mz.common.AES256Cipher;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

public class AdServer {
    /** What the server holds for a placement (publisher/media/section). */
    public static final String IMAGE = "image", HTML = "html", FREE = "free", SSP = "ssp", NONE = "none";

    private final HttpServer server;

    // Server-side settings.
    public volatile long confPeriodSec = 3600;
    public volatile boolean pkgFlag = false;
    public volatile long pkgTargetSec = 3600;
    public volatile String rotateSec = "0";
    /** Seconds between two shows, by "publisher/media/section_mediaType_codeType". */
    public final Map<String, String> intervals = new ConcurrentHashMap<>();
    /** Creative kind by "publisher/media/section". */
    public final Map<String, String> placements = new ConcurrentHashMap<>();
    /** Ad groups: {publisher, media, section, ad_group_no, targeted packages, filtered packages, and_yn}. */
    public final List<String[]> groups = Collections.synchronizedList(new ArrayList<>());
    /** When not 0, every ad endpoint answers with this HTTP status and no body. */
    public volatile int failStatus = 0;
    /** When set, every ad endpoint answers 200 with an empty body. */
    public volatile boolean emptyBody = false;
    /** Delay before every ad endpoint answers. */
    public volatile long delayMs = 0;
    /** The SSP creative's code_type: 1 an image, 2 ad markup, others an image shown by url. */
    public volatile String sspCodeType = "1";
    /** How many of the next creative images answer with a body that is not an image. */
    public final AtomicInteger brokenImages = new AtomicInteger();
    /** How many of the next creative images answer 500, as a failing server would. */
    public final AtomicInteger downImages = new AtomicInteger();

    // What the server saw.
    /** Decoded parameters of each ad request, with "path". */
    public final List<Map<String, String>> requests = Collections.synchronizedList(new ArrayList<>());
    /** Hits on /track/<name>, by name. */
    public final Map<String, AtomicInteger> hits = new ConcurrentHashMap<>();

    private AdServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        for (String path : new String[] {"/init_info.mezzo", "/pkg_ag_list.mezzo", "/sdk.mezzo", "/mansdk.mezzo",
                "/sdkinter.mezzo", "/flex.mezzo", "/ssp.mezzo"}) {
            server.createContext(path, this::ad);
        }
        server.createContext("/creative/", this::creative);
        server.createContext("/track/", exchange -> {
            String name = exchange.getRequestURI().getPath().substring("/track/".length());
            hits.computeIfAbsent(name, k -> new AtomicInteger()).incrementAndGet();
            send(exchange, 200, "text/plain", new byte[0]);
        });
        server.createContext("/landing", exchange -> send(exchange, 200, "text/html",
                "<html><body>landing</body></html>".getBytes(StandardCharsets.UTF_8)));
        server.start();
    }

    public static AdServer start() throws IOException {
        AdServer adServer = new AdServer();
        UrlManager.setDOMAIN(adServer.url(""));
        UrlManager.setSSPDOMAIN(adServer.url(""));
        return adServer;
    }

    public void stop() {
        server.stop(0);
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** How many ad requests reached the path. */
    public int requests(String path) {
        synchronized (requests) {
            return (int) requests.stream().filter(r -> path.equals(r.get("path"))).count();
        }
    }

    public int hits(String name) {
        AtomicInteger n = hits.get(name);
        return n == null ? 0 : n.get();
    }

    /** Decodes the m_i query parameter into its fields, as the server reads them. */
    public static Map<String, String> decode(String rawQuery) throws Exception {
        Map<String, String> params = new LinkedHashMap<>();
        for (String pair : rawQuery.split("&")) {
            if (pair.startsWith("m_i=")) {
                for (String field : AES256Cipher.AES_Decode(pair.substring(4)).split("&")) {
                    int eq = field.indexOf('=');
                    if (eq > 0) {
                        params.put(field.substring(0, eq), field.substring(eq + 1));
                    }
                }
            }
        }
        return params;
    }

    private void ad(HttpExchange exchange) throws IOException {
        try {
            if (delayMs > 0) {
                Thread.sleep(delayMs);
            }
            Map<String, String> p = decode(exchange.getRequestURI().getRawQuery());
            String path = exchange.getHttpContext().getPath();
            p.put("path", path);
            requests.add(p);
            if (failStatus != 0) {
                send(exchange, failStatus, "text/plain", new byte[0]);
                return;
            }
            JSONObject answer = emptyBody ? null : answer(path, p);
            send(exchange, 200, "application/json",
                    answer == null ? new byte[0] : answer.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private JSONObject answer(String path, Map<String, String> p) throws Exception {
        JSONObject jo = new JSONObject().put("version", "1");
        String pub = p.getOrDefault("a_publisher", ""), med = p.getOrDefault("a_media", "");
        switch (path) {
            case "/init_info.mezzo":
                JSONArray interval = new JSONArray();
                for (Map.Entry<String, String> e : intervals.entrySet()) {
                    String[] k = e.getKey().split("_");
                    String[] pms = k[0].split("/");
                    interval.put(new JSONObject().put("publisher", pms[0]).put("media", pms[1])
                            .put("section", pms[2]).put("media_type", k[1]).put("code_type", k[2])
                            .put("interval_sec", e.getValue()));
                }
                return jo.put("error_code", "0").put("conf_period", confPeriodSec).put("hostname", "127.0.0.1")
                        .put("pkg_flag", pkgFlag ? "1" : "0").put("pkg_target_period", pkgTargetSec)
                        .put("interval", interval);
            case "/pkg_ag_list.mezzo":
                Map<String, JSONObject> sections = new LinkedHashMap<>();
                synchronized (groups) {
                    for (String[] g : groups) {
                        if (g[0].equals(pub) && g[1].equals(med)) {
                            JSONObject section = sections.computeIfAbsent(g[2], s -> new JSONObject());
                            section.put("publisher_no", g[0]).put("media_no", g[1]).put("section_no", g[2])
                                    .append("ad", new JSONObject().put("ad_group_no", g[3])
                                            .put("pkg_target", g[4].isEmpty() ? "0" : "1").put("pkg_target_list", g[4])
                                            .put("pkg_filter", g[5].isEmpty() ? "0" : "1").put("pkg_filter_list", g[5])
                                            .put("and_yn", Integer.parseInt(g[6])));
                        }
                    }
                }
                JSONObject info = new JSONObject().put("version", "1").put("error_code", "0")
                        .put("section_count", String.valueOf(sections.size()));
                for (JSONObject section : sections.values()) {
                    info.append("section", section.put("ad_count", String.valueOf(section.getJSONArray("ad").length())));
                }
                return new JSONObject().put("pkginfo", info);
            case "/ssp.mezzo":
                String w = size(p, "i_banner_w", "320"), h = size(p, "i_banner_h", "50");
                String key = "?i_request_key=" + p.get("i_request_id");
                return jo.put("error_code", "0").put("ad_pd_attr", "1").put("code_type", sspCodeType)
                        .put("img_path", url("/creative/" + w + "x" + h + ".png")).put("landing_url", url("/landing"))
                        .put("width", w).put("height", h).put("ssp_imp", url("/track/ssp_imp" + key))
                        .put("dsp_imp", url("/track/dsp_imp" + key)).put("ssp_click", url("/track/ssp_click" + key))
                        .put("dsp_click", url("/track/dsp_click" + key)).put("bg_color", "#000000");
            default:
                return house(jo, path, pub, med, p);
        }
    }

    /** The asked size in whole pixels ("320.0" gives "320"); 0 or none gives the default. */
    private static String size(Map<String, String> p, String key, String byDefault) {
        int size = (int) Double.parseDouble(p.getOrDefault(key, "0"));
        return size > 0 ? String.valueOf(size) : byDefault;
    }

    /** Banner, interstitial and ending answers from the placement's house ads. */
    private JSONObject house(JSONObject jo, String path, String pub, String med, Map<String, String> p) throws Exception {
        String kind = placements.get(pub + "/" + med + "/" + p.getOrDefault("a_section", ""));
        boolean knownPublisher = placements.keySet().stream().anyMatch(k -> k.startsWith(pub + "/"));
        if (kind == null) {
            // 2: unknown application, 3: unknown section of a known one
            return jo.put("error_code", knownPublisher ? "3" : "2");
        }
        if (kind.equals(NONE) || kind.equals(SSP)) {
            return jo.put("error_code", "5").put("use_ssp", kind.equals(SSP) ? "1" : "0").put("ad_type", "4");
        }
        String w = size(p, "i_banner_w", "320"), h = size(p, "i_banner_h", "50");
        // A free house ad (ad_type 4) is not chargeable.
        jo.put("error_code", "0").put("use_ssp", "0").put("ad_type", kind.equals(FREE) ? "4" : "1").put("rotatetime", rotateSec)
                .put("product_attr", "2").put("response_time", "3000").put("close_location", "3")
                .put("logo_location", "1");
        int count = path.equals("/sdk.mezzo") || path.equals("/mansdk.mezzo") ? 2 : 1;
        for (int i = 1; i <= count; i++) {
            String img = url("/creative/" + w + "x" + h + ".png?n=" + i);
            String landing = url("/landing?n=" + i);
            JSONObject ad = new JSONObject().put("img_path", kind.equals(HTML) ? url("/creative/ad.html") : img)
                    .put("img_name", "ad" + i + "_" + w + "x" + h + ".png")
                    .put("html", "<html><body style=\"margin:0\"><a href=\"" + landing + "\"><img src=\"" + img
                            + "\" width=\"100%\"/></a></body></html>")
                    .put("width", w).put("height", h).put("bg_color", "#000000")
                    .put("landing_url", landing).put("click_api", "")
                    .put("click_tracking_api", url("/track/click_tracking" + i))
                    .put("impression_api", url("/track/imp" + i))
                    .put("end_datetime", String.valueOf(System.currentTimeMillis() / 1000 + 86400))
                    .put("viewability_time", 0).put("isomsdk", 0);
            jo.append("ad", ad);
        }
        return jo;
    }

    private void creative(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/creative/".length());
        if (name.endsWith(".html")) {
            send(exchange, 200, "text/html", ("<html><body><a href=\"" + url("/landing") + "\">ad</a></body></html>")
                    .getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (downImages.getAndUpdate(n -> Math.max(0, n - 1)) > 0) {
            send(exchange, 500, "text/plain", new byte[0]);
            return;
        }
        if (brokenImages.getAndUpdate(n -> Math.max(0, n - 1)) > 0) {
            send(exchange, 200, "image/png", "not an image".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String[] size = name.replace(".png", "").split("x");
        int w = Math.max(1, Integer.parseInt(size[0])), h = Math.max(1, Integer.parseInt(size[1]));
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        // Every creative is one solid colour at the size named in the path, such as 320x50 for
        // 320x50.png?n=1, where a real ad server sends the advertiser's artwork.
        g.setColor(new Color(0x2E7D32));
        g.fillRect(0, 0, w, h);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        send(exchange, 200, "image/png", png.toByteArray());
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(body);
        }
    }
}
