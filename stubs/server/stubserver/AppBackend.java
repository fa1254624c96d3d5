/*
 * STAND-IN (stubs/): part of ReplacementServer, the app backend behind HttpCenter and util.HttpUtil's name lookup.
 * Every HttpCenter call is POST /app/<method> with a JSON body (the request's snake_case fields plus token, uid ...);
 * the reply is {"code":0,"msg":"...","data":...}, code 301100 for a missing or expired token, other codes for a
 * refusal with a readable msg. /app/xml answers util.HttpUtil's XML name lookup from seed.json's "identity" people.
 * Pages, icons and head images are served under /app/ too; the wallet and the bank's pages are in AppWallet.
 * Accounts, sessions, SMS codes (logged through ReplacementServer.logSms) and profiles live in memory; content comes
 * from the "app" section of seed.json.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public final class AppBackend {
    static final int TOKEN_EXPIRED = 301100;
    static final int BAD_PARAM = 1001;
    static final int BAD_CODE = 1002;
    static final int MOBILE_TAKEN = 1003;
    static final int NO_ACCOUNT = 1004;
    static final int BAD_PASSWORD = 1005;
    static final int NOT_VERIFIED = 1006;

    private static final Map<ReplacementServer, AppBackend> BACKENDS = new ConcurrentHashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Pattern MOBILE = Pattern.compile("1\\d{10}");
    private static final Pattern ID_CARD = Pattern.compile("\\d{17}[\\dX]");
    private static final Pattern MD5_HEX = Pattern.compile("[0-9A-Fa-f]{32}");

    final ReplacementServer server;
    final JsonObject seed;
    private final JsonObject identity;
    final AppWallet wallet;
    private final Map<String, Function<Call, JsonObject>> actions = new HashMap<>();
    final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, SmsCode> smsCodes = new HashMap<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private final List<JsonObject> visits = new ArrayList<>();
    /** The release queryLatestVersion offers (seed.json's "version" until one is published) and its APK. */
    private JsonObject version;
    private byte[] apk;
    private int nextUid = 10001;

    /** A refusal: reaches the app's onFailed(code, message). */
    static final class Refusal extends RuntimeException {
        final int code;

        Refusal(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    static final class User {
        String uid, mobile, pwd, name, username, idCardNo, personalCode, profilePicture, gender, birthdate, occupation, remark;
        String idAuth = "0", faceAuth = "0", bankAuth = "0", delete = "NO";
        JsonArray apps;
        final List<JsonObject> messages = new ArrayList<>();
        final List<String> opinions = new ArrayList<>();
    }

    private static final class Session {
        final String uid;
        final long expires;

        Session(String uid, long expires) {
            this.uid = uid;
            this.expires = expires;
        }
    }

    private static final class SmsCode {
        final String code;
        final long expires;

        SmsCode(String code, long expires) {
            this.code = code;
            this.expires = expires;
        }
    }

    /** One HttpCenter call: the JSON body and this server's address as the app reached it. */
    final class Call {
        final JsonObject body;
        final String base;

        Call(JsonObject body, String base) {
            this.body = body;
            this.base = base;
        }

        String str(String key) {
            JsonElement e = body.get(key);
            return e == null || e.isJsonNull() ? null : e.getAsString();
        }

        String need(String key, String what) {
            String value = str(key);
            if (value == null || value.trim().isEmpty()) {
                throw new Refusal(BAD_PARAM, "请输入" + what);
            }
            return value.trim();
        }

        int integer(String key, int fallback) {
            JsonElement e = body.get(key);
            return e == null || e.isJsonNull() || e.getAsString().isEmpty() ? fallback : (int) e.getAsDouble();
        }

        /** The user behind the token; refuses with 301100 when it is missing, unknown or expired. */
        User user() {
            String token = str("token");
            Session session = token == null ? null : sessions.get(token);
            if (session == null || session.expires < System.currentTimeMillis()) {
                sessions.remove(token);
                throw new Refusal(TOKEN_EXPIRED, "登录信息已过期，请重新登录");
            }
            return users.get(session.uid);
        }

        /** The token's user, who must be the uid the app names. */
        User owner() {
            User user = user();
            String uid = str("uid");
            if (uid != null && !uid.equals(user.uid)) {
                throw new Refusal(BAD_PARAM, "用户信息不一致");
            }
            return user;
        }
    }

    private AppBackend(ReplacementServer server) {
        this.server = server;
        this.seed = server.seed.getAsJsonObject("app");
        this.identity = server.seed.getAsJsonObject("identity");
        this.wallet = new AppWallet(this);
        actions.put("sendVerifyCode", this::sendVerifyCode);
        actions.put("register", this::register);
        actions.put("login", this::login);
        actions.put("resetPwd", this::resetPwd);
        actions.put("updateMobile", this::updateMobile);
        actions.put("updatePersonInfo", this::updatePersonInfo);
        actions.put("updateRealNameInfo", this::updateRealNameInfo);
        actions.put("updateAuth", this::updateAuth);
        actions.put("visit", this::visit);
        actions.put("submitOpinion", this::submitOpinion);
        version = seed.getAsJsonObject("version").deepCopy();
        actions.put("queryLatestVersion", c -> ok(version));
        actions.put("getMessages", this::getMessages);
        actions.put("getHelpInfo", this::getHelpInfo);
        actions.put("queryMainCarouselImg", c -> ok(seed.get("banners")));
        actions.put("queryNewsCatalog", c -> ok(seed.get("news_catalogs")));
        actions.put("queryNewsList", this::queryNewsList);
        actions.put("queryTopNews", this::queryTopNews);
        actions.put("queryWeatherInfo", this::queryWeatherInfo);
        actions.put("queryMyApp", this::queryMyApp);
        actions.put("editMyApp", this::editMyApp);
        actions.put("queryIndustryAppListByType", this::queryIndustryApps);
        actions.put("queryProvinceCityList", c -> ok(seed.get("provinces")));
        wallet.register(actions);
    }

    static void install(ReplacementServer server) {
        AppBackend backend = new AppBackend(server);
        BACKENDS.put(server, backend);
        server.route("/app/", backend::handle);
    }

    /**
     * FOR TESTS ONLY: the billing stand-in answers every payment unpaid; this marks a recharge order paid, which
     * credits the wallet and adds its record. Returns false for an unknown or already paid order.
     */
    public static boolean markPaid(ReplacementServer server, String orderNum) {
        AppBackend backend = BACKENDS.get(server);
        synchronized (backend) {
            return backend.wallet.markPaid(orderNum);
        }
    }

    /**
     * The operator publishes a release: queryLatestVersion offers it (mandatoryUpdate 0 none, 1 normal, 2 forced) and
     * its APK is served at its download_url.
     */
    public static void publishVersion(ReplacementServer server, int versionCode, int mandatoryUpdate, String content, byte[] apk) {
        AppBackend backend = BACKENDS.get(server);
        synchronized (backend) {
            JsonObject version = new JsonObject();
            version.addProperty("version_code", String.valueOf(versionCode));
            version.addProperty("mandatory_update", mandatoryUpdate);
            version.addProperty("download_url", "/app/apk/citizencard-" + versionCode + ".apk");
            version.addProperty("content", content);
            backend.version = version;
            backend.apk = apk;
        }
    }

    /** The operator publishes a notice in a catalogue, dated now; returns its id (withdrawNews takes it back). */
    public static int publishNews(ReplacementServer server, int catalogId, String title, String content) {
        AppBackend backend = BACKENDS.get(server);
        synchronized (backend) {
            JsonArray news = backend.seed.getAsJsonArray("news");
            int id = 1;
            for (JsonElement e : news) {
                id = Math.max(id, e.getAsJsonObject().get("id").getAsInt() + 1);
            }
            JsonObject item = new JsonObject();
            item.addProperty("id", id);
            item.addProperty("catalog_id", catalogId);
            item.addProperty("title", title);
            item.addProperty("publish_time", now());
            item.addProperty("content", content);
            news.add(item);
            return id;
        }
    }

    /** The operator withdraws a published notice. */
    public static void withdrawNews(ReplacementServer server, int id) {
        AppBackend backend = BACKENDS.get(server);
        synchronized (backend) {
            JsonArray news = backend.seed.getAsJsonArray("news");
            for (int i = news.size() - 1; i >= 0; i--) {
                if (news.get(i).getAsJsonObject().get("id").getAsInt() == id) {
                    news.remove(i);
                }
            }
        }
    }

    /** The visits the app reported (mac, os, imei, device_name, app_version, time), oldest first. */
    public static List<JsonObject> visits(ReplacementServer server) {
        AppBackend backend = BACKENDS.get(server);
        synchronized (backend) {
            return new ArrayList<>(backend.visits);
        }
    }

    /** For the other backends (e.g. CardBackend's token check): the mobile of the user a valid token belongs to, else null. */
    static String mobileOfToken(ReplacementServer server, String token) {
        AppBackend backend = BACKENDS.get(server);
        synchronized (backend) {
            Session session = token == null ? null : backend.sessions.get(token);
            return session == null || session.expires < System.currentTimeMillis() ? null : backend.users.get(session.uid).mobile;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/app/".length());
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
        byte[] raw = readBody(exchange);
        synchronized (this) {
            if (path.startsWith("bank/")) {
                wallet.bankPage(exchange, path.substring("bank/".length()), new String(raw, StandardCharsets.UTF_8), base);
            } else if (path.equals("xml")) {
                ReplacementServer.send(exchange, 200, "text/xml", nameLookup(new String(raw, StandardCharsets.UTF_8)));
            } else if (path.equals("uploadHeadImg")) {
                reply(exchange, base, uploadHeadImg(exchange, raw, base));
            } else if (actions.containsKey(path)) {
                JsonObject body = raw.length == 0 ? new JsonObject()
                        : JsonParser.parseString(new String(raw, StandardCharsets.UTF_8)).getAsJsonObject();
                JsonObject answer;
                try {
                    answer = actions.get(path).apply(new Call(body, base));
                } catch (Refusal r) {
                    answer = new JsonObject();
                    answer.addProperty("code", r.code);
                    answer.addProperty("msg", r.getMessage());
                }
                reply(exchange, base, answer);
            } else {
                servePage(exchange, path, base);
            }
        }
    }

    private static void reply(HttpExchange exchange, String base, JsonObject answer) throws IOException {
        ReplacementServer.send(exchange, 200, "application/json", absolute(answer, base).toString());
    }

    static JsonObject ok(JsonElement data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", 0);
        answer.addProperty("msg", "成功");
        answer.add("data", data == null ? JsonNull.INSTANCE : data.deepCopy());
        return answer;
    }

    /** Links in the seed and in stored profiles are kept as /app/...; the app gets them on this server. */
    private static JsonElement absolute(JsonElement e, String base) {
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && e.getAsString().startsWith("/app/")) {
            return new JsonPrimitive(base + e.getAsString());
        } else if (e.isJsonArray()) {
            JsonArray copy = new JsonArray();
            e.getAsJsonArray().forEach(x -> copy.add(absolute(x, base)));
            return copy;
        } else if (e.isJsonObject()) {
            JsonObject copy = new JsonObject();
            e.getAsJsonObject().entrySet().forEach(x -> copy.add(x.getKey(), absolute(x.getValue(), base)));
            return copy;
        }
        return e;
    }

    /* ---------------- accounts ---------------- */

    private JsonObject sendVerifyCode(Call c) {
        String mobile = mobile(c.need("mobile", "手机号"));
        int type = c.integer("type", 0);
        boolean registered = byMobile(mobile) != null;
        if ((type == 1 || type == 5) && registered) {
            throw new Refusal(MOBILE_TAKEN, "该手机号已注册");
        } else if ((type == 2 || type == 3) && !registered) {
            throw new Refusal(NO_ACCOUNT, "该手机号未注册");
        } else if (type != 1 && type != 2 && type != 3 && type != 5) {
            throw new Refusal(BAD_PARAM, "验证码类型错误");
        }
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        smsCodes.put(mobile + "#" + type, new SmsCode(code, System.currentTimeMillis() + minutes("sms_code_ttl_minutes")));
        server.logSms(mobile, code);
        return ok(null);
    }

    /** Checks and uses up the SMS code last sent to this mobile for this purpose. */
    private void useCode(String mobile, int type, String code) {
        SmsCode sent = smsCodes.get(mobile + "#" + type);
        if (sent == null || sent.expires < System.currentTimeMillis() || !sent.code.equals(code)) {
            throw new Refusal(BAD_CODE, "验证码错误或已过期");
        }
        smsCodes.remove(mobile + "#" + type);
    }

    private JsonObject register(Call c) {
        String mobile = mobile(c.need("mobile", "手机号"));
        String pwd = password(c.need("pwd", "密码"));
        if (byMobile(mobile) != null) {
            throw new Refusal(MOBILE_TAKEN, "该手机号已注册");
        }
        useCode(mobile, 1, c.need("verify_code", "验证码"));
        User user = new User();
        user.uid = String.valueOf(nextUid++);
        user.mobile = mobile;
        user.pwd = pwd;
        String now = now();
        for (JsonElement m : seed.getAsJsonArray("messages")) {
            JsonObject message = m.getAsJsonObject().deepCopy();
            message.addProperty("push_time", now);
            user.messages.add(message);
        }
        users.put(user.uid, user);
        return c.integer("auto_login", 1) == 1 ? ok(userInfo(user, newToken(user))) : ok(null);
    }

    private JsonObject login(Call c) {
        String mobile = mobile(c.need("account", "手机号"));
        User user = byMobile(mobile);
        if (c.integer("login_type", 0) == 1) {
            if (user == null) {
                throw new Refusal(NO_ACCOUNT, "该手机号未注册");
            }
            useCode(mobile, 2, c.need("verify_code", "验证码"));
        } else if (user == null || !user.pwd.equalsIgnoreCase(c.need("pwd", "密码"))) {
            throw new Refusal(BAD_PASSWORD, "账号或密码错误");
        }
        return ok(userInfo(user, newToken(user)));
    }

    private JsonObject resetPwd(Call c) {
        String mobile = mobile(c.need("mobile", "手机号"));
        String pwd = password(c.need("new_pwd", "新密码"));
        User user = byMobile(mobile);
        if (user == null) {
            throw new Refusal(NO_ACCOUNT, "该手机号未注册");
        }
        useCode(mobile, 3, c.need("verify_code", "验证码"));
        user.pwd = pwd;
        sessions.values().removeIf(s -> s.uid.equals(user.uid));
        return ok(null);
    }

    private JsonObject updateMobile(Call c) {
        User user = c.user();
        String mobile = mobile(c.need("mobile", "新手机号"));
        if (byMobile(mobile) != null) {
            throw new Refusal(MOBILE_TAKEN, "该手机号已注册");
        }
        useCode(mobile, 5, c.need("verify_code", "验证码"));
        user.mobile = mobile;
        sessions.values().removeIf(s -> s.uid.equals(user.uid));
        return ok(null);
    }

    private JsonObject updatePersonInfo(Call c) {
        User user = c.user();
        String gender = c.str("gender");
        if (gender != null && !gender.equals("男") && !gender.equals("女")) {
            throw new Refusal(BAD_PARAM, "性别只能是男或女");
        }
        String username = c.str("username");
        if (username != null && (username.trim().isEmpty() || username.length() > 20)) {
            throw new Refusal(BAD_PARAM, "昵称须为1到20个字");
        }
        // save_img_url of uploadHeadImg, kept as the image's path on this server
        String picture = c.str("profile_picture") == null ? null : "/app/" + c.str("profile_picture");
        if (picture != null && !images.containsKey(picture)) {
            throw new Refusal(BAD_PARAM, "头像不存在，请重新上传");
        }
        user.username = username != null ? username.trim() : user.username;
        user.remark = c.str("remark") != null ? c.str("remark") : user.remark;
        user.profilePicture = picture != null ? picture : user.profilePicture;
        user.gender = gender != null ? gender : user.gender;
        user.occupation = c.str("occupation") != null ? c.str("occupation") : user.occupation;
        return ok(null);
    }

    /** multipart/form-data: a "token" field and a "file" part holding the image. */
    private JsonObject uploadHeadImg(HttpExchange exchange, byte[] raw, String base) {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        Map<String, byte[]> parts = new HashMap<>();
        Map<String, String> fileNames = new HashMap<>();
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at >= 0) {
            multipart(raw, type.substring(at + "boundary=".length()), parts, fileNames);
        }
        JsonObject body = new JsonObject();
        if (parts.containsKey("token")) {
            body.addProperty("token", new String(parts.get("token"), StandardCharsets.UTF_8));
        }
        try {
            new Call(body, base).user();
            byte[] image = parts.get("file");
            if (image == null || image.length == 0) {
                throw new Refusal(BAD_PARAM, "请选择图片");
            }
            String path = "head/" + randomHex(8) + ".jpg";
            images.put("/app/" + path, image);
            JsonObject data = new JsonObject();
            data.addProperty("img_url", "/app/" + path);
            data.addProperty("save_img_url", path);
            data.addProperty("img_origin_name", fileNames.get("file"));
            return ok(data);
        } catch (Refusal r) {
            JsonObject answer = new JsonObject();
            answer.addProperty("code", r.code);
            answer.addProperty("msg", r.getMessage());
            return answer;
        }
    }

    private JsonObject updateRealNameInfo(Call c) {
        User user = c.user();
        String name = c.need("name", "姓名");
        String id = c.need("id_card_no", "身份证号").toUpperCase();
        if (!ID_CARD.matcher(id).matches()) {
            throw new Refusal(BAD_PARAM, "身份证号格式错误");
        }
        for (User other : users.values()) {
            if (other != user && id.equals(other.idCardNo)) {
                throw new Refusal(BAD_PARAM, "该身份证号已被其他账号认证");
            }
        }
        user.name = name;
        user.idCardNo = id;
        user.birthdate = id.substring(6, 10) + "-" + id.substring(10, 12) + "-" + id.substring(12, 14);
        user.idAuth = "1";
        if (user.personalCode == null) {
            user.personalCode = "P" + user.uid + randomDigits(6);
        }
        return ok(new JsonPrimitive(user.personalCode));
    }

    private JsonObject updateAuth(Call c) {
        User user = c.user();
        if (!"1".equals(user.idAuth)) {
            throw new Refusal(NOT_VERIFIED, "请先进行实名认证");
        }
        String type = c.need("auth_type", "认证类型");
        if (type.equals("2")) {
            user.bankAuth = "1";
        } else if (type.equals("3")) {
            user.faceAuth = "1";
        } else {
            throw new Refusal(BAD_PARAM, "认证类型错误");
        }
        return ok(null);
    }

    private JsonObject visit(Call c) {
        JsonObject visit = c.body.deepCopy();
        visit.remove("token");
        visit.addProperty("time", now());
        visits.add(visit);
        System.out.println("[visit] " + visit);
        return ok(null);
    }

    private JsonObject submitOpinion(Call c) {
        User user = c.user();
        String content = c.need("content", "反馈内容");
        if (content.length() > 500) {
            throw new Refusal(BAD_PARAM, "反馈内容不能超过500字");
        }
        user.opinions.add(content);
        System.out.println("[opinion] from " + user.uid + ": " + content);
        return ok(null);
    }

    User byMobile(String mobile) {
        for (User user : users.values()) {
            if (user.mobile.equals(mobile)) {
                return user;
            }
        }
        return null;
    }

    /** One session per user: a new login ends the last one. */
    private String newToken(User user) {
        sessions.values().removeIf(s -> s.uid.equals(user.uid));
        String token = randomHex(16);
        sessions.put(token, new Session(user.uid, System.currentTimeMillis() + minutes("token_ttl_minutes")));
        return token;
    }

    private JsonObject userInfo(User u, String token) {
        JsonObject o = new JsonObject();
        o.addProperty("uid", u.uid);
        o.addProperty("token", token);
        o.addProperty("mobile", u.mobile);
        o.addProperty("name", u.name);
        o.addProperty("username", u.username);
        o.addProperty("id_card_no", u.idCardNo);
        o.addProperty("is_id_card_auth", u.idAuth);
        o.addProperty("is_face_auth", u.faceAuth);
        o.addProperty("is_bank_card_auth", u.bankAuth);
        o.addProperty("personal_code", u.personalCode);
        o.addProperty("profile_picture", u.profilePicture);
        o.addProperty("gender", u.gender);
        o.addProperty("birthdate", u.birthdate);
        o.addProperty("occupation", u.occupation);
        o.addProperty("remark", u.remark);
        o.addProperty("delete", u.delete);
        o.addProperty("card_seid", server.card(u.mobile).seid);
        return o;
    }

    private static String mobile(String mobile) {
        if (!MOBILE.matcher(mobile).matches()) {
            throw new Refusal(BAD_PARAM, "手机号格式错误");
        }
        return mobile;
    }

    private static String password(String md5) {
        if (!MD5_HEX.matcher(md5).matches()) {
            throw new Refusal(BAD_PARAM, "密码格式错误");
        }
        return md5.toUpperCase();
    }

    /* ---------------- content ---------------- */

    private JsonObject getMessages(Call c) {
        List<JsonObject> messages = new ArrayList<>();
        if (c.str("token") == null || c.str("token").isEmpty()) {
            seed.getAsJsonArray("messages").forEach(m -> messages.add(m.getAsJsonObject()));
        } else {
            messages.addAll(c.user().messages);
        }
        messages.sort((a, b) -> b.get("push_time").getAsString().compareTo(a.get("push_time").getAsString()));
        return ok(rows(messages));
    }

    /** Adds a message to the user's box, e.g. for a wallet event. */
    void message(User user, String typeName, String title) {
        JsonObject message = new JsonObject();
        message.addProperty("type_name", typeName);
        message.addProperty("title", title);
        message.addProperty("push_time", now());
        message.addProperty("icon_url", "/app/icon/message.png");
        user.messages.add(message);
    }

    private JsonObject getHelpInfo(Call c) {
        String type = String.valueOf(c.integer("type_id", 0));
        JsonArray items = seed.getAsJsonObject("help").getAsJsonArray(type);
        JsonArray data = new JsonArray();
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                JsonObject item = items.get(i).getAsJsonObject().deepCopy();
                item.addProperty("href", "/app/help/" + type + "/" + i + ".html");
                data.add(item);
            }
        }
        return ok(data);
    }

    /** News of one catalogue newer (publish_time_gt) or older (publish_time_lt) than a time, newest first. */
    private JsonObject queryNewsList(Call c) {
        JsonObject filter = c.body.has("filter_map") && c.body.get("filter_map").isJsonObject()
                ? c.body.getAsJsonObject("filter_map") : new JsonObject();
        int catalog = filter.has("catalog_id_eq") ? filter.get("catalog_id_eq").getAsInt() : -1;
        String after = filter.has("publish_time_gt") ? filter.get("publish_time_gt").getAsString() : null;
        String before = filter.has("publish_time_lt") ? filter.get("publish_time_lt").getAsString() : null;
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject item : news()) {
            String time = item.get("publish_time").getAsString();
            if ((catalog < 0 || item.get("catalog_id").getAsInt() == catalog)
                    && (after == null || time.compareTo(after) > 0) && (before == null || time.compareTo(before) < 0)) {
                found.add(item);
            }
        }
        return ok(page(found, c.integer("page_size", 10), 1));
    }

    private JsonObject queryTopNews(Call c) {
        return ok(page(news(), c.integer("page_size", 20), c.integer("current_page", 1)));
    }

    private List<JsonObject> news() {
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray("news")) {
            JsonObject item = e.getAsJsonObject().deepCopy();
            item.remove("content");
            item.addProperty("url", "/app/news/" + item.get("id").getAsInt() + ".html");
            item.addProperty("icon_url", "/app/icon/news" + item.get("catalog_id").getAsInt() + ".png");
            all.add(item);
        }
        all.sort((a, b) -> b.get("publish_time").getAsString().compareTo(a.get("publish_time").getAsString()));
        return all;
    }

    /** A page (1-based) of rows as PageQueryResultObject: rows, total, current_page, page_size. */
    static JsonObject page(List<JsonObject> all, int pageSize, int page) {
        pageSize = Math.max(1, pageSize);
        int from = Math.min(all.size(), Math.max(0, (page - 1) * pageSize));
        JsonObject result = rows(all.subList(from, Math.min(all.size(), from + pageSize)));
        result.addProperty("total", all.size());
        result.addProperty("current_page", page);
        result.addProperty("page_size", pageSize);
        return result;
    }

    static JsonObject rows(List<JsonObject> list) {
        JsonArray rows = new JsonArray();
        list.forEach(rows::add);
        JsonObject result = new JsonObject();
        result.add("rows", rows);
        return result;
    }

    /** Weather of a city by name ("厦门市" or "厦门"), in the weather service's own shape (resultcode "200"). */
    private JsonObject queryWeatherInfo(Call c) {
        String city = c.str("city_name") == null ? "" : c.str("city_name").trim();
        JsonObject weather = seed.getAsJsonObject("weather");
        JsonElement found = weather.get(city);
        if (found == null && city.length() > 1 && (city.endsWith("市") || city.endsWith("县") || city.endsWith("区"))) {
            found = weather.get(city.substring(0, city.length() - 1));
        }
        JsonObject answer = ok(null);
        answer.remove("data");
        answer.addProperty("resultcode", found == null ? "202" : "200");
        answer.addProperty("reason", found == null ? "查询不到该城市的天气" : "查询成功");
        if (found != null) {
            answer.add("result", found.deepCopy());
        }
        return answer;
    }

    /* ---------------- apps ---------------- */

    /** The user's own apps once edited, else the default set (also for no user). */
    private JsonObject queryMyApp(Call c) {
        User user = c.str("uid") == null ? null : users.get(c.str("uid"));
        return ok(user != null && user.apps != null ? user.apps : seed.get("my_apps"));
    }

    private JsonObject editMyApp(Call c) {
        User user = c.owner();
        JsonArray apps = new JsonArray();
        JsonElement sent = c.body.get("apps");
        if (sent != null && sent.isJsonArray()) {
            for (JsonElement e : sent.getAsJsonArray()) {
                JsonObject app = new JsonObject();
                for (String key : Arrays.asList("aid", "name", "icon_url", "href", "seq", "type", "login_status")) {
                    if (e.getAsJsonObject().has(key)) {
                        app.add(key, e.getAsJsonObject().get(key));
                    }
                }
                if (!app.has("aid") || !app.has("name")) {
                    throw new Refusal(BAD_PARAM, "应用信息不完整");
                }
                JsonObject listed = catalogued(app.get("aid").getAsString());
                if (listed != null) {
                    // the backend owns the catalogue: an app's catalogue fields are its own, not the client's copy
                    for (String key : Arrays.asList("name", "icon_url", "href", "login_status")) {
                        app.add(key, listed.get(key));
                    }
                }
                apps.add(app);
            }
        }
        user.apps = apps;
        user.delete = apps.size() == 0 ? "YES" : "NO";
        return ok(null);
    }

    /** The industry catalogue's entry (of any city) for an app id, or null. */
    private JsonObject catalogued(String aid) {
        for (Map.Entry<String, JsonElement> city : seed.getAsJsonObject("industry_apps").entrySet()) {
            for (JsonElement group : city.getValue().getAsJsonArray()) {
                for (JsonElement app : group.getAsJsonObject().getAsJsonArray("apps")) {
                    if (app.getAsJsonObject().get("id").getAsString().equals(aid)) {
                        return app.getAsJsonObject();
                    }
                }
            }
        }
        return null;
    }

    private JsonObject queryIndustryApps(Call c) {
        JsonObject byCity = seed.getAsJsonObject("industry_apps");
        JsonElement groups = byCity.get(String.valueOf(c.integer("city_id", 1)));
        return ok(groups != null ? groups : new JsonArray());
    }

    /* ---------------- name lookup (util.HttpUtil, XML) ---------------- */

    private String nameLookup(String xml) {
        String msgName = tag(xml, "msg_name");
        String id = tag(xml, "identitycardno");
        String name = null;
        if ("core/queryAuthUserByIdcard".equals(msgName) && id != null) {
            for (JsonElement p : identity.has("people") ? identity.getAsJsonArray("people") : new JsonArray()) {
                if (id.trim().equalsIgnoreCase(p.getAsJsonObject().get("id_card_no").getAsString())) {
                    name = p.getAsJsonObject().get("name").getAsString();
                }
            }
        }
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><root><msg_name>")
                .append(escape(msgName)).append("</msg_name>");
        if (name == null) {
            return sb.append("<result>100001</result><resultdesc>未找到该身份证号的用户</resultdesc></root>").toString();
        }
        return sb.append("<result>000000</result><resultdesc></resultdesc><body><name>").append(escape(name))
                .append("</name></body></root>").toString();
    }

    private static String tag(String xml, String tag) {
        Matcher m = Pattern.compile("<" + tag + ">(.*?)</" + tag + ">", Pattern.DOTALL).matcher(xml);
        return m.find() ? m.group(1) : null;
    }

    static String escape(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /* ---------------- pages, icons, images ---------------- */

    private void servePage(HttpExchange exchange, String path, String base) throws IOException {
        Matcher news = Pattern.compile("news/(\\d+)\\.html").matcher(path);
        Matcher help = Pattern.compile("help/(\\d+)/(\\d+)\\.html").matcher(path);
        Matcher page = Pattern.compile("page/(\\w+)\\.html").matcher(path);
        Matcher icon = Pattern.compile("icon/(\\w+)\\.png").matcher(path);
        JsonObject item = null;
        if (news.matches()) {
            for (JsonElement e : seed.getAsJsonArray("news")) {
                if (e.getAsJsonObject().get("id").getAsString().equals(news.group(1))) {
                    item = e.getAsJsonObject();
                }
            }
        } else if (help.matches()) {
            JsonArray items = seed.getAsJsonObject("help").getAsJsonArray(help.group(1));
            int i = Integer.parseInt(help.group(2));
            item = items != null && i < items.size() ? items.get(i).getAsJsonObject() : null;
        } else if (page.matches() && seed.getAsJsonObject("pages").has(page.group(1))) {
            item = seed.getAsJsonObject("pages").getAsJsonObject(page.group(1));
        } else if (icon.matches()) {
            ReplacementServer.send(exchange, 200, "image/png", placeholder(icon.group(1)));
            return;
        } else if (apk != null && ("/app/" + path).equals(version.get("download_url").getAsString())) {
            ReplacementServer.send(exchange, 200, "application/vnd.android.package-archive", apk);
            return;
        } else if (images.containsKey("/app/" + path)) {
            ReplacementServer.send(exchange, 200, "image/jpeg", images.get("/app/" + path));
            return;
        }
        if (item == null) {
            ReplacementServer.send(exchange, 404, "text/plain", "not found: /app/" + path);
            return;
        }
        String time = item.has("publish_time") ? "<p>" + escape(item.get("publish_time").getAsString()) + "</p>" : "";
        ReplacementServer.send(exchange, 200, "text/html", html(item.get("title").getAsString(),
                time + "<p>" + escape(item.get("content").getAsString()) + "</p>"));
    }

    static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + escape(title) + "</title></head><body><h3>" + escape(title) + "</h3>" + body + "</body></html>";
    }

    /** A plain square in a colour of its own per name, for icons and banners the seed names. */
    private static byte[] placeholder(String name) throws IOException {
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        Color color = Color.getHSBColor(((name.hashCode() * 0x9E3779B9) >>> 16) / 65536f, 0.55f, 0.85f);
        for (int x = 0; x < 96; x++) {
            for (int y = 0; y < 96; y++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /* ---------------- helpers ---------------- */

    private static byte[] readBody(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        InputStream in = exchange.getRequestBody();
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** Splits a multipart/form-data body into its named parts (and the file names of file parts). */
    private static void multipart(byte[] body, String boundary, Map<String, byte[]> parts, Map<String, String> fileNames) {
        byte[] delimiter = ("--" + boundary.replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headStart = start + delimiter.length + 2;
            int next = indexOf(body, delimiter, headStart);
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart);
            if (next < 0 || headEnd < 0 || headEnd > next) {
                return;
            }
            String head = new String(body, headStart, headEnd - headStart, StandardCharsets.UTF_8);
            String name = tagValue(head, "name");
            if (name != null) {
                parts.put(name, Arrays.copyOfRange(body, headEnd + 4, next - 2));
                String fileName = tagValue(head, "filename");
                if (fileName != null) {
                    fileNames.put(name, fileName);
                }
            }
            start = next;
        }
    }

    private static String tagValue(String head, String key) {
        Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private long minutes(String key) {
        return seed.get(key).getAsLong() * 60000L;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static String randomHex(int bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes; i++) {
            sb.append(String.format("%02x", RANDOM.nextInt(256)));
        }
        return sb.toString();
    }

    static String randomDigits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(RANDOM.nextInt(10));
        }
        return sb.toString();
    }
}
