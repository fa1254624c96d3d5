/*
 * STAND-IN (stubs/): part of ReplacementServer, the card-app backend behind NZCardManager (the /card/* paths of UrlConstant).
 * It issues one Bluetooth SIM per mobile (name, match code, seid), keeps the installed applets and space of each card,
 * serves the applet classes, store and details from seed.json ("card"), and downloads or removes an applet as a short
 * APDU script that the card runs: SELECT of the card manager, then INSTALL or DELETE of the applet's AID. The installed
 * set changes only once the card answered 9000 to the whole script.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

public final class CardBackend {
    /** SELECT of the card manager, the first APDU of every script. */
    static final String SELECT_CARD_MANAGER = "00A4040008A000000151000000";
    static final String OK = "000000";

    private static final Map<ReplacementServer, CardBackend> BACKENDS = new ConcurrentHashMap<>();
    private static final Gson GSON = new Gson();

    /** The Bluetooth SIM the server issued to one mobile. */
    public static final class Card {
        public final String mobile;
        /** 12 characters, the last two hex: the name the card advertises. */
        public final String name;
        /** 6 digits: with the name, the key of the link login. */
        public final String matchCode;
        public final String seid;
        final Set<String> installed = new LinkedHashSet<>();

        Card(String mobile, String name, String matchCode, String seid) {
            this.mobile = mobile;
            this.name = name;
            this.matchCode = matchCode;
            this.seid = seid;
        }

        /** The AIDs on this card, as the server knows them. */
        public synchronized List<String> installed() {
            return new ArrayList<>(installed);
        }
    }

    /** A download or removal under way: the script the card was sent. */
    private static final class Session {
        final Card card;
        final JsonObject applet;
        final boolean download;
        final List<String> script;

        Session(Card card, JsonObject applet, boolean download, List<String> script) {
            this.card = card;
            this.applet = applet;
            this.download = download;
            this.script = script;
        }
    }

    private final ReplacementServer server;
    private final int capacityKb;
    private final JsonArray classifies;
    private final Map<String, JsonObject> applets = new LinkedHashMap<>();
    private final List<String> preinstalled = new ArrayList<>();
    private final Map<String, Card> cardsByMobile = new ConcurrentHashMap<>();
    private final Map<String, Card> cardsBySeid = new ConcurrentHashMap<>();
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();

    private CardBackend(ReplacementServer server, JsonObject seed) {
        this.server = server;
        capacityKb = seed.get("capacity_kb").getAsInt();
        classifies = seed.getAsJsonArray("classifies");
        for (JsonElement applet : seed.getAsJsonArray("applets")) {
            applets.put(applet.getAsJsonObject().get("aid").getAsString().toUpperCase(Locale.ROOT), applet.getAsJsonObject().deepCopy());
        }
        for (JsonElement aid : seed.getAsJsonArray("preinstalled")) {
            preinstalled.add(aid.getAsString().toUpperCase(Locale.ROOT));
        }
    }

    static void install(ReplacementServer server) {
        CardBackend backend = new CardBackend(server, server.seed.getAsJsonObject("card"));
        BACKENDS.put(server, backend);
        server.route("/card/getAppletClassify", exchange -> backend.answer(exchange, backend.classifies(request(exchange), host(exchange))));
        server.route("/card/getAppletStore", exchange -> backend.answer(exchange, backend.store(request(exchange), host(exchange))));
        server.route("/card/getInstalledApplet", exchange -> backend.answer(exchange, backend.installed(request(exchange), host(exchange))));
        server.route("/card/getCardSpaceInfo", exchange -> backend.answer(exchange, backend.space(request(exchange))));
        server.route("/card/getAppletInfo", exchange -> backend.answer(exchange, backend.detail(request(exchange), host(exchange))));
        server.route("/card/getBluetoothInfo", exchange -> backend.answer(exchange, backend.bluetooth(request(exchange))));
        server.route("/card/downloadApplet", exchange -> backend.answer(exchange, backend.operate(request(exchange), true)));
        server.route("/card/removeApplet", exchange -> backend.answer(exchange, backend.operate(request(exchange), false)));
        server.route("/card/picture/", CardBackend::picture);
        server.route("/card/applet/", backend::appletPage);
    }

    /** The card backend of a running server (ReplacementServer.card reaches it). */
    static CardBackend of(ReplacementServer server) {
        return BACKENDS.get(server);
    }

    /** The Bluetooth SIM of this mobile, issued on first use: a 12-character name, a 6-digit match code and a seid. */
    public synchronized Card card(String mobile) {
        Card card = cardsByMobile.get(mobile);
        if (card == null) {
            int n = cardsByMobile.size() + 1;
            card = new Card(mobile, String.format("VSIM%06d%02X", n, random.nextInt(256)),
                    String.format("%06d", random.nextInt(1000000)), String.format("5345%012d%04X", n, random.nextInt(0x10000)));
            card.installed.addAll(preinstalled);
            cardsByMobile.put(mobile, card);
            cardsBySeid.put(card.seid, card);
        }
        return card;
    }

    // ---- the paths ----

    /** The classes that have an applet in the request's region. */
    private JsonArray classifies(JsonObject request, String host) {
        JsonArray out = new JsonArray();
        for (JsonElement classify : classifies) {
            String id = classify.getAsJsonObject().get("classify_id").getAsString();
            for (JsonObject applet : applets.values()) {
                if (id.equals(str(applet, "classify_id")) && inRegion(applet, request)) {
                    out.add(classifyInfo(classify.getAsJsonObject(), host));
                    break;
                }
            }
        }
        return out;
    }

    private JsonObject store(JsonObject request, String host) {
        Card card = cardsBySeid.get(str(request, "seid"));
        String classifyId = str(request, "classify_id");
        List<JsonObject> matching = new ArrayList<>();
        for (JsonObject applet : applets.values()) {
            if (inRegion(applet, request) && (classifyId.isEmpty() || classifyId.equals(str(applet, "classify_id")))) {
                matching.add(applet);
            }
        }
        int size = request.has("page_size") && request.get("page_size").getAsInt() > 0 ? request.get("page_size").getAsInt() : matching.size();
        int page = request.has("current_page") ? Math.max(1, request.get("current_page").getAsInt()) : 1;
        JsonArray rows = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(matching.size(), page * size); i++) {
            rows.add(appInfo(matching.get(i), card, host));
        }
        JsonObject out = new JsonObject();
        out.add("rows", rows);
        out.addProperty("total", matching.size());
        return out;
    }

    private Object installed(JsonObject request, String host) {
        Card card = request.has("mobile") ? card(str(request, "mobile")) : cardsBySeid.get(str(request, "seid"));
        if (card == null) {
            return failure(1, "未知的卡");
        }
        JsonArray out = new JsonArray();
        List<String> aids = card.installed();
        for (JsonElement classify : classifies) {
            JsonObject group = classifyInfo(classify.getAsJsonObject(), host);
            JsonArray list = new JsonArray();
            for (String aid : aids) {
                JsonObject applet = applets.get(aid);
                if (applet != null && str(applet, "classify_id").equals(str(group, "classify_id"))) {
                    list.add(appInfo(applet, card, host));
                }
            }
            if (list.size() > 0) {
                group.add("list_app", list);
                out.add(group);
            }
        }
        return out;
    }

    private Object space(JsonObject request) {
        Card card = cardsBySeid.get(str(request, "seid"));
        if (card == null) {
            return failure(1, "未知的卡");
        }
        int used = 0;
        List<String> aids = card.installed();
        for (String aid : aids) {
            used += applets.containsKey(aid) ? applets.get(aid).get("size_kb").getAsInt() : 0;
        }
        JsonObject out = new JsonObject();
        out.addProperty("used_capacity", String.valueOf(used));
        out.addProperty("residual_capacity", String.valueOf(capacityKb - used));
        out.addProperty("installed_app_count", aids.size());
        return out;
    }

    private Object detail(JsonObject request, String host) {
        JsonObject applet = applets.get(str(request, "aid").toUpperCase(Locale.ROOT));
        if (applet == null) {
            return failure(1, "未知的应用");
        }
        JsonObject out = new JsonObject();
        for (String field : Arrays.asList("name", "description", "version", "update_time", "region", "provider")) {
            out.addProperty(field, str(applet, field));
        }
        out.addProperty("card_picture", host + str(applet, "card_picture"));
        out.addProperty("space", applet.get("size_kb").getAsInt() + "KB");
        synchronized (this) {
            out.addProperty("download_count", applet.get("download_count").getAsInt());
        }
        JsonArray pictures = new JsonArray();
        for (JsonElement picture : applet.getAsJsonArray("app_pictures")) {
            pictures.add(host + picture.getAsString());
        }
        out.add("app_pictures", pictures);
        return out;
    }

    /** The SIM of the user that the token belongs to (code 301100 when the token is unknown or expired). */
    private Object bluetooth(JsonObject request) {
        String mobile = AppBackend.mobileOfToken(server, str(request, "token"));
        if (mobile == null) {
            return failure(AppBackend.TOKEN_EXPIRED, "登录信息已过期，请重新登录");
        }
        if (!mobile.equals(str(request, "mobile"))) {
            return failure(1, "手机号与登录用户不符");
        }
        Card card = card(mobile);
        JsonObject out = new JsonObject();
        out.addProperty("bluetooth_name", card.name);
        out.addProperty("bluetooth_match_code", card.matchCode);
        out.addProperty("seid", card.seid);
        return out;
    }

    /**
     * One step of a download or removal. The first step (no session_id) sends the script; the next one reads the
     * card's reply to it from last_apdu/last_rapdu/last_apdu_count and ends the session.
     */
    private JsonObject operate(JsonObject request, boolean download) {
        String sessionId = str(request, "session_id");
        if (sessionId.isEmpty()) {
            Card card = cardsBySeid.get(str(request, "seid"));
            JsonObject applet = applets.get(str(request, "aid").toUpperCase(Locale.ROOT));
            if (card == null) {
                return step("100001", "未知的卡", null, null);
            }
            if (applet == null) {
                return step("100002", "未知的应用", null, null);
            }
            String aid = str(applet, "aid").toUpperCase(Locale.ROOT);
            String len = String.format("%02X", aid.length() / 2);
            String command = download
                    ? String.format("80E60C00%02X", aid.length() / 2 + 1) + len + aid
                    : String.format("80E40000%02X", aid.length() / 2 + 2) + "4F" + len + aid;
            List<String> script = Arrays.asList(SELECT_CARD_MANAGER, command);
            sessionId = UUID.randomUUID().toString().replace("-", "");
            sessions.put(sessionId, new Session(card, applet, download, script));
            return step(OK, "", sessionId, script);
        }
        Session session = sessions.remove(sessionId);
        if (session == null || session.download != download) {
            return step("100003", "会话无效", null, null);
        }
        String lastApdu = str(request, "last_apdu");
        String lastRapdu = str(request, "last_rapdu").toUpperCase(Locale.ROOT);
        int count = request.has("last_apdu_count") ? request.get("last_apdu_count").getAsInt() : 0;
        if (lastRapdu.length() < 4) {
            return step("100004", "卡片无应答", null, null);
        }
        String sw = lastRapdu.substring(lastRapdu.length() - 4);
        if (!"9000".equals(sw) || count != session.script.size()
                || !session.script.get(session.script.size() - 1).equalsIgnoreCase(lastApdu)) {
            return step(sw.equals("9000") ? "100005" : sw, describe(sw), null, null);
        }
        String aid = str(session.applet, "aid").toUpperCase(Locale.ROOT);
        synchronized (session.card) {
            if (download) {
                session.card.installed.add(aid);
            } else {
                session.card.installed.remove(aid);
            }
        }
        if (download) {
            synchronized (this) {
                session.applet.addProperty("download_count", session.applet.get("download_count").getAsInt() + 1);
            }
        }
        return step(OK, "成功", sessionId, new ArrayList<>());
    }

    private static String describe(String sw) {
        switch (sw) {
            case "6A84":
                return "卡空间不足 (6A84)";
            case "6A80":
                return "应用已在卡上 (6A80)";
            case "6A88":
                return "卡上没有该应用 (6A88)";
            case "9000":
                return "脚本未执行完";
            default:
                return "卡片拒绝执行 (" + sw + ")";
        }
    }

    private static JsonObject step(String status, String desc, String sessionId, List<String> apdus) {
        JsonObject out = new JsonObject();
        out.addProperty("status_code", status);
        out.addProperty("status_desc", desc);
        out.addProperty("session_id", sessionId);
        out.addProperty("progress_percent", "100");
        out.add("apdu_list", GSON.toJsonTree(apdus == null ? new ArrayList<String>() : apdus));
        return out;
    }

    /** A solid placeholder picture, /card/picture/RRGGBB.png in that colour. */
    private static void picture(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/card/picture/".length()).replace(".png", "");
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        int rgb = new Color(Integer.parseInt(name, 16)).getRGB();
        for (int y = 0; y < 96; y++) {
            for (int x = 0; x < 96; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        ReplacementServer.send(exchange, 200, "image/png", png.toByteArray());
    }

    /** The applet's page (CardAppInfo.url): its name and description. */
    private void appletPage(HttpExchange exchange) throws IOException {
        JsonObject applet = applets.get(exchange.getRequestURI().getPath().substring("/card/applet/".length()).toUpperCase(Locale.ROOT));
        if (applet == null) {
            ReplacementServer.send(exchange, 404, "text/plain", "no such applet");
            return;
        }
        ReplacementServer.send(exchange, 200, "text/html", "<html><head><meta name=\"viewport\" content=\"width=device-width\"><title>"
                + str(applet, "name") + "</title></head><body><h2>" + str(applet, "name") + "</h2><p>"
                + str(applet, "description") + "</p></body></html>");
    }

    // ---- helpers ----

    private JsonObject appInfo(JsonObject applet, Card card, String host) {
        JsonObject out = new JsonObject();
        String aid = str(applet, "aid").toUpperCase(Locale.ROOT);
        out.addProperty("aid", aid);
        out.addProperty("name", str(applet, "name"));
        out.addProperty("provider", str(applet, "provider"));
        out.addProperty("icon", host + str(applet, "icon"));
        out.addProperty("url", host + "/card/applet/" + aid);
        synchronized (this) {
            out.addProperty("download_count", applet.get("download_count").getAsInt());
        }
        out.addProperty("downloaded", card != null && card.installed().contains(aid) ? 1 : 0);
        out.addProperty("disabled", applet.has("disabled") ? applet.get("disabled").getAsInt() : 0);
        return out;
    }

    private static JsonObject classifyInfo(JsonObject classify, String host) {
        JsonObject out = classify.deepCopy();
        out.addProperty("classify_icon_url", host + str(classify, "classify_icon_url"));
        return out;
    }

    /** An applet is offered where its province and city match the request's; an empty code matches any. */
    private static boolean inRegion(JsonObject applet, JsonObject request) {
        return matches(str(applet, "tsm_province_code"), str(request, "tsm_province_code"))
                && matches(str(applet, "tsm_city_code"), str(request, "tsm_city_code"));
    }

    private static boolean matches(String offered, String asked) {
        return offered.isEmpty() || asked.isEmpty() || offered.equals(asked);
    }

    private static String str(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static JsonObject request(HttpExchange exchange) throws IOException {
        String body = ReplacementServer.body(exchange);
        return body.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
    }

    private static String host(HttpExchange exchange) {
        return "http://" + exchange.getRequestHeaders().getFirst("Host");
    }

    private static final class Failure {
        final int code;
        final String msg;

        Failure(int code, String msg) {
            this.code = code;
            this.msg = msg;
        }
    }

    private static Failure failure(int code, String msg) {
        return new Failure(code, msg);
    }

    /** The envelope NZCardManager reads: {"code":0,"msg":"...","data":...}, code 0 meaning success. */
    private void answer(HttpExchange exchange, Object data) throws IOException {
        JsonObject out = new JsonObject();
        if (data instanceof Failure) {
            out.addProperty("code", ((Failure) data).code);
            out.addProperty("msg", ((Failure) data).msg);
        } else {
            out.addProperty("code", 0);
            out.addProperty("msg", "成功");
            out.add("data", (JsonElement) data);
        }
        ReplacementServer.send(exchange, 200, "application/json", GSON.toJson(out));
    }
}
