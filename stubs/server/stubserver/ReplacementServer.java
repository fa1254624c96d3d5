/*
 * STAND-IN (stubs/): the replacement for the app's outside servers, one small program on the JDK's
 * com.sun.net.httpserver with Gson, state in memory, seed content in seed.json beside it. It serves the app
 * backend behind HttpCenter (AppBackend), the card-app backend behind NZCardManager (CardBackend) and the
 * identity service behind AuthSDK and util.HttpUtil (IdentityService), and a merchant's pay page (MerchantPayPage,
 * a billing stand-in). The app finds it through the system
 * property named by SETTING. Runs beside the app (test class path), never inside src/main.
 */
package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public final class ReplacementServer {
    /** The system property that points the app's backends at this server, e.g. http://127.0.0.1:18080 */
    public static final String SETTING = "citizencard.server";

    final HttpServer http;
    /** Seed content (seed.json), one section per backend. */
    final JsonObject seed;
    /** The last SMS code sent to each mobile, as a user would read it in a text message. */
    private final Map<String, String> smsLog = new ConcurrentHashMap<>();

    private ReplacementServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.setExecutor(Executors.newCachedThreadPool());
        try (InputStream in = ReplacementServer.class.getResourceAsStream("seed.json")) {
            seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        AppBackend.install(this);
        CardBackend.install(this);
        IdentityService.install(this);
        MerchantPayPage.install(this);
        http.start();
    }

    public static ReplacementServer start(int port) {
        try {
            return new ReplacementServer(port);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The identity service's RSA public key (Base64 X.509), for the app's setting citizencard.auth.publicKey. */
    public String identityPublicKey() {
        return identityPublicKey;
    }

    String identityPublicKey;

    /** The last SMS code the server sent to this mobile, or null. */
    public String lastSmsCode(String mobile) {
        return smsLog.get(mobile);
    }

    /** The Bluetooth SIM this server issues to a mobile (name, match code, seid, installed applets): see CardBackend. */
    public CardBackend.Card card(String mobile) {
        return CardBackend.of(this).card(mobile);
    }

    void logSms(String mobile, String code) {
        smsLog.put(mobile, code);
        System.out.println("[sms] to " + mobile + ": " + code);
    }

    void route(String path, HttpHandler handler) {
        http.createContext(path, exchange -> {
            try {
                handler.handle(exchange);
            } catch (RuntimeException e) {
                e.printStackTrace();
                send(exchange, 500, "text/plain", String.valueOf(e));
            } finally {
                exchange.close();
            }
        });
    }

    static String body(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        InputStream in = exchange.getRequestBody();
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }

    static void send(HttpExchange exchange, int status, String contentType, String text) throws IOException {
        send(exchange, status, contentType, text.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange exchange, int status, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    /** Starts the server alone: java ... stubserver.ReplacementServer [port] */
    public static void main(String[] args) {
        ReplacementServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
        System.out.println("replacement server on " + server.baseUrl() + " (-D" + SETTING + "=" + server.baseUrl() + ")");
    }
}
