/*
 * Stand-in for the game's server (not rebuilt): a small HTTP server on 127.0.0.1 speaking the
 * AndromedaUtil / DesEncrypter protocol. It answers the Google payment steps (verify, begin,
 * do and end payment), the Danal pages and the present lists from what it is sent and from the
 * payments and players a test records. The licence key it hands out is never a real key, and dopayment answers unpaid
 * unless a test marked the item paid. start() points AndromedaUtil.mServerURL at it.
 */
package com.lorriza.util;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class GameServer {
    /** A payment: who, which item, and how far it went (begun, paid, ended). */
    public static class Payment {
        public final String ugdid, itemCode, tranId;
        public volatile String state = "begun";

        Payment(String ugdid, String itemCode, String tranId) {
            this.ugdid = ugdid;
            this.itemCode = itemCode;
            this.tranId = tranId;
        }
    }

    private final HttpServer server;
    private final AtomicInteger nextTran = new AtomicInteger(1000);

    /** Payments by transaction id. */
    public final Map<String, Payment> payments = new ConcurrentHashMap<>();
    /** Items whose payments the payment provider confirms. */
    public final Set<String> paidItems = ConcurrentHashMap.newKeySet();
    /** Danal payments made on the payment page, by user. */
    public final List<Payment> danalPayments = Collections.synchronizedList(new ArrayList<>());
    /** Pages (path without /) that answer 500, as a failing server would. */
    public final Set<String> down = ConcurrentHashMap.newKeySet();
    /** Pages (path without /) that answer 200 with a cut-off body, as a broken server would. */
    public final Set<String> garbled = ConcurrentHashMap.newKeySet();
    /** Phone numbers of the game's players, with their state (1: installed, 2: invited by the user). */
    public final Map<String, Integer> players = new ConcurrentHashMap<>();
    /** Presents accepted: {from ugdid, to phone number, item}. */
    public final List<String[]> presents = Collections.synchronizedList(new ArrayList<>());
    /** Query parameters of each Danal payment page shown. */
    public final List<Map<String, String>> danalPages = Collections.synchronizedList(new ArrayList<>());

    private GameServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
        server.start();
    }

    public static GameServer start() throws IOException {
        GameServer gameServer = new GameServer();
        AndromedaUtil.mServerURL = gameServer.url("/");
        return gameServer;
    }

    public void stop() {
        server.stop(0);
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** A payment the user made earlier, paid but not yet delivered. */
    public Payment addPaidPayment(String ugdid, String itemCode) {
        Payment payment = new Payment(ugdid, itemCode, "T" + nextTran.incrementAndGet());
        payment.state = "paid";
        payments.put(payment.tranId, payment);
        return payment;
    }

    /** The user paid for the item on the Danal page. */
    public void recordDanalPayment(String ugdid, String itemCode) {
        danalPayments.add(new Payment(ugdid, itemCode, "D" + nextTran.incrementAndGet()));
    }

    static Map<String, String> form(String s) {
        Map<String, String> params = new HashMap<>();
        if (s == null)
            return params;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return params;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        Map<String, String> p = form(exchange.getRequestURI().getRawQuery());
        try (InputStream is = exchange.getRequestBody()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            is.transferTo(body);
            p.putAll(form(body.toString(StandardCharsets.UTF_8)));
        }
        String answer;
        if (down.contains(path.substring(path.lastIndexOf('/') + 1))) {
            answer = null;
        } else {
            answer = answer(path, p);
            if (answer != null && garbled.contains(path.substring(path.lastIndexOf('/') + 1)))
                answer = answer.substring(0, answer.length() / 2);
        }
        byte[] bytes = answer == null ? new byte[0] : answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(answer == null ? 500 : 200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    private String answer(String path, Map<String, String> p) {
        String confirm = p.get("confirm");
        switch (path) {
            case "hanpango-iap/verify.php": {
                // The licence key is named after the app, never a real key.
                StringBuilder plain = new StringBuilder("not-a-licence-key-for-"
                        + AndromedaUtil.getDecryptedStr(p.get("app_code"), null) + "ANDROMEDAGAMESCORP");
                for (Payment payment : payments.values()) {
                    if (payment.ugdid.equals(p.get("ugdid")) && payment.state.equals("paid"))
                        plain.append(payment.itemCode).append("NICODNI").append(payment.tranId).append("NICODNI");
                }
                return encrypted("1", plain.toString(), confirm);
            }
            case "hanpango-iap/beginpayment.php": {
                Payment payment = new Payment(p.get("ugdid"), AndromedaUtil.getDecryptedStr(p.get("prd_code"), null),
                        "T" + nextTran.incrementAndGet());
                payments.put(payment.tranId, payment);
                return signed("1", payment.tranId, payment.tranId);
            }
            case "hanpango-iap/dopayment.php": {
                Payment payment = payments.get(p.get("tranId"));
                boolean paid = payment != null && paidItems.contains(payment.itemCode);
                if (paid)
                    payment.state = "paid";
                return signed(paid ? "1" : "0", AndromedaUtil.getEncryptedStr(confirm, confirm), "");
            }
            case "hanpango-iap/endpayment.php": {
                Payment payment = payments.get(p.get("tranId"));
                boolean ended = payment != null && payment.state.equals("paid");
                if (ended)
                    payment.state = "ended";
                return signed(ended ? "1" : "0", AndromedaUtil.getEncryptedStr(confirm, confirm), "");
            }
            case "hanpango-danal/index.php":
                danalPages.add(p);
                return "<html><body><h1>Danal</h1><p>" + AndromedaUtil.getDecryptedStr(p.get("itemcode"), null)
                        + "</p><form><button>Pay</button></form></body></html>";
            case "hanpango-danal/verify.php": {
                String ugdid = AndromedaUtil.getDecryptedStr(p.get("kakaoid"), null);
                boolean restore = "1".equals(p.get("restore"));
                StringBuilder plain = new StringBuilder("ANDROMEDAGAMESCORP");
                synchronized (danalPayments) {
                    for (Payment payment : danalPayments) {
                        if (payment.ugdid.equals(ugdid) && (restore || !payment.state.equals("ended"))) {
                            plain.append(payment.itemCode).append("NICODNI").append(payment.tranId).append("NICODNI");
                            if (!restore)
                                payment.state = "ended";
                        }
                    }
                }
                return encrypted("1", plain.toString(), confirm);
            }
            case "log/hanpango/presenteelist.php": {
                JSONArray friends = new JSONArray();
                for (int i = 1; p.containsKey(String.valueOf(i)); i++) {
                    Integer state = players.get(p.get(String.valueOf(i)));
                    friends.put(new JSONObject(Map.of("i", i, "s", state == null ? 0 : state)));
                }
                return new JSONObject(Map.of("friends", friends)).toString();
            }
            case "log/hanpango/addgiftlist.php": {
                String key = AndromedaUtil.getDecryptedStr(p.get("key"), null);
                String to = AndromedaUtil.getDecryptedStr(p.get("present"), key);
                boolean player = to != null && players.containsKey(to);
                if (player)
                    presents.add(new String[] {AndromedaUtil.getDecryptedStr(p.get("ugdid"), key), to,
                            AndromedaUtil.getDecryptedStr(p.get("itemcode"), key)});
                return "{\"result\":" + (player ? 0 : 1) + "}";
            }
            default:
                return null;
        }
    }

    /** Answer whose result is checked with verifySignature = AES(verify + signedPart). */
    private static String signed(String resultCode, String result, String signedPart) {
        String verify = UUID.randomUUID().toString();
        return new JSONObject(Map.of("resultCode", resultCode, "result", result, "verify", verify,
                "verifySignature", AndromedaUtil.getEncryptedStr(verify + signedPart, null))).toString();
    }

    /** Answer whose result is DES(AES(plain, confirm)). */
    private static String encrypted(String resultCode, String plain, String confirm) {
        String result = new DesEncrypter(AndromedaUtil.getDecryptKey()).encrypt(AndromedaUtil.getEncryptedStr(plain, confirm));
        return signed(resultCode, result, result);
    }
}
