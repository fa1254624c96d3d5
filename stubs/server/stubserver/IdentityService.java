/*
 * STAND-IN (stubs/): part of ReplacementServer, the identity service behind AuthSDK: XML posted to /api/, the
 * message named by msg_name: core/auth (modes 00, 01, 02, 05, 06, 10, 11, 12), core/bankCardNoAuth (20, 21, 22),
 * core/ocr, core/applyCopyDownload and core/copyDownloadPro. It answers from the people of seed.json's
 * "identity" section: a name and ID number (and mobile, bank card, validity, picture where the mode has them)
 * that match a person pass, others fail with the reason. The ID number comes 3DES-encrypted (hex) with the app
 * secret that the app passes to AuthSDK.initSDK; the service knows each app's secrets from the seed's "apps".
 * Every reply is signed (SHA1WithRSA over the sorted k=v& string of the echoed headers and the reply's fields)
 * with a key pair made at start, whose public key ReplacementServer.identityPublicKey() gives for the app's
 * setting citizencard.auth.publicKey; the headers that AuthSDK.verifySign reads come back with it.
 * The OCR is a plain stand-in: it reads the card text that the camera stand-in records in a photo's JPEG
 * comment. Request signatures are not checked: the app's signing key is a placeholder.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.Signature;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

final class IdentityService {
    static final String PATH = "/api/";
    private static final String[] ECHOED = {"transaction_id", "msg_version", "app_id", "partner_id", "msg_name"};
    private static final Pattern TAG = Pattern.compile("<([a-z_]+)>([^<]*)</\\1>");
    private static final Pattern ID_NUMBER = Pattern.compile("\\d{17}[\\dX]");

    private final KeyPair keys;
    private final JsonObject seed;
    /** stream_number -> random_data of the copy downloads applied for and not yet made */
    private final Map<String, String> streams = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();

    /** A reply with result or retcode other than 000000. */
    private static final class Refusal extends Exception {
        final String field;
        final String code;

        Refusal(String field, String code, String message) {
            super(message);
            this.field = field;
            this.code = code;
        }
    }

    private IdentityService(JsonObject seed) throws NoSuchAlgorithmException {
        this.seed = seed;
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        keys = generator.generateKeyPair();
    }

    static void install(ReplacementServer server) {
        try {
            IdentityService service = new IdentityService(server.seed.getAsJsonObject("identity"));
            server.identityPublicKey = Base64.getEncoder().encodeToString(service.keys.getPublic().getEncoded());
            server.route(PATH, service::handle);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        if (!PATH.equals(exchange.getRequestURI().getPath())) {
            ReplacementServer.send(exchange, 404, "text/plain", "not found");
            return;
        }
        Map<String, String> request = new HashMap<>();
        Matcher m = TAG.matcher(ReplacementServer.body(exchange));
        while (m.find()) {
            request.put(m.group(1), m.group(2));
        }
        Headers headers = exchange.getRequestHeaders();
        String msgName = request.containsKey("msg_name") ? request.get("msg_name") : headers.getFirst("msg_name");
        Map<String, String> fields = new LinkedHashMap<>();
        fields.put("result", "000000");
        fields.put("result_desc", "成功");
        Map<String, String> body = new LinkedHashMap<>();
        body.put("retcode", "000000");
        body.put("retmsg", "成功");
        try {
            answer(msgName, headers, request, body);
        } catch (Refusal r) {
            if (r.field.equals("result")) {
                fields.put("result", r.code);
                fields.put("result_desc", r.getMessage());
                body.clear();
            } else {
                body.clear();
                body.put("retcode", r.code);
                body.put("retmsg", r.getMessage());
            }
        }
        TreeMap<String, String> signed = new TreeMap<>();
        for (String name : ECHOED) {
            String value = name.equals("msg_name") ? msgName : headers.getFirst(name);
            exchange.getResponseHeaders().set(name, value == null ? "" : value);
            signed.put(name, value == null ? "" : value);
        }
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><root>");
        append(xml, fields, signed);
        xml.append("<body>");
        append(xml, body, signed);
        xml.append("</body></root>");
        StringBuilder content = new StringBuilder();
        for (Map.Entry<String, String> e : signed.entrySet()) {
            content.append(content.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
        }
        exchange.getResponseHeaders().set("sign", sign(content.toString()));
        ReplacementServer.send(exchange, 200, "text/xml", xml.toString());
    }

    private static void append(StringBuilder xml, Map<String, String> fields, Map<String, String> signed) {
        for (Map.Entry<String, String> e : fields.entrySet()) {
            if (e.getValue() != null && !e.getValue().isEmpty()) {
                xml.append('<').append(e.getKey()).append('>')
                        .append(e.getValue().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"))
                        .append("</").append(e.getKey()).append('>');
                signed.put(e.getKey(), e.getValue());
            }
        }
    }

    private void answer(String msgName, Headers headers, Map<String, String> in, Map<String, String> out) throws Refusal {
        String appId = headers.getFirst("app_id");
        String partnerId = headers.getFirst("partner_id");
        boolean knownApp = false;
        for (JsonElement app : seed.getAsJsonArray("apps")) {
            knownApp |= app.getAsJsonObject().get("app_id").getAsString().equals(appId)
                    && app.getAsJsonObject().get("partner_id").getAsString().equals(partnerId);
        }
        if (!knownApp) {
            throw new Refusal("result", "100001", "未授权的应用");
        }
        if ("core/auth".equals(msgName)) {
            auth(in, out, appId, partnerId);
        } else if ("core/bankCardNoAuth".equals(msgName)) {
            bankCardAuth(in, out, appId, partnerId);
        } else if ("core/ocr".equals(msgName)) {
            ocr(in, out);
        } else if ("core/applyCopyDownload".equals(msgName)) {
            required(in, "read_card_ctrl_version");
            StringBuilder stream = new StringBuilder();
            for (int i = 0; i < 32; i++) {
                stream.append(random.nextInt(10));
            }
            byte[] randomData = new byte[16];
            random.nextBytes(randomData);
            streams.put(stream.toString(), hex(randomData));
            out.put("stream_number", stream.toString());
            out.put("random_data", hex(randomData));
        } else if ("core/copyDownloadPro".equals(msgName)) {
            copyDownload(in, out, appId, partnerId);
        } else {
            throw new Refusal("result", "100003", "不支持的接口 " + msgName);
        }
    }

    private void auth(Map<String, String> in, Map<String, String> out, String appId, String partnerId) throws Refusal {
        String mode = required(in, "auth_mode");
        if (!Arrays.asList("00", "01", "02", "05", "06", "10", "11", "12").contains(mode)) {
            throw new Refusal("retcode", "200001", "不支持的认证模式 " + mode);
        }
        JsonObject person = person(idNumber(required(in, "id_card_no"), appId, partnerId));
        String failure = person == null ? "查无此人"
                : !same(person, "name", required(in, "name")) ? "姓名与身份证号不一致"
                : mode.matches("0[56]") && !same(person, "mobile", required(in, "mobile")) ? "手机号与身份证号不一致"
                : mode.startsWith("1") && (!same(person, "valid_begin", required(in, "valid_begin"))
                        || !same(person, "valid_end", required(in, "valid_end"))) ? "证件有效期不一致"
                : null;
        String face = null;
        if (failure == null && !mode.matches("[01]0")) {
            face = face(required(in, "picture"), "1".equals(in.get("picture_encrypted")));
            failure = face == null ? "照片无效" : null;
        }
        out.put("auth_result", failure == null ? "1" : "0");
        out.put("fail_msg", failure);
        if (failure == null && "1".equals(in.get("return_raw_picture"))) {
            out.put("raw_picture", face);
        }
    }

    private void bankCardAuth(Map<String, String> in, Map<String, String> out, String appId, String partnerId)
            throws Refusal {
        String mode = required(in, "auth_mode");
        String name = required(in, "name");
        String bankCard = required(in, "bank_card_no");
        JsonObject person = null;
        if (mode.equals("20")) {
            for (JsonElement p : seed.getAsJsonArray("people")) {
                if (same(p.getAsJsonObject(), "bank_card_no", bankCard)) {
                    person = p.getAsJsonObject();
                }
            }
        } else if (mode.equals("21") || mode.equals("22")) {
            person = person(idNumber(required(in, "id_card_no"), appId, partnerId));
        } else {
            throw new Refusal("retcode", "200001", "不支持的认证模式 " + mode);
        }
        String failure = person == null ? "查无此人"
                : !same(person, "name", name) ? "姓名与证件信息不一致"
                : !same(person, "bank_card_no", bankCard) ? "银行卡号与身份信息不一致"
                : mode.equals("22") && !same(person, "mobile", required(in, "mobile")) ? "预留手机号不一致"
                : null;
        out.put("auth_result", failure == null ? "1" : "0");
        out.put("fail_msg", failure);
    }

    private void ocr(Map<String, String> in, Map<String, String> out) throws Refusal {
        if (!"1".equals(in.get("ocr_type"))) {
            throw new Refusal("retcode", "300002", "仅支持身份证识别");
        }
        String number = null;
        for (String side : new String[]{"front_img", "back_img"}) {
            Matcher m = ID_NUMBER.matcher(jpegComment(decode(in.get(side))));
            if (number == null && m.find()) {
                number = m.group();
            }
        }
        JsonObject person = person(number);
        if (person == null) {
            throw new Refusal("retcode", "300001", number == null ? "未识别到身份证号码" : "身份证信息无法核验");
        }
        for (String field : new String[]{"name", "id_card_no", "valid_begin", "valid_end"}) {
            out.put(field, person.get(field).getAsString());
        }
    }

    private void copyDownload(Map<String, String> in, Map<String, String> out, String appId, String partnerId)
            throws Refusal {
        String stream = required(in, "stream_number");
        if (!required(in, "random_data").equals(streams.remove(stream))) {
            throw new Refusal("retcode", "400001", "认证流水号无效");
        }
        required(in, "verify_code");
        String id = idNumber(required(in, "id_card_no"), appId, partnerId);
        JsonObject person = person(id);
        if (person == null || !same(person, "name", required(in, "name"))
                || !same(person, "valid_begin", required(in, "valid_begin"))
                || !same(person, "valid_end", required(in, "valid_end"))) {
            throw new Refusal("retcode", "400002", "身份信息不一致");
        }
        byte[] serial = new byte[8];
        random.nextBytes(serial);
        String credential = id + "|" + in.get("name") + "|" + in.get("valid_begin") + "|" + in.get("valid_end") + "|" + hex(serial);
        try {
            out.put("ctid_index", hex(MessageDigest.getInstance("SHA-256").digest((id + stream).getBytes(StandardCharsets.UTF_8)))
                    + "001" + hex(serial));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        out.put("ctid_info", Base64.getEncoder().encodeToString(
                (credential + "|" + sign(credential)).getBytes(StandardCharsets.UTF_8)));
        out.put("ctid_name", person.get("name").getAsString());
        out.put("ctid_status", "1");
        out.put("download_result", "0");
    }

    private static String required(Map<String, String> in, String field) throws Refusal {
        String value = in.get(field);
        if (value == null || value.isEmpty()) {
            throw new Refusal("result", "100004", "缺少参数 " + field);
        }
        return value;
    }

    private static boolean same(JsonObject person, String field, String value) {
        return person.has(field) && person.get(field).getAsString().equals(value);
    }

    private JsonObject person(String idNumber) {
        for (JsonElement p : seed.getAsJsonArray("people")) {
            if (same(p.getAsJsonObject(), "id_card_no", idNumber)) {
                return p.getAsJsonObject();
            }
        }
        return null;
    }

    /** The ID number, decrypted with whichever of the app's secrets it was encrypted with. */
    private String idNumber(String hexCipher, String appId, String partnerId) throws Refusal {
        for (JsonElement e : seed.getAsJsonArray("apps")) {
            JsonObject app = e.getAsJsonObject();
            if (!app.get("app_id").getAsString().equals(appId) || !app.get("partner_id").getAsString().equals(partnerId)) {
                continue;
            }
            try {
                byte[] key = Arrays.copyOf(app.get("app_secret").getAsString().getBytes(StandardCharsets.UTF_8), 24);
                Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "DESede"));
                String id = new String(cipher.doFinal(unhex(hexCipher)), StandardCharsets.UTF_8);
                if (ID_NUMBER.matcher(id).matches()) {
                    return id;
                }
            } catch (Exception wrongSecret) {
                // try the app's next secret
            }
        }
        throw new Refusal("result", "100002", "身份证号解密失败");
    }

    /**
     * The face in a picture, as Base64 JPEG: the picture itself, or for a liveness package (picture_encrypted
     * "1", the JSON that the liveness SDK packs) its selected frame, else its first frame. Null when there is none.
     */
    private static String face(String picture, boolean livenessPackage) {
        try {
            String jpeg = picture;
            if (livenessPackage) {
                JsonObject pack = JsonParser.parseString(new String(decode(picture), StandardCharsets.UTF_8)).getAsJsonObject();
                JsonObject list = pack.getAsJsonObject("image_info").getAsJsonArray("jpeg_list").size() > 0
                        ? pack.getAsJsonObject("image_info") : pack.getAsJsonObject("frames");
                jpeg = list.getAsJsonArray("jpeg_list").get(0).getAsString();
            }
            byte[] bytes = decode(jpeg);
            return bytes.length > 2 && bytes[0] == (byte) 0xff && bytes[1] == (byte) 0xd8 ? jpeg : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The text of a JPEG's comment segments (FF FE), "" when there are none. */
    private static String jpegComment(byte[] jpeg) {
        StringBuilder text = new StringBuilder();
        int i = 2;
        while (jpeg.length > 2 && jpeg[0] == (byte) 0xff && i + 4 <= jpeg.length && jpeg[i] == (byte) 0xff
                && jpeg[i + 1] != (byte) 0xda) {
            int length = (jpeg[i + 2] & 0xff) << 8 | (jpeg[i + 3] & 0xff);
            if (jpeg[i + 1] == (byte) 0xfe && i + 2 + length <= jpeg.length) {
                text.append(new String(jpeg, i + 4, length - 2, StandardCharsets.UTF_8)).append('\n');
            }
            i += 2 + length;
        }
        return text.toString();
    }

    private static byte[] decode(String base64) {
        try {
            return base64 == null ? new byte[0] : Base64.getMimeDecoder().decode(base64);
        } catch (IllegalArgumentException e) {
            return new byte[0];
        }
    }

    private String sign(String content) {
        try {
            Signature signature = Signature.getInstance("SHA1WithRSA");
            signature.initSign(keys.getPrivate());
            signature.update(content.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(signature.sign());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder s = new StringBuilder();
        for (byte b : bytes) {
            s.append(String.format("%02X", b));
        }
        return s.toString();
    }

    private static byte[] unhex(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
